/*
 * Drives the preset player under Robolectric and checks it by reading the lines the engine library
 * prints to standard error, which setUp redirects into a buffer and tearDown restores. open
 * fetches a preset from the application's API service, builds the player from the intent for it
 * and drains the main looper, so each test reads from a settled screen; lastSent and lastValue
 * then pick the latest printed call of a given name. await polls a condition while idling the
 * looper, for results that arrive from background work such as server answers. Tests that open
 * several presets in turn rely on what the application keeps between them: the history, the demo
 * switch state and the notification.
 */
package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.manager.HistoryManager;
import com.raldara.tonebridgekit.api.entities.Preset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player as the lists open it, on the real application, the engine's native stand-in and the server's (RobolectricHost). */
@RunWith(RobolectricTestRunner.class)
public class PresetPlayActivityTest {

    /**
     * Collects everything written to System.err during a test and is never cleared, so lastSent
     * must take the latest matching line rather than the first.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    /**
     * The error stream in place before setUp, kept so tearDown can put it back for whatever runs
     * next.
     */
    private PrintStream stderr;
    private ToneBridgeApplication app;

    @Before
    public void setUp() {
        stderr = System.err;
        // Autoflush is on so each printed line is in the buffer as soon as it is written, before
        // the assertion that reads it.
        System.setErr(new PrintStream(sent, true));
        app = (ToneBridgeApplication) RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted to the application before any activity is built, so the player's
        // permission checks pass.
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        System.setErr(stderr);
    }

