/*
 * Holds a name and two pedalboard ids, persisted by PedalboardRenameServerQueuedDao with dbId as
 * the primary key, so the table keeps at most one row per dbId. serverId is a primitive and always
 * has a value, while name may be null.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class PedalboardRenameServerQueued {
    private String name;
    @Id
    private Long dbId;
    private long serverId;

    public PedalboardRenameServerQueued(String name, Long dbId, long serverId) {
        this.name = name;
        this.dbId = dbId;
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
