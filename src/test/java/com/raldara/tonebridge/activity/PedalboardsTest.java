/*
 * Tests pedalboards through MainActivity's pedalboards and favorites tabs, the create, play and
 * edit activities, and PedalboardsManager. Each result is checked twice: in the app's views and
 * local lists, and on the loopback server through onServer, which lists the account's boards as
 * "name [preset ids]". Accounts, favorites and server-side boards are made directly with the
 * Retrofit services; signIn then sets the account and waits until the managers have downloaded
 * them. laidOut measures a list into a fixed 1080 by 20000 px box so every row has a holder. The
 * last two tests make the server unreachable to check the offline queue and the tab's error view,
 * and restore it in finally.
 */
package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.RobolectricHost;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.adapters.IItemTouchHelperAdapter;
import com.raldara.tonebridge.adapters.viewholders.PresetEditPbHolder;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.Pedalboard;
import com.raldara.tonebridge.dao.entity.DaoSession;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.view.PedalboardCreateHeader;
import com.raldara.tonebridge.view.PedalboardEditHeader;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pedalboards from the tab of MainActivity, for users signed in on the server's stand-in (RobolectricHost). */
@RunWith(RobolectricTestRunner.class)
public class PedalboardsTest {

    /**
     * The same application instance that the built activities use, so the managers read here are
     * the ones behind the screens.
     */
    private final ToneBridgeApplication app = ToneBridgeApplication.getInstance();

    /**
     * Runs due main-looper tasks and sleeps 10 ms, up to 500 times; unlike MainActivityTest it
     * does not advance the clock.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The server is started once per process and kept across tests, so every test registers its
     * own name; a repeated name would be refused as existing. Each favorite id is added under the
     * new account's token.
     */
    private Account register(String name, int... favorites) throws IOException {
        Account account = app.ugApiService.registerWithUg(name, name + "@example.org", "secret").execute().body();
        for (int favorite : favorites) {
            app.favoritesUGApiService.addFavorite(account.token, favorite).execute();
        }
        return account;
    }

    /** A pedalboard made on the server, as from another device. */
    private void boardOnServer(Account account, String name, int... presets) throws IOException {
        // The new board's serverId is taken from the answer, and the presets are added to it in
        // argument order, which becomes the board's order.
        long id = app.pedalboardsUGApiService.createPedalboard(account.token, name).execute().body().serverId;
        for (int preset : presets) {
            app.pedalboardsUGApiService.addPresetToPedalboard(account.token, preset, id).execute();
        }
    }

