package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * One learning session in memory: answer counts, the cards per box, and the learning time in ms
 * without the pauses (the screen pauses it while it is not shown).
 */
public class BYLearnSession implements Serializable {

    private static final int NUMBER_OF_BOXES = 6;

    private long start;
    private long pausedTotal;
    private long pauseStart;
    private long lastFilecardMark;
    private int rightAnsweredCount;
    private int wrongAnsweredCount;
    private int currentBox;
    private final int[] numberOfFilecardsInBoxes = new int[NUMBER_OF_BOXES];

    public void begin() {
        start = System.currentTimeMillis();
        pausedTotal = 0;
        pauseStart = 0;
        lastFilecardMark = 0;
    }

    public void beginPause() {
        if (pauseStart == 0) {
            pauseStart = System.currentTimeMillis();
        }
    }

    public void endPause() {
        if (pauseStart != 0) {
            pausedTotal += System.currentTimeMillis() - pauseStart;
            pauseStart = 0;
        }
    }

    /** Learning time since begin, without pauses, in ms. */
    public long getDuration() {
        long now = System.currentTimeMillis();
        long paused = pausedTotal + (pauseStart != 0 ? now - pauseStart : 0);
        return now - start - paused;
    }

    /**
     * Learning time since the previous call (or since begin), in ms. Each call starts the next
     * card's time, so the histories add every moment once.
     */
    public long getLastFilecardDuration() {
        long duration = getDuration();
        long last = duration - lastFilecardMark;
        lastFilecardMark = duration;
        return last;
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

    /** Cards per box 0..5; filled in place by the learn controller. */
    public int[] getNumberOfFilecardsInBoxes() {
        return numberOfFilecardsInBoxes;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }
}
