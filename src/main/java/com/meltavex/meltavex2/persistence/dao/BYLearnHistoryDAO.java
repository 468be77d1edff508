/*
 * Stores the learning per day and learn method in learn_history, with answer counts, durations,
 * hardware id and sync columns. Every read goes through loadList, which appends the deleted filter
 * and the date order to a WHERE clause given by the caller. saveLearnHistory always inserts, while
 * updateLearnHistory updates by id and falls back to saveLearnHistory.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning per day and learn method (general rows have exam reference 0).
 */
public class BYLearnHistoryDAO extends BYAbstractDAO {

    public BYLearnHistoryDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** The row of the day (UTC midnight), learn method and exam reference, or null. */
    public BYLearnHistory loadLocalLearnHistory(long date, int learnMethodId, long examRef) {
        // If several live rows match, the earliest by date and then by id is returned.
        List<BYLearnHistory> histories = loadList("WHERE date = ? AND learn_method_id = ? AND exam_ref = ?",
                args(date, learnMethodId, examRef));
        return histories.isEmpty() ? null : histories.get(0);
    }

    /** The general rows (exam reference 0) of the learn method, by date. */
    public List<BYLearnHistory> loadLocalLearnHistories(int learnMethodId) {
        return loadList("WHERE learn_method_id = ? AND exam_ref = 0", args(learnMethodId));
    }

    /** The rows changed here since the last upload (not deleted). */
    public List<BYLearnHistory> loadChangedLearnHistories() {
        // No placeholders are used, so the argument array is empty. loadList adds the deleted = 0
        // condition.
        return loadList("WHERE changed = 1", new String[0]);
    }

    /** Inserts the row and sets its new id. */
    public void saveLearnHistory(BYLearnHistory history) {
        // No check is made for an existing row of the same day, method and exam reference, so
        // calling this twice stores two rows. insertOrThrow throws on failure.
        history.setLearnHistoryId(db().insertOrThrow("learn_history", null, values(history)));
    }

    /** Writes the row; a new one (no id) is inserted. */
    public void updateLearnHistory(BYLearnHistory history) {
        // Same pattern as the statistics: an id of 0, or an update that touches no row, leads to
        // an insert that gives the object a new id.
        if (history.getLearnHistoryId() == 0
                || db().update("learn_history", values(history), "learn_history_id = ?",
                args(history.getLearnHistoryId())) == 0) {
            saveLearnHistory(history);
        }
    }

    private static ContentValues values(BYLearnHistory history) {
        ContentValues values = new ContentValues();
        values.put("date", history.getDate());
        values.put("learn_method_id", history.getLearnMethodId());
        values.put("exam_ref", history.getExam_ref());
        values.put("right_answered_count", history.getRightAnsweredCount());
        values.put("wrong_answered_count", history.getWrongAnsweredCount());
        values.put("duration", history.getDuration());
        values.put("duration_ms", history.getDuration_ms());
        values.put("hardware_id", history.getHardwareID());
        putSyncColumns(values, history);
        return values;
    }

    /**
     * where must be a complete "WHERE condition", because " AND deleted = 0" is appended to it
     * directly. For example, "WHERE changed = 1" becomes "WHERE changed = 1 AND deleted = 0 ORDER
     * BY date, learn_history_id".
     */
    private List<BYLearnHistory> loadList(String where, String[] args) {
        List<BYLearnHistory> histories = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM learn_history " + where
                + " AND deleted = 0 ORDER BY date, learn_history_id", args);
        try {
            while (c.moveToNext()) {
                BYLearnHistory history = new BYLearnHistory();
                history.setLearnHistoryId(getLong(c, "learn_history_id"));
                history.setDate(getLong(c, "date"));
                history.setLearnMethodId(getInt(c, "learn_method_id"));
                history.setExam_ref(getLong(c, "exam_ref"));
                history.setRightAnsweredCount(getInt(c, "right_answered_count"));
                history.setWrongAnsweredCount(getInt(c, "wrong_answered_count"));
                history.setDuration(getLong(c, "duration"));
                history.setDuration_ms(getLong(c, "duration_ms"));
                history.setHardwareID(getString(c, "hardware_id"));
                readSyncColumns(c, history);
                histories.add(history);
            }
        } finally {
            c.close();
        }
        return histories;
    }
}
