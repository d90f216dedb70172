/*
 * Maps HistoryPresetEntity objects to the HISTORY_PRESET_ENTITY table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, the bindValues overloads copy the three fields into
 * statements, and readKey and readEntity rebuild entities from cursor rows. The column order id,
 * json, date appears in the Properties ordinals, the CREATE TABLE list, the bind indexes 1 to 3
 * and the cursor offsets 0 to 2, and these must stay aligned.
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
 * DAO for table "HISTORY_PRESET_ENTITY".
 */
public class HistoryPresetEntityDao extends AbstractDao<HistoryPresetEntity, Long> {

    public static final String TABLENAME = "HISTORY_PRESET_ENTITY";

    /**
     * Properties of entity HistoryPresetEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
    }

    public HistoryPresetEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE becomes a no-op on a database that already has the
        // table instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert that leaves it unbound
        // gets a rowid chosen by SQLite; JSON and DATE are nullable, matching the null checks in
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_PRESET_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JSON\" TEXT ," + // 1: json
                "\"DATE\" INTEGER );"); // 2: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_PRESET_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryPresetEntity entity) {
        // Old bindings are cleared first because each bind below is skipped for a null field, and
        // a reused statement would otherwise carry the previous row's value into that column.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null json leaves parameter 2 unbound, which after the clear writes SQL NULL;
        // readEntity maps that back to null.
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryPresetEntity entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; a change to one must
        // be made in the other too.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryPresetEntity readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal, so a cursor that joins other tables can
        // start these three columns at any index; each NULL becomes a Java null.
        HistoryPresetEntity entity = new HistoryPresetEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // json
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryPresetEntity entity, int offset) {
        // Overwrites every field of an existing instance instead of creating a new one, so no
        // stale value survives a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryPresetEntity entity, long rowId) {
        // Stores the new rowid in the entity; for example, an entity inserted with a null id into
        // an empty table comes back with id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryPresetEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryPresetEntity entity) {
        // Expects a non-null entity, unlike getKey; a null id marks a row that has not been
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
