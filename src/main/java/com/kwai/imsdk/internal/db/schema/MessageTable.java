/*
 * Reads and builds a FlatBuffers message table with scalar fields, strings, byte vectors for tags
 * and payload, and a nested ReminderTable. Each reader finds its field at vtable offset 4 + 2 ×
 * slot, so id at slot 0 is offset 4 and version at slot 15 is offset 34; the add methods must use
 * the same slots. Building must create the strings and vectors first, then call start, the add
 * methods and endMessage.
 */
package com.kwai.imsdk.internal.db.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MessageTable extends Table {
    public static MessageTable fromBuffer(ByteBuffer _bb) {
        MessageTable table = new MessageTable();
        // Sets little-endian order on the caller's own buffer. The root table sits at the current
        // position plus the 32-bit offset stored there, so position 0 holding 12 puts the table at
        // byte 12.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        table.bb_pos = _bb.getInt(_bb.position()) + _bb.position();
        table.bb = _bb;
        table.__reset(table.bb_pos, table.bb);
        return table;
    }

    public final long id() {
        // __offset gives 0 when the field was not written or its slot lies beyond this table's
        // vtable, and that is when the default is returned.
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public final String name() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final long createTime() {
        int o = __offset(8);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public final long updateTime() {
        int o = __offset(10);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public final int type() {
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final int status() {
        int o = __offset(14);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final int subType() {
        int o = __offset(16);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final String title() {
        int o = __offset(18);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final String summary() {
        int o = __offset(20);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final int tagsLength() {
        int o = __offset(22);
        return o != 0 ? __vector_len(o) : 0;
    }

    public final java.nio.ByteBuffer tagsAsByteBuffer() {
        // Returns a view of the tag bytes with element size 1, or null when the field is absent.
        return __vector_as_bytebuffer(22, 1);
    }

    public final long expireTime() {
        int o = __offset(24);
        return o != 0 ? bb.getLong(o + bb_pos) : 0;
    }

    public final ReminderTable getReminder(ReminderTable obj) {
        int o = __offset(26);
        if (o != 0) {
            // Fills the caller's object instead of allocating one, so reusing a single
            // ReminderTable overwrites the position it held before; null means the message has no
            // reminder.
            obj.init(__indirect(o + bb_pos), bb);
            return obj;
        } else {
            return null;
        }
    }

    public final int payloadLength() {
        int o = __offset(28);
        return o != 0 ? __vector_len(o) : 0;
    }

    public final java.nio.ByteBuffer payloadAsByteBuffer() {
        return __vector_as_bytebuffer(28, 1);
    }

    public final String owner() {
        int o = __offset(30);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final int flags() {
        int o = __offset(32);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final int version() {
        int o = __offset(34);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }


    public static void start(FlatBufferBuilder builder) {
        // 16 is the number of field slots, 0 to 15, used by the add methods below.
        builder.startTable(16);
    }

    public static void addId(FlatBufferBuilder builder, long id) {
        // When the value equals the default 0 the builder omits the field, and readers return 0
        // for absent fields, so a zero costs no space.
        builder.addLong(0, id, 0L);
    }

    public static void addName(FlatBufferBuilder builder, int name) {
        // Takes an offset from builder.createString made before start, since FlatBuffers cannot
        // build a nested object while a table is open.
        builder.addOffset(1, name, 0);
    }

    public static void addCreateTime(FlatBufferBuilder builder, long createTime) {
        builder.addLong(2, createTime, 0L);
    }

    public static void addUpdateTime(FlatBufferBuilder builder, long updateTime) {
        builder.addLong(3, updateTime, 0L);
    }

    public static void addType(FlatBufferBuilder builder, int type) {
        builder.addInt(4, type, 0);
    }

    public static void addStatus(FlatBufferBuilder builder, int status) {
        builder.addInt(5, status, 0);
    }

    public static void addSubType(FlatBufferBuilder builder, int subType) {
        builder.addInt(6, subType, 0);
    }

    public static void addTitle(FlatBufferBuilder builder, int title) {
        builder.addOffset(7, title, 0);
    }

    public static void addSummary(FlatBufferBuilder builder, int summary) {
        builder.addOffset(8, summary, 0);
    }

    public static void addTags(FlatBufferBuilder builder, int tags) {
        builder.addOffset(9, tags, 0);
    }

    public static int createTagsVector(FlatBufferBuilder builder, byte[] data) {
        // The builder writes downward from the end of its buffer, so the bytes are pushed last to
        // first and read back in their original order: for {1,2,3} it adds 3, 2, then 1.
        builder.startVector(1, data.length, 1);
        for (int i = data.length - 1; i >= 0; i--)
            builder.addByte(data[i]);
        return builder.endVector();
    }

    public static void addExpireTime(FlatBufferBuilder builder, long expireTime) {
        builder.addLong(10, expireTime, 0L);
    }

    public static void addReminder(FlatBufferBuilder builder, int reminder) {
        builder.addOffset(11, reminder, 0);
    }

    public static void addPayload(FlatBufferBuilder builder, int payload) {
        builder.addOffset(12, payload, 0);
    }

    public static int createPayloadVector(FlatBufferBuilder builder, byte[] data) {
        builder.startVector(1, data.length, 1);
        for (int i = data.length - 1; i >= 0; i--)
            builder.addByte(data[i]);
        return builder.endVector();
    }

    public static void addOwner(FlatBufferBuilder builder, int owner) {
        builder.addOffset(13, owner, 0);
    }

    public static void addFlags(FlatBufferBuilder builder, int flags) {
        builder.addInt(14, flags, 0);
    }


    public static void addVersion(FlatBufferBuilder builder, int version) {
        builder.addInt(15, version, 0);
    }


    public static int endMessage(FlatBufferBuilder builder) {
        // The returned offset must still go to builder.finish, or into a parent table, before
        // fromBuffer can read it.
        int o = builder.endTable();
        return o;
    }

}
