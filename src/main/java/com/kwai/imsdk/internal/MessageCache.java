/*
 * Keeps an in-memory copy of a conversation's messages and turns it into display lists. Stored
 * messages live in messagesByKey, keyed by sender, clientSeq and seq, while placeholder-type
 * messages only add their seq range to seqRanges. putMsgWithPlaceholder and removeMsg change this
 * state, and addMsgs, updateMsgs and replaceMsgs batch those calls and then rebuild once.
 * rebuildLists sorts by seq and builds dedupedMsgs and a gap-checked sortedMsgs, recording the
 * first uncovered gap in missingRange. It then reorders sortedMsgs by local sort seq before
 * marking display flags; messagesByKey and seqRanges are each guarded by locking on the object
 * itself.
 */
package com.kwai.imsdk.internal;

import android.text.TextUtils;

import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.util.MessageTimeMarker;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cache message for unify process
 */
public final class MessageCache {

    /**
     * Pluggable equality test, used by removeMsg through MSG_EQUALITY to find every stored copy of
     * one client message.
     */
    interface EqualityChecker<T>  {
        boolean isEqual(T t0, T t1);
    }

    /**
     * merged list of seq ranges
     */
    static final class SeqRangeList {
        /**
         * Ordered by RANGE_COMPARATOR (highest maxSeq first) and free of overlapping ranges after
         * each merge in addRange.
         */
        List<SeqRange> ranges = new ArrayList<>();

        /**
         * Merges a new range by sorting all ranges by descending maxSeq and sweeping once. Null or
         * invalid ranges are ignored. Ranges merge only when they overlap: [1,4] and [5,9] stay
         * separate, because 4 is below the running start of 5.
         */
        public final void addRange(SeqRange range) {
            if (range == null) {
                return;
            }

            if (!range.isValid()) {
                return;
            }
            //首次插入有效消息
            if (ranges.isEmpty()) {
                ranges.add(range);
                return;
            }
            //插入到序列里
            ranges.add(range);
            Collections.sort(ranges, RANGE_COMPARATOR);
            List<SeqRange> newRanges = new ArrayList<>();
            long start = ranges.get(0).getMinSeq();
            long end = ranges.get(0).getMaxSeq();

            // Because ranges arrive in descending maxSeq order, a range whose max reaches the
            // current start overlaps the run and may lower start; otherwise the run is emitted and
            // a new one begins. Example: [10,20], [15,18], [1,5] gives [10,20] then [1,5].
            for (int i = 0; i < ranges.size(); i++) {
                if (ranges.get(i).getMaxSeq() >= start) {
                    start = Math.min(start, ranges.get(i).getMinSeq());
                } else {
                    newRanges.add(new SeqRange(start, end));
                    start = ranges.get(i).getMinSeq();
                    end = ranges.get(i).getMaxSeq();
                }
            }
            newRanges.add(new SeqRange(start, end));
            ranges = newRanges;
        }

