/*
 * Holds a pedalboard entry with an id, a name and a delete flag, persisted by
 * PedalboardServerQueuedDao as one row keyed by id. The name may be null, and the flag is stored
 * as 0 or 1.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class PedalboardServerQueued {
    @Id
    private Long id;
    private String name;
    /**
     * A primitive, so it always has a value and maps to a NOT NULL column.
     */
    private boolean delete;

    public PedalboardServerQueued(Long id, String name, boolean delete) {
        this.id = id;
        this.name = name;
        this.delete = delete;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
