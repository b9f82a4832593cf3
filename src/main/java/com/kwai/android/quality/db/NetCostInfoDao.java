/*
 * Maps NetCostInfo network-timing records to and from rows of the NET_COST_INFO SQLite table
 * through greenDAO's AbstractDao. The Properties ordinals, the column order in createTable, the
 * 1-based bind indexes in both bindValues overloads and the 0-based cursor offsets in both
 * readEntity methods all describe the same 34 columns in the same order. Adding, removing or
 * moving a column therefore means changing all of them together. Writes go through bindValues and
 * then updateKeyAfterInsert, which copies the new row id back into the entity; reads go through
 * readKey and readEntity. The DNS result list is packed into one text column by dnsConverter on
 * write and unpacked by it on read.
 */
package com.kwai.android.quality.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.kwai.event.impl.quality.net.NetCostInfo;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is the nullable Long _id; a null id marks an entity that has not been inserted yet,
 * and hasKey reports false for it.
 */
public class NetCostInfoDao extends AbstractDao<NetCostInfo, Long> {

    /**
     * The same table name is written out literally in createTable and dropTable, which do not use
     * this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "NET_COST_INFO";
    /**
     * One converter instance is shared by both bindValues overloads and both readEntity methods,
     * so the text written for mDnsResult is parsed back by the same converter type.
     */
    private final NetCostInfo.DnsConverter dnsConverter = new NetCostInfo.DnsConverter();

