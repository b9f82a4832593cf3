/*
 * Runs one search event on the log handler: a new EventPackage gets only its searchEvent field
 * set, then goes to the manager's logEventPackage.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.proto.log.event.message.nano.EventProto.SearchEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;

/**
 * Posted to LogManager.handler by the search logger; sends one SearchEvent in an EventPackage.
 */
public final class SearchLogTask implements Runnable {
    final LogManager manager;
    final SearchEvent value;

    public SearchLogTask(LogManager manager, SearchEvent value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        // Each run builds its own package, so two queued search tasks never touch the same
        // package.
        EventPackage eventPackage = new EventPackage();
        eventPackage.searchEvent = value;
        manager.logEventPackage(eventPackage);
    }
}
