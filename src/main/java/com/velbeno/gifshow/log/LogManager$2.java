/*
 * Builds one LogEvent around an ExceptionEvent and delivers it to LogService with the same steps
 * as the other LogManager tasks, but as a SafeTask whose work sits in execute().
 * LogManager.logExceptionEvent posts it to the manager's handler. The event gets the run-time
 * timestamp, the common package from the static config and the shared session id. It then goes to
 * the bound LogBinder or, failing that, to a freshly bound and started service.
 */
package com.velbeno.gifshow.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.protobuf.log.event.nano.client.messages.ExceptionEvent;
import com.velbeno.gifshow.log.service.LogBinder;
import com.velbeno.gifshow.log.service.LogService;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.util.UUID;

public final class LogManager$2 extends SafeTask {
    final LogManager manager;
    final ExceptionEvent value;

    public LogManager$2(LogManager manager, ExceptionEvent value) {
        this.manager = manager;
        this.value = value;

    }

    @Override
    public final void execute() {
        EventPackage eventPackage = new EventPackage();
        eventPackage.exceptionEvent = value;
        LogManager manager = this.manager;
        LogProto.LogEvent logEvent = new LogProto.LogEvent();
        logEvent.timestamp = System.currentTimeMillis();
        logEvent.commonPackage = manager.buildCommonPackage();
        logEvent.eventPackage = eventPackage;
        if(manager.debugEnabled){
            // Exception events match none of the three checks, so they print under the bare
            // LogManager tag.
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
        if (manager.sessionId == null) {
            manager.sessionId = UUID.randomUUID().toString();
        }
        logEvent.sessionId = manager.sessionId;
        LogBinder binder = manager.logService;
        // Any Throwable from pushLog is swallowed, and the event falls through to the
        // bind-and-start path below.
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
            // Outside debug mode the failure is swallowed and this event is lost. In debug mode
            // the event is printed under logCrash and the exception leaves execute().
            if(manager.debugEnabled)
            {
                Log.d("logCrash", logEvent.toString());
                throw e;
            }
        }
    }
}
