/*
 * Receives a loaded page of messages with its offset and total count; onStatus defaults to doing
 * nothing.
 */
package com.kwai.imsdk.internal.dataobj;

import com.kwai.imsdk.MessageInfo;

import java.util.List;

public interface ResultListener {
    void onListLoaded(int offset, int totalCount, List<MessageInfo> newLoadedList);

    default void onStatus(int status) {
    }
}
