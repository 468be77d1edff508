/*
 * Creates the database helper and one instance of each DAO, all built over that same helper, and
 * hands them out through getters. Some DAOs take another DAO, so the construction order matters:
 * filecardDAO comes before lessonDAO, and lessonDAO before categoryDAO. The settings and media
 * DAOs also receive the application context. deleteAllData empties every table listed in
 * BYDatabaseHelper.TABLES inside one transaction, and rekey does nothing.
 */
package com.meltavex.meltavex2.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.meltavex2.persistence.dao.BYAnswerStatisticsDAO;
import com.meltavex.meltavex2.persistence.dao.BYAnswerStatisticsDetailsDAO;
import com.meltavex.meltavex2.persistence.dao.BYCategoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardLearnMethodDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardStatisticsDAO;
import com.meltavex.meltavex2.persistence.dao.BYFilecardUserDataDAO;
import com.meltavex.meltavex2.persistence.dao.BYGlossaryDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnHistoryDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnSelectionDAO;
import com.meltavex.meltavex2.persistence.dao.BYLearnSessionStatisticDAO;
import com.meltavex.meltavex2.persistence.dao.BYLessonDAO;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.persistence.dao.BYPredictionFeatureDAO;
import com.meltavex.meltavex2.persistence.dao.BYSelfRepairDAO;
import com.meltavex.meltavex2.persistence.dao.BYSettingsDAO;
import com.meltavex.meltavex2.persistence.dao.BYStatisticsOverviewDAO;
import com.meltavex.meltavex2.persistence.dao.BYSyncDAO;
import com.meltavex.meltavex2.persistence.dao.BYUserDAO;

/**
 * The app's database (plain SQLite) and its DAOs, which share one connection.
 */
public class BYDataManager {

    /**
     * The single open helper; SQLiteOpenHelper returns the same database object while it stays
     * open, so every DAO works on one connection.
     */
    private final BYDatabaseHelper helper;

    private final BYUserDAO userDAO;
    private final BYSettingsDAO settingsDAO;
    private final BYCategoryDAO categoryDAO;
    private final BYLessonDAO lessonDAO;
    private final BYFilecardDAO filecardDAO;
    private final BYMediaDAO mediaDAO;
    private final BYGlossaryDAO glossaryDAO;
    private final BYLearnSelectionDAO learnSelectionDAO;
    private final BYStatisticsOverviewDAO statisticsOverviewDAO;
    private final BYFilecardLearnMethodDAO filecardLearnMethodDAO;
    private final BYFilecardStatisticsDAO filecardStatisticsDAO;
    private final BYFilecardUserDataDAO filecardUserDataDAO;
    private final BYLearnHistoryDAO learnHistoryDAO;
    private final BYLearnSessionStatisticDAO learnSessionStatisticDAO;
    private final BYAnswerStatisticsDAO answerStatisticsDAO;
    private final BYAnswerStatisticsDetailsDAO answerStatisticsDetailsDAO;
    private final BYSelfRepairDAO selfRepairDAO;
    private final BYPredictionFeatureDAO predictionFeatureDAO;
    private final BYSyncDAO syncDAO;

    public BYDataManager(Context applicationContext) {
        // Constructing the helper does not open the file; it is created or opened, and onCreate
        // runs, on the first getWritableDatabase or getReadableDatabase call.
        helper = new BYDatabaseHelper(applicationContext);
        userDAO = new BYUserDAO(helper);
        settingsDAO = new BYSettingsDAO(helper, applicationContext);
        filecardDAO = new BYFilecardDAO(helper);
        // filecardDAO must already exist here because lessonDAO receives it.
        lessonDAO = new BYLessonDAO(helper, filecardDAO);
        // categoryDAO receives lessonDAO, so it is built after it.
        categoryDAO = new BYCategoryDAO(helper, lessonDAO);
        mediaDAO = new BYMediaDAO(helper, applicationContext);
        glossaryDAO = new BYGlossaryDAO(helper);
        learnSelectionDAO = new BYLearnSelectionDAO(helper);
        statisticsOverviewDAO = new BYStatisticsOverviewDAO(helper);
        filecardLearnMethodDAO = new BYFilecardLearnMethodDAO(helper);
        filecardStatisticsDAO = new BYFilecardStatisticsDAO(helper);
        filecardUserDataDAO = new BYFilecardUserDataDAO(helper);
        learnHistoryDAO = new BYLearnHistoryDAO(helper);
        learnSessionStatisticDAO = new BYLearnSessionStatisticDAO(helper);
        answerStatisticsDAO = new BYAnswerStatisticsDAO(helper);
        answerStatisticsDetailsDAO = new BYAnswerStatisticsDetailsDAO(helper);
        selfRepairDAO = new BYSelfRepairDAO(helper);
        predictionFeatureDAO = new BYPredictionFeatureDAO(helper);
        syncDAO = new BYSyncDAO(helper);
    }

    /**
     * The database is plain SQLite and has no key, so there is nothing to rekey.
     */
    public void rekey(String key) {
    }

    /**
     * Empties every table: the user and its rights, the catalog, media rows, learning data and
     * statistics. Settings fall back to their defaults. Used when the user logs out.
     */
    public void deleteAllData() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so either every table is emptied or none is.
        db.beginTransaction();
        try {
            // Only tables listed in TABLES are emptied; a new table must be added there too. The
            // statistics_overview view needs nothing because it is computed from these tables.
            for (String table : BYDatabaseHelper.TABLES) {
                // A null where clause deletes every row. SQLite does not reset AUTOINCREMENT
                // counters this way, so new ids continue above the old highest ones.
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each getter returns the one instance created in the constructor.
     */
    public BYUserDAO getUserDAO() {
        return userDAO;
    }

    public BYSettingsDAO getSettingsDAO() {
        return settingsDAO;
    }

    public BYCategoryDAO getCategoryDAO() {
        return categoryDAO;
    }

    public BYLessonDAO getLessonDAO() {
        return lessonDAO;
    }

    public BYFilecardDAO getFilecardDAO() {
        return filecardDAO;
    }

    public BYMediaDAO getMediaDAO() {
        return mediaDAO;
    }

    public BYGlossaryDAO getGlossaryDAO() {
        return glossaryDAO;
    }

    public BYLearnSelectionDAO getLearnSelectionDAO() {
        return learnSelectionDAO;
    }

    public BYStatisticsOverviewDAO getStatisticsOverviewDAO() {
        return statisticsOverviewDAO;
    }

    public BYFilecardLearnMethodDAO getFilecardLearnMethodDAO() {
        return filecardLearnMethodDAO;
    }

    public BYFilecardStatisticsDAO getFilecardStatisticsDAO() {
        return filecardStatisticsDAO;
    }

    public BYFilecardUserDataDAO getFilecardUserDataDAO() {
        return filecardUserDataDAO;
    }

    public BYLearnHistoryDAO getLearnHistoryDAO() {
        return learnHistoryDAO;
    }

    public BYLearnSessionStatisticDAO getLearnSessionStatisticDAO() {
        return learnSessionStatisticDAO;
    }

    public BYAnswerStatisticsDAO getAnswerStatisticsDAO() {
        return answerStatisticsDAO;
    }

    public BYAnswerStatisticsDetailsDAO getAnswerStatisticsDetailsDAO() {
        return answerStatisticsDetailsDAO;
    }

    public BYSelfRepairDAO getSelfRepairDAO() {
        return selfRepairDAO;
    }

    public BYPredictionFeatureDAO getPredictionFeatureDAO() {
        return predictionFeatureDAO;
    }

    public BYSyncDAO getSyncDAO() {
        return syncDAO;
    }
}
