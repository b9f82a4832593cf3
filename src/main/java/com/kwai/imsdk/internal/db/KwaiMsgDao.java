/*
 * Maps KwaiMsg objects to rows of the kwai_message table for greenDAO. createTable builds the
 * table and its three indexes. The two bindValues overloads write an entity's fields into
 * statement parameters 1 to 27, and the two readEntity methods rebuild an entity from cursor
 * columns offset+0 to offset+26. Both sides address columns only by position, so they must keep
 * the column order of CREATE TABLE and of the Properties ordinals. The SeqRange placeholder and
 * the KwaiReminder value are stored as TEXT through the two converter fields, which every bind and
 * read shares. The row id doubles as the entity key and is set after insert by
 * updateKeyAfterInsert.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;
import com.kwai.imsdk.msg.KwaiMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class KwaiMsgDao extends AbstractDao<KwaiMsg, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "kwai_message";

    /**
     * Turns the SeqRange placeholder into the text of column 13 and back; one instance serves
     * every bind and read on this DAO.
     */
    private final DataObjectConverter placeHolderConverter = new DataObjectConverter();
    /**
     * Turns KwaiReminder into the text of column 20 and back, used the same way as the placeholder
     * converter.
     */
    private final ReminderConverter remindersConverter = new ReminderConverter();

    public KwaiMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite uses it as the rowid; an
        // insert with a NULL id gets a fresh rowid, which may reuse the id of a deleted highest
        // row.
        db.execSQL("CREATE TABLE "
                + "\"kwai_message\" (\"_id\" INTEGER PRIMARY KEY ,"
                + "\"target\" TEXT,"
                + "\"targetType\" INTEGER NOT NULL ,"
                + "\"sender\" TEXT,"
                + "\"seq\" INTEGER NOT NULL ,"
                + "\"clientSeq\" INTEGER NOT NULL ,"
                + "\"sentTime\" INTEGER NOT NULL ,"
                + "\"msgType\" INTEGER NOT NULL ,"
                + "\"readStatus\" INTEGER NOT NULL ,"
                + "\"outboundStatus\" INTEGER NOT NULL ,"
                + "\"text\" TEXT,"
                + "\"unknownTips\" TEXT,"
                + "\"placeHolder\" TEXT,"
                + "\"contentBytes\" BLOB,"
                + "\"impactUnread\" INTEGER NOT NULL ,"
                + "\"priority\" INTEGER NOT NULL ,"
                + "\"categoryId\" INTEGER NOT NULL ,"
                + "\"accountType\" INTEGER NOT NULL ,"
                + "\"localSortSeq\" INTEGER NOT NULL ,"
                + "\"reminders\" TEXT,"
                + "\"extra\" BLOB,"
                + "\"localExtra\" BLOB,"
                + "\"receipt\" INTEGER NOT NULL ,"
                + "\"createSession\" INTEGER NOT NULL ,"
                + "\"forward\" INTEGER NOT NULL ,"
                + "\"attachmentFilePath\" TEXT,"
                + "\"createTime\" INTEGER NOT NULL );");
        // A plain insert repeating all five of target, targetType, sender, seq and clientSeq fails
        // on this unique index; SQLite treats NULLs as distinct here, so rows with a NULL target
        // or sender never collide.
        db.execSQL("CREATE UNIQUE INDEX "
                + "IDX_kwai_message_target_targetType_sender_seq_clientSeq ON \"kwai_message\""
                + " (\"target\" ASC,"
                + "\"targetType\" ASC,"
                + "\"sender\" ASC,"
                + "\"seq\" ASC,"
                + "\"clientSeq\" ASC);");
        // Put targetType first, so lookups filtering on targetType alone, or on targetType and
        // target together, can use this index.
        db.execSQL(
                "CREATE INDEX IDX_kwai_message_targetType_target ON \"kwai_message\""
                        + " (\"targetType\" ASC,"
                        + "\"target\" ASC);");
        // Lets an ORDER BY seq DESC read walk this index instead of sorting the rows.
        db.execSQL("CREATE INDEX IDX_kwai_message_seq_DESC ON \"kwai_message\" (\"seq\" DESC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        // IF EXISTS turns dropping a table that was never created into a no-op instead of an
        // error.
        String sql = "DROP TABLE IF EXISTS \"kwai_message\"";
        db.execSQL(sql);
    }

    /**
     * Parameter numbers are the readEntity cursor offsets plus one; for example, seq is bound to
     * parameter 5 and read back from offset+4.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, KwaiMsg entity) {
        // Resets every parameter to NULL first, because a reused statement would otherwise keep
        // the previous entity's value wherever a nullable field below is skipped.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(2, target);
        }
        stmt.bindLong(3, entity.getTargetType());

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(4, sender);
        }
        stmt.bindLong(5, entity.getSeq());
        stmt.bindLong(6, entity.getClientSeq());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.getMsgType());
        stmt.bindLong(9, entity.getReadStatus());
        stmt.bindLong(10, entity.getOutboundStatus());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(11, text);
        }

        String unknownTips = entity.getUnknownTips();
        if (unknownTips != null) {
            stmt.bindString(12, unknownTips);
        }

        // Only the converter's string form is stored. A null placeholder leaves column 13 NULL,
        // which readEntity turns back into null without calling the converter.
        SeqRange placeHolder = entity.getPlaceHolder();
        if (placeHolder != null) {
            stmt.bindString(13, placeHolderConverter.convertToDatabaseValue(placeHolder));
        }

        byte[] contentBytes = entity.getContentBytes();
        if (contentBytes != null) {
            stmt.bindBlob(14, contentBytes);
        }
        stmt.bindLong(15, entity.getImpactUnread());
        stmt.bindLong(16, entity.getPriority());
        stmt.bindLong(17, entity.getCategoryId());

        stmt.bindLong(18, entity.getAccountType());
        stmt.bindLong(19, entity.getLocalSortSeq());

        KwaiReminder reminders = entity.getReminders();
        if (reminders != null) {
            stmt.bindString(20, remindersConverter.convertToDatabaseValue(reminders));
        }
        byte[] extra = entity.getExtra();
        if (extra != null) {
            stmt.bindBlob(21, extra);
        }
        byte[] localExtra = entity.getLocalExtra();
        if (localExtra != null) {
            stmt.bindBlob(22, localExtra);
        }

        // The columns receipt and createSession hold the receiptRequired and notCreateSession ints
        // under different names, as mapped in Properties.
        stmt.bindLong(23, entity.getReceiptRequired());
        stmt.bindLong(24, entity.getNotCreateSession());
        // The boolean is stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(25, entity.getForward() ? 1 : 0);

        String attachmentFilePath = entity.getAttachmentFilePath();
        if (attachmentFilePath != null) {
            stmt.bindString(26, attachmentFilePath);
        }

        stmt.bindLong(27, entity.getCreateTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android statement, so a column added to
     * one must be added to the other at the same index.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, KwaiMsg entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(2, target);
        }
        stmt.bindLong(3, entity.getTargetType());

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(4, sender);
        }
        stmt.bindLong(5, entity.getSeq());
        stmt.bindLong(6, entity.getClientSeq());
        stmt.bindLong(7, entity.getSentTime());
        stmt.bindLong(8, entity.getMsgType());
        stmt.bindLong(9, entity.getReadStatus());
        stmt.bindLong(10, entity.getOutboundStatus());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(11, text);
        }

        String unknownTips = entity.getUnknownTips();
        if (unknownTips != null) {
            stmt.bindString(12, unknownTips);
        }

        SeqRange placeHolder = entity.getPlaceHolder();
        if (placeHolder != null) {
            stmt.bindString(13, placeHolderConverter.convertToDatabaseValue(placeHolder));
        }

        byte[] contentBytes = entity.getContentBytes();
        if (contentBytes != null) {
            stmt.bindBlob(14, contentBytes);
        }
        stmt.bindLong(15, entity.getImpactUnread());
        stmt.bindLong(16, entity.getPriority());
        stmt.bindLong(17, entity.getCategoryId());

        stmt.bindLong(18, entity.getAccountType());
        stmt.bindLong(19, entity.getLocalSortSeq());

        KwaiReminder reminders = entity.getReminders();
        if (reminders != null) {
            stmt.bindString(20, remindersConverter.convertToDatabaseValue(reminders));
        }
        byte[] extra = entity.getExtra();
        if (extra != null) {
            stmt.bindBlob(21, extra);
        }
        byte[] localExtra = entity.getLocalExtra();
        if (localExtra != null) {
            stmt.bindBlob(22, localExtra);
        }

        stmt.bindLong(23, entity.getReceiptRequired());
        stmt.bindLong(24, entity.getNotCreateSession());
        stmt.bindLong(25, entity.getForward() ? 1 : 0);

        String attachmentFilePath = entity.getAttachmentFilePath();
        if (attachmentFilePath != null) {
            stmt.bindString(26, attachmentFilePath);
        }

        stmt.bindLong(27, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, and a NULL there gives null instead of the 0 that getLong
        // would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public KwaiMsg readEntity(Cursor cursor, int offset) {

        // Nullable columns are checked with isNull before reading, so NULL stays null. NOT NULL
        // columns are read directly. Every index is relative to offset, so the entity's columns
        // may start anywhere in the cursor row.
        KwaiMsg entity = new KwaiMsg(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // target
                cursor.getInt(offset + 2), // targetType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sender
                cursor.getLong(offset + 4), // seq
                cursor.getLong(offset + 5), // clientSeq
                cursor.getLong(offset + 6), // sentTime
                cursor.getInt(offset + 7), // msgType
                cursor.getInt(offset + 8), // readStatus
                cursor.getInt(offset + 9), // outboundStatus
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // text
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // unknownTips
                cursor.isNull(offset + 12)
                ? null
                : placeHolderConverter.convertToEntityProperty(cursor.getString(offset + 12)), // placeHolder
                cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // contentBytes
                cursor.getInt(offset + 14), // impactUnread
                cursor.getInt(offset + 15), // priority
                cursor.getInt(offset + 16), // categoryId
                cursor.getInt(offset + 17), // accountType
                cursor.getLong(offset + 18), // localSortSeq
                cursor.isNull(offset + 19)
                ? null
                : remindersConverter.convertToEntityProperty(cursor.getString(offset + 19)), // reminders
                cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // extra
                cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // localExtra
                cursor.getInt(offset + 22), // receiptRequired
                cursor.getInt(offset + 23), // notCreateSession
                cursor.getShort(offset + 24) != 0, // forward
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // attachmentFilePath
                cursor.getLong(offset + 26) // createTime
                );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, KwaiMsg entity, int offset) {
        // Overwrites every field of an existing entity, so an object reused across rows keeps
        // nothing from the row before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTarget(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTargetType(cursor.getInt(offset + 2));
        entity.setSender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSeq(cursor.getLong(offset + 4));
        entity.setClientSeq(cursor.getLong(offset + 5));
        entity.setSentTime(cursor.getLong(offset + 6));
        entity.setMsgType(cursor.getInt(offset + 7));
        entity.setReadStatus(cursor.getInt(offset + 8));
        entity.setOutboundStatus(cursor.getInt(offset + 9));
        entity.setText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnknownTips(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPlaceHolder(
                cursor.isNull(offset + 12)
                        ? null
                        : placeHolderConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setContentBytes(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setImpactUnread(cursor.getInt(offset + 14));
        entity.setPriority(cursor.getInt(offset + 15));
        entity.setCategoryId(cursor.getInt(offset + 16));

        entity.setAccountType(cursor.getInt(offset + 17));
        entity.setLocalSortSeq(cursor.getLong(offset + 18));
        entity.setReminders(
                cursor.isNull(offset + 19)
                        ? null
                        : remindersConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        entity.setExtra(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setLocalExtra(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));

        entity.setReceiptRequired(cursor.getInt(offset + 22));
        entity.setNotCreateSession(cursor.getInt(offset + 23));
        // Reads the integer column as a short, and any nonzero value gives true, so the 1 or 0
        // written by bindValues comes back as the same boolean.
        entity.setForward(cursor.getShort(offset + 24) != 0);
        entity.setAttachmentFilePath(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCreateTime(cursor.getLong(offset + 26));
    }

    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(KwaiMsg entity, long rowId) {
        // Copies the new rowid into the entity so later updates and deletes find the row by key;
        // an entity inserted with a null id that receives rowid 42 then returns 42 from getId().
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(KwaiMsg entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(KwaiMsg entity) {
        // Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true declares that rows of this entity may be updated in place, not only
        // inserted and deleted.
        return true;
    }

    /**
     * Properties of entity KwaiMsg.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Each ordinal equals the cursor offset and the bind parameter minus one. The last
         * argument is the SQL column name, which can differ from the Java property name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Target = new Property(1, String.class, "target", false, "target");
        public final static Property TargetType = new Property(2, int.class, "targetType", false, "targetType");
        public final static Property Sender = new Property(3, String.class, "sender", false, "sender");
        public final static Property Seq = new Property(4, long.class, "seq", false, "seq");
        public final static Property ClientSeq = new Property(5, long.class, "clientSeq", false, "clientSeq");
        public final static Property SentTime = new Property(6, long.class, "sentTime", false, "sentTime");
        public final static Property MsgType = new Property(7, int.class, "msgType", false, "msgType");
        public final static Property ReadStatus = new Property(8, int.class, "readStatus", false, "readStatus");
        public final static Property OutboundStatus = new Property(9, int.class, "outboundStatus", false, "outboundStatus");
        public final static Property Text = new Property(10, String.class, "text", false, "text");
        public final static Property UnknownTips = new Property(11, String.class, "unknownTips", false, "unknownTips");
        /**
         * Typed String because the column holds the converter's text and not a SeqRange, so query
         * values for this property must be in that text form.
         */
        public final static Property PlaceHolder = new Property(12, String.class, "placeHolder", false, "placeHolder");
        public final static Property ContentBytes = new Property(13, byte[].class, "contentBytes", false, "contentBytes");
        public final static Property ImpactUnread = new Property(14, int.class, "impactUnread", false, "impactUnread");
        public final static Property Priority = new Property(15, int.class, "priority", false, "priority");
        public final static Property CategoryId = new Property(16, int.class, "categoryId", false, "categoryId");
        public final static Property AccountType = new Property(17, int.class, "accountType", false, "accountType");
        public final static Property LocalSortSeq = new Property(18, long.class, "localSortSeq", false, "localSortSeq");
        public final static Property Reminders = new Property(19, String.class, "reminders", false, "reminders");
        public final static Property Extra = new Property(20, byte[].class, "extra", false, "extra");
        public final static Property LocalExtra = new Property(21, byte[].class, "localExtra", false, "localExtra");
        /**
         * The Java name is receiptRequired but the SQL column is receipt; the same split applies
         * to NotCreateSession and createSession below.
         */
        public final static Property ReceiptRequired = new Property(22, int.class, "receiptRequired", false, "receipt");
        public final static Property NotCreateSession = new Property(23, int.class, "notCreateSession", false, "createSession");
        /**
         * Declared boolean, but the column is INTEGER holding 1 or 0 as written by bindValues.
         */
        public final static Property Forward = new Property(24, boolean.class, "forward", false, "forward");
        public final static Property AttachmentFilePath = new Property(25, String.class, "attachmentFilePath", false, "attachmentFilePath");
        public final static Property CreateTime = new Property(26, long.class, "createTime", false, "createTime");
    }
}
