/*
 * Builds one LogEvent around a TaskEvent and delivers it to LogService. LogManager.logTaskEvent
 * posts it to the manager's handler, so run() executes on that handler's thread. It stamps the
 * event with the run-time clock, the manager's common package and the shared session id, prints it
 * when debugging is on, and serializes it with MessageNano. Delivery tries the connected LogBinder
 * first. If none is connected or the push throws, it binds the service for later events and starts
 * it with this event's bytes.
 */
package com.velbeno.gifshow.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.TaskEvent;
import com.velbeno.gifshow.log.service.LogBinder;
import com.velbeno.gifshow.log.service.LogService;

import java.util.UUID;

public final class LogManager$10 implements Runnable {
    final LogManager manager;
    final TaskEvent value;

    public LogManager$10(LogManager manager, TaskEvent value) {
        this.manager = manager;
        this.value = value;

    }

    @Override
    public final void run() {
        EventPackage eventPackage = new EventPackage();
        eventPackage.taskEvent = value;
        LogManager manager = this.manager;
        LogProto.LogEvent logEvent = new LogProto.LogEvent();
        // The time is read when the task runs, not when logTaskEvent was called, so a busy handler
        // queue delays the timestamp.
        logEvent.timestamp = System.currentTimeMillis();
        logEvent.commonPackage = manager.buildCommonPackage();
        logEvent.eventPackage = eventPackage;
        if (manager.debugEnabled) {
            String logTag = "LogManager";
            if (logEvent.eventPackage != null) {
                EventPackage loggedPackage = logEvent.eventPackage;
                if(loggedPackage.clickEvent!=null){
                    logTag += ".ClickEvent";
                } else if(loggedPackage.showEvent!=null){
                    logTag += ".ShowEvent";
                } else if(loggedPackage.taskEvent!=null){
                    // This branch is reached only when clickEvent and showEvent are null, which
                    // holds here, so a task event prints under LogManager.TaskEvent.
                    logTag += ".TaskEvent";
                }
                Log.i(logTag, "add log: " + logEvent.eventPackage.toString());
            }
            if (logEvent.statEvent != null) {
                Log.i(logTag + ".Stat", "add log: " + logEvent.statEvent.toString());
            }
        }
        if (manager.sessionId == null) {
            manager.sessionId = UUID.randomUUID().toString();
        }
        logEvent.sessionId = manager.sessionId;
        // The field is read once into a local so the null check and the push use the same
        // reference, even if onServiceDisconnected clears the field meanwhile.
        LogBinder binder = manager.logService;
        if (binder != null) {
            try {
                binder.pushLog(false, MessageNano.toByteArray(logEvent));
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
            if (manager.debugEnabled)
            {
                Log.d("logCrash", logEvent.toString());
                throw e;
            }
        }
    }
}
