/*
 * Runs one learning pass through a card set as a single shared controller. It picks a learn engine
 * by method id, asks the engine for the next card, and loads the full card with its per-card
 * statistics. On each answer it updates the session, the day's history, the card's statistics and
 * the answer records, then stores the card's box state. initLearnController must run first, then
 * nextFilecard or getCurrentFilecard, then markCurrentFilecard. Messages go through a receiver map
 * keyed by the RECEIVER_* constants, and the controller itself handles only MSG_RESTART.
 */
package com.meltavex.meltavex2.logical.learnmethod;

import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYAnswerStatistics;
import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYLearnSessionStatistic;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnHistoryDAO;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Implements BYMessageReceiver so it can register itself under RECEIVER_CONTROLLER in its own
 * receiver map and be chosen as a message target.
 */
public class BYLearnController implements BYMessageReceiver, Serializable {

    public static final int MSG_ABORT_LEARNING = 22051;

    public static final int MSG_END_LEARNING = 1;
    public static final int MSG_ANSWERED_LAST = 2;
    public static final int MSG_SHOW_STATS = 3;
    public static final int MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM = 4;
    public static final int MSG_CONFIRM_ABORT = 5;
    public static final int MSG_LONG_TERM_MEMORY_FINISHED = 6;
    public static final int MSG_EXAM_FINISHED = 86196515;
    /**
     * Package-private; nextFilecard sends it to the engine when the engine has no more cards.
     */
    static final int MSG_NO_CARDS = 13347;
    public static final int MSG_RESTART = 4097;
    public static final int MSG_REPEAT_WRONG_ANSWERED = 4098;
    /**
     * Keys into messageReceivers. The UI registers through addMessageReceiver, while the
     * controller and engine keys are filled by initLearnController, initLearnEngine and
     * restoreLearnController.
     */
    public static final int RECEIVER_UI = 0;
    public static final int RECEIVER_CONTROLLER = 1;
    public static final int RECEIVER_ENGINE = 2;
    private static final String TAG = BYLearnController.class.getSimpleName();
    /**
     * Created eagerly and replaced by setLearnControllerAfterRestore, so getInstance returns the
     * restored object after a restore.
     */
    private static BYLearnController _byLearnController = new BYLearnController();
    private BYLearnMethodFactory learnEngineFactory;
    private BYLearnMethod learnEngine;
    /**
     * Once prepareForSerialization empties this map, keys must be registered again before
     * sendMessage. Otherwise get returns null for the key and the forward call throws a
     * NullPointerException.
     */
    private HashMap<Integer, BYMessageReceiver> messageReceivers;

    private BYCategory category;

    /**
     * learnHistory is today's record for this method with exam reference 0. examLearnHistory is
     * the same day's record for the current card's exam group, and it is null outside exam
     * categories.
     */
    private BYLearnHistory learnHistory;
    private BYLearnHistory examLearnHistory;
    private BYLearnSessionStatistic learnSessionStatistic;
    private BYLearnSession currentSession;

    private BYAnswerStatistics answerStatistics;
    private BYFilecardStatistics filecardStatistics;
    private BYFilecard currentFilecard;
    /**
     * 0, 1 and 2 select the random, long-term-memory and exam factories in initLearnEngine.
     */
    private int learnMethodId;
    /**
     * Holds the lesson as passed in, not the ancestor substituted in initLearnController, so
     * MSG_RESTART repeats the caller's original choice.
     */
    private BYLesson originLesson;

    private BYLearnController()
    {
        messageReceivers = new HashMap<>();
        Log.d("BYLearncontrollerTest", messageReceivers.toString());
    }