        /**
         * Checks each merged range with one seq of slack on both sides, so [5,9] accepts 4 through
         * 10. When min is 0 or less, only the upper slack applies, so [0,9] accepts 0 through 10.
         * rebuildLists uses this to treat a jump in seq as covered.
         */
        public final boolean containsSeq(long seq) {
            if (ranges == null || ranges.isEmpty()) {
                return false;
            }
            for (int i = 0; i < ranges.size(); i++) {
                SeqRange range = ranges.get(i);
                long min = range.getMinSeq();
                long max = range.getMaxSeq();
                //在区间内（最后一条点占位符seq在区间内）
                boolean inRange = min > 0 ? (seq >= min - 1 && seq <= max + 1) : (seq >= min && seq <= max + 1);
                if (inRange) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Seq ranges known to be covered, coming from placeholders and from removed messages; guarded
     * by synchronizing on this object.
     */
    final SeqRangeList seqRanges = new SeqRangeList();
    /**
     * Rebuilt by rebuildLists with one entry per sender plus clientSeq, keeping the copy that
     * sorts first, which has the highest seq.
     */
    final List<KwaiMsg> dedupedMsgs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Rebuilt by rebuildLists with messages down to the first uncovered seq gap, finally ordered
     * by LOCAL_SORT_COMPARATOR.
     */
    final List<KwaiMsg> sortedMsgs = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by rebuildLists to the first seq gap it cannot bridge; a rebuild that finds no gap
     * leaves the earlier value in place.
     */
    volatile SeqRange missingRange = null;
    /**
     * Passed to MessageTimeMarker.markDisplayFlags on each rebuild; -1 until assigned.
     */
    long justLocalMsgId = -1L;

    /**
     * Orders ranges by descending maxSeq, then descending minSeq, with null before non-null. The
     * merge sweep in addRange relies on this order.
     */
    private static final Comparator RANGE_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            final SeqRange i1 = (SeqRange) o1;
            final SeqRange i2 = (SeqRange) o2;
            if (i1 == null && i2 != null) {
                return -1;
            }
            if (i1 != null && i2 == null) {
                return 1;
            }

            if (i1 == null && i2 == null || i1.equals(i2)) {
                return 0;
            }

            if (i1.getMaxSeq() > i2.getMaxSeq()) {
                return -1;
            }
            if (i1.getMaxSeq() < i2.getMaxSeq()) {
                return 1;
            }

            if (i1.getMinSeq() > i2.getMinSeq()) {
                return -1;
            }
            if (i1.getMinSeq() < i2.getMinSeq()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * 按seq从大到小排序，seq相等按照localMessageId，从大到小
     */
    private static final Comparator MSG_ORDER_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            KwaiMsg i1 = (KwaiMsg) o1;
            KwaiMsg i2 = (KwaiMsg) o2;
            // A null message sorts before any non-null one.
            if (i1 == null && i2 != null) {
                return -1;
            }
            if (i1 != null && i2 == null) {
                return 1;
            }
            if (i1 == null && i2 == null) {
                return 0;
            }
            if (i1.getSeq() > i2.getSeq()) {
                return -1;
            }
            if (i1.getSeq() < i2.getSeq()) {
                return 1;
            }

            if (i1.getLocalMsgId() > i2.getLocalMsgId()) {
                return -1;
            }
            if (i1.getLocalMsgId() < i2.getLocalMsgId()) {
                return 1;
            }

            // As the last tie-break, the lower outboundStatus comes first.
            if (i1.getOutboundStatus() < i2.getOutboundStatus()) {
                return -1;
            }
            if (i1.getOutboundStatus() > i2.getOutboundStatus()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Key for messagesByKey: sender, clientSeq and seq appended with no separator, so copies of
     * one client message with different seqs get separate entries. A null message gives an empty
     * key.
     */
    private static String buildFullKey(KwaiMsg msg) {
        if (msg != null) {
            final StringBuilder sb = new StringBuilder(48);
            sb.append(msg.getSender())
                    .append(msg.getClientSeq())
                    .append(msg.getSeq());
            return sb.toString();
        }
        return "";
    }

    /**
     * Short key of sender and clientSeq only. It is the same string that rebuildLists builds for
     * dedupe, and the one stored in messageKeys.
     */
    public static String buildKey(KwaiMsg msg) {
        if (msg != null) {
            final StringBuilder sb = new StringBuilder(48);
            sb.append(msg.getSender()).append(msg.getClientSeq());
            return sb.toString();
        }
        return "";
    }

    /**
     * Treats two messages as the same client message when they are the same object, or share
     * class, target type, target, sender and clientSeq. Seq is ignored, so removeMsg catches every
     * seq variant.
     */
    public final static EqualityChecker<KwaiMsg> MSG_EQUALITY = new EqualityChecker<KwaiMsg>() {
        @Override
        public boolean isEqual(KwaiMsg thisMsg, KwaiMsg thatMsg) {
            if (thisMsg == thatMsg) {
                return true;
            }

            if (thisMsg == null || thatMsg == null || !thisMsg.getClass().equals(thatMsg.getClass())) {
                return false;
            }

            return thisMsg.getTargetType() == thatMsg.getTargetType()
                    && TextUtils.equals(thisMsg.getTarget(), thatMsg.getTarget())
                    && TextUtils.equals(thisMsg.getSender(), thatMsg.getSender())
                    && thisMsg.getClientSeq() == thatMsg.getClientSeq();
        }
    };

    /**
     * Stored message entries keyed by buildFullKey; guarded by synchronizing on this map.
     */
    public final HashMap<String, KwaiMsg> messagesByKey = new HashMap<>(32);
    /**
     * Short keys of every message put. removeMsg does not take keys out, so updateMsgs still
     * treats the key of a removed message as known.
     */
    final Set<String> messageKeys = new HashSet<>(32);

    /**
     * 占位消息合并到seq区间，其他消息放入缓存
     */
    final void putMsgWithPlaceholder(KwaiMsg msg, boolean updateLists, boolean updateSeq) {
        if (msg == null) {
            return;
        }

        // Messages whose type CodeUtils.isCodeInRange100To199 accepts are never stored. Their
        // placeholder range, if any, joins seqRanges, and with updateSeq a stored message sharing
        // their full key is removed without a rebuild.
        if (CodeUtils.isCodeInRange100To199(msg.getMsgType())) {
            if (msg.getPlaceHolder() != null) {
                //消息占位符
                final SeqRange placeholder = msg.getPlaceHolder();
                synchronized (seqRanges) {
                    seqRanges.addRange(placeholder);
                }
                if (updateSeq) {
                    final KwaiMsg rawMsg = messagesByKey.get(buildFullKey(msg));
                    if (rawMsg != null) {
                        removeMsg(rawMsg, false);
                    }
                }
            }
            return;
        }

        synchronized (messagesByKey) {
            // The entry is msg.clone() rather than the caller's object; an existing entry with the
            // same full key is replaced.
            messagesByKey.put(buildFullKey(msg), msg.clone());
            messageKeys.add(buildKey(msg));
        }

        // Batch callers pass false and rebuild once after their loop.
        if (updateLists) {
            rebuildLists();
        }
    }

    /**
     * Removes every stored copy that matches under MSG_EQUALITY and adds each removed seq to
     * seqRanges as a one-seq range, so a later rebuild does not report that seq as missing.
     * Placeholder-type messages are ignored.
     */
    final void removeMsg(KwaiMsg msg, boolean updateLists) {
        if (msg == null) {
            return;
        }
        if (!CodeUtils.isCodeInRange100To199(msg.getMsgType())) {
            ArrayList<KwaiMsg> rawMsgs = new ArrayList<>();
            synchronized (messagesByKey) {
                // Walks a snapshot of the values and collects matches first, so the map is not
                // modified while it is being iterated.
                ArrayList<KwaiMsg> clone = new ArrayList<>(messagesByKey.values());
                for (int i = 0; i < clone.size(); i++) {
                    KwaiMsg rawMsg = clone.get(i);
                    if (MSG_EQUALITY.isEqual(msg, rawMsg)) {
                        rawMsgs.add(rawMsg);
                    }
                }
                if (!rawMsgs.isEmpty()) {
                    for (KwaiMsg rawMsg : rawMsgs) {
                        messagesByKey.remove(buildFullKey(rawMsg));
                    }
                }
            }
            // The messagesByKey lock is released before seqRanges is locked, so this method never
            // holds both at once.
            synchronized (seqRanges) {
                if (!rawMsgs.isEmpty()) {
                    for (KwaiMsg rawMsg : rawMsgs) {
                        seqRanges.addRange(new SeqRange(rawMsg.getSeq(), rawMsg.getSeq()));
                    }
                }
            }
            if (updateLists) {
                rebuildLists();
            }
        }
    }

    /**
     * Runs entirely under the messagesByKey lock. An empty map clears only sortedMsgs. Otherwise,
     * a single sort by MSG_ORDER_COMPARATOR feeds two passes: one for dedupedMsgs and one for
     * sortedMsgs.
     */
    private void rebuildLists() {
        synchronized (messagesByKey) {
            if (messagesByKey.isEmpty()) {
                sortedMsgs.clear();
                return;
            }

            final ArrayList<KwaiMsg> arraySort = new ArrayList<>(messagesByKey.values());
            Collections.sort(arraySort, MSG_ORDER_COMPARATOR);
            dedupedMsgs.clear();

            final HashSet<String> dedupedKeys = new HashSet<>(messagesByKey.size());
            String clientKey;

            // First occurrence wins: since seq is descending, the highest-seq copy of each sender
            // plus clientSeq is kept.
            for (int i = 0; i < arraySort.size(); i++) {
                KwaiMsg m = arraySort.get(i);
                if (m == null) {
                    continue;
                }
                clientKey = m.getSender() + m.getClientSeq();
                if (!dedupedKeys.contains(clientKey)) {
                    dedupedMsgs.add(m);
                    dedupedKeys.add(clientKey);
                }
            }

            dedupedKeys.clear();
            sortedMsgs.clear();
            // -1 means no seq-checked message has been accepted yet, so the first such message
            // never counts as a gap.
            long lastSeq = -1L;
            for (int i = 0; i < arraySort.size(); i++) {
                KwaiMsg lastMsg = arraySort.get(i);
                if (lastMsg == null) {
                    continue;
                }

                // Seq-0 messages whose outbound status CodeUtils.isCodeTwo accepts are added
                // without touching lastSeq; every other message goes through the gap check.
                clientKey = lastMsg.getSender() + lastMsg.getClientSeq();

                // seq为0的消息不参与断序检查
                if ((lastMsg.getSeq() == 0) && CodeUtils.isCodeTwo(lastMsg.getOutboundStatus())) {
                    if (!dedupedKeys.contains(clientKey)) {
                        sortedMsgs.add(lastMsg);
                        dedupedKeys.add(clientKey);
                    }
                } else {
                    // 这里表示有断序
                    if (lastSeq != -1L && (((lastSeq - lastMsg.getSeq()) > 1))) {
                        // A drop of more than one is a gap, for example lastSeq 10 followed by seq
                        // 7. If seqRanges covers 7, the message is accepted and the walk
                        // continues; otherwise missingRange becomes [8,9] and the walk stops,
                        // leaving every later message out of sortedMsgs.
                        if (seqRanges.containsSeq(lastMsg.getSeq())) {
                            if (!dedupedKeys.contains(clientKey)) {
                                sortedMsgs.add(lastMsg);
                                dedupedKeys.add(clientKey);
                            }
                            lastSeq = lastMsg.getSeq();
                        } else {
                            missingRange = new SeqRange(lastMsg.getSeq() + 1, lastSeq - 1);
                            break;
                        }
                    } else {
                        if (!dedupedKeys.contains(clientKey)) {
                            sortedMsgs.add(lastMsg);
                            dedupedKeys.add(clientKey);
                        }
                        // Equal or consecutive seqs, such as two copies with the same seq, are not
                        // gaps; only the first message for each client key is added.
                        lastSeq = lastMsg.getSeq();
                    }
                }
            }
            //按本地排序seq排序后标记显示
            if (sortedMsgs != null && sortedMsgs.size() > 0) {
                // The re-sort uses LOCAL_SORT_COMPARATOR, which may write seq into a message's
                // localSortSeq. The marker then receives justLocalMsgId, lastReadSeq and syncing.
                Collections.sort(sortedMsgs, LOCAL_SORT_COMPARATOR);
                MessageTimeMarker.markDisplayFlags(this.justLocalMsgId, sortedMsgs, lastReadSeq, syncing);
            }
        }
    }

    /**
     * Read by rebuildLists and passed to MessageTimeMarker.
     */
    public volatile boolean syncing = false;

    /**
     * Takes every matching stored copy out through removeMsg, which also records their seqs as
     * covered, and rebuilds once at the end. An empty list does nothing.
     */
    public final void addMsgs(List<KwaiMsg> msgs) {
        if (msgs.isEmpty()) return;

        for (int i = 0; i < msgs.size(); i++) {
            removeMsg(msgs.get(i), false);
        }
        //重新排序
        rebuildLists();
    }

    /**
     * Only refreshes messages whose sender plus clientSeq is already in messageKeys, and skips
     * those whose outbound status CodeUtils.isCodeMinusOne accepts. updateSeq is true, so a
     * placeholder-type update also drops the stored message with the same full key.
     */
    public final void updateMsgs(List<KwaiMsg> msgs) {
        if (msgs.isEmpty()) return;

        for (int i = 0; i < msgs.size(); i++) {
            if (CodeUtils.isCodeMinusOne(msgs.get(i).getOutboundStatus())) {
                continue;
            }
            String key = buildKey(msgs.get(i));
            if (messageKeys.contains(key)) {
                putMsgWithPlaceholder(msgs.get(i), false, true);
            }
        }
        //重新排序
        rebuildLists();
    }

    /**
     * Puts every message, known or not, except those whose outbound status
     * CodeUtils.isCodeMinusOne accepts, and rebuilds once. Null or empty input does nothing.
     */
    public final void replaceMsgs(List<KwaiMsg> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        for (int i = 0; i < msgs.size(); i++) {
            if (CodeUtils.isCodeMinusOne(msgs.get(i).getOutboundStatus())) {
                continue;
            }
            putMsgWithPlaceholder(msgs.get(i), false, false);
        }
        //重新排序
        rebuildLists();
    }

    /**
     * Passed to MessageTimeMarker on each rebuild; -1 until assigned.
     */
    public long lastReadSeq = -1;

    /**
     * Orders by descending localSortSeq, then descending clientSeq, then ascending outboundStatus,
     * with null first. When localSortSeq is 0 or -2147389650, it writes seq into that field, so
     * sorting changes the messages themselves.
     */
    public final static Comparator<KwaiMsg> LOCAL_SORT_COMPARATOR = new Comparator<KwaiMsg>() {
        @Override
        public final int compare(KwaiMsg i1, KwaiMsg i2) {
            if (i1 == null && i2 != null) {
                return -1;
            }
            if (i1 != null && i2 == null) {
                return 1;
            }

            if (i1 == null && i2 == null) {
                return 0;
            }

            //未设置本地排序seq时使用seq
            if (i1.getLocalSortSeq() == 0 || i1.getLocalSortSeq() == -2147389650L) {
                i1.setLocalSortSeq(i1.getSeq());
            }

            if (i2.getLocalSortSeq() == 0 || i2.getLocalSortSeq() == -2147389650L) {
                i2.setLocalSortSeq(i2.getSeq());
            }

            if (i1.getLocalSortSeq() > i2.getLocalSortSeq()) {
                return -1;
            }
            if (i1.getLocalSortSeq() < i2.getLocalSortSeq()) {
                return 1;
            }
            // 比较 clientSeq
            if (i1.getClientSeq() > i2.getClientSeq()) {
                return -1;
            }
            if (i1.getClientSeq() < i2.getClientSeq()) {
                return 1;
            }

            //比较outboundStatus
            if (i1.getOutboundStatus() < i2.getOutboundStatus()) {
                return -1;
            }
            if (i1.getOutboundStatus() > i2.getOutboundStatus()) {
                return 1;
            }
            return 0;
        }
    };

}
