/*
 * Holds the saved effect, volume and noise-gate levels for one preset of one pedalboard, persisted
 * by PedalboardPresetSettingsEntityDao. It also offers a static lookup of that row by its two ids.
 * The id is the table's autoincrement key, while pedalboardId and presetId together form the
 * unique pair that the lookup searches on.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Keep;

/**
 * One row per (pedalboardId, presetId): the unique index makes insertOrReplace overwrite the saved row.
 */
@Entity(indexes = {@Index(value = "pedalboardId, presetId", unique = true)})
public class PedalboardPresetSettingsEntity {
    // Null until the entity is inserted; the DAO then stores the assigned row id here.
    @Id(autoincrement = true)
    private Long id;
    private float effect;
    private float volume;
    private float noiseGate;
    private Long pedalboardId;
    private int presetId;

    public PedalboardPresetSettingsEntity(Long id, float effect, float volume, float noiseGate, Long pedalboardId, int presetId) {
        this.id = id;
        this.effect = effect;
        this.volume = volume;
        this.noiseGate = noiseGate;
        this.pedalboardId = pedalboardId;
        this.presetId = presetId;
    }

    // Leaves id null, so inserting the result lets SQLite assign a new key. When insertOrReplace
    // hits an existing row with the same pair, SQLite deletes that row and inserts this one under
    // a fresh id.
    @Keep
    public PedalboardPresetSettingsEntity(float effect, float volume, float noiseGate, Long pedalboardId, int presetId) {
        this(null, effect, volume, noiseGate, pedalboardId, presetId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getEffect() {
        return effect;
    }

    public void setEffect(float effect) {
        this.effect = effect;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getNoiseGate() {
        return noiseGate;
    }

    public void setNoiseGate(float noiseGate) {
        this.noiseGate = noiseGate;
    }

    public Long getPedalboardId() {
        return pedalboardId;
    }

    public void setPedalboardId(Long pedalboardId) {
        this.pedalboardId = pedalboardId;
    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    /** The saved settings of a preset in a pedalboard, or null when there are none. */
    @Keep
    public static PedalboardPresetSettingsEntity getSettings(Long pedalboardId, int presetId, PedalboardPresetSettingsEntityDao dao) {
        // Both conditions must match. SQLite treats NULLs as distinct in a unique index, so
        // several rows may share a presetId while having a null pedalboardId; the one-row
        // guarantee holds only for non-null pedalboard ids.
        return dao.queryBuilder()
                .where(PedalboardPresetSettingsEntityDao.Properties.PedalboardId.eq(pedalboardId),
                        PedalboardPresetSettingsEntityDao.Properties.PresetId.eq(presetId))
                .unique();
    }
}
