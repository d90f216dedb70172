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
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.dao.entity.PedalboardPresetSettingsEntity;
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

    private final ToneBridgeApplication app = ToneBridgeApplication.getInstance();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Account register(String name, int... favorites) throws IOException {
        Account account = app.ugApiService.registerWithUg(name, name + "@example.org", "secret").execute().body();
        for (int favorite : favorites) {
            app.favoritesUGApiService.addFavorite(account.token, favorite).execute();
        }
        return account;
    }

    /** A pedalboard made on the server, as from another device. */
    private void boardOnServer(Account account, String name, int... presets) throws IOException {
        long id = app.pedalboardsUGApiService.createPedalboard(account.token, name).execute().body().serverId;
        for (int preset : presets) {
            app.pedalboardsUGApiService.addPresetToPedalboard(account.token, preset, id).execute();
        }
    }

    /** Signs in as LoginView does and waits for the sign-in's downloads. */
    private void signIn(Account account, int localBoards) throws InterruptedException {
        app.getAccountManager().setAccount(account);
        await(() -> app.getPedalboardsManager().getLocalPedalboards().size() == localBoards && app.getFavoritesManager().getFavoritesLocalCount() > 0);
        for (int i = 0; i < 10; i++) { // both downloads left together
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The server's pedalboards of the account, each as "name [preset ids]". */
    private List<String> onServer(Account account) {
        List<String> boards = new ArrayList<>();
        try {
            for (Pedalboard board : app.pedalboardsUGApiService.getPedalboards(account.token).execute().body()) {
                List<Integer> ids = new ArrayList<>();
                board.presets.forEach(preset -> ids.add(preset.id));
                boards.add(board.name + " " + ids);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return boards;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity pedalboardsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private PedalboardActivity play(MainActivity main, int position) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(main.findViewById(R.id.recycler_view), position).performClick();
        return Robolectric.buildActivity(PedalboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pedalboardIsCreatedFromFavoritesThenPlayedEditedAndDeleted() throws Exception {
        Account account = register("boarder", 103, 202, 301);
        MainActivity main = pedalboardsTab();
        signIn(account, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pedalboards_container).getVisibility());

        shadowOf(main).clickMenuItem(R.id.menu_create_pedalboard);
        PedalboardCreateActivity create = Robolectric.buildActivity(PedalboardCreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView favorites = create.findViewById(R.id.recycler_view);
        ((PedalboardCreateHeader) row(favorites, 0)).getPedalboardNameEditText().setText("Blues");
        row(favorites, 3).performClick(); // below the header, the favorites by id: Static Lake, Winter Hands, Undertow
        row(favorites, 1).performClick();
        row(favorites, 2).performClick();
        shadowOf(create).clickMenuItem(R.id.menu_create_pedalboard);
        assertTrue(create.isFinishing());

        RecyclerView boards = main.findViewById(R.id.recycler_view);
        await(() -> boards.getVisibility() == View.VISIBLE && boards.getAdapter().getItemCount() == 2); // the pedalboard, the sign-out row
        assertEquals("Undertow, Static Lake, Winter Hands", ((TextView) row(boards, 0).findViewById(R.id.presets_names_tv)).getText().toString());
        await(() -> onServer(account).size() == 1 && onServer(account).get(0).matches("Blues \\[\\d+, \\d+, \\d+]"));

        PedalboardActivity player = play(main, 0);
        assertEquals(3, ((RecyclerView) player.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        shadowOf(player).clickMenuItem(R.id.menu_edit_pedalboard);
        assertTrue(player.isFinishing());
        PedalboardEditActivity edit = Robolectric.buildActivity(PedalboardEditActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        RecyclerView presets = edit.findViewById(R.id.recycler_view);
        ((PedalboardEditHeader) row(presets, 0)).getPedalboardNameEditText().setText("Slow blues");
        IItemTouchHelperAdapter drag = (IItemTouchHelperAdapter) presets.getAdapter();
        drag.onItemMove(3, 1); // Winter Hands to the top, below the header
        drag.onDragEnd(2, 0);
        ((PresetEditPbHolder) laidOut(presets).findViewHolderForAdapterPosition(3)).removePresetBtn.performClick(); // Static Lake
        confirm();
        shadowOf(edit).clickMenuItem(R.id.menu_create_pedalboard);
        assertTrue(edit.isFinishing());
        await(() -> onServer(account).equals(List.of("Slow blues [202, 301]")));

        row(boards, 0).performLongClick();
        confirm();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pedalboards_container).getVisibility());
        await(() -> onServer(account).isEmpty());
    }
}
