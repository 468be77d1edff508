package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;

import com.meltavex.meltavex2.model.BYAnswerStatistics;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

/**
 * The answers given while learning.
 */
public class BYAnswerStatisticsDAO extends BYAbstractDAO {

    public BYAnswerStatisticsDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Stores the answer, marked for the next upload; an answer with the same uuid is updated. */
    public void saveAnswerStatistic(BYAnswerStatistics statistics) {
        statistics.setChanged(true);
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
        putBooleanOrNull(values, "right_answer", statistics.getRightAnswer());
        values.put("hardware_id", statistics.getHardwareID());
        putSyncColumns(values, statistics);
        if (db().update("answer_statistics", values, "uuid = ?", args(statistics.getUuid())) == 0) {
            values.put("uuid", statistics.getUuid());
            statistics.setAnswerStatisticsId(db().insertOrThrow("answer_statistics", null, values));
        }
    }
}
