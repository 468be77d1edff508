/*
 * Stores the answers given while learning in the answer_statistics table and reads back the ones
 * waiting for upload. saveAnswerStatistic marks each answer changed and then updates or inserts it
 * by uuid. loadChangedAnswerStatistics returns every changed row that is not deleted, fully
 * rebuilt together with its sync columns.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYAnswerStatistics;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers given while learning.
 */
public class BYAnswerStatisticsDAO extends BYAbstractDAO {

    public BYAnswerStatisticsDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Stores the answer, marked for the next upload; an answer with the same uuid is updated. */
    public void saveAnswerStatistic(BYAnswerStatistics statistics) {
        // This must come before putSyncColumns so that the stored changed column is 1 and
        // loadChangedAnswerStatistics picks the row up.
        statistics.setChanged(true);
        // A time the caller already set is kept; only 0 is replaced with the current time.
        if (statistics.getLastModified() == 0) {
            statistics.setLastModified(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("filecard_id", statistics.getFilecardId());
        values.put("lesson_id", statistics.getLessonId());
        values.put("learning_method_id", statistics.getLearningMethodId());
        values.put("current_box", statistics.getCurrentBox());
        values.put("start_time", statistics.getStartTime());
        values.put("answer_time", statistics.getAnswerTime());
        // A null verdict is stored as NULL, not 0, so it reads back as null rather than as false.
        putBooleanOrNull(values, "right_answer", statistics.getRightAnswer());
        values.put("hardware_id", statistics.getHardwareID());
        putSyncColumns(values, statistics);
        // update returns the number of rows it hit, so 0 means no row has this uuid yet. The uuid
        // is added to the values only for the insert, so an update never rewrites it.
        if (db().update("answer_statistics", values, "uuid = ?", args(statistics.getUuid())) == 0) {
            values.put("uuid", statistics.getUuid());
            // insertOrThrow throws an SQLException on failure instead of returning -1. On the
            // update path the object's id is left as it was.
            statistics.setAnswerStatisticsId(db().insertOrThrow("answer_statistics", null, values));
        }
    }

    /** The answers not yet uploaded. */
    public List<BYAnswerStatistics> loadChangedAnswerStatistics() {
        List<BYAnswerStatistics> list = new ArrayList<>();
        // Deleted rows are skipped even when their changed flag is set.
        Cursor c = db().rawQuery("SELECT * FROM answer_statistics WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                BYAnswerStatistics statistics = new BYAnswerStatistics();
                statistics.setAnswerStatisticsId(getLong(c, "answer_statistics_id"));
                statistics.setUuid(getString(c, "uuid"));
                statistics.setFilecardId(getLong(c, "filecard_id"));
                statistics.setLessonId(getLong(c, "lesson_id"));
                statistics.setLearningMethodId(getInt(c, "learning_method_id"));
                statistics.setCurrentBox(getInt(c, "current_box"));
                statistics.setStartTime(getLong(c, "start_time"));
                statistics.setAnswerTime(getLong(c, "answer_time"));
                statistics.setRightAnswer(getBooleanOrNull(c, "right_answer"));
                statistics.setHardwareID(getString(c, "hardware_id"));
                readSyncColumns(c, statistics);
                list.add(statistics);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
