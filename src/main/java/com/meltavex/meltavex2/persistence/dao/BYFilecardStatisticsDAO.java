/*
 * Reads and writes the right and wrong answer counts of a card in filecard_statistics, kept per
 * hardware id and carrying sync columns. read turns a cursor row into an object and values turns
 * an object back into columns, so both loads and both write paths share one column mapping.
 * updateFilecardStatistics updates by row id and falls back to insert. insert is static and takes
 * the database as a parameter, so other code in this package can call it with its own database
 * handle.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The right and wrong answer counts per card and installation.
 */
public class BYFilecardStatisticsDAO extends BYAbstractDAO {

    public BYFilecardStatisticsDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** The card's statistics of this installation, or null. */
    public BYFilecardStatistics loadFilecardStatistics(BYFilecard filecard, String hardwareId) {
        // A null hardwareId is bound as an empty string and the column is wrapped in IFNULL. That
        // way a null id matches rows stored with a NULL hardware_id. If several live rows match,
        // the one with the lowest id is returned.
        Cursor c = db().rawQuery("SELECT * FROM filecard_statistics WHERE filecard_id = ? "
                        + "AND IFNULL(hardware_id, '') = ? AND deleted = 0 ORDER BY filecard_statistics_id LIMIT 1",
                args(filecard.getFilecardId(), hardwareId != null ? hardwareId : ""));
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** The statistics changed here since the last upload (not deleted). */
    public List<BYFilecardStatistics> loadChangedFilecardStatistics() {
        List<BYFilecardStatistics> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM filecard_statistics WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Columns are read by name, so the cursor must come from a SELECT * on filecard_statistics.
     */
    private static BYFilecardStatistics read(Cursor c) {
        BYFilecardStatistics statistics = new BYFilecardStatistics();
        statistics.setFilecardStatisticsId(getLong(c, "filecard_statistics_id"));
        statistics.setFilecardId(getLong(c, "filecard_id"));
        statistics.setHardwareID(getString(c, "hardware_id"));
        statistics.setRightAnsweredCount(getInt(c, "right_answered_count"));
        statistics.setWrongAnsweredCount(getInt(c, "wrong_answered_count"));
        readSyncColumns(c, statistics);
        return statistics;
    }

    /** Writes the statistics; a new one (no id) is inserted. */
    public void updateFilecardStatistics(BYFilecardStatistics statistics) {
        // The || short-circuits, so an id of 0 skips the update and goes straight to insert. An id
        // whose row has gone (update touches 0 rows) is also inserted, and the new generated id
        // replaces the old one in the object.
        if (statistics.getFilecardStatisticsId() == 0
                || db().update("filecard_statistics", values(statistics), "filecard_statistics_id = ?",
                args(statistics.getFilecardStatisticsId())) == 0) {
            insert(db(), statistics);
        }
    }

    /**
     * insertOrThrow throws on failure, so the id set on the object is always the new row's id.
     */
    static void insert(SQLiteDatabase db, BYFilecardStatistics statistics) {
        statistics.setFilecardStatisticsId(db.insertOrThrow("filecard_statistics", null, values(statistics)));
    }

    private static ContentValues values(BYFilecardStatistics statistics) {
        ContentValues values = new ContentValues();
        values.put("filecard_id", statistics.getFilecardId());
        values.put("hardware_id", statistics.getHardwareID());
        values.put("right_answered_count", statistics.getRightAnsweredCount());
        values.put("wrong_answered_count", statistics.getWrongAnsweredCount());
        putSyncColumns(values, statistics);
        return values;
    }
}
