package com.meltavex.meltavex2.model;

/**
 * What was learned on one day (UTC midnight in ms) with one learn method: answer counts and time.
 * An exam reference of 0 marks the general row; other rows count one exam's learning.
 */
public class BYLearnHistory extends BYSyncEntity {

    private long learnHistoryId;
    private long date;
    private int learnMethodId;
    private long exam_ref;
    private int rightAnsweredCount;
    private int wrongAnsweredCount;
    private long duration;
    private long duration_ms;
    private String hardwareID;

    public long getLearnHistoryId() {
        return learnHistoryId;
    }

    public void setLearnHistoryId(long learnHistoryId) {
        this.learnHistoryId = learnHistoryId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public void setLearnMethodId(int learnMethodId) {
        this.learnMethodId = learnMethodId;
    }

    public long getExam_ref() {
        return exam_ref;
    }

    public void setExam_ref(long exam_ref) {
        this.exam_ref = exam_ref;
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

    /** Learning time in seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Learning time in milliseconds. */
    public long getDuration_ms() {
        return duration_ms;
    }

    public void setDuration_ms(long duration_ms) {
        this.duration_ms = duration_ms;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }
}
