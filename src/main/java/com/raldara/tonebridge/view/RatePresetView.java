/*
 * Shows a star rating bar with a description line under it. A star the user picks is logged to
 * analytics and passed to the attached presenter. thanksForTheVote swaps the description for a
 * thank-you message in white with a scale animation. attachPresenter must run before the user can
 * rate, since the listener calls the presenter directly.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.Rating;
import com.raldara.tonebridge.architecture.BaseView;
import com.raldara.tonebridge.presenter.RatePresetPresenter;

public class RatePresetView extends FrameLayout implements BaseView<RatePresetPresenter> {

    private TextView descriptionTV;
    private RatingBar ratingBar;
    private View rootView;
    private Context context;
    private RatePresetPresenter presenter;

    public RatePresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_rate_preset, this, false);

        ratingBar = rootView.findViewById(R.id.rating_bar);
        descriptionTV = rootView.findViewById(R.id.description_tv);
        addView(rootView);

        setRatingBarListener();
    }

    private void setRatingBarListener() {

        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // Only user touches send a rating, so setRating from code neither logs nor sends.
            if (fromUser) {
                AnalyticsHelper.logSimple("PRESET_RATING_SELECT_STAR");
                // The float rating is cut to an int, so 3.5 would send 3. The presenter must
                // already be attached or this throws.
                presenter.sendRating(new Rating((int) rating), -1, null);
            }
        });
    }

    public void setRating(int rating) {
        ratingBar.setRating(rating);
    }

    public int getRating() {
        // Cut to a whole number, the same way the listener cuts it.
        return (int) ratingBar.getRating();
    }

    public void setDescription(String description) {
        descriptionTV.setText(description);
    }

    public TextView getDescriptionTV() {
        return descriptionTV;
    }

    /**
     * Replaces any earlier description text and sets the color to white; nothing here restores the
     * old text or color.
     */
    public void thanksForTheVote() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale);

        setDescription(context.getString(R.string.preset_rating_thanks));
        descriptionTV.setTextColor(Color.WHITE);
        descriptionTV.startAnimation(animation);
    }

    @Override
    public void attachPresenter(RatePresetPresenter presenter) {
        this.presenter = presenter;
    }
}
