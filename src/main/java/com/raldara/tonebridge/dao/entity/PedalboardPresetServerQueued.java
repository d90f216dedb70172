/*
 * Records one queued change to a pedalboard's presets as a greenDAO entity: which preset, the
 * pedalboard's local and server ids, and a timestamp. The @Keep constructors fix the kind of
 * change: the four-argument one takes delete as given, sets reorder false and leaves no
 * neighbours, while the five-argument one sets reorder true and delete false and records the
 * preset ids the preset goes after and before. Both leave id null so SQLite assigns it on insert,
 * and both stamp the current time in milliseconds. The nine-argument constructor sets every field
 * directly.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

@Entity
public class PedalboardPresetServerQueued {
    @Id(autoincrement = true)
    private Long id;
    /**
     * presetId and both pedalboard ids are primitive longs, so they can never be null, unlike
     * afterPresetId and beforePresetId.
     */
    private long presetId;
    private long pedalboardDbId;
    private long pedalboardServerId;
    /**
     * Left null by the add or remove constructor; only the reorder constructor sets the
     * neighbours, and it accepts null for either one.
     */
    private Long afterPresetId;
    private Long beforePresetId;
    private boolean delete;
    private boolean reorder;
    private Long date;

    public PedalboardPresetServerQueued(Long id, long presetId, long pedalboardDbId, long pedalboardServerId, Long afterPresetId, Long beforePresetId, boolean delete, boolean reorder, Long date) {
        this.id = id;
        this.presetId = presetId;
        this.pedalboardDbId = pedalboardDbId;
        this.pedalboardServerId = pedalboardServerId;
        this.afterPresetId = afterPresetId;
        this.beforePresetId = beforePresetId;
        this.delete = delete;
        this.reorder = reorder;
        this.date = date;
    }

    /** Queues an add (delete = false) or a removal of a preset, dated now. */
    @Keep
    public PedalboardPresetServerQueued(long presetId, long pedalboardDbId, long pedalboardServerId, boolean delete) {
        // Passes null for id so that the insert lets SQLite assign an autoincrement key.
        this(null, presetId, pedalboardDbId, pedalboardServerId, null, null, delete, false, System.currentTimeMillis());
    }

    /** Queues a move of a preset between its new neighbours (reorder = true), dated now. */
    @Keep
    public PedalboardPresetServerQueued(long presetId, long pedalboardDbId, long pedalboardServerId, Long afterPresetId, Long beforePresetId) {
        // delete is fixed to false here, so a reorder entry never also marks a removal.
        this(null, presetId, pedalboardDbId, pedalboardServerId, afterPresetId, beforePresetId, false, true, System.currentTimeMillis());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPresetId() {
        return presetId;
    }

    public void setPresetId(long presetId) {
        this.presetId = presetId;
    }

    public long getPedalboardDbId() {
        return pedalboardDbId;
    }

    public void setPedalboardDbId(long pedalboardDbId) {
        this.pedalboardDbId = pedalboardDbId;
    }

    public long getPedalboardServerId() {
        return pedalboardServerId;
    }

    public void setPedalboardServerId(long pedalboardServerId) {
        this.pedalboardServerId = pedalboardServerId;
    }

    public Long getAfterPresetId() {
        return afterPresetId;
    }

    public void setAfterPresetId(Long afterPresetId) {
        this.afterPresetId = afterPresetId;
    }

    public Long getBeforePresetId() {
        return beforePresetId;
    }

    public void setBeforePresetId(Long beforePresetId) {
        this.beforePresetId = beforePresetId;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean getReorder() {
        return reorder;
    }

    public void setReorder(boolean reorder) {
        this.reorder = reorder;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
