/*
 * Maps KwaiGroupInfo objects to rows of the kwai_group_info SQLite table through greenDAO's
 * AbstractDao, keyed by the text groupId. createTable and dropTable manage the schema. The two
 * bindValues overloads copy an entity's 41 fields into statement parameters 1 to 41 when writing,
 * and the two readEntity overloads copy cursor columns offset to offset+40 back into an entity
 * when reading. Scalars pass through directly, booleans become 1 or 0, and location, the list
 * fields and the label list are stored as text through converter classes. The column order in
 * createTable, the Properties ordinals, the bind indices and the cursor offsets must all stay
 * aligned.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.group.GroupLabel;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "kwai_group_info".
 */
public class KwaiGroupInfoDao extends AbstractDao<KwaiGroupInfo, String> {

    /**
     * Table name used by greenDAO for this DAO; the same literal is also written out inside
     * createTable, dropTable and the index statement, so a rename has to change each of them.
     */
    public static final String TABLENAME = "kwai_group_info";

    /**
     * Properties of entity KwaiGroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, field name, primary-key flag and column
         * name; ordinal n is column n in createTable, bind index n+1 in bindValues and cursor
         * offset+n in readEntity. GroupId, ordinal 0, is the only property flagged as primary key.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "groupId");
        /**
         * Apart from GroupId, primitive types such as int and boolean match NOT NULL columns in
         * createTable, while String and Long match nullable ones, which is why readEntity reads
         * the primitive ones without an isNull check.
         */
        public final static Property AppId = new Property(1, int.class, "appId", false, "appId");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "groupName");
        public final static Property MasterId = new Property(3, String.class, "masterId", false, "masterId");
        public final static Property GroupStatus = new Property(4, int.class, "groupStatus", false, "groupStatus");
        public final static Property Description = new Property(5, String.class, "description", false, "description");
        public final static Property JoinPermission = new Property(6, int.class, "joinPermission", false, "joinPermission");
        public final static Property InvitePermission = new Property(7, int.class, "invitePermission", false, "invitePermission");
        /**
         * CreateTime, LastUpdateTime and JoinTime are boxed Long so that a NULL column can come
         * back as null instead of 0.
         */
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "createTime");
        public final static Property LastUpdateTime = new Property(9, Long.class, "lastUpdateTime", false, "lastUpdateTime");
        public final static Property GroupType = new Property(10, int.class, "groupType", false, "groupType");
        public final static Property ForbiddenState = new Property(11, int.class, "forbiddenState", false, "forbiddenState");
        /**
         * Boolean properties live in INTEGER columns, written as 1 or 0 by bindValues.
         */
        public final static Property AntiDisturbing = new Property(12, boolean.class, "antiDisturbing", false, "antiDisturbing");
        public final static Property MemberCount = new Property(13, int.class, "memberCount", false, "memberCount");
        public final static Property MaxMemberCount = new Property(14, int.class, "maxMemberCount", false, "maxMemberCount");
        public final static Property MaxManagerCount = new Property(15, int.class, "maxManagerCount", false, "maxManagerCount");
        public final static Property NickName = new Property(16, String.class, "nickName", false, "nickName");
        public final static Property OnlyAdminRemindAll = new Property(17, boolean.class, "onlyAdminRemindAll", false, "onlyAdminRemindAll");
        public final static Property OnlyAdminUpdateSetting = new Property(18, boolean.class, "onlyAdminUpdateSetting", false, "onlyAdminUpdateSetting");
        public final static Property InviterUid = new Property(19, String.class, "inviterUid", false, "inviterUid");
        public final static Property Role = new Property(20, int.class, "role", false, "role");
        public final static Property JoinTime = new Property(21, Long.class, "joinTime", false, "joinTime");
        public final static Property Extra = new Property(22, String.class, "extra", false, "extra");
        public final static Property Tag = new Property(23, String.class, "tag", false, "tag");
        /**
         * Field and column names differ here: the groupNo field is stored in column groupNumber,
         * so hand-written SQL must use the column name. GroupBackName, GroupBackNamePY,
         * GroupBackNameAbbr and GroupLabelList are renamed the same way.
         */
        public final static Property GroupNo = new Property(24, String.class, "groupNo", false, "groupNumber");
        public final static Property Introduction = new Property(25, String.class, "introduction", false, "introduction");
        public final static Property GroupHeadUrl = new Property(26, String.class, "groupHeadUrl", false, "groupHeadUrl");
        public final static Property GroupBackName = new Property(27, String.class, "groupBackName", false, "defaultGroupName");
        public final static Property GroupNamePY = new Property(28, String.class, "groupNamePY", false, "groupNamePY");
        public final static Property GroupNameAbbr = new Property(29, String.class, "groupNameAbbr", false, "groupNameAbbr");
        public final static Property GroupBackNamePY = new Property(30, String.class, "groupBackNamePY", false, "defaultGroupNamePY");
        public final static Property GroupBackNameAbbr = new Property(31, String.class, "groupBackNameAbbr", false, "defaultGroupNameAbbr");
        /**
         * Typed String because the column holds text; the entity field is a GroupLocation
         * converted by locationConverter on both read and write.
         */
        public final static Property Location = new Property(32, String.class, "location", false, "location");
        public final static Property MemberStatus = new Property(33, int.class, "memberStatus", false, "memberStatus");
        public final static Property IsMuteAll = new Property(34, boolean.class, "isMuteAll", false, "isMuteAll");
        /**
         * The list-valued properties from here to GroupLabelList are declared as String because
         * each list is flattened into a single TEXT column by the converters.
         */
        public final static Property CanTalkUsers = new Property(35, String.class, "canTalkUsers", false, "canTalkUsers");
        public final static Property KeepSilenceUsers = new Property(36, String.class, "keepSilenceUsers", false, "keepSilenceUsers");
        public final static Property TopMembers = new Property(37, String.class, "topMembers", false, "topMembers");
        public final static Property MultiForbiddenState = new Property(38, String.class, "multiForbiddenState", false, "multiForbiddenState");
        public final static Property ManagerId = new Property(39, String.class, "managerId", false, "managerId");
        /**
         * Highest ordinal, 40; a new column would take ordinal 41, bind index 42 and cursor
         * offset+41, and needs matching changes in createTable, both bindValues overloads and both
         * readEntity overloads.
         */
        public final static Property GroupLabelList = new Property(40, String.class, "groupLabelList", false, "groupLabelIds");
    }

    /**
     * Converter instances are used by the readEntity overloads to parse column text back into
     * objects; the write side calls static methods on the converter classes, except for location,
     * which uses this instance in both directions.
     */
    private final GroupLocationConverter locationConverter = new GroupLocationConverter();
    /**
     * canTalkUsers, keepSilenceUsers, topMembers and managerId each get their own
     * StringListConverter, although each is read through the same parseStrings method.
     */
    private final StringListConverter canTalkUsersConverter = new StringListConverter();
    private final StringListConverter keepSilenceUsersConverter = new StringListConverter();
    private final StringListConverter topMembersConverter = new StringListConverter();
    /**
     * Parses the multiForbiddenState column with parseIntegerList; writing uses the static
     * joinIntegerList.
     */
    private final IntegerListConverter multiForbiddenStateConverter = new IntegerListConverter();
    private final StringListConverter managerIdConverter = new StringListConverter();
    /**
     * Reads the groupLabelIds column into a list of GroupLabel; writing uses the static
     * toGroupLabelJson.
     */
    private final GroupLabelListConverter groupLabelListConverter = new GroupLabelListConverter();


    /**
     * Hands the DaoConfig and DaoSession to AbstractDao unchanged; the converter fields above are
     * the only state this class adds.
     */
    public KwaiGroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        StringBuilder constraint = new StringBuilder("");
        // Column order here must match the Properties ordinals, because bindValues and readEntity
        // address columns by position. INTEGER NOT NULL columns back the int and boolean fields,
        // while nullable TEXT and INTEGER columns back the String, Long, location and list fields,
        // so a null in those fields is stored as SQL NULL. A plain CREATE TABLE raises an error
        // when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"kwai_group_info\" (" +
                "\"groupId\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
                "\"appId\" INTEGER NOT NULL ," + // 1: appId
                "\"groupName\" TEXT," + // 2: groupName
                "\"masterId\" TEXT," + // 3: masterId
                "\"groupStatus\" INTEGER NOT NULL ," + // 4: groupStatus
                "\"description\" TEXT," + // 5: description
                "\"joinPermission\" INTEGER NOT NULL ," + // 6: joinPermission
                "\"invitePermission\" INTEGER NOT NULL ," + // 7: invitePermission
                "\"createTime\" INTEGER," + // 8: createTime
                "\"lastUpdateTime\" INTEGER," + // 9: lastUpdateTime
                "\"groupType\" INTEGER NOT NULL ," + // 10: groupType
                "\"forbiddenState\" INTEGER NOT NULL ," + // 11: forbiddenState
                "\"antiDisturbing\" INTEGER NOT NULL ," + // 12: antiDisturbing
                "\"memberCount\" INTEGER NOT NULL ," + // 13: memberCount
                "\"maxMemberCount\" INTEGER NOT NULL ," + // 14: maxMemberCount
                "\"maxManagerCount\" INTEGER NOT NULL ," + // 15: maxManagerCount
                "\"nickName\" TEXT," + // 16: nickName
                "\"onlyAdminRemindAll\" INTEGER NOT NULL ," + // 17: onlyAdminRemindAll
                "\"onlyAdminUpdateSetting\" INTEGER NOT NULL ," + // 18: onlyAdminUpdateSetting
                "\"inviterUid\" TEXT," + // 19: inviterUid
                "\"role\" INTEGER NOT NULL ," + // 20: role
                "\"joinTime\" INTEGER," + // 21: joinTime
                "\"extra\" TEXT," + // 22: extra
                "\"tag\" TEXT," + // 23: tag
                "\"groupNumber\" TEXT," + // 24: groupNo
                "\"introduction\" TEXT," + // 25: introduction
                "\"groupHeadUrl\" TEXT," + // 26: groupHeadUrl
                "\"defaultGroupName\" TEXT," + // 27: groupBackName
                "\"groupNamePY\" TEXT," + // 28: groupNamePY
                "\"groupNameAbbr\" TEXT," + // 29: groupNameAbbr
                "\"defaultGroupNamePY\" TEXT," + // 30: groupBackNamePY
                "\"defaultGroupNameAbbr\" TEXT," + // 31: groupBackNameAbbr
                "\"location\" TEXT," + // 32: location
                "\"memberStatus\" INTEGER NOT NULL ," + // 33: memberStatus
                "\"isMuteAll\" INTEGER NOT NULL ," + // 34: isMuteAll
                "\"canTalkUsers\" TEXT," + // 35: canTalkUsers
                "\"keepSilenceUsers\" TEXT," + // 36: keepSilenceUsers
                "\"topMembers\" TEXT," + // 37: topMembers
                "\"multiForbiddenState\" TEXT," + // 38: multiForbiddenState
                "\"managerId\" TEXT," + // 39: managerId
                "\"groupLabelIds\" TEXT);"); // 40: groupLabelList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_kwai_group_info_groupId ON \"kwai_group_info\"" +
                " (\"groupId\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        // IF EXISTS makes the drop a no-op when the table is absent, so calling it on a database
        // without the table does not fail.
        String sql = "DROP TABLE IF EXISTS \"kwai_group_info\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement for the greenDAO Database abstraction with the entity's values in column
     * order; the SQLiteStatement overload below does the same work, and both must change together.
     * Parameter k holds Properties ordinal k-1, so groupId goes to 1 and groupLabelList to 41.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, KwaiGroupInfo entity) {
        // Null fields below are skipped rather than bound, so clearing first makes a skipped
        // parameter SQL NULL; if the statement is reused, a value left from an earlier entity
        // would otherwise be written instead.
        stmt.clearBindings();
        // groupId is bound with no null check; its column is PRIMARY KEY NOT NULL, so the entity
        // must carry a groupId before it is written.
        stmt.bindString(1, entity.groupId);
        stmt.bindLong(2, entity.appId);

        // Nullable fields are bound only when non-null; a skipped parameter stays cleared and the
        // column is stored as SQL NULL.
        String groupName = entity.groupName;
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }

        String masterId = entity.masterId;
        if (masterId != null) {
            stmt.bindString(4, masterId);
        }
        stmt.bindLong(5, entity.groupStatus);

        String description = entity.description;
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.joinPermission);
        stmt.bindLong(8, entity.invitePermission);

        // The boxed Long is unboxed only after the null check, so a missing time leaves parameter
        // 9 unbound instead of throwing a NullPointerException.
        Long createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }

        Long lastUpdateTime = entity.lastUpdateTime;
        if (lastUpdateTime != null) {
            stmt.bindLong(10, lastUpdateTime);
        }
        stmt.bindLong(11, entity.groupType);
        stmt.bindLong(12, entity.forbiddenState);
        // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.antiDisturbing ? 1L : 0L);
        stmt.bindLong(14, entity.memberCount);
        stmt.bindLong(15, entity.maxMemberCount);
        stmt.bindLong(16, entity.maxManagerCount);

        String nickName = entity.nickName;
        if (nickName != null) {
            stmt.bindString(17, nickName);
        }
        stmt.bindLong(18, entity.onlyAdminRemindAll ? 1L : 0L);
        stmt.bindLong(19, entity.onlyAdminUpdateSetting ? 1L : 0L);

        String inviterUid = entity.inviterUid;
        if (inviterUid != null) {
            stmt.bindString(20, inviterUid);
        }
        stmt.bindLong(21, entity.role);

        Long joinTime = entity.joinTime;
        if (joinTime != null) {
            stmt.bindLong(22, joinTime);
        }

        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(23, extra);
        }

        String tag = entity.tag;
        if (tag != null) {
            stmt.bindString(24, tag);
        }

        String groupNo = entity.groupNo;
        if (groupNo != null) {
            stmt.bindString(25, groupNo);
        }

        String introduction = entity.introduction;
        if (introduction != null) {
            stmt.bindString(26, introduction);
        }

        String groupHeadUrl = entity.groupHeadUrl;
        if (groupHeadUrl != null) {
            stmt.bindString(27, groupHeadUrl);
        }

        String groupBackName = entity.groupBackName;
        if (groupBackName != null) {
            stmt.bindString(28, groupBackName);
        }

        String groupNamePY = entity.groupNamePY;
        if (groupNamePY != null) {
            stmt.bindString(29, groupNamePY);
        }

        String groupNameAbbr = entity.groupNameAbbr;
        if (groupNameAbbr != null) {
            stmt.bindString(30, groupNameAbbr);
        }

        String groupBackNamePY = entity.groupBackNamePY;
        if (groupBackNamePY != null) {
            stmt.bindString(31, groupBackNamePY);
        }

        String groupBackNameAbbr = entity.groupBackNameAbbr;
        if (groupBackNameAbbr != null) {
            stmt.bindString(32, groupBackNameAbbr);
        }

        // Location is stored as the string returned by toGroupLocationJson and parsed back by
        // parseGroupLocation in readEntity; a null location leaves parameter 33 unbound, so the
        // column is NULL.
        GroupLocation location = entity.location;
        if (location != null) {
            stmt.bindString(33, locationConverter.toGroupLocationJson(location));
        }
        stmt.bindLong(34, entity.memberStatus);
        stmt.bindLong(35, entity.isMuteAll ? 1L : 0L);

        // Each string list is flattened into one string by joinStrings and bound to its TEXT
        // column; a null list stays NULL, which readEntity maps back to null without calling the
        // parser.
        List<String> canTalkUsers = entity.canTalkUsers;
        if (canTalkUsers != null) {
            stmt.bindString(36, StringListConverter.joinStrings(canTalkUsers));
        }

        List<String> keepSilenceUsers = entity.keepSilenceUsers;
        if (keepSilenceUsers != null) {
            stmt.bindString(37, StringListConverter.joinStrings(keepSilenceUsers));
        }

        List<String> topMembers = entity.topMembers;
        if (topMembers != null) {
            stmt.bindString(38, StringListConverter.joinStrings(topMembers));
        }

        // Although the elements are integers, the list is still stored as text through
        // joinIntegerList, matching its TEXT column.
        List<Integer> multiForbiddenState = entity.multiForbiddenState;
        if (multiForbiddenState != null) {
            stmt.bindString(39, IntegerListConverter.joinIntegerList(multiForbiddenState));
        }

        List<String> managerId = entity.managerId;
        if (managerId != null) {
            stmt.bindString(40, StringListConverter.joinStrings(managerId));
        }

        // Labels go to the column named groupLabelIds through parameter 41, the last one bound.
        List<GroupLabel> groupLabelList = entity.groupLabelList;
        if (groupLabelList != null) {
            stmt.bindString(41, GroupLabelListConverter.toGroupLabelJson(groupLabelList));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for an Android SQLiteStatement; the index
     * numbers and null handling are identical and must stay so, or rows written through one path
     * would not read back the same way.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, KwaiGroupInfo entity) {
        // Cleared first for the same reason as in the other overload: skipped nulls must end up as
        // SQL NULL rather than as a value left from an earlier binding.
        stmt.clearBindings();
        stmt.bindString(1, entity.groupId);
        stmt.bindLong(2, entity.appId);

        String groupName = entity.groupName;
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }

        String masterId = entity.masterId;
        if (masterId != null) {
            stmt.bindString(4, masterId);
        }
        stmt.bindLong(5, entity.groupStatus);

        String description = entity.description;
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.joinPermission);
        stmt.bindLong(8, entity.invitePermission);

        Long createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }

        Long lastUpdateTime = entity.lastUpdateTime;
        if (lastUpdateTime != null) {
            stmt.bindLong(10, lastUpdateTime);
        }
        stmt.bindLong(11, entity.groupType);
        stmt.bindLong(12, entity.forbiddenState);
        stmt.bindLong(13, entity.antiDisturbing ? 1L : 0L);
        stmt.bindLong(14, entity.memberCount);
        stmt.bindLong(15, entity.maxMemberCount);
        stmt.bindLong(16, entity.maxManagerCount);

        String nickName = entity.nickName;
        if (nickName != null) {
            stmt.bindString(17, nickName);
        }
        stmt.bindLong(18, entity.onlyAdminRemindAll ? 1L : 0L);
        stmt.bindLong(19, entity.onlyAdminUpdateSetting ? 1L : 0L);

        String inviterUid = entity.inviterUid;
        if (inviterUid != null) {
            stmt.bindString(20, inviterUid);
        }
        stmt.bindLong(21, entity.role);

        Long joinTime = entity.joinTime;
        if (joinTime != null) {
            stmt.bindLong(22, joinTime);
        }

        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(23, extra);
        }

        String tag = entity.tag;
        if (tag != null) {
            stmt.bindString(24, tag);
        }

        String groupNo = entity.groupNo;
        if (groupNo != null) {
            stmt.bindString(25, groupNo);
        }

        String introduction = entity.introduction;
        if (introduction != null) {
            stmt.bindString(26, introduction);
        }

        String groupHeadUrl = entity.groupHeadUrl;
        if (groupHeadUrl != null) {
            stmt.bindString(27, groupHeadUrl);
        }

        String groupBackName = entity.groupBackName;
        if (groupBackName != null) {
            stmt.bindString(28, groupBackName);
        }

        String groupNamePY = entity.groupNamePY;
        if (groupNamePY != null) {
            stmt.bindString(29, groupNamePY);
        }

        String groupNameAbbr = entity.groupNameAbbr;
        if (groupNameAbbr != null) {
            stmt.bindString(30, groupNameAbbr);
        }

        String groupBackNamePY = entity.groupBackNamePY;
        if (groupBackNamePY != null) {
            stmt.bindString(31, groupBackNamePY);
        }

        String groupBackNameAbbr = entity.groupBackNameAbbr;
        if (groupBackNameAbbr != null) {
            stmt.bindString(32, groupBackNameAbbr);
        }

        GroupLocation location = entity.location;
        if (location != null) {
            stmt.bindString(33, locationConverter.toGroupLocationJson(location));
        }
        stmt.bindLong(34, entity.memberStatus);
        stmt.bindLong(35, entity.isMuteAll ? 1L : 0L);

        List<String> canTalkUsers = entity.canTalkUsers;
        if (canTalkUsers != null) {
            stmt.bindString(36, StringListConverter.joinStrings(canTalkUsers));
        }

        List<String> keepSilenceUsers = entity.keepSilenceUsers;
        if (keepSilenceUsers != null) {
            stmt.bindString(37, StringListConverter.joinStrings(keepSilenceUsers));
        }

        List<String> topMembers = entity.topMembers;
        if (topMembers != null) {
            stmt.bindString(38, StringListConverter.joinStrings(topMembers));
        }

        List<Integer> multiForbiddenState = entity.multiForbiddenState;
        if (multiForbiddenState != null) {
            stmt.bindString(39, IntegerListConverter.joinIntegerList(multiForbiddenState));
        }

        List<String> managerId = entity.managerId;
        if (managerId != null) {
            stmt.bindString(40, StringListConverter.joinStrings(managerId));
        }

        List<GroupLabel> groupLabelList = entity.groupLabelList;
        if (groupLabelList != null) {
            stmt.bindString(41, GroupLabelListConverter.toGroupLabelJson(groupLabelList));
        }
    }

    /**
     * The groupId field is the key; a null entity yields null instead of throwing.
     */
    @Override
    public String getKey(KwaiGroupInfo entity) {
        if (entity != null) {
            return entity.groupId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KwaiGroupInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Declares entities of this type updateable to greenDAO; the method is final and fixed at
     * true.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds a new entity from one row, reading columns offset through offset+40, so offset lets
     * this entity's columns start after other columns in the cursor. NOT NULL columns are read
     * directly; nullable ones are checked with isNull first, so NULL becomes null instead of the 0
     * that getLong or getInt return for NULL.
     */
    @Override
    public KwaiGroupInfo readEntity(Cursor cursor, int offset) {
        // Key column read without an isNull check; the schema makes it NOT NULL.
        String groupId = cursor.getString(offset + 0);
        // int columns are NOT NULL in the schema, so getInt here never has to tell a NULL apart
        // from 0.
        int appId = cursor.getInt(offset + 1);
        String groupName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        String masterId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        int groupStatus = cursor.getInt(offset + 4);
        String description = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        int joinPermission = cursor.getInt(offset + 6);
        int invitePermission = cursor.getInt(offset + 7);
        // A NULL createTime column yields null, while a stored 0 yields a Long of 0, so the two
        // cases stay distinguishable.
        Long createTime = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        Long lastUpdateTime = cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9);
        int groupType = cursor.getInt(offset + 10);
        int forbiddenState = cursor.getInt(offset + 11);
        // Stored as 1 or 0 by bindValues; any non-zero value, for example 2 written by other SQL,
        // still reads as true.
        boolean antiDisturbing = cursor.getShort(offset + 12) != 0;
        int memberCount = cursor.getInt(offset + 13);
        int maxMemberCount = cursor.getInt(offset + 14);
        int maxManagerCount = cursor.getInt(offset + 15);
        String nickName = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        boolean onlyAdminRemindAll = cursor.getShort(offset + 17) != 0;
        boolean onlyAdminUpdateSetting = cursor.getShort(offset + 18) != 0;
        String inviterUid = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        int role = cursor.getInt(offset + 20);
        Long joinTime = cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21);
        String extra = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        String tag = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        String groupNo = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        String introduction = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        String groupHeadUrl = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        String groupBackName = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        String groupNamePY = cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28);
        String groupNameAbbr = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
        String groupBackNamePY = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
        String groupBackNameAbbr = cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31);
        // Parsed only when the column is non-NULL, so parseGroupLocation is only given text
        // actually stored in the column.
        GroupLocation location = cursor.isNull(offset + 32) ? null : locationConverter.parseGroupLocation(cursor.getString(offset + 32)); // location
        int memberStatus = cursor.getInt(offset + 33);
        boolean isMuteAll = cursor.getShort(offset + 34) != 0;
        // Each string-list column has its own converter instance but the same parseStrings call,
        // reversing what joinStrings produced in bindValues.
        List<String> canTalkUsers = cursor.isNull(offset + 35) ? null : canTalkUsersConverter.parseStrings(cursor.getString(offset + 35));
        List<String> keepSilenceUsers = cursor.isNull(offset + 36) ? null : keepSilenceUsersConverter.parseStrings(cursor.getString(offset + 36));
        List<String> topMembers = cursor.isNull(offset + 37) ? null : topMembersConverter.parseStrings(cursor.getString(offset + 37));
        // Text written by joinIntegerList is turned back into a List of Integer.
        List<Integer> multiForbiddenState = cursor.isNull(offset + 38) ? null : multiForbiddenStateConverter.parseIntegerList(cursor.getString(offset + 38));
        List<String> managerId = cursor.isNull(offset + 39) ? null : managerIdConverter.parseStrings(cursor.getString(offset + 39));
        // offset+40 is groupLabelIds, the last column, so the cursor must hold all 41 columns
        // starting at offset.
        List<GroupLabel> groupLabelList = cursor.isNull(offset + 40) ? null : groupLabelListConverter.parseGroupLabels(cursor.getString(offset + 40));
        // Arguments are passed in ordinal order 0 through 40, which must match the parameter order
        // of the KwaiGroupInfo constructor.
        KwaiGroupInfo entity = new KwaiGroupInfo( //
                groupId, // groupId
                appId, // appId
                groupName, // groupName
                masterId, // masterId
                groupStatus, // groupStatus
                description, // description
                joinPermission, // joinPermission
                invitePermission, // invitePermission
                createTime, // createTime
                lastUpdateTime, // lastUpdateTime
                groupType, // groupType
                forbiddenState, // forbiddenState
                antiDisturbing, // antiDisturbing
                memberCount, // memberCount
                maxMemberCount, // maxMemberCount
                maxManagerCount, // maxManagerCount
                nickName, // nickName
                onlyAdminRemindAll, // onlyAdminRemindAll
                onlyAdminUpdateSetting, // onlyAdminUpdateSetting
                inviterUid, // inviterUid
                role, // role
                joinTime, // joinTime
                extra, // extra
                tag, // tag
                groupNo, // groupNo
                introduction, // introduction
                groupHeadUrl, // groupHeadUrl
                groupBackName, // groupBackName
                groupNamePY, // groupNamePY
                groupNameAbbr, // groupNameAbbr
                groupBackNamePY, // groupBackNamePY
                groupBackNameAbbr, // groupBackNameAbbr
                location, // location
                memberStatus, // memberStatus
                isMuteAll, // isMuteAll
                canTalkUsers, // canTalkUsers
                keepSilenceUsers, // keepSilenceUsers
                topMembers, // topMembers
                multiForbiddenState, // multiForbiddenState
                managerId, // managerId
                groupLabelList // groupLabelList
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place from one row, with the same offsets and null rules as
     * the overload above. Every field is reassigned, and a nullable field becomes null when its
     * column is NULL, so no earlier value survives the refresh.
     */
    @Override
    public void readEntity(Cursor cursor, KwaiGroupInfo entity, int offset) {
        // The key is overwritten too, so refreshing from a row of another group changes the
        // entity's groupId.
        entity.groupId = cursor.getString(offset + 0);
        entity.appId = cursor.getInt(offset + 1);
        entity.groupName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.masterId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.groupStatus = cursor.getInt(offset + 4);
        entity.description = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.joinPermission = cursor.getInt(offset + 6);
        entity.invitePermission = cursor.getInt(offset + 7);
        entity.createTime = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        entity.lastUpdateTime = cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9);
        entity.groupType = cursor.getInt(offset + 10);
        entity.forbiddenState = cursor.getInt(offset + 11);
        entity.antiDisturbing = cursor.getShort(offset + 12) != 0;
        entity.memberCount = cursor.getInt(offset + 13);
        entity.maxMemberCount = cursor.getInt(offset + 14);
        entity.maxManagerCount = cursor.getInt(offset + 15);
        entity.nickName = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.onlyAdminRemindAll = cursor.getShort(offset + 17) != 0;
        entity.onlyAdminUpdateSetting = cursor.getShort(offset + 18) != 0;
        entity.inviterUid = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.role = cursor.getInt(offset + 20);
        entity.joinTime = cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21);
        entity.extra = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        entity.tag = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        entity.groupNo = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        entity.introduction = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        entity.groupHeadUrl = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        entity.groupBackName = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        entity.groupNamePY = cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28);
        entity.groupNameAbbr = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
        entity.groupBackNamePY = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
        entity.groupBackNameAbbr = cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31);
        // Location and list fields are reassigned to whatever the converters return for the stored
        // text, replacing the references the entity held before.
        entity.location = cursor.isNull(offset + 32) ? null : locationConverter.parseGroupLocation(cursor.getString(offset + 32));
        entity.memberStatus = cursor.getInt(offset + 33);
        entity.isMuteAll = cursor.getShort(offset + 34) != 0;
        entity.canTalkUsers = cursor.isNull(offset + 35) ? null : canTalkUsersConverter.parseStrings(cursor.getString(offset + 35));
        entity.keepSilenceUsers = cursor.isNull(offset + 36) ? null : keepSilenceUsersConverter.parseStrings(cursor.getString(offset + 36));
        entity.topMembers = cursor.isNull(offset + 37) ? null : topMembersConverter.parseStrings(cursor.getString(offset + 37));
        entity.multiForbiddenState = cursor.isNull(offset + 38) ? null : multiForbiddenStateConverter.parseIntegerList(cursor.getString(offset + 38));
        entity.managerId = cursor.isNull(offset + 39) ? null : managerIdConverter.parseStrings(cursor.getString(offset + 39));
        // Last assignment, at offset+40; it mirrors the final constructor argument in the other
        // readEntity overload.
        entity.groupLabelList = cursor.isNull(offset + 40) ? null : groupLabelListConverter.parseGroupLabels(cursor.getString(offset + 40));
    }

    /**
     * The key is the text groupId already set on the entity, so the SQLite rowId is not used; for
     * example rowId 7 still returns the entity's groupId unchanged.
     */
    @Override
    public String updateKeyAfterInsert(KwaiGroupInfo entity, long rowId) {
        return entity.groupId;
    }

    /**
     * Reads the key from position 0 relative to offset, the groupId column, matching where
     * readEntity reads it.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }
}
