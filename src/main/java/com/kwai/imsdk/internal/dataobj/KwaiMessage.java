/*
 * Read interface for a chat message, made up only of getters: target and sender, account, message
 * and category types, content, extra and local-extra bytes, sequence numbers and times, send and
 * read status, priority, a placeholder range, a reminder and a forward flag.
 */
package com.kwai.imsdk.internal.dataobj;

import com.kwai.imsdk.internal.data.SeqRange;

public interface KwaiMessage {
    String getTarget();

    int getTargetType();

    int getAccountType();

    String getSender();

    int getMsgType();

    int getCategoryId();

    byte[] getExtra();

    byte[] getLocalExtra();

    byte[] getContentBytes();

    String getAttachmentFilePath();

    long getClientSeq();

    String getText();

    long getSeq();

    boolean receiptRequired();

    int getImpactUnread();

    int getOutboundStatus();

    int getReadStatus();

    SeqRange getPlaceHolder();

    String getUnknownTips();

    long getLocalSortSeq();

    long getCreateTime();

    long getSentTime();

    int getPriority();

    Long getId();

    KwaiReminder getReminder();

    /**
     *
     * @return true 如果是转发
     */
    boolean getForward();
}
