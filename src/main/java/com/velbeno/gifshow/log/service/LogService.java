/*
 * Event bytes arrive by two routes, pushLog on the binder and the start intent, and both end in
 * addLog, which decodes them, saves them and drives uploads by posting message 0 to the sender's
 * handler. onCreate must run first, since addLog relies on the storage, sender and config it sets
 * up.
 */
package com.velbeno.gifshow.log.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.LogRecord2;
import com.velbeno.gifshow.log.LogSender;
import com.velbeno.gifshow.log.storage.DatabaseLogStorage;
import com.velbeno.gifshow.log.storage.LogStorage;
import com.velbeno.gifshow.log.utils.SafeTask;

/**
 * Receives encoded LogEvents from LogManager (through the binder, or as the "log" extra of
 * startService), stores them in kwai_log.db and lets LogSender upload them. Needs
 * LogManager.config, which KwaiEvent sets before it binds this service.
 */
public class LogService extends Service {
    LogStorage storage;
    LogSender sender;
    private LogRecord2 config;

    private final LogBinder.LogBinderStub binder = new LogBinder.LogBinderStub() {
        @Override
        public void pushLog(boolean realTime, byte[] log) {
            addLog(realTime, log);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at creation; a later reassignment of LogManager.config does not reach this
        // instance.
        config = LogManager.config;
        storage = new DatabaseLogStorage(this);
        // The sender is given this same storage instance along with the send gate and config.
        sender = new LogSender(this, storage, config.getSendGate(), config);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the "log" extra, adds nothing; events sent this way are
        // never real-time.
        byte[] log = intent == null ? null : intent.getByteArrayExtra("log");
        if (log != null) {
            addLog(false, log);
        }
        // START_NOT_STICKY: after the process is killed the system does not restart the service
        // just to deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stores the event on the sender's thread. A real-time event is uploaded at once; otherwise an
     * upload is scheduled after the send delay unless one is already pending.
     */
    void addLog(final boolean realTime, final byte[] log) {
        sender.handler.post(new SafeTask() {
            @Override
            public void execute() {
                try {
                    // Parses the bytes into a new LogEvent; a malformed array throws here, and the
                    // event is dropped after the stack trace with no upload scheduled.
                    storage.saveRecord(MessageNano.mergeFrom(new LogProto.LogEvent(), log));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Example: ten non-real-time events within one send delay leave a single pending
                // message 0, so one upload follows the first event by getSendDelayMs.
                if (realTime) {
                    // Sent at once, whether or not a delayed message 0 is already waiting.
                    sender.handler.sendEmptyMessage(0);
                } else if (!sender.handler.hasMessages(0)) {
                    sender.handler.sendEmptyMessageDelayed(0, config.getSendDelayMs());
                }
            }
        });
    }
}
