/*
 * Ties one answer to one learning session through two uuid Strings, and records the box the card
 * reached and a first-learn flag. It uses the same setter-only, BYSyncEntity-based pattern as the
 * other records.
 */
package com.meltavex.meltavex2.model;

/**
 * Details of one answer: the box after the answer, whether it was the card's first learning, and
 * the session it belongs to (both named by uuid).
 */
public class BYAnswerStatisticsDetails extends BYSyncEntity {

    private long answerStatisticsDetailsId;
    private String answerStatisticsUuid;
    private int boxAfterAnswer;
    /**
     * A boxed Boolean, so null (unset) is distinct from false.
     */
    private Boolean firstLearn;
    private String learnSessionStatisticUuid;

    /**
     * Leaves both uuids and firstLearn null and boxAfterAnswer at 0.
     */
    public BYAnswerStatisticsDetails() {
    }

    /**
     * Fills every field except the local id, which stays 0 until setAnswerStatisticsDetailsId is
     * called. Arguments are stored as given, nulls included.
     */
    public BYAnswerStatisticsDetails(String answerStatisticsUuid, int boxAfterAnswer, Boolean firstLearn,
                                     String learnSessionStatisticUuid) {
        this.answerStatisticsUuid = answerStatisticsUuid;
        this.boxAfterAnswer = boxAfterAnswer;
        this.firstLearn = firstLearn;
        this.learnSessionStatisticUuid = learnSessionStatisticUuid;
    }

    public long getAnswerStatisticsDetailsId() {
        return answerStatisticsDetailsId;
    }

    public void setAnswerStatisticsDetailsId(long answerStatisticsDetailsId) {
        this.answerStatisticsDetailsId = answerStatisticsDetailsId;
    }

    public String getAnswerStatisticsUuid() {
        return answerStatisticsUuid;
    }

    public void setAnswerStatisticsUuid(String answerStatisticsUuid) {
        this.answerStatisticsUuid = answerStatisticsUuid;
    }

    public int getBoxAfterAnswer() {
        return boxAfterAnswer;
    }

    public void setBoxAfterAnswer(int boxAfterAnswer) {
        this.boxAfterAnswer = boxAfterAnswer;
    }

    public Boolean getFirstLearn() {
        return firstLearn;
    }

    public void setFirstLearn(Boolean firstLearn) {
        this.firstLearn = firstLearn;
    }

    public String getLearnSessionStatisticUuid() {
        return learnSessionStatisticUuid;
    }

    public void setLearnSessionStatisticUuid(String learnSessionStatisticUuid) {
        this.learnSessionStatisticUuid = learnSessionStatisticUuid;
    }
}
