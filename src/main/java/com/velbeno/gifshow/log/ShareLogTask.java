/*
 * Posted share events end here: run puts the captured ShareEvent into a new EventPackage's
 * shareEvent field and hands the package to logEventPackage.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.proto.log.event.message.nano.EventProto.ShareEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;

/**
 * Posted to LogManager.handler by the share logger; sends one ShareEvent in an EventPackage.
 */
public final class ShareLogTask implements Runnable {
    final LogManager manager;
    final ShareEvent value;

    public ShareLogTask(LogManager manager, ShareEvent value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        // No field other than shareEvent is set before the package is passed on.
        EventPackage eventPackage = new EventPackage();
        eventPackage.shareEvent = value;
        manager.logEventPackage(eventPackage);
    }
}
