/*
 * Mutable per-card answer counters, stored alongside a hardwareID String, on top of BYSyncEntity.
 */
package com.meltavex.meltavex2.model;

/**
 * How often a card was answered right and wrong on this installation.
 */
public class BYFilecardStatistics extends BYSyncEntity {

    private long filecardStatisticsId;
    private long filecardId;
    /**
     * Null until set.
     */
    private String hardwareID;
    /**
     * There is no increment method, so counting means reading, adding and setting the value back.
     * The setters accept any int, negatives included.
     */
    private int rightAnsweredCount;
    private int wrongAnsweredCount;

    public long getFilecardStatisticsId() {
        return filecardStatisticsId;
    }

    public void setFilecardStatisticsId(long filecardStatisticsId) {
        this.filecardStatisticsId = filecardStatisticsId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public int getRightAnsweredCount() {
        return rightAnsweredCount;
    }

    public void setRightAnsweredCount(int rightAnsweredCount) {
        this.rightAnsweredCount = rightAnsweredCount;
    }

    public int getWrongAnsweredCount() {
        return wrongAnsweredCount;
    }

    public void setWrongAnsweredCount(int wrongAnsweredCount) {
        this.wrongAnsweredCount = wrongAnsweredCount;
    }
}