    /** Signs in as LoginView does and waits for the sign-in's downloads. */
    private void signIn(Account account, int localBoards) throws InterruptedException {
        app.getAccountManager().setAccount(account);
        // Waits until the local board count is exactly localBoards and at least one favorite has
        // arrived; a test that expects 0 boards is released as soon as the favorites come.
        await(() -> app.getPedalboardsManager().getLocalPedalboards().size() == localBoards && app.getFavoritesManager().getFavoritesLocalCount() > 0);
        for (int i = 0; i < 10; i++) { // the pedalboards' answer, sent with the favorites' one
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The server's pedalboards of the account, each as "name [preset ids]". */
    private List<String> onServer(Account account) {
        // Builds lines such as "Blues [301, 103, 202]", with the ids in the server's order, using
        // List.toString.
        List<String> boards = new ArrayList<>();
        try {
            for (Pedalboard board : app.pedalboardsUGApiService.getPedalboards(account.token).execute().body()) {
                List<Integer> ids = new ArrayList<>();
                board.presets.forEach(preset -> ids.add(preset.id));
                boards.add(board.name + " " + ids);
            }
        } catch (IOException e) {
            // Checked exceptions can't leave a BooleanSupplier, so a failed call is rethrown
            // unchecked inside await.
            throw new UncheckedIOException(e);
        }
        return boards;
    }

    /**
     * Idles, then forces an exact 1080 by 20000 px measure and layout, which is tall enough for
     * every row in these tests to get a holder without scrolling.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Throws a NullPointerException if the position has no holder, such as one past the
        // adapter's end.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm() {
        // Works with both the androidx and the platform AlertDialog, whichever the screen showed
        // last, and taps its positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> pedalboardsTab() {
        // Tab 3 is pedalboards; the controller is returned so that a test can pause and resume the
        // activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomBar) main.get().findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private PedalboardActivity play(MainActivity main, int position) {
        // RECORD_AUDIO is granted before the row is tapped, so the player is set up with the
        // permission already held.
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(main.findViewById(R.id.recycler_view), position).performClick();
        return Robolectric.buildActivity(PedalboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The player of the tab's first pedalboard, then its editor from the player's menu. */
    private ActivityController<PedalboardEditActivity> edit(MainActivity main) {
        PedalboardActivity player = play(main, 0);
        shadowOf(player).clickMenuItem(R.id.menu_edit_pedalboard);
        // Choosing edit from the player's menu finishes the player and starts the editor with the
        // same board.
        assertTrue(player.isFinishing());
        return Robolectric.buildActivity(PedalboardEditActivity.class, shadowOf(player).getNextStartedActivity()).setup();
    }

    /** Opens the pedalboard sheet from a long press on a favorite; a row of it, "New pedalboard…" first. */
    private static View sheetRow(RecyclerView favorites, int row) {
        // A long press on the first favorite opens its menu, and add_to_pedalboard opens the
        // sheet; row 0 of the sheet is the new-board entry and existing boards follow from row 1.
        row(favorites, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_pedalboard).performClick();
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pedalboard_container)).getChildAt(row);
    }

    @Test
    public void pedalboardIsCreatedFromFavoritesThenPlayedEditedAndDeleted() throws Exception {
        // Three favorites and no board, so the tab opens on its empty state.
        Account account = register("boarder", 103, 202, 301);
        ActivityController<MainActivity> tab = pedalboardsTab();
        MainActivity main = tab.get();
        signIn(account, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pedalboards_container).getVisibility());

