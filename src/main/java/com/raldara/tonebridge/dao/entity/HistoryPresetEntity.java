/*
 * Holds one history row for greenDAO: an id, a JSON text payload and a timestamp, each of which
 * may be null. It has no logic of its own; HistoryPresetEntityDao builds it through the
 * three-argument constructor when reading rows and reads its getters when binding statements.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class HistoryPresetEntity {
    @Id
    private Long id;
    private String json;
    private Long date;

    public HistoryPresetEntity(Long id, String json, Long date) {
        this.id = id;
        this.json = json;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