    public static BYLearnController getInstance() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "getInstance");
        return _byLearnController;
    }

    public void setExamLearnHistory(BYLearnHistory examLearnHistory) {
        this.examLearnHistory = examLearnHistory;
    }

    public void prepareForSerialization() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "prepareForSerialization");
        // Only the receiver map is reset. Session, history and engine fields stay as they are, and
        // restoreLearnController must rebuild the engine and controller entries afterwards.
        messageReceivers = new HashMap<>();
    }

    /**
     * Swaps the shared instance only; it registers no receivers.
     */
    public void setLearnControllerAfterRestore(BYLearnController learnController) {
        _byLearnController = learnController;
    }

    /**
     * Ignores its parameter and re-registers this object's engine and itself. Any UI receiver has
     * to be added again through addMessageReceiver.
     */
    public void restoreLearnController(BYLearnController restoredInstance)
    {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "restoreLearnController");

        messageReceivers.put(RECEIVER_ENGINE, learnEngine);
        messageReceivers.put(RECEIVER_CONTROLLER, this);
    }

    /**
     * Adds the time spent on the last card to the stored milliseconds, then recomputes seconds by
     * integer division; for example 61,500 ms gives 61 s. Any exception, including one from a null
     * history or session, is logged and not rethrown.
     */
    public void saveHistory() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "saveHistory");
        try {

            // The same duration is added to both the daily history and the exam history, so exam
            // time counts in both totals.
            long lastFilecardDuration = currentSession.getLastFilecardDuration();
            learnHistory
                    .setDuration_ms(learnHistory.getDuration_ms() + lastFilecardDuration);
            learnHistory.setDuration(learnHistory.getDuration_ms() / 1000);

            learnHistory.setChanged(true);
            learnHistory.setLastModified(System.currentTimeMillis());

            BYLearnHistoryDAO historyDAO = MeltaVex2.dataManager()
                    .getLearnHistoryDAO();
            historyDAO.updateLearnHistory(learnHistory);

            //duration time for the examLogHistory if exam learning
            if (examLearnHistory != null) {
                examLearnHistory
                        .setDuration_ms(examLearnHistory.getDuration_ms() + lastFilecardDuration);
                examLearnHistory.setDuration(examLearnHistory.getDuration_ms() / 1000);

                examLearnHistory.setChanged(true);
                examLearnHistory.setLastModified(System.currentTimeMillis());

                historyDAO.updateLearnHistory(examLearnHistory);
            }

        } catch (Exception e) {
            BYLogger.log(getClass().getName(),
                    BYLogSettings.Module.LEARNMETHOD,
                    BYLogSettings.Level.e, "could not save learnhistory: " + ExceptionUtils.getStackTrace(e));
        }
    }

    // Save filecardStatistics including rightWrongCount
    private void saveStatistics() throws Exception {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "saveStatistics");
        // The changed flag and the timestamp are set before every update, so each answer's counts
        // are written as a fresh modification.
        filecardStatistics.setChanged(true);
        filecardStatistics.setLastModified(new Date().getTime());
        MeltaVex2.dataManager().getFilecardStatisticsDAO()
                .updateFilecardStatistics(filecardStatistics);
    }

    /**
     * Builds a new BYFilecardLearnMethod from the engine's view of the card (box, active flag,
     * last learned) and writes it with an update. It returns without writing when the engine has
     * no current card.
     */
    private void saveStateOfCurrentFilecard() throws Exception {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "saveStateOfCurrentFilecard");
        BYFilecardRepresentation filecard = learnEngine.getCurrentFilecard();

        if (filecard == null) {
            return;
        }

        BYFilecardLearnMethod learnMethod = new BYFilecardLearnMethod();
        learnMethod.setLearnEngineId(learnEngine.getLearnMethodId());
        learnMethod.setFilecardId(filecard.getFilecardId());
        learnMethod.setCurrentBox(filecard.getBox());
        learnMethod.setActive(filecard.isActive());
        learnMethod.setLastLearned(filecard.getLastLearned());
        learnMethod.setLastModified(new Date().getTime());
        learnMethod.setChanged(true);

        MeltaVex2.dataManager().getFilecardLearnMethodDAO()
                .updateFilecardLearnMethod(learnMethod);
    }

    /*
     * This method is called when the student has answered the question on the
     * filecard and Meltavex has to mark the card as answered wrong or right. In
     * additiona to the move in the boxsystem also rightWrongCount updated/
     */
    public void markCurrentFilecard(boolean answeredRight) throws Exception {
        // A lastLearned of 0 marks a first answer. It is read before the engine is notified, so it
        // reflects the card's state before this answer.
        boolean firstLearn = false;
        if (learnEngine.getCurrentFilecard().getLastLearned() == 0)
            firstLearn = true;

        // Notify the BYLearnEngine that the current filecard has been answered.
        learnEngine.markCurrentFilecard(answeredRight);

        // Update session data.
        proceedSession(answeredRight);

        //Save/update LearnSessionStatistic
        learnSessionStatistic.update(currentSession.getDuration());
        // The session statistic is updated with the running session duration and saved after every
        // answer, not only at the end of the session.
        MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);

        // Update learn history data.
        proceedLearnHistory(answeredRight);

        // Update filecard statistics.
        proceedStatistics(answeredRight);

        // Runs after the engine has marked the card, so the details record the box the card holds
        // after this answer.
        setAndSafeAnswerStatistics(answeredRight, firstLearn);

        // Save the current (answered) filecard.
        saveStateOfCurrentFilecard();
    }

    /**
     * Normally uses the statistics loaded in nextFilecard. If those are missing, it reloads them;
     * if still missing, it creates a record for this card and installation and attaches it through
     * the filecard DAO. Then it counts the answer and saves.
     */
    private void proceedStatistics(boolean answeredRight) throws Exception {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "proceedStatistics");
        if (filecardStatistics == null) {
            BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e,
                    "filecardStatistics is null. filecardid:" + currentFilecard.getCloudId());

            filecardStatistics = MeltaVex2
                    .dataManager()
                    .getFilecardStatisticsDAO()
                    .loadFilecardStatistics(
                            currentFilecard,
                            BYInstallationIDUtil
                                    .getInstallationID(MeltaVex2.applicationContext));
            if (filecardStatistics == null) {
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e,
                        "filecardStatistics is still null");
                filecardStatistics = new BYFilecardStatistics();
                filecardStatistics.setFilecardId(currentFilecard.getFilecardId());
                filecardStatistics.setHardwareID(BYInstallationIDUtil
                        .getInstallationID(MeltaVex2.applicationContext));
                MeltaVex2.dataManager().getFilecardDAO().saveStatisticToFilecard(filecardStatistics);
            }
        }

        if (answeredRight) {
            filecardStatistics.setRightAnsweredCount(filecardStatistics
                    .getRightAnsweredCount() + 1);
        } else {
            filecardStatistics.setWrongAnsweredCount(filecardStatistics
                    .getWrongAnsweredCount() + 1);
        }
        // Writes through the statistics DAO's update, even for a record created just above.
        saveStatistics();
    }

    /**
     * Only changes counts in memory. The histories are written by saveHistory when the next card
     * is fetched.
     */
    private void proceedLearnHistory(boolean answeredRight) throws Exception {
        if (answeredRight) {
            learnHistory.setRightAnsweredCount(learnHistory.getRightAnsweredCount() + 1);
        } else {
            learnHistory.setWrongAnsweredCount(learnHistory.getWrongAnsweredCount() + 1);
        }
        // examLearnHistory for statistic that occurs only when user currently does a examLearning
        if (examLearnHistory != null) {

            if (answeredRight) {
                examLearnHistory.setRightAnsweredCount(examLearnHistory
                        .getRightAnsweredCount() + 1);
            } else {
                examLearnHistory.setWrongAnsweredCount(examLearnHistory
                        .getWrongAnsweredCount() + 1);
            }
        }
    }

    /**
     * Session counters stay in memory and are read through getSession.
     */
    private void proceedSession(boolean answeredRight) {
        if (answeredRight) {
            currentSession.setRightAnsweredCount(currentSession.getRightAnsweredCount() + 1);
        } else {
            currentSession.setWrongAnsweredCount(currentSession.getWrongAnsweredCount() + 1);
        }
    }

    /**
     * answers[i] must match the i-th choice in the order shuffled by nextFilecard. For choices
     * right, wrong, right, only {true, false, true} passes, and {true, false, false} fails at
     * index 2. It also returns false with no current card, with a non-multiple-choice card, or on
     * a length mismatch.
     */
    public boolean compareMultipleChoiceResult(boolean[] answers) {
        if (currentFilecard == null) {
            return false;
        }

        if (!(currentFilecard instanceof BYFilecardMultipleChoice)) {
            return false;
        }

        BYFilecardMultipleChoice multipleChoice = (BYFilecardMultipleChoice) currentFilecard;
        List<BYChoice> choices = multipleChoice.getChoices();
        if (answers.length != choices.size()) {
            return false;
        }

        for (int i = 0; i < answers.length; i++) {
            BYChoice choice = choices.get(i);
            boolean selected = answers[i];

            if (choice.isRight() != selected) {
                return false;
            }
        }

        return true;
    }

    private void initLearnEngine(int learnMethod) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "initLearnEngine");

        // Ids 0, 1 and 2 map to the random, long-term-memory and exam factories.
        switch (learnMethod) {
            case 0:
                learnEngineFactory = new BYLearnMethodFactoryRandom();
                break;
            case 1:
                learnEngineFactory = new BYLearnMethodFactoryLongTermMemory();
                break;
            case 2:
                learnEngineFactory = new BYLearnMethodFactoryExam();
                break;
        }

        // The new engine replaces any earlier one under RECEIVER_ENGINE, so messages to the engine
        // reach the fresh instance.
        learnEngine = learnEngineFactory.createLearnMethod();
        messageReceivers.remove(RECEIVER_ENGINE);
        messageReceivers.put(RECEIVER_ENGINE, learnEngine);
    }

    /**
     * Both mode checks test the factory type chosen by the last initLearnEngine call, not the
     * category.
     */
    public boolean isExamMode() {
        return (learnEngineFactory instanceof BYLearnMethodFactoryExam);
    }

    public boolean isLongTermMemoryMode() {
        return (learnEngineFactory instanceof BYLearnMethodFactoryLongTermMemory);
    }


    /**
     * Same as the four-argument form with learnexamAgain set to false.
     */
    public void initLearnController(BYCategory category, int learnMethod, BYLesson originLesson) {
        initLearnController(category, learnMethod, originLesson, false);
    }

    /**
     * Clears the per-card state and starts a new session. The histories are not reset here;
     * nextFilecard resolves them for each card.
     */
    public void initLearnController(BYCategory category, int learnMethod, BYLesson originLesson, boolean learnexamAgain) {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "initLearnController");
        this.category = category;
        this.originLesson = originLesson;
        this.learnMethodId = learnMethod;
        currentFilecard = null;
        filecardStatistics = null;
        currentSession = null;

        List<BYLesson> parents = MeltaVex2.dataManager().getLessonDAO().loadParents(originLesson);

        // When the lesson has at least MINIMUM_LEARNSELECTION_LEVEL parents, the engine gets a
        // substitute. A level of 0 passes null, and a level of 2 passes parents.get(1). The
        // originLesson field keeps the caller's lesson.
        if (parents.size() >= BuildConfig.MINIMUM_LEARNSELECTION_LEVEL) {
            if (BuildConfig.MINIMUM_LEARNSELECTION_LEVEL == 0) {
                originLesson = null;
            } else {
                originLesson = parents.get(BuildConfig.MINIMUM_LEARNSELECTION_LEVEL - 1);
            }
        }

        initLearnEngine(learnMethod);
        learnEngine.loadFilecards(category, learnMethod, originLesson, learnexamAgain);

        initLearnSession();
        // The controller registers itself last, after the engine entry has been set.
        messageReceivers.put(RECEIVER_CONTROLLER, this);
    }

    /**
     * Begins a new session and saves a session statistic at once, keyed by method id and engine
     * variant, with its start time. Later saves in markCurrentFilecard and
     * votingLearnSessionStatistic write the same object again.
     */
    void initLearnSession() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "initLearnSession");
        currentSession = new BYLearnSession();
        currentSession.begin();

        learnSessionStatistic = new BYLearnSessionStatistic(learnMethodId, learnEngine.variant.getId());
        learnSessionStatistic.setStart(System.currentTimeMillis());
        MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);
    }


    private static long dayIdentifier(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight UTC of the current moment, so history records are keyed by the UTC day and not by
     * the local day.
     */
    private static long dayIdentifierOfToday() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Loads today's non-exam record for this method, or creates and saves one. After saving it
     * reloads, so learnHistory holds the object as the DAO returns it.
     */
    private void initLearnHistory() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "initLearnHistory");

        long date = dayIdentifierOfToday();

        BYLearnHistoryDAO history = MeltaVex2.dataManager()
                .getLearnHistoryDAO();

        learnHistory = history.loadLocalLearnHistory(
                date,
                learnMethodId,
                0L);

        if (learnHistory != null)
        {
            return;
        }

        learnHistory = new BYLearnHistory();
        learnHistory.setDate(date);
        String installationUUID = BYInstallationIDUtil
                .getInstallationID(MeltaVex2.applicationContext);
        learnHistory.setHardwareID(installationUUID);
        learnHistory.setLearnMethodId(learnMethodId);
        learnHistory.setChanged(true);
        learnHistory.setLastModified(System.currentTimeMillis());
        learnHistory.setExam_ref(0L);
        history.saveLearnHistory(learnHistory);

        learnHistory = history.loadLocalLearnHistory(
                date,
                learnMethodId,
                0L);
    }

    /**
     * Reset to null for every card. It is set only when the category is an exam category and a
     * card exists, and it is keyed by that card's lesson exam-group reference.
     */
    private void initExamLearnHistory(BYFilecardRepresentation repFilecard) {
        long dayIdentifier = dayIdentifierOfToday();

        BYLearnHistoryDAO historyDAO = MeltaVex2.dataManager().getLearnHistoryDAO();
        examLearnHistory = null;

        if (category.isExamCategory() && repFilecard != null) {
            BYLesson lesson = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(repFilecard.getLessonId());
            examLearnHistory = historyDAO.loadLocalLearnHistory(
                    dayIdentifier,
                    learnMethodId,
                    lesson.getLearnGroupExam_ref());

            if (examLearnHistory == null) {
                examLearnHistory = new BYLearnHistory();
                examLearnHistory.setDate(dayIdentifier);

                //set the hardwareID
                String installationUUID = BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext);
                examLearnHistory.setHardwareID(installationUUID);

                examLearnHistory.setLearnMethodId(learnMethodId);
                examLearnHistory.setChanged(true);
                examLearnHistory.setLastModified(System.currentTimeMillis());
                examLearnHistory.setExam_ref(lesson.getLearnGroupExam_ref());
                historyDAO.saveLearnHistory(examLearnHistory);

                examLearnHistory = historyDAO.loadLocalLearnHistory(
                        dayIdentifier,
                        learnMethodId,
                        lesson.getLearnGroupExam_ref());
            }
        }
    }

    /**
     * The engine advances first. The previous card's duration is flushed before the histories are
     * resolved again, because the exam history depends on the new card's lesson. Then it loads the
     * full card, a new answer record, shuffled choices and the card's statistics.
     */
    public BYFilecard nextFilecard() {
        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "nextFilecard()");
        BYFilecardRepresentation repFilecard;
        // RepresentationFilecard

        repFilecard = learnEngine.nextFilecard();

        // Flush and update changes in the history.
        if (currentFilecard != null) {
            // Skipped before the first card, when no time has yet been spent on a card.
            saveHistory();
        }

        initExamLearnHistory(repFilecard);

        // Init historyData
        initLearnHistory();

        if (repFilecard != null) {

            BYFilecardDAO filecardDAO = MeltaVex2.dataManager()
                    .getFilecardDAO();

            // Load actual filecard.
            currentFilecard = filecardDAO.loadFilecardForId(repFilecard
                    .getFilecardId());

            // Must follow the assignment of currentFilecard, because it reads the card's id and
            // lesson.
            createAnswerStatistics();

            // Fill MC-specific data.
            if (currentFilecard instanceof BYFilecardMultipleChoice) {
                BYFilecardMultipleChoice mc = (BYFilecardMultipleChoice) currentFilecard;

                List<BYChoice> choices = filecardDAO.loadChoices(mc);
                // The shuffled order becomes the card's choice list, and
                // compareMultipleChoiceResult checks answers against it.
                Collections.shuffle(choices);

                mc.setChoices(choices);
            }

            // Fill FCStatistic.
            filecardStatistics = MeltaVex2
                    .dataManager()
                    .getFilecardStatisticsDAO()
                    .loadFilecardStatistics(
                            currentFilecard,
                            BYInstallationIDUtil
                                    .getInstallationID(MeltaVex2.applicationContext));
            // A missing record is only logged here; proceedStatistics creates one on the first
            // answer.
            if (filecardStatistics == null) {
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.e,
                        "filecardStatistics is null in nextfilecard: " + currentFilecard.getCloudId());

            }

            return currentFilecard;
        } else {
            // MSG_NO_CARDS goes out only when a card was shown before. Later calls with no card
            // return null without sending it again.
            if (currentFilecard != null) {
                currentFilecard = null;
                sendMessage(new BYMessage(RECEIVER_ENGINE, MSG_NO_CARDS));
            }

            return null;
        }

    }

    /**
     * Only sets the engine's finished flag. Saving and statistics are left to the other calls.
     */
    public void endLearning() {
        learnEngine.setFinishedLearning(true);
    }

    /**
     * Fetches a card on demand, so the first call after init advances the engine.
     */
    public BYFilecard getCurrentFilecard() {
        if (currentFilecard == null) {
            nextFilecard();
        }
        return currentFilecard;
    }

    /**
     * Fills the session's box-count array in place for each index from 0 to NUMBER_OF_BOXES - 1,
     * and sets the current box when the engine has a card.
     */
    public BYLearnSession getSession() {

        for (int i = 0; i < BYLearnMethod.NUMBER_OF_BOXES; i++) {
            currentSession.getNumberOfFilecardsInBoxes()[i] = learnEngine
                    .numberOfFilecards(i);
        }

        if (learnEngine.getCurrentFilecard() != null) {
            currentSession.setCurrentBox(learnEngine.getCurrentFilecard()
                    .getBox());
        }

        return currentSession;
    }

    /**
     * Any receiver already stored under the same key is replaced.
     */
    public void addMessageReceiver(int type, BYMessageReceiver receiver) {

        BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                "addMessageReceiver:" + type);
        messageReceivers.remove(type);

        messageReceivers.put(type, receiver);
    }

    /**
     * Only MSG_RESTART is handled; it re-runs initialisation with the stored category, method and
     * original lesson. sendMessage ignores the return value.
     */
    private boolean handleMessage(BYMessage msg) {
        switch (msg.getMessageId()) {
            case MSG_RESTART:
                BYLogger.log(TAG, BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i,
                        "MSG_RESTART");
                initLearnController(category, learnMethodId, originLesson);
                return true;
        }
        return false;
    }

    @Override
    public void sendMessage(BYMessage msg) {
        BYMessageReceiver receiver = messageReceivers.get(msg.getReceiver());
        if (receiver == this) {
            handleMessage(msg);
        } else {
            receiver.sendMessage(msg);
        }
    }

    public int getInitialNumberOfFilecards() {
        return learnEngine.getInitialNumberOfFilecards();
    }

    public void setCurrentFilecard(BYFilecard filecard) {
        currentFilecard = filecard;
    }

    /**
     * Each card shown gets a new record with a random UUID and a start time, and it is saved only
     * when the card is answered.
     */
    private void createAnswerStatistics()
    {
        answerStatistics = new BYAnswerStatistics();
        answerStatistics.setUuid(UUID.randomUUID().toString());
        answerStatistics.setStartTime(System.currentTimeMillis());
        answerStatistics.setFilecardId(currentFilecard.getFilecardId());

        String installationUUID = BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext);
        answerStatistics.setHardwareID(installationUUID);
        // Records the box the card is in before the answer. The details saved later record the box
        // after the answer.
        answerStatistics.setCurrentBox(getInstance().getSession().getCurrentBox());
        answerStatistics.setLessonId(currentFilecard.getLessonId());
        answerStatistics.setLearningMethodId(learnMethodId);
    }

    /**
     * Saves the right or wrong flag, then a details record. The details link the answer's UUID,
     * the post-answer box, the first-answer flag and the running session statistic's UUID.
     */
    private void setAndSafeAnswerStatistics(Boolean rightAnswer, Boolean firstLearn) {
        answerStatistics.setRightAnswer(rightAnswer);

        //Save AnswerStatistics
        MeltaVex2.dataManager().getAnswerStatisticsDAO().saveAnswerStatistic(answerStatistics);

        int currentBox = learnEngine.getCurrentFilecard().getBox();
        BYAnswerStatisticsDetails answerStatisticsDetails = new BYAnswerStatisticsDetails(answerStatistics.getUuid(), currentBox, firstLearn, learnSessionStatistic.getUuid());
        MeltaVex2.dataManager().getAnswerStatisticsDetailsDAO().saveAnswerStatisticsDetails(answerStatisticsDetails);
    }

    /**
     * Stores the rating on the current session statistic and saves it again.
     */
    public void votingLearnSessionStatistic(int selectedVotingResult) {
        learnSessionStatistic.setRating(selectedVotingResult);
        MeltaVex2.dataManager().getLearnSessionStatisticDAO().saveLearnSessionStatistic(learnSessionStatistic);
    }

    /**
     * Returns the record for the card currently shown; it is replaced each time nextFilecard loads
     * a card.
     */
    public BYAnswerStatistics getAnswerStatistics(){
        return answerStatistics;
    }
}
