/*
 * One instance per account comes from forAccount through a BizDispatcher. Its handlers are
 * EventBus subscribers in POSTING mode, so each runs on the posting thread. Sync results arrive as
 * ConversationMapHolder: each (target type, target) entry is loaded or created, patched field by
 * field by apply, and all are saved in one call. ErrorInfo and updateReadSeq clear unread counts;
 * updateReadSeq first moves the MsgSeqCache read seq and marks messages read through MessageBiz.
 * FlagHolder and refreshCategories post SeqInfoHolder events that trigger list reloads.
 */
package com.kwai.imsdk.internal.message;

import android.text.TextUtils;
import android.util.Pair;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.data.ConversationDelta;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.db.MsgContent;
import com.kwai.imsdk.internal.model.ConversationMapHolder;
import com.kwai.imsdk.internal.model.ErrorInfo;
import com.kwai.imsdk.internal.model.FlagHolder;
import com.kwai.imsdk.internal.model.SeqInfoHolder;
import com.kwai.imsdk.msg.KwaiMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one account's conversation rows in step with the session sync and the read state: it
 * writes the synced sessions (unread count, time, priority, account type, reminders, mute, draft
 * and last message), clears the unread count of a conversation read here, and applies the read
 * seq of other devices. Registered on EventBus by MessageSDKClient.
 */
public final class KwaiConversationManager {
    /**
     * Builds the manager that instances.get hands back for a subBiz.
     */
    private static final BizDispatcher<KwaiConversationManager> instances = new BizDispatcher<KwaiConversationManager>() {
        @Override
        public KwaiConversationManager create(String subBiz) {
            return new KwaiConversationManager(subBiz);
        }
    };

    /**
     * The unchanged marker of ConversationDelta.
     */
    private static final int UNCHANGED = -2147389650;

    private final String subBiz;

    private KwaiConversationManager(String subBiz) {
        this.subBiz = subBiz;
    }

    public static KwaiConversationManager forAccount(String subBiz) {
        return instances.get(subBiz);
    }

    /**
     * The content a conversation keeps of its last message.
     */
    public static MsgContent toMsgContent(KwaiMsg msg) {
        MsgContent content = new MsgContent();
        // A message without a database id gets 0.
        content.msgId = msg.getId() == null ? 0 : msg.getId();
        content.sender = msg.getSender();
        content.seq = msg.getSeq();
        content.clientSeq = msg.getClientSeq();
        content.msgType = msg.getMsgType();
        content.readStatus = msg.getReadStatus();
        content.outboundStatus = msg.getOutboundStatus();
        content.text = msg.getText();
        content.unknownTip = msg.getUnknownTips();
        content.contentBytes = msg.getContentBytes();
        content.reminder = msg.getReminder();
        content.extra = msg.getExtra();
        content.target = msg.getTarget();
        content.targetType = msg.getTargetType();
        content.sendTime = msg.getSentTime();
        // The boolean receipt flag is stored as 1 or 0.
        content.receiptRequiredFlag = msg.receiptRequired() ? 1 : 0;
        content.forward = msg.getForward();
        content.createTime = msg.getCreateTime();
        return content;
    }

    /**
     * Writes the synced sessions of one category; a session not stored yet is created.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ConversationMapHolder holder) {
        // Events addressed to other accounts are dropped, and a null session map means there is
        // nothing to write.
        if (!isMine(holder.name) || holder.sessions == null) {
            return;
        }
        List<MessageInfo> changed = new ArrayList<>();
        ConversationDaoProvider dao = ConversationDaoProvider.getInstance(subBiz);
        for (Map.Entry<Pair<Integer, String>, ConversationDelta> entry : holder.sessions.entrySet()) {
            int targetType = entry.getKey().first;
            String target = entry.getKey().second;
            ConversationDelta delta = entry.getValue();
            // A stored conversation is patched in place, so fields the delta leaves unchanged keep
            // their stored values.
            MessageInfo conversation = dao.getConversation(target, targetType);
            if (conversation == null) {
                // A new row takes the holder's version, then the delta is applied to it like any
                // stored row.
                conversation = new MessageInfo(target, targetType, holder.version);
            }
            apply(conversation, delta);
            changed.add(conversation);
        }
        // All conversations of the event go into one save; an empty map writes nothing.
        if (!changed.isEmpty()) {
            dao.saveConversations(changed, true);
        }
    }

    /**
     * Copies each delta field that is not UNCHANGED onto the conversation under a differently
     * named column: unread count to readStatus, updated time to timestamp, priority to flags,
     * account type to sendStatus, and mute to localFlags.
     */
    private static void apply(MessageInfo conversation, ConversationDelta delta) {
        if (delta.unreadCount != UNCHANGED) {
            conversation.readStatus = delta.unreadCount;
        }
        if (delta.updatedTime != UNCHANGED) {
            conversation.timestamp = delta.updatedTime;
        }
        if (delta.priority != UNCHANGED) {
            conversation.flags = delta.priority;
        }
        if (delta.accountType != UNCHANGED) {
            conversation.sendStatus = delta.accountType;
        }
        if (delta.mute != UNCHANGED) {
            conversation.localFlags = delta.mute;
        }
        // The draft is copied even when null, so a delta without a draft clears the stored one.
        conversation.extraData = delta.draft;
        // The reminders change only when the delta's content values hold a reminder key; otherwise
        // the stored list is kept.
        if (delta.toContentValues().containsKey("reminder")) {
            conversation.remindList = decodeReminders(delta.toContentValues().getAsString("reminder"));
        }
        if (delta.lastMsg != null) {
            conversation.content = toMsgContent(delta.lastMsg);
            // This check runs after updatedTime was applied, so a synced time wins. The sent time
            // fills in only when no positive time is set: a stored 0 with updatedTime UNCHANGED
            // takes the last message's sent time.
            if (conversation.timestamp <= 0) {
                conversation.timestamp = delta.lastMsg.getSentTime();
            }
        }
    }

