package com.meltavex.meltavex2.model;

/**
 * A question and answer card; with the vocabulary flag, a vocabulary card.
 */
public class BYFilecardText extends BYFilecard {

    private String answer;

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
