/*
 * Links one preset to one pedalboard as a greenDAO entity: pedalboardId holds the id of the
 * PedalboardDb it belongs to, order its position among that pedalboard's presets, and json the
 * preset data that PedalboardDb.getPresetsParsed turns into a Preset with Gson.
 * PedalboardPresetDbDao stores these rows and queries them by pedalboardId in ascending order.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class PedalboardPresetDb {
    @Id(autoincrement = true)
    private Long id;
    private Long pedalboardId;
    private Long presetId;
    /**
     * Sort key of the relation query; a null order sorts before any number in SQLite's ascending
     * order.
     */
    private Integer order;
    private String json;

    public PedalboardPresetDb() {
    }

    public PedalboardPresetDb(Long id, Long pedalboardId, Long presetId, Integer order, String json) {
        this.id = id;
        this.pedalboardId = pedalboardId;
        this.presetId = presetId;
        this.order = order;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPedalboardId() {
        return pedalboardId;
    }

    public void setPedalboardId(Long pedalboardId) {
        this.pedalboardId = pedalboardId;
    }

    public Long getPresetId() {
        return presetId;
    }

    public void setPresetId(Long presetId) {
        this.presetId = presetId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