    /**
     * Each Property gives its ordinal, the Java type, the entity field name, whether it is the
     * primary key and the column name. The ordinal equals the cursor column index relative to
     * offset, and it is one less than the statement bind index. Only Id is marked as the key.
     */
    public static class Properties {
        /**
         * Long rather than long, so the id can be null before insertion; it maps to _id, the
         * AUTOINCREMENT primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MSystemTimeMills = new Property(1, long.class, "mSystemTimeMills", false, "M_SYSTEM_TIME_MILLS");
        public final static Property MRequestUrl = new Property(2, String.class, "mRequestUrl", false, "M_REQUEST_URL");
        public final static Property MDnsDomain = new Property(3, String.class, "mDnsDomain", false, "M_DNS_DOMAIN");
        /**
         * Declared as String although the entity holds a List<String>, because the column stores
         * the converter's text form of the list.
         */
        public final static Property MDnsResult = new Property(4, String.class, "mDnsResult", false, "M_DNS_RESULT");
        public final static Property MCallStartTs = new Property(5, long.class, "mCallStartTs", false, "M_CALL_START_TS");
        public final static Property MConnectStartTs = new Property(6, long.class, "mConnectStartTs", false, "M_CONNECT_START_TS");
        public final static Property MSecureConnectStartTs = new Property(7, long.class, "mSecureConnectStartTs", false, "M_SECURE_CONNECT_START_TS");
        public final static Property MSecureConnectEndTs = new Property(8, long.class, "mSecureConnectEndTs", false, "M_SECURE_CONNECT_END_TS");
        public final static Property MConnectEndTs = new Property(9, long.class, "mConnectEndTs", false, "M_CONNECT_END_TS");
        public final static Property MCallEndTs = new Property(10, long.class, "mCallEndTs", false, "M_CALL_END_TS");
        public final static Property MDnsStartTs = new Property(11, long.class, "mDnsStartTs", false, "M_DNS_START_TS");
        public final static Property MDnsEndTs = new Property(12, long.class, "mDnsEndTs", false, "M_DNS_END_TS");
        /**
         * Boolean properties are stored as INTEGER 1 or 0 and read back as true for any non-zero
         * value.
         */
        public final static Property MConnectIsSuccess = new Property(13, boolean.class, "mConnectIsSuccess", false, "M_CONNECT_IS_SUCCESS");
        public final static Property MConnectionAcquiredTs = new Property(14, long.class, "mConnectionAcquiredTs", false, "M_CONNECTION_ACQUIRED_TS");
        public final static Property MConnectionReleaseTs = new Property(15, long.class, "mConnectionReleaseTs", false, "M_CONNECTION_RELEASE_TS");
        public final static Property MRequestHeaderStartTs = new Property(16, long.class, "mRequestHeaderStartTs", false, "M_REQUEST_HEADER_START_TS");
        public final static Property MRequestHeaderEndTs = new Property(17, long.class, "mRequestHeaderEndTs", false, "M_REQUEST_HEADER_END_TS");
        public final static Property MRequestBodyStartTs = new Property(18, long.class, "mRequestBodyStartTs", false, "M_REQUEST_BODY_START_TS");
        public final static Property MRequestBodyEndTs = new Property(19, long.class, "mRequestBodyEndTs", false, "M_REQUEST_BODY_END_TS");
        public final static Property MRequestIsSuccess = new Property(20, boolean.class, "mRequestIsSuccess", false, "M_REQUEST_IS_SUCCESS");
        public final static Property MResponseHeaderStartTs = new Property(21, long.class, "mResponseHeaderStartTs", false, "M_RESPONSE_HEADER_START_TS");
        public final static Property MResponseHeaderEndTs = new Property(22, long.class, "mResponseHeaderEndTs", false, "M_RESPONSE_HEADER_END_TS");
        public final static Property MResponseBodyStartTs = new Property(23, long.class, "mResponseBodyStartTs", false, "M_RESPONSE_BODY_START_TS");
        public final static Property MResponseBodyEndTs = new Property(24, long.class, "mResponseBodyEndTs", false, "M_RESPONSE_BODY_END_TS");
        public final static Property MResponseIsSuccess = new Property(25, boolean.class, "mResponseIsSuccess", false, "M_RESPONSE_IS_SUCCESS");
        public final static Property MCallIsSuccess = new Property(26, boolean.class, "mCallIsSuccess", false, "M_CALL_IS_SUCCESS");
        public final static Property MExceptionMsg = new Property(27, String.class, "mExceptionMsg", false, "M_EXCEPTION_MSG");
        /**
         * An int property: it is widened to long when bound and read back with getInt.
         */
        public final static Property MResponseCode = new Property(28, int.class, "mResponseCode", false, "M_RESPONSE_CODE");
        public final static Property IsCallCancel = new Property(29, boolean.class, "isCallCancel", false, "IS_CALL_CANCEL");
        public final static Property MNetType = new Property(30, String.class, "mNetType", false, "M_NET_TYPE");
        public final static Property MNetSpeed = new Property(31, long.class, "mNetSpeed", false, "M_NET_SPEED");
        public final static Property MRequestContentLength = new Property(32, long.class, "mRequestContentLength", false, "M_REQUEST_CONTENT_LENGTH");
        public final static Property MResponseContentLength = new Property(33, long.class, "mResponseContentLength", false, "M_RESPONSE_CONTENT_LENGTH");
    }


