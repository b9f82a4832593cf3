/*
 * Defines nine protocol buffer nano message classes inside one interface, each with its own
 * encoder and decoder for the protobuf wire format. StatPackage is the outer envelope: its
 * writeTo, size and mergeFrom methods hand off to the sub-message classes for each slot that is
 * set. VideoStatEvent and DeviceStatEvent in turn hand off to UrlPackage,
 * NotificationSettingPackage and SwitchAuthorizationStatusPackage. Every class follows the same
 * cycle: the constructor calls clear, computeSerializedSize and writeTo skip default values under
 * identical tests, and mergeFrom reads tags until a zero or end-group tag. The only shared state
 * is each class's lazily created static empty array, guarded by the library's LAZY_INIT_LOCK.
 */
package com.kuaishou.protobuf.log.stat.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kuaishou.proto.log.stat.messages.nano.StatProtos;

import java.io.IOException;

/**
 * Client statistics: video play, device, app usage, launch and custom stat events, shared by the
 * legacy log (LogManager.logStat) and Kanas.
 */
public interface ClientStat {
    /**
     * Envelope holding up to six sub-messages in fields 1 to 6. All slots default to null, and a
     * null slot is left out of the encoding entirely. Nothing here limits the package to one slot,
     * so several events can travel in the same package and all of them are written and read back.
     */
    final class StatPackage extends MessageNano {
        /**
         * Zero-length array handed out by emptyArray. It is volatile so that the double-checked
         * creation in emptyArray publishes a fully built array to every thread that later reads it
         * without the lock.
         */
        private static volatile StatPackage[] _emptyArray;
        public VideoStatEvent videoStatEvent;
        public DeviceStatEvent deviceStatEvent;
        public AppUsageStatEvent appUsageStatEvent;
        public LaunchEvent launchEvent;
        public CustomStatEvent customStatEvent;
        /**
         * Field 6 holds the DeviceStat type from StatProtos, which is separate from the
         * DeviceStatEvent slot in field 2; both can be set at once and are encoded independently.
         */
        public StatProtos.DeviceStat deviceStat;

        /**
         * Double-checked lazy creation. The unlocked null test avoids taking the lock once the
         * array exists, and the second test inside the lock stops two threads that both saw null
         * from creating two arrays. Every caller then gets the same zero-length instance, which
         * has no elements to change.
         */
        public static StatPackage[] emptyArray() {
            if (StatPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (StatPackage._emptyArray == null) {
                        StatPackage._emptyArray = new StatPackage[0];
                    }
                }
            }
            return StatPackage._emptyArray;
        }

        /**
         * Calling clear from the constructor means a new instance already reads as the empty
         * message, with every slot null and the cached size marked unknown.
         */
        public StatPackage() {
            this.clear();
        }

