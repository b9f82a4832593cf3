/*
 * Immutable MessageTarget built from a conversation id and type. Nothing assigns flags after its 0
 * initializer, so getSubType always returns 0.
 */
package com.kwai.imsdk.internal.data;

import com.kwai.imsdk.MessageTarget;

public final class ConversationSnapshot implements MessageTarget {
    /**
     * 会话 id
     */
    private String conversationId;

    /**
     * 会话类型
     */
    private int type;

    /**
     * 会话的属性
     */
    private int flags = 0;

    public ConversationSnapshot(int Type, String ConversationId) {
        this.conversationId = ConversationId;
        this.type = Type;
    }

    @Override
    public final String getTargetId() {
        return conversationId;
    }

    @Override
    public final int getTargetType() {
        return type;
    }

    @Override
    public final int getSubType() {
        return flags;
    }
}
