/*
 * Search-event logger. It adds keyword, type, source and result packages to the inherited package
 * setters. log() builds an EventProto.SearchEvent and queues it on LogManager's handler as a
 * SearchLogTask.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.BaseEventLogger;
import com.kuaishou.proto.log.content.message.nano.ContentProto;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.SearchLogTask;
import com.velbeno.gifshow.log.builder.event.PackageBuilder;

public class SearchEventLogger extends BaseEventLogger<SearchEventLogger> {

    private PackageBuilder mSearchEventBuilder = new PackageBuilder();

    SearchEventLogger() {
    }

    public SearchEventLogger keyword(String keyword) {
        mSearchEventBuilder.keyword = keyword;
        return this;
    }

    public SearchEventLogger type(int type) {
        mSearchEventBuilder.type = type;
        return this;
    }

    public SearchEventLogger source(int source) {
        mSearchEventBuilder.source = source;
        return this;
    }

    /**
     * The array is stored as given, so changes the caller makes to it before log() appear in the
     * event.
     */
    public SearchEventLogger searchResultPackages(ContentProto.SearchResultPackage[] searchResultPackages) {
        mSearchEventBuilder.searchResultPackages = searchResultPackages;
        return this;
    }

    @Override
    public void log() {
        // Only the URL package is passed to the builder. Refer, element and content packages set
        // through the inherited setters have no effect on a search event.
        EventProto.SearchEvent searchEvent = mSearchEventBuilder
                .setSourceInfo(buildUrlPackage())
                .build();
        LogManager manager = LogManager.getInstance();
        manager.handler.post(new SearchLogTask(manager, searchEvent));
    }
}
