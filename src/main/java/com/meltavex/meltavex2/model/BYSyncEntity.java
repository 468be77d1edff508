package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Fields every synchronised entity carries: the server's id (null until the first upload), the
 * local change and deletion marks the uploaders send, and the time of the last change in ms.
 */
public abstract class BYSyncEntity implements Serializable {

    private Long cloudId;
    private boolean changed;
    private boolean deleted;
    private long lastModified;

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
