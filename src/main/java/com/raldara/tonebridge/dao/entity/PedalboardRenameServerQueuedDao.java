/*
 * Maps PedalboardRenameServerQueued objects to the PEDALBOARD_RENAME_SERVER_QUEUED table through
 * greenDAO's AbstractDao. Unlike the other queued tables, the key is not the first column: NAME
 * comes first and DB_ID, the INTEGER PRIMARY KEY, second, so the key's statement slot is 2 and its
 * cursor offset is 1. Property ordinals fix the column order, the slot (ordinal plus one) and the
 * offset, so createTable, the binders and the readers must change together.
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
 * DAO for table "PEDALBOARD_RENAME_SERVER_QUEUED".
 */
public class PedalboardRenameServerQueuedDao extends AbstractDao<PedalboardRenameServerQueued, Long> {

    public static final String TABLENAME = "PEDALBOARD_RENAME_SERVER_QUEUED";

    /**
     * Properties of entity PedalboardRenameServerQueued.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        /**
         * The primary-key property sits at ordinal 1; readKey, getKey and hasKey follow it, not
         * column 0.
         */
        public final static Property DbId = new Property(1, Long.class, "dbId", true, "DB_ID");
        public final static Property ServerId = new Property(2, long.class, "serverId", false, "SERVER_ID");
    }

    public PedalboardRenameServerQueuedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DB_ID has no AUTOINCREMENT, so a NULL-bound key gets one more than the current largest
        // key, and that value can be handed out again after the row holding it is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_RENAME_SERVER_QUEUED\" (" + //
                "\"NAME\" TEXT ," + // 0: name
                "\"DB_ID\" INTEGER PRIMARY KEY ," + // 1: dbId
                "\"SERVER_ID\" INTEGER NOT NULL );"); // 2: serverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_RENAME_SERVER_QUEUED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardRenameServerQueued entity) {
        // Clearing first leaves unbound slots NULL, so a null name or dbId is not taken from the
        // previous entity on this reused statement.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        // A null dbId leaves slot 2 NULL, and SQLite then assigns the key on insert.
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(2, dbId);
        }
        // serverId is a primitive, so it is always bound, matching its NOT NULL column.
        stmt.bindLong(3, entity.getServerId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardRenameServerQueued entity) {
        // Same binding as the DatabaseStatement overload, but for the framework SQLiteStatement;
        // keep both identical.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(2, dbId);
        }
        stmt.bindLong(3, entity.getServerId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads offset plus one because DB_ID is the second column of the row.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public PedalboardRenameServerQueued readEntity(Cursor cursor, int offset) {
        // Reads the columns from offset in ordinal order: name, dbId, serverId. For example, at
        // offset 0 the key is column 1, and only serverId is read without a NULL check.
        PedalboardRenameServerQueued entity = new PedalboardRenameServerQueued( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dbId
            cursor.getLong(offset + 2) // serverId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PedalboardRenameServerQueued entity, int offset) {
        // Refreshes an existing instance with the same offsets as the constructing reader; the two
        // must stay in step.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDbId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setServerId(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PedalboardRenameServerQueued entity, long rowId) {
        // The row id from the insert is DB_ID, the INTEGER PRIMARY KEY, so it is written into
        // dbId.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PedalboardRenameServerQueued entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PedalboardRenameServerQueued entity) {
        // Dereferences the entity, so null is not allowed; false means no dbId has been set or
        // assigned yet.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh existing instances through the three-argument readEntity.
        return true;
    }
}
