package com.raldara.tonebridge.dao.entity;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FavoriteLocalPresetEntityDao.createTable(db, ifNotExists);
        FavoriteServerQueuedDao.createTable(db, ifNotExists);
        HistoryPresetEntityDao.createTable(db, ifNotExists);
        PedalboardDbDao.createTable(db, ifNotExists);
        PedalboardPresetDbDao.createTable(db, ifNotExists);
        PedalboardPresetServerQueuedDao.createTable(db, ifNotExists);
        PedalboardPresetSettingsEntityDao.createTable(db, ifNotExists);
        PedalboardRenameServerQueuedDao.createTable(db, ifNotExists);
        PedalboardServerQueuedDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FavoriteLocalPresetEntityDao.dropTable(db, ifExists);
        FavoriteServerQueuedDao.dropTable(db, ifExists);
        HistoryPresetEntityDao.dropTable(db, ifExists);
        PedalboardDbDao.dropTable(db, ifExists);
        PedalboardPresetDbDao.dropTable(db, ifExists);
        PedalboardPresetServerQueuedDao.dropTable(db, ifExists);
        PedalboardPresetSettingsEntityDao.dropTable(db, ifExists);
        PedalboardRenameServerQueuedDao.dropTable(db, ifExists);
        PedalboardServerQueuedDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavoriteLocalPresetEntityDao.class);
        registerDaoClass(FavoriteServerQueuedDao.class);
        registerDaoClass(HistoryPresetEntityDao.class);
        registerDaoClass(PedalboardDbDao.class);
        registerDaoClass(PedalboardPresetDbDao.class);
        registerDaoClass(PedalboardPresetServerQueuedDao.class);
        registerDaoClass(PedalboardPresetSettingsEntityDao.class);
        registerDaoClass(PedalboardRenameServerQueuedDao.class);
        registerDaoClass(PedalboardServerQueuedDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
