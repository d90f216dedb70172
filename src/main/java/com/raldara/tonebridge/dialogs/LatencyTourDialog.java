/*
 * Runs a one-time, three-step tour that rates how well the device suits low-latency audio. Step 1
 * waits for the start button. Step 2 fades in sample rate, buffer size and pro-audio rows after a
 * delay and scores the device. Step 3 shows the rating for that score and records in preferences
 * that the tour was seen. Until that record is written, back finishes the host activity; closing
 * the last step may open the privacy policy dialog.
 */
package com.raldara.tonebridge.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridgekit.engine.AudioSettingsManager;

public class LatencyTourDialog extends Dialog {

    /**
     * Written only when step 3 is shown; canShow reads it, and it also decides what back does.
     */
    private static final String PREF_TOUR_SHOWN = "LatencyTourDialog.PREF_TOUR_SHOWN";
    private static final String READ_WHY_URL = "http://superpowered.com/androidaudiopathlatency#axzz3eUzdWpam";
    private static final int ANIM_TIME = 1000;
    private static final int WAIT_TIME = 2000;
    private static final int WAIT_TIME_2 = 1000;

    private Activity activity;
    private View step1Container;
    private View step2Container;
    private View step3Container;

    private TextView samplerateTv;
    private TextView buffersizeTv;
    private TextView proaudioTv;
    private TextView titleTv;
    private TextView descTv;
    private ImageView smileyIv;
    private int compatibilityLevel;

    /**
     * A missing key reads as false, so the tour shows until step 3 has been reached once.
     */
    public static boolean canShow() {
        SharedPreferences sp = AppUtils.getApplicationPreferences();
        return !sp.getBoolean(PREF_TOUR_SHOWN, false);
    }

    public LatencyTourDialog(Activity activity) {
        super(activity, R.style.AppTheme);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_latency_tour);

        step1Container = findViewById(R.id.step_1_container);
        step2Container = findViewById(R.id.step_2_container);
        step3Container = findViewById(R.id.step_3_container);
        samplerateTv = findViewById(R.id.sample_rate_tv);
        buffersizeTv = findViewById(R.id.buffer_size_tv);
        proaudioTv = findViewById(R.id.pro_audio_tv);
        titleTv = findViewById(R.id.compatibility_tv);
        descTv = findViewById(R.id.compatibility_description_tv);
        smileyIv = findViewById(R.id.smiley_iv);

        setClickListeners();

