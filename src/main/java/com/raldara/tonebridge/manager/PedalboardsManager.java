/*
 * Keeps pedalboards and their ordered presets in the local greenDAO tables and mirrors each change
 * to the server through Retrofit. Each public edit writes the database first and then sends the
 * matching request. Many edits also post an event for the UI without waiting for the server. When
 * a request cannot be made or fails to connect, a server-error event is posted carrying the same
 * arguments, so a listener can repeat the call with the blocking package-private Sync variants. A
 * sign-in, or a completed sync while signed in, downloads every board and replaces local data; a
 * sign-out wipes it.
 */
package com.raldara.tonebridge.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.PedalboardsUGApiService;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.Pedalboard;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.dao.entity.PedalboardDbDao;
import com.raldara.tonebridge.dao.entity.PedalboardPresetDb;
import com.raldara.tonebridge.dao.entity.PedalboardPresetDbDao;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pedalboards manager
 */
public class PedalboardsManager {
    private static final String TAG = "PedalboardsManager";

    public static class PedalboardsDownloadStartEvent {}
    /**
     * Posted after a successful download; the list is what the server returned, or an empty list
     * when the body was missing.
     */
    public static class PedalboardsDownloadSuccessEvent {
        private PedalboardsDownloadSuccessEvent(List<Pedalboard> pedalboards) {
            this.pedalboards = pedalboards;
        }

        public List<Pedalboard> getPedalboards() {
            return pedalboards;
        }

        private List<Pedalboard> pedalboards;
    }
    public static class PedalboardsDownloadErrorEvent {}
    public static class PedalboardRemovedEvent {}
    public static class PedalboardEditedEvent {}
    public static class PedalboardCreatedEvent {}
    /**
     * Posted when the delete request for a board fails to connect; holds the server id passed to
     * it.
     */
    public static class PedalboardRemoveServerError {
        PedalboardRemoveServerError(long serverId) {
            this.serverId = serverId;
        }

        public long serverId;
    }
    /**
     * Carries the arguments of a rename that could not be sent; serverId is 0 when the board never
     * got a server id.
     */
    public static class PedalboardRenameServerError {
        PedalboardRenameServerError(long internalId, long serverId, String name) {
            this.internalId = internalId;
            this.serverId = serverId;
            this.name = name;
        }
        public long internalId;
        public long serverId;
        public String name;
    }

    /**
     * Posted when the create request fails to connect, with the local row id and the name that was
     * sent.
     */
    public static class PedalboardCreateServerError {
        PedalboardCreateServerError(long internalId, String name) {
            this.internalId = internalId;
            this.name = name;
        }

        public long internalId;
        public String name;
    }

    /**
     * Posted when adding a preset cannot be sent: pedalboardIdServer is 0 or below when the board
     * has no server id.
     */
    public static class PedalboardPresetAddServerError {
        PedalboardPresetAddServerError(long presetId, long pedalboardIdDb, long pedalboardIdServer) {
            this.presetId = presetId;
            this.pedalboardIdDb = pedalboardIdDb;
            this.pedalboardIdServer = pedalboardIdServer;
        }

        long presetId;
        long pedalboardIdDb;
        long pedalboardIdServer;
    }

    /**
     * Same fields as the add error, for a preset removal that could not be sent.
     */
    public static class PedalboardPresetRemoveServerError {
        PedalboardPresetRemoveServerError(long presetId, long pedalboardIdDb, long pedalboardIdServer) {
            this.presetId = presetId;
            this.pedalboardIdDb = pedalboardIdDb;
            this.pedalboardIdServer = pedalboardIdServer;
        }

        long presetId;
        long pedalboardIdDb;
        long pedalboardIdServer;
    }

