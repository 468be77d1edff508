package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYLesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Engine of one learn method. It loads the cards of the learn selection, orders the cards of a
 * session in a queue (prepareSession), hands them out one by one and moves each answered card in
 * the six boxes: right moves it up one box, wrong puts it back into the first box. It is written
 * to disk with the controller, so everything it holds is Serializable.
 */
public abstract class BYLearnMethod implements BYMessageReceiver, Serializable {

    public static final int NUMBER_OF_BOXES = 6;

    /**
     * Variant of the engine, recorded with every learn session statistic.
     */
    public enum Variant {
        STANDARD(0);

        private final int id;

        Variant(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    final Variant variant = Variant.STANDARD;

    /**
     * Every card of the learn selection, with its box for this learn method.
     */
    protected List<BYFilecardRepresentation> filecards = new ArrayList<>();
    /**
     * Cards still to be shown in this session, in order.
     */
    protected LinkedList<BYFilecardRepresentation> queue = new LinkedList<>();
    private final List<BYFilecardRepresentation> wrongAnswered = new ArrayList<>();
    private BYFilecardRepresentation currentFilecard;
    private boolean finishedLearning;
    private int initialNumberOfFilecards;

    public abstract int getLearnMethodId();

    /**
     * Fills the queue from the loaded cards.
     */
    protected abstract void prepareSession();

    /**
     * Message id sent to the screen when the queue is used up.
     */
    protected abstract int getFinishedMessageId();

    /**
     * Loads the cards of the category's learn selection; with an origin lesson only the selected
     * lessons below it. favouritesOnly keeps the favourite cards.
     */
    public void loadFilecards(BYCategory category, int learnMethodId, BYLesson originLesson, boolean favouritesOnly) {
        List<Long> lessonIds = new ArrayList<>();
        if (category != null) {
            BYLearnSelection selection = MeltaVex2.dataManager().getLearnSelectionDAO()
                    .loadLearnSelection(category, learnMethodId);
            if (selection != null) {
                lessonIds.addAll(selection.getLessonIds());
            }
        }
        if (originLesson != null) {
            Set<Long> subtree = new HashSet<>();
            collectLessonIds(originLesson, subtree);
            lessonIds.retainAll(subtree);
        }

        filecards = lessonIds.isEmpty()
                ? new ArrayList<BYFilecardRepresentation>()
                : MeltaVex2.dataManager().getFilecardLearnMethodDAO()
                        .loadFilecardRepresentations(lessonIds, learnMethodId, favouritesOnly);
        queue = new LinkedList<>();
        wrongAnswered.clear();
        currentFilecard = null;
        prepareSession();
        initialNumberOfFilecards = queue.size();
    }

    private static void collectLessonIds(BYLesson lesson, Set<Long> ids) {
        ids.add(lesson.getLessonId());
        for (BYLesson subLesson : MeltaVex2.dataManager().getLessonDAO().loadLessons(lesson, false)) {
            collectLessonIds(subLesson, ids);
        }
    }

    /**
     * The next card of the session, or null when the queue is used up or learning has ended.
     */
    public BYFilecardRepresentation nextFilecard() {
        currentFilecard = finishedLearning ? null : queue.poll();
        return currentFilecard;
    }

    public BYFilecardRepresentation getCurrentFilecard() {
        return currentFilecard;
    }

    public void markCurrentFilecard(boolean answeredRight) {
        if (currentFilecard == null) {
            return;
        }
        if (answeredRight) {
            currentFilecard.setBox(Math.min(currentFilecard.getBox() + 1, NUMBER_OF_BOXES - 1));
        } else {
            currentFilecard.setBox(0);
            wrongAnswered.add(currentFilecard);
        }
        currentFilecard.setActive(true);
        currentFilecard.setLastLearned(System.currentTimeMillis());
    }

    public void setFinishedLearning(boolean finishedLearning) {
        this.finishedLearning = finishedLearning;
    }

    public int numberOfFilecards(int box) {
        int count = 0;
        for (BYFilecardRepresentation filecard : filecards) {
            if (filecard.getBox() == box) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cards in the session as loaded (before any answer).
     */
    public int getInitialNumberOfFilecards() {
        return initialNumberOfFilecards;
    }

    /**
     * No cards left: tells the screen the session is over. "Repeat wrong answered": the cards
     * answered wrongly in the last round become the new queue, counted as a new round.
     */
    @Override
    public void sendMessage(BYMessage msg) {
        switch (msg.getMessageId()) {
            case BYLearnController.MSG_NO_CARDS:
                BYLearnController.getInstance().sendMessage(
                        new BYMessage(BYLearnController.RECEIVER_UI, getFinishedMessageId()));
                break;
            case BYLearnController.MSG_REPEAT_WRONG_ANSWERED:
                queue = new LinkedList<>(wrongAnswered);
                wrongAnswered.clear();
                // The round's right and wrong counts start afresh; the session's duration runs on.
                BYLearnSession session = BYLearnController.getInstance().getSession();
                session.setRightAnsweredCount(0);
                session.setWrongAnsweredCount(0);
                break;
            default:
                break;
        }
    }

    protected static int loadSetting(String key) {
        return MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue(key);
    }
}
