/*
 * Mutable message record holding addressing fields from MessageTarget, status and timing fields,
 * content and remind data. computeRemindFlags derives and stores a bitmask of reasons to notify
 * from read status, extra data and remind bodies. toKwaiMsg turns the stored content into a
 * KwaiMsg through a converter held by each instance.
 */
package com.kwai.imsdk;

import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.DefaultMsgContentConverter;
import com.kwai.imsdk.internal.MsgContentConverter;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.db.MsgContent;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.Collection;
import java.util.List;

public class MessageInfo implements MessageTarget {

    public String targetId;
    public int targetType;
    public int subType;

    public Long clientSeq;
    public int readStatus;
    public long timestamp;
    public int flags;

    public MsgContent content;
    public int sendStatus;
    public int deliveryStatus;

    public String extraData;
    private MsgContentConverter msgBuilder = new DefaultMsgContentConverter();

    private final Object lock = new Object();

    public long sendTime;

    public List<KwaiRemindBody> remindList;
    public int remindFlags;
    public int localFlags;

    public MessageInfo() {
    }

    /**
     * Takes type before id, unlike the three-argument constructor, which takes id first.
     */
    public MessageInfo(int targetType, String targetId) {
        this.targetId = targetId;
        this.targetType = targetType;
    }

    public MessageInfo(String targetId, int targetType, int subType) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.subType = subType;
    }

    /**
     * Stores each argument as given, including the remindList reference itself.
     */
    public MessageInfo(Long clientSeq, String targetId, int targetType, int readStatus, long timestamp, int flags, int subType, MsgContent content, int sendStatus, int deliveryStatus, String extraData, long sendTime, List<KwaiRemindBody> remindList, int remindFlags, int localFlags) {
        this.clientSeq = clientSeq;
        this.targetId = targetId;
        this.targetType = targetType;
        this.readStatus = readStatus;
        this.timestamp = timestamp;
        this.flags = flags;
        this.subType = subType;
        this.content = content;
        this.sendStatus = sendStatus;
        this.deliveryStatus = deliveryStatus;
        this.extraData = extraData;
        this.sendTime = sendTime;
        this.remindList = remindList;
        this.remindFlags = remindFlags;
        this.localFlags = localFlags;
    }

    @Override
    public final int getTargetType() {
        return this.targetType;
    }

    @Override
    public final String getTargetId() {
        return this.targetId;
    }

    @Override
    public final int getSubType() {
        return this.subType;
    }

    public final KwaiMsg toKwaiMsg() {
        // Only content is passed to the converter; the other fields play no part in the result.
        return this.msgBuilder.convert(this.content);
    }

    /**
     * Recomputes remindFlags from zero on each call, overwriting the stored value, and returns it.
     * Bit 1 comes from a nonzero readStatus and bit 2 from non-empty extraData. For example,
     * localFlags 0, readStatus 1, null extraData and a type 2 body for the current user give 1 | 4
     * = 5.
     */
    public final int computeRemindFlags() {
        this.remindFlags = 0;
        // localFlags equal to 1 suppresses every bit, so the method then returns 0.
        boolean ignoreNotice = 1 == this.localFlags;
        if (!ignoreNotice && 0 != this.readStatus) {
            this.remindFlags |= 1;
        }

        if (!ignoreNotice && !StringUtils2.isEmpty((CharSequence) this.extraData)) {
            this.remindFlags |= 2;
        }

        // Flag 4 is set when a remind body of type 1, or of type 2 aimed at the current user, is present
        if (!ignoreNotice && !CollectionUtils.isEmpty((Collection) this.remindList)) {
            for (KwaiRemindBody kwaiRemindBody : this.remindList) {
                // Null entries are skipped rather than ending the scan.
                if (null == kwaiRemindBody) {
                    continue;
                }

                if (1 == kwaiRemindBody.type) {
                    this.remindFlags |= 4;
                    break;
                }

                // A null targetId is replaced before equals is called, so the comparison cannot
                // throw.
                if (2 == kwaiRemindBody.type && StringUtils2.emptyIfNull(kwaiRemindBody.targetId).equals(KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
                    this.remindFlags |= 4;
                    break;
                }
            }
        }

        return this.remindFlags;
    }

    public final boolean isRecall() {
        return this.targetType == 6;
    }

}
