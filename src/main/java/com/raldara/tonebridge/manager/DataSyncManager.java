/*
 * Keeps local queue tables of server operations that failed and replays them later. The EventBus
 * handlers at the bottom fill the favorite, pedalboard, rename and preset queues from error events
 * posted by FavoritesManager and PedalboardsManager. doSync drains them on a background thread in
 * a fixed order: favorites, then pedalboard create/delete and renames, then presets. It then posts
 * SyncCompletedEvent. A sign-out event empties every queue, so pending work never carries over to
 * the next account.
 */
package com.raldara.tonebridge.manager;

import android.util.Log;

import com.raldara.tonebridge.dao.entity.DaoSession;
import com.raldara.tonebridge.dao.entity.FavoriteServerQueued;
import com.raldara.tonebridge.dao.entity.FavoriteServerQueuedDao;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.dao.entity.PedalboardDbDao;
import com.raldara.tonebridge.dao.entity.PedalboardPresetServerQueued;
import com.raldara.tonebridge.dao.entity.PedalboardPresetServerQueuedDao;
import com.raldara.tonebridge.dao.entity.PedalboardRenameServerQueued;
import com.raldara.tonebridge.dao.entity.PedalboardRenameServerQueuedDao;
import com.raldara.tonebridge.dao.entity.PedalboardServerQueued;
import com.raldara.tonebridge.dao.entity.PedalboardServerQueuedDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class DataSyncManager {

    private static final String TAG = "DataSyncManager";

    private FavoritesManager favoritesManager;
    private PedalboardsManager pedalboardsManager;
    private FavoriteServerQueuedDao favoriteServerQueuedDao;
    private PedalboardRenameServerQueuedDao pedalboardRenameServerQueuedDao;
    private PedalboardPresetServerQueuedDao pedalboardPresetServerQueuedDao;
    private PedalboardServerQueuedDao pedalboardServerQueuedDao;
    private PedalboardDbDao pedalboardDao;

    public DataSyncManager(FavoritesManager favManager, PedalboardsManager pbManager, DaoSession daoSession) {
        favoritesManager = favManager;
        pedalboardsManager = pbManager;
        favoriteServerQueuedDao = daoSession.getFavoriteServerQueuedDao();
        pedalboardServerQueuedDao = daoSession.getPedalboardServerQueuedDao();
        pedalboardRenameServerQueuedDao = daoSession.getPedalboardRenameServerQueuedDao();
        pedalboardPresetServerQueuedDao = daoSession.getPedalboardPresetServerQueuedDao();
        pedalboardDao = daoSession.getPedalboardDbDao();
        // Registration is what lets the @Subscribe handlers below receive failure and sign-out
        // events; without it nothing would ever be queued.
        EventBus.getDefault().register(this);
    }

    /**
     * Each call starts a new thread, so two quick calls can drain the same queues at once. The
     * three steps run one after another on that thread, and the completion event is posted only
     * after the last one returns.
     */
    public void doSync() {
        new Thread(() -> {
            Log.d(TAG, "Sync started");
            syncFavorites();
            syncPedalboards();
            // Presets run last because their fallback branch reads the pedalboard's server id from
            // the local pedalboard table rather than from the queued task.
            syncPedalboardsPresets();
            Log.d(TAG, "Sync ended");
            EventBus.getDefault().post(new SyncCompletedEvent());
        }).start();
    }

    private void syncFavorites() {
        Log.d(TAG, "Sync favorites...");
        // Rows are replayed oldest first by Date, so an add and a later delete reach the server in
        // the order the user made them.
        List<FavoriteServerQueued> favoriteQueue = favoriteServerQueuedDao.queryBuilder().orderAsc(FavoriteServerQueuedDao.Properties.Date).list();
        for (FavoriteServerQueued favoriteQueued : favoriteQueue) {
            // A row is either a delete or an add. Each row is removed right after its call
            // returns, so a row is retried at most once per sync unless a new failure event queues
            // it again.
            if (favoriteQueued.getDelete()) {
                Log.d(TAG, "Retry send delete fav " + favoriteQueued.getId());
                // The stored Long id is narrowed to int for the manager call.
                favoritesManager.removeFromFavoritesServerSync(favoriteQueued.getId().intValue());
                favoriteServerQueuedDao.delete(favoriteQueued);
                Log.d(TAG, "Retry send delete fav done");
            } else {
                Log.d(TAG, "Retry send add fav " + favoriteQueued.getId());
                favoritesManager.addToFavoritesServerSync(favoriteQueued.getId().intValue());
                favoriteServerQueuedDao.delete(favoriteQueued);
                Log.d(TAG, "Retry send add fav done");
            }
        }
        Log.d(TAG, "Sync favorites ended");
    }

    private void syncPedalboards() {
        Log.d(TAG, "Sync pedalboards...");
        // loadAll gives no ordering, unlike the favorite and preset queues, and every row is
        // deleted after its single replay whichever branch ran.
        for (PedalboardServerQueued task : pedalboardServerQueuedDao.loadAll()) {
            if (!task.getDelete()) {
                Log.d(TAG, "Retry send add pb " + task.getId() + task.getName());
                pedalboardsManager.sendPedalboardToServerSync(task.getId(), task.getName());
                Log.d(TAG, "DONE");
            } else {
                Log.d(TAG, "Retry send delete pb " + task.getId() + task.getName());
                pedalboardsManager.removePedalboardFromServerSync(task.getId());
                Log.d(TAG, "DONE");
            }
            pedalboardServerQueuedDao.delete(task);
        }

        for (PedalboardRenameServerQueued task : pedalboardRenameServerQueuedDao.loadAll()) {
            Log.d(TAG, "Retry send rename... " + task.getName());
            // A positive stored server id is used as is. Otherwise the server id is read from the
            // local pedalboard row, because the rename may have been queued before the pedalboard
            // had one.
            if (task.getServerId() > 0) {
                pedalboardsManager.sendPedalboardEditToServerSync(task.getDbId(), task.getServerId(), task.getName());
                Log.d(TAG, "DONE");
            } else {
                Log.d(TAG, "Searching server db in local... " + task.getName());
                PedalboardDb pedalboard = pedalboardDao.queryBuilder().where(PedalboardDbDao.Properties.Id.eq(task.getDbId())).unique();
                if (pedalboard != null) {
                    // A null server id on the local row is sent as 0. For example, a task with
                    // serverId 0 and dbId 7, whose local row has serverId 42, sends (7, 42, name).
                    pedalboardsManager.sendPedalboardEditToServerSync(task.getDbId(), pedalboard.getServerId() == null ? 0 : pedalboard.getServerId(), task.getName());
                    Log.d(TAG, "DONE");
                }
            }
            // The rename task is dropped even when no local pedalboard was found and nothing was
            // sent.
            pedalboardRenameServerQueuedDao.delete(task);
        }
        Log.d(TAG, "Sync pedalboards ended");
    }

    private void syncPedalboardsPresets() {
        Log.d(TAG, "Sync pedalboards presets...");
        for (PedalboardPresetServerQueued task : pedalboardPresetServerQueuedDao.queryBuilder().orderAsc(PedalboardPresetServerQueuedDao.Properties.Date).list()) {
            // In both branches a reorder flag takes precedence over the delete flag, and a task
            // with neither flag is treated as an add.
            if (task.getPedalboardServerId() > 0) {
                if (task.getReorder()) {
                    Log.d(TAG, "Has pedalboardServerId " + task.getPresetId() + " reordering to server...");
                    pedalboardsManager.sendReorderToServerSync(task.getPedalboardDbId(), task.getPedalboardServerId(), task.getPresetId(), task.getAfterPresetId(), task.getBeforePresetId());
                } else if(task.getDelete()){
                    Log.d(TAG, "Has pedalboardServerId " + task.getPresetId() + " deleting from server...");
                    pedalboardsManager.deletePresetFromServerSync(task.getPresetId(), task.getPedalboardDbId(), task.getPedalboardServerId());
                } else {
                    Log.d(TAG, "Has pedalboardServerId " + task.getPresetId() + " adding to server...");
                    pedalboardsManager.sendPresetToServerSync(task.getPresetId(), task.getPedalboardDbId(), task.getPedalboardServerId());
                }
                pedalboardPresetServerQueuedDao.delete(task);
                Log.d(TAG, "DONE");
            } else {
                // The task was queued before the pedalboard got a server id; look it up locally
                Log.d(TAG, "No pedalboardServerId looking in db " + task.getPresetId() + "...");
                PedalboardDb pedalboard = pedalboardDao.queryBuilder().where(PedalboardDbDao.Properties.Id.eq(task.getPedalboardDbId())).unique();
                // With no local pedalboard row the task can never get a server id, so it is
                // discarded instead of being retried forever.
                if (pedalboard == null) {
                    Log.d(TAG, "Pedalboard is null (probably deleted). Deleting preset task " + task.getPresetId());
                    pedalboardPresetServerQueuedDao.delete(task);
                } else if (pedalboard.getServerId() != null && pedalboard.getServerId() > 0) {
                    if (task.getReorder()) {
                        Log.d(TAG, "Has pedalboardServerId " + task.getPresetId() + " reordering to server...");
                        pedalboardsManager.sendReorderToServerSync(task.getPedalboardDbId(), pedalboard.getServerId(), task.getPresetId(), task.getAfterPresetId(), task.getBeforePresetId());
                    } else if(task.getDelete()){
                        Log.d(TAG, "Found pedalboardServerId " + task.getPresetId() + " deleting from server...");
                        pedalboardsManager.deletePresetFromServerSync(task.getPresetId(), task.getPedalboardDbId(), pedalboard.getServerId());
                    } else {
                        Log.d(TAG, "Found pedalboardServerId " + task.getPresetId() + " adding to server...");
                        pedalboardsManager.sendPresetToServerSync(task.getPresetId(), task.getPedalboardDbId(), pedalboard.getServerId());
                    }
                    pedalboardPresetServerQueuedDao.delete(task);
                    Log.d(TAG, "DONE");
                } else {
                    // The task is left in the queue here, so it is tried again on the next doSync,
                    // once the pedalboard may have a server id.
                    Log.d(TAG, "Pedalboard has no server id (not sent to server yet)" + task.getPresetId());
                }
            }
        }
    }

    /**
     * MAIN mode runs these handlers on the UI thread, so their inserts and deletes can overlap a
     * sync running on its own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignOutEvent(AccountManager.UserSignedOutEvent event) {
        favoriteServerQueuedDao.deleteAll();
        pedalboardServerQueuedDao.deleteAll();
        pedalboardPresetServerQueuedDao.deleteAll();
        pedalboardRenameServerQueuedDao.deleteAll();
        Log.d(TAG, "Data cleared (reason: logout)");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteAddFail(FavoritesManager.FavoriteAddServerError event) {
        // insertOrReplace with the favorite's id as the row id keeps one row per favorite. A later
        // failure for the same id replaces the earlier add or delete instead of adding a second
        // row.
        favoriteServerQueuedDao.insertOrReplace(new FavoriteServerQueued(Long.valueOf(event.id), false));
        Log.d(TAG, "Preset added for add " + event.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteDeleteFail(FavoritesManager.FavoriteRemoveServerError event) {
        favoriteServerQueuedDao.insertOrReplace(new FavoriteServerQueued(Long.valueOf(event.id), true));
        Log.d(TAG, "Preset added for delete " + event.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardCreateFail(PedalboardsManager.PedalboardCreateServerError event) {
        // Create failures store the local id and name, which syncPedalboards later passes to
        // sendPedalboardToServerSync.
        pedalboardServerQueuedDao.insertOrReplace(new PedalboardServerQueued(event.internalId, event.name, false));
        Log.d(TAG, "Pedalboard added for add " + event.internalId + event.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardDeleteFail(PedalboardsManager.PedalboardRemoveServerError event) {
        // The delete row stores the server id in the id column, and syncPedalboards passes that
        // same id to removePedalboardFromServerSync.
        pedalboardServerQueuedDao.insertOrReplace(new PedalboardServerQueued(event.serverId, "", true));
        Log.d(TAG, "Pedalboard added for delete " + event.serverId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardRenameFail(PedalboardsManager.PedalboardRenameServerError event) {
        // The server id saved here may be missing; syncPedalboards then falls back to the local
        // pedalboard row.
        pedalboardRenameServerQueuedDao.insertOrReplace(new PedalboardRenameServerQueued(event.name, event.internalId, event.serverId));
        Log.d(TAG, "Pedalboard added for rename " + event.internalId + event.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardPresetAddFail(PedalboardsManager.PedalboardPresetAddServerError event) {
        // Preset failures go into one queue with a delete flag; the returned row id is used only
        // in the log.
        long id = pedalboardPresetServerQueuedDao.insertOrReplace(new PedalboardPresetServerQueued(event.presetId, event.pedalboardIdDb, event.pedalboardIdServer, false));
        Log.d(TAG, id + " Preset added for add to pedalboard " + event.pedalboardIdDb + "-" + event.pedalboardIdServer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardPresetRemoveFail(PedalboardsManager.PedalboardPresetRemoveServerError event) {
        long id = pedalboardPresetServerQueuedDao.insertOrReplace(new PedalboardPresetServerQueued(event.presetId, event.pedalboardIdDb, event.pedalboardIdServer, true));
        Log.d(TAG, id + " Preset added for delete to pedalboard " + event.pedalboardIdDb + "-" + event.pedalboardIdServer);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardPresetReorderFail(PedalboardsManager.PedalboardPresetReorderServerError event) {
        // This constructor overload records the neighbouring preset ids, which
        // syncPedalboardsPresets passes on as the after and before ids of the reorder.
        long id = pedalboardPresetServerQueuedDao.insertOrReplace(new PedalboardPresetServerQueued(event.presetId, event.pedalboardDbId, event.pedalboardServerId, event.afterServerId, event.beforeServerId));
        Log.d(TAG, id + " Preset added for reorder to pedalboard " + event.afterServerId + "-" + event.beforeServerId);
    }

    /**
     * Posted once at the end of each doSync thread, whatever the individual calls did.
     */
    class SyncCompletedEvent {}
}
