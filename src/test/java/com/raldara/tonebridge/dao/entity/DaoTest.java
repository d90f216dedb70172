/*
 * Writes favorites, a pedalboard's preset order, the player's per-preset settings and the play
 * history through the app's managers and PedalboardActivity, for a user registered on the test
 * server. It then opens a fresh DaoSession on the "tonebridge-db" database and checks the rows
 * stored there. The sign-in's downloads must finish first, and await waits for them by idling the
 * main looper. The player is built from the Intent that a plain Activity fires, and its
 * RecyclerView is laid out by hand so that row clicks reach real view holders.
 */
package com.raldara.tonebridge.dao.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PedalboardActivity;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.HistoryManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.view.GainSeekBar;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rows written through the managers and the pedalboard player, for a user signed in on the
 * server's stand-in, read back through a new session on the database initDao opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, which gives
     * background work about five seconds. The final assert fails the test if the condition never
     * became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(RecyclerView list, int position) {
        // Robolectric does not lay out views by itself. Measuring and laying out at 1080 by 1920
        // creates the view holders that findViewHolderForAdapterPosition returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static PedalboardDb named(List<PedalboardDb> boards, String name) {
        // get() throws when no board has the given name, and that fails the test.
        return boards.stream().filter(board -> name.equals(board.getName())).findFirst().get();
    }

    @Test
    public void rowsWrittenThroughTheManagersComeBackThroughANewSession() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        FavoritesManager favorites = app.getFavoritesManager();
        PedalboardsManager boards = app.getPedalboardsManager();
        Account account = app.ugApiService.registerWithUg("keeper", "keeper@example.org", "secret").execute().body();
        app.favoritesUGApiService.addFavorite(account.token, 202).execute();
        app.pedalboardsUGApiService.createPedalboard(account.token, "Old").execute();
        app.getAccountManager().setAccount(account);
        // Waits until favorite 202 and the board "Old", both created on the server before sign-in,
        // have been downloaded into the local store.
        await(() -> favorites.getFavoritesLocalCount() == 1 && boards.getLocalPedalboards().size() == 1); // the sign-in's downloads
        Preset copperSky = app.ugApiService.getPreset(101).execute().body();
        Preset staticLake = app.ugApiService.getPreset(103).execute().body();
        Preset undertow = app.ugApiService.getPreset(301).execute().body();

        favorites.addToFavorites(staticLake);
        favorites.addToFavorites(undertow);
        // Undertow is added and then removed, so the local favorites should end up as 103 plus the
        // downloaded 202.
        favorites.removeFromFavorites(undertow);

        boards.createPedalboard("Blues", List.of(copperSky, staticLake, undertow));
        // Moves the item at position 2 to position 0. Copper Sky, Static Lake, Undertow becomes
        // Undertow, Copper Sky, Static Lake, which is the list passed here.
        boards.changePresetPosition(named(boards.getLocalPedalboards(), "Blues"), List.of(undertow, copperSky, staticLake), 2, 0);
        // Read again after the move; this is the board handed to the player.
        PedalboardDb blues = named(boards.getLocalPedalboards(), "Blues");

        // The player saves a preset's settings when another is chosen and when it pauses.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get(); // as the pedalboards tab opens it
        PedalboardActivity.startActivity(list, blues);
        // The player is built from the Intent that startActivity recorded on the plain activity,
        // so it receives the board exactly as it was passed.
        ActivityController<PedalboardActivity> player = Robolectric.buildActivity(PedalboardActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        RecyclerView cells = player.get().findViewById(R.id.recycler_view);
        // After the move, position 1 is Copper Sky and position 0 is Undertow. Choosing each one
        // and then pausing leaves settings rows for those two presets only, which is why the count
        // below is 2.
        click(cells, 1); // Copper Sky, after Undertow
        click(cells, 0);
        ((GainSeekBar) player.get().findViewById(R.id.effect_seekbar)).setGainValue(2f);
        ((GainSeekBar) player.get().findViewById(R.id.volume_seekbar)).setGainValue(0.5f);
        // Pausing saves the gains just set, under Undertow, the preset chosen last.
        player.pause();

        HistoryManager.addPresetToHistory(copperSky);
        // The 5 ms sleeps give each history row a distinct date, so the descending sort by date
        // below has a fixed order.
        Thread.sleep(5);
        HistoryManager.addPresetToHistory(staticLake);
        Thread.sleep(5);
        // Copper Sky is added a second time, and the history below expects a single row for it,
        // now the newest: [101, 103].
        HistoryManager.addPresetToHistory(copperSky);

        // A DevOpenHelper with the same name opens the file that the app writes to. A new greenDAO
        // session starts with an empty identity scope, so its rows come from the database.
        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(app, "tonebridge-db").getWritableDb()).newSession();
        List<Long> favoriteIds = new ArrayList<>();
        session.getFavoriteLocalPresetEntityDao().loadAll().forEach(row -> favoriteIds.add(row.getId()));
        // The ids are preset ids: 103 was added locally and 202 came from the server, while 301
        // was removed.
        assertEquals(List.of(103L, 202L), favoriteIds);

        PedalboardDb read = named(session.getPedalboardDbDao().loadAll(), "Blues");
        // The names are joined with ", " in the board's stored order, which is the order after the
        // move.
        assertEquals("Undertow, Copper Sky, Static Lake", read.getPresetsNames());

        PedalboardPresetSettingsEntityDao settings = session.getPedalboardPresetSettingsEntityDao();
        assertEquals(2, settings.count());
        // Looks up the row by the board's id and preset id 301, which is Undertow.
        PedalboardPresetSettingsEntity undertowSettings = PedalboardPresetSettingsEntity.getSettings(read.getId(), 301, settings);
        assertEquals(2f, undertowSettings.getEffect(), 0.01f);
        assertEquals(0.5f, undertowSettings.getVolume(), 0.01f);

        List<Integer> history = new ArrayList<>();
        for (HistoryPresetEntity row : session.getHistoryPresetEntityDao().queryBuilder().orderDesc(HistoryPresetEntityDao.Properties.Date).list()) {
            // Each history row holds the preset as Gson JSON, and only its id is compared.
            history.add(new Gson().fromJson(row.getJson(), Preset.class).id);
        }
        assertEquals(List.of(101, 103), history);
    }
}
