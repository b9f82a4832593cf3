/*
 * greenDAO data-access object that stores MessageInfo entities as rows of the kwai_conversation
 * table, one row per target and targetType pair. Scalar fields are bound and read by position. The
 * message content and the reminder list are turned into blobs by the two converter fields on
 * write, and back into objects on read. Column names do not match the entity field names, so the
 * mapping is fixed only by position: Properties ordinal N is cursor offset N and bind index N plus
 * one. createTable, both bindValues overloads and both readEntity methods must therefore stay
 * aligned.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class KwaiConversationDao extends AbstractDao<MessageInfo, Long> {

    public static final String TABLENAME = "kwai_conversation";

    /**
     * Properties of entity MessageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property names here differ from the MessageInfo fields they carry; for example, the
         * Category property writes column categoryId from subType, and Reminders writes column
         * reminder from remindList.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Target = new Property(1, String.class, "target", false, "target");
        public final static Property TargetType = new Property(2, int.class, "targetType", false, "targetType");
        public final static Property UnreadCount = new Property(3, int.class, "unreadCount", false, "unreadCount");
        public final static Property UpdatedTime = new Property(4, long.class, "updatedTime", false, "updatedTime");
        public final static Property Priority = new Property(5, int.class, "priority", false, "priority");
        public final static Property Category = new Property(6, int.class, "category", false, "categoryId");
        public final static Property LastContent = new Property(7, byte[].class, "lastContent", false, "lastContent");
        public final static Property AccountType = new Property(8, int.class, "accountType", false, "accountType");
        public final static Property JumpCategory = new Property(9, int.class, "jumpCategory", false, "jumpCategoryId");
        public final static Property Draft = new Property(10, String.class, "draft", false, "draft");
        public final static Property TargetReadSeqId = new Property(11, long.class, "targetReadSeqId", false, "targetReadSeqId");
        public final static Property Reminders = new Property(12, byte[].class, "reminders", false, "reminder");
        public final static Property Importance = new Property(13, int.class, "importance", false, "importance");
        public final static Property Mute = new Property(14, int.class, "mute", false, "mute");
    }

    /**
     * Both converters are held per DAO instance and are only called with non-null values: a null
     * field leaves its blob unbound, and a NULL blob is read back as null without decoding.
     */
    private final RemindBodyConverter remindConverter = new RemindBodyConverter();
    private final MsgContentConverter contentConverter = new MsgContentConverter();

    public KwaiConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        // AUTOINCREMENT makes SQLite hand out _id values that are never reused, even after the
        // highest row is deleted.
        db.execSQL("CREATE TABLE " + "\"kwai_conversation\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"target\" TEXT," + // 1: target
                "\"targetType\" INTEGER NOT NULL ," + // 2: targetType
                "\"unreadCount\" INTEGER NOT NULL ," + // 3: unreadCount
                "\"updatedTime\" INTEGER NOT NULL ," + // 4: updatedTime
                "\"priority\" INTEGER NOT NULL ," + // 5: priority
                "\"categoryId\" INTEGER NOT NULL ," + // 6: category
                "\"lastContent\" BLOB," + // 7: lastContent
                "\"accountType\" INTEGER NOT NULL ," + // 8: accountType
                "\"jumpCategoryId\" INTEGER NOT NULL ," + // 9: jumpCategory
                "\"draft\" TEXT," + // 10: draft
                "\"targetReadSeqId\" INTEGER NOT NULL ," + // 11: targetReadSeqId
                "\"reminder\" BLOB," + // 12: reminders
                "\"importance\" INTEGER NOT NULL ," + // 13: importance
                "\"mute\" INTEGER NOT NULL );"); // 14: mute
        // Enforces one conversation row per target and targetType, so a second insert of the same
        // pair violates this index; NULL targets are not constrained against each other.
        db.execSQL("CREATE UNIQUE INDEX " + "IDX_kwai_conversation_target_targetType" + //
                " ON \"kwai_conversation\"" + //
                " (\"target\" ASC,\"targetType\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"kwai_conversation\"";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, MessageInfo entity) {
        // Clearing first keeps the nullable parameters skipped below as NULL, instead of holding
        // values bound for a previous entity.
        stmt.clearBindings();

        Long id = entity.clientSeq;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String target = entity.targetId;
        if (target != null) {
            stmt.bindString(2, target);
        }
        // Fields go to columns by position, not by name: readStatus fills unreadCount, timestamp
        // fills updatedTime, flags fills priority and subType fills categoryId.
        stmt.bindLong(3, entity.targetType);
        stmt.bindLong(4, entity.readStatus);
        stmt.bindLong(5, entity.timestamp);
        stmt.bindLong(6, entity.flags);
        stmt.bindLong(7, entity.subType);

        MsgContent lastMessage = entity.content;
        if (lastMessage != null) {
            // Only the encoded bytes are stored; readEntity relies on decodeMsgContent to rebuild
            // the content from the same blob.
            stmt.bindBlob(8, contentConverter.encodeMsgContent(lastMessage));
        }
        // sendStatus fills accountType, deliveryStatus fills jumpCategoryId, extraData fills draft
        // and sendTime fills targetReadSeqId.
        stmt.bindLong(9, entity.sendStatus);
        stmt.bindLong(10, entity.deliveryStatus);
        String draft = entity.extraData;
        if (draft != null) {
            stmt.bindString(11, draft);
        }

        stmt.bindLong(12, entity.sendTime);

        List<KwaiRemindBody> reminders = entity.remindList;
        if (reminders != null) {
            stmt.bindBlob(13, remindConverter.encode(reminders));
        }
        // The importance column takes the value that computeRemindFlags returns at write time,
        // while readEntity loads that column into the remindFlags field; localFlags fills mute.
        stmt.bindLong(14, entity.computeRemindFlags());
        stmt.bindLong(15, entity.localFlags);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, MessageInfo entity) {
        // Mirrors the DatabaseStatement overload for raw Android statements; a change to one
        // binding must be made in both.
        stmt.clearBindings();

        Long id = entity.clientSeq;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String target = entity.targetId;
        if (target != null) {
            stmt.bindString(2, target);
        }
        stmt.bindLong(3, entity.targetType);
        stmt.bindLong(4, entity.readStatus);
        stmt.bindLong(5, entity.timestamp);
        stmt.bindLong(6, entity.flags);
        stmt.bindLong(7, entity.subType);
        MsgContent lastMessage = entity.content;
        if (lastMessage != null) {
            stmt.bindBlob(8, contentConverter.encodeMsgContent(lastMessage));
        }
        stmt.bindLong(9, entity.sendStatus);
        stmt.bindLong(10, entity.deliveryStatus);

        String draft = entity.extraData;
        if (draft != null) {
            stmt.bindString(11, draft);
        }

        stmt.bindLong(12, entity.sendTime);

        List<KwaiRemindBody> reminders = entity.remindList;
        if (reminders != null) {
            stmt.bindBlob(13, remindConverter.encode(reminders));
        }
        stmt.bindLong(14, entity.computeRemindFlags());
        stmt.bindLong(15, entity.localFlags);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MessageInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, each read at offset plus its ordinal; with offset 0, for
        // instance, the lastContent blob comes from cursor column 7 and the reminder blob from
        // column 12.
        MessageInfo entity = new MessageInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // clientSeq
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // target
                cursor.getInt(offset + 2), // targetType
                cursor.getInt(offset + 3), // readStatus
                cursor.getLong(offset + 4), // timestamp
                cursor.getInt(offset + 5), // flags
                cursor.getInt(offset + 6), // subType
                cursor.isNull(offset + 7) ? null : contentConverter.decodeMsgContent(cursor.getBlob(offset + 7)), // content
                cursor.getInt(offset + 8), // sendStatus
                cursor.getInt(offset + 9), // deliveryStatus
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extraData
                cursor.getLong(offset + 11), // sendTime
                cursor.isNull(offset + 12) ? null : remindConverter.decode(cursor.getBlob(offset + 12)), // remindList
                cursor.getInt(offset + 13), // remindFlags
                cursor.getInt(offset + 14) // localFlags
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MessageInfo entity, int offset) {
        // Refreshes an existing instance in place using the same positional mapping as the
        // constructor call above, replacing content and remindList with newly decoded objects or
        // null.
        entity.clientSeq = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.targetId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.targetType = cursor.getInt(offset + 2);
        entity.readStatus = cursor.getInt(offset + 3);
        entity.timestamp = cursor.getLong(offset + 4);
        entity.flags = cursor.getInt(offset + 5);
        entity.subType = cursor.getInt(offset + 6);
        entity.content = cursor.isNull(offset + 7) ? null : contentConverter.decodeMsgContent(cursor.getBlob(offset + 7));
        entity.sendStatus = cursor.getInt(offset + 8);
        entity.deliveryStatus = cursor.getInt(offset + 9);
        entity.extraData = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.sendTime = cursor.getLong(offset + 11);
        entity.remindList = cursor.isNull(offset + 12) ? null : remindConverter.decode(cursor.getBlob(offset + 12));
        entity.remindFlags = cursor.getInt(offset + 13);
        entity.localFlags = cursor.getInt(offset + 14);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long updateKeyAfterInsert(MessageInfo entity, long rowId) {
        // Stores the rowid that SQLite assigned as clientSeq, so an entity inserted without a key
        // gets one and hasKey becomes true.
        entity.clientSeq = rowId;
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MessageInfo entity) {
        if (entity != null) {
            return entity.clientSeq;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageInfo entity) {
        // True only once clientSeq is set, either by the caller or by updateKeyAfterInsert after
        // an insert.
        return entity.clientSeq != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
