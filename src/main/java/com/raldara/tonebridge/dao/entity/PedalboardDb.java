/*
 * Describes a pedalboard as a greenDAO entity: an autoincrement id, an optional server id, a name,
 * date, description and artwork URL, plus a lazily loaded list of its PedalboardPresetDb rows.
 * PedalboardDbDao hands a DaoSession to each entity it attaches through __setDaoSession;
 * getPresetsDb uses that session to query the rows whose pedalboardId equals this id, in ascending
 * order, and caches the list. getPresetsParsed turns each row's JSON into a Preset with Gson and
 * caches that list as well, and getPresetsNames joins the song names. resetPresetsDb drops both
 * caches so that the next access queries again.
 */
package com.raldara.tonebridge.dao.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Transient;

@Entity
public class PedalboardDb {
    @Id(autoincrement = true)
    private Long id;
    private Long serverId;
    private String name;
    private Long date;
    private String description;
    private String artworkUrl;

    /**
     * Filled on the first getPresetsDb call from the rows whose pedalboardId equals this id,
     * sorted by order; null means not loaded yet.
     */
    @ToMany(referencedJoinProperty = "pedalboardId")
    @OrderBy("order")
    private List<PedalboardPresetDb> presetsDb;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Not a column: a cache of the parsed presets, cleared together with presetsDb so the two
     * lists stay in step.
     */
    @Transient
    private List<Preset> presetsParsed;

    /**
     * Lets the entity be created empty and filled through setters; the id stays null until an
     * insert assigns one.
     */
    public PedalboardDb() {
    }

    public PedalboardDb(Long id, Long serverId, String name, Long date, String description, String artworkUrl) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.date = date;
        this.description = description;
        this.artworkUrl = artworkUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PedalboardPresetDb> getPresetsDb() {
        // The query runs outside the lock; if two threads race, both query, but only the first
        // result is stored, so every later call returns that same list instance.
        if (presetsDb == null) {
            final DaoSession daoSession = this.daoSession;
            // An entity created with new and never inserted or loaded has no session, so its first
            // access throws instead of returning an empty list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PedalboardPresetDbDao targetDao = daoSession.getPedalboardPresetDbDao();
            List<PedalboardPresetDb> presetsDbNew = targetDao._queryPedalboardDb_PresetsDb(id);
            synchronized (this) {
                if (presetsDb == null) {
                    presetsDb = presetsDbNew;
                }
            }
        }
        return presetsDb;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Keep
    public synchronized void resetPresetsDb() {
        // Clears only the in-memory caches; the rows in PEDALBOARD_PRESET_DB are not touched.
        presetsDb = null;
        presetsParsed = null;
    }

    /** The presets parsed from getPresetsDb() in their order; the same list on each call, until a reset. */
    @Keep
    public List<Preset> getPresetsParsed() {
        // The loop below calls getPresetsDb, so the first call can load rows or throw the
        // detached-session error.
        if (presetsParsed == null) {
            Gson gson = new Gson();
            List<Preset> presets = new ArrayList<>();
            for (PedalboardPresetDb presetDb : getPresetsDb()) {
                // Each row's json becomes one Preset in row order; a null json makes Gson return
                // null, which is added to the list as is.
                presets.add(gson.fromJson(presetDb.getJson(), Preset.class));
            }
            presetsParsed = presets;
        }
        return presetsParsed;
    }

    /** The song names of the presets in their order, comma separated. */
    @Keep
    public String getPresetsNames() {
        List<String> names = new ArrayList<>();
        for (Preset preset : getPresetsParsed()) {
            // Requires song to be set on every parsed preset; for two presets whose song names are
            // A and B the result is "A, B".
            names.add(preset.song.name);
        }
        return TextUtils.join(", ", names);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by PedalboardDbDao.attachEntity whenever the DAO attaches this entity, which is what
        // allows getPresetsDb to run its query.
        this.daoSession = daoSession;
    }
}
