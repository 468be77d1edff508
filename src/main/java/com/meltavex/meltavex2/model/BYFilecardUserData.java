/*
 * Mutable record of one card's favourite flag, linked by filecardId, on top of BYSyncEntity.
 */
package com.meltavex.meltavex2.model;

/**
 * The user's own data of one card: whether it is a favourite.
 */
public class BYFilecardUserData extends BYSyncEntity {

    private long filecardUserDataId;
    private long filecardId;
    /**
     * Starts false.
     */
    private boolean favourite;

    public long getFilecardUserDataId() {
        return filecardUserDataId;
    }

    public void setFilecardUserDataId(long filecardUserDataId) {
        this.filecardUserDataId = filecardUserDataId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
