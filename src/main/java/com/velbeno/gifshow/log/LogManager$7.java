package com.velbeno.gifshow.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.protobuf.log.stat.nano.ClientStat.StatPackage;
import com.velbeno.gifshow.log.service.LogBinder;
import com.velbeno.gifshow.log.service.LogService;

import java.util.UUID;

/**
 * Sends one StatPackage, posted by LogManager.logStat, as the statEvent of a LogEvent rather than
 * inside an event package. run() adds the common package, the current time and the shared session
 * id, prints the stat under LogManager.Stat in debug mode, and serializes the event. It pushes
 * through the connected LogBinder with its realTime flag. Without a binder, or if the push throws,
 * it binds LogService and starts it with the bytes.
 */
final class LogManager$7 implements Runnable {
    final LogManager manager;
    final StatPackage statEvent;
    /**
     * This field is final and set only by the constructor, to false, so pushLog receives false
     * from this task.
     */
    final boolean realTime;

    LogManager$7(LogManager manager, StatPackage statEvent) {
        this.manager = manager;
        this.statEvent = statEvent;
        this.realTime = false;
    }

    @Override
    public final void run() {
        LogProto.LogEvent logEvent = new LogProto.LogEvent();
        // eventPackage stays null, so the first debug branch is skipped and only the stat line
        // prints.
        logEvent.statEvent = statEvent;
        logEvent.commonPackage = manager.buildCommonPackage();
        logEvent.timestamp = System.currentTimeMillis();
        if (manager.debugEnabled) {
            String logTag = "LogManager";
            if (logEvent.eventPackage != null) {
                EventPackage loggedPackage = logEvent.eventPackage;
                if(loggedPackage.clickEvent!=null){
                    logTag += ".ClickEvent";
                } else if(loggedPackage.showEvent!=null){
                    logTag += ".ShowEvent";
                } else if(loggedPackage.taskEvent!=null){
                    logTag += ".TaskEvent";
                }
                Log.i(logTag, "add log: " + logEvent.eventPackage.toString());
            }
            if (logEvent.statEvent != null) {
                Log.i(logTag + ".Stat", "add log: " + logEvent.statEvent.toString());
            }
        }
        // The id is created on first use by whichever task runs first, then reused.
        if (manager.sessionId == null) {
            manager.sessionId = UUID.randomUUID().toString();
        }
        logEvent.sessionId = manager.sessionId;
        LogBinder binder = manager.logService;
        if (binder != null) {
            try {
                binder.pushLog(realTime, MessageNano.toByteArray(logEvent));
                return;
            } catch (Throwable e) {
            }
        }
        try {
            Intent intent = new Intent(manager.context, LogService.class);
            manager.context.bindService(intent, manager.serviceConnection, Context.BIND_AUTO_CREATE);

            Intent logServiceIntent = new Intent(manager.context, LogService.class);
            logServiceIntent.putExtra("log", MessageNano.toByteArray(logEvent));
            manager.context.startService(logServiceIntent);
        } catch (Exception e) {
            // In debug mode the event is dumped under logCrash and the exception escapes run().
            // Otherwise this stat is lost.
            if (manager.debugEnabled)
            {
                Log.d("logCrash", logEvent.toString());
                throw e;
            }
        }
    }
}
