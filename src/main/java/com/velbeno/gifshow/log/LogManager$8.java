/*
 * Sends one LaunchEvent, posted by LogManager.reportAppStartInfo, to LogService from the manager's
 * handler thread. run() places the event in an EventPackage, adds the common package, the current
 * time and the shared session id, prints it in debug mode, and serializes it with MessageNano. The
 * bytes go to the connected LogBinder. If none is connected or the push throws, the task requests
 * a binding for later events and starts the service carrying this one.
 */
package com.velbeno.gifshow.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.protobuf.log.event.nano.client.messages.LaunchEvent;
import com.velbeno.gifshow.log.service.LogBinder;
import com.velbeno.gifshow.log.service.LogService;

import java.util.UUID;

public final class LogManager$8 implements Runnable {
    final LogManager manager;
    final LaunchEvent value;

    public LogManager$8(LogManager manager, LaunchEvent value) {
        this.manager = manager;
        this.value = value;

    }

    @Override
    public final void run() {
        LogProto.LogEvent logEvent = new LogProto.LogEvent();
        EventPackage eventPackage = new EventPackage();
        eventPackage.launchEvent = value;
        logEvent.eventPackage = eventPackage;
        // The common package reflects config, network and carrier state at run time, which may
        // differ from when reportAppStartInfo was called.
        logEvent.commonPackage = manager.buildCommonPackage();
        logEvent.timestamp = System.currentTimeMillis();
        if(manager.debugEnabled){
            String logTag = "LogManager";
            // Launch events set none of clickEvent, showEvent or taskEvent, so the tag stays
            // LogManager.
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

            // A second Intent carries the bytes under "log". The bind request above does not
            // deliver this event, so the start call is what hands it over.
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
