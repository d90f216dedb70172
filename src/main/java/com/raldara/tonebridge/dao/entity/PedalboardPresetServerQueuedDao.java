/*
 * Maps PedalboardPresetServerQueued objects to rows of one SQLite table through greenDAO's
 * AbstractDao, which calls the binders on insert and update and the readers on query. Each entity
 * property is one column. The Properties ordinals fix the column order in createTable, the
 * statement slots (ordinal plus one) and the cursor offsets used below, so all four places must
 * change together. The nullable wrapper fields (id, afterPresetId, beforePresetId, date) become
 * NULL-able columns, the primitive fields become NOT NULL columns, and the two flags are stored as
 * 0 or 1 integers. The row key is the autoincremented _id, which is written back into the entity
 * after each insert.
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
 * DAO for table "PEDALBOARD_PRESET_SERVER_QUEUED".
 */
public class PedalboardPresetServerQueuedDao extends AbstractDao<PedalboardPresetServerQueued, Long> {

    /**
     * Table name shared by createTable, dropTable and the statements greenDAO builds for this DAO.
     */
    public static final String TABLENAME = "PEDALBOARD_PRESET_SERVER_QUEUED";

    /**
     * Properties of entity PedalboardPresetServerQueued.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property; ordinal 0 puts it first in every row, which is why
         * readKey reads at offset plus zero.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PresetId = new Property(1, long.class, "presetId", false, "PRESET_ID");
        public final static Property PedalboardDbId = new Property(2, long.class, "pedalboardDbId", false, "PEDALBOARD_DB_ID");
        public final static Property PedalboardServerId = new Property(3, long.class, "pedalboardServerId", false, "PEDALBOARD_SERVER_ID");
        /**
         * AfterPresetId and BeforePresetId are Long, so either may be absent; their columns allow
         * NULL, while the three ids above are primitive long and NOT NULL.
         */
        public final static Property AfterPresetId = new Property(4, Long.class, "afterPresetId", false, "AFTER_PRESET_ID");
        public final static Property BeforePresetId = new Property(5, Long.class, "beforePresetId", false, "BEFORE_PRESET_ID");
        /**
         * SQLite has no boolean type, so boolean properties are kept in INTEGER columns holding 1
         * for true and 0 for false.
         */
        public final static Property Delete = new Property(6, boolean.class, "delete", false, "DELETE");
        public final static Property Reorder = new Property(7, boolean.class, "reorder", false, "REORDER");
        public final static Property Date = new Property(8, Long.class, "date", false, "DATE");
    }

    public PedalboardPresetServerQueuedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite give a NULL-bound _id a key above every key used before, so
        // keys of deleted queue rows are never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_PRESET_SERVER_QUEUED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRESET_ID\" INTEGER NOT NULL ," + // 1: presetId
                "\"PEDALBOARD_DB_ID\" INTEGER NOT NULL ," + // 2: pedalboardDbId
                "\"PEDALBOARD_SERVER_ID\" INTEGER NOT NULL ," + // 3: pedalboardServerId
                "\"AFTER_PRESET_ID\" INTEGER ," + // 4: afterPresetId
                "\"BEFORE_PRESET_ID\" INTEGER ," + // 5: beforePresetId
                "\"DELETE\" INTEGER NOT NULL ," + // 6: delete
                "\"REORDER\" INTEGER NOT NULL ," + // 7: reorder
                "\"DATE\" INTEGER );"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_PRESET_SERVER_QUEUED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardPresetServerQueued entity) {
        // Clearing first resets every slot to NULL, so a field that is null in this entity is
        // stored as NULL rather than as the value bound for the previous entity on this reused
        // statement.
        stmt.clearBindings();

        // The id is bound only when it is set; a null id leaves slot 1 NULL, which lets SQLite
        // assign the next autoincrement key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots are the Properties ordinals plus one; for example, presetId has ordinal 1 and is
        // bound to slot 2.
        stmt.bindLong(2, entity.getPresetId());
        stmt.bindLong(3, entity.getPedalboardDbId());
        stmt.bindLong(4, entity.getPedalboardServerId());

        Long afterPresetId = entity.getAfterPresetId();
        if (afterPresetId != null) {
            stmt.bindLong(5, afterPresetId);
        }

        Long beforePresetId = entity.getBeforePresetId();
        if (beforePresetId != null) {
            stmt.bindLong(6, beforePresetId);
        }
        // delete and reorder are stored as 1L or 0L; the readers turn them back into booleans with
        // != 0.
        stmt.bindLong(7, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(8, entity.getReorder() ? 1L: 0L);

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the framework SQLiteStatement; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardPresetServerQueued entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPresetId());
        stmt.bindLong(3, entity.getPedalboardDbId());
        stmt.bindLong(4, entity.getPedalboardServerId());

        Long afterPresetId = entity.getAfterPresetId();
        if (afterPresetId != null) {
            stmt.bindLong(5, afterPresetId);
        }

        Long beforePresetId = entity.getBeforePresetId();
        if (beforePresetId != null) {
            stmt.bindLong(6, beforePresetId);
        }
        stmt.bindLong(7, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(8, entity.getReorder() ? 1L: 0L);

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }

    /**
     * Reads only the _id column of a row that starts at offset; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PedalboardPresetServerQueued readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row whose columns begin at offset, in Properties order. For
        // example, with offset 0 the delete flag is column 6, and any nonzero value there reads as
        // true. NULL checks are needed only for the four nullable columns, because getLong returns
        // a primitive and cannot yield null.
        PedalboardPresetServerQueued entity = new PedalboardPresetServerQueued( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // presetId
            cursor.getLong(offset + 2), // pedalboardDbId
            cursor.getLong(offset + 3), // pedalboardServerId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // afterPresetId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // beforePresetId
            cursor.getShort(offset + 6) != 0, // delete
            cursor.getShort(offset + 7) != 0, // reorder
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // date
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row at offset, using the same column
     * mapping and NULL handling as the constructing overload, so the two readers must stay in
     * step.
     */
    @Override
    public void readEntity(Cursor cursor, PedalboardPresetServerQueued entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPresetId(cursor.getLong(offset + 1));
        entity.setPedalboardDbId(cursor.getLong(offset + 2));
        entity.setPedalboardServerId(cursor.getLong(offset + 3));
        entity.setAfterPresetId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setBeforePresetId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDelete(cursor.getShort(offset + 6) != 0);
        entity.setReorder(cursor.getShort(offset + 7) != 0);
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    /**
     * Called after an insert with the SQLite row id. Because _id is the INTEGER PRIMARY KEY, the
     * row id is the key, and storing it lets the entity be found for later updates and deletes.
     */
    @Override
    protected final Long updateKeyAfterInsert(PedalboardPresetServerQueued entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates null: a null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(PedalboardPresetServerQueued entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so it must not be passed null; an entity that
     * was never inserted and has no id reports false.
     */
    @Override
    public boolean hasKey(PedalboardPresetServerQueued entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO the entity has setters, so the three-argument readEntity may
     * refresh an existing instance in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
