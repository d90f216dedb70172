/*
 * Maps PedalboardPresetDb objects to the PEDALBOARD_PRESET_DB table for greenDAO and serves the
 * presetsDb relation of PedalboardDb. Schema, binding and cursor reading all follow the column
 * order id, pedalboardId, presetId, order, json: ordinals 0 to 4, bind indexes 1 to 5 and offsets
 * 0 to 4. _queryPedalboardDb_PresetsDb builds one parameterized query on first use and caches it
 * in a field. On each call it takes a per-thread copy, binds the pedalboard id and lists the
 * matching rows sorted by order; PedalboardDb.getPresetsDb calls it.
 */
package com.raldara.tonebridge.dao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PEDALBOARD_PRESET_DB".
 */
public class PedalboardPresetDbDao extends AbstractDao<PedalboardPresetDb, Long> {

    public static final String TABLENAME = "PEDALBOARD_PRESET_DB";

    /**
     * Properties of entity PedalboardPresetDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PedalboardId = new Property(1, Long.class, "pedalboardId", false, "PEDALBOARD_ID");
        public final static Property PresetId = new Property(2, Long.class, "presetId", false, "PRESET_ID");
        /**
         * ORDER is an SQL keyword; createTable wraps it in double quotes so it can serve as a
         * column name.
         */
        public final static Property Order = new Property(3, Integer.class, "order", false, "ORDER");
        public final static Property Json = new Property(4, String.class, "json", false, "JSON");
    }

    /**
     * Built once by _queryPedalboardDb_PresetsDb and then reused; the pedalboard id is supplied on
     * each call through parameter 0.
     */
    private Query<PedalboardPresetDb> pedalboardDb_PresetsDbQuery;

    public PedalboardPresetDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PEDALBOARD_ID has no REFERENCES clause; the link to PEDALBOARD_DB exists only through
        // the relation query.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_PRESET_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PEDALBOARD_ID\" INTEGER ," + // 1: pedalboardId
                "\"PRESET_ID\" INTEGER ," + // 2: presetId
                "\"ORDER\" INTEGER ," + // 3: order
                "\"JSON\" TEXT );"); // 4: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_PRESET_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardPresetDb entity) {
        // Bindings are cleared first because null fields are skipped below and would otherwise
        // keep a reused statement's previous values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long pedalboardId = entity.getPedalboardId();
        if (pedalboardId != null) {
            stmt.bindLong(2, pedalboardId);
        }

        Long presetId = entity.getPresetId();
        if (presetId != null) {
            stmt.bindLong(3, presetId);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            // order is an Integer but is bound with bindLong, widening for example 3 to 3L;
            // readEntity reads it back with getInt.
            stmt.bindLong(4, order);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(5, json);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardPresetDb entity) {
        // Repeats the DatabaseStatement bindings for a raw SQLiteStatement; both lists must match.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long pedalboardId = entity.getPedalboardId();
        if (pedalboardId != null) {
            stmt.bindLong(2, pedalboardId);
        }

        Long presetId = entity.getPresetId();
        if (presetId != null) {
            stmt.bindLong(3, presetId);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(4, order);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(5, json);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PedalboardPresetDb readEntity(Cursor cursor, int offset) {
        // Reads five columns starting at offset; for example, a row with _id 12, PEDALBOARD_ID 4,
        // PRESET_ID 30 and ORDER 2 yields an entity with those values and the row's JSON text, and
        // each NULL becomes a Java null.
        PedalboardPresetDb entity = new PedalboardPresetDb( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // pedalboardId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // presetId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // order
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // json
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PedalboardPresetDb entity, int offset) {
        // Reloads every field of an existing instance in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPedalboardId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPresetId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PedalboardPresetDb entity, long rowId) {
        // Sets the SQLite rowid on the entity after insert; when the id was null, AUTOINCREMENT
        // makes it larger than any id used before.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PedalboardPresetDb entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PedalboardPresetDb entity) {
        // Expects a non-null entity; a null id means it has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "presetsDb" to-many relationship of PedalboardDb. */
    public List<PedalboardPresetDb> _queryPedalboardDb_PresetsDb(Long pedalboardId) {
        // Locks the DAO so that two threads calling at the same moment build the cached query only
        // once.
        synchronized (this) {
            if (pedalboardDb_PresetsDbQuery == null) {
                QueryBuilder<PedalboardPresetDb> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder parameter; the real value is set on each
                // call by setParameter.
                queryBuilder.where(Properties.PedalboardId.eq(null));
                queryBuilder.orderAsc(Properties.Order);
                pedalboardDb_PresetsDbQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the query instance for the calling thread, so setting its
        // parameter does not change one that another thread is running.
        Query<PedalboardPresetDb> query = pedalboardDb_PresetsDbQuery.forCurrentThread();
        // Parameter 0 is the placeholder from the where clause; for example, pedalboardId 4 lists
        // every row with PEDALBOARD_ID 4, ordered by ORDER ascending.
        query.setParameter(0, pedalboardId);
        return query.list();
    }
}
