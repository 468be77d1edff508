/*
 * Stores and reads learning session records in the learn_session_statistic table, keyed by uuid.
 * The save method updates by uuid first and inserts only when no row matched, so a session saved
 * twice keeps one row. The load method returns the rows flagged changed and not deleted, for the
 * next upload, and builds each one through the inherited cursor helpers.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYLearnSessionStatistic;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the learning sessions, one per session uuid.
 */
public class BYLearnSessionStatisticDAO extends BYAbstractDAO {

    public BYLearnSessionStatisticDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Stores the session record; a record with the same uuid is updated. */
    public void saveLearnSessionStatistic(BYLearnSessionStatistic statistic) {
        // The update and insert paths share these values. The uuid and cloud id are added only
        // before an insert, so an update never rewrites a record's identity.
        ContentValues values = new ContentValues();
        values.put("learn_method_id", statistic.getLearnMethodId());
        values.put("variant_id", statistic.getVariantId());
        values.put("start", statistic.getStart());
        values.put("duration", statistic.getDuration());
        values.put("rating", statistic.getRating());
        values.put("changed", statistic.isChanged() ? 1 : 0);
        values.put("deleted", statistic.isDeleted() ? 1 : 0);
        values.put("last_modified", statistic.getLastModified());
        // update returns the number of rows it matched. Zero means no row has this uuid yet, and
        // only then is a new row inserted.
        if (db().update("learn_session_statistic", values, "uuid = ?", args(statistic.getUuid())) == 0) {
            values.put("uuid", statistic.getUuid());
            putCloudId(values, "cloud_id", statistic.getCloudId());
            // The generated row id is copied into the object only on insert. On the update path
            // the object keeps whatever id it already had.
            statistic.setLearnSessionStatisticId(db().insertOrThrow("learn_session_statistic", null, values));
        }
    }

    /** The session records not yet uploaded. */
    public List<BYLearnSessionStatistic> loadChangedLearnSessionStatistics() {
        List<BYLearnSessionStatistic> list = new ArrayList<>();
        // Deleted rows are left out even when they are flagged changed. The query has no ORDER BY,
        // so the list comes back in whatever order SQLite returns.
        Cursor c = db().rawQuery("SELECT * FROM learn_session_statistic WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                BYLearnSessionStatistic statistic = new BYLearnSessionStatistic();
                statistic.setLearnSessionStatisticId(getLong(c, "learn_session_statistic_id"));
                statistic.setUuid(getString(c, "uuid"));
                statistic.setLearnMethodId(getInt(c, "learn_method_id"));
                statistic.setVariantId(getInt(c, "variant_id"));
                statistic.setStart(getLong(c, "start"));
                statistic.setDuration(getLong(c, "duration"));
                // setRating marks the record changed: the stored marks are read after it
                statistic.setRating(getInt(c, "rating"));
                readSyncColumns(c, statistic);
                list.add(statistic);
            }
        } finally {
            // Closing in finally frees the cursor even when a column getter throws.
            c.close();
        }
        return list;
    }
}
