package com.meltavex.meltavex2.logical.learnmethod;

import java.util.Collections;

/**
 * Exam (learn method 2): goes once through every selected card, in catalog order or, with the
 * setting random_order_sequence = 1, in random order. At the end the screen offers to repeat the
 * wrongly answered cards, to repeat all or to leave.
 */
public class BYLearnMethodExam extends BYLearnMethod {

    @Override
    public int getLearnMethodId() {
        return 2;
    }

    @Override
    protected void prepareSession() {
        queue.addAll(filecards);
        if (loadSetting("random_order_sequence") == 1) {
            Collections.shuffle(queue);
        }
    }

    @Override
    protected int getFinishedMessageId() {
        return BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM;
    }
}
