/*
 * Runs on the log handler's thread: run wraps the captured login event in a new EventPackage, with
 * only loginEvent set, and passes it to the manager's logEventPackage.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.proto.log.event.message.nano.EventProto.LoginEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;

/**
 * Posted to LogManager.handler by the login logger; sends one LoginEvent in an EventPackage.
 */
public final class LoginLogTask implements Runnable {
    final LogManager manager;
    final LoginEvent value;

    public LoginLogTask(LogManager manager, LoginEvent value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        // A fresh package per run keeps queued tasks from sharing one package object.
        EventPackage eventPackage = new EventPackage();
        eventPackage.loginEvent = value;
        manager.logEventPackage(eventPackage);
    }
}