    /**
     * Each call builds a new player for the given id, taking the preset from the same API service
     * the app uses; the looper is idled so posted work, including the calls to the engine, has run
     * before the test reads the output.
     */
    private PresetPlayActivity open(int id) throws Exception {
        Preset preset = app.ugApiService.getPreset(id).execute().body();
        Intent intent = PresetPlayActivity.getIntentForPreset(app, preset, false);
        PresetPlayActivity activity = Robolectric.buildActivity(PresetPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Scans the whole buffer and keeps the last line that begins with the library tag followed by
     * call, returning it without the tag, or null if no such line was printed; since the match is
     * a prefix, a longer call name that begins with call would match too.
     */
    private String lastSent(String call) {
        String last = null;
        for (String line : sent.toString().split("\n")) {
            if (line.startsWith("TonebridgeLibrary " + call)) {
                last = line.trim().substring("TonebridgeLibrary ".length());
            }
        }
        return last;
    }

    /**
     * Takes the text after the first '=' up to but not counting the last character, so a line of
     * the form name(key=0.7) gives 0.7; it throws if the call never appeared, because lastSent
     * then returns null.
     */
    private float lastValue(String call) {
        String line = lastSent(call);
        return Float.parseFloat(line.substring(line.indexOf('=') + 1, line.length() - 1));
    }

    /**
     * Up to 500 rounds of a 10 ms sleep followed by a looper idle, about five seconds in all, so
     * callbacks posted from background work get to run; the final assertion fails the test if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void eachOpenedPresetSendsItsChainAndGainsAndGoesToTheHistory() throws Exception {
        open(101);
        assertEquals("updateChain() chain=[1/3/0 2/2/0] feedbackFilter=off", lastSent("updateChain"));
        assertEquals(1f, lastValue("setInputGain"), 1e-4);
        assertEquals(1f, lastValue("setOutputGain"), 1e-4);

        // Opening a second preset checks that the engine gets the new chain and gains rather than
        // keeping those of the first.
        open(301);
        assertEquals("updateChain() chain=[1/20/0 2/21/0] feedbackFilter=off", lastSent("updateChain"));
        assertEquals(1.4f, lastValue("setInputGain"), 1e-4);
        assertEquals(0.7f, lastValue("setOutputGain"), 1e-4);

        // History lists the most recently opened preset first, so 301 comes before 101.
        List<Preset> history = HistoryManager.getHistory();
        assertEquals(2, history.size());
        assertEquals(301, history.get(0).id.intValue());
        assertEquals(101, history.get(1).id.intValue());
    }

    @Test
    public void demoPlaysAndSwitchesAmongTheDemosOfThePresetType() throws Exception {
        PresetPlayActivity activity = open(301);
        View demoSwitch = activity.findViewById(R.id.play_demo_switch);
        demoSwitch.performClick();
        assertTrue(lastSent("setPlayingState").startsWith("setPlayingState(enabled=1"));

        // The original row (this preset has no demo of its own) and the three bass riffs.
        ViewGroup rows = activity.findViewById(R.id.demos_container);
        String[] titles = {app.getString(R.string.demo_original_soon), app.getString(R.string.demo_bass_fingers),
                app.getString(R.string.demo_bass_pick), app.getString(R.string.demo_bass_slap)};
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i)).getText().toString());
        }

        // Tapping the fourth row picks the slap riff; the engine is told the raw resource's start
        // offset, which the test reads from the same resource to compare.
        rows.getChildAt(3).performClick();
        long offset = app.getResources().openRawResourceFd(R.raw.demo_bass_slap).getStartOffset();
        assertTrue(lastSent("setDemoFileAssets").contains("offset=" + offset + ","));
        assertEquals(titles[3], ((TextView) activity.findViewById(R.id.demo_type_text)).getText().toString());

        // The next preset opened plays the demo on, and its switch says so: one tap stops it.
        CompoundButton nextSwitch = open(101).findViewById(R.id.play_demo_switch);
        assertTrue(nextSwitch.isChecked());
        nextSwitch.performClick();
        assertTrue(lastSent("setPlayingState").startsWith("setPlayingState(enabled=0"));
    }

    @Test
    public void presetInfoShowsThePickupAndTheGuitarForIt() throws Exception {
        PresetPlayActivity player = open(301);
        shadowOf(player).clickMenuItem(R.id.menu_preset_info);
        // The info screen is built by hand from the intent the menu item started, since
        // Robolectric records started activities instead of launching them.
        PresetInfoActivity info = Robolectric.buildActivity(PresetInfoActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals("Bass Guitar", ((TextView) info.findViewById(R.id.pickup_tv)).getText().toString());
        ImageView guitar = info.findViewById(R.id.guitar_iv);
        assertEquals(R.drawable.pickup_suggestion_guitar_music_man_full, shadowOf(guitar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barsChangeTheEngineGainsAndNoiseGate() throws Exception {
        PresetPlayActivity activity = open(101);
        SeekBar effect = activity.findViewById(R.id.effect_seekbar);
        SeekBar volume = activity.findViewById(R.id.volume_seekbar);
        SeekBar noiseGate = activity.findViewById(R.id.noise_gate_seekbar);

        effect.setProgress(22000); // +6 dB
        volume.setProgress(10000); // -6 dB
        noiseGate.setProgress(550);
        // The expected gains are the linear factors of the commented decibels, 10^(6/20) ≈ 1.9953
        // and 10^(-6/20) ≈ 0.5012, checked only to within 1e-3.
        assertEquals(1.9953f, lastValue("setInputGain"), 1e-3);
        assertEquals(0.5012f, lastValue("setOutputGain"), 1e-3);
        assertEquals(0.5f, lastValue("setFilterDepth"), 1e-4);
    }

    @Test
    public void processingTogglesWithAGuitarPluggedInAndShowsTheNotification() throws Exception {
        PresetPlayActivity activity = open(101);
        // Sends the broadcast for a wired headset with a microphone being plugged in; the app's
        // receiver only sees it once the looper is idled.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 1).putExtra("name", "jack"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getEngine(activity).isGuitarConnected());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View processButton = activity.findViewById(R.id.process_btn_iv);
        processButton.performClick();
        assertEquals("setProcessingState(enabled=1)", lastSent("setProcessingState"));
        // The first posted notification is taken as the player's, which holds only while nothing
        // else has posted one.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        String channel = notification.getChannelId(); // without a channel, Android 8 on drops it
        assertTrue(channel != null && notifications.getNotificationChannel(channel) != null);
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PresetPlayActivity.class.getName(), reopen.getComponent().getClassName());

        // A second tap turns processing off and must also cancel the notification.
        processButton.performClick();
        assertEquals("setProcessingState(enabled=0)", lastSent("setProcessingState"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The notification of the next preset played reopens that preset.
        open(301).findViewById(R.id.process_btn_iv).performClick();
        notification = shadowOf(notifications).getAllNotifications().get(0);
        reopen = shadowOf(notification.contentIntent).getSavedIntent();
        // The preset travels in the reopening intent as JSON text under this extra, so finding the
        // id field is enough to tell which preset it reopens.
        assertTrue(reopen.getStringExtra("PresetPlayActivity.EXTRA_PRESET").contains("\"id\":301"));
    }

    @Test
    public void ratingReachesTheServerWithAReasonWhereItAsksForOne() throws Exception {
        // Signed out, a vote asks for a login.
        PresetPlayActivity activity = open(102);
        RatingBar stars = activity.findViewById(R.id.rating_bar);
        // The listener is called directly with fromUser true, as a touch would, instead of setting
        // the bar's rating.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // Idling for a second of looper time lets delayed posts run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Registers a fresh account through the API service and stores it, so the reopened player
        // rates as that user.
        Account account = app.ugApiService.registerWithUg("playerrater", "playerrater@example.org", "secret").execute().body();
        app.getAccountManager().setAccount(account);
        activity = open(102);
        // The stars show once the server has answered with the user's rating, as a user sees them.
        View rateView = activity.findViewById(R.id.rate_preset_view);
        await(() -> rateView.getVisibility() == View.VISIBLE);
        stars = activity.findViewById(R.id.rating_bar);
        TextView description = activity.findViewById(R.id.description_tv);
        String thanks = app.getString(R.string.preset_rating_thanks);

        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> thanks.equals(description.getText().toString()));
        // The rating is read back from the server with the account token, showing the vote was
        // sent and not only displayed.
        assertEquals(4, app.favoritesUGApiService.getRating(account.token, 102).execute().body().get(0).rating);

        // Two stars or fewer: the server asks for a reason, picked in a dialog with a comment,
        // which the last reason needs.
        description.setText("");
        stars.setRating(1);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the item at index 2 picks the reason that then requires a comment.
        shadowOf(dialog.getListView()).performItemClick(2);
        EditText comment = findEditText(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the comment empty, the positive button keeps the dialog open and puts an error on
        // the field instead of sending.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.player_rating_comment_needed), comment.getError().toString());
        comment.setText("It sounds like a bass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        await(() -> thanks.equals(description.getText().toString()));
        assertEquals(1, app.favoritesUGApiService.getRating(account.token, 102).execute().body().get(0).rating);
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null if there is none;
     * it reaches the dialog's comment field without relying on where it sits in the layout.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
