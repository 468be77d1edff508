package com.meltavex.meltavex2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A card whose answer is a set of choices, each right or wrong.
 */
public class BYFilecardMultipleChoice extends BYFilecard {

    private ArrayList<BYChoice> choices = new ArrayList<>();

    @Override
    public int getType() {
        return TYPE_MULTIPLE_CHOICE;
    }

    public List<BYChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<BYChoice> choices) {
        this.choices = choices != null ? new ArrayList<>(choices) : new ArrayList<BYChoice>();
    }
}
