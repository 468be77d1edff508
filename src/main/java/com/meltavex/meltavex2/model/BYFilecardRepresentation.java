package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * The few facts a learn engine needs of a card under one learn method: its box (0..5), whether
 * it is active, and when it was last learned (0 = never).
 */
public class BYFilecardRepresentation implements Serializable {

    private long filecardId;
    private long lessonId;
    private int box;
    private boolean active;
    private long lastLearned;

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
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
}
