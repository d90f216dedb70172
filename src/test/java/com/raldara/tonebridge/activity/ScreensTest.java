/*
 * Exercises several screens under Robolectric, each test building its activity from scratch and
 * driving it through its views, with the server reached through the application's API services.
 * await polls a condition while idling the main looper so answers from background work can land;
 * type fills a field by id, and editTextIn finds the input inside a dialog's window. Tests also
 * use application state — the account manager, the history and the rate-us helper — to set up a
 * screen or to check what it did.
 */
package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.manager.HistoryManager;
import com.raldara.tonebridge.utils.RateHelper;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Search, sign-in, an artist's presets, about and rate-us, each from its own start, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Idles the looper before sleeping each round, up to 500 rounds of 10 ms; the closing
     * assertion fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The view with that id must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Depth-first, returning the first EditText found or null; the loop condition doubles as the
     * ViewGroup check, so any other leaf ends the search at once.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void accountRegistersSignsInAndRecoversPassword() throws Exception {
        AccountManager accounts = ToneBridgeApplication.getInstance().getAccountManager();
        AuthActivity register = Robolectric.buildActivity(AuthActivity.class).setup().get();
        register.findViewById(R.id.register_switch_button).performClick();
        type(register, R.id.username_edit_text, "rin");
        // An address without '@' must be refused with an error on the email field before any
        // account is made.
        type(register, R.id.email_edit_text, "rin.example.org");
        type(register, R.id.password_reg_edit_text, "secret");
        register.findViewById(R.id.register_btn).performClick();
        assertTrue(((TextInputLayout) register.findViewById(R.id.email_til)).isErrorEnabled());
        type(register, R.id.email_edit_text, "rin@example.org");
        register.findViewById(R.id.register_btn).performClick();
        // The screen finishes itself after a successful registration, so finishing is the sign of
        // success to wait for.
        await(register::isFinishing);
        assertTrue(accounts.isUserLoggedIn());

        // Logging out first means the next screen starts with no account present.
        accounts.logOut();
        AuthActivity signIn = Robolectric.buildActivity(AuthActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password_btn).performClick();
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(forgot.getWindow().getDecorView()).setText("rin@example.org");
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast text is compared literally, so any change to its wording in the app breaks
        // this wait.
        await(() -> "Your password has been sent on email".equals(ShadowToast.getTextOfLatestToast()));

        type(signIn, R.id.username_email_edit_text, "rin");
        type(signIn, R.id.password_edit_text, "secret");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        await(signIn::isFinishing);
        assertEquals("rin", accounts.getAccount().username);
    }

    @Test
    public void searchShowsHistoryThenPagedMatchesAndEmptyState() throws Exception {
        // Putting a preset in the history first makes the list show a history section before any
        // query.
        HistoryManager.addPresetToHistory(ToneBridgeApplication.getInstance().ugApiService.getPreset(101).execute().body());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount()); // "History" and the preset opened before

        SearchView searchView = search.findViewById(R.id.search_view);
        searchView.setQuery("e", true); // 14 titles hold an "e", 10 a page
        await(() -> list.getAdapter().getItemCount() == 12); // header, first page, loader
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_name_tv)).getText().toString().contains("e"));
        // Scrolling far past the end is what makes the list ask for the second page.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 16); // header, all 14, request footer

        // A query with no matches shows the empty view, whose text must echo the query.
        searchView.setQuery("no such title", true);
        await(() -> search.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) search.findViewById(R.id.no_results_tv)).getText().toString().contains("no such title"));
    }

    @Test
    public void artistPresetsPageWithoutLosingTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView artists = main.findViewById(R.id.recycler_view);
        await(() -> artists.findViewHolderForAdapterPosition(1) != null);
        artists.findViewHolderForAdapterPosition(1).itemView.performClick(); // the artist with 12 presets
        shadowOf(Looper.getMainLooper()).idle();

        // The artist's presets open in a detail view inside the main activity with its own list of
        // the same id, so the list is looked up from the detail view and not from the activity.
        View detail = main.findViewById(R.id.catalog_detailed_view);
        RecyclerView presets = detail.findViewById(R.id.recycler_view);
        await(() -> presets.getAdapter().getItemCount() == 11); // first page of 10, loader
        presets.scrollBy(0, 100000);
        await(() -> presets.getAdapter().getItemCount() == 13); // all 12, request footer
        assertEquals(View.VISIBLE, presets.getVisibility());
        // After paging, the list must still be shown and the progress bar gone.
        assertEquals(View.GONE, detail.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aboutButtonAndRatePromptOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.about_btn).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), about.getComponent().getClassName());
        AboutAppActivity aboutApp = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        // The version text is matched against a fixed string.
        assertTrue(((TextView) aboutApp.findViewById(R.id.about_version_tv)).getText().toString().contains("1.4.3"));

        // The first PRESETS_TO_OPEN_RATE calls must all refuse, and the next one must show the
        // prompt, which arrives as a started activity.
        for (int i = 0; i < RateHelper.PRESETS_TO_OPEN_RATE; i++) {
            assertFalse(RateHelper.tryShowRateUsDialog(main));
        }
        assertTrue(RateHelper.tryShowRateUsDialog(main));
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(RateUsActivity.class.getName(), prompt.getComponent().getClassName());
        RateUsActivity rateUs = Robolectric.buildActivity(RateUsActivity.class, prompt).setup().get();
        rateUs.findViewById(R.id.rate_us_rate_btn).performClick();
        // Rating opens the store page for the app's package and closes the prompt.
        assertEquals("market://details?id=com.raldara.tonebridge", shadowOf(rateUs).getNextStartedActivity().getDataString());
        assertTrue(rateUs.isFinishing());
        // Once the user has gone to rate, the prompt is not offered on the following call.
        assertFalse(RateHelper.tryShowRateUsDialog(main));
    }
}
