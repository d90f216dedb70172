/*
 * Contract for a view that receives a list of presets to show, paired with a
 * SimpleCollectionsPresenter through BaseView.
 */
package com.raldara.tonebridge.view.interfaces;

import com.raldara.tonebridge.architecture.BaseView;
import com.raldara.tonebridge.presenter.interfaces.SimpleCollectionsPresenter;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.List;

public interface ISimplePresetsListView extends BaseView<SimpleCollectionsPresenter> {
    void setPresets(List<Preset> presets);
}
