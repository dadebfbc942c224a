/*
 * Maps ImageItem, whose only field is its key, to the IMAGE_ITEM table for AbstractDao. A row
 * holds nothing but _id, so inserting an item with a null id simply creates a new row and writes
 * the assigned rowid back into the item.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "IMAGE_ITEM".
 */
public class ImageItemDao extends AbstractDao<ImageItem, Long> {

    public static final String TABLENAME = "IMAGE_ITEM";

    /**
     * Properties of entity ImageItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public ImageItemDao(DaoConfig config) {
        super(config);
    }

    public ImageItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table has only _id, an INTEGER PRIMARY KEY that serves as SQLite's rowid, so an
        // insert with a null id still creates a row and receives a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ImageItem entity) {
        // Clearing the bindings first leaves parameter 1 NULL when id is null, which lets SQLite
        // assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImageItem readEntity(Cursor cursor, int offset) {
        // Reads the single _id column at offset + 0; a NULL there gives an item with a null id.
        ImageItem entity = new ImageItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImageItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ImageItem entity, long rowId) {
        // Writes the assigned rowid back so the in-memory item carries its new key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ImageItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
