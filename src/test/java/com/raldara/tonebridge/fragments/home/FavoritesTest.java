/*
 * Drives the favorites tab of MainActivity, the add-to dialog of SearchActivity and
 * FavoritesManager against the test server from RobolectricHost. Each check compares what the tab
 * shows, the local store and what the server returns. Accounts are registered on the server with
 * their favorites first, and setAccount then starts the downloads that the helpers wait for by
 * idling the main looper. Lists are measured and laid out by hand so that every row has a view
 * holder to read or click. The tests also cover the sort and layout menu choices, changes queued
 * while the server cannot be reached, and a session whose token can no longer be renewed.
 */
package com.raldara.tonebridge.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.RobolectricHost;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.MainActivity;
import com.raldara.tonebridge.activity.SearchActivity;
import com.raldara.tonebridge.adapters.viewholders.PresetBigViewHolder;
import com.raldara.tonebridge.adapters.viewholders.PresetSmallViewHolder;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.dao.entity.FavoriteServerQueuedDao;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.roughike.bottombar.BottomBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The favorites tab of MainActivity for a user signed in on the server's stand-in (RobolectricHost). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms. The final assert fails the
     * test if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registered on the server with the given favorites, added a second apart (the server dates them in seconds). */
    private static Account register(String name, int... favorites) throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        Account account = app.ugApiService.registerWithUg(name, name + "@example.org", "secret").execute().body();
        for (int i = 0; i < favorites.length; i++) {
            // A pause of 1100 ms, just over a second, gives each favorite a distinct server date,
            // so date order matches argument order.
            if (i > 0) Thread.sleep(1100);
            app.favoritesUGApiService.addFavorite(account.token, favorites[i]).execute();
        }
        return account;
    }

    private static List<Integer> onServer(Account account) {
        List<Integer> ids = new ArrayList<>();
        try {
            // Reads the server's own list with the account's token, bypassing the local store. An
            // IOException is rethrown unchecked so that the method can be called inside a
            // BooleanSupplier.
            for (PresetFavorite favorite : ToneBridgeApplication.getInstance().favoritesUGApiService.getFavorites(account.token).execute().body()) {
                ids.add(favorite.preset.id);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    /** MainActivity on its favorites tab; the tab's list. */
    private static RecyclerView favoritesTab(MainActivity main) {
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(2);
        // Switching tabs goes through the main looper. Idling lets the tab's fragment attach
        // before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recycler_view);
    }

    /** Laid out tall enough to hold all its rows. */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A height of 20000 px leaves room for every row, so findViewHolderForAdapterPosition
        // finds a holder at each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The songs in the list's order. */
    private static List<String> songs(RecyclerView list) {
        laidOut(list);
        List<String> songs = new ArrayList<>();
        // The last adapter item is the sign-out row, so the loop stops one short of the item
        // count. Any holder that is not a PresetBigViewHolder is cast to PresetSmallViewHolder.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView song = holder instanceof PresetBigViewHolder ? ((PresetBigViewHolder) holder).songNameTv : ((PresetSmallViewHolder) holder).songNameTv;
            songs.add(song.getText().toString());
        }
        return songs;
    }

    @Test
    public void favoritesComeFromTheServerOnSignInAndChangeThroughAddToDialog() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        Account account = register("favfan", 103);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = favoritesTab(main);
        // Before sign-in, the tab shows its not-authorized container.
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_authorized_container).getVisibility());

        app.getAccountManager().setAccount(account); // as LoginView on success
        // The count is 2 once the server's one favorite has been downloaded, followed by the
        // sign-out row.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2); // the favorite and the sign-out row
        assertEquals(List.of("Static Lake"), songs(list));

        // A long press on the favorite offers to remove it.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press opens a dialog, and ShadowDialog returns the latest one. For a preset
        // that is already a favorite, its add_to_favorites view reads as remove.
        TextView favorite = ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favorites);
        assertEquals(app.getString(R.string.remove_from_favorites), favorite.getText().toString());
        favorite.performClick();
        assertEquals(app.getString(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
        // The tab switches to its empty container as soon as the local favorite is gone; the
        // server removal is awaited on the next line.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_favorites_container).getVisibility());
        // The server is updated asynchronously, so its list is polled until it is empty.
        await(() -> onServer(account).isEmpty());

        // A long press on a search result offers to add it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Undertow", true);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // Search results arrive asynchronously, so the test waits until a row exists at position
        // 1, the row it long-presses.
        await(() -> found.findViewHolderForAdapterPosition(1) != null);
        found.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        TextView add = ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favorites);
        assertEquals(app.getString(R.string.add_to_favorites), add.getText().toString());
        add.performClick();
        assertEquals(app.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        // The tab in the already open MainActivity shows the new favorite without the tab being
        // selected again.
        assertEquals(List.of("Undertow"), songs(list));
        // The server ends up holding only 301, which is Undertow.
        await(() -> onServer(account).equals(List.of(301)));

        // Signing out from the list's last row empties the tab.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.logout_btn).performClick();
        // After sign-out, the tab is back to the not-authorized container and the local favorites
        // are cleared.
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_authorized_container).getVisibility());
        assertEquals(0, app.getFavoritesManager().getFavoritesLocalCount());
    }

    @Test
    public void favoritesSortBySongArtistOrDateInAGridOrAList() throws Exception {
        // Added in this order a second apart, newest first they are Winter Hands, Static Lake, Undertow.
        ToneBridgeApplication.getInstance().getAccountManager().setAccount(register("sorter", 301, 103, 202));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = favoritesTab(main);
        // Four items: the three favorites plus the sign-out row.
        await(() -> list.getAdapter().getItemCount() == 4);
        // A grid is the default presentation.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The default order is newest first by the dates the server gave.
        assertEquals(List.of("Winter Hands", "Static Lake", "Undertow"), songs(list));

        shadowOf(main).clickMenuItem(R.id.sort_by_song_btn);
        // Sorting by song orders the names alphabetically.
        assertEquals(List.of("Static Lake", "Undertow", "Winter Hands"), songs(list));
        shadowOf(main).clickMenuItem(R.id.sort_by_artist_btn); // Deep Harbor, Marta Quell, The Low Wires
        // Sorting by artist follows the artist order in the comment above: Undertow's artist comes
        // first and Static Lake's last.
        assertEquals(List.of("Undertow", "Winter Hands", "Static Lake"), songs(list));
        shadowOf(main).clickMenuItem(R.id.menu_presentation_btn);
        // The presentation button swaps the grid for a LinearLayoutManager and keeps the artist
        // order.
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
        assertEquals(List.of("Undertow", "Winter Hands", "Static Lake"), songs(list));

        // Both choices are kept for the next start.
        RecyclerView again = favoritesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The check runs on a newly built activity, so both choices must be stored outside the
        // first activity's instance.
        assertEquals(LinearLayoutManager.class, again.getLayoutManager().getClass());
        assertEquals(List.of("Undertow", "Winter Hands", "Static Lake"), songs(again));
    }

    @Test
    public void changesWhileTheServerIsUnreachableAreQueuedAndSentOnTheNextStart() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        FavoritesManager favorites = app.getFavoritesManager();
        Account account = register("offlinefan", 103);
        app.getAccountManager().setAccount(account);
        // Waits for the sign-in download to bring the server's favorite 103 into the local store.
        await(() -> favorites.isPresetInFavorites(103));
        Preset staticLake = app.ugApiService.getPreset(103).execute().body();
        Preset undertow = app.ugApiService.getPreset(301).execute().body();
        // The table of server changes still to be sent, read from the app's own DaoSession.
        FavoriteServerQueuedDao queue = app.getDaoSession().getFavoriteServerQueuedDao();

        // While the server cannot be reached, each favorite change still applies locally and is
        // stored as one queued row.
        RobolectricHost.server().setReachable(false);
        try {
            favorites.addToFavorites(undertow);
            favorites.removeFromFavorites(staticLake);
            // Two queued rows: the add and the remove.
            await(() -> queue.count() == 2);
        } finally {
            // The finally block restores reachability even if the wait fails, because later tests
            // share the same server.
            RobolectricHost.server().setReachable(true);
        }
        assertTrue(favorites.isPresetInFavorites(301) && !favorites.isPresetInFavorites(103));
        // The server still holds only 103, since neither change reached it.
        assertEquals(List.of(103), onServer(account));

        Robolectric.buildActivity(MainActivity.class).setup(); // its start runs DataSyncManager.doSync
        // The sync sends both queued changes and deletes their rows, which leaves 301 alone on the
        // server.
        await(() -> queue.count() == 0 && onServer(account).equals(List.of(301)));
    }

    /** The classes of the events that the app posts, as its screens receive them. */
    public static class Events {
        /**
         * A CopyOnWriteArrayList, because EventBus can deliver events on the posting thread while
         * the test thread reads and clears the list.
         */
        final List<Class<?>> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Object event) {
            seen.add(event.getClass());
        }
    }

    @Test
    public void aSessionThatCanNoLongerBeRenewedKeepsTheLocalFavoritesAndPedalboards() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        PedalboardsManager pedalboards = app.getPedalboardsManager();
        Events events = new Events();
        // Unregistered in the finally block, so this subscriber does not keep receiving events
        // from later tests.
        EventBus.getDefault().register(events);
        try {
            Account account = register("lapsed", 103);
            app.getAccountManager().setAccount(account);
            // Both download successes after sign-in mean the server's data is stored locally
            // before the pedalboard is created.
            await(() -> events.seen.containsAll(List.of(FavoritesManager.FavoritesDownloadSuccessEvent.class, PedalboardsManager.PedalboardsDownloadSuccessEvent.class)));
            pedalboards.createPedalboard("Lapsed", List.of(app.ugApiService.getPreset(103).execute().body()));
            // The board gets a server id once it has also been created on the server.
            await(() -> pedalboards.getLocalPedalboards().get(0).getServerId() != null);

            // The stored token has run out, and the server renews it only with tokens that have run out too.
            RobolectricHost.server().setTokenLifetime(0);
            // refreshAccount stores this token as the current account's token, so the requests
            // below send it.
            account.token = "run-out";
            app.getAccountManager().refreshAccount(account);
            // Cleared so that the error events awaited next can only come from the two requests
            // below.
            events.seen.clear();
            // Both lists are asked for again, as after a sync or from the tabs' retry.
            app.getFavoritesManager().getServerFavorites(account);
            pedalboards.getServerPedalboards(account);
            // Both downloads end in error events, not success events.
            await(() -> events.seen.containsAll(List.of(FavoritesManager.FavoritesDownloadErrorEvent.class, PedalboardsManager.PedalboardsDownloadErrorEvent.class)));
        } finally {
            // Restores the one-hour lifetime and unregisters the subscriber even when an assert
            // fails.
            RobolectricHost.server().setTokenLifetime(3_600_000);
            EventBus.getDefault().unregister(events);
        }
        // The failed renewal leaves the local favorite and the local pedalboard in place.
        assertTrue(app.getFavoritesManager().isPresetInFavorites(103));
        assertEquals(1, pedalboards.getLocalPedalboards().size());
    }
}
