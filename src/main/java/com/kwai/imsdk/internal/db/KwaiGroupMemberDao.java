/*
 * Maps KwaiGroupMember objects to rows of the kwai_group_member SQLite table through greenDAO.
 * Properties fixes each field's ordinal and column name. createTable builds the table and a unique
 * index over groupId and userId. bindValues writes an entity into 13 statement parameters, and
 * readKey/readEntity read a row back from a cursor starting at a given offset. Column order in the
 * CREATE statement, the bind index (ordinal + 1) and the cursor offset (offset + ordinal) must all
 * stay in step, because adding or reordering a column in only one place shifts every later value.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.internal.entity.KwaiGroupMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class KwaiGroupMemberDao extends AbstractDao<KwaiGroupMember, String> {

  /**
   * The same name also appears as a quoted literal in createTable and dropTable, so renaming the
   * table means changing all three.
   */
  public static final String TABLENAME = "kwai_group_member";

  /**
   * Properties of entity KwaiGroupMember.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * Only this property has pk set to true, which makes the text ID column the key. The entity
     * supplies its value, and SQLite never generates it.
     */
    public final static Property Id = new Property(0, String.class, "id", true, "ID");
    public final static Property GroupId = new Property(1, String.class, "groupId", false, "groupId");
    public final static Property AppId = new Property(2, int.class, "appId", false, "appId");
    public final static Property UserId = new Property(3, String.class, "userId", false, "userId");
    public final static Property NickName = new Property(4, String.class, "nickName", false, "nickName");
    /**
     * Boxed Long fields map to nullable INTEGER columns, while primitive int and boolean fields
     * map to NOT NULL columns.
     */
    public final static Property JoinTime = new Property(5, Long.class, "joinTime", false, "joinTime");
    public final static Property Status = new Property(6, int.class, "status", false, "status");
    public final static Property InvitedUserId = new Property(7, String.class, "invitedUserId", false, "invitedUserId");
    /**
     * A boolean is stored in an INTEGER column as 1 or 0 and is read back as true when the value
     * is nonzero.
     */
    public final static Property AntiDisturbing = new Property(8, boolean.class, "antiDisturbing", false, "antiDisturbing");
    public final static Property CreateTime = new Property(9, Long.class, "createTime", false, "createTime");
    public final static Property UpdateTime = new Property(10, Long.class, "updateTime", false, "updateTime");
    public final static Property SilenceDeadline = new Property(11, Long.class, "silenceDeadline", false, "silenceDeadline");
    public final static Property Role = new Property(12, int.class, "role", false, "role");
  }

  public KwaiGroupMemberDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db) {
    StringBuilder stringBuilder = new StringBuilder();
    // There is no IF NOT EXISTS clause, so execSQL fails if the table already exists.
    stringBuilder.append("CREATE TABLE ").append(
            "")
            .append("\"kwai_group_member\" (" + //
                    "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                    "\"groupId\" TEXT," + // 1: groupId
                    "\"appId\" INTEGER NOT NULL ," + // 2: appId
                    "\"userId\" TEXT," + // 3: userId
                    "\"nickName\" TEXT," + // 4: nickName
                    "\"joinTime\" INTEGER," + // 5: joinTime
                    "\"status\" INTEGER NOT NULL ," + // 6: status
                    "\"invitedUserId\" TEXT," + // 7: invitedUserId
                    "\"antiDisturbing\" INTEGER NOT NULL ," + // 8: antiDisturbing
                    "\"createTime\" INTEGER," + // 9: createTime
                    "\"updateTime\" INTEGER," + // 10: updateTime
                    "\"silenceDeadline\" INTEGER," + // 11: silenceDeadline
                    "\"role\" INTEGER NOT NULL );"); // 12: role
    db.execSQL(stringBuilder.toString());
    StringBuilder stringBuilder1 = new StringBuilder();
    // The UNIQUE index rejects a second row with the same groupId and userId pair, even when its
    // ID differs. SQLite treats NULLs as distinct here, so rows whose groupId or userId is null
    // are not held to this rule.
    stringBuilder1.append("CREATE UNIQUE INDEX ")
            .append("")
            .append("IDX_kwai_group_member_groupId_DESC_userId_DESC ON \"kwai_group_member\" (\"groupId\" DESC,\"userId\" DESC);");
    db.execSQL(stringBuilder1.toString());
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db) {
    StringBuilder stringBuilder = new StringBuilder();
    // IF EXISTS makes dropping a table that was never created a no-op rather than an error.
    stringBuilder.append("DROP TABLE IF EXISTS ");
    stringBuilder.append("\"kwai_group_member\"");
    String sql = stringBuilder.toString();
    db.execSQL(sql);
  }

  @Override
  public void bindValues(DatabaseStatement stmt, KwaiGroupMember entity) {
    // Statements are reused across entities. Clearing first means any null field left unbound
    // reads as NULL, rather than keeping the previous entity's value.
    stmt.clearBindings();
 
    // The id is bound with no null check because the column is the NOT NULL primary key and every
    // row needs it.
    stmt.bindString(1, entity.id);
 
    String groupId = entity.groupId;
    if (groupId != null) {
      stmt.bindString(2, groupId);
    }
    // appId, status and role are primitives, so they are always bound. This matches their NOT NULL
    // columns.
    stmt.bindLong(3, entity.appId);
 
    String userId = entity.userId;
    if (userId != null) {
      stmt.bindString(4, userId);
    }
 
    String nickName = entity.nickName;
    if (nickName != null) {
      stmt.bindString(5, nickName);
    }
 
    Long joinTime = entity.joinTime;
    if (joinTime != null) {
      stmt.bindLong(6, joinTime);
    }
    stmt.bindLong(7, entity.status);
 
    String invitedUserId = entity.invitedUserId;
    if (invitedUserId != null) {
      stmt.bindString(8, invitedUserId);
    }
    // For example, true is bound as 1 and false as 0, matching the getShort(...) != 0 read in
    // readEntity.
    stmt.bindLong(9, entity.antiDisturbing ? 1L: 0L);
 
    Long createTime = entity.createTime;
    if (createTime != null) {
      stmt.bindLong(10, createTime);
    }
 
    Long updateTime = entity.updateTime;
    if (updateTime != null) {
      stmt.bindLong(11, updateTime);
    }
 
    Long silenceDeadline = entity.silenceDeadline;
    if (silenceDeadline != null) {
      stmt.bindLong(12, silenceDeadline);
    }
    stmt.bindLong(13, entity.role);
  }

  /**
   * This overload does the same binding for Android's SQLiteStatement, so any change to the
   * DatabaseStatement version must be made here too.
   */
  @Override
  public void bindValues(SQLiteStatement stmt, KwaiGroupMember entity) {
    stmt.clearBindings();
 
    stmt.bindString(1, entity.id);
 
    String groupId = entity.groupId;
    if (groupId != null) {
      stmt.bindString(2, groupId);
    }
    stmt.bindLong(3, entity.appId);
 
    String userId = entity.userId;
    if (userId != null) {
      stmt.bindString(4, userId);
    }
 
    String nickName = entity.nickName;
    if (nickName != null) {
      stmt.bindString(5, nickName);
    }
 
    Long joinTime = entity.joinTime;
    if (joinTime != null) {
      stmt.bindLong(6, joinTime);
    }
    stmt.bindLong(7, entity.status);
 
    String invitedUserId = entity.invitedUserId;
    if (invitedUserId != null) {
      stmt.bindString(8, invitedUserId);
    }
    stmt.bindLong(9, entity.antiDisturbing ? 1L: 0L);
 
    Long createTime = entity.createTime;
    if (createTime != null) {
      stmt.bindLong(10, createTime);
    }
 
    Long updateTime = entity.updateTime;
    if (updateTime != null) {
      stmt.bindLong(11, updateTime);
    }
 
    Long silenceDeadline = entity.silenceDeadline;
    if (silenceDeadline != null) {
      stmt.bindLong(12, silenceDeadline);
    }
    stmt.bindLong(13, entity.role);
  }

  @Override
  public String readKey(Cursor cursor, int offset) {
    // The offset lets this row start partway through a wider cursor. The key is always in the
    // first column of that span.
    return cursor.getString(offset + 0);  // id
  }

  /**
   * @inheritdoc
   */
  @Override
  public KwaiGroupMember readEntity(Cursor cursor, int offset) {
    // Arguments follow the entity constructor's parameter order, which is the property ordinals 0
    // to 12. Nullable columns go through isNull first, so a stored NULL becomes null rather than a
    // numeric or empty default.
    KwaiGroupMember entity = new KwaiGroupMember( //
        cursor.getString(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
        cursor.getInt(offset + 2), // appId
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
        cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // joinTime
        cursor.getInt(offset + 6), // status
        cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // invitedUserId
        cursor.getShort(offset + 8) != 0, // antiDisturbing
        cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTime
        cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // updateTime
        cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // silenceDeadline
        cursor.getInt(offset + 12) // role
    );
    return entity;
  }

  /**
   * @inheritdoc
   */
  @Override
  public void readEntity(Cursor cursor, KwaiGroupMember entity, int offset) {
    // This refills an existing instance in place and uses the same offsets as the constructing
    // overload, so the two must change together.
    entity.id = cursor.getString(offset + 0);
    entity.groupId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    entity.appId = cursor.getInt(offset + 2);
    entity.userId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.nickName = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    // A NULL column yields null. Otherwise the long is boxed, so a stored 0 stays 0 rather than
    // becoming null.
    entity.joinTime = cursor.isNull(offset + 5) ? null : Long.valueOf(cursor.getLong(offset + 5));
    entity.status = cursor.getInt(offset + 6);
    entity.invitedUserId = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    // Any nonzero stored value reads as true. For example, 1 gives true and 0 gives false.
    entity.antiDisturbing = cursor.getShort(offset + 8) != 0;
    entity.createTime = cursor.isNull(offset + 9) ? null : Long.valueOf(cursor.getLong(offset + 9));
    entity.updateTime = cursor.isNull(offset + 10) ? null : Long.valueOf(cursor.getLong(offset + 10));
    entity.silenceDeadline = cursor.isNull(offset + 11) ? null : Long.valueOf(cursor.getLong(offset + 11));
    entity.role = cursor.getInt(offset + 12);
  }

  /**
   * @inheritdoc
   */
  @Override
  public String updateKeyAfterInsert(KwaiGroupMember entity, long rowId) {
    // rowId is ignored. The key is the text id the entity already carries, so nothing is copied
    // back after an insert.
    return entity.id;
  }

  /**
   * @inheritdoc
   */
  @Override
  public String getKey(KwaiGroupMember entity) {
    // A null entity returns a null key instead of throwing.
    if (entity != null) {
      return entity.id;
    } else {
      return null;
    }
  }

  @Override
  public boolean hasKey(KwaiGroupMember entity) {
    // Every call throws UnsupportedOperationException instead of reporting whether id is set.
    throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
  }

  @Override
  public final boolean isEntityUpdateable() {
    // Returning true declares that entity instances may be overwritten in place, as the
    // three-argument readEntity does.
    return true;
  }

}
