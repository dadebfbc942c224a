/*
 * Maps FriendRequest objects to the FRIEND_REQUEST SQLite table for the AbstractDao base class,
 * which runs inserts, queries, updates and deletes and calls back into the methods here.
 * Properties fixes each column's ordinal, Java type and column name. createTable lays the columns
 * out in that same order, bindValues writes the field with ordinal n to statement parameter n + 1,
 * and both readEntity methods read it from cursor column offset + n. Booleans are stored as
 * INTEGER 1 or 0 and dates as millisecond longs, while null fields stay SQL NULL in both
 * directions. Any change to the columns has to keep these four orders in step.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_REQUEST".
 */
public class FriendRequestDao extends AbstractDao<FriendRequest, Long> {

    /**
     * createTable and dropTable spell this name out themselves rather than using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "FRIEND_REQUEST";

    /**
     * Properties of entity FriendRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the field's place in every cursor read and binding, so Id, at
         * ordinal 0, is read from offset + 0 and bound as parameter 1. Only Id has the key flag
         * set, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjId = new Property(1, String.class, "objId", false, "OBJ_ID");
        public final static Property OwerObjId = new Property(2, String.class, "owerObjId", false, "OWER_OBJ_ID");
        public final static Property ToObjId = new Property(3, String.class, "toObjId", false, "TO_OBJ_ID");
        /**
         * IsOwerNull, IsToNull and OwerVip are Boolean fields kept in INTEGER columns. They are
         * written as 1 or 0 and read back as true for any non-zero value.
         */
        public final static Property IsOwerNull = new Property(4, Boolean.class, "isOwerNull", false, "IS_OWER_NULL");
        public final static Property IsToNull = new Property(5, Boolean.class, "isToNull", false, "IS_TO_NULL");
        public final static Property OwerVip = new Property(6, Boolean.class, "owerVip", false, "OWER_VIP");
        public final static Property OwerName = new Property(7, String.class, "owerName", false, "OWER_NAME");
        public final static Property OwerRemark = new Property(8, String.class, "owerRemark", false, "OWER_REMARK");
        public final static Property OwerZm = new Property(9, String.class, "owerZm", false, "OWER_ZM");
        public final static Property OwerUrl = new Property(10, String.class, "owerUrl", false, "OWER_URL");
        public final static Property OwerStatus = new Property(11, Integer.class, "owerStatus", false, "OWER_STATUS");
        public final static Property OwerType = new Property(12, Integer.class, "owerType", false, "OWER_TYPE");
        public final static Property City = new Property(13, String.class, "city", false, "CITY");
        public final static Property Province = new Property(14, String.class, "province", false, "PROVINCE");
        /**
         * Both dates are stored as INTEGER milliseconds since the epoch, not as text.
         */
        public final static Property CreateDate = new Property(15, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(16, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property PhoneNum = new Property(17, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Vl = new Property(18, Integer.class, "vl", false, "VL");
    };


    /**
     * Both constructors pass the config, and optionally the session, to AbstractDao, which keeps
     * them for all later calls.
     */
    public FriendRequestDao(DaoConfig config) {
        super(config);
    }

    public FriendRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, the statement becomes CREATE TABLE IF NOT EXISTS, so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals. Because _id is declared
        // INTEGER PRIMARY KEY, it is SQLite's rowid, so a row inserted without an id gets the next
        // free one.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_REQUEST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJ_ID\" TEXT," + // 1: objId
                "\"OWER_OBJ_ID\" TEXT," + // 2: owerObjId
                "\"TO_OBJ_ID\" TEXT," + // 3: toObjId
                "\"IS_OWER_NULL\" INTEGER," + // 4: isOwerNull
                "\"IS_TO_NULL\" INTEGER," + // 5: isToNull
                "\"OWER_VIP\" INTEGER," + // 6: owerVip
                "\"OWER_NAME\" TEXT," + // 7: owerName
                "\"OWER_REMARK\" TEXT," + // 8: owerRemark
                "\"OWER_ZM\" TEXT," + // 9: owerZm
                "\"OWER_URL\" TEXT," + // 10: owerUrl
                "\"OWER_STATUS\" INTEGER," + // 11: owerStatus
                "\"OWER_TYPE\" INTEGER," + // 12: owerType
                "\"CITY\" TEXT," + // 13: city
                "\"PROVINCE\" TEXT," + // 14: province
                "\"CREATE_DATE\" INTEGER," + // 15: createDate
                "\"UPDATE_DATE\" INTEGER," + // 16: updateDate
                "\"PHONE_NUM\" TEXT," + // 17: phoneNum
                "\"VL\" INTEGER);"); // 18: vl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there does nothing instead of
        // raising an SQL error. Dropping the table removes every stored request.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_REQUEST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendRequest entity) {
        // The statement is reused for row after row, so its bindings are cleared first. Any field
        // skipped below because it is null then goes in as SQL NULL instead of carrying over the
        // previous row's value.
        stmt.clearBindings();

        // Parameters are 1-based and sit one past the Property ordinal: id is ordinal 0 and
        // parameter 1, and vl is ordinal 18 and parameter 19. A null id leaves _id NULL, so SQLite
        // chooses the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String objId = entity.getObjId();
        if (objId != null) {
            stmt.bindString(2, objId);
        }

        String owerObjId = entity.getOwerObjId();
        if (owerObjId != null) {
            stmt.bindString(3, owerObjId);
        }

        String toObjId = entity.getToObjId();
        if (toObjId != null) {
            stmt.bindString(4, toObjId);
        }

        Boolean isOwerNull = entity.getIsOwerNull();
        if (isOwerNull != null) {
            // true binds 1 and false binds 0; readEntity turns them back into Booleans with
            // getShort != 0.
            stmt.bindLong(5, isOwerNull ? 1L: 0L);
        }

        Boolean isToNull = entity.getIsToNull();
        if (isToNull != null) {
            stmt.bindLong(6, isToNull ? 1L: 0L);
        }

        Boolean owerVip = entity.getOwerVip();
        if (owerVip != null) {
            stmt.bindLong(7, owerVip ? 1L: 0L);
        }

        String owerName = entity.getOwerName();
        if (owerName != null) {
            stmt.bindString(8, owerName);
        }

        String owerRemark = entity.getOwerRemark();
        if (owerRemark != null) {
            stmt.bindString(9, owerRemark);
        }

        String owerZm = entity.getOwerZm();
        if (owerZm != null) {
            stmt.bindString(10, owerZm);
        }

        String owerUrl = entity.getOwerUrl();
        if (owerUrl != null) {
            stmt.bindString(11, owerUrl);
        }

        Integer owerStatus = entity.getOwerStatus();
        if (owerStatus != null) {
            // Integer fields are widened to long for binding, and the column keeps the same value.
            stmt.bindLong(12, owerStatus);
        }

        Integer owerType = entity.getOwerType();
        if (owerType != null) {
            stmt.bindLong(13, owerType);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(15, province);
        }

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // getTime gives milliseconds since the epoch, so a Date one second after the epoch
            // binds 1000. readEntity rebuilds the Date from that long.
            stmt.bindLong(16, createDate.getTime());
        }

        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(17, updateDate.getTime());
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(18, phoneNum);
        }

        Integer vl = entity.getVl();
        if (vl != null) {
            stmt.bindLong(19, vl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it is read at offset + 0. A NULL
        // there returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendRequest readEntity(Cursor cursor, int offset) {
        // Column offset + n feeds the constructor argument for ordinal n. Each read is guarded by
        // isNull, so an SQL NULL becomes a null field rather than 0, false or an epoch date.
        // offset lets this entity's 19 columns start anywhere in a wider cursor: with offset 6, id
        // is column 6 and vl is column 24.
        FriendRequest entity = new FriendRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // objId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // owerObjId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toObjId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isOwerNull
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isToNull
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // owerVip
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // owerName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // owerRemark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // owerZm
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // owerUrl
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // owerStatus
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // owerType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // province
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // createDate
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // updateDate
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // phoneNum
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // vl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendRequest entity, int offset) {
        // Refreshes an existing object in place from the same columns. Every field is overwritten,
        // so a NULL column clears any value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwerObjId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToObjId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A stored 0 reads as false and any other number as true.
        entity.setIsOwerNull(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsToNull(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setOwerVip(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setOwerName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwerRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwerZm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOwerUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOwerStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setOwerType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProvince(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Each date is rebuilt from its stored millisecond count.
        entity.setCreateDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setUpdateDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setPhoneNum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVl(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FriendRequest entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned. Writing it into the entity lets
        // getKey, and so later updates or deletes, find this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FriendRequest entity) {
        // Returns null for a null entity and also for an entity that has not been inserted yet and
        // has no id, so callers see no key in either case.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows through this DAO, matching them by
        // _id.
        return true;
    }

}
