/*
 * Records one pending favorite change as a greenDAO row: an id, whether it is a removal (delete
 * true) or an add, and a timestamp. The two-argument constructor stamps the current time, while
 * the three-argument one sets every column exactly as FavoriteServerQueuedDao reads it back.
 */
package com.raldara.tonebridge.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

@Entity
public class FavoriteServerQueued {
    @Id
    private Long id;
    private boolean delete;
    /**
     * Milliseconds since the epoch when built by the two-argument constructor; it can be null when
     * read from a row whose DATE is NULL.
     */
    private Long date;

    public FavoriteServerQueued(Long id, boolean delete, Long date) {
        this.id = id;
        this.delete = delete;
        this.date = date;
    }

    /** Queues an add (delete = false) or a removal, dated now. */
    @Keep
    public FavoriteServerQueued(Long id, boolean delete) {
        this(id, delete, System.currentTimeMillis());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
