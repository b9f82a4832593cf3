/*
 * Declares the queries over stored push messages: choosing the next pending message at a given
 * time, listing ids, finding messages beyond a limit or expired, trimming and deleting, and
 * inserting one or many.
 */
package com.android.kwai.foundation.push.model.dao;

import com.android.kwai.foundation.push.model.bean.PushMessage;

import java.util.List;

public interface PushMessageDao {

    PushMessage getNextPendingSpecialMessage(long currentTimeMillis);

    public abstract PushMessage getNextPendingNormalMessage(long currentTimeMillis);

    PushMessage getNextPendingMessage(long currentTimeMillis);

    List<String> getAllIds();

    List<PushMessage> getUnshownMessagesBeyondLimit();

    int trimShownMessages();

    List<PushMessage> getExpiredMessages(long currentTimeMillis);

    int deleteExpired(long currentTimeMillis);

    void insert(PushMessage message);

    void insertAll(List<PushMessage> messages);
}
