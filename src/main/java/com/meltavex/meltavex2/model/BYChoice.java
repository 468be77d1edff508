/*
 * Mutable record of one choice, linked to its card by filecardId, with a position in orderId. It
 * extends BYSyncEntity.
 */
package com.meltavex.meltavex2.model;

/**
 * One choice of a multiple-choice card, with an optional explanation.
 */
public class BYChoice extends BYSyncEntity {

    private long choiceId;
    private long filecardId;
    private String answer;
    /**
     * Null until set. The class treats it as optional.
     */
    private String explanation;
    /**
     * Marks this choice as correct. Nothing here limits how many choices of one card are right.
     */
    private boolean right;
    /**
     * Stored as set. Nothing in this class sorts choices by it.
     */
    private int orderId;

    public long getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(long choiceId) {
        this.choiceId = choiceId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
