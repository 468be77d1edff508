/*
 * Mutable per-card, per-engine learning state on top of BYSyncEntity. filecardId and learnEngineId
 * name the pair, and the other fields record progress. Setters store values unchecked.
 */
package com.meltavex.meltavex2.model;

/**
 * The state of one card under one learn method (engine): box, active flag, last learned time.
 */
public class BYFilecardLearnMethod extends BYSyncEntity {

    private long filecardLearnMethodId;
    private long filecardId;
    /**
     * An int engine number, set independently of filecardId.
     */
    private int learnEngineId;
    /**
     * Not range-checked here. BYFilecardRepresentation describes boxes as 0 to 5.
     */
    private int currentBox;
    private boolean active;
    /**
     * 0 until set.
     */
    private long lastLearned;
    /**
     * Kept as a long reference, 0 until set.
     */
    private long learnGroupExam_ref;

    public long getFilecardLearnMethodId() {
        return filecardLearnMethodId;
    }

    public void setFilecardLearnMethodId(long filecardLearnMethodId) {
        this.filecardLearnMethodId = filecardLearnMethodId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public int getLearnEngineId() {
        return learnEngineId;
    }

    public void setLearnEngineId(int learnEngineId) {
        this.learnEngineId = learnEngineId;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastLearned() {
        return lastLearned;
    }

    public void setLastLearned(long lastLearned) {
        this.lastLearned = lastLearned;
    }

    /** The exam of the card's lesson; filled in locally after each sync. */
    public long getLearnGroupExam_ref() {
        return learnGroupExam_ref;
    }

    public void setLearnGroupExam_ref(long learnGroupExam_ref) {
        this.learnGroupExam_ref = learnGroupExam_ref;
    }
}
