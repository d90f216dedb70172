/*
 * Shows a full-screen, undimmed bottom sheet that lets the user toggle a preset in favorites or
 * open the pedalboard picker for it. The sheet has zero peek height, expands after the first
 * layout pass, and dismisses the dialog whenever it reaches the collapsed state. Tapping outside
 * and pressing back both close it through that collapse path, while each action dismisses
 * directly. Both actions send logged-out users to AuthActivity instead.
 */
package com.raldara.tonebridge.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.AuthActivity;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridgekit.api.entities.Preset;

public class AddToDialog extends Dialog {

    private BottomSheetBehavior bottomSheetBehavior;
    private PedalboardsManager pedalboardsManager;
    private FavoritesManager favoritesManager;
    private Preset preset;

    public AddToDialog(@NonNull Context context, PedalboardsManager pedalboardsManager, FavoritesManager favoritesManager, Preset preset) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.pedalboardsManager = pedalboardsManager;
        this.favoritesManager = favoritesManager;
        this.preset = preset;
        setContentView(R.layout.dialog_add_to);

        // The content view must already be set before these run, since both look up views in it.
        initBottomSheet();
        initActions();
    }

    private void initBottomSheet() {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        View rootView = findViewById(R.id.coordinator_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // With zero peek height the collapsed sheet is fully hidden, which is why the callback
        // below treats collapse as closing.
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Taps on the area around the sheet collapse it, and the collapse then dismisses the
        // dialog through the callback above.
        rootView.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for the first layout so the sheet is measured before it expands; removing
                // the listener keeps later layouts from expanding it again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    private void initActions() {
        TextView addToFavoritesTv = findViewById(R.id.add_to_favorites);
        // The label is chosen once here; the click handler checks membership again, so it acts on
        // the current favorites state rather than on this label.
        if (favoritesManager.isPresetInFavorites(preset.id)) {
            addToFavoritesTv.setText(R.string.remove_from_favorites);
        }
        addToFavoritesTv.setOnClickListener(v -> {
            if (ToneBridgeApplication.getInstance().getAccountManager().isUserLoggedIn()) {
                boolean isAlreadyInFavorites = favoritesManager.isPresetInFavorites(preset.id);
                if (!isAlreadyInFavorites) {
                    favoritesManager.addToFavorites(preset);
                    Toast.makeText(getContext(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                    favoritesManager.removeFromFavorites(preset);
                }
            } else {
                // Logged-out users get the sign-in screen, and the dialog still closes below.
                getContext().startActivity(new Intent(getContext(), AuthActivity.class));
            }
            dismiss();
        });
        TextView addToPedalboard = findViewById(R.id.add_to_pedalboard);
        addToPedalboard.setOnClickListener(v -> {
            if (ToneBridgeApplication.getInstance().getAccountManager().isUserLoggedIn()) {
                // The picker is a separate dialog that gets the same manager and preset; this
                // dialog is dismissed right after showing it.
                PedalboardDialog dialog = new PedalboardDialog(getContext(), pedalboardsManager, preset);
                dialog.show();
            } else {
                getContext().startActivity(new Intent(getContext(), AuthActivity.class));
            }
            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        // Back animates the sheet closed instead of dismissing at once; the collapse callback then
        // dismisses.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
