package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.model.BYFilecardRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random or "power" learning (learn method 0): a session draws activation_buffer_size different
 * cards. Each draw first picks a box with the probability of the settings box_1_prob..box_6_prob
 * (among the boxes that still hold cards), then a card of that box. At the end the screen offers
 * the same repeat options as the exam.
 */
public class BYLearnMethodRandom extends BYLearnMethod {

    @Override
    public int getLearnMethodId() {
        return 0;
    }

    @Override
    protected void prepareSession() {
        List<List<BYFilecardRepresentation>> boxes = new ArrayList<>();
        int[] probabilities = new int[NUMBER_OF_BOXES];
        for (int box = 0; box < NUMBER_OF_BOXES; box++) {
            boxes.add(new ArrayList<BYFilecardRepresentation>());
            probabilities[box] = Math.max(0, loadSetting("box_" + (box + 1) + "_prob"));
        }
        for (BYFilecardRepresentation filecard : filecards) {
            boxes.get(Math.max(0, Math.min(filecard.getBox(), NUMBER_OF_BOXES - 1))).add(filecard);
        }

        int sessionSize = loadSetting("activation_buffer_size");
        if (sessionSize <= 0 || sessionSize > filecards.size()) {
            sessionSize = filecards.size();
        }

        Random random = new Random();
        while (queue.size() < sessionSize) {
            int total = 0;
            for (int box = 0; box < NUMBER_OF_BOXES; box++) {
                if (!boxes.get(box).isEmpty()) {
                    // every box that holds cards weighs at least 1, so the session can always be filled
                    total += Math.max(probabilities[box], 1);
                }
            }
            int draw = random.nextInt(total);
            for (int box = 0; box < NUMBER_OF_BOXES; box++) {
                List<BYFilecardRepresentation> cards = boxes.get(box);
                if (cards.isEmpty()) {
                    continue;
                }
                draw -= Math.max(probabilities[box], 1);
                if (draw < 0) {
                    queue.add(cards.remove(random.nextInt(cards.size())));
                    break;
                }
            }
        }
    }

    /**
     * All cards of the selection: the session needs a minimum number of them to start.
     */
    @Override
    public int getInitialNumberOfFilecards() {
        return filecards.size();
    }

    @Override
    protected int getFinishedMessageId() {
        return BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM;
    }
}
