/*
 * Abstract presenter for an ISimplePresetsListView; subclasses implement seeAll, openPreset taking
 * a PedalView and a Preset, and showAddToDialog taking a Preset.
 */
package com.raldara.tonebridge.presenter.interfaces;

import com.raldara.tonebridge.architecture.BasePresenter;
import com.raldara.tonebridge.view.interfaces.ISimplePresetsListView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public abstract class SimpleCollectionsPresenter extends BasePresenter<ISimplePresetsListView> {
    public abstract void seeAll();
    public abstract void openPreset(PedalView pedal, Preset preset);
    public abstract void showAddToDialog(Preset preset);
}
