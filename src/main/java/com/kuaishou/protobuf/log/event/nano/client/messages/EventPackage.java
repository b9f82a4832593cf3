/*
 * Groups up to eleven optional sub-events, each a nested message under its own field number from 1
 * to 11. Six come from EventProto and five are defined in this package. clear() nulls every
 * member, writeTo() and computeSerializedSize() visit the non-null ones in field order with
 * identical null tests, and mergeFrom() builds or reuses a member each time its tag arrives. The
 * runtime frames each nested message with a length computed beforehand, so the size pass must run
 * before writing, which MessageNano.toByteArray does.
 */
package com.kuaishou.protobuf.log.event.nano.client.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.log.event.message.nano.EventProto;

import java.io.IOException;

/**
 * Event part of a legacy LogEvent; exactly one member is set per event.
 */
public final class EventPackage extends MessageNano {
    private static volatile EventPackage[] _emptyArray;
    public EventProto.ClickEvent clickEvent;
    public EventProto.ShowEvent showEvent;
    public EventProto.TaskEvent taskEvent;
    public EventProto.SearchEvent searchEvent;
    public EventProto.ShareEvent shareEvent;
    public EventProto.LoginEvent loginEvent;
    public ExceptionEvent exceptionEvent;
    public CustomEvent customEvent;
    public KeyValueEvent keyValueEvent;
    public LaunchEvent launchEvent;
    public ResultEvent resultEvent;

    /**
     * Returns one shared zero-length array, created lazily and once under the nano lock, with the
     * volatile field publishing it.
     */
    public static EventPackage[] emptyArray() {
        if (EventPackage._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (EventPackage._emptyArray == null) {
                    EventPackage._emptyArray = new EventPackage[0];
                }
            }
        }
        return EventPackage._emptyArray;
    }

    public EventPackage() {
        this.clear();
    }

    /**
     * Unlike the string messages, members default to null, and null is how absence is represented.
     * cachedSize -1 forces the size to be recomputed.
     */
    public final EventPackage clear() {
        this.clickEvent = null;
        this.showEvent = null;
        this.taskEvent = null;
        this.searchEvent = null;
        this.shareEvent = null;
        this.loginEvent = null;
        this.exceptionEvent = null;
        this.customEvent = null;
        this.keyValueEvent = null;
        this.launchEvent = null;
        this.resultEvent = null;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Presence is by reference: a non-null member is written even if all its own fields are
     * defaults. Nothing here limits how many members are set, and each non-null one is written in
     * field-number order.
     */
    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        // writeMessage writes the tag, then the nested message's cached size as a length prefix,
        // then its bytes. A member changed after sizing but before writing would therefore be
        // framed with a stale length.
        if (this.clickEvent != null) {
            output.writeMessage(1, this.clickEvent);
        }
        if (this.showEvent != null) {
            output.writeMessage(2, this.showEvent);
        }
        if (this.taskEvent != null) {
            output.writeMessage(3, this.taskEvent);
        }
        if (this.searchEvent != null) {
            output.writeMessage(4, this.searchEvent);
        }
        if (this.shareEvent != null) {
            output.writeMessage(5, this.shareEvent);
        }
        if (this.loginEvent != null) {
            output.writeMessage(6, this.loginEvent);
        }
        if (this.exceptionEvent != null) {
            output.writeMessage(7, this.exceptionEvent);
        }
        if (this.customEvent != null) {
            output.writeMessage(8, this.customEvent);
        }
        if (this.keyValueEvent != null) {
            output.writeMessage(9, this.keyValueEvent);
        }
        if (this.launchEvent != null) {
            output.writeMessage(10, this.launchEvent);
        }
        if (this.resultEvent != null) {
            output.writeMessage(11, this.resultEvent);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        // Each member costs tag bytes plus a varint length plus its own size. An empty CustomEvent
        // in field 8 adds 1 + 1 + 0 = 2 bytes, and a member of size 200 adds 1 + 2 + 200 = 203.
        int size = super.computeSerializedSize();
        if (this.clickEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.clickEvent);
        }
        if (this.showEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.showEvent);
        }
        if (this.taskEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.taskEvent);
        }
        if (this.searchEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.searchEvent);
        }
        if (this.shareEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.shareEvent);
        }
        if (this.loginEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.loginEvent);
        }
        if (this.exceptionEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.exceptionEvent);
        }
        if (this.customEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.customEvent);
        }
        if (this.keyValueEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.keyValueEvent);
        }
        if (this.launchEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.launchEvent);
        }
        if (this.resultEvent != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, this.resultEvent);
        }
        return size;
    }

    @Override
    public final EventPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        // A member that already exists is merged into rather than replaced, so if the same tag
        // appears twice their fields combine and later scalar values win. Parsing into a fresh
        // instance via parseFrom starts every member at null.
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 with wire type 2, and each later case adds 8 for the next
                // field number, up to 90 for field 11.
                case 10: {
                    if (this.clickEvent == null) {
                        this.clickEvent = new EventProto.ClickEvent();
                    }
                    // readMessage reads the length prefix and limits the nested parse to that many
                    // bytes before handing the member to its own mergeFrom.
                    input.readMessage(this.clickEvent);
                    continue;
                }
                case 18: {
                    if (this.showEvent == null) {
                        this.showEvent = new EventProto.ShowEvent();
                    }
                    input.readMessage(this.showEvent);
                    continue;
                }
                case 26: {
                    if (this.taskEvent == null) {
                        this.taskEvent = new EventProto.TaskEvent();
                    }
                    input.readMessage(this.taskEvent);
                    continue;
                }
                case 34: {
                    if (this.searchEvent == null) {
                        this.searchEvent = new EventProto.SearchEvent();
                    }
                    input.readMessage(this.searchEvent);
                    continue;
                }
                case 42: {
                    if (this.shareEvent == null) {
                        this.shareEvent = new EventProto.ShareEvent();
                    }
                    input.readMessage(this.shareEvent);
                    continue;
                }
                case 50: {
                    if (this.loginEvent == null) {
                        this.loginEvent = new EventProto.LoginEvent();
                    }
                    input.readMessage(this.loginEvent);
                    continue;
                }
                case 58: {
                    if (this.exceptionEvent == null) {
                        this.exceptionEvent = new ExceptionEvent();
                    }
                    input.readMessage(this.exceptionEvent);
                    continue;
                }
                // An empty CustomEvent arrives as tag 66 with length 0, yet this case still
                // creates the member, so its presence survives a round trip.
                case 66: {
                    if (this.customEvent == null) {
                        this.customEvent = new CustomEvent();
                    }
                    input.readMessage(this.customEvent);
                    continue;
                }
                case 74: {
                    if (this.keyValueEvent == null) {
                        this.keyValueEvent = new KeyValueEvent();
                    }
                    input.readMessage(this.keyValueEvent);
                    continue;
                }
                case 82: {
                    if (this.launchEvent == null) {
                        this.launchEvent = new LaunchEvent();
                    }
                    input.readMessage(this.launchEvent);
                    continue;
                }
                case 90: {
                    if (this.resultEvent == null) {
                        this.resultEvent = new ResultEvent();
                    }
                    input.readMessage(this.resultEvent);
                    continue;
                }
                default: {
                    // Tags for fields outside 1 to 11, or with an unexpected wire type, are
                    // skipped and discarded. An end-group tag returns early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Parses a complete byte array. Malformed or truncated input surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static EventPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new EventPackage(), data);
    }

    /**
     * Reads from an existing stream up to its end or current limit, so callers nesting this must
     * set the limit first.
     */
    public static EventPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new EventPackage().mergeFrom(input);
    }
}