    /**
     * Built by NetCostInfoDaoSession with that session's own cloned config, so this DAO's identity
     * scope belongs to that one session.
     */
    public NetCostInfoDao(DaoConfig config, NetCostInfoDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        StringBuilder constraint = new StringBuilder("");

        // Nullable Java types (the Long id and the String and List columns) become columns without
        // NOT NULL, while each primitive becomes INTEGER NOT NULL. That is why readEntity checks
        // isNull only at offsets 0, 2, 3, 4, 27 and 30. AUTOINCREMENT makes SQLite pick each new
        // _id larger than any used before in this table, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_COST_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_SYSTEM_TIME_MILLS\" INTEGER NOT NULL ," + // 1: mSystemTimeMills
                "\"M_REQUEST_URL\" TEXT," + // 2: mRequestUrl
                "\"M_DNS_DOMAIN\" TEXT," + // 3: mDnsDomain
                "\"M_DNS_RESULT\" TEXT," + // 4: mDnsResult
                "\"M_CALL_START_TS\" INTEGER NOT NULL ," + // 5: mCallStartTs
                "\"M_CONNECT_START_TS\" INTEGER NOT NULL ," + // 6: mConnectStartTs
                "\"M_SECURE_CONNECT_START_TS\" INTEGER NOT NULL ," + // 7: mSecureConnectStartTs
                "\"M_SECURE_CONNECT_END_TS\" INTEGER NOT NULL ," + // 8: mSecureConnectEndTs
                "\"M_CONNECT_END_TS\" INTEGER NOT NULL ," + // 9: mConnectEndTs
                "\"M_CALL_END_TS\" INTEGER NOT NULL ," + // 10: mCallEndTs
                "\"M_DNS_START_TS\" INTEGER NOT NULL ," + // 11: mDnsStartTs
                "\"M_DNS_END_TS\" INTEGER NOT NULL ," + // 12: mDnsEndTs
                "\"M_CONNECT_IS_SUCCESS\" INTEGER NOT NULL ," + // 13: mConnectIsSuccess
                "\"M_CONNECTION_ACQUIRED_TS\" INTEGER NOT NULL ," + // 14: mConnectionAcquiredTs
                "\"M_CONNECTION_RELEASE_TS\" INTEGER NOT NULL ," + // 15: mConnectionReleaseTs
                "\"M_REQUEST_HEADER_START_TS\" INTEGER NOT NULL ," + // 16: mRequestHeaderStartTs
                "\"M_REQUEST_HEADER_END_TS\" INTEGER NOT NULL ," + // 17: mRequestHeaderEndTs
                "\"M_REQUEST_BODY_START_TS\" INTEGER NOT NULL ," + // 18: mRequestBodyStartTs
                "\"M_REQUEST_BODY_END_TS\" INTEGER NOT NULL ," + // 19: mRequestBodyEndTs
                "\"M_REQUEST_IS_SUCCESS\" INTEGER NOT NULL ," + // 20: mRequestIsSuccess
                "\"M_RESPONSE_HEADER_START_TS\" INTEGER NOT NULL ," + // 21: mResponseHeaderStartTs
                "\"M_RESPONSE_HEADER_END_TS\" INTEGER NOT NULL ," + // 22: mResponseHeaderEndTs
                "\"M_RESPONSE_BODY_START_TS\" INTEGER NOT NULL ," + // 23: mResponseBodyStartTs
                "\"M_RESPONSE_BODY_END_TS\" INTEGER NOT NULL ," + // 24: mResponseBodyEndTs
                "\"M_RESPONSE_IS_SUCCESS\" INTEGER NOT NULL ," + // 25: mResponseIsSuccess
                "\"M_CALL_IS_SUCCESS\" INTEGER NOT NULL ," + // 26: mCallIsSuccess
                "\"M_EXCEPTION_MSG\" TEXT," + // 27: mExceptionMsg
                "\"M_RESPONSE_CODE\" INTEGER NOT NULL ," + // 28: mResponseCode
                "\"IS_CALL_CANCEL\" INTEGER NOT NULL ," + // 29: isCallCancel
                "\"M_NET_TYPE\" TEXT," + // 30: mNetType
                "\"M_NET_SPEED\" INTEGER NOT NULL ," + // 31: mNetSpeed
                "\"M_REQUEST_CONTENT_LENGTH\" INTEGER NOT NULL ," + // 32: mRequestContentLength
                "\"M_RESPONSE_CONTENT_LENGTH\" INTEGER NOT NULL );"); // 33: mResponseContentLength
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        // IF EXISTS lets dropAllTables run on a database where the table was never created,
        // without failing.
        String sql = "DROP TABLE IF EXISTS \"NET_COST_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Bind indexes are 1-based and equal the Property ordinal plus one; for example, MDnsResult
     * with ordinal 4 binds at 5, and MResponseCode with ordinal 28 binds at 29. This overload
     * serves statements made through greenDAO's Database abstraction, and the SQLiteStatement
     * overload below must bind exactly the same way.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, NetCostInfo entity) {
        // A statement can be reused for many entities, so bindings left from the previous entity
        // are cleared first. Any slot skipped below for a null value then holds SQL NULL instead
        // of a stale value.
        stmt.clearBindings();

        Long id = entity.getId();
        // When id is null, slot 1 stays NULL, and SQLite assigns a fresh row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMSystemTimeMills());

        String mRequestUrl = entity.getMRequestUrl();
        if (mRequestUrl != null) {
            stmt.bindString(3, mRequestUrl);
        }

        String mDnsDomain = entity.getMDnsDomain();
        if (mDnsDomain != null) {
            stmt.bindString(4, mDnsDomain);
        }

        List<String> mDnsResult = entity.getMDnsResult();
        // A null list leaves the column NULL; readEntity turns that back into null without calling
        // the converter.
        if (mDnsResult != null) {
            stmt.bindString(5, dnsConverter.convertToDatabaseValue(mDnsResult));
        }
        stmt.bindLong(6, entity.getMCallStartTs());
        stmt.bindLong(7, entity.getMConnectStartTs());
        stmt.bindLong(8, entity.getMSecureConnectStartTs());
        stmt.bindLong(9, entity.getMSecureConnectEndTs());
        stmt.bindLong(10, entity.getMConnectEndTs());
        stmt.bindLong(11, entity.getMCallEndTs());
        stmt.bindLong(12, entity.getMDnsStartTs());
        stmt.bindLong(13, entity.getMDnsEndTs());
        // true binds 1 and false binds 0; the same rule applies to the other boolean columns at
        // 21, 26, 27 and 30.
        stmt.bindLong(14, entity.getMConnectIsSuccess() ? 1L : 0L);
        stmt.bindLong(15, entity.getMConnectionAcquiredTs());
        stmt.bindLong(16, entity.getMConnectionReleaseTs());
        stmt.bindLong(17, entity.getMRequestHeaderStartTs());
        stmt.bindLong(18, entity.getMRequestHeaderEndTs());
        stmt.bindLong(19, entity.getMRequestBodyStartTs());
        stmt.bindLong(20, entity.getMRequestBodyEndTs());
        stmt.bindLong(21, entity.getMRequestIsSuccess() ? 1L : 0L);
        stmt.bindLong(22, entity.getMResponseHeaderStartTs());
        stmt.bindLong(23, entity.getMResponseHeaderEndTs());
        stmt.bindLong(24, entity.getMResponseBodyStartTs());
        stmt.bindLong(25, entity.getMResponseBodyEndTs());
        stmt.bindLong(26, entity.getMResponseIsSuccess() ? 1L : 0L);
        stmt.bindLong(27, entity.getMCallIsSuccess() ? 1L : 0L);

        String mExceptionMsg = entity.getMExceptionMsg();
        if (mExceptionMsg != null) {
            stmt.bindString(28, mExceptionMsg);
        }
        stmt.bindLong(29, entity.getMResponseCode());
        stmt.bindLong(30, entity.getIsCallCancel() ? 1L : 0L);

        String mNetType = entity.getMNetType();
        if (mNetType != null) {
            stmt.bindString(31, mNetType);
        }
        stmt.bindLong(32, entity.getMNetSpeed());
        stmt.bindLong(33, entity.getMRequestContentLength());
        stmt.bindLong(34, entity.getMResponseContentLength());
    }

    /**
     * This overload does the same bindings for raw Android SQLiteStatement objects; any change to
     * the Database overload must be copied here index for index.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, NetCostInfo entity) {
        // Cleared for the same reason as in the Database overload, so null-skipped slots bind
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMSystemTimeMills());

        String mRequestUrl = entity.getMRequestUrl();
        if (mRequestUrl != null) {
            stmt.bindString(3, mRequestUrl);
        }

        String mDnsDomain = entity.getMDnsDomain();
        if (mDnsDomain != null) {
            stmt.bindString(4, mDnsDomain);
        }

        List<String> mDnsResult = entity.getMDnsResult();
        if (mDnsResult != null) {
            stmt.bindString(5, dnsConverter.convertToDatabaseValue(mDnsResult));
        }
        stmt.bindLong(6, entity.getMCallStartTs());
        stmt.bindLong(7, entity.getMConnectStartTs());
        stmt.bindLong(8, entity.getMSecureConnectStartTs());
        stmt.bindLong(9, entity.getMSecureConnectEndTs());
        stmt.bindLong(10, entity.getMConnectEndTs());
        stmt.bindLong(11, entity.getMCallEndTs());
        stmt.bindLong(12, entity.getMDnsStartTs());
        stmt.bindLong(13, entity.getMDnsEndTs());
        stmt.bindLong(14, entity.getMConnectIsSuccess() ? 1L : 0L);
        stmt.bindLong(15, entity.getMConnectionAcquiredTs());
        stmt.bindLong(16, entity.getMConnectionReleaseTs());
        stmt.bindLong(17, entity.getMRequestHeaderStartTs());
        stmt.bindLong(18, entity.getMRequestHeaderEndTs());
        stmt.bindLong(19, entity.getMRequestBodyStartTs());
        stmt.bindLong(20, entity.getMRequestBodyEndTs());
        stmt.bindLong(21, entity.getMRequestIsSuccess() ? 1L : 0L);
        stmt.bindLong(22, entity.getMResponseHeaderStartTs());
        stmt.bindLong(23, entity.getMResponseHeaderEndTs());
        stmt.bindLong(24, entity.getMResponseBodyStartTs());
        stmt.bindLong(25, entity.getMResponseBodyEndTs());
        stmt.bindLong(26, entity.getMResponseIsSuccess() ? 1L : 0L);
        stmt.bindLong(27, entity.getMCallIsSuccess() ? 1L : 0L);

        String mExceptionMsg = entity.getMExceptionMsg();
        if (mExceptionMsg != null) {
            stmt.bindString(28, mExceptionMsg);
        }
        stmt.bindLong(29, entity.getMResponseCode());
        stmt.bindLong(30, entity.getIsCallCancel() ? 1L : 0L);

        String mNetType = entity.getMNetType();
        if (mNetType != null) {
            stmt.bindString(31, mNetType);
        }
        stmt.bindLong(32, entity.getMNetSpeed());
        stmt.bindLong(33, entity.getMRequestContentLength());
        stmt.bindLong(34, entity.getMResponseContentLength());
    }

    /**
     * The key is column 0 of this entity's block of columns, shifted by offset when the cursor
     * holds other columns first; a NULL _id yields null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Arguments are passed by position and must follow the parameter order of the NetCostInfo
     * constructor, with each cursor offset equal to the Property ordinal. Only the nullable
     * columns check isNull. Booleans come back through getShort, so a stored 1 gives true and 0
     * gives false, and a NULL DNS result stays null without reaching the converter.
     */
    @Override
    public NetCostInfo readEntity(Cursor cursor, int offset) {
        NetCostInfo entity = new NetCostInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // mSystemTimeMills
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : dnsConverter.convertToEntityProperty(cursor.getString(offset + 4)),
                cursor.getLong(offset + 5),
                cursor.getLong(offset + 6),
                cursor.getLong(offset + 7),
                cursor.getLong(offset + 8),
                cursor.getLong(offset + 9),
                cursor.getLong(offset + 10),
                cursor.getLong(offset + 11),
                cursor.getLong(offset + 12),
                cursor.getShort(offset + 13) != 0,
                cursor.getLong(offset + 14),
                cursor.getLong(offset + 15),
                cursor.getLong(offset + 16),
                cursor.getLong(offset + 17),
                cursor.getLong(offset + 18),
                cursor.getLong(offset + 19),
                cursor.getShort(offset + 20) != 0,
                cursor.getLong(offset + 21),
                cursor.getLong(offset + 22),
                cursor.getLong(offset + 23),
                cursor.getLong(offset + 24),
                cursor.getShort(offset + 25) != 0,
                cursor.getShort(offset + 26) != 0,
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27),
                cursor.getInt(offset + 28),
                cursor.getShort(offset + 29) != 0,
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30),
                cursor.getLong(offset + 31),
                cursor.getLong(offset + 32),
                cursor.getLong(offset + 33)
        );
        return entity;
    }

    /**
     * Overwrites an existing entity in place from the same columns as the constructing readEntity,
     * so anyone holding this object sees the row's current values. Both readEntity methods must
     * read identical offsets; for example, mResponseCode sits at offset + 28 in each and at bind
     * index 29 in bindValues.
     */
    @Override
    public void readEntity(Cursor cursor, NetCostInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMSystemTimeMills(cursor.getLong(offset + 1));
        entity.setMRequestUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMDnsDomain(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMDnsResult(cursor.isNull(offset + 4) ? null : dnsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setMCallStartTs(cursor.getLong(offset + 5));
        entity.setMConnectStartTs(cursor.getLong(offset + 6));
        entity.setMSecureConnectStartTs(cursor.getLong(offset + 7));
        entity.setMSecureConnectEndTs(cursor.getLong(offset + 8));
        entity.setMConnectEndTs(cursor.getLong(offset + 9));
        entity.setMCallEndTs(cursor.getLong(offset + 10));
        entity.setMDnsStartTs(cursor.getLong(offset + 11));
        entity.setMDnsEndTs(cursor.getLong(offset + 12));
        entity.setMConnectIsSuccess(cursor.getShort(offset + 13) != 0);
        entity.setMConnectionAcquiredTs(cursor.getLong(offset + 14));
        entity.setMConnectionReleaseTs(cursor.getLong(offset + 15));
        entity.setMRequestHeaderStartTs(cursor.getLong(offset + 16));
        entity.setMRequestHeaderEndTs(cursor.getLong(offset + 17));
        entity.setMRequestBodyStartTs(cursor.getLong(offset + 18));
        entity.setMRequestBodyEndTs(cursor.getLong(offset + 19));
        entity.setMRequestIsSuccess(cursor.getShort(offset + 20) != 0);
        entity.setMResponseHeaderStartTs(cursor.getLong(offset + 21));
        entity.setMResponseHeaderEndTs(cursor.getLong(offset + 22));
        entity.setMResponseBodyStartTs(cursor.getLong(offset + 23));
        entity.setMResponseBodyEndTs(cursor.getLong(offset + 24));
        entity.setMResponseIsSuccess(cursor.getShort(offset + 25) != 0);
        entity.setMCallIsSuccess(cursor.getShort(offset + 26) != 0);
        entity.setMExceptionMsg(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setMResponseCode(cursor.getInt(offset + 28));
        entity.setIsCallCancel(cursor.getShort(offset + 29) != 0);
        entity.setMNetType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setMNetSpeed(cursor.getLong(offset + 31));
        entity.setMRequestContentLength(cursor.getLong(offset + 32));
        entity.setMResponseContentLength(cursor.getLong(offset + 33));
    }

    /**
     * Called after an insert with the row id SQLite produced. Writing it into the entity makes
     * hasKey true and lets later updates and deletes find the row; for example, an entity inserted
     * with a null id into a new, empty table gets rowId 1, and its id becomes 1.
     */
    @Override
    public Long updateKeyAfterInsert(NetCostInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NetCostInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NetCostInfo entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null entity
        // or get a NullPointerException.
        return entity.getId() != null;
    }

}
