/*
 * Holds one recorded answer as plain mutable fields on top of BYSyncEntity. Each setter stores its
 * argument unchanged, with no check or conversion. The String fields and rightAnswer stay null
 * until they are set, and the primitive fields start at 0. BYAnswerStatisticsDetails links back to
 * a record by its uuid String, not by the long id.
 */
package com.meltavex.meltavex2.model;

/**
 * One answer given while learning: which card, in which box, when it was shown and answered,
 * and whether the answer was right.
 */
public class BYAnswerStatistics extends BYSyncEntity {

    /**
     * Local id, 0 until set. Other records point at an answer through uuid, not through this
     * value.
     */
    private long answerStatisticsId;
    private String uuid;
    private long startTime;
    private long answerTime;
    private long filecardId;
    private long lessonId;
    private String hardwareID;
    /**
     * The box the card was in when it was answered. No range is checked here.
     */
    private int currentBox;
    private int learningMethodId;
    /**
     * A boxed Boolean, unlike the other flags, so it can be null when the outcome was never set.
     * Unboxing it then throws a NullPointerException.
     */
    private Boolean rightAnswer;

    public long getAnswerStatisticsId() {
        return answerStatisticsId;
    }

    public void setAnswerStatisticsId(long answerStatisticsId) {
        this.answerStatisticsId = answerStatisticsId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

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

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public int getCurrentBox() {
        return currentBox;
    }

    public void setCurrentBox(int currentBox) {
        this.currentBox = currentBox;
    }

    public int getLearningMethodId() {
        return learningMethodId;
    }

    public void setLearningMethodId(int learningMethodId) {
        this.learningMethodId = learningMethodId;
    }

    public Boolean getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(Boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
