package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;

import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

/**
 * The details of the answers given while learning.
 */
public class BYAnswerStatisticsDetailsDAO extends BYAbstractDAO {

    public BYAnswerStatisticsDetailsDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Inserts the details, marked for the next upload, and sets the new id. */
    public void saveAnswerStatisticsDetails(BYAnswerStatisticsDetails details) {
        details.setChanged(true);
        if (details.getLastModified() == 0) {
            details.setLastModified(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("answer_statistics_uuid", details.getAnswerStatisticsUuid());
        values.put("box_after_answer", details.getBoxAfterAnswer());
        putBooleanOrNull(values, "first_learn", details.getFirstLearn());
        values.put("learn_session_statistic_uuid", details.getLearnSessionStatisticUuid());
        putSyncColumns(values, details);
        details.setAnswerStatisticsDetailsId(db().insertOrThrow("answer_statistics_details", null, values));
    }
}