    /**
     * The two neighbour ids may be null when the moved preset ends up first or last in the list.
     */
    public static class PedalboardPresetReorderServerError {
        public PedalboardPresetReorderServerError(long presetId, long pedalboardDbId, long pedalboardServerId, Long afterServerId, Long beforeServerId) {
            this.presetId = presetId;
            this.pedalboardDbId = pedalboardDbId;
            this.pedalboardServerId = pedalboardServerId;
            this.afterServerId = afterServerId;
            this.beforeServerId = beforeServerId;
        }

        long presetId;
        long pedalboardDbId;
        long pedalboardServerId;
        Long afterServerId;
        Long beforeServerId;
    }

    private PedalboardsUGApiService pedalboardsUGApiService;
    private AccountManager accountManager;
    /**
     * Both DAOs come from the application's shared greenDAO session, so their identity-scope
     * caches are the ones the detach calls below clear.
     */
    private PedalboardDbDao pedalboardDao;
    private PedalboardPresetDbDao pedalboardPresetDbDao;

    public PedalboardsManager(PedalboardsUGApiService pedalboardsUGApiService, AccountManager accountManager) {
        this.pedalboardsUGApiService = pedalboardsUGApiService;
        this.accountManager = accountManager;
        pedalboardDao = ToneBridgeApplication.getInstance().getDaoSession().getPedalboardDbDao();
        pedalboardPresetDbDao = ToneBridgeApplication.getInstance().getDaoSession().getPedalboardPresetDbDao();

        // Registering here makes the subscriber methods at the end receive events as soon as the
        // manager exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Newest first, by the board's Date column.
     */
    public List<PedalboardDb> getLocalPedalboards() {
        return pedalboardDao.queryBuilder()
                .orderDesc(PedalboardDbDao.Properties.Date)
                .list();
    }

    /**
     * Writes the board row and then rebuilds its preset rows; returns the row id that
     * insertOrReplace reports.
     */
    private long addToLocal(Pedalboard pedalboard) {
        PedalboardDb pedalboardDb = Pedalboard.toDb(pedalboard);

        long id = pedalboardDao.insertOrReplace(pedalboardDb);

        // Runs after the insert so pedalboardDb already has the row id its preset rows point to.
        addPresetsToDb(pedalboardDb, pedalboard);

        return id;
    }

    /**
     * presets must already be in the new order, with the moved item at newPos; every row whose
     * stored order differs from its list index is rewritten.
     */
    public void changePresetPosition(PedalboardDb pedalboardDb, List<Preset> presets, int oldPos, int newPos) {
        Long afterPresetId = null;
        Long beforePresetId = null;

        // The item at newPos after the move is the one the user dragged.
        long movedPresetId = presets.get(newPos).id;

        Map<Long, Integer> presetsOrderMap = new HashMap<>();

        for (int i = 0; i < presets.size(); i++) {
            Preset preset = presets.get(i);
            Log.d(TAG, "changePresetPosition parsed: " + preset.id);
            presetsOrderMap.put((long)preset.id, i);

            // afterPresetId takes the item just below the new slot and beforePresetId the one just
            // above; e.g. for A,B,C,D with newPos 1 they are C and A, and for newPos 0
            // beforePresetId stays null.
            if (i == newPos + 1) {
                afterPresetId = (long)preset.id;
            }
            else if (i == newPos - 1) {
                beforePresetId = (long)preset.id;
            }
        }

        for (PedalboardPresetDb pedalboardPreset : pedalboardDb.getPresetsDb()) {
            Log.d(TAG, "changePresetPosition db: " + pedalboardPreset.getPresetId() + " order: " + pedalboardPreset.getOrder());
            // Rows whose preset is not in the list get null and keep their order.
            Integer order = presetsOrderMap.get(pedalboardPreset.getPresetId());
            if (order != null && !order.equals(pedalboardPreset.getOrder())) {
                Log.d(TAG, "changing order for " + pedalboardPreset.getOrder() + " new order: " + order);
                pedalboardPreset.setOrder(order);
                pedalboardPresetDbDao.insertOrReplace(pedalboardPreset);
            }
        }

        // Drops the cached entity and its presets list so the next query reads the new orders.
        pedalboardDao.detach(pedalboardDb);

        sendReorderToServer(pedalboardDb, movedPresetId, afterPresetId, beforePresetId);
    }

    private void sendReorderToServer(final PedalboardDb pedalboard, final long presetId, final Long afterPresetId, final Long beforePresetId) {
        // A null or non-positive server id skips the request and posts the error event with server
        // id 0.
        if (pedalboard.getServerId() != null && pedalboard.getServerId() > 0) {
            pedalboardsUGApiService.reorderPresetInPedalboard(accountManager.getAccount().token, presetId, pedalboard.getServerId(), afterPresetId, beforePresetId)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {}

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            EventBus.getDefault().post(new PedalboardPresetReorderServerError(presetId, pedalboard.getId(), pedalboard.getServerId(), afterPresetId, beforePresetId));
                        }
                    });
        } else {
            EventBus.getDefault().post(new PedalboardPresetReorderServerError(presetId, pedalboard.getId(), 0, afterPresetId, beforePresetId));
        }
    }

    /**
     * Blocks the calling thread, so it is not for the Android main thread; an IOException turns
     * into the same error event as the async path.
     */
    void sendReorderToServerSync(long pedalboardDbId, long pedalboardServerId, long presetId, Long afterPresetId, Long beforePresetId) {
        if (pedalboardServerId > 0) {
            try {
                pedalboardsUGApiService.reorderPresetInPedalboard(accountManager.getAccount().token, presetId, pedalboardServerId, afterPresetId, beforePresetId).execute();
            } catch (IOException e) {
                EventBus.getDefault().post(new PedalboardPresetReorderServerError(presetId, pedalboardDbId, pedalboardServerId, afterPresetId, beforePresetId));
            }
        } else {
            EventBus.getDefault().post(new PedalboardPresetReorderServerError(presetId, pedalboardDbId, pedalboardServerId, afterPresetId, beforePresetId));
        }
    }

    /**
     * The new row gets the last row's order plus one, so it goes last even after a removal has
     * left a gap: with orders 0, 2 it gets 3.
     */
    public void addPresetToPedalboard(Preset preset, PedalboardDb pedalboardDb) {
        Gson gson = new Gson();

        // The whole preset is stored as JSON in the row, next to its numeric id.
        String json = gson.toJson(preset);

        PedalboardPresetDb pedalboardPreset = new PedalboardPresetDb();
        pedalboardPreset.setJson(json);
        pedalboardPreset.setPresetId((long)preset.id);
        pedalboardPreset.setPedalboardId(pedalboardDb.getId());
        List<PedalboardPresetDb> rows = pedalboardDb.getPresetsDb();
        pedalboardPreset.setOrder(rows.isEmpty() ? 0 : rows.get(rows.size() - 1).getOrder() + 1);

        pedalboardPresetDbDao.insertOrReplace(pedalboardPreset);

        // Clears every cached board so the presets list read above is reloaded with the new row.
        pedalboardDao.detachAll();

        // A board with no server id goes through as 0, which makes sendPresetToServer post an add
        // error at once.
        sendPresetToServer(preset.id, pedalboardDb.getId(), pedalboardDb.getServerId() != null ? pedalboardDb.getServerId() : 0);
    }

    private void addPresetsToDb(PedalboardDb pedalboardDb, Pedalboard pedalboard) {
        Gson gson = new Gson();

        // Existing rows are deleted one by one through the session before the cached list is
        // reset, so the board ends up with exactly the downloaded presets.
        for (PedalboardPresetDb presetDb : pedalboardDb.getPresetsDb())
            pedalboardDao.getSession().delete(presetDb);

        pedalboardDb.resetPresetsDb();

        for (int i = 0; i < pedalboard.presets.size(); i++) {
            Preset preset = pedalboard.presets.get(i);

            String json = gson.toJson(preset);

            PedalboardPresetDb pedalboardPreset = new PedalboardPresetDb();
            pedalboardPreset.setJson(json);
            pedalboardPreset.setPresetId((long)preset.id);
            pedalboardPreset.setPedalboardId(pedalboardDb.getId());
            // Order is the list index, so downloaded boards get orders 0, 1, 2 with no gaps.
            pedalboardPreset.setOrder(i);

            pedalboardDao.getSession().insert(pedalboardPreset);
        }
    }

    public void createPedalboard(final String name, List<Preset> presets) {
        Log.d(TAG, String.format("Creating pedalboard with %d favorites", presets.size()));
        Pedalboard pedalboard = new Pedalboard(name);
        pedalboard.presets = presets;
        // The local row exists before any network call, so the board is kept even if creating it
        // on the server fails.
        long idDb = addToLocal(pedalboard);

            // The presets are pushed only after the server returns an id for the board, through
            // the create callback.
            sendPedalboardToServer(idDb, pedalboard.name);

        // Posted at once, without waiting for the server.
        EventBus.getDefault().post(new PedalboardCreatedEvent());
    }

    public void editPedalboard(final String name, final PedalboardDb pedalboard) {
        // Nothing is saved or sent when the name is unchanged, but the edited event is still
        // posted.
        if (!name.equals(pedalboard.getName())) {
            // Names are cut to their first 150 characters before saving and sending.
            pedalboard.setName(name.substring(0, Math.min(name.length(), 150)));
            pedalboardDao.insertOrReplace(pedalboard);
            // The editor's copy still caches the presets it removed or moved; the next load reads them afresh.
            pedalboardDao.detach(pedalboard);

            // The trimmed name is the one sent, so server and local copies match.
            sendPedalboardEditToServer(pedalboard.getId(), pedalboard.getServerId() != null ? pedalboard.getServerId() : 0, pedalboard.getName());
        }

        EventBus.getDefault().post(new PedalboardEditedEvent());
    }

    public void removePresetFromPedalboard(PedalboardDb pedalboardDb, final Preset preset) {
        // Deletes every row of this board with that preset id, so duplicates go too; the delete
        // skips the entity cache, which is why detachAll runs afterwards.
        pedalboardPresetDbDao.queryBuilder().where(PedalboardPresetDbDao.Properties.PedalboardId.eq(pedalboardDb.getId()),
                PedalboardPresetDbDao.Properties.PresetId.eq(preset.id)).buildDelete().executeDeleteWithoutDetachingEntities();

        deletePresetFromServer(preset.id, pedalboardDb.getId(), pedalboardDb.getServerId() != null ? pedalboardDb.getServerId() : 0);

        pedalboardDao.detachAll();
    }

    void sendPedalboardEditToServer(final long pedalboardDbId, final long pedalboardServerId, final String name) {
        Log.d(TAG, "Sending pedalboard edit to server...");
        // With no server id no request is made, and the error event carries 0 as the server id.
        if (pedalboardServerId <= 0) {
            Log.d(TAG, "No server id");
            EventBus.getDefault().post(new PedalboardRenameServerError(pedalboardDbId, 0, name));
            return;
        }

            // As with reorder, only a failed connection posts the error; the response status is
            // ignored.
            pedalboardsUGApiService.renamePedalboard(accountManager.getAccount().token, pedalboardServerId, name).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    EventBus.getDefault().post(new PedalboardRenameServerError(pedalboardDbId, pedalboardServerId, name));
                }
            });
    }

    /**
     * Blocking form of the rename, with the same rules for a missing server id and for failures.
     */
    void sendPedalboardEditToServerSync(final long pedalboardDbId, final long pedalboardServerId, final String name) {
        Log.d(TAG, "Sending pedalboard edit to server...");
        if (pedalboardServerId <= 0) {
            Log.d(TAG, "No server id");
            EventBus.getDefault().post(new PedalboardRenameServerError(pedalboardDbId, 0, name));
            return;
        }

        try {
            pedalboardsUGApiService.renamePedalboard(accountManager.getAccount().token, pedalboardServerId, name).execute();
        } catch (IOException e) {
            EventBus.getDefault().post(new PedalboardRenameServerError(pedalboardDbId, pedalboardServerId, name));
        }
    }

    /**
     * Async create: success stores the server id and then pushes the presets; a failed connection
     * posts the error and still calls trySendPresetsToServer, which finds no server id and posts
     * an add error for each preset.
     */
    void sendPedalboardToServer(final long pedalboardIdDb, final String name) {
        Log.d(TAG, "Sending pedalboard to server...");
        pedalboardsUGApiService.createPedalboard(accountManager.getAccount().token, name)
                .enqueue(new Callback<Pedalboard>() {

                    @Override
                    public void onResponse(Call<Pedalboard> call, Response<Pedalboard> response) {
                        processPedalboardSendResponse(pedalboardIdDb, response, true);
                    }

                    @Override
                    public void onFailure(Call<Pedalboard> call, Throwable t) {
                        Log.d(TAG, "Sending pedalboard fail");
                        EventBus.getDefault().post(new PedalboardCreateServerError(pedalboardIdDb, name));
                        trySendPresetsToServer(pedalboardIdDb);
                    }
                });
    }

    /**
     * Unlike the async form, this passes false, so presets are not pushed on success, and a
     * failure posts only the create error.
     */
    void sendPedalboardToServerSync(final long pedalboardIdDb, final String name) {
        Log.d(TAG, "Sending pedalboard to server...");

        try {
            Response<Pedalboard> response = pedalboardsUGApiService.createPedalboard(accountManager.getAccount().token, name).execute();
            processPedalboardSendResponse(pedalboardIdDb, response, false);
        } catch (IOException e) {
            Log.d(TAG, "Sending pedalboard fail");
            EventBus.getDefault().post(new PedalboardCreateServerError(pedalboardIdDb, name));
        }
    }

    /**
     * An HTTP error response is only logged: no event is posted and no presets are sent.
     */
    private void processPedalboardSendResponse(long pedalboardIdDb, Response<Pedalboard> response, boolean trySendPresets) {
        if (response.isSuccessful()) {
            Log.d(TAG, "Sending pedalboard success");
            Pedalboard serverPedalboard = response.body();

            try {
                // get(0) throws when the local row was deleted before the response came back; that
                // case is caught below and the server id is dropped.
                PedalboardDb localPedalboard = pedalboardDao.queryBuilder()
                        .where(PedalboardDbDao.Properties.Id.eq(pedalboardIdDb))
                        .list()
                        .get(0);

                // Saving the server id here is what later lets the edit, reorder and preset calls
                // reach the server for this board.
                localPedalboard.setServerId(serverPedalboard.serverId);

                pedalboardDao.insertOrReplace(localPedalboard);

                if (trySendPresets)
                    trySendPresetsToServer(pedalboardIdDb);
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Sending pedalboard fail " + response.code());
        }
    }

    private void trySendPresetsToServer(long pedalboardIdDb) {
        Log.d(TAG, "Sending presets to server...");
        // The rows and the server id are read on the caller's thread, before the worker starts, so
        // the worker only sends ids.
        List<PedalboardPresetDb> presets = pedalboardPresetDbDao.queryBuilder()
                .where(PedalboardPresetDbDao.Properties.PedalboardId.eq(pedalboardIdDb))
                .list();

        Log.d(TAG, "Number of presets " + presets.size());

        PedalboardDb pedalboardDb = pedalboardDao.load(pedalboardIdDb);

        // A missing board or a null server id gives 0, so each preset then posts an add error
        // instead of being sent.
        long pedalboardServerId = pedalboardDb != null && pedalboardDb.getServerId() != null
                ? pedalboardDb.getServerId() : 0;

        // One after another, so that the server keeps the pedalboard's order.
        new Thread(() -> {
            for (PedalboardPresetDb preset : presets)
                sendPresetToServerSync(preset.getPresetId(), pedalboardIdDb, pedalboardServerId);
        }).start();
    }

    /**
     * Async add: a non-positive server id posts the error without a request; an HTTP error
     * response is only logged; a failed connection posts the error.
     */
    void sendPresetToServer(final long presetId, final long pedalboardIdDb, final long pedalboardIdServer) {
        Log.d(TAG, String.format("Sending preset to server %s...", presetId));

        if (pedalboardIdServer > 0)
            pedalboardsUGApiService.addPresetToPedalboard(accountManager.getAccount().token, presetId, pedalboardIdServer)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful())
                            Log.d(TAG, "Fail sending preset " + response.code());
                        else
                            Log.d(TAG, "Success sending preset");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.d(TAG, "Fail sending preset");
                        EventBus.getDefault().post(new PedalboardPresetAddServerError(presetId, pedalboardIdDb, pedalboardIdServer));
                    }
                });
        else {
            Log.d(TAG, "No server id for pedalboard");
            EventBus.getDefault().post(new PedalboardPresetAddServerError(presetId, pedalboardIdDb, pedalboardIdServer));
        }
    }

    /**
     * Blocking add used by the worker in trySendPresetsToServer; it follows the same rules as the
     * async form.
     */
    void sendPresetToServerSync(final long presetId, final long pedalboardIdDb, final long pedalboardIdServer) {
        Log.d(TAG, String.format("Sending preset to server %s...", presetId));

        if (pedalboardIdServer > 0) {
            try {
                pedalboardsUGApiService.addPresetToPedalboard(accountManager.getAccount().token, presetId, pedalboardIdServer)
                        .execute();
            } catch (IOException e) {
                EventBus.getDefault().post(new PedalboardPresetAddServerError(presetId, pedalboardIdDb, pedalboardIdServer));
            }
        } else {
            Log.d(TAG, "No server id for pedalboard");
            EventBus.getDefault().post(new PedalboardPresetAddServerError(presetId, pedalboardIdDb, pedalboardIdServer));
        }
    }

    /**
     * Mirrors sendPresetToServer for removal, with the same three outcomes.
     */
    void deletePresetFromServer(final long presetId, final long pedalboardIdDb, final long pedalboardIdServer) {
        Log.d(TAG, String.format("Deleting preset from server %s...", presetId));

        if (pedalboardIdServer > 0)
            pedalboardsUGApiService.deletePresetFromPedalboard(accountManager.getAccount().token, presetId, pedalboardIdServer)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful())
                                Log.d(TAG, "Fail deleting preset " + response.code());
                            else
                                Log.d(TAG, "Success deleting preset");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.d(TAG, "Fail deleting preset");
                            EventBus.getDefault().post(new PedalboardPresetRemoveServerError(presetId, pedalboardIdDb, pedalboardIdServer));
                        }
                    });
        else {
            Log.d(TAG, "No server id for pedalboard");
            EventBus.getDefault().post(new PedalboardPresetRemoveServerError(presetId, pedalboardIdDb, pedalboardIdServer));
        }
    }

    /**
     * Blocking removal with the same rules for a missing server id and for an IOException.
     */
    void deletePresetFromServerSync(final long presetId, final long pedalboardIdDb, final long pedalboardIdServer) {
        Log.d(TAG, String.format("Deleting preset from server %s...", presetId));

        if (pedalboardIdServer > 0) {
            try {
                pedalboardsUGApiService.deletePresetFromPedalboard(accountManager.getAccount().token, presetId, pedalboardIdServer)
                        .execute();
            } catch (IOException e) {
                EventBus.getDefault().post(new PedalboardPresetRemoveServerError(presetId, pedalboardIdDb, pedalboardIdServer));
            }
        } else {
            Log.d(TAG, "No server id for pedalboard");
            EventBus.getDefault().post(new PedalboardPresetRemoveServerError(presetId, pedalboardIdDb, pedalboardIdServer));
        }
    }

    /**
     * Removes the board row by key and then every preset row pointing at it; the bulk delete
     * leaves cached entities in place.
     */
    private void removeFromLocal(PedalboardDb pedalboardDb) {
        pedalboardDao.deleteByKey(pedalboardDb.getId());
        pedalboardPresetDbDao.queryBuilder()
                .where(PedalboardPresetDbDao.Properties.PedalboardId.eq(pedalboardDb.getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void removePedalboard(PedalboardDb pedalboard) {
        removeFromLocal(pedalboard);

        // A board that never reached the server is removed only locally, with no error event.
        if (pedalboard.getServerId() != null && pedalboard.getServerId() > 0)
            removePedalboardFromServer(pedalboard.getServerId());

        // Posted before the server answers.
        EventBus.getDefault().post(new PedalboardRemovedEvent());
    }

    /**
     * Only a failed connection posts the error; the response status is not checked.
     */
    void removePedalboardFromServer(final long id) {
        pedalboardsUGApiService.deletePedalboard(accountManager.getAccount().token, id)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {}

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        EventBus.getDefault().post(new PedalboardRemoveServerError(id));
                    }
                });
    }

    /**
     * Blocking delete; an IOException posts the same error event as the async form.
     */
    void removePedalboardFromServerSync(long id) {
        try {
            pedalboardsUGApiService.deletePedalboard(accountManager.getAccount().token, id).execute();
        } catch (IOException e) {
            EventBus.getDefault().post(new PedalboardRemoveServerError(id));
        }
    }

    /**
     * A successful response first wipes all local pedalboards and presets; an HTTP error or a failed
     * connection leaves local data untouched and posts the error event. Retrofit delivers this callback on the Android main
     * thread, so the database writes run there.
     */
    public void getServerPedalboards(final Account account) {
        pedalboardsUGApiService.getPedalboards(account.token).enqueue(new Callback<List<Pedalboard>>() {
            @Override
            public void onResponse(Call<List<Pedalboard>> call, Response<List<Pedalboard>> response) {
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new PedalboardsDownloadErrorEvent());
                    return;
                }
                // The wipe runs only after a successful status, so a failed download leaves local
                // boards as they were.
                clearLocalPedalboards();

                if (response.body() != null) {
                    // Each board is stored through addToLocal, giving its presets orders 0 upwards
                    // in server order.
                    for (Pedalboard pedalboard: response.body())
                        addToLocal(pedalboard);

                    EventBus.getDefault().post(new PedalboardsDownloadSuccessEvent(response.body()));
                } else {
                    // A successful response with a missing body is reported as a download of zero boards.
                    EventBus.getDefault().post(new PedalboardsDownloadSuccessEvent(new ArrayList<Pedalboard>()));
                }
            }

            @Override
            public void onFailure(Call<List<Pedalboard>> call, Throwable t) {
                EventBus.getDefault().post(new PedalboardsDownloadErrorEvent());
            }
        });
    }

    /**
     * Empties both tables, including boards and presets that never reached the server.
     */
    private void clearLocalPedalboards() {
        pedalboardDao.deleteAll();
        pedalboardPresetDbDao.deleteAll();
    }

    // Event bus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignOutEvent(AccountManager.UserSignedOutEvent event) {
        // Runs on the main thread because of the MAIN thread mode.
        clearLocalPedalboards();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignInEvent(AccountManager.UserSignedInEvent event) {
        // The start event goes out before the request, so listeners see it before any success or
        // error event.
        EventBus.getDefault().post(new PedalboardsDownloadStartEvent());
        getServerPedalboards(event.getAccount());
    }

    /**
     * ASYNC runs this on an EventBus background thread; getServerPedalboards only enqueues, so the
     * database work still happens in the main-thread callback.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSyncCompletedEvent(DataSyncManager.SyncCompletedEvent event) {
        // Downloads only when an account is signed in; with none, nothing happens.
        if (accountManager.getAccount() != null)
            getServerPedalboards(accountManager.getAccount());
    }
}
