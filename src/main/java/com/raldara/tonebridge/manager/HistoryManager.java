/*
 * Records presets the user has opened in a local table keyed by preset id, each stored as Gson
 * JSON with a timestamp, and reads them back newest first. Re-adding a preset overwrites its row
 * and refreshes the timestamp, moving it back to the top of the list instead of duplicating it.
 */
package com.raldara.tonebridge.manager;

import com.google.gson.Gson;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.dao.entity.HistoryPresetEntity;
import com.raldara.tonebridge.dao.entity.HistoryPresetEntityDao;
import com.raldara.tonebridge.view.LastPresetView;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    public static void addPresetToHistory(Preset preset) {
        if (preset == null) return;

        // Besides the table, the preset is also handed to LastPresetView as its most recent
        // preset.
        LastPresetView.setLastPreset(preset);

        final HistoryPresetEntityDao dao = ToneBridgeApplication.getInstance().getDaoSession().getHistoryPresetEntityDao();
        dao.insertOrReplace(new HistoryPresetEntity(
                Long.valueOf(preset.id.intValue()), new Gson().toJson(preset), Long.valueOf(System.currentTimeMillis())
        ));
    }

    public static List<Preset> getHistory() {
        ArrayList<Preset> presets = new ArrayList<>();
        Gson gson = new Gson();
        final HistoryPresetEntityDao dao = ToneBridgeApplication.getInstance().getDaoSession().getHistoryPresetEntityDao();
        // Sorting by the Date column, descending, makes the most recently added preset come first.
        for (HistoryPresetEntity entity : dao.queryBuilder()
                .orderDesc(HistoryPresetEntityDao.Properties.Date)
                .list()) {
            presets.add(gson.fromJson(entity.getJson(), Preset.class));
        }
        return presets;
    }
}