        TextView versionTv = findViewById(R.id.version_tv);
        versionTv.setText("1.4.3");
    }

    private void setClickListeners() {
        findViewById(R.id.get_started_btn).setOnClickListener(v -> {
            step2Container.setVisibility(View.VISIBLE);
            step1Container.setVisibility(View.GONE);
            launchStep2PreWait();
        });
        findViewById(R.id.dialog_latency_tour_privacy_policy).setOnClickListener(v ->
                AppUtils.openUrl(getContext(), "https://www.vendor.example/about/privacy.htm"));
        findViewById(R.id.got_it_btn).setOnClickListener(v -> {
            // The privacy dialog gets the same activity, so declining it there finishes that
            // activity.
            if (PrivacyPolicyDialog.canShow()) {
                new PrivacyPolicyDialog(activity).show();
            }
            dismiss();
        });
        findViewById(R.id.read_why).setOnClickListener(v -> {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(READ_WHY_URL)));
        });
    }

    private void launchStep2PreWait() {
        //wait some more time for nicer UI
        samplerateTv.setAlpha(0);
        buffersizeTv.setAlpha(0);
        proaudioTv.setAlpha(0);
        // The rows start fully transparent so that the animation can fade them in once the
        // WAIT_TIME (2000 ms) delay has passed.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            boolean hasProAudio = AudioSettingsManager.hasProAudio(getContext());

            //animate rows consequently after wait
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animSamplerate = ObjectAnimator.ofFloat(samplerateTv, "alpha", 1);
            ObjectAnimator animBuffersize = ObjectAnimator.ofFloat(buffersizeTv, "alpha", 1);
            ObjectAnimator animProaudio = ObjectAnimator.ofFloat(proaudioTv, "alpha", 1);
            animSamplerate.setDuration(ANIM_TIME);
            animBuffersize.setDuration(ANIM_TIME);
            animProaudio.setDuration(ANIM_TIME);
            // These plays chain the rows one after another: sample rate fades from 0 to 1000 ms,
            // buffer size from 1000 to 2000 ms, and pro audio from 2000 to 3000 ms.
            animatorSet.play(animProaudio).after(animBuffersize);
            animatorSet.play(animBuffersize).after(animSamplerate);
            animatorSet.play(animSamplerate);
            animatorSet.start();

            AudioSettingsManager audioSettingsManager = new AudioSettingsManager(getContext());
            // The texts are set just after the animation starts, while the rows are still
            // transparent, so the values appear as the rows fade in.
            samplerateTv.setText(getContext().getString(R.string.sample_rate_is_s, audioSettingsManager.getSamplerate() + " Hz"));
            buffersizeTv.setText(getContext().getString(R.string.buffer_size_is_s, audioSettingsManager.getOriginalBuffersize() + ""));
            proaudioTv.setText(hasProAudio ? R.string.pro_audio_is_supported : R.string.pro_audio_is_not_supported);
            // One point for a buffer size of 256 or less and one for pro audio, so the score runs
            // from 0 to 2; for example, a buffer of 192 without pro audio scores 1.
            if (audioSettingsManager.getOriginalBuffersize() <= 256) {
                compatibilityLevel++;
            }
            if (AudioSettingsManager.hasProAudio(getContext())) {
                compatibilityLevel++;
            }
            // Started inside the step-2 callback, so its delay counts from the start of the fade
            // animation.
            waitAndLaunchStep3();
        }, WAIT_TIME);
    }

    private void waitAndLaunchStep3() {
        //launch step 3 with some wait for nicer UI
        Handler handler = new Handler();
        // The delay is WAIT_TIME_2 + 3 × ANIM_TIME = 4000 ms; the fades end at 3000 ms, which
        // leaves a 1000 ms pause before step 3 replaces step 2.
        handler.postDelayed(() -> {
            // Back before this step closed the activity; the tour stays unseen.
            if (activity.isFinishing()) {
                return;
            }
            step2Container.setVisibility(View.GONE);
            step3Container.setVisibility(View.VISIBLE);

            AnalyticsHelper.logCompatibilityCheck(compatibilityLevel);
            // Each possible score gets its own face, title and description; the medium description
            // is parsed as HTML, and the other two are plain string resources.
            switch (compatibilityLevel) {
                case 0:
                    smileyIv.setImageResource(R.drawable.smiley_sad);
                    titleTv.setText(R.string.low_compatibility);
                    descTv.setText(R.string.low_compatibility_desc);
                    break;
                case 1:
                    smileyIv.setImageResource(R.drawable.smiley_pohui);
                    titleTv.setText(R.string.medium_compatibility);
                    descTv.setText(Html.fromHtml(getContext().getString(R.string.medium_compatibility_desc)));
                    break;
                case 2:
                    smileyIv.setImageResource(R.drawable.smiley_happy);
                    titleTv.setText(R.string.high_compatibility);
                    descTv.setText(R.string.high_compatibility_desc);
                    break;
            }
            // Recorded only after the result is shown, so leaving during step 1 or 2 keeps the
            // tour pending for the next time.
            AppUtils.getApplicationPreferences().edit().putBoolean(PREF_TOUR_SHOWN, true).apply();
        }, WAIT_TIME_2 + ANIM_TIME * 3);
    }

    @Override
    public void onBackPressed() {
        // While the tour is unrecorded, back leaves the whole activity rather than just the
        // dialog; after step 3 it dismisses normally.
        if (canShow()) {
            activity.finish();
        } else {
            super.onBackPressed();
        }
    }
}
