/*
 * Keeps an in-memory set of conversations of one type for one client, keyed by target id and type,
 * plus a list sorted from that set. Conversations enter through loadConversations or change events
 * and must pass the supplied filter. After each add or remove, the sorted list is rebuilt from the
 * map. Most mutators are synchronized on the instance, and reset empties the map and list for
 * reuse.
 */
package com.kwai.imsdk.internal.conversation;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.MsgConverter;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ConversationResourceManager {
    public final String clientKey;
    public final int conversationType;
    /**
     * Set only when a load returns a non-null list; reset leaves it unchanged.
     */
    public boolean loaded = false;

    private final ConcurrentHashMap<String, MessageInfo> conversationMap = new ConcurrentHashMap<>();
    public final List<MessageInfo> sortedConversations = new ArrayList<>();

    public long sortCursor = Long.MAX_VALUE;
    public long version = 0L;
    private boolean countKnown;
    private Supplier<MsgConverter> filterSupplier;

    public ConversationResourceManager(String clientKey, int conversationType,
                                       Supplier<MsgConverter> filterSupplier) {
        this.clientKey = clientKey;
        this.conversationType = conversationType;
        this.filterSupplier = filterSupplier;
    }

    /**
     * Returns the field itself, not a copy; each sort clears and refills it in place.
     */
    public synchronized List<MessageInfo> getSortedConversations() {
        return sortedConversations;
    }

    public void loadConversations() {
        List<MessageInfo> priorityConversations =
                MessageClient.getInstance(clientKey).getPriorityConversations(conversationType);
        // A null result leaves loaded and the contents as they were.
        if (priorityConversations != null) {
            loaded = true;
            addConversations(priorityConversations);
            sortConversations();
        }
    }

    public void checkSizeLimit(final List<MessageInfo> allLoadedConversations) {
        // Marks the count as known only when the size is below Integer.MAX_VALUE; only reset
        // clears it again.
        if (CollectionUtils.size(allLoadedConversations) < Integer.MAX_VALUE) {
            countKnown = true;
        }
    }

    public synchronized void addConversations(List<MessageInfo> conversations) {
        for (MessageInfo conversation : conversations) {
            // The filter is fetched per item, so a supplier change mid-loop applies to later
            // items; a null filter accepts every non-null conversation.
            MsgConverter filter = filterSupplier.get();
            if (conversation == null || (filter != null && !filter.matches(conversation))) {
                MyLog.w("ConversationResoureManager",
                        "add conversation:" + conversation + "is not supported by:" + filter);
                continue;
            }
            String key = CodeUtils.buildKey(conversation.targetId, conversation.targetType);
            conversationMap.put(key, conversation);
        }
    }

    public synchronized void sortConversations() {
        final List<MessageInfo> sortList = new ArrayList<>(conversationMap.values());
        Collections.sort(sortList,
                (o1, o2) -> compareConversations(o1, o2));
        // Rebuilding from the map drops any entries removed since the last sort.
        sortedConversations.clear();
        sortedConversations.addAll(sortList);
    }

    public List<MessageInfo> onConversationChanged(int status, List<MessageInfo> conversations) {
        List<MessageInfo> changedConversations = conversations;

        // Status 2 adds and returns the input; 3 removes and returns the removed entries; any
        // other status only re-sorts and returns the input unchanged.
        if (status == 2) {
            addConversations(conversations);
        } else if (status == 3) {
            changedConversations = removeConversations(conversations);
        }
        sortConversations();
        return changedConversations;
    }

    private synchronized List<MessageInfo> removeConversations(List<MessageInfo> conversations) {
        List<MessageInfo> removedConversations = new ArrayList<>();

        for (MessageInfo conversation : conversations) {
            // Null items are skipped, so the result can be shorter than the input.
            if (conversation == null) {
                MyLog.w("ConversationResoureManager",
                        "onKwaiConversationChanged CHANGE_TYPE_DELETE a NULL conversation.");
                continue;
            }
            String key = CodeUtils.buildKey(conversation.targetId, conversation.targetType);
            removedConversations.add(Optional.of(conversationMap.remove(key)).or(conversation));
        }
        return removedConversations;
    }

    /**
     * loaded, sortCursor and version keep their values.
     */
    public synchronized void reset() {
        conversationMap.clear();
        sortedConversations.clear();
        countKnown = false;
    }

    private int compareConversations(MessageInfo o1,
                                     MessageInfo o2) {
        // Higher flags come first, then newer timestamp: flags 1 beats 0, and with equal flags,
        // timestamp 200 sorts before 100.
        if (o1.flags != o2.flags) {
            return o2.flags - o1.flags;
        } else if (o2.timestamp != o1.timestamp) {
            return o2.timestamp - o1.timestamp > 0 ? 1 : -1;
        } else {
            return 0;
        }
    }
}