    /**
     * Never returns null: empty or missing text gives an empty list.
     */
    private static List<KwaiRemindBody> decodeReminders(String json) {
        List<KwaiRemindBody> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new KwaiRemindBody(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
        return list;
    }

    /**
     * The conversation named by the ErrorInfo (its target and target type) was read here:
     * its unread count drops to 0.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ErrorInfo info) {
        ConversationDaoProvider dao = ConversationDaoProvider.getInstance(subBiz);
        MessageInfo conversation = dao.getConversation(info.target, info.targetType);
        // Saves only when the count is not already 0, and does nothing for a target with no stored
        // conversation.
        if (conversation != null && conversation.readStatus != 0) {
            conversation.readStatus = 0;
            dao.saveConversations(Collections.singletonList(conversation), true);
        }
    }

    /**
     * Coming back to the foreground reloads the cached conversation lists.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(FlagHolder flag) {
        if (flag.enabled) {
            // -1 is passed as the category of the refresh.
            postRefresh(-1);
        }
    }

    /**
     * The cached lists of these categories are reloaded from the database on their next read.
     */
    public void refreshCategories(Set<Integer> categories) {
        // A null set does nothing and null entries are skipped; each remaining category gets its
        // own event.
        if (categories == null) {
            return;
        }
        for (Integer category : categories) {
            if (category != null) {
                postRefresh(category);
            }
        }
    }

    private void postRefresh(int category) {
        // The event carries this account's subBiz as name, the category as index and sentinel 1,
        // and is posted on the default EventBus.
        SeqInfoHolder holder = new SeqInfoHolder();
        holder.name = subBiz;
        holder.index = category;
        holder.sentinel = 1;
        EventBus.getDefault().post(holder);
    }

    /**
     * Applies a read seq reported by the server (read on another device). True when it moved the
     * local read position: the messages up to it are marked read and the unread count is cleared
     * when nothing after it is left.
     */
    public boolean updateReadSeq(String target, int targetType, long readSeq) {
        // Uses the cached seq info, or a fresh one for a target not cached yet.
        MsgSeqCache cache = MsgSeqCache.getInstance(subBiz);
        MsgSeqInfo info = cache.getMsgSeqInfo(target, targetType);
        if (info == null) {
            info = new MsgSeqInfo(target, targetType);
        }
        // Duplicate or older reports are ignored: with read seq 12 stored, a report of 12 or 10
        // returns false and changes nothing.
        if (readSeq <= info.getReadSeq()) {
            return false;
        }
        info.setReadSeq(readSeq);
        // Keeps max seq from falling below read seq: a max of 10 with a read of 12 becomes a max
        // of 12.
        if (info.getMaxSeq() < readSeq) {
            info.setMaxSeq(readSeq);
        }
        // The cache is updated before messages are marked, so the next report is compared against
        // the new read seq.
        cache.putMsgSeqInfo(info);
        MessageBiz.getInstance(subBiz).markReadBefore(target, targetType, readSeq);
        ConversationDaoProvider dao = ConversationDaoProvider.getInstance(subBiz);
        MessageInfo conversation = dao.getConversation(target, targetType);
        // The unread count clears only when nothing after readSeq is known. With max 15 and read
        // 12, messages through 12 are marked read but the count stays; with max 10 raised to 12,
        // the count clears.
        if (conversation != null && readSeq >= info.getMaxSeq() && conversation.readStatus != 0) {
            conversation.readStatus = 0;
            dao.saveConversations(Collections.singletonList(conversation), true);
        }
        return true;
    }

    private boolean isMine(String name) {
        // Both names pass through BizDispatcher.getStringOrMain before comparing, so two names
        // match when that method maps them to the same text; TextUtils.equals also accepts null.
        return TextUtils.equals(BizDispatcher.getStringOrMain(name), BizDispatcher.getStringOrMain(subBiz));
    }
}
