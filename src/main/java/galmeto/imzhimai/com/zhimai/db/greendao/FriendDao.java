/*
 * Maps Friend to the SQLite table FRIEND for greenDAO. createTable and dropTable build and remove
 * the table. On writes, bindValues fills statement slots 1 to 14 from the entity; on reads,
 * readEntity rebuilds an entity from cursor columns offset+0 to offset+13, in the same order as
 * Properties. After an insert, updateKeyAfterInsert stores the new row id in the entity, so later
 * updates and deletes can find the row by key.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND".
 */
public class FriendDao extends AbstractDao<Friend, Long> {

    /**
     * This is the table name, but createTable and dropTable write it again as a quoted literal, so
     * a rename must change all three places.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (true) and maps to column _id. Each later ordinal equals
         * the cursor offset readEntity reads and is one less than the slot bindValues fills. For
         * example, Vl is ordinal 10, read at offset+10 and bound to slot 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjId = new Property(1, String.class, "objId", false, "OBJ_ID");
        public final static Property FriendObjId = new Property(2, String.class, "friendObjId", false, "FRIEND_OBJ_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Province = new Property(5, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property Sn = new Property(7, String.class, "sn", false, "SN");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Zm = new Property(9, String.class, "zm", false, "ZM");
        public final static Property Vl = new Property(10, Integer.class, "vl", false, "VL");
        /**
         * Booleans are stored in INTEGER columns as 1 or 0.
         */
        public final static Property Vip = new Property(11, Boolean.class, "vip", false, "VIP");
        public final static Property FriendIsNull = new Property(12, Boolean.class, "friendIsNull", false, "FRIEND_IS_NULL");
        /**
         * Dates are stored as a millisecond count in an INTEGER column.
         */
        public final static Property UpdateDate = new Property(13, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "FRIEND" and
        // does nothing on an existing table. With false, it fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite makes it the rowid and assigns the next
        // number when it is left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJ_ID\" TEXT," + // 1: objId
                "\"FRIEND_OBJ_ID\" TEXT," + // 2: friendObjId
                "\"NAME\" TEXT," + // 3: name
                "\"URL\" TEXT," + // 4: url
                "\"PROVINCE\" TEXT," + // 5: province
                "\"CITY\" TEXT," + // 6: city
                "\"SN\" TEXT," + // 7: sn
                "\"PHONE\" TEXT," + // 8: phone
                "\"ZM\" TEXT," + // 9: zm
                "\"VL\" INTEGER," + // 10: vl
                "\"VIP\" INTEGER," + // 11: vip
                "\"FRIEND_IS_NULL\" INTEGER," + // 12: friendIsNull
                "\"UPDATE_DATE\" INTEGER);"); // 13: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused across entities, so old bindings are cleared first; any field
        // left unbound then goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is _id; when id is null it stays unbound, so SQLite assigns a new row id.
            stmt.bindLong(1, id);
        }

        String objId = entity.getObjId();
        if (objId != null) {
            stmt.bindString(2, objId);
        }

        String friendObjId = entity.getFriendObjId();
        if (friendObjId != null) {
            stmt.bindString(3, friendObjId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(6, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(8, sn);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }

        String zm = entity.getZm();
        if (zm != null) {
            stmt.bindString(10, zm);
        }

        Integer vl = entity.getVl();
        if (vl != null) {
            stmt.bindLong(11, vl);
        }

        Boolean vip = entity.getVip();
        if (vip != null) {
            // true is stored as 1 and false as 0, and readEntity turns any non-zero value back
            // into true.
            stmt.bindLong(12, vip ? 1L: 0L);
        }

        Boolean friendIsNull = entity.getFriendIsNull();
        if (friendIsNull != null) {
            stmt.bindLong(13, friendIsNull ? 1L: 0L);
        }

        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            // Stored as getTime() milliseconds, so a Date 1,000 ms after the epoch is written as
            // 1000.
            stmt.bindLong(14, updateDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read when this table's columns start partway through a cursor
        // shared with other tables; the key is always column offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 14-argument constructor. Each column is checked with
        // isNull first, because getLong or getInt on a NULL column can return 0 and would turn a
        // missing value into 0 or false.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // objId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendObjId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // province
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sn
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // zm
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // vl
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // vip
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // friendIsNull
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)) // updateDate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing entity in place, column by column, with the same offsets and null
        // rules as the readEntity that builds a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendObjId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProvince(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setZm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVl(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVip(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setFriendIsNull(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setUpdateDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Writes the SQLite row id back into the entity so the caller now holds its key; without
        // it, a later update or delete by key would have no id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        if(entity != null) {
            // Returns null for an entity that was never inserted, since it has no id yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table.
        return true;
    }

}
