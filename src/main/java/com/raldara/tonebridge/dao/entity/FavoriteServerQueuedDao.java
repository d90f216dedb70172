/*
 * Maps FavoriteServerQueued objects to rows of the FAVORITE_SERVER_QUEUED table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads write an
 * entity's fields into insert or update statements, and readKey and the readEntity pair rebuild
 * entities from a cursor row. The column order id, delete, date is shared by the Properties
 * ordinals, the CREATE TABLE list, the bind indexes (one higher, since SQL parameters start at 1)
 * and the cursor offsets, so all four must change together.
 */
package com.raldara.tonebridge.dao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_SERVER_QUEUED".
 */
public class FavoriteServerQueuedDao extends AbstractDao<FavoriteServerQueued, Long> {

    public static final String TABLENAME = "FAVORITE_SERVER_QUEUED";

    /**
     * Properties of entity FavoriteServerQueued.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Delete = new Property(1, boolean.class, "delete", false, "DELETE");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
    }

    public FavoriteServerQueuedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DELETE is NOT NULL because the field is a primitive boolean that always has a value,
        // while _id and DATE may be NULL; a NULL _id on insert lets SQLite pick the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_SERVER_QUEUED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DELETE\" INTEGER NOT NULL ," + // 1: delete
                "\"DATE\" INTEGER );"); // 2: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_SERVER_QUEUED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteServerQueued entity) {
        // Bindings are cleared first because a null id or date skips its bind below; on a reused
        // statement the previous entity's value would otherwise stay in that parameter.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The boolean is stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(2, entity.getDelete() ? 1L: 0L);

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteServerQueued entity) {
        // Binds exactly as the DatabaseStatement overload does, but against a raw Android
        // SQLiteStatement; both must stay identical when a column changes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDelete() ? 1L: 0L);

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset + 0;
        // a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteServerQueued readEntity(Cursor cursor, int offset) {
        FavoriteServerQueued entity = new FavoriteServerQueued( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // delete
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteServerQueued entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDelete(cursor.getShort(offset + 1) != 0);
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteServerQueued entity, long rowId) {
        // Copies the rowid SQLite assigned on insert back into the entity so that later updates
        // and deletes can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteServerQueued entity) {
        // Returns null both for a null entity and for one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteServerQueued entity) {
        // Expects a non-null entity; a null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
