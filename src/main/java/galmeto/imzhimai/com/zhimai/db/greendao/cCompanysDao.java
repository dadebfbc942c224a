/*
 * Maps cCompanys objects to the C_COMPANYS table for AbstractDao, which runs inserts, queries,
 * updates and deletes and calls back into this class. Properties fixes six columns with ordinals 0
 * to 5. createTable uses the same order, bindValues binds them as parameters 1 to 6, and
 * readEntity reads them at offset + 0 to offset + 5. cCompanyDBHelper filters through
 * Properties.Type and Properties.ObjectId. Null fields stay SQL NULL on write and come back as
 * null on read.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "C_COMPANYS".
 */
public class cCompanysDao extends AbstractDao<cCompanys, Long> {

    /**
     * createTable and dropTable spell the table name out themselves rather than using this
     * constant.
     */
    public static final String TABLENAME = "C_COMPANYS";

    /**
     * Properties of entity cCompanys.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ObjectId and Type are the columns cCompanyDBHelper filters on. createTable gives neither
         * one a unique constraint, so several rows may share an objectId.
         */
        public final static Property ObjectId = new Property(1, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Sn = new Property(3, String.class, "sn", false, "SN");
        public final static Property Logo = new Property(4, String.class, "logo", false, "LOGO");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
    };


    public cCompanysDao(DaoConfig config) {
        super(config);
    }

    public cCompanysDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, it is SQLite's rowid, so a company inserted
        // with a null id gets the next free key. LOGO is plain TEXT holding a url.
        db.execSQL("CREATE TABLE " + constraint + "\"C_COMPANYS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJECT_ID\" TEXT," + // 1: objectId
                "\"NAME\" TEXT," + // 2: name
                "\"SN\" TEXT," + // 3: sn
                "\"LOGO\" TEXT," + // 4: logo
                "\"TYPE\" INTEGER);"); // 5: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table do nothing. The helper's deleteAllCompany, by
        // contrast, clears the rows and keeps the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"C_COMPANYS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, cCompanys entity) {
        // The statement is reused, so its bindings are cleared first. Each null field skipped
        // below then binds as SQL NULL instead of the value from the last row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(2, objectId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(4, sn);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }

        Integer type = entity.getType();
        if (type != null) {
            // The parameter index is ordinal + 1: Type is ordinal 5 and parameter 6.
            stmt.bindLong(6, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset + 0; a NULL there gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public cCompanys readEntity(Cursor cursor, int offset) {
        // Passes columns offset + 0 to offset + 5 to the constructor in field order; with offset
        // 0, for example, type comes from column 5.
        cCompanys entity = new cCompanys( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logo
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, cCompanys entity, int offset) {
        // Refreshes an existing object. Every field, including id, is overwritten, and a NULL
        // column sets that field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(cCompanys entity, long rowId) {
        // Writes the SQLite rowid back after an insert, so saving the same object again with
        // insertOrReplace replaces its row instead of adding a new one.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(cCompanys entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update stored companies, matching them by _id.
        return true;
    }

}
