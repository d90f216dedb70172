package com.raldara.tonebridge.dao.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import com.google.gson.Gson;
import com.raldara.tonebridge.api.entities.Pedalboard;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.api.entities.Song;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows written as the managers write them (the managers need ToneBridgeApplication, which does
 * not compile yet) and read back through a new session on the database initDao opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Gson gson = new Gson();

    /** As ToneBridgeApplication.initDao. */
    private DaoSession newSession() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "tonebridge-db");
        return new DaoMaster(helper.getWritableDb()).newSession();
    }

    private Preset preset(int id, String songName) {
        Preset preset = new Preset();
        preset.id = id;
        preset.song = new Song();
        preset.song.name = songName;
        return preset;
    }

    @Test
    public void favoriteIsKeptOncePerPresetAndRemovedByKey() {
        FavoriteLocalPresetEntityDao dao = newSession().getFavoriteLocalPresetEntityDao();
        // as FavoritesManager.addToLocal / removeFromLocal
        dao.insertOrReplace(new FavoriteLocalPresetEntity(5L, gson.toJson(PresetFavorite.fromPreset(preset(5, "Old")))));
        dao.insertOrReplace(new FavoriteLocalPresetEntity(5L, gson.toJson(PresetFavorite.fromPreset(preset(5, "New")))));
        dao.insertOrReplace(new FavoriteLocalPresetEntity(6L, gson.toJson(PresetFavorite.fromPreset(preset(6, "Gone")))));
        dao.deleteByKey(6L);

        List<FavoriteLocalPresetEntity> rows = newSession().getFavoriteLocalPresetEntityDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("New", gson.fromJson(rows.get(0).getJson(), PresetFavorite.class).preset.song.name);
    }

    @Test
    public void pedalboardPresetsComeBackInTheirOrder() {
        DaoSession session = newSession();
        PedalboardDbDao pedalboardDao = session.getPedalboardDbDao();
        // as PedalboardsManager.addToLocal and addPresetsToDb
        PedalboardDb pedalboardDb = Pedalboard.toDb(new Pedalboard("Blues"));
        pedalboardDao.insertOrReplace(pedalboardDb);
        assertEquals(0, pedalboardDb.getPresetsDb().size());
        pedalboardDb.resetPresetsDb();
        String[] names = {"A", "B", "C"};
        for (int i = 0; i < names.length; i++) {
            PedalboardPresetDb row = new PedalboardPresetDb();
            row.setJson(gson.toJson(preset(i + 1, names[i])));
            row.setPresetId((long) (i + 1));
            row.setPedalboardId(pedalboardDb.getId());
            row.setOrder(i);
            pedalboardDao.getSession().insert(row);
        }
        // as PedalboardsManager.changePresetPosition: the orders are rewritten, here reversed
        for (PedalboardPresetDb row : pedalboardDb.getPresetsDb()) {
            row.setOrder(2 - row.getOrder());
            session.getPedalboardPresetDbDao().insertOrReplace(row);
        }

        List<PedalboardDb> boards = newSession().getPedalboardDbDao().queryBuilder()
                .orderDesc(PedalboardDbDao.Properties.Date).list();
        assertEquals(1, boards.size());
        List<Preset> parsed = boards.get(0).getPresetsParsed();
        List<Integer> ids = new ArrayList<>();
        for (Preset preset : parsed) {
            ids.add(preset.id);
        }
        assertEquals(List.of(3, 2, 1), ids);
        assertSame(parsed, boards.get(0).getPresetsParsed());
        assertEquals("C, B, A", boards.get(0).getPresetsNames());
        assertEquals("Blues", boards.get(0).getName());
    }

    @Test
    public void settingsSavedTwiceKeepOneRowPerPreset() {
        PedalboardPresetSettingsEntityDao dao = newSession().getPedalboardPresetSettingsEntityDao();
        // as PedalboardActivity.saveCurrentPresetSettings
        dao.insertOrReplace(new PedalboardPresetSettingsEntity(0.1f, 0.2f, 0.3f, 1L, 7));
        dao.insertOrReplace(new PedalboardPresetSettingsEntity(0.4f, 0.5f, 0.6f, 1L, 7));
        dao.insertOrReplace(new PedalboardPresetSettingsEntity(0.7f, 0.8f, 0.9f, 1L, 8));

        PedalboardPresetSettingsEntityDao read = newSession().getPedalboardPresetSettingsEntityDao();
        assertEquals(2, read.count());
        PedalboardPresetSettingsEntity settings = PedalboardPresetSettingsEntity.getSettings(1L, 7, read);
        assertEquals(0.4f, settings.getEffect(), 0f);
        assertEquals(0.5f, settings.getVolume(), 0f);
        assertEquals(0.6f, settings.getNoiseGate(), 0f);
        assertNull(PedalboardPresetSettingsEntity.getSettings(2L, 7, read));
    }

    @Test
    public void historyKeepsOneEntryPerPresetNewestFirst() {
        HistoryPresetEntityDao dao = newSession().getHistoryPresetEntityDao();
        // as HistoryManager.addPresetToHistory
        dao.insertOrReplace(new HistoryPresetEntity(1L, gson.toJson(preset(1, "A")), 1000L));
        dao.insertOrReplace(new HistoryPresetEntity(2L, gson.toJson(preset(2, "B")), 2000L));
        dao.insertOrReplace(new HistoryPresetEntity(1L, gson.toJson(preset(1, "A")), 3000L));

        List<HistoryPresetEntity> rows = newSession().getHistoryPresetEntityDao().queryBuilder()
                .orderDesc(HistoryPresetEntityDao.Properties.Date).list();
        assertEquals(2, rows.size());
        assertEquals(1, (int) gson.fromJson(rows.get(0).getJson(), Preset.class).id);
        assertEquals(2, (int) gson.fromJson(rows.get(1).getJson(), Preset.class).id);
    }
}
