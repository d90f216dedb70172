/*
 * Maps PedalboardServerQueued objects to the PEDALBOARD_SERVER_QUEUED table through greenDAO's
 * AbstractDao, which calls the binders on insert and update and the readers on query. The three
 * properties are the three columns in ordinal order: _id as the key, a nullable NAME and a NOT
 * NULL DELETE flag held as 0 or 1. Statement slots are ordinal plus one and cursor offsets are the
 * ordinal, so createTable, the binders and the readers must change together.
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
 * DAO for table "PEDALBOARD_SERVER_QUEUED".
 */
public class PedalboardServerQueuedDao extends AbstractDao<PedalboardServerQueued, Long> {

    public static final String TABLENAME = "PEDALBOARD_SERVER_QUEUED";

    /**
     * Properties of entity PedalboardServerQueued.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Delete = new Property(2, boolean.class, "delete", false, "DELETE");
    }

    public PedalboardServerQueuedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so a NULL id gets one more than the
        // current largest key, and that key can be handed out again after the row holding it is
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_SERVER_QUEUED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"DELETE\" INTEGER NOT NULL );"); // 2: delete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_SERVER_QUEUED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardServerQueued entity) {
        // Clearing first leaves unbound slots NULL, so a null id or name is not taken from the
        // previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null name leaves slot 2 NULL, matching the nullable NAME column.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // true is stored as 1 and false as 0; the readers treat any nonzero value as true.
        stmt.bindLong(3, entity.getDelete() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardServerQueued entity) {
        // Same binding as the DatabaseStatement overload, but for the framework SQLiteStatement;
        // keep both identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getDelete() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 (_id) of the row starting at offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PedalboardServerQueued readEntity(Cursor cursor, int offset) {
        // Builds an entity from the row at offset: id and name are checked for NULL, and the flag
        // is read as a short and compared with zero.
        PedalboardServerQueued entity = new PedalboardServerQueued( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getShort(offset + 2) != 0 // delete
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PedalboardServerQueued entity, int offset) {
        // Refreshes an existing instance with the same offsets as the constructing reader; the two
        // must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDelete(cursor.getShort(offset + 2) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PedalboardServerQueued entity, long rowId) {
        // The row id equals _id, the INTEGER PRIMARY KEY, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PedalboardServerQueued entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PedalboardServerQueued entity) {
        // Dereferences the entity, so null is not allowed; false means no id has been set or
        // assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh existing instances through the three-argument readEntity.
        return true;
    }
}