        shadowOf(main).clickMenuItem(R.id.menu_create_pedalboard);
        PedalboardCreateActivity create = Robolectric.buildActivity(PedalboardCreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView favorites = create.findViewById(R.id.recycler_view);
        ((PedalboardCreateHeader) row(favorites, 0)).getPedalboardNameEditText().setText("Blues");
        assertEquals(1080, row(favorites, 0).getWidth()); // the header and its name field span the list
        // Tapping rows 3, 1 and 2 picks Undertow, Static Lake and Winter Hands, and that tap order
        // becomes the board's order: 301, 103, 202 on the server.
        row(favorites, 3).performClick(); // below the header, the favorites by id: Static Lake, Winter Hands, Undertow
        row(favorites, 1).performClick();
        row(favorites, 2).performClick();
        // The same menu id saves both the new board and the edited one.
        shadowOf(create).clickMenuItem(R.id.menu_create_pedalboard);
        assertTrue(create.isFinishing());

        RecyclerView boards = main.findViewById(R.id.recycler_view);
        await(() -> boards.getVisibility() == View.VISIBLE && boards.getAdapter().getItemCount() == 2); // the pedalboard, the sign-out row
        assertEquals("Undertow, Static Lake, Winter Hands", ((TextView) row(boards, 0).findViewById(R.id.presets_names_tv)).getText().toString());
        // The server receives the board asynchronously, after the local list has already changed.
        await(() -> onServer(account).equals(List.of("Blues [301, 103, 202]")));

        PedalboardEditActivity edit = edit(main).get();
        RecyclerView presets = edit.findViewById(R.id.recycler_view);
        ((PedalboardEditHeader) row(presets, 0)).getPedalboardNameEditText().setText("Slow blues");
        assertEquals(1080, row(presets, 0).getWidth());
        // The drag is driven through the adapter's callbacks: onItemMove uses adapter positions
        // including the header, while onDragEnd leaves it out, so the move 3→1 ends as 2→0.
        IItemTouchHelperAdapter drag = (IItemTouchHelperAdapter) presets.getAdapter();
        // Winter Hands moves from position 3 to position 1, giving Winter Hands, Undertow, Static
        // Lake, which leaves Static Lake at position 3.
        drag.onItemMove(3, 1); // Winter Hands to the top, below the header
        drag.onDragEnd(2, 0);
        ((PresetEditPbHolder) laidOut(presets).findViewHolderForAdapterPosition(3)).removePresetBtn.performClick(); // Static Lake
        // Confirming the removal leaves Winter Hands and Undertow, hence [202, 301] on the server
        // after saving.
        confirm();
        shadowOf(edit).clickMenuItem(R.id.menu_create_pedalboard);
        assertTrue(edit.isFinishing());
        await(() -> onServer(account).equals(List.of("Slow blues [202, 301]")));
        tab.pause().resume(); // back on the tab
        // The tab shows the new name and order only after the resume.
        assertEquals("Slow blues", ((TextView) row(boards, 0).findViewById(R.id.pedalboard_name_tv)).getText().toString());
        assertEquals("Winter Hands, Undertow", ((TextView) row(boards, 0).findViewById(R.id.presets_names_tv)).getText().toString());

        edit = edit(main).recreate().get(); // turned on the way: the new screen keeps the pedalboard
        // The tab's empty state is shown at once, while the server's deletion is awaited
        // afterwards.
        row(edit.findViewById(R.id.recycler_view), 3).findViewById(R.id.delete_pedalboard_btn).performClick(); // below the two presets
        confirm();
        assertTrue(edit.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pedalboards_container).getVisibility());
        await(() -> onServer(account).isEmpty());
    }

    @Test
    public void playerKeepsEachPresetsSettingsReordersByDragAndOpensTheSongsTab() throws Exception {
        // Favorite 102 and a server board with 101 (Copper Sky) then 103 (Static Lake); signIn
        // waits for that one board.
        Account account = register("jammer", 102);
        boardOnServer(account, "Jam", 101, 103);
        MainActivity main = pedalboardsTab().get();
        signIn(account, 1);
        PedalboardActivity player = play(main, 0);
        RecyclerView cells = player.findViewById(R.id.recycler_view);

        player.effectSeekBar.setGainValue(2f); // on Copper Sky
        // Each preset keeps its own gain and noise gate: switching rows loads the other preset's
        // values, and switching back restores those left on the first.
        player.noiseGateSeekBar.setNoiseGateValue(0.3f, true);
        row(cells, 1).performClick(); // Static Lake, with its own values
        assertEquals(1f, player.effectSeekBar.getGainValue(), 0.01f);
        assertEquals(550, player.noiseGateSeekBar.getProgress());
        row(cells, 0).performClick(); // back to Copper Sky, with the values left on it
        assertEquals(2f, player.effectSeekBar.getGainValue(), 0.01f);
        assertEquals(350, player.noiseGateSeekBar.getProgress());

        // Installing a package under this name gives the open-tab button an app to hand the tab's
        // URI to.
        PackageInfo tabs = new PackageInfo();
        tabs.packageName = "com.raldara.tabs";
        shadowOf(app.getPackageManager()).installPackage(tabs);
        player.findViewById(R.id.open_tab_btn).performClick();
        await(() -> shadowOf(player).peekNextStartedActivity() != null);
        assertEquals("ultimateguitartabs://tab/5001", shadowOf(player).getNextStartedActivity().getDataString());

        IItemTouchHelperAdapter drag = (IItemTouchHelperAdapter) cells.getAdapter();
        // Copper Sky moves from row 0 to row 1, changing both the local order and, after a round
        // trip, the server's.
        drag.onItemMove(0, 1);
        drag.onDragEnd(0, 1);
        assertEquals("Static Lake, Copper Sky", app.getPedalboardsManager().getLocalPedalboards().get(0).getPresetsNames());
        await(() -> onServer(account).equals(List.of("Jam [103, 101]")));
        row(cells, 1).performClick(); // Copper Sky, still active, in its new place: processing goes off
        assertEquals(View.GONE, row(cells, 1).findViewById(R.id.red_light_iv).getVisibility());
        // Tapping Static Lake makes it the active preset, so only its red light is on.
        row(cells, 0).performClick();
        assertEquals(View.VISIBLE, row(cells, 0).findViewById(R.id.red_light_iv).getVisibility());
        assertEquals(View.GONE, row(cells, 1).findViewById(R.id.red_light_iv).getVisibility());
        drag.onItemMove(0, 1); // Static Lake, now active, back behind Copper Sky
        drag.onDragEnd(0, 1);
        // After the second move Copper Sky is at row 0 again; tapping it turns Static Lake's light
        // off and the server order returns to [101, 103].
        row(cells, 0).performClick();
        assertEquals(View.GONE, row(cells, 1).findViewById(R.id.red_light_iv).getVisibility());
        await(() -> onServer(account).equals(List.of("Jam [101, 103]")));
    }

    @Test
    public void pedalboardSheetRemovesOrAddsThePresetAndSaysWhich() throws Exception {
        Account account = register("sheeter", 103);
        boardOnServer(account, "Riffs", 101, 103, 202);
        // Tab 2 is favorites, opened before the sign-in so that the list fills from the download.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(2);
        signIn(account, 1);
        RecyclerView favorites = main.findViewById(R.id.recycler_view);
        // Two items: the single favorite, then the sign-out row.
        await(() -> favorites.getAdapter().getItemCount() == 2);

        // Copper Sky removed as the editor does, then Static Lake from the sheet: two gaps in the order.
        PedalboardsManager boards = app.getPedalboardsManager();
        // Copper Sky is removed through the manager, as the editor would, before Static Lake is
        // removed from the sheet.
        boards.removePresetFromPedalboard(boards.getLocalPedalboards().get(0), app.ugApiService.getPreset(101).execute().body());
        View riffs = sheetRow(favorites, 1);
        // The checkmark marks boards that already hold the pressed preset, so tapping the row
        // removes it rather than adding it.
        assertEquals(View.VISIBLE, riffs.findViewById(R.id.pedalboard_checkmark).getVisibility());
        riffs.performClick();
        assertEquals("Removed from “Riffs”", ShadowToast.getTextOfLatestToast());
        await(() -> onServer(account).equals(List.of("Riffs [202]")));

        // Reopened after the removal, the same row is unchecked, so the tap adds the preset back.
        riffs = sheetRow(favorites, 1);
        assertEquals(View.GONE, riffs.findViewById(R.id.pedalboard_checkmark).getVisibility());
        riffs.performClick();
        assertEquals("Added to “Riffs”", ShadowToast.getTextOfLatestToast());
        await(() -> onServer(account).equals(List.of("Riffs [202, 103]")));
        // Added after a removal, it goes last in the app too.
        assertEquals("Winter Hands, Static Lake", boards.getLocalPedalboards().get(0).getPresetsNames());

        // A new pedalboard starts with the preset, which its favorites then leave out.
        sheetRow(favorites, 0).performClick();
        // The new-board row starts PedalboardCreateActivity with the long-pressed preset already
        // selected.
        ActivityController<PedalboardCreateActivity> create = Robolectric.buildActivity(PedalboardCreateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        create.recreate(); // turned: the new screen keeps the preset
        // One item: only the header, because the board's own preset is left out of its favorites.
        assertEquals(1, ((RecyclerView) create.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        shadowOf(create.get()).clickMenuItem(R.id.menu_create_pedalboard);
        create.pause().stop().destroy(); // as the finished screen goes
        // The new board gets the default name "New pedalboard" and is listed after the existing
        // one.
        await(() -> onServer(account).equals(List.of("Riffs [202, 103]", "New pedalboard [103]")));
    }

    @Test
    public void changesWhileTheServerIsUnreachableAreQueuedAndReplayedBySync() throws Exception {
        Account account = register("roadie", 103);
        boardOnServer(account, "Old");
        // No tab is opened; the test works through PedalboardsManager and the DAO queues alone.
        signIn(account, 1);
        PedalboardsManager boards = app.getPedalboardsManager();
        DaoSession db = app.getDaoSession();
        Preset staticLake = app.ugApiService.getPreset(103).execute().body();
        Preset undertow = app.ugApiService.getPreset(301).execute().body();

        // While the server is unreachable, every change is kept locally and written to a queue
        // table for the later sync.
        RobolectricHost.server().setReachable(false);
        try {
            boards.removePedalboard(boards.getLocalPedalboards().get(0));
            boards.createPedalboard("Road", List.of(staticLake));
            // The board removal and the creation give two board entries, and the created board's
            // preset gives one preset entry.
            await(() -> db.getPedalboardServerQueuedDao().count() == 2 && db.getPedalboardPresetServerQueuedDao().count() == 1);
            boards.editPedalboard("Road trip", boards.getLocalPedalboards().get(0));
            boards.addPresetToPedalboard(undertow, boards.getLocalPedalboards().get(0));
            // The rename adds one rename entry; the added preset and the position change bring the
            // preset entries to 3.
            boards.changePresetPosition(boards.getLocalPedalboards().get(0), List.of(undertow, staticLake), 1, 0);
            await(() -> db.getPedalboardRenameServerQueuedDao().count() == 1 && db.getPedalboardPresetServerQueuedDao().count() == 3);
        } finally {
            RobolectricHost.server().setReachable(true);
        }
        // Nothing reached the server: it still has only the old empty board.
        assertEquals(List.of("Old []"), onServer(account));

        // doSync replays the queued changes in order, ending with one renamed board holding
        // Undertow then Static Lake, and it empties all three queues.
        app.getDataSyncManager().doSync();
        await(() -> onServer(account).equals(List.of("Road trip [301, 103]")));
        await(() -> db.getPedalboardServerQueuedDao().count() + db.getPedalboardRenameServerQueuedDao().count() + db.getPedalboardPresetServerQueuedDao().count() == 0);
        // The sync's end reloads the server's pedalboards.
        await(() -> boards.getLocalPedalboards().get(0).getServerId() != null && "Undertow, Static Lake".equals(boards.getLocalPedalboards().get(0).getPresetsNames()));
    }

    @Test
    public void tabShowsItsErrorWhileTheServerCantBeReachedAndRetries() throws Exception {
        Account account = register("gigger", 103);
        boardOnServer(account, "Gig", 103);
        // The tab is opened before the account is set, so the sign-in's download is what the tab
        // waits on.
        MainActivity main = pedalboardsTab().get();
        RobolectricHost.server().setReachable(false);
        try {
            app.getAccountManager().setAccount(account);
            // The loading view is visible right after setAccount, before any answer, and is
            // replaced by the error view once the request fails.
            assertEquals(View.VISIBLE, main.findViewById(R.id.loading_container).getVisibility());
            await(() -> main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        } finally {
            RobolectricHost.server().setReachable(true);
        }
        // Retry after the server is reachable again must show the list with the board and the
        // sign-out row and hide the error view.
        main.findViewById(R.id.error_btn).performClick();
        RecyclerView boards = main.findViewById(R.id.recycler_view);
        await(() -> boards.getVisibility() == View.VISIBLE && boards.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.error_view).getVisibility());
    }
}