        /**
         * Resets every slot to null and returns this so calls can be chained. It drops the
         * references to sub-messages instead of clearing them, so any other holder of those
         * objects still sees their contents.
         */
        public final StatPackage clear() {
            this.videoStatEvent = null;
            this.deviceStatEvent = null;
            this.appUsageStatEvent = null;
            this.launchEvent = null;
            this.customStatEvent = null;
            this.deviceStat = null;
            // -1 marks the serialized size as not yet computed, so the next size request
            // recomputes it instead of reusing a figure from before the reset.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes each set slot as a length-delimited field in ascending field order. writeMessage
         * takes the length prefix from the sub-message's cached size, and the usual top-level path
         * computes all sizes first, so each sub-message's computeSerializedSize has to agree byte
         * for byte with its writeTo.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.videoStatEvent != null) {
                output.writeMessage(1, this.videoStatEvent);
            }
            if (this.deviceStatEvent != null) {
                output.writeMessage(2, this.deviceStatEvent);
            }
            if (this.appUsageStatEvent != null) {
                output.writeMessage(3, this.appUsageStatEvent);
            }
            if (this.launchEvent != null) {
                output.writeMessage(4, this.launchEvent);
            }
            if (this.customStatEvent != null) {
                output.writeMessage(5, this.customStatEvent);
            }
            if (this.deviceStat != null) {
                output.writeMessage(6, this.deviceStat);
            }
            // Placed after the known fields so anything the base class writes follows them,
            // matching the base size that computeSerializedSize starts from.
            super.writeTo(output);
        }

        /**
         * Has to test exactly the same conditions as writeTo, because a parent writing this
         * message as a field uses the total as the length prefix, and a mismatch would misframe
         * everything after it. Each set slot costs a one-byte tag, a varint length and the
         * sub-message's own size. An empty sub-message still costs two bytes: for example a fresh
         * LaunchEvent in slot 4 adds tag 34 plus a zero length.
         */
        @Override
        public final int computeSerializedSize() {
            // Starting from the base size keeps this method symmetric with the super call at the
            // end of writeTo.
            int size = super.computeSerializedSize();
            if (this.videoStatEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.videoStatEvent);
            }
            if (this.deviceStatEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.deviceStatEvent);
            }
            if (this.appUsageStatEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.appUsageStatEvent);
            }
            if (this.launchEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.launchEvent);
            }
            if (this.customStatEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.customStatEvent);
            }
            if (this.deviceStat != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.deviceStat);
            }
            return size;
        }

        /**
         * Reads tags until the input ends (tag 0) or an end-group tag closes this message. Each
         * tag is the field number shifted left by three with the wire type in the low bits, so 10
         * is field 1 with wire type 2 (length-delimited), 18 is field 2, and so on up to 50 for
         * field 6. A slot that already holds an object is merged into rather than replaced.
         */
        @Override
        public final StatPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // Creating the object only when the slot is still null gives protobuf
                        // merge semantics: if field 1 occurs twice, the second occurrence adds to
                        // and overwrites fields of the same VideoStatEvent instead of discarding
                        // the first.
                        if (this.videoStatEvent == null) {
                            this.videoStatEvent = new VideoStatEvent();
                        }
                        input.readMessage(this.videoStatEvent);
                        continue;
                    }
                    case 18: {
                        if (this.deviceStatEvent == null) {
                            this.deviceStatEvent = new DeviceStatEvent();
                        }
                        input.readMessage(this.deviceStatEvent);
                        continue;
                    }
                    case 26: {
                        if (this.appUsageStatEvent == null) {
                            this.appUsageStatEvent = new AppUsageStatEvent();
                        }
                        input.readMessage(this.appUsageStatEvent);
                        continue;
                    }
                    case 34: {
                        if (this.launchEvent == null) {
                            this.launchEvent = new LaunchEvent();
                        }
                        input.readMessage(this.launchEvent);
                        continue;
                    }
                    case 42: {
                        if (this.customStatEvent == null) {
                            this.customStatEvent = new CustomStatEvent();
                        }
                        input.readMessage(this.customStatEvent);
                        continue;
                    }
                    case 50: {
                        if (this.deviceStat == null) {
                            // Tag 50 decodes into the StatProtos DeviceStat type, not into
                            // DeviceStatEvent, even though both carry device data.
                            this.deviceStat = new StatProtos.DeviceStat();
                        }
                        input.readMessage(this.deviceStat);
                        continue;
                    }
                    default: {
                        // Unknown tags are skipped and not kept, so re-encoding a parsed message
                        // drops any field this class does not list. parseUnknownField returns
                        // false only for an end-group tag, which ends this message and hands
                        // control back to the enclosing reader.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Parses a whole buffer. The library wrapper also checks that the last tag read was 0, so
         * data that stops early at an end-group tag raises InvalidProtocolBufferNanoException
         * instead of yielding a partial message.
         */
        public static StatPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new StatPackage(), data);
        }

        /**
         * Reads from a stream that is already positioned, without that final tag check; it returns
         * when the stream ends or an enclosing group closes.
         */
        public static StatPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new StatPackage().mergeFrom(input);
        }
    }

    /**
     * Flat record of 55 fields: longs and ints as varints, two bools, one double, many strings and
     * two nested UrlPackage messages. Each scalar and string is left out of the encoding when it
     * equals its default from clear, so a reader cannot tell an explicit 0, false or empty string
     * from a missing field. Carried in StatPackage field 1.
     */
    final class VideoStatEvent extends MessageNano {
        private static volatile VideoStatEvent[] _emptyArray;
        public long duration;
        public long playedDuration;
        public boolean downloaded;
        public long prepareDuration;
        public long enterTime;
        public long leaveTime;
        public long bufferDuration;
        public long commentPauseDuration;
        public long otherPauseDuration;
        public int videoType;
        public int playVideoType;
        public int stalledCount;
        /**
         * photoId is a long in field 13 and sPhotoId a string in field 28; they are encoded
         * independently and nothing here keeps the two consistent.
         */
        public long photoId;
        /**
         * These five DNS strings occupy fields 14 to 18, each written only when non-empty; fields
         * from 16 up need two-byte tags.
         */
        public String dnsResolvedUrl;
        public String dnsProviderName;
        public String dnsResolveHost;
        public String dnsResolvedIp;
        public String dnsResolverName;
        public String playUrl;
        public int leaveAction;
        public long prefetchSize;
        /**
         * The only floating-point field here, written as a fixed eight-byte double in field 22
         * rather than as a varint.
         */
        public double averageFps;
        public long commentStayDuration;
        public String qosInfo;
        public String playUrlIp;
        public int playUrlIpSource;
        public int mediaType;
        public String sPhotoId;
        public long popupWindowPlayedDuration;
        public long homeAutoPlayDuration;
        public long homeAutoPlayMaxDuration;
        public String bluetoothDeviceInfo;
        public String videoQosJson;
        public int playedLoopCount;
        public long clickToFirstFrameDuration;
        /**
         * These five ints are written with writeInt32, which sign-extends a negative value to a
         * ten-byte varint, so any negative value costs far more than a small positive one.
         */
        public int rssi;
        public int mcc;
        public int mnc;
        public int lac;
        public int cid;
        public String videoProfile;
        public int videoBitrate;
        public int videoDownloadSpeed;
        public int enterPlayerAction;
        public String kwaiSignature;
        public String bizType;
        public long beginPlayTime;
        /**
         * A bool in field 48, written only when true.
         */
        public boolean hasUsedEarphone;
        public String xKsCache;
        public long fullscreenDuration;
        public int fullscreenStayCount;
        public long manualPauseDuration;
        public long calculateManualPauseDuration;
        /**
         * Both URL packages are EventProto messages, null by default and written only when set;
         * they use fields 54 and 55.
         */
        public EventProto.UrlPackage urlPackage;
        public EventProto.UrlPackage referUrlPackage;

        /**
         * Same lazy pattern as StatPackage.emptyArray, but each class keeps its own array, so
         * arrays of different element types are never shared.
         */
        public static VideoStatEvent[] emptyArray() {
            if (VideoStatEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (VideoStatEvent._emptyArray == null) {
                        VideoStatEvent._emptyArray = new VideoStatEvent[0];
                    }
                }
            }
            return VideoStatEvent._emptyArray;
        }

        public VideoStatEvent() {
            this.clear();
        }

        /**
         * Strings reset to the empty string rather than null, so code reading a cleared message
         * needs no null checks. writeTo and computeSerializedSize still accept null strings and
         * treat them like empty ones. Nested URL packages go back to null.
         */
        public final VideoStatEvent clear() {
            this.duration = 0L;
            this.playedDuration = 0L;
            this.downloaded = false;
            this.prepareDuration = 0L;
            this.enterTime = 0L;
            this.leaveTime = 0L;
            this.bufferDuration = 0L;
            this.commentPauseDuration = 0L;
            this.otherPauseDuration = 0L;
            this.videoType = 0;
            this.playVideoType = 0;
            this.stalledCount = 0;
            this.photoId = 0L;
            this.dnsResolvedUrl = "";
            this.dnsProviderName = "";
            this.dnsResolveHost = "";
            this.dnsResolvedIp = "";
            this.dnsResolverName = "";
            this.playUrl = "";
            this.leaveAction = 0;
            this.prefetchSize = 0L;
            // 0D has the exact bit pattern that the doubleToLongBits test in writeTo compares
            // against, so a cleared averageFps is never written.
            this.averageFps = 0D;
            this.commentStayDuration = 0L;
            this.qosInfo = "";
            this.playUrlIp = "";
            this.playUrlIpSource = 0;
            this.mediaType = 0;
            this.sPhotoId = "";
            this.popupWindowPlayedDuration = 0L;
            this.homeAutoPlayDuration = 0L;
            this.homeAutoPlayMaxDuration = 0L;
            this.bluetoothDeviceInfo = "";
            this.videoQosJson = "";
            this.playedLoopCount = 0;
            this.clickToFirstFrameDuration = 0L;
            this.rssi = 0;
            this.mcc = 0;
            this.mnc = 0;
            this.lac = 0;
            this.cid = 0;
            this.videoProfile = "";
            this.videoBitrate = 0;
            this.videoDownloadSpeed = 0;
            this.enterPlayerAction = 0;
            this.kwaiSignature = "";
            this.bizType = "";
            this.beginPlayTime = 0L;
            this.hasUsedEarphone = false;
            this.xKsCache = "";
            this.fullscreenDuration = 0L;
            this.fullscreenStayCount = 0;
            this.manualPauseDuration = 0L;
            this.calculateManualPauseDuration = 0L;
            this.urlPackage = null;
            this.referUrlPackage = null;
            // Marks the size unknown so a later size request recomputes it for the cleared state.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Walks fields 1 to 55 in number order, writing a field only when it differs from its
         * clear default. Any change to a condition here has to be mirrored in
         * computeSerializedSize, because a parent frames this message with that size.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.duration != 0L) {
                output.writeInt64(1, this.duration);
            }
            if (this.playedDuration != 0L) {
                output.writeInt64(2, this.playedDuration);
            }
            // Only true is written; false is the default and is left out. When written it costs
            // the tag plus one value byte.
            if (this.downloaded) {
                output.writeBool(3, this.downloaded);
            }
            if (this.prepareDuration != 0L) {
                output.writeInt64(4, this.prepareDuration);
            }
            if (this.enterTime != 0L) {
                output.writeInt64(5, this.enterTime);
            }
            if (this.leaveTime != 0L) {
                output.writeInt64(6, this.leaveTime);
            }
            if (this.bufferDuration != 0L) {
                output.writeInt64(7, this.bufferDuration);
            }
            if (this.commentPauseDuration != 0L) {
                output.writeInt64(8, this.commentPauseDuration);
            }
            if (this.otherPauseDuration != 0L) {
                output.writeInt64(9, this.otherPauseDuration);
            }
            if (this.videoType != 0) {
                output.writeInt32(10, this.videoType);
            }
            if (this.playVideoType != 0) {
                output.writeInt32(11, this.playVideoType);
            }
            if (this.stalledCount != 0) {
                output.writeInt32(12, this.stalledCount);
            }
            if (this.photoId != 0L) {
                output.writeInt64(13, this.photoId);
            }
            // A null string is treated like an empty one and skipped, so setting a string field to
            // null does not throw during writing.
            if (this.dnsResolvedUrl != null && !this.dnsResolvedUrl.equals("")) {
                output.writeString(14, this.dnsResolvedUrl);
            }
            if (this.dnsProviderName != null && !this.dnsProviderName.equals("")) {
                output.writeString(15, this.dnsProviderName);
            }
            if (this.dnsResolveHost != null && !this.dnsResolveHost.equals("")) {
                output.writeString(16, this.dnsResolveHost);
            }
            if (this.dnsResolvedIp != null && !this.dnsResolvedIp.equals("")) {
                output.writeString(17, this.dnsResolvedIp);
            }
            if (this.dnsResolverName != null && !this.dnsResolverName.equals("")) {
                output.writeString(18, this.dnsResolverName);
            }
            if (this.playUrl != null && !this.playUrl.equals("")) {
                output.writeString(19, this.playUrl);
            }
            if (this.leaveAction != 0) {
                output.writeInt32(20, this.leaveAction);
            }
            if (this.prefetchSize != 0L) {
                output.writeInt64(21, this.prefetchSize);
            }
            // Comparing raw bits instead of using != means -0.0, whose bits differ from 0.0, is
            // written while 0.0 is skipped. NaN bits also differ from 0.0, so NaN is written too.
            if (Double.doubleToLongBits(this.averageFps) != Double.doubleToLongBits(0D)) {
                output.writeDouble(22, this.averageFps);
            }
            if (this.commentStayDuration != 0L) {
                output.writeInt64(23, this.commentStayDuration);
            }
            if (this.qosInfo != null && !this.qosInfo.equals("")) {
                output.writeString(24, this.qosInfo);
            }
            if (this.playUrlIp != null && !this.playUrlIp.equals("")) {
                output.writeString(25, this.playUrlIp);
            }
            if (this.playUrlIpSource != 0) {
                output.writeInt32(26, this.playUrlIpSource);
            }
            if (this.mediaType != 0) {
                output.writeInt32(27, this.mediaType);
            }
            if (this.sPhotoId != null && !this.sPhotoId.equals("")) {
                output.writeString(28, this.sPhotoId);
            }
            if (this.popupWindowPlayedDuration != 0L) {
                output.writeInt64(29, this.popupWindowPlayedDuration);
            }
            if (this.homeAutoPlayDuration != 0L) {
                output.writeInt64(30, this.homeAutoPlayDuration);
            }
            if (this.homeAutoPlayMaxDuration != 0L) {
                output.writeInt64(31, this.homeAutoPlayMaxDuration);
            }
            if (this.bluetoothDeviceInfo != null && !this.bluetoothDeviceInfo.equals("")) {
                output.writeString(32, this.bluetoothDeviceInfo);
            }
            if (this.videoQosJson != null && !this.videoQosJson.equals("")) {
                output.writeString(33, this.videoQosJson);
            }
            if (this.playedLoopCount != 0) {
                output.writeInt32(34, this.playedLoopCount);
            }
            if (this.clickToFirstFrameDuration != 0L) {
                output.writeInt64(35, this.clickToFirstFrameDuration);
            }
            // The tag for field 36 is 36 << 3 = 288, which needs two varint bytes; with a negative
            // value such as -60 the field costs 2 + 10 = 12 bytes.
            if (this.rssi != 0) {
                output.writeInt32(36, this.rssi);
            }
            if (this.mcc != 0) {
                output.writeInt32(37, this.mcc);
            }
            if (this.mnc != 0) {
                output.writeInt32(38, this.mnc);
            }
            if (this.lac != 0) {
                output.writeInt32(39, this.lac);
            }
            if (this.cid != 0) {
                output.writeInt32(40, this.cid);
            }
            if (this.videoProfile != null && !this.videoProfile.equals("")) {
                output.writeString(41, this.videoProfile);
            }
            if (this.videoBitrate != 0) {
                output.writeInt32(42, this.videoBitrate);
            }
            if (this.videoDownloadSpeed != 0) {
                output.writeInt32(43, this.videoDownloadSpeed);
            }
            if (this.enterPlayerAction != 0) {
                output.writeInt32(44, this.enterPlayerAction);
            }
            if (this.kwaiSignature != null && !this.kwaiSignature.equals("")) {
                output.writeString(45, this.kwaiSignature);
            }
            if (this.bizType != null && !this.bizType.equals("")) {
                output.writeString(46, this.bizType);
            }
            if (this.beginPlayTime != 0L) {
                output.writeInt64(47, this.beginPlayTime);
            }
            if (this.hasUsedEarphone) {
                output.writeBool(48, this.hasUsedEarphone);
            }
            if (this.xKsCache != null && !this.xKsCache.equals("")) {
                output.writeString(49, this.xKsCache);
            }
            if (this.fullscreenDuration != 0L) {
                output.writeInt64(50, this.fullscreenDuration);
            }
            if (this.fullscreenStayCount != 0) {
                output.writeInt32(51, this.fullscreenStayCount);
            }
            if (this.manualPauseDuration != 0L) {
                output.writeInt64(52, this.manualPauseDuration);
            }
            if (this.calculateManualPauseDuration != 0L) {
                output.writeInt64(53, this.calculateManualPauseDuration);
            }
            // The nested package is framed by its cached size. If it changes after its size was
            // computed, it needs a fresh size computation before writing, or the prefix no longer
            // matches the bytes that follow.
            if (this.urlPackage != null) {
                output.writeMessage(54, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(55, this.referUrlPackage);
            }
            // Keeps the same base-class placement as StatPackage.writeTo, after all known fields.
            super.writeTo(output);
        }

        /**
         * Adds tag plus value bytes for each field writeTo would emit. Worked example: with only
         * duration = 1500 set, the tag for field 1 is one byte and 1500 needs 11 bits, so two
         * varint bytes at seven bits each, giving a total of 3.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.duration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.duration);
            }
            if (this.playedDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.playedDuration);
            }
            if (this.downloaded) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.downloaded);
            }
            if (this.prepareDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.prepareDuration);
            }
            if (this.enterTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.enterTime);
            }
            if (this.leaveTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.leaveTime);
            }
            if (this.bufferDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.bufferDuration);
            }
            if (this.commentPauseDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, this.commentPauseDuration);
            }
            if (this.otherPauseDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(9, this.otherPauseDuration);
            }
            if (this.videoType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, this.videoType);
            }
            if (this.playVideoType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(11, this.playVideoType);
            }
            if (this.stalledCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, this.stalledCount);
            }
            if (this.photoId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(13, this.photoId);
            }
            if (this.dnsResolvedUrl != null && !this.dnsResolvedUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.dnsResolvedUrl);
            }
            if (this.dnsProviderName != null && !this.dnsProviderName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, this.dnsProviderName);
            }
            if (this.dnsResolveHost != null && !this.dnsResolveHost.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, this.dnsResolveHost);
            }
            if (this.dnsResolvedIp != null && !this.dnsResolvedIp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, this.dnsResolvedIp);
            }
            if (this.dnsResolverName != null && !this.dnsResolverName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(18, this.dnsResolverName);
            }
            if (this.playUrl != null && !this.playUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, this.playUrl);
            }
            if (this.leaveAction != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(20, this.leaveAction);
            }
            if (this.prefetchSize != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(21, this.prefetchSize);
            }
            // A double always costs its tag plus eight bytes. Field 22's tag 177 exceeds 127 and
            // needs two bytes, so averageFps adds 10 when present.
            if (Double.doubleToLongBits(this.averageFps) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(22, this.averageFps);
            }
            if (this.commentStayDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(23, this.commentStayDuration);
            }
            if (this.qosInfo != null && !this.qosInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(24, this.qosInfo);
            }
            if (this.playUrlIp != null && !this.playUrlIp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(25, this.playUrlIp);
            }
            if (this.playUrlIpSource != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(26, this.playUrlIpSource);
            }
            if (this.mediaType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(27, this.mediaType);
            }
            if (this.sPhotoId != null && !this.sPhotoId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(28, this.sPhotoId);
            }
            if (this.popupWindowPlayedDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(29, this.popupWindowPlayedDuration);
            }
            if (this.homeAutoPlayDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(30, this.homeAutoPlayDuration);
            }
            if (this.homeAutoPlayMaxDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(31, this.homeAutoPlayMaxDuration);
            }
            if (this.bluetoothDeviceInfo != null && !this.bluetoothDeviceInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(32, this.bluetoothDeviceInfo);
            }
            if (this.videoQosJson != null && !this.videoQosJson.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(33, this.videoQosJson);
            }
            if (this.playedLoopCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(34, this.playedLoopCount);
            }
            if (this.clickToFirstFrameDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(35, this.clickToFirstFrameDuration);
            }
            // Matches writeInt32 in writeTo: computeInt32Size counts ten value bytes for any
            // negative int, so sizes agree for negative values too.
            if (this.rssi != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(36, this.rssi);
            }
            if (this.mcc != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(37, this.mcc);
            }
            if (this.mnc != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(38, this.mnc);
            }
            if (this.lac != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(39, this.lac);
            }
            if (this.cid != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(40, this.cid);
            }
            if (this.videoProfile != null && !this.videoProfile.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(41, this.videoProfile);
            }
            if (this.videoBitrate != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(42, this.videoBitrate);
            }
            if (this.videoDownloadSpeed != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(43, this.videoDownloadSpeed);
            }
            if (this.enterPlayerAction != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(44, this.enterPlayerAction);
            }
            if (this.kwaiSignature != null && !this.kwaiSignature.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(45, this.kwaiSignature);
            }
            if (this.bizType != null && !this.bizType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(46, this.bizType);
            }
            if (this.beginPlayTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(47, this.beginPlayTime);
            }
            if (this.hasUsedEarphone) {
                size += CodedOutputByteBufferNano.computeBoolSize(48, this.hasUsedEarphone);
            }
            if (this.xKsCache != null && !this.xKsCache.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(49, this.xKsCache);
            }
            if (this.fullscreenDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(50, this.fullscreenDuration);
            }
            if (this.fullscreenStayCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(51, this.fullscreenStayCount);
            }
            if (this.manualPauseDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(52, this.manualPauseDuration);
            }
            if (this.calculateManualPauseDuration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(53, this.calculateManualPauseDuration);
            }
            // computeMessageSize asks the nested package for its serialized size, which also
            // refreshes that package's cached size for the writeMessage call in writeTo.
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(54, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(55, this.referUrlPackage);
            }
            return size;
        }

        /**
         * Each case label is a precomputed tag (field << 3 | wire type). Varints use type 0, so
         * duration is 8 and playedDuration 16. Strings and messages use type 2, so dnsResolvedUrl
         * (field 14) is 114. averageFps (field 22) uses the 64-bit type 1, giving 177. Scalars and
         * strings are overwritten, so a repeated occurrence keeps the last value.
         */
        @Override
        public final VideoStatEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.duration = input.readInt64();
                        continue;
                    }
                    case 16: {
                        this.playedDuration = input.readInt64();
                        continue;
                    }
                    case 24: {
                        // readBool treats any nonzero varint as true, so values other than 1 also
                        // decode as true.
                        this.downloaded = input.readBool();
                        continue;
                    }
                    case 32: {
                        this.prepareDuration = input.readInt64();
                        continue;
                    }
                    case 40: {
                        this.enterTime = input.readInt64();
                        continue;
                    }
                    case 48: {
                        this.leaveTime = input.readInt64();
                        continue;
                    }
                    case 56: {
                        this.bufferDuration = input.readInt64();
                        continue;
                    }
                    case 64: {
                        this.commentPauseDuration = input.readInt64();
                        continue;
                    }
                    case 72: {
                        this.otherPauseDuration = input.readInt64();
                        continue;
                    }
                    case 80: {
                        // readInt32 reads the varint and narrows it to 32 bits, so the ten-byte
                        // encoding of a negative int decodes back to the same negative value.
                        this.videoType = input.readInt32();
                        continue;
                    }
                    case 88: {
                        this.playVideoType = input.readInt32();
                        continue;
                    }
                    case 96: {
                        this.stalledCount = input.readInt32();
                        continue;
                    }
                    case 104: {
                        this.photoId = input.readInt64();
                        continue;
                    }
                    case 114: {
                        // readString reads a length prefix and decodes that many bytes as UTF-8
                        // into a new string, replacing any earlier value.
                        this.dnsResolvedUrl = input.readString();
                        continue;
                    }
                    case 122: {
                        this.dnsProviderName = input.readString();
                        continue;
                    }
                    // From field 16 on, every tag exceeds 127 and occupies two bytes on the wire,
                    // but the switch compares the decoded int value, so the labels stay plain
                    // numbers.
                    case 130: {
                        this.dnsResolveHost = input.readString();
                        continue;
                    }
                    case 138: {
                        this.dnsResolvedIp = input.readString();
                        continue;
                    }
                    case 146: {
                        this.dnsResolverName = input.readString();
                        continue;
                    }
                    case 154: {
                        this.playUrl = input.readString();
                        continue;
                    }
                    case 160: {
                        this.leaveAction = input.readInt32();
                        continue;
                    }
                    case 168: {
                        this.prefetchSize = input.readInt64();
                        continue;
                    }
                    // A double arriving with any wire type other than 1 carries a different tag,
                    // falls to the default branch and is skipped; averageFps then keeps its
                    // previous value.
                    case 177: {
                        this.averageFps = input.readDouble();
                        continue;
                    }
                    case 184: {
                        this.commentStayDuration = input.readInt64();
                        continue;
                    }
                    case 194: {
                        this.qosInfo = input.readString();
                        continue;
                    }
                    case 202: {
                        this.playUrlIp = input.readString();
                        continue;
                    }
                    case 208: {
                        this.playUrlIpSource = input.readInt32();
                        continue;
                    }
                    case 216: {
                        this.mediaType = input.readInt32();
                        continue;
                    }
                    case 226: {
                        this.sPhotoId = input.readString();
                        continue;
                    }
                    case 232: {
                        this.popupWindowPlayedDuration = input.readInt64();
                        continue;
                    }
                    case 240: {
                        this.homeAutoPlayDuration = input.readInt64();
                        continue;
                    }
                    case 248: {
                        this.homeAutoPlayMaxDuration = input.readInt64();
                        continue;
                    }
                    case 258: {
                        this.bluetoothDeviceInfo = input.readString();
                        continue;
                    }
                    case 266: {
                        this.videoQosJson = input.readString();
                        continue;
                    }
                    case 272: {
                        this.playedLoopCount = input.readInt32();
                        continue;
                    }
                    case 280: {
                        this.clickToFirstFrameDuration = input.readInt64();
                        continue;
                    }
                    case 288: {
                        this.rssi = input.readInt32();
                        continue;
                    }
                    case 296: {
                        this.mcc = input.readInt32();
                        continue;
                    }
                    case 304: {
                        this.mnc = input.readInt32();
                        continue;
                    }
                    case 312: {
                        this.lac = input.readInt32();
                        continue;
                    }
                    case 320: {
                        this.cid = input.readInt32();
                        continue;
                    }
                    case 330: {
                        this.videoProfile = input.readString();
                        continue;
                    }
                    case 336: {
                        this.videoBitrate = input.readInt32();
                        continue;
                    }
                    case 344: {
                        this.videoDownloadSpeed = input.readInt32();
                        continue;
                    }
                    case 352: {
                        this.enterPlayerAction = input.readInt32();
                        continue;
                    }
                    case 362: {
                        this.kwaiSignature = input.readString();
                        continue;
                    }
                    case 370: {
                        this.bizType = input.readString();
                        continue;
                    }
                    case 376: {
                        this.beginPlayTime = input.readInt64();
                        continue;
                    }
                    case 384: {
                        this.hasUsedEarphone = input.readBool();
                        continue;
                    }
                    case 394: {
                        this.xKsCache = input.readString();
                        continue;
                    }
                    case 400: {
                        this.fullscreenDuration = input.readInt64();
                        continue;
                    }
                    case 408: {
                        this.fullscreenStayCount = input.readInt32();
                        continue;
                    }
                    case 416: {
                        this.manualPauseDuration = input.readInt64();
                        continue;
                    }
                    case 424: {
                        this.calculateManualPauseDuration = input.readInt64();
                        continue;
                    }
                    case 434: {
                        // Same merge rule as in StatPackage: a second field 54 merges into the
                        // existing UrlPackage instead of replacing it.
                        if (this.urlPackage == null) {
                            this.urlPackage = new EventProto.UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 442: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new EventProto.UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    default: {
                        // Unknown fields, including known field numbers arriving with a different
                        // wire type, are skipped and lost on re-encoding.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check; malformed or truncated data throws
         * InvalidProtocolBufferNanoException.
         */
        public static VideoStatEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new VideoStatEvent(), data);
        }

        /**
         * Stream parse with no final tag check; the result holds whatever fields were read before
         * the stream or group ended.
         */
        public static VideoStatEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new VideoStatEvent().mergeFrom(input);
        }
    }

    /**
     * Device snapshot with strings, varint ints, two doubles, two floats in fixed four-byte form,
     * two bools, one nested message and two repeated fields: imeis (strings, field 24) and
     * permissionAuthorizationStatus (messages, field 26). Repeated fields are plain arrays,
     * enlarged by copying each time mergeFrom meets a run of their tag. Carried in StatPackage
     * field 2.
     */
    final class DeviceStatEvent extends MessageNano {
        private static volatile DeviceStatEvent[] _emptyArray;
        public String osVersion;
        public String model;
        public int densityDpi;
        public int screenWidth;
        public int screenHeight;
        public int battery;
        public int batteryTemperature;
        public boolean charging;
        public String shumengId;
        public String umengId;
        public String androidId;
        public int memory;
        public double memoryUsage;
        public int cpuCores;
        public double cpuUsage;
        /**
         * volume and brightness are floats, written as four fixed bytes with wire type 5, so their
         * cost does not depend on their value.
         */
        public float volume;
        public float brightness;
        public boolean usingEarphone;
        public int diskAll;
        public int diskFree;
        public int appDiskUsed;
        public String imsi;
        /**
         * imei is a single string in field 23 while imeis is a repeated string in field 24; the
         * two are independent and nothing keeps them in step.
         */
        public String imei;
        /**
         * Never null after clear, since it starts as the library's zero-length string array. Null
         * entries are tolerated and skipped when writing.
         */
        public String[] imeis;
        public NotificationSettingPackage notificationSetting;
        /**
         * Starts as the shared zero-length array from SwitchAuthorizationStatusPackage.emptyArray;
         * null entries are skipped when writing and counting size.
         */
        public SwitchAuthorizationStatusPackage[] permissionAuthorizationStatus;

        public static DeviceStatEvent[] emptyArray() {
            if (DeviceStatEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (DeviceStatEvent._emptyArray == null) {
                        DeviceStatEvent._emptyArray = new DeviceStatEvent[0];
                    }
                }
            }
            return DeviceStatEvent._emptyArray;
        }

        public DeviceStatEvent() {
            this.clear();
        }

        /**
         * Repeated fields reset to zero-length arrays rather than null, so callers can iterate
         * them at once. Adding elements means assigning a new, longer array, because a zero-length
         * array cannot hold anything. The nested notification setting goes back to null.
         */
        public final DeviceStatEvent clear() {
            this.osVersion = "";
            this.model = "";
            this.densityDpi = 0;
            this.screenWidth = 0;
            this.screenHeight = 0;
            this.battery = 0;
            this.batteryTemperature = 0;
            this.charging = false;
            this.shumengId = "";
            this.umengId = "";
            this.androidId = "";
            this.memory = 0;
            this.memoryUsage = 0D;
            this.cpuCores = 0;
            this.cpuUsage = 0D;
            this.volume = 0F;
            this.brightness = 0F;
            this.usingEarphone = false;
            this.diskAll = 0;
            this.diskFree = 0;
            this.appDiskUsed = 0;
            this.imsi = "";
            this.imei = "";
            this.imeis = WireFormatNano.EMPTY_STRING_ARRAY;
            this.notificationSetting = null;
            this.permissionAuthorizationStatus = SwitchAuthorizationStatusPackage.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.osVersion != null && !this.osVersion.equals("")) {
                output.writeString(1, this.osVersion);
            }
            if (this.model != null && !this.model.equals("")) {
                output.writeString(2, this.model);
            }
            if (this.densityDpi != 0) {
                output.writeInt32(3, this.densityDpi);
            }
            if (this.screenWidth != 0) {
                output.writeInt32(4, this.screenWidth);
            }
            if (this.screenHeight != 0) {
                output.writeInt32(5, this.screenHeight);
            }
            if (this.battery != 0) {
                output.writeInt32(6, this.battery);
            }
            if (this.batteryTemperature != 0) {
                output.writeInt32(7, this.batteryTemperature);
            }
            if (this.charging) {
                output.writeBool(8, this.charging);
            }
            if (this.shumengId != null && !this.shumengId.equals("")) {
                output.writeString(9, this.shumengId);
            }
            if (this.umengId != null && !this.umengId.equals("")) {
                output.writeString(10, this.umengId);
            }
            if (this.androidId != null && !this.androidId.equals("")) {
                output.writeString(11, this.androidId);
            }
            if (this.memory != 0) {
                output.writeInt32(12, this.memory);
            }
            if (Double.doubleToLongBits(this.memoryUsage) != Double.doubleToLongBits(0D)) {
                output.writeDouble(13, this.memoryUsage);
            }
            if (this.cpuCores != 0) {
                output.writeInt32(14, this.cpuCores);
            }
            if (Double.doubleToLongBits(this.cpuUsage) != Double.doubleToLongBits(0D)) {
                output.writeDouble(15, this.cpuUsage);
            }
            // floatToIntBits makes -0.0F count as set and be written, while 0.0F is skipped; this
            // mirrors the double handling for memoryUsage and cpuUsage.
            if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                output.writeFloat(16, this.volume);
            }
            if (Float.floatToIntBits(this.brightness) != Float.floatToIntBits(0F)) {
                output.writeFloat(17, this.brightness);
            }
            if (this.usingEarphone) {
                output.writeBool(18, this.usingEarphone);
            }
            if (this.diskAll != 0) {
                output.writeInt32(19, this.diskAll);
            }
            if (this.diskFree != 0) {
                output.writeInt32(20, this.diskFree);
            }
            if (this.appDiskUsed != 0) {
                output.writeInt32(21, this.appDiskUsed);
            }
            if (this.imsi != null && !this.imsi.equals("")) {
                output.writeString(22, this.imsi);
            }
            if (this.imei != null && !this.imei.equals("")) {
                output.writeString(23, this.imei);
            }
            // Each non-null element becomes its own field 24 entry with the same tag, in array
            // order; a null or empty array writes nothing. computeSerializedSize skips exactly the
            // same null entries.
            if (this.imeis != null && this.imeis.length > 0) {
                for (final String element : this.imeis) {
                    if (element != null) {
                        output.writeString(24, element);
                    }
                }
            }
            if (this.notificationSetting != null) {
                output.writeMessage(25, this.notificationSetting);
            }
            // Messages in the repeated field are written one by one, each with tag 26 and its own
            // length prefix; null entries are skipped here and in computeSerializedSize alike so
            // the counted size matches.
            if (this.permissionAuthorizationStatus != null && this.permissionAuthorizationStatus.length > 0) {
                for (final SwitchAuthorizationStatusPackage element : this.permissionAuthorizationStatus) {
                    if (element != null) {
                        output.writeMessage(26, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Repeated fields add a full tag, length and payload for every non-null element. Example:
         * imeis holding two 15-character ASCII strings adds 2 × (2-byte tag for field 24 + 1
         * length byte + 15 data bytes) = 36 bytes.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.osVersion != null && !this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.osVersion);
            }
            if (this.model != null && !this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.model);
            }
            if (this.densityDpi != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.densityDpi);
            }
            if (this.screenWidth != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.screenWidth);
            }
            if (this.screenHeight != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.screenHeight);
            }
            if (this.battery != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.battery);
            }
            if (this.batteryTemperature != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.batteryTemperature);
            }
            if (this.charging) {
                size += CodedOutputByteBufferNano.computeBoolSize(8, this.charging);
            }
            if (this.shumengId != null && !this.shumengId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.shumengId);
            }
            if (this.umengId != null && !this.umengId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.umengId);
            }
            if (this.androidId != null && !this.androidId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.androidId);
            }
            if (this.memory != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, this.memory);
            }
            if (Double.doubleToLongBits(this.memoryUsage) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(13, this.memoryUsage);
            }
            if (this.cpuCores != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.cpuCores);
            }
            if (Double.doubleToLongBits(this.cpuUsage) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(15, this.cpuUsage);
            }
            if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                // Each float costs its tag plus four bytes. Field 16's tag 133 needs two bytes, so
                // volume adds 6 when it is set.
                size += CodedOutputByteBufferNano.computeFloatSize(16, this.volume);
            }
            if (Float.floatToIntBits(this.brightness) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(17, this.brightness);
            }
            if (this.usingEarphone) {
                size += CodedOutputByteBufferNano.computeBoolSize(18, this.usingEarphone);
            }
            if (this.diskAll != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(19, this.diskAll);
            }
            if (this.diskFree != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(20, this.diskFree);
            }
            if (this.appDiskUsed != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(21, this.appDiskUsed);
            }
            if (this.imsi != null && !this.imsi.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(22, this.imsi);
            }
            if (this.imei != null && !this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(23, this.imei);
            }
            if (this.imeis != null && this.imeis.length > 0) {
                for (final String element : this.imeis) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeStringSize(24, element);
                    }
                }
            }
            if (this.notificationSetting != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(25, this.notificationSetting);
            }
            if (this.permissionAuthorizationStatus != null && this.permissionAuthorizationStatus.length > 0) {
                for (final SwitchAuthorizationStatusPackage element : this.permissionAuthorizationStatus) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(26, element);
                    }
                }
            }
            return size;
        }

        /**
         * Tags encode wire types as well: 105 is field 13 as a 64-bit double (13 << 3 | 1) and 133
         * is field 16 as a 32-bit float (16 << 3 | 5). A field arriving with an unexpected wire
         * type does not match its case and is skipped as unknown. Repeated tags 194 and 210 append
         * to the existing arrays.
         */
        @Override
        public final DeviceStatEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.osVersion = input.readString();
                        continue;
                    }
                    case 18: {
                        this.model = input.readString();
                        continue;
                    }
                    case 24: {
                        this.densityDpi = input.readInt32();
                        continue;
                    }
                    case 32: {
                        this.screenWidth = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.screenHeight = input.readInt32();
                        continue;
                    }
                    case 48: {
                        this.battery = input.readInt32();
                        continue;
                    }
                    case 56: {
                        this.batteryTemperature = input.readInt32();
                        continue;
                    }
                    case 64: {
                        this.charging = input.readBool();
                        continue;
                    }
                    case 74: {
                        this.shumengId = input.readString();
                        continue;
                    }
                    case 82: {
                        this.umengId = input.readString();
                        continue;
                    }
                    case 90: {
                        this.androidId = input.readString();
                        continue;
                    }
                    case 96: {
                        this.memory = input.readInt32();
                        continue;
                    }
                    case 105: {
                        this.memoryUsage = input.readDouble();
                        continue;
                    }
                    case 112: {
                        this.cpuCores = input.readInt32();
                        continue;
                    }
                    case 121: {
                        this.cpuUsage = input.readDouble();
                        continue;
                    }
                    case 133: {
                        this.volume = input.readFloat();
                        continue;
                    }
                    case 141: {
                        this.brightness = input.readFloat();
                        continue;
                    }
                    case 144: {
                        this.usingEarphone = input.readBool();
                        continue;
                    }
                    case 152: {
                        this.diskAll = input.readInt32();
                        continue;
                    }
                    case 160: {
                        this.diskFree = input.readInt32();
                        continue;
                    }
                    case 168: {
                        this.appDiskUsed = input.readInt32();
                        continue;
                    }
                    case 178: {
                        this.imsi = input.readString();
                        continue;
                    }
                    case 186: {
                        this.imei = input.readString();
                        continue;
                    }
                    case 194: {
                        // getRepeatedFieldArrayLength counts how many consecutive fields carry tag
                        // 194 from the current position and then rewinds, so the array can be
                        // sized once for the whole run instead of growing element by element.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 194);
                        // New elements are appended to those already held. Example: with two imeis
                        // present and three consecutive 194 tags ahead, the new array has length 5
                        // and the first two entries are copied over.
                        int i = this.imeis == null ? 0 : this.imeis.length;
                        final String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.imeis, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by reading the next tag, which
                        // the count guarantees is 194 again. Continuing the example, indices 2 and
                        // 3 are filled inside the loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // The last element, index 4 in the example, is read outside the loop so no
                        // tag past the run is consumed; the outer loop's readTag then picks up
                        // whatever follows.
                        newArray[i] = input.readString();
                        this.imeis = newArray;
                        continue;
                    }
                    case 202: {
                        if (this.notificationSetting == null) {
                            this.notificationSetting = new NotificationSettingPackage();
                        }
                        input.readMessage(this.notificationSetting);
                        continue;
                    }
                    case 210: {
                        // Same counting and appending as for imeis, but each element is a fresh
                        // SwitchAuthorizationStatusPackage filled by readMessage. Separate runs of
                        // tag 210 are appended in the order they arrive, so nothing here removes
                        // duplicates.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 210);
                        int i = this.permissionAuthorizationStatus == null ? 0 : this.permissionAuthorizationStatus.length;
                        final SwitchAuthorizationStatusPackage[] newArray = new SwitchAuthorizationStatusPackage[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.permissionAuthorizationStatus, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new SwitchAuthorizationStatusPackage();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // A new instance per element means two entries with the same name stay
                        // separate rather than merging.
                        newArray[i] = new SwitchAuthorizationStatusPackage();
                        input.readMessage(newArray[i]);
                        this.permissionAuthorizationStatus = newArray;
                        continue;
                    }
                    default: {
                        // Unknown or mismatched tags are skipped; an end-group tag ends this
                        // message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse; appends to the freshly cleared, zero-length repeated arrays, so the
         * result holds only the elements in the data.
         */
        public static DeviceStatEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceStatEvent(), data);
        }

        public static DeviceStatEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new DeviceStatEvent().mergeFrom(input);
        }
    }

    /**
     * Wraps a single int in field 1, written as a varint only when nonzero; DeviceStatEvent holds
     * one instance in field 25.
     */
    final class NotificationSettingPackage extends MessageNano {
        private static volatile NotificationSettingPackage[] _emptyArray;
        public int notificationCenterSetting;

        /**
         * Separate lazily created empty array for this type, built under the shared library lock.
         */
        public static NotificationSettingPackage[] emptyArray() {
            if (NotificationSettingPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (NotificationSettingPackage._emptyArray == null) {
                        NotificationSettingPackage._emptyArray = new NotificationSettingPackage[0];
                    }
                }
            }
            return NotificationSettingPackage._emptyArray;
        }

        public NotificationSettingPackage() {
            this.clear();
        }

        public final NotificationSettingPackage clear() {
            this.notificationCenterSetting = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // A zero setting produces no bytes, so inside DeviceStatEvent the nested message is
            // written as tag 202 (two bytes) plus a zero length, and it decodes back to 0.
            if (this.notificationCenterSetting != 0) {
                output.writeInt32(1, this.notificationCenterSetting);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must match the test in writeTo: the one-byte tag 8 plus the varint bytes, or ten
            // value bytes for a negative int.
            if (this.notificationCenterSetting != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.notificationCenterSetting);
            }
            return size;
        }

        /**
         * Only tag 8 (field 1, varint) is recognised; any other tag is skipped, and a repeated tag
         * 8 keeps the last value.
         */
        @Override
        public final NotificationSettingPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.notificationCenterSetting = input.readInt32();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static NotificationSettingPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new NotificationSettingPackage(), data);
        }

        public static NotificationSettingPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new NotificationSettingPackage().mergeFrom(input);
        }
    }

    /**
     * Pairs a name string (field 1) with an int status (field 2). DeviceStatEvent keeps an array
     * of these in field 26 and uses emptyArray as that array's default.
     */
    final class SwitchAuthorizationStatusPackage extends MessageNano {
        private static volatile SwitchAuthorizationStatusPackage[] _emptyArray;
        public String name;
        public int status;

        /**
         * DeviceStatEvent.clear assigns this array, so every cleared DeviceStatEvent shares the
         * same zero-length instance until a new array is assigned.
         */
        public static SwitchAuthorizationStatusPackage[] emptyArray() {
            if (SwitchAuthorizationStatusPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (SwitchAuthorizationStatusPackage._emptyArray == null) {
                        SwitchAuthorizationStatusPackage._emptyArray = new SwitchAuthorizationStatusPackage[0];
                    }
                }
            }
            return SwitchAuthorizationStatusPackage._emptyArray;
        }

        public SwitchAuthorizationStatusPackage() {
            this.clear();
        }

        public final SwitchAuthorizationStatusPackage clear() {
            this.name = "";
            this.status = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * An entry with an empty name and status 0 writes no bytes, yet DeviceStatEvent still
         * emits it as tag 210 with a zero length, so the element count is preserved.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.name != null && !this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.status != 0) {
                output.writeInt32(2, this.status);
            }
            super.writeTo(output);
        }

        /**
         * Example: name "cam" and status 1 give (1 tag + 1 length + 3) + (1 tag + 1 value) = 7
         * bytes.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.status);
            }
            return size;
        }

        /**
         * Tag 10 is field 1 as a string and 16 is field 2 as a varint. Because DeviceStatEvent
         * creates a new instance per element, repeated fields only overwrite within a single
         * element's bytes.
         */
        @Override
        public final SwitchAuthorizationStatusPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.name = input.readString();
                        continue;
                    }
                    case 16: {
                        this.status = input.readInt32();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static SwitchAuthorizationStatusPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SwitchAuthorizationStatusPackage(), data);
        }

        public static SwitchAuthorizationStatusPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new SwitchAuthorizationStatusPackage().mergeFrom(input);
        }
    }

    /**
     * Holds a duration in field 1 as a varint long and page and pageParams strings in fields 2 and
     * 3; carried in StatPackage field 3.
     */
    final class AppUsageStatEvent extends MessageNano {
        private static volatile AppUsageStatEvent[] _emptyArray;
        public long duration;
        public String page;
        public String pageParams;

        public static AppUsageStatEvent[] emptyArray() {
            if (AppUsageStatEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (AppUsageStatEvent._emptyArray == null) {
                        AppUsageStatEvent._emptyArray = new AppUsageStatEvent[0];
                    }
                }
            }
            return AppUsageStatEvent._emptyArray;
        }

        public AppUsageStatEvent() {
            this.clear();
        }

        public final AppUsageStatEvent clear() {
            this.duration = 0L;
            this.page = "";
            this.pageParams = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Written only when nonzero, so a zero duration and a missing one decode the same.
            if (this.duration != 0L) {
                output.writeInt64(1, this.duration);
            }
            if (this.page != null && !this.page.equals("")) {
                output.writeString(2, this.page);
            }
            if (this.pageParams != null && !this.pageParams.equals("")) {
                output.writeString(3, this.pageParams);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Example: duration 60000 needs 16 bits, so three varint bytes, plus a one-byte tag: 4
            // bytes before any strings.
            int size = super.computeSerializedSize();
            if (this.duration != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.duration);
            }
            if (this.page != null && !this.page.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.page);
            }
            if (this.pageParams != null && !this.pageParams.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.pageParams);
            }
            return size;
        }

        /**
         * Tag 8 is field 1 as a varint; 18 and 26 are fields 2 and 3 as strings. Later occurrences
         * overwrite earlier ones.
         */
        @Override
        public final AppUsageStatEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.duration = input.readInt64();
                        continue;
                    }
                    case 18: {
                        this.page = input.readString();
                        continue;
                    }
                    case 26: {
                        this.pageParams = input.readString();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static AppUsageStatEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AppUsageStatEvent(), data);
        }

        public static AppUsageStatEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new AppUsageStatEvent().mergeFrom(input);
        }
    }

    /**
     * Two fields: cold as a bool in field 1 and mode as an int in field 2; carried in StatPackage
     * field 4. A launch with cold false and mode 0 encodes as zero bytes.
     */
    final class LaunchEvent extends MessageNano {
        private static volatile LaunchEvent[] _emptyArray;
        public boolean cold;
        public int mode;

        public static LaunchEvent[] emptyArray() {
            if (LaunchEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (LaunchEvent._emptyArray == null) {
                        LaunchEvent._emptyArray = new LaunchEvent[0];
                    }
                }
            }
            return LaunchEvent._emptyArray;
        }

        public LaunchEvent() {
            this.clear();
        }

        public final LaunchEvent clear() {
            this.cold = false;
            this.mode = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // A true cold costs two bytes, tag 8 plus the value 1; false writes nothing.
            if (this.cold) {
                output.writeBool(1, this.cold);
            }
            if (this.mode != 0) {
                output.writeInt32(2, this.mode);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Mirrors writeTo, so the largest possible size is 2 for cold plus 1 tag byte and up
            // to ten value bytes for mode.
            int size = super.computeSerializedSize();
            if (this.cold) {
                size += CodedOutputByteBufferNano.computeBoolSize(1, this.cold);
            }
            if (this.mode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.mode);
            }
            return size;
        }

        /**
         * Tag 8 reads cold and tag 16 reads mode; readBool turns any nonzero varint into true.
         */
        @Override
        public final LaunchEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.cold = input.readBool();
                        continue;
                    }
                    case 16: {
                        this.mode = input.readInt32();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static LaunchEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LaunchEvent(), data);
        }

        public static LaunchEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new LaunchEvent().mergeFrom(input);
        }
    }

    /**
     * Free-form key and value strings in fields 1 and 2, carried in StatPackage field 5. An empty
     * key or value is left out and reads back as empty, so the pair needs no other checks to
     * round-trip.
     */
    final class CustomStatEvent extends MessageNano {
        private static volatile CustomStatEvent[] _emptyArray;
        public String key;
        public String value;

        public static CustomStatEvent[] emptyArray() {
            if (CustomStatEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (CustomStatEvent._emptyArray == null) {
                        CustomStatEvent._emptyArray = new CustomStatEvent[0];
                    }
                }
            }
            return CustomStatEvent._emptyArray;
        }

        public CustomStatEvent() {
            this.clear();
        }

        public final CustomStatEvent clear() {
            this.key = "";
            this.value = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Key and value are written independently, so a value without a key is encoded as only
            // field 2.
            if (this.key != null && !this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (this.value != null && !this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        /**
         * Example: key "a" and value "bc" give (1 tag + 1 length + 1) + (1 tag + 1 length + 2) = 7
         * bytes.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.key != null && !this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }
            if (this.value != null && !this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            return size;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2 as strings; a repeated key or value keeps the last
         * occurrence.
         */
        @Override
        public final CustomStatEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.key = input.readString();
                        continue;
                    }
                    case 18: {
                        this.value = input.readString();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static CustomStatEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomStatEvent(), data);
        }

        public static CustomStatEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new CustomStatEvent().mergeFrom(input);
        }
    }

    /**
     * Seven fields describing one network entry: three strings, two ints, a bool and a long
     * timestamp. No class in this interface refers to it, so it is encoded and decoded on its own
     * through these methods.
     */
    final class WiFiPackage extends MessageNano {
        private static volatile WiFiPackage[] _emptyArray;
        public String bssid;
        public String ssid;
        public String capabilities;
        public int frequency;
        /**
         * level goes through writeInt32, so a negative value takes ten varint bytes plus the tag,
         * while frequency as a positive int stays short.
         */
        public int level;
        public boolean connected;
        /**
         * A long in field 7, written only when nonzero, so a zero timestamp cannot be told apart
         * from a missing one.
         */
        public long timestamp;

        public static WiFiPackage[] emptyArray() {
            if (WiFiPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (WiFiPackage._emptyArray == null) {
                        WiFiPackage._emptyArray = new WiFiPackage[0];
                    }
                }
            }
            return WiFiPackage._emptyArray;
        }

        public WiFiPackage() {
            this.clear();
        }

        public final WiFiPackage clear() {
            this.bssid = "";
            this.ssid = "";
            this.capabilities = "";
            this.frequency = 0;
            this.level = 0;
            this.connected = false;
            this.timestamp = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Strings come first in field order; null and empty strings are both skipped.
            if (this.bssid != null && !this.bssid.equals("")) {
                output.writeString(1, this.bssid);
            }
            if (this.ssid != null && !this.ssid.equals("")) {
                output.writeString(2, this.ssid);
            }
            if (this.capabilities != null && !this.capabilities.equals("")) {
                output.writeString(3, this.capabilities);
            }
            if (this.frequency != 0) {
                output.writeInt32(4, this.frequency);
            }
            if (this.level != 0) {
                output.writeInt32(5, this.level);
            }
            if (this.connected) {
                output.writeBool(6, this.connected);
            }
            if (this.timestamp != 0L) {
                output.writeInt64(7, this.timestamp);
            }
            super.writeTo(output);
        }

        /**
         * Must test the same conditions as writeTo, in case the entry is framed as a nested
         * message where the size becomes its length prefix.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.bssid != null && !this.bssid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.bssid);
            }
            if (this.ssid != null && !this.ssid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.ssid);
            }
            if (this.capabilities != null && !this.capabilities.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.capabilities);
            }
            if (this.frequency != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.frequency);
            }
            if (this.level != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.level);
            }
            if (this.connected) {
                size += CodedOutputByteBufferNano.computeBoolSize(6, this.connected);
            }
            if (this.timestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.timestamp);
            }
            return size;
        }

        /**
         * Tags 10, 18 and 26 are the three strings; 32, 40, 48 and 56 are fields 4 to 7 as
         * varints. Later occurrences overwrite earlier ones.
         */
        @Override
        public final WiFiPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.bssid = input.readString();
                        continue;
                    }
                    case 18: {
                        this.ssid = input.readString();
                        continue;
                    }
                    case 26: {
                        this.capabilities = input.readString();
                        continue;
                    }
                    case 32: {
                        this.frequency = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.level = input.readInt32();
                        continue;
                    }
                    case 48: {
                        this.connected = input.readBool();
                        continue;
                    }
                    case 56: {
                        this.timestamp = input.readInt64();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check.
         */
        public static WiFiPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new WiFiPackage(), data);
        }

        public static WiFiPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new WiFiPackage().mergeFrom(input);
        }
    }

    /**
     * Carries a type string and an opaque byte payload in fields 1 and 2. No class in this
     * interface refers to it, and the payload is never decoded here; whatever reads it has to know
     * the format that type names.
     */
    final class CustomProtoEvent extends MessageNano {
        private static volatile CustomProtoEvent[] _emptyArray;
        public String type;
        public byte[] payload;

        public static CustomProtoEvent[] emptyArray() {
            if (CustomProtoEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (CustomProtoEvent._emptyArray == null) {
                        CustomProtoEvent._emptyArray = new CustomProtoEvent[0];
                    }
                }
            }
            return CustomProtoEvent._emptyArray;
        }

        public CustomProtoEvent() {
            this.clear();
        }

        public final CustomProtoEvent clear() {
            this.type = "";
            // EMPTY_BYTES is a shared zero-length array, so a cleared event holds no payload and
            // writes none.
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.type != null && !this.type.equals("")) {
                output.writeString(1, this.type);
            }
            // Zero-length and null payloads are both skipped; a non-empty payload is written with
            // a length prefix as wire type 2.
            if (this.payload != null && this.payload.length > 0) {
                output.writeBytes(2, this.payload);
            }
            super.writeTo(output);
        }

        /**
         * Example: a 200-byte payload costs a one-byte tag, a two-byte length (200 exceeds 127)
         * and 200 data bytes, 203 in total.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != null && !this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.type);
            }
            if (this.payload != null && this.payload.length > 0) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, this.payload);
            }
            return size;
        }

        /**
         * Tag 10 reads the type string and 18 the payload; a second payload replaces the first
         * rather than being appended.
         */
        @Override
        public final CustomProtoEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.type = input.readString();
                        continue;
                    }
                    case 18: {
                        this.payload = input.readBytes();
                        continue;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Whole-buffer parse with the final zero-tag check; a payload whose length runs past the
         * buffer end makes parsing fail with an exception.
         */
        public static CustomProtoEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomProtoEvent(), data);
        }

        public static CustomProtoEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new CustomProtoEvent().mergeFrom(input);
        }
    }
}
