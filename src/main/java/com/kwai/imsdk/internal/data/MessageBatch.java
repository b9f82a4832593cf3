/*
 * Pairs a message list with a count that is stored separately from the list's size.
 */
package com.kwai.imsdk.internal.data;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public final class MessageBatch {
    public final int count;

    public final List<KwaiMsg> messages;

    public MessageBatch(int count, List<KwaiMsg> messages) {
        this.messages = messages;
        this.count = count;
    }
}
