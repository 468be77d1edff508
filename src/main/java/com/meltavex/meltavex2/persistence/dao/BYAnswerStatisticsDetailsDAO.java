/*
 * Stores the details of learning answers in answer_statistics_details, where each row is linked by
 * uuid to its answer and to its learn session, and reads back the rows waiting for upload. Every
 * save is an insert that marks the row changed, so that loadChangedAnswerStatisticsDetails returns
 * it until the flag is cleared.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of the answers given while learning.
 */
public class BYAnswerStatisticsDetailsDAO extends BYAbstractDAO {

    public BYAnswerStatisticsDetailsDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Inserts the details, marked for the next upload, and sets the new id. */
    public void saveAnswerStatisticsDetails(BYAnswerStatisticsDetails details) {
        // This must precede putSyncColumns so the changed column is written as 1.
        details.setChanged(true);
        // A time the caller set is kept; only 0 is replaced with the current time.
        if (details.getLastModified() == 0) {
            details.setLastModified(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("answer_statistics_uuid", details.getAnswerStatisticsUuid());
        values.put("box_after_answer", details.getBoxAfterAnswer());
        putBooleanOrNull(values, "first_learn", details.getFirstLearn());
        values.put("learn_session_statistic_uuid", details.getLearnSessionStatisticUuid());
        putSyncColumns(values, details);
        // Unlike saveAnswerStatistic, this does no lookup by uuid first, so each call tries a new
        // row. insertOrThrow throws on failure rather than returning -1.
        details.setAnswerStatisticsDetailsId(db().insertOrThrow("answer_statistics_details", null, values));
    }

    /** The details not yet uploaded. */
    public List<BYAnswerStatisticsDetails> loadChangedAnswerStatisticsDetails() {
        List<BYAnswerStatisticsDetails> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM answer_statistics_details WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                // The constructor takes the two uuids and the box from the row. first_learn comes
                // back as null where it was stored as NULL.
                BYAnswerStatisticsDetails details = new BYAnswerStatisticsDetails(getString(c, "answer_statistics_uuid"),
                        getInt(c, "box_after_answer"), getBooleanOrNull(c, "first_learn"),
                        getString(c, "learn_session_statistic_uuid"));
                details.setAnswerStatisticsDetailsId(getLong(c, "answer_statistics_details_id"));
                readSyncColumns(c, details);
                list.add(details);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
