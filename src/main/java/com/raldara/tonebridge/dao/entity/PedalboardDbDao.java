/*
 * Maps PedalboardDb objects to the PEDALBOARD_DB table for greenDAO. createTable and dropTable
 * manage the schema, the bindValues overloads write the six columns into statements, and readKey
 * and readEntity rebuild entities from cursor rows. Unlike the plain DAOs it keeps its DaoSession
 * and, in attachEntity, passes it to each entity it attaches, which lets PedalboardDb.getPresetsDb
 * reach PedalboardPresetDbDao. The column order id, serverId, name, date, description, artworkUrl
 * is shared by Properties ordinals 0 to 5, the CREATE TABLE list, bind indexes 1 to 6 and cursor
 * offsets 0 to 5.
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
 * DAO for table "PEDALBOARD_DB".
 */
public class PedalboardDbDao extends AbstractDao<PedalboardDb, Long> {

    public static final String TABLENAME = "PEDALBOARD_DB";

    /**
     * Properties of entity PedalboardDb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the cursor offsets used in readEntity, and the column names must
         * match the quoted identifiers in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property ArtworkUrl = new Property(5, String.class, "artworkUrl", false, "ARTWORK_URL");
    }

    /**
     * Held in addition to the superclass so that attachEntity can hand the session to entities.
     */
    private DaoSession daoSession;

    public PedalboardDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, letting the call run against a database that
        // already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the rowid of a deleted row, so a deleted
        // pedalboard's id never comes back for a new one; every other column is nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"PEDALBOARD_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" INTEGER ," + // 1: serverId
                "\"NAME\" TEXT ," + // 2: name
                "\"DATE\" INTEGER ," + // 3: date
                "\"DESCRIPTION\" TEXT ," + // 4: description
                "\"ARTWORK_URL\" TEXT );"); // 5: artworkUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEDALBOARD_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PedalboardDb entity) {
        // Old bindings are cleared first because each null field is skipped below; without the
        // clear, a reused statement would write the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite generates the key; a set id inserts or
            // updates with exactly that key.
            stmt.bindLong(1, id);
        }

        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String artworkUrl = entity.getArtworkUrl();
        if (artworkUrl != null) {
            stmt.bindString(6, artworkUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PedalboardDb entity) {
        // Same six bindings as the DatabaseStatement version, against a raw SQLiteStatement; both
        // must be kept in step when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String artworkUrl = entity.getArtworkUrl();
        if (artworkUrl != null) {
            stmt.bindString(6, artworkUrl);
        }
    }

    @Override
    protected final void attachEntity(PedalboardDb entity) {
        // The superclass does its own attaching first; the entity then receives the session that
        // its lazy presets list needs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PedalboardDb readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; for example, a row with _id 7, NULL
        // SERVER_ID and NAME "Live" read at offset 0 gives id 7, serverId null and name "Live".
        PedalboardDb entity = new PedalboardDb( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // artworkUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PedalboardDb entity, int offset) {
        // Refreshes every column of an existing instance in place; the cached preset lists are
        // left as they are and need resetPresetsDb to reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArtworkUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(PedalboardDb entity, long rowId) {
        // Writes the SQLite rowid into the entity after insert; when the id was null,
        // AUTOINCREMENT makes it larger than any id the table has used before.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PedalboardDb entity) {
        // Returns null both for a null entity and for an unsaved one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PedalboardDb entity) {
        // Expects a non-null entity; a null id means it has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
