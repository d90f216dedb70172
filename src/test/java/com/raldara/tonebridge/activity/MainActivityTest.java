/*
 * Exercises MainActivity and the screens it opens against the loopback server, from the first
 * start's dialogs through the tabs, detail lists, the deep link and the about screen. Helpers
 * start the activity and wait until the featured list is bound, find the inner RecyclerView of a
 * collection view, read TextViews, and decode the preset that a started PresetPlayActivity intent
 * carries. This await advances the main looper's clock by 10 ms each round instead of only running
 * due tasks, so delayed posts such as layout frames and the pager's timer make progress while it
 * polls. On a first start the latency tour shows alone and the privacy policy follows only when
 * the tour ends, so several tests step through or dismiss the tour first.
 */
package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.RobolectricHost;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.dialogs.LatencyTourDialog;
import com.raldara.tonebridge.dialogs.PrivacyPolicyDialog;
import com.raldara.tonebridge.fragments.home.CatalogFragment;
import com.raldara.tonebridge.fragments.home.CollectionDetailedFragment;
import com.raldara.tonebridge.fragments.home.FavoritesFragment;
import com.raldara.tonebridge.fragments.home.FeaturedFragment;
import com.raldara.tonebridge.fragments.home.PedalboardsFragment;
import com.raldara.tonebridge.fragments.home.SimpleCollectionDetailedFragment;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** MainActivity from its first start, its tabs and the screens they open, the deep link, about and feedback, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives a condition up to 500 rounds of 10 ms looper time plus a 10 ms real sleep, so answers
     * from the server thread can arrive; it fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleFor(10); // answers, and the frames that lay them out
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the main looper's clock forward and runs whatever was scheduled within that span, so
     * timed posts fire without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Assumes the view under that id is a TextView and fails with a ClassCastException otherwise.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The collection views are containers whose list is the inner view with id recycler_view.
     */
    private static RecyclerView list(View root, int id) {
        return root.findViewById(id).findViewById(R.id.recycler_view);
    }

    /** MainActivity with its featured tab loaded from the server. */
    private static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView top = list(main.getWindow().getDecorView(), R.id.top_of_the_week_collection_view);
        // A bound first holder means the featured answer has arrived and been laid out; a plain
        // idle would return before that.
        await(() -> top.findViewHolderForAdapterPosition(0) != null);
        return main;
    }

    private static Object shownFragment(MainActivity main) {
        // Idles first so that pending fragment transactions commit before the container is read;
        // the lookup uses the platform fragment manager, not the support one.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Preset startedPreset(Intent intent) {
        // Checks that the intent targets PresetPlayActivity, then reads the preset from the JSON
        // held in its EXTRA_PRESET string.
        assertEquals(PresetPlayActivity.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("PresetPlayActivity.EXTRA_PRESET"), Preset.class);
    }

    /**
     * Steps through the latest dialog, which must be the tour: get started, then 2 s and 4 s of
     * looper time for the timed steps, ending with step 3 shown and the dialog left open for the
     * caller.
     */
    private static LatencyTourDialog runTourToItsEnd() {
        LatencyTourDialog tour = (LatencyTourDialog) ShadowDialog.getLatestDialog();
        tour.findViewById(R.id.get_started_btn).performClick();
        idleFor(2000); // step 2's rows
        idleFor(4000); // step 3
        assertEquals(View.VISIBLE, tour.findViewById(R.id.step_3_container).getVisibility());
        return tour;
    }

    @Test
    public void startShowsTabsFeaturedFromServerAndTheTour() throws Exception {
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LatencyTourDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the privacy policy waits for the tour

        RecyclerView top = list(root, R.id.top_of_the_week_collection_view);
        RecyclerView fresh = list(root, R.id.popular_fresh_tones_collection_view);
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.collections_pager_view)).getChildAt(0);
        // The top-of-the-week collection served here has four presets, and the first one is bound
        // with its song name.
        assertEquals(4, top.getAdapter().getItemCount());
        assertEquals("Copper Sky", text(top.findViewHolderForAdapterPosition(0).itemView, R.id.song_name_tv));
        await(() -> fresh.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Salt Lines", text(fresh.findViewHolderForAdapterPosition(0).itemView, R.id.song_name_tv));
        assertEquals(2, pager.getAdapter().getCount()); // the collections after the first two

        BottomBar bar = main.findViewById(R.id.home_bottom_nav_bar);
        // The bottom bar holds one child per tab, four in all, in the order of the tabs array
        // below.
        assertEquals(4, bar.getChildCount());
        Class<?>[] tabs = {FeaturedFragment.class, CatalogFragment.class, FavoritesFragment.class, PedalboardsFragment.class};
        // Visits every other tab and ends back on featured (index 0), so the pager timing checks
        // run with the featured tab shown.
        for (int i : new int[] {1, 2, 3, 0}) {
            bar.getTabAtPosition(i).performClick();
            assertTrue(tabs[i].isInstance(shownFragment(main)));
        }
        idleFor(5000); // back on its tab, the pager turns a page every 5 s
        assertEquals(1, pager.getCurrentItem());
        idleFor(5000); // from the last page on to the first
        assertEquals(0, pager.getCurrentItem());

        ScrollView featured = root.findViewById(R.id.main_container);
        // Scrolls featured down, then reselecting its tab must bring it back to the top.
        featured.scrollTo(0, 200);
        assertTrue(featured.getScrollY() > 0);
        bar.getTabAtPosition(0).performClick(); // reselected
        assertEquals(0, featured.getScrollY());
    }

    @Test
    public void tourUntilItsEndThenPrivacyPolicyUntilAccepted() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().onBackPressed(); // leaving the tour before its end leaves the app
        assertTrue(first.isFinishing());

        // A new start shows the tour again, since the first one left before its end.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatencyTourDialog tour = runTourToItsEnd();
        // Got it closes the tour and only then does the privacy policy appear; declining it
        // finishes the activity.
        tour.findViewById(R.id.got_it_btn).performClick();
        assertFalse(tour.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_privacy_policy_decline).performClick();
        assertTrue(second.isFinishing());

        // Clears the dialogs Robolectric recorded, so getLatestDialog and getShownDialogs describe
        // only the next start.
        ShadowDialog.reset();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog(); // the next start asks again, without the tour
        assertTrue(policy instanceof PrivacyPolicyDialog);
        // Only the policy is shown: a tour completed once is not repeated.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        policy.findViewById(R.id.dialog_privacy_policy_accept).performClick();
        assertFalse(policy.isShowing());
        assertFalse(third.isFinishing());

        ShadowDialog.reset();
        // After acceptance, a further start shows no dialog at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tourOnLowLatencyWithoutProAudioSaysProAudioIsNotSupported() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // With low latency on and pro audio off, the tour's last step must report pro audio as
        // unsupported and the compatibility as low.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_PRO, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatencyTourDialog tour = runTourToItsEnd();
        assertEquals(main.getString(R.string.pro_audio_is_not_supported), text(tour.getWindow().getDecorView(), R.id.pro_audio_tv));
        assertEquals(main.getString(R.string.low_compatibility), text(tour.getWindow().getDecorView(), R.id.compatibility_tv));
    }

    @Test
    public void featuredOpensCollectionDetailAndSeeAllList() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.collections_pager_view)).getChildAt(0);
        pager.getChildAt(0).performClick(); // the first page: "Blues night"
        assertTrue(shownFragment(main) instanceof CollectionDetailedFragment);
        View detail = main.findViewById(R.id.fragment_container);
        // The detail screen shows the collection's description and its three presets.
        assertEquals("Warm crunch", text(detail, R.id.description_tv));
        RecyclerView presets = detail.findViewById(R.id.recycler_view);
        assertEquals(3, presets.getAdapter().getItemCount());
        await(() -> presets.findViewHolderForAdapterPosition(0) != null);
        presets.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first preset starts the player with preset 102.
        assertEquals(102, (int) startedPreset(shadowOf(main).getNextStartedActivity()).id);

        shadowOf(main).clickMenuItem(android.R.id.home); // up, as the toolbar's arrow
        assertTrue(shownFragment(main) instanceof FeaturedFragment);
        // The see-all button of the fresh tones collection opens the full list titled after the
        // collection.
        main.findViewById(R.id.popular_fresh_tones_collection_view).findViewById(R.id.see_all_btn).performClick();
        assertTrue(shownFragment(main) instanceof SimpleCollectionDetailedFragment);
        View seeAll = main.findViewById(R.id.fragment_container);
        assertEquals("Fresh tones", main.getSupportActionBar().getTitle().toString());
        RecyclerView all = seeAll.findViewById(R.id.recycler_view);
        assertEquals(5, all.getAdapter().getItemCount()); // 4 presets, request footer
        // Scrolling first makes the list create the holder at position 1 before it is tapped.
        all.scrollToPosition(1);
        await(() -> all.findViewHolderForAdapterPosition(1) != null);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second row starts the player with preset 202.
        assertEquals(202, (int) startedPreset(shadowOf(main).getNextStartedActivity()).id);

        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(1); // a tab drops the list above its own
        // Switching tabs clears the back stack, so up from the list has nowhere to return to.
        assertTrue(shownFragment(main) instanceof CatalogFragment);
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void catalogTabListsArtistsAndArtistScreenShowsTheirPresets() throws Exception {
        MainActivity main = startMain();
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(1);
        // Commits the catalog fragment before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView artists = main.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
        await(() -> artists.getAdapter().getItemCount() == 4); // header and the 3 artists of the one page, loader gone
        artists.scrollToPosition(1); // below a last-preset bar that another test's player left
        await(() -> artists.findViewHolderForAdapterPosition(1) != null);
        View lowWires = artists.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The Low Wires", text(lowWires, R.id.artist_name_tv));
        // The count text is compared with the plural resource for 12, so the check holds whatever
        // plural form the locale uses.
        assertEquals(main.getResources().getQuantityString(R.plurals.preset_n, 12, 12), text(lowWires, R.id.preset_count_tv));

        // Fetches the first page of artists straight from the API and takes the third one to open
        // directly.
        Artist harbor = ToneBridgeApplication.getInstance().ugApiService.getArtists(1).execute().body().get(2);
        // startActivity only records the intent on the shadow; building CatalogDetailedActivity
        // from that intent is what actually launches it.
        CatalogDetailedActivity.startActivity(main, harbor);
        CatalogDetailedActivity artist = Robolectric.buildActivity(CatalogDetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView presets = artist.findViewById(R.id.catalog_detailed_view).findViewById(R.id.recycler_view);
        await(() -> presets.getAdapter().getItemCount() == 3 && presets.findViewHolderForAdapterPosition(0) != null); // its 2 presets, request footer
        assertEquals("Undertow", text(presets.findViewHolderForAdapterPosition(0).itemView, R.id.song_name_tv));

        assertTrue(Robolectric.buildActivity(CatalogDetailedActivity.class).setup().get().isFinishing()); // no artist
    }

    @Test
    public void catalogTabShowsItsErrorWhenTheServerFailsAndRetries() throws Exception {
        MainActivity main = startMain();
        View catalog = main.findViewById(R.id.fragment_container);
        // The server answers every request with 500 until it is reset in finally, which also
        // covers a failed assertion, so later tests get a working server.
        RobolectricHost.server().setFailing(500);
        try {
            ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(1);
            await(() -> catalog.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
            // While the error view is shown the list is INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, catalog.findViewById(R.id.recycler_view).getVisibility());
        } finally {
            RobolectricHost.server().setFailing(0);
        }
        // Retry after the server works again must reload the artists and hide the error view.
        catalog.findViewById(R.id.error_btn).performClick();
        RecyclerView artists = catalog.findViewById(R.id.recycler_view);
        await(() -> artists.getVisibility() == View.VISIBLE && artists.getAdapter().getItemCount() == 4); // header and the 3 artists, loader gone
        assertEquals(View.GONE, catalog.findViewById(R.id.error_view).getVisibility());
    }

    /**
     * A null uri gives an ACTION_VIEW intent without data.
     */
    private static PresetDeepLinkActivity deepLink(String uri) {
        PresetDeepLinkActivity link = Robolectric.buildActivity(PresetDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri))).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the link waits for the first run's tour
        // Lets the activity continue once the tour is gone.
        shadowOf(Looper.getMainLooper()).idle();
        return link;
    }

    @Test
    public void deepLinkOpensThePresetOfItsLastSegmentAfterTheTour() throws Exception {
        // The preset id is taken from the last path segment, 301 here, and the player is told it
        // came from a deep link.
        PresetDeepLinkActivity link = deepLink("https://tonebridge.example/preset/301");
        await(() -> shadowOf(link).peekNextStartedActivity() != null);
        Intent play = shadowOf(link).getNextStartedActivity();
        assertEquals(301, (int) startedPreset(play).id);
        assertTrue(play.getBooleanExtra("PresetPlayActivity.EXTRA_FROM_DEEP_LINK", false));
        assertTrue(link.isFinishing());

        // A segment that is not a number finishes the activity without starting anything.
        PresetDeepLinkActivity bad = deepLink("https://tonebridge.example/preset/abc");
        assertTrue(bad.isFinishing());
        assertNull(shadowOf(bad).getNextStartedActivity());
        PresetDeepLinkActivity unknown = deepLink("https://tonebridge.example/preset/999"); // the server answers 404
        await(unknown::isFinishing);
        // An id that is unknown to the server ends in this toast and no player.
        assertEquals("Error loading preset", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // No data at all finishes at once with its own toast.
        assertTrue(deepLink(null).isFinishing());
        assertEquals("Not deep link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutSendsFeedbackEmailAndSeeAllRequestsAPreset() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.about_btn).performClick();
        // The about screen is built from the intent that the about button recorded.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.faq_feedback_btn).performClick();
        // Feedback goes through a chooser wrapping a mailto SENDTO intent whose body contains the
        // buffer size line.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Buffer size: "));

        // The see-all list of top of the week holds its four presets, then the request footer at
        // position 4.
        main.findViewById(R.id.top_of_the_week_collection_view).findViewById(R.id.see_all_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView all = main.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
        all.scrollToPosition(4);
        await(() -> all.findViewHolderForAdapterPosition(4) != null);
        all.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.request_btn).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, request.getAction());
        // The footer's button opens the URL from the url_request_preset string.
        assertEquals(main.getString(R.string.url_request_preset), request.getDataString());
    }
}
