/*
 * Lists the user's local pedalboards in a bottom sheet, so a preset can be added to or removed
 * from one of them or used to start a new pedalboard. The sheet has zero peek height, expands
 * after the first layout, and dismisses whenever it collapses. Rows are built once in the
 * constructor from the manager's local list, each marked by whether it already holds the preset.
 * Picking an existing pedalboard collapses the sheet, which closes the dialog.
 */
package com.raldara.tonebridge.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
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
import com.raldara.tonebridge.activity.PedalboardCreateActivity;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.List;

public class PedalboardDialog extends Dialog {

    private BottomSheetBehavior bottomSheetBehavior;
    private ViewGroup pedalboardContainer;
    private PedalboardsManager pedalboardsManager;
    private Preset preset;
    private LayoutInflater layoutInflater;

    public PedalboardDialog(@NonNull Context context, PedalboardsManager pedalboardsManager, Preset preset) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.pedalboardsManager = pedalboardsManager;
        this.preset = preset;
        setContentView(R.layout.dialog_pedalboard);

        pedalboardContainer = findViewById(R.id.pedalboard_container);
        layoutInflater = LayoutInflater.from(getContext());

        initBottomSheet();
        // Runs after setContentView and the inflater set-up, since the rows are inflated into
        // pedalboardContainer.
        addViewsToContainer();
    }

    private void initBottomSheet() {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        View rootView = findViewById(R.id.coordinator_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Zero peek height makes the collapsed state hidden, so the callback treats collapse as
        // closing.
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
        rootView.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A one-shot listener: it expands the sheet after its first layout, then stops
                // listening.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    private void addViewsToContainer() {
        List<PedalboardDb> pedalboards = pedalboardsManager.getLocalPedalboards();
        // The list is rebuilt from an empty container: the create row comes first, then one row
        // per local pedalboard in the order the manager returns them.
        pedalboardContainer.removeAllViews();
        // Passing the parent with attach false gives the row the container's layout params, while
        // addView does the actual attaching.
        View newPedalboardView = layoutInflater.inflate(R.layout.view_pedalboard_select_row, pedalboardContainer, false);
        TextView textView = newPedalboardView.findViewById(R.id.pedalboard_name_tv);
        textView.setText(R.string.new_pedalboard_dots);
        newPedalboardView.setOnClickListener(v -> {
            // Hands the preset to the create screen and dismisses directly, without the collapse
            // animation.
            PedalboardCreateActivity.startWithPreset(getContext(), preset);
            dismiss();
        });
        pedalboardContainer.addView(newPedalboardView);

        for (PedalboardDb pedalboard : pedalboards) {
            // Uses List.contains, so the match follows Preset's equals. The flag is captured once
            // and never refreshed, which holds because every row click closes the sheet.
            boolean hasAlreadyThisPreset = pedalboard.getPresetsParsed().contains(preset);

            View row = layoutInflater.inflate(R.layout.view_pedalboard_select_row, pedalboardContainer, false);
            TextView pedalboardNameTv = row.findViewById(R.id.pedalboard_name_tv);
            pedalboardNameTv.setText(pedalboard.getName());
            View check = row.findViewById(R.id.pedalboard_checkmark);
            check.setVisibility(hasAlreadyThisPreset ? View.VISIBLE : View.GONE);
            pedalboardContainer.addView(row);
            // A click toggles the preset: it is removed if the check mark was shown and added
            // otherwise, with a toast naming the pedalboard either way.
            row.setOnClickListener(v -> {
                if (hasAlreadyThisPreset) {
                    Toast.makeText(getContext(), getContext().getString(R.string.removed_from_pedalboard) + pedalboard.getName() + "”", Toast.LENGTH_SHORT).show();
                    pedalboardsManager.removePresetFromPedalboard(pedalboard, preset);
                } else {
                    pedalboardsManager.addPresetToPedalboard(preset, pedalboard);
                    Toast.makeText(getContext(), getContext().getString(R.string.added_to_pedalboard) + pedalboard.getName() + "”", Toast.LENGTH_SHORT).show();
                }
                // Collapsing instead of dismissing directly lets the sheet slide down before the
                // callback closes the dialog.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same collapse-then-dismiss path as a tap outside the sheet.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
