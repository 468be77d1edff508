package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.List;

/**
 * What the catalog, learn-selection and statistics screens show per lesson and learn method:
 * selection, card counts and success. It reads the statistics_overview view, which is computed
 * from the stored rows whenever it is read.
 */
public class BYStatisticsOverviewDAO extends BYAbstractDAO {

    /** Boxes run from 0 to this; a card in the last box counts as fully learned. */
    private static final int LAST_BOX = 5;

    public BYStatisticsOverviewDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /**
     * The overview is a view over the stored rows and is current whenever it is read, so there
     * is nothing to rebuild after a sync or a change of favourites.
     */
    public void updateStatisticsOverviewTable() {
    }

    /**
     * The selection flags of the overview come from the stored learn selections, so a saved
     * selection is already reflected.
     */
    public void updateInSelection() {
    }

    /** The selected lessons (not deleted) of the category for the learn method. */
    public List<Long> loadLessonIdsInSelection(BYCategory category, int learnMethodId) {
        return queryLongs("SELECT lesson_id FROM statistics_overview WHERE category_id = ? "
                        + "AND learn_method_id = CAST(? AS INTEGER) AND in_selection = 1 ORDER BY lesson_id",
                args(category.getCategoryId(), learnMethodId));
    }

    /** The cards (or only the favourite cards) of the given lessons. */
    public int countCardsInLessons(List<Long> lessonIds, int learnMethodId, boolean favouritesOnly) {
        int count = 0;
        String column = favouritesOnly ? "favourite_count" : "filecard_count";
        for (List<Long> chunk : chunks(lessonIds)) {
            Object[] values = new Object[chunk.size() + 1];
            values[0] = learnMethodId;
            for (int i = 0; i < chunk.size(); i++) {
                values[i + 1] = chunk.get(i);
            }
            count += (int) queryLong("SELECT IFNULL(SUM(" + column + "), 0) FROM statistics_overview "
                    + "WHERE learn_method_id = CAST(? AS INTEGER) AND lesson_id IN (" + placeholders(chunk.size()) + ")",
                    args(values));
        }
        return count;
    }

    /**
     * How far the lesson's cards have come under the learn method, in percent: the mean of the
     * cards' boxes over the last box (never learned cards are in box 0). 0 without cards.
     */
    public int loadSuccessOfLesson(int learnMethodId, long lessonId) {
        Cursor c = db().rawQuery("SELECT filecard_count, box_sum FROM statistics_overview "
                + "WHERE learn_method_id = CAST(? AS INTEGER) AND lesson_id = ?", args(learnMethodId, lessonId));
        try {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                return (int) Math.round(c.getLong(1) * 100.0 / (c.getInt(0) * (double) LAST_BOX));
            }
            return 0;
        } finally {
            c.close();
        }
    }

    /**
     * Puts the lesson into (or takes it out of) the learn selection of its category for the learn
     * method, so the overview shows the new state.
     */
    public void changeSelectionOfLesson(long lessonId, int learnMethodId, boolean selected) {
        long selectionId = queryLong("SELECT s.learn_selection_id FROM learn_selection s JOIN lesson l "
                        + "ON l.category_id = s.category_id WHERE l.lesson_id = ? AND s.learn_method_id = ? "
                        + "AND s.deleted = 0", args(lessonId, learnMethodId));
        if (selectionId == 0) {
            return;
        }
        if (selected) {
            ContentValues values = new ContentValues();
            values.put("learn_selection_id", selectionId);
            values.put("lesson_id", lessonId);
            db().insertWithOnConflict("learn_selection_lesson", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            db().delete("learn_selection_lesson", "learn_selection_id = ? AND lesson_id = ?",
                    args(selectionId, lessonId));
        }
    }
}
