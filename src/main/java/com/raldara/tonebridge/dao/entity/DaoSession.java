package com.raldara.tonebridge.dao.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final FavoriteLocalPresetEntityDao favoriteLocalPresetEntityDao;
    private final FavoriteServerQueuedDao favoriteServerQueuedDao;
    private final HistoryPresetEntityDao historyPresetEntityDao;
    private final PedalboardDbDao pedalboardDbDao;
    private final PedalboardPresetDbDao pedalboardPresetDbDao;
    private final PedalboardPresetServerQueuedDao pedalboardPresetServerQueuedDao;
    private final PedalboardPresetSettingsEntityDao pedalboardPresetSettingsEntityDao;
    private final PedalboardRenameServerQueuedDao pedalboardRenameServerQueuedDao;
    private final PedalboardServerQueuedDao pedalboardServerQueuedDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        DaoConfig favoriteLocalPresetEntityDaoConfig = daoConfigMap.get(FavoriteLocalPresetEntityDao.class).clone();
        favoriteLocalPresetEntityDaoConfig.initIdentityScope(type);
        favoriteLocalPresetEntityDao = new FavoriteLocalPresetEntityDao(favoriteLocalPresetEntityDaoConfig, this);
        registerDao(FavoriteLocalPresetEntity.class, favoriteLocalPresetEntityDao);

        DaoConfig favoriteServerQueuedDaoConfig = daoConfigMap.get(FavoriteServerQueuedDao.class).clone();
        favoriteServerQueuedDaoConfig.initIdentityScope(type);
        favoriteServerQueuedDao = new FavoriteServerQueuedDao(favoriteServerQueuedDaoConfig, this);
        registerDao(FavoriteServerQueued.class, favoriteServerQueuedDao);

        DaoConfig historyPresetEntityDaoConfig = daoConfigMap.get(HistoryPresetEntityDao.class).clone();
        historyPresetEntityDaoConfig.initIdentityScope(type);
        historyPresetEntityDao = new HistoryPresetEntityDao(historyPresetEntityDaoConfig, this);
        registerDao(HistoryPresetEntity.class, historyPresetEntityDao);

        DaoConfig pedalboardDbDaoConfig = daoConfigMap.get(PedalboardDbDao.class).clone();
        pedalboardDbDaoConfig.initIdentityScope(type);
        pedalboardDbDao = new PedalboardDbDao(pedalboardDbDaoConfig, this);
        registerDao(PedalboardDb.class, pedalboardDbDao);

        DaoConfig pedalboardPresetDbDaoConfig = daoConfigMap.get(PedalboardPresetDbDao.class).clone();
        pedalboardPresetDbDaoConfig.initIdentityScope(type);
        pedalboardPresetDbDao = new PedalboardPresetDbDao(pedalboardPresetDbDaoConfig, this);
        registerDao(PedalboardPresetDb.class, pedalboardPresetDbDao);

        DaoConfig pedalboardPresetServerQueuedDaoConfig = daoConfigMap.get(PedalboardPresetServerQueuedDao.class).clone();
        pedalboardPresetServerQueuedDaoConfig.initIdentityScope(type);
        pedalboardPresetServerQueuedDao = new PedalboardPresetServerQueuedDao(pedalboardPresetServerQueuedDaoConfig, this);
        registerDao(PedalboardPresetServerQueued.class, pedalboardPresetServerQueuedDao);

        DaoConfig pedalboardPresetSettingsEntityDaoConfig = daoConfigMap.get(PedalboardPresetSettingsEntityDao.class).clone();
        pedalboardPresetSettingsEntityDaoConfig.initIdentityScope(type);
        pedalboardPresetSettingsEntityDao = new PedalboardPresetSettingsEntityDao(pedalboardPresetSettingsEntityDaoConfig, this);
        registerDao(PedalboardPresetSettingsEntity.class, pedalboardPresetSettingsEntityDao);

        DaoConfig pedalboardRenameServerQueuedDaoConfig = daoConfigMap.get(PedalboardRenameServerQueuedDao.class).clone();
        pedalboardRenameServerQueuedDaoConfig.initIdentityScope(type);
        pedalboardRenameServerQueuedDao = new PedalboardRenameServerQueuedDao(pedalboardRenameServerQueuedDaoConfig, this);
        registerDao(PedalboardRenameServerQueued.class, pedalboardRenameServerQueuedDao);

        DaoConfig pedalboardServerQueuedDaoConfig = daoConfigMap.get(PedalboardServerQueuedDao.class).clone();
        pedalboardServerQueuedDaoConfig.initIdentityScope(type);
        pedalboardServerQueuedDao = new PedalboardServerQueuedDao(pedalboardServerQueuedDaoConfig, this);
        registerDao(PedalboardServerQueued.class, pedalboardServerQueuedDao);
    }

    public FavoriteLocalPresetEntityDao getFavoriteLocalPresetEntityDao() {
        return favoriteLocalPresetEntityDao;
    }

    public FavoriteServerQueuedDao getFavoriteServerQueuedDao() {
        return favoriteServerQueuedDao;
    }

    public HistoryPresetEntityDao getHistoryPresetEntityDao() {
        return historyPresetEntityDao;
    }

    public PedalboardDbDao getPedalboardDbDao() {
        return pedalboardDbDao;
    }

    public PedalboardPresetDbDao getPedalboardPresetDbDao() {
        return pedalboardPresetDbDao;
    }

    public PedalboardPresetServerQueuedDao getPedalboardPresetServerQueuedDao() {
        return pedalboardPresetServerQueuedDao;
    }

    public PedalboardPresetSettingsEntityDao getPedalboardPresetSettingsEntityDao() {
        return pedalboardPresetSettingsEntityDao;
    }

    public PedalboardRenameServerQueuedDao getPedalboardRenameServerQueuedDao() {
        return pedalboardRenameServerQueuedDao;
    }

    public PedalboardServerQueuedDao getPedalboardServerQueuedDao() {
        return pedalboardServerQueuedDao;
    }
}
