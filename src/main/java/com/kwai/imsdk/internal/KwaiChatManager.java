/*
 * Manages one conversation, identified by target type and id, for one account. It inserts and
 * sends outgoing messages, uploads attached files before sending, pages history from the local
 * database and the server, and applies change batches to the in-memory MessageCache. Sending runs
 * inside an RxJava emitter: insertMessage stores and caches the message, uploadThenSend reports
 * upload progress scaled to 0–95, and sendAndReport sends synchronously and then completes or
 * errors the emitter. pullMessages pages downward through missing cache ranges, local pages and
 * server pulls, or upward through loadLocalMessages and pullFromServer; every path writes its
 * results into msgCache. The hasMoreRemote, reachedEnd and firstLoad flags carry paging state
 * between calls, and resetFlags clears them.
 */
package com.kwai.imsdk.internal;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.im.message.PullNewRequest;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.ConversationListener;
import com.kwai.imsdk.SendCallback;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.client.MessageClientTimeout;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.MessageBatch;
import com.kwai.imsdk.internal.data.MessageResult;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;
import com.kwai.imsdk.internal.db.KwaiGroupInfoDao;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.internal.uri.KsUri;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.internal.util.UriCache;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.session.SessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class KwaiChatManager extends ConversationListener {
    private static final MsgConverter noopListener = new NoopMsgConverter();
    /**
     * Shared results whose first element is the has-more flag and whose second is an immutable
     * empty list, so nothing may add to them.
     */
    private static final Pair<Boolean, List<KwaiMsg>> EMPTY_RESULT_TRUE = new Pair<>(true, Collections.<KwaiMsg>emptyList());
    private static final Pair<Boolean, List<KwaiMsg>> EMPTY_RESULT_FALSE = new Pair<>(false, Collections.<KwaiMsg>emptyList());

    public final String accountId;
    /**
     * Serializes insertMessage, so one message's id generation, seq assignment and database save
     * finish before another insert on this manager starts.
     */
    private final Object historyLock = new Object();
    /**
     * Held around the synchronous network send, so this manager passes only one message at a time
     * through sendImMessageSync.
     */
    private final Object sendLock = new Object();

    @Deprecated
    private ConversationListener listener;

    private final String clientKey;
    final int targetType;
    final String targetId;

    /**
     * When this and reachedEnd are both true, a downward round in pullMessages yields an empty
     * false result instead of loading anything.
     */
    volatile boolean hasMoreRemote = false;
    /**
     * Set when loadRemoteMessages finds no local page or its server top-up fails. After that,
     * pullMessages skips the local page and pulls from the server directly.
     */
    volatile boolean reachedEnd = false;
    /**
     * Until the first local page has been read, loadRemoteMessages does not top a short page up
     * from the server.
     */
    private volatile boolean firstLoad = true;

    /**
     * Read position that pullMessages computes once from the conversation. It stays -1 until a
     * non-negative value is found, and it is the start of upward paging when fromSeq is negative.
     */
    private long cachedMinSeq = -1L;
    /**
     * Highest seq of change batches seen while the cache was behind. onMessages compares it with
     * getMaxSeq to decide whether a batch may be applied; -1 means nothing is being tracked.
     */
    long lastNotifiedSeq = -1L;
    final MessageCache msgCache = new MessageCache();

    public KwaiChatManager(String clientKey, String accountId, int targetType, String targetId) {
        this.clientKey = clientKey;
        this.accountId = accountId;
        this.targetId = targetId;
        this.targetType = targetType;
    }

    /**
     * Returns paging to its initial state, so the next downward pull reads the newest local page
     * again without a server top-up.
     */
    final void resetFlags() {
        hasMoreRemote = false;
        reachedEnd = false;
        firstLoad = true;
    }

    /**
     * True for an upload message whose upload URI is not a KsUri, and for a multi-file message
     * whose files fail checkMultiFile. Callers then take the upload path and cast the message to
     * UploadFileMsg.
     */
    static boolean isUploadInvalid(KwaiMsg kwaiMsg) {
        if (kwaiMsg instanceof UploadFileMsg && !KsUri.isKsUri(((UploadFileMsg) kwaiMsg).getUploadUri())) {
            return true;
        } else if (kwaiMsg instanceof MultiFileMsg) {
            return !checkMultiFile(((MultiFileMsg) kwaiMsg));
        }
        return false;
    }

    /**
     * The flag is overwritten for each non-null file, so the result follows only the last non-null
     * file in the map's iteration order. A null message, an empty map or all-null files give
     * false.
     */
    private static boolean checkMultiFile(MultiFileMsg multiFileMsg) {
        boolean isKs = false;
        if (multiFileMsg != null) {
            for (File file : multiFileMsg.getUploadFiles().values()) {
                if (file != null) {
                    isKs = KsUri.isKsUri(file.getAbsolutePath());
                }
            }
        }
        return isKs;
    }

    /**
     * Prepares an outgoing message and stores it: it assigns id, sender, statuses, times and a seq
     * one above the cached maximum, saves through MessageBiz, starts a 15-second
     * MessageClientTimeout and puts the message into msgCache. It returns the same message, or
     * null when the save returns 0 or less; in that case the sync mark is undone and nothing is
     * cached.
     */
    public final KwaiMsg insertMessage(final KwaiMsg msg) {
        msg.beforeInsert(accountId);
        synchronized (historyLock) {
            // A message that requires a receipt gets an extra reminder body of type 4. The
            // reminder holder is created first when it is absent.
            if (msg.receiptRequired()) {
                if (msg.getReminders() == null) {
                    msg.setReminders(new KwaiReminder());
                }
                KwaiRemindBody remindBody = new KwaiRemindBody();
                remindBody.type = 4;
                msg.getReminders().remindBodies.add(remindBody);
            }
            // A message already in outbound status 2, such as one being inserted again, gets its
            // seq reset to the constant that the check below replaces. It is therefore placed
            // above the current cached maximum instead of keeping its old seq.
            if (2 == msg.getOutboundStatus()) {
                msg.setSeq(-2147389650L);
            }
            MessageClient client = MessageClient.getInstance(accountId);
            msg.setId(MessageBiz.getInstance(client.userId).generateId());
            msg.setSender(KwaiSignalManager.getInstance().getClientUserInfo().getUserId());
            msg.setReadStatus(0);
            msg.setOutboundStatus(2);
            msg.setImpactUnread(0);
            // The freshly generated id becomes the client seq when the client seq still holds the
            // default constant.
            if (msg.getClientSeq() == -2147389650L) {
                msg.setClientSeq(msg.getId());
            }
            // A caller-supplied sent time is kept; only a zero or negative one is replaced, and
            // the creation time is set together with it.
            if (msg.getSentTime() <= 0) {
                msg.setSentTime(System.currentTimeMillis());
                msg.setCreateTime(System.currentTimeMillis());
            }
            msg.setPriority(-1);
            // Example: with a cached maximum seq of 41 for this target, a message whose seq holds
            // the constant becomes seq 42, and its local sort seq is also 42. With no positive
            // cached maximum, the local sort seq is left unchanged.
            long cachedMaxSeq = MsgSeqCache.getInstance(client.userId).getSeq(msg.getTarget(), msg.getTargetType());
            if (-2147389650L == msg.getSeq()) {
                msg.setSeq((cachedMaxSeq + 1));
            }
            // Marked before the save and unmarked again if the save fails.
            SyncStateCache.getInstance().mark(msg.getClientSeq());
            if (cachedMaxSeq > 0) {
                msg.setLocalSortSeq((cachedMaxSeq + 1));
            }
            long result = MessageBiz.getInstance(client.userId).saveMessage(msg);
            final KwaiMsg msgToInsert;
            // The timer runs only for a saved message. Its subscription is not kept, so it is not
            // cancelled when the send finishes earlier.
            if (result > 0) {
                msgToInsert = msg;
                Observable.
                        timer(15000L, TimeUnit.MILLISECONDS).
                        subscribe(new MessageClientTimeout(client, msg));
            } else {
                msgToInsert = null;
                SyncStateCache.getInstance().unmark(msg.getClientSeq());
            }
            MyLog.d("KwaiChatManager", "after insert:" + msg.getText());

            //更新缓存
            if (msgToInsert != null) {
                msgCache.putMsgWithPlaceholder(msgToInsert, true, false);
            }
            return msgToInsert;
        }
    }

    /**
     * Emits MsgSendEvent(0) and sends synchronously. On code 0 it copies the returned metrics
     * (seq, client seq, sent time, account type, priority, category) onto the message, emits
     * progress 100 and completes. Any other code ends the emitter with a SendMsgThrowable carrying
     * that code.
     */
    private void sendAndReport(KwaiMsg msg, ObservableEmitter<MsgSendEvent> emitter) {

        emitter.onNext(new MsgSendEvent(0));

        MessageResult result;
        synchronized (sendLock) {
            result = MessageClient.getInstance(accountId).sendImMessageSync(msg, msg.getTargetType(), emitter);
        }

        MyLog.d("KwaiChatManager", "after send:" + msg.getText());
        // A successful result without metrics still completes, and the message keeps its local
        // values.
        if (result.code == 0) {
            MessageResult.Metrics metrics = result.stats;
            if (metrics != null) {
                msg.setSeqId(metrics.msgSeq);
                msg.setClientSeq(metrics.time);
                msg.setSentTime(metrics.updateTime);
                MyLog.e("updateMsgFromServer", "seqId = " + metrics.msgSeq + " , timestamp = " + metrics.updateTime);
                msg.setAccountType(metrics.kind);
                msg.setPriority(metrics.status);
                msg.setCategoryId(metrics.flags);

            }
            emitter.onNext(new MsgSendEvent(100.0f));
            emitter.onComplete();
        } else {
            // For code 24100 the raw response data, decoded with the platform charset, becomes the
            // error text when there is any; otherwise errorMsg is used.
            if (24100 == result.code) {
                emitter.onError(new SendMsgThrowable(result.code, CollectionUtils.isEmptyArray(result.data) ? result.errorMsg : new String(result.data)));
            } else {
                emitter.onError(new SendMsgThrowable(result.code, result.errorMsg));
            }
        }
    }

    /**
     * Uploads the message's file or files and reports progress scaled to 0–95, leaving the last 5
     * to the send, then hands the message to sendAndReport. Each upload URI is registered in
     * UriCache under the message key before its upload starts.
     */
    private void uploadThenSend(final UploadFileMsg uploadMsg, final ObservableEmitter<MsgSendEvent> emitter) {
        if (uploadMsg instanceof MultiFileMsg) {
            MultiFileMsg multiFileMsg = (MultiFileMsg) uploadMsg;
            UploadManager.getInstance().putProgress(multiFileMsg, 0.0f);
            emitter.onNext(new MsgSendEvent(0.0f));
            final Map<String, File> files = multiFileMsg.getUploadFiles();
            // A multi-file message with no files skips uploading and goes straight to 95 and the
            // send.
            if (files.size() == 0) {
                emitter.onNext(new MsgSendEvent(95.0f));
                sendAndReport(multiFileMsg, emitter);
                return;
            }

            // Example with 4 files: the third file has before = 2 * 100 / 4 = 50 and once = 0.25,
            // so its own 0–100 progress maps onto 50–75 before the 0.95 scaling.
            int i = 0;
            for (String key : files.keySet()) {
                // No further uploads start once the emitter is disposed, for example after a
                // file's error has ended it.
                if (emitter.isDisposed()) {
                    break;
                }
                File file = files.get(key);
                float once = (1f / files.size());
                float before = (i * 100f / files.size());
                i++;
                if (file != null) {

                    final boolean isSuperGroup = isSuperGroup(multiFileMsg.getTarget(), multiFileMsg.getTargetType());// 超大群判断

                    // 对UriCache处理
                    UriCache uriCache = UriCache.getInstance();
                    Uri uri = Uri.fromFile(file);
                    // Each file gets its own cache key: the message key followed by the file's map
                    // key.
                    String cacheKey = MessageUtils.buildMsgKey(multiFileMsg) + key;
                    uriCache.uris.put(cacheKey, uri);

                    // blockingSubscribe waits until uploadFileItem's listener completes
                    // fileEmitter, so the files upload one after another on the calling thread.
                    // Errors of this inner observable are only logged.
                    Observable.create(fileEmitter ->
                            uploadFileItem(multiFileMsg, isSuperGroup, file, before, once, emitter, key, fileEmitter)
                    ).blockingSubscribe(new NoOpConsumer(), MyLog::e);
                }
            }
        } else {
            // An upload URI that SdkConfig says needs no upload is sent as is, starting at 95.
            if (!SdkConfig.needsUpload(uploadMsg.getUploadUri())) {
                emitter.onNext(new MsgSendEvent(95.0f));
                sendAndReport(uploadMsg, emitter);
                return;
            }

            final boolean isSuperGroup = isSuperGroup(uploadMsg.getTarget(), uploadMsg.getTargetType());// 超大群判断

            // 对UriCache处理
            UriCache uriCache = UriCache.getInstance();
            Uri uri = Uri.parse(uploadMsg.getUploadUri());
            String cacheKey = MessageUtils.buildMsgKey(uploadMsg);
            uriCache.uris.put(cacheKey, uri);
            UploadManager.getInstance().putProgress(uploadMsg, 0.0f);
            emitter.onNext(new MsgSendEvent(0.0f));
            // 上传SDK
            UploadManager.startUpload(accountId, uploadMsg.getTarget(), uploadMsg.getTargetType(),
                    isSuperGroup, uploadMsg.getUploadUri(), new UploadManager.FileListener() {
                        @Override
                        public void onSuccess(String result) {
                            String url = result;
                            // If setting the returned URL throws, the upload counts as failed with
                            // code -103 and nothing is sent.
                            try {
                                uploadMsg.setUploadUri(url);
                            } catch (Exception e) {
                                this.handleFailure(-103);
                                MyLog.e(e);
                                return;
                            }

                            this.cleanup();
                            // The cache and the database receive the message with its new upload
                            // URI before the send starts.
                            msgCache.putMsgWithPlaceholder(uploadMsg, true, true);


                            MessageClient client = MessageClient.getInstance(accountId);
                            MessageBiz.getInstance(client.userId).updateMessage(uploadMsg, false);

                            emitter.onNext(new MsgSendEvent(95.0f));
                            sendAndReport(uploadMsg, emitter);
                        }

                        @Override
                        public void onError(int errCode) {
                            this.handleFailure(errCode);
                        }


                        // Shared failure path: it stops progress tracking, clears the sending mark
                        // for the client seq, resets outbound status to 2, saves the message and
                        // ends the emitter with the given code.
                        private void handleFailure(int errCode) {
                            this.cleanup();
                            MessageSDKClient.clearSendingMark(uploadMsg.getClientSeq());
                            uploadMsg.setOutboundStatus(2);

                            MessageClient.getInstance(accountId).saveMsg(uploadMsg);
                            emitter.onError(new SendMsgThrowable(errCode, ""));
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Example: an upload progress of 40 is reported as 38.
                            float realProgress = progress * 0.95f;//0.05 是sendAndReport
                            UploadManager.getInstance().putProgress(uploadMsg, realProgress);
                            emitter.onNext(new MsgSendEvent(realProgress));
                        }

                        private void cleanup() {
                            UploadManager.getInstance().removeProgress(uploadMsg);
                            UploadManager.cancelPendingTask(uploadMsg.getUploadUri());
                        }

                        // RxJava's create emitter counts as disposed once it has completed or
                        // errored, so -112 is reported only when neither had happened by the time
                        // the upload finished.
                        @Override
                        public void onFinish() {
                            this.cleanup();
                            if (!emitter.isDisposed()) {
                                emitter.onError(new SendMsgThrowable(-112, ""));
                            }
                        }
                    });

        }
    }

    /**
     * Uploads one file of a multi-file message and completes fileEmitter when that file ends,
     * which lets the blocking loop in uploadThenSend move on. The values before and once place
     * this file's progress within the whole message.
     */
    private void uploadFileItem(MultiFileMsg multiFileMsg, boolean isSuperGroup, File file, float before, float once, ObservableEmitter<MsgSendEvent> emitter, String key, ObservableEmitter<?> fileEmitter) {

        UploadManager.FileListener listener = new UploadManager.FileListener() {

            @Override
            public void onSuccess(String result) {
                String url = result;
                this.cleanupAndNotify();
                multiFileMsg.uploadFinished(key, url);

                //保存消息，更新页面
                MessageClient.getInstance(accountId).saveMsg(multiFileMsg);
                // Example with 4 files: finishing the third gives done = 50 + 0.25 * 100 = 75,
                // which is reported as 71.25.
                float done = before + once * 100f;
                emitter.onNext(new MsgSendEvent(0.95f * done));//0.05 是sendAndReport
                fileEmitter.onComplete();
                MyLog.d("KWaiChatManager", "uploadMultiFileAndSend one done:" + file.toString());
                // Only the file that brings done to 100, within a float tolerance, triggers the
                // send; that is the last file the loop reaches.
                if (Math.abs(100f - done) < 0.001f) {
                    sendAndReport(multiFileMsg, emitter);
                }

            }

            @Override
            public void onError(int errCode) {
                // Records the failure on the message and errors the whole send, then completes
                // fileEmitter so the blocking wait ends. The loop then sees the disposed emitter
                // and starts no more files.
                this.cleanupAndNotify();
                MessageSDKClient.clearSendingMark(multiFileMsg.getClientSeq());
                multiFileMsg.setOutboundStatus(2);

                //更新消息状态
                MessageClient.getInstance(accountId).saveMsg(multiFileMsg);
                //通知
                emitter.onError(new SendMsgThrowable(errCode, ""));
                fileEmitter.onComplete();
                MyLog.e("KWaiChatManager", "uploadMultiFileAndSend fail:" + errCode);
            }

            @Override
            public void onProgress(float progress) {
                // Example: with before 50 and once 0.25, a file progress of 40 gives (50 + 10) *
                // 0.95 = 57.
                float realProgress = (before + once * progress) * 0.95f;//0.05 是sendAndReport
                UploadManager.getInstance().putProgress(multiFileMsg, realProgress);
                emitter.onNext(new MsgSendEvent(realProgress));
            }

            private void cleanupAndNotify() {
                UploadManager.getInstance().removeProgress(multiFileMsg);
                UploadManager.cancelPendingTask(Uri.fromFile(file).toString());
            }

            // Unlike cleanupAndNotify, this does not cancel the pending task, and fileEmitter is
            // completed only together with the -112 error.
            @Override
            public void onFinish() {
                UploadManager.getInstance().removeProgress(multiFileMsg);
                if (!emitter.isDisposed()) {
                    emitter.onError(new SendMsgThrowable(-112, ""));
                    fileEmitter.onComplete();
                }
            }
        };

        // 上传SDK
        UploadManager.startUpload(accountId, multiFileMsg.getTarget(), multiFileMsg.getTargetType(),
                isSuperGroup, file.getAbsolutePath(), listener);
    }

    /**
     * Only type-4 targets can qualify. The group row is looked up by group id and the client's app
     * id, and the first match decides by whether its groupType is 4.
     */
    private boolean isSuperGroup(String target, int targetType) {
        if (targetType != 4) {
            return false;
        }
        List<KwaiGroupInfo> list = DatabaseManager.forBiz(accountId).getGroupInfoDao().queryBuilder().
                where(KwaiGroupInfoDao.Properties.GroupId.eq(target),
                        KwaiGroupInfoDao.Properties.AppId.eq(KwaiSignalManager.getInstance().getClientAppInfo().getAppId())).list();
        if (list != null && list.size() > 0) {
            if (list.get(0).groupType == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cache's sorted list itself, not a copy, or an empty list when the cache has
     * none.
     */
    public List<KwaiMsg> getMessageList() {
        if (msgCache != null) {
            List<KwaiMsg> sortedList = msgCache.sortedMsgs;
            return sortedList != null ? sortedList : Collections.emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * Highest seq known to the cache: the larger of the first seq range's maximum and the first
     * deduplicated message's seq, treating each list's first entry as its highest. It is -1 when
     * both are empty. Example: a first range max of 120 and a first deduped seq of 118 give 120.
     */
    final long getMaxSeq() {
        final MessageCache msgCache = this.msgCache;
        MessageCache.SeqRangeList seqRanges = msgCache.seqRanges;
        long inRange = seqRanges.ranges == null || seqRanges.ranges.isEmpty() ? -1L : seqRanges.ranges.get(0).getMaxSeq();
        List<KwaiMsg> deduped = msgCache.dedupedMsgs;
        long notInRange = deduped == null || deduped.isEmpty() ? -1L : deduped.get(0).getSeq();
        return Math.max(inRange, notInRange);
    }


    /**
     * Keeps the cache's syncing flag equal to hasMoreRemote.
     */
    private void setHasMore(boolean hasMoreRemote) {
        this.hasMoreRemote = hasMoreRemote;
        this.msgCache.syncing = hasMoreRemote;
    }

    /**
     * With fromLocal, walks down from fromSeq (from the newest when fromSeq is negative) in up to
     * five rounds, taking a known missing range first, then a local page, then a server pull.
     * Otherwise, reads upward from fromSeq + 1: locally when the stored run is complete, else from
     * the server. The pair holds a has-more flag and the visible messages, and the first call also
     * fixes cachedMinSeq.
     */
    public Pair<Boolean, List<KwaiMsg>> pullMessages(long fromSeq, int count, boolean fromLocal) {

        //先查询本地
        final Pair<Boolean, List<KwaiMsg>> pair;
        if (fromLocal) {
            // Example: a fromSeq of 100 starts the search at 99; a negative fromSeq starts at
            // Long.MAX_VALUE.
            long min = fromSeq >= 0 ? fromSeq - 1 : Long.MAX_VALUE;
            List<KwaiMsg> messages = new ArrayList<>();
            boolean hasMore = false;
            for (int i = 0; i < 5; i++) {
                Pair<Boolean, List<KwaiMsg>> localResult;
                //优先加载现存缺口
                boolean syncing = msgCache.missingRange != null;
                // A gap recorded in the cache is pulled first. A non-negative count clears the
                // gap, and count 1 marks that the server has more. The round's result is flagged
                // true whatever the batch holds.
                if (syncing) {
                    SeqRange range = msgCache.missingRange;
                    MessageBatch batch = MessageClient.getInstance(accountId).pullOldMessages(range.getMinSeq(), range.getMaxSeq(), 0, targetId, targetType);
                    if (batch.count >= 0) {
                        msgCache.missingRange = null;
                        if (1 == batch.count) {
                            setHasMore(true);
                        }
                    }
                    localResult = new Pair<>(true, cacheMessages(batch.messages));
                } else {
                    localResult = EMPTY_RESULT_FALSE;
                }
                if (!localResult.first) {
                    // Once local pages are exhausted and the server has reported more, the round
                    // yields nothing.
                    if (reachedEnd && hasMoreRemote) {
                        localResult = EMPTY_RESULT_FALSE;
                    } else {
                        // While local pages remain, the next page below min is read; after
                        // reachedEnd, the round goes straight to the server.
                        if (!reachedEnd) {
                            localResult = loadRemoteMessages(min, count);
                        } else {
                            localResult = null;
                        }
                        // A null or empty result falls through to a server pull below min of at
                        // least 10 messages. The flag is false when the batch count is 1, and
                        // setHasMore stores its opposite.
                        if (localResult == null || localResult.second != null && localResult.second.size() == 0) {
                            //最后才尝试同步
                            int pullCount = count >= 10 ? count : 10;
                            MessageBatch batch = MessageClient.getInstance(accountId).pullOldMessages(-1L, min, pullCount, targetId, targetType);
                            localResult = new Pair<>(batch.count != 1, cacheMessages(batch.messages));
                            setHasMore(!localResult.first);
                        }
                    }
                }
                // min drops below the lowest seq, or placeholder min seq, loaded so far, so the
                // next round continues under it and loads no message twice.
                if (localResult != null && !CollectionUtils.isEmpty(localResult.second)) {
                    //微调seq位置
                    for (KwaiMsg kwaiMsg : localResult.second) {
                        if (kwaiMsg == null) {
                            continue;
                        }
                        if (kwaiMsg.getPlaceHolder() != null && kwaiMsg.getPlaceHolder().isValid()) {
                            min = Math.min(min, kwaiMsg.getPlaceHolder().getMinSeq() - 1);
                        } else {
                            min = Math.min(min, kwaiMsg.getSeq() - 1);
                        }
                    }
                    // 排除已经删除的
                    CollectionUtils.filter(localResult.second, MessageUtils.visibleFilter);

                    //综合结果
                    hasMore = localResult.first;
                    messages.addAll(localResult.second);
                }
                // Stops once count messages are collected or seq 0 is passed; the 5-round cap
                // bounds the requests.
                if (!CollectionUtils.isEmpty(messages) && messages.size() >= count || min <= 0) {
                    break;
                }
            }
            // hasMore is the flag of the last round that returned messages, or false when none
            // did.
            pair = Pair.create(hasMore, messages);
        } else {
            // Upward paging starts just above fromSeq, or at cachedMinSeq for a negative fromSeq;
            // cachedMinSeq is -1 until a first call has set it.
            long min = fromSeq >= 0 ? fromSeq + 1 : cachedMinSeq;
            Pair<Boolean, List<KwaiMsg>> local = loadLocalMessages(min, count);
            // The local run is used only when loadLocalMessages accepted it as gap-free and
            // reaching down to min; otherwise the server is asked.
            if (local.first && !CollectionUtils.isEmpty(local.second)) {
                pair = local;
            } else {
                pair = pullFromServer(min, count);
            }
        }

        // Computed once. A conversation with readStatus 0 or below, or no conversation found, uses
        // the cache's max seq; otherwise the stored read seq is used, or 0 without seq info. A
        // failing lookup is only logged, and a result of -1 leads to another computation on the
        // next call.
        if (cachedMinSeq < 0) {
            com.kwai.imsdk.MessageInfo conversation = null;
            try {
                MessageClient client = MessageClient.getInstance(accountId);
                conversation = ConversationDaoProvider.getInstance(client.userId).getConversation(targetId, targetType);
            } catch (Exception e) {
                MyLog.e("getKwaiConversation", e.getMessage());
            }
            long readSeq = 0;
            if ((conversation != null ? conversation.readStatus : 0) <= 0) {
                readSeq = getMaxSeq();
            } else {
                MessageClient client = MessageClient.getInstance(accountId);
                MsgSeqInfo msgSeqInfo = MsgSeqCache.getInstance(client.userId).getMsgSeqInfo(targetId, targetType);
                if (msgSeqInfo != null) {
                    readSeq = msgSeqInfo.getReadSeq();
                }
            }
            cachedMinSeq = readSeq;
            msgCache.lastReadSeq = cachedMinSeq;
        }

        // 排除已经删除的
        if (!CollectionUtils.isEmpty(pair.second)) {
            // Filters the upward path's results here; loadLocalMessages does not filter them
            // before this point.
            CollectionUtils.filter(pair.second, MessageUtils.visibleFilter);
        }

        return pair;

    }

    /**
     * Pulls newer messages from the server starting at minSeq, in up to five requests, until count
     * visible messages are collected. The returned list is cut to count.
     */
    private Pair<Boolean, List<KwaiMsg>> pullFromServer(long minSeq, int count) {
        Pair<Boolean, List<KwaiMsg>> pair;
        // A negative minSeq, for example a cachedMinSeq still at -1, starts at 1.
        long min = minSeq >= 0 ? minSeq : 1L;
        boolean hasMore = false;
        List<KwaiMsg> messages = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Only the messages still missing are requested. A count of zero or less requests 10,
            // and finalCount is never null here.
            Integer finalCount = count - messages.size();
            MessageClient client = MessageClient.getInstance(accountId);
            int pullCount = finalCount == null ? 10 : finalCount;
            if (pullCount <= 0) {
                pullCount = 10;
            }
            PacketData request = new PacketData();
            // The command depends on the target type: 0, 4 and 5 each have their own, and any
            // other type leaves it unset.
            switch (targetType) {
                case 0:
                    request.setCommand("Message.PullNew");
                    break;
                case 4:
                    request.setCommand("Message.Group.PullNew");
                    break;
                case 5:
                    request.setCommand("Message.Channel.PullNew");
                    break;
                default:
                    break;
            }
            PullNewRequest pullRequest = new PullNewRequest();
            switch (targetType) {
                case 0: {
                    ReadTarget user = new ReadTarget();
                    user.appId = KwaiSignalManager.getInstance().getClientAppInfo().getAppId();
                    // A targetId that is not numeric makes Long.parseLong throw
                    // NumberFormatException.
                    user.uid = Long.parseLong(targetId);
                    pullRequest.user = user;
                    break;
                }
                case 4:
                case 5:
                    pullRequest.targetId = targetId;
                    break;
                default:
                    break;
            }
            pullRequest.count = pullCount;
            pullRequest.minSeq = min >= 0 ? min : 0L;
            request.setData(MessageNano.toByteArray(pullRequest));
            MyLog.v("sendPullNewWithResponse minSeq=" + min + ", target=" + targetId + ", targetType=" + targetType + ", count=" + pullCount);
            // Synchronous request; a null response counts as an empty page.
            PacketData response = KwaiSignalManager.getInstance(client.userId).sendSync(request.getCommand(), request.getData());
            List<KwaiMsg> kwaiMsgList = response != null ? com.kwai.imsdk.internal.message.MessageUtils.processPullNewResponse(response, targetId, targetType) : null;
            pair = new Pair<>(true, cacheMessages(kwaiMsgList));
            //微调seq位置
            if (!CollectionUtils.isEmpty(pair.second)) {
                for (KwaiMsg kwaiMsg : pair.second) {
                    if (kwaiMsg == null) {
                        continue;
                    }
                    // min moves to the highest seq returned, using a valid placeholder's maxSeq in
                    // its place. This happens before filtering, so deleted messages still advance
                    // it.
                    if (kwaiMsg.getPlaceHolder() != null && kwaiMsg.getPlaceHolder().isValid()) {
                        min = Math.max(min, kwaiMsg.getPlaceHolder().getMaxSeq());
                    } else {
                        min = Math.max(min, kwaiMsg.getSeq());
                    }
                }
                // 排除已经删除的
                CollectionUtils.filter(pair.second, MessageUtils.visibleFilter);
                //综合结果
                hasMore = pair.first;
                messages.addAll(pair.second);
            }

            // Example: count 20 from min 5. A first reply of seqs 5 to 14 raises min to 14 and
            // then to 15, and the next request asks for the 10 still missing. An empty reply
            // advances min by only 1.
            if (messages.size() >= count) {
                break;
            } else {
                min += 1;
            }
        }
        return Pair.create(hasMore, messages.size() > count ? messages.subList(0, count) : messages);
    }

    /**
     * Reads up to count stored messages from min upward, ordered by seq. It accepts them only as a
     * contiguous run that starts at or below min; otherwise it returns the empty false result so
     * the caller asks the server.
     */
    private Pair<Boolean, List<KwaiMsg>> loadLocalMessages(long min, int count) {
        MessageClient client = MessageClient.getInstance(accountId);
        List<KwaiMsg> list = client.queryLocalMessages(targetId, targetType, -1, min, count, MessageBiz.seqIdProperties, false);
        if (CollectionUtils.isEmpty(list)) {
            return EMPTY_RESULT_FALSE;
        }
        long minLocalSeq = list.get(0).getSeq();
        long prev = -1L;
        for (KwaiMsg msg : list) {
            minLocalSeq = Math.min(minLocalSeq, msg.getSeq());
            // Any step of more than 1 between neighbours rejects the page. Example with min 50:
            // seqs 50, 51, 52 pass; 50, 52 fail on the gap; 51, 52 fail because 51 > 50.
            if (prev == -1L || msg.getSeq() - prev <= 1) {
                prev = msg.getSeq();
            } else {
                return EMPTY_RESULT_FALSE;
            }
        }
        if (minLocalSeq > min) {
            return EMPTY_RESULT_FALSE;
        }
        // Accepted messages are replaced through MessageUtils, have their receipts synced and sent
        // asynchronously, and are written into the cache.
        list = MessageUtils.replaceMsgs(accountId, list);
        MessageUtils.syncReceipts(list);
        MessageUtils.sendReceiptsAsync(list);
        msgCache.replaceMsgs(list);
        return new Pair<>(true, list);
    }

    /**
     * Reads a local page of at least 10 messages below seq and, after the first load, tops a short
     * page up from the server, recording paging state in reachedEnd, hasMoreRemote and firstLoad.
     * An empty page sets reachedEnd and returns the empty true result, which pullMessages follows
     * with a server pull because its list is empty.
     */
    private Pair<Boolean, List<KwaiMsg>> loadRemoteMessages(long seq, int count) {
        int pageCount = count >= 10 ? count : 10;
        List<KwaiMsg> localPageMessages = MessageClient.getInstance(accountId).getLocalMessages(targetId, targetType, seq, pageCount);
        if (localPageMessages == null || localPageMessages.isEmpty()) {
            reachedEnd = true;
            return EMPTY_RESULT_TRUE;
        }
        // For the newest page (negative seq), the id of the page's first message is stored in the
        // cache as justLocalMsgId.
        if (seq < 0) {
            msgCache.justLocalMsgId = localPageMessages.get(0).getId();
        }
        boolean hasMore = true;
        // Example: a page size of 20 with 12 local messages, after the first load, asks the server
        // for the 8 missing ones below the lowest of them.
        if (!firstLoad && localPageMessages.size() < pageCount) {
            long maxSeq = seq;
            // The pull starts below the lowest seq of the page (a valid placeholder's minSeq), also
            // when seq lies above the page (Long.MAX_VALUE for the newest page), so no local message
            // is loaded twice.
            for (KwaiMsg tempMsg : localPageMessages) { //找个合适的入口位置搜索更老消息
                // Scanning stops at the first null entry.
                if (tempMsg == null) {
                    break;
                }
                boolean placeHolder = tempMsg.getPlaceHolder() != null && tempMsg.getPlaceHolder().isValid();
                maxSeq = Math.min(maxSeq, (placeHolder ? tempMsg.getPlaceHolder().getMinSeq() : tempMsg.getSeq()) - 1);
            }
            MessageBatch batch = MessageClient.getInstance(accountId).pullOldMessages(-1L, maxSeq, pageCount - localPageMessages.size(), targetId, targetType);
            // A non-negative batch count means the pull worked: its messages are appended, and
            // count 1 sets hasMoreRemote and clears hasMore. A negative count ends local paging.
            if (batch.count >= 0) {
                localPageMessages.addAll(batch.messages);
                hasMoreRemote = batch.count == 1;
                hasMore = !hasMoreRemote;
                reachedEnd = localPageMessages.isEmpty();
            } else {
                reachedEnd = true;
            }
        }
        // Cleared after the first call whatever its outcome, so only later short pages are topped
        // up.
        firstLoad = false;
        List<KwaiMsg> replacesMessages = MessageUtils.replaceMsgs(accountId, localPageMessages);
        MessageUtils.syncReceipts(replacesMessages);
        MessageUtils.sendReceiptsAsync(replacesMessages);
        msgCache.replaceMsgs(replacesMessages);
        return new Pair<>(hasMore, replacesMessages);
    }


    /**
     * Runs server results through MessageUtils.replaceMsgs, sets receipt statuses and writes them
     * into the cache. A null list gives an immutable empty list.
     */
    private List<KwaiMsg> cacheMessages(List<KwaiMsg> kwaiMsgList) {
        if (kwaiMsgList == null) {
            return Collections.emptyList();
        }
        List<KwaiMsg> messages = MessageUtils.replaceMsgs(accountId, kwaiMsgList);
        MessageUtils.setReceiptStatuses(messages);
        msgCache.replaceMsgs(messages);
        return messages;
    }

    /**
     * Applies a change batch for this conversation to the cache and forwards it to the listener.
     * Messages for other targets are dropped. Types 1, 2 and 3 replace, update or add messages;
     * any other type is ignored and not forwarded.
     */
    @Override
    public void onMessages(int type, List<KwaiMsg> kwaiMsgList) {

        if (kwaiMsgList == null || kwaiMsgList.isEmpty()) {
            return;
        }
        //先检测有效性
        List<KwaiMsg> validMsgs = new ArrayList<>();
        long validMaxSeq = -1L;
        for (KwaiMsg msg : kwaiMsgList) {
            if (targetType != msg.getTargetType()) {
                continue;
            }
            if (!targetId.equals(msg.getTarget())) {
                continue;
            }
            validMsgs.add(msg);
            validMaxSeq = Math.max(validMaxSeq, msg.getSeq());
        }
        for (KwaiMsg kwaiMsg : validMsgs) {
            MyLog.e("messagelist : onKwaiMessageChanged " + type + " : " + kwaiMsg.getSeq());
        }

        boolean fromDb = true;
        // A batch counts as coming from the database unless the cache has messages and a
        // non-negative max seq, and that max is below a positive lastNotifiedSeq.
        if (getMessageList().isEmpty() || getMaxSeq() < 0) {
            fromDb = true;
        } else if (lastNotifiedSeq > 0 && getMaxSeq() < lastNotifiedSeq) {
            fromDb = false;
        } else {
            fromDb = true;
        }
        // Example: with a cache max of 80, a lastNotifiedSeq of 90 and a batch whose max seq is
        // 85, lastNotifiedSeq stays 90 and the batch is dropped because 85 > 80. A batch whose max
        // is 80 or less would be applied.
        if (fromDb) {
            lastNotifiedSeq = -1L;
        } else {
            //非db获取的数据,要求变化的消息必须小于已展示的maxseq
            lastNotifiedSeq = Math.max(lastNotifiedSeq, validMaxSeq);
            if (validMaxSeq > getMaxSeq()) {
                return;
            }
        }
        if (type == 1) {
            msgCache.replaceMsgs(validMsgs);
        } else if (type == 2) {
            msgCache.updateMsgs(validMsgs);
        } else if (type == 3) {
            msgCache.addMsgs(validMsgs);
        } else {
            return;
        }
        // Read into a local once, so the null check and the call see the same listener.
        ConversationListener localListener = listener;
        if (localListener != null) {
            localListener.onMessages(type, validMsgs);
        }
    }

    /**
     * Writes an already inserted message to the database and the cache again, but only when the
     * session has a listener and the message is not null.
     */
    public void persistSentMessage(KwaiMsg msg) {
        SessionManager sessionManager = SessionManager.getInstance(accountId);
        boolean allowed = sessionManager.listener != null && msg != null;
        if (allowed) {
            MessageBiz.getInstance(accountId).updateMessage(msg, false);
            msgCache.putMsgWithPlaceholder(msg, true, true);

        }

    }

    /**
     * First send of an upload message. With an upload URI it is inserted as is. Otherwise
     * preProcessBeforeUpload runs, and when that yields an upload file the file sizes are checked
     * before inserting. No upload file, or a failed insert, ends the emitter with -110.
     */
    static void sendUploadMsg(KwaiChatManager chatManager, UploadFileMsg msg, ObservableEmitter<MsgSendEvent> emitter) {
        KwaiMsg msgToInsert = null;
        if (!TextUtils.isEmpty(msg.getUploadUri())) {
            // 直接插入
            msgToInsert = chatManager.insertMessage(msg);
        } else {
            msg.preProcessBeforeUpload();
            if (msg.getUploadFile() != null) {
                if (msg instanceof MultiFileMsg) {
                    Map<String, File> multiFiles = ((MultiFileMsg) msg).getUploadFiles();
                    for (File file : multiFiles.values()) {
                        UploadManager.checkFileSize(file);
                    }
                }
                // The main upload file is checked after any multi-file entries; its path comes
                // from parsing the file string as a URI.
                UploadManager.checkFileSize(new File(Uri.parse(msg.getUploadFile()).getPath()));
                // 插入消息
                msgToInsert = chatManager.insertMessage(msg);
            }

        }
        if (msgToInsert == null) {
            emitter.onError(new SendMsgThrowable(-110,
                    "message is inserted Failedis"));
        } else {
            chatManager.persistSentMessage(msgToInsert);
            // Uploads using the original message, which is the same object that insertMessage
            // returned.
            chatManager.uploadThenSend(msg, emitter);
        }
    }

    /**
     * Plain send: insert, persist, then send synchronously through sendAndReport. A failed insert
     * ends the emitter with -110.
     */
    static void sendMsg(KwaiChatManager chatManager, KwaiMsg message, ObservableEmitter<MsgSendEvent> emitter) {
        MyLog.d("KwaiChatManager", "before any:" + message.getText());
        KwaiMsg msgToInsert = chatManager.insertMessage(message);
        if (msgToInsert == null) {
            emitter.onError(new SendMsgThrowable(-110, "message is inserted Failedis"));
        } else {
            chatManager.persistSentMessage(message);
            chatManager.sendAndReport(msgToInsert, emitter);
        }
    }

    /**
     * Resend of an upload message. Unlike sendUploadMsg, it skips preprocessing and size checks,
     * and the new insert gives the message a new id.
     */
    static void resendUploadMsg(KwaiChatManager chatManager, UploadFileMsg msg, ObservableEmitter<MsgSendEvent> emitter) {
        // 插入消息
        KwaiMsg msgToInsert = chatManager.insertMessage(msg);
        if (msgToInsert == null) {
            emitter.onError(new SendMsgThrowable(-110,
                    "message is inserted Failedis"));
        } else {
            chatManager.persistSentMessage(msgToInsert);
            chatManager.uploadThenSend(msg, emitter);
        }
    }


    /**
     * Error passed to the emitter on send failures; SendMsgObserver hands mErrorCode and
     * mErrorMessage to SendCallback.onFailure.
     */
    public static class SendMsgThrowable extends Throwable {
        public final int mErrorCode;
        public final String mErrorMessage;
        public KwaiMsg mKwaiMsg;

        SendMsgThrowable(int errorCode, String errorMessage) {
            this.mErrorCode = errorCode;
            this.mErrorMessage = errorMessage;
        }

    }


    /**
     * Bridges send events to a SendCallback: type-2 events become onProgress for upload messages,
     * completion becomes onSuccess and any error becomes onFailure.
     */
    public static final class SendMsgObserver implements Observer<MsgSendEvent> {
        final KwaiMsg msg;
        final SendCallback listener;
        private final String sessionId;

        public SendMsgObserver(String sessionId, KwaiMsg kwaiMsg, SendCallback listener) {
            this.sessionId = sessionId;
            this.listener = listener;
            this.msg = kwaiMsg;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(MsgSendEvent value) {
            Log.e("SendMsgObserver", "onNext, eventType = " + value.eventType + " , ThreadName = " + Thread.currentThread().getName());
            if (listener == null
                    ||
                    value == null) {
                return;
            }
            switch (value.eventType) {
                case 0: {
                    SendCallback localListener = listener;
                    KwaiMsg kwaiMsg = this.msg;
                    break;
                }
                case 2: {
                    //进度更新。
                    if (listener != null && msg instanceof UploadFileMsg) {
                        UploadFileMsg uploadFileMsg = (UploadFileMsg) msg;
                        listener.onProgress(uploadFileMsg, value.progress);
                    }
                    break;
                }
                case 1: {
                    SendCallback localListener = listener;
                    KwaiMsg kwaiMsg = this.msg;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e("SendMsgObserver", "send msg onError:" + e.getMessage() + " , ThreadName = " + Thread.currentThread().getName());
            // The sending mark of the client seq is cleared before anything else, even when no
            // callback is set. Errors other than SendMsgThrowable are reported with code -103 and
            // their own message.
            MessageSDKClient.clearSendingMark(msg.getClientSeq());
            if (listener != null) {
                if (e instanceof SendMsgThrowable) {
                    SendMsgThrowable tempe = ((SendMsgThrowable) e);
                    listener.onFailure(msg, tempe.mErrorCode, tempe.mErrorMessage);
                } else {
                    listener.onFailure(msg, -103, e.getMessage());
                }
            }
        }

        @Override
        public void onComplete() {
            Log.e("SendMsgObserver", "onComplete, ThreadName = " + Thread.currentThread().getName());
            if (listener != null) {
                listener.onSuccess(msg);
            }
        }
    }


}
