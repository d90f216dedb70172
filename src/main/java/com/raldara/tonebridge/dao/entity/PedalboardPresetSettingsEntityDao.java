/*
 * Maps PedalboardPresetSettingsEntity objects to the PEDALBOARD_PRESET_SETTINGS_ENTITY table
 * through greenDAO's AbstractDao, which calls the binders on insert or update and the cursor
 * readers on query. Property ordinals fix the column order, the statement slot (ordinal plus one)
 * and the cursor offset, so createTable, the binders and the readers must change together. The
 * three float levels are stored as REAL, pedalboardId as a nullable INTEGER and presetId as a NOT
 * NULL INTEGER. createTable also builds the unique index on (PEDALBOARD_ID, PRESET_ID) that
 * PedalboardPresetSettingsEntity.getSettings relies on to find at most one row.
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
 * DAO for table "PEDALBOARD_PRESET_SETTINGS_ENTITY".
 */
public class PedalboardPresetSettingsEntityDao extends AbstractDao<PedalboardPresetSettingsEntity, Long> {

    public static final String TABLENAME = "PEDALBOARD_PRESET_SETTINGS_ENTITY";

    /**
     * Properties of entity PedalboardPresetSettingsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Float properties map to REAL columns, which hold 64-bit doubles, so every float value
         * fits without loss.
         */
        public final static Property Effect = new Property(1, float.class, "effect", false, "EFFECT");
        public final static Property Volume = new Property(2, float.class, "volume", false, "VOLUME");
        public final static Property NoiseGate = new Property(3, float.class, "noiseGate", false, "NOISE_GATE");
        /**
         * Long rather than long, so the column allows NULL; presetId is a primitive int and its
         * column is NOT NULL.
         */
        public final static Property PedalboardId = new Property(4, Long.class, "pedalboardId", false, "PEDALBOARD_ID");
        public final static Property PresetId = new Property(5, int.class, "presetId", false, "PRESET_ID");
    }

    public PedalboardPresetSettingsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table is created before its unique index because CREATE INDEX needs the table to
        // exist. The same IF NOT EXISTS prefix is applied to both statements, so a repeat call
        // skips both without failing.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_PRESET_SETTINGS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EFFECT\" REAL NOT NULL ," + // 1: effect
                "\"VOLUME\" REAL NOT NULL ," + // 2: volume
                "\"NOISE_GATE\" REAL NOT NULL ," + // 3: noiseGate
                "\"PEDALBOARD_ID\" INTEGER ," + // 4: pedalboardId
                "\"PRESET_ID\" INTEGER NOT NULL );"); // 5: presetId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PEDALBOARD_PRESET_SETTINGS_ENTITY_PEDALBOARD_ID_PRESET_ID ON \"PEDALBOARD_PRESET_SETTINGS_ENTITY\"" +
                " (\"PEDALBOARD_ID\" ASC,\"PRESET_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so this also removes the unique index on
        // the two ids.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_PRESET_SETTINGS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardPresetSettingsEntity entity) {
        // Clearing first leaves every unbound slot NULL, so a null id or pedalboardId does not
        // carry over a value from the previous entity bound to this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each float is widened to double for its REAL column; for example, 0.75f binds exactly as
        // 0.75 and reads back as 0.75f.
        stmt.bindDouble(2, entity.getEffect());
        stmt.bindDouble(3, entity.getVolume());
        stmt.bindDouble(4, entity.getNoiseGate());

        // Only a non-null pedalboardId is bound; otherwise slot 5 stays NULL, and rows with NULL
        // here do not collide in the unique index.
        Long pedalboardId = entity.getPedalboardId();
        if (pedalboardId != null) {
            stmt.bindLong(5, pedalboardId);
        }
        // The int presetId is widened to long for the INTEGER column and read back with getInt.
        stmt.bindLong(6, entity.getPresetId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardPresetSettingsEntity entity) {
        // Same binding as the DatabaseStatement overload, but for the framework SQLiteStatement;
        // keep both identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getEffect());
        stmt.bindDouble(3, entity.getVolume());
        stmt.bindDouble(4, entity.getNoiseGate());

        Long pedalboardId = entity.getPedalboardId();
        if (pedalboardId != null) {
            stmt.bindLong(5, pedalboardId);
        }
        stmt.bindLong(6, entity.getPresetId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 (_id) of the row starting at offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PedalboardPresetSettingsEntity readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from one row whose columns begin at offset, in ordinal order. Only
        // id and pedalboardId need NULL checks, since theirs are the only nullable columns, and
        // getFloat narrows each stored REAL back to float.
        PedalboardPresetSettingsEntity entity = new PedalboardPresetSettingsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // effect
            cursor.getFloat(offset + 2), // volume
            cursor.getFloat(offset + 3), // noiseGate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // pedalboardId
            cursor.getInt(offset + 5) // presetId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PedalboardPresetSettingsEntity entity, int offset) {
        // In-place counterpart of the constructing reader, using the same offsets; the two must
        // stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEffect(cursor.getFloat(offset + 1));
        entity.setVolume(cursor.getFloat(offset + 2));
        entity.setNoiseGate(cursor.getFloat(offset + 3));
        entity.setPedalboardId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setPresetId(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PedalboardPresetSettingsEntity entity, long rowId) {
        // The row id from the insert equals _id because _id is the INTEGER PRIMARY KEY, so it is
        // stored as the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PedalboardPresetSettingsEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PedalboardPresetSettingsEntity entity) {
        // Dereferences the entity, so null is not allowed; false means the entity has no id,
        // because it was never inserted or was built without one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh existing instances through the three-argument readEntity, since
        // the entity has setters for every field.
        return true;
    }
}
