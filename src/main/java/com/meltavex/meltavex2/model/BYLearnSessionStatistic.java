/*
 * Session record that, unlike most entities here, marks itself for sync. The two-argument
 * constructor, update and setRating each call setChanged(true) and stamp setLastModified with the
 * current time in ms. The other setters do neither, so changes made through them alone are not
 * flagged.
 */
package com.meltavex.meltavex2.model;

import java.util.UUID;

/**
 * The record of one learning session: learn method, engine variant, start, duration in ms and
 * the user's rating (0 = none). It is identified by its uuid, which the answer details name.
 */
public class BYLearnSessionStatistic extends BYSyncEntity {

    private long learnSessionStatisticId;
    private String uuid;
    private int learnMethodId;
    private int variantId;
    private long start;
    private long duration;
    private int rating;

    /**
     * Sets nothing: uuid stays null and the inherited change flag is left as it is.
     */
    public BYLearnSessionStatistic() {
    }

    public BYLearnSessionStatistic(int learnMethodId, int variantId) {
        // A new random UUID String for each new session. BYAnswerStatisticsDetails refers to the
        // session by this String.
        this.uuid = UUID.randomUUID().toString();
        this.learnMethodId = learnMethodId;
        // start is not set here and stays 0 until setStart is called.
        this.variantId = variantId;
        setChanged(true);
        setLastModified(System.currentTimeMillis());
    }

    /** Sets the session's duration so far and marks the record changed. */
    public void update(long durationMs) {
        // Overwrites instead of adding, so callers pass the running total. For example, a
        // BYLearnSession getDuration of 95000 stored here gives duration 95000.
        this.duration = durationMs;
        setChanged(true);
        setLastModified(System.currentTimeMillis());
    }

    public long getLearnSessionStatisticId() {
        return learnSessionStatisticId;
    }

    public void setLearnSessionStatisticId(long learnSessionStatisticId) {
        this.learnSessionStatisticId = learnSessionStatisticId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLearnMethodId() {
        return learnMethodId;
    }

    public void setLearnMethodId(int learnMethodId) {
        this.learnMethodId = learnMethodId;
    }

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        // Unlike update, does not mark the record changed.
        this.duration = duration;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // Stored without a range check.
        this.rating = rating;
        setChanged(true);
        setLastModified(System.currentTimeMillis());
    }
}
