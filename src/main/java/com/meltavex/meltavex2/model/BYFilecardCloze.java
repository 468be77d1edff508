package com.meltavex.meltavex2.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A cloze card. The answer HTML holds one {@code <input uuid="...">} per gap; the clozed map
 * gives each gap's {@link BYClozeInputItem}, keyed by that uuid String.
 */
public class BYFilecardCloze extends BYFilecard {

    private String answer;
    private HashMap clozedMap = new HashMap();
    private boolean pretendPossibleAnswers;
    private boolean casesensitive;

    @Override
    public int getType() {
        return TYPE_CLOZE;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Map getClozedMap() {
        return clozedMap;
    }

    @SuppressWarnings("unchecked")
    public void setClozedMap(Map clozedMap) {
        this.clozedMap = clozedMap != null ? new HashMap(clozedMap) : new HashMap();
    }

    /** The gaps show a list of the possible answers to pick from instead of free input. */
    public boolean isPretendPossibleAnswers() {
        return pretendPossibleAnswers;
    }

    public void setPretendPossibleAnswers(boolean pretendPossibleAnswers) {
        this.pretendPossibleAnswers = pretendPossibleAnswers;
    }

    public boolean isCasesensitive() {
        return casesensitive;
    }

    public void setCasesensitive(boolean casesensitive) {
        this.casesensitive = casesensitive;
    }
}
