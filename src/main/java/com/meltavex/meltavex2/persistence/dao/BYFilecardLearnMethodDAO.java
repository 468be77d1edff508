/*
 * Keeps one row per card and learn engine in filecard_learn_method, holding the card's box, active
 * flag, last learned time and sync columns. updateFilecardLearnMethod first tries an update keyed
 * by card and engine, and inserts only when no row matched; the insert also copies the exam
 * reference of the card's lesson. loadFilecardRepresentations joins every live card of the chosen
 * lessons against those rows and runs one query per chunk of lesson ids.
 * loadChangedFilecardLearnMethods gathers rows flagged as changed so they can be uploaded.
 * addLearnGroupExamRefToAllFilecardLearnMethods recomputes the exam reference of every existing
 * row from its card and lesson.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of each card under each learn method (engine): one row per card and method.
 */
public class BYFilecardLearnMethodDAO extends BYAbstractDAO {

    public BYFilecardLearnMethodDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Stores the card's state for the method, replacing the row of that card and method. */
    public void updateFilecardLearnMethod(BYFilecardLearnMethod learnMethod) {
        ContentValues values = new ContentValues();
        values.put("current_box", learnMethod.getCurrentBox());
        values.put("active", learnMethod.isActive() ? 1 : 0);
        values.put("last_learned", learnMethod.getLastLearned());
        values.put("changed", learnMethod.isChanged() ? 1 : 0);
        values.put("deleted", learnMethod.isDeleted() ? 1 : 0);
        values.put("last_modified", learnMethod.getLastModified());
        putCloudId(values, "cloud_id", learnMethod.getCloudId());
        String[] key = args(learnMethod.getFilecardId(), learnMethod.getLearnEngineId());
        // update returns the number of rows it touched, and 0 means no row exists yet for this
        // card and engine, so the insert branch runs. The key columns are added only for that
        // insert, because the update already matches on them through the WHERE clause.
        if (db().update("filecard_learn_method", values, "filecard_id = ? AND learn_engine_id = ?", key) == 0) {
            values.put("filecard_id", learnMethod.getFilecardId());
            values.put("learn_engine_id", learnMethod.getLearnEngineId());
            // The exam reference is looked up from the card's lesson only when the row is created.
            // An existing row keeps whatever value it already has until
            // addLearnGroupExamRefToAllFilecardLearnMethods rewrites it.
            values.put("learn_group_exam_ref", queryLong("SELECT l.learn_group_exam_ref FROM filecard f "
                    + "JOIN lesson l ON l.lesson_id = f.lesson_id WHERE f.filecard_id = ?",
                    args(learnMethod.getFilecardId())));
            // insertOrThrow throws on failure instead of returning -1, so the id written back into
            // the object is always a real row id.
            learnMethod.setFilecardLearnMethodId(db().insertOrThrow("filecard_learn_method", null, values));
        }
    }

    /**
     * The cards (not deleted) of the given lessons, in lesson and card order, with box, active
     * flag and last learned time under the learn method; 0, false and 0 for a card never learned
     * with it. With favouritesOnly only the user's favourite cards.
     */
    public List<BYFilecardRepresentation> loadFilecardRepresentations(List<Long> lessonIds, int learnMethodId,
                                                                     boolean favouritesOnly) {
        List<BYFilecardRepresentation> cards = new ArrayList<>();
        // Each chunk runs its own query, and its results are appended in chunk order. The ORDER BY
        // therefore sorts by lesson only inside a chunk, not across the whole list.
        for (List<Long> chunk : chunks(lessonIds)) {
            // Slot 0 holds the engine id because the first ? in the SQL belongs to the JOIN's
            // learn_engine_id. The lesson ids fill the IN markers after it. For example, the chunk
            // [7, 9] with method 3 binds {3, 7, 9}.
            Object[] values = new Object[chunk.size() + 1];
            values[0] = learnMethodId;
            for (int i = 0; i < chunk.size(); i++) {
                values[i + 1] = chunk.get(i);
            }
            // The engine and deleted conditions sit in the LEFT JOIN's ON clause, not in WHERE.
            // That keeps cards with no live row for this engine, and IFNULL then turns their
            // missing values into 0. The favourite join is an inner join, so a card without a live
            // favourite row is left out.
            Cursor c = db().rawQuery("SELECT f.filecard_id, f.lesson_id, IFNULL(lm.current_box, 0) AS box, "
                    + "IFNULL(lm.active, 0) AS active, IFNULL(lm.last_learned, 0) AS last_learned "
                    + "FROM filecard f LEFT JOIN filecard_learn_method lm ON lm.filecard_id = f.filecard_id "
                    + "AND lm.learn_engine_id = ? AND lm.deleted = 0 "
                    + (favouritesOnly ? "JOIN filecard_user_data u ON u.filecard_id = f.filecard_id "
                    + "AND u.favourite = 1 AND u.deleted = 0 " : "")
                    + "WHERE f.deleted = 0 AND f.lesson_id IN (" + placeholders(chunk.size()) + ") "
                    + "ORDER BY f.lesson_id, f.order_id, f.filecard_id", args(values));
            try {
                while (c.moveToNext()) {
                    BYFilecardRepresentation card = new BYFilecardRepresentation();
                    card.setFilecardId(getLong(c, "filecard_id"));
                    card.setLessonId(getLong(c, "lesson_id"));
                    card.setBox(getInt(c, "box"));
                    card.setActive(getBoolean(c, "active"));
                    card.setLastLearned(getLong(c, "last_learned"));
                    cards.add(card);
                }
            } finally {
                c.close();
            }
        }
        return cards;
    }

    /** The cards' learn method states changed here since the last upload (not deleted). */
    public List<BYFilecardLearnMethod> loadChangedFilecardLearnMethods() {
        List<BYFilecardLearnMethod> learnMethods = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM filecard_learn_method WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                BYFilecardLearnMethod learnMethod = new BYFilecardLearnMethod();
                learnMethod.setFilecardLearnMethodId(getLong(c, "filecard_learn_method_id"));
                learnMethod.setFilecardId(getLong(c, "filecard_id"));
                learnMethod.setLearnEngineId(getInt(c, "learn_engine_id"));
                learnMethod.setCurrentBox(getInt(c, "current_box"));
                learnMethod.setActive(getBoolean(c, "active"));
                learnMethod.setLastLearned(getLong(c, "last_learned"));
                // The stored exam reference is carried along so the uploaded state keeps its link
                // to the lesson's exam.
                learnMethod.setLearnGroupExam_ref(getLong(c, "learn_group_exam_ref"));
                readSyncColumns(c, learnMethod);
                learnMethods.add(learnMethod);
            }
        } finally {
            c.close();
        }
        return learnMethods;
    }

    /** Copies each card's lesson exam reference to the card's learn method rows. */
    public void addLearnGroupExamRefToAllFilecardLearnMethods() {
        // The statement has no WHERE, so every row is updated, including deleted ones. The
        // correlated subquery yields NULL when the card or its lesson is missing, and IFNULL
        // stores 0 in that case.
        SQLiteStatement statement = db().compileStatement("UPDATE filecard_learn_method SET learn_group_exam_ref = "
                + "IFNULL((SELECT l.learn_group_exam_ref FROM filecard f JOIN lesson l ON l.lesson_id = f.lesson_id "
                + "WHERE f.filecard_id = filecard_learn_method.filecard_id), 0)");
        try {
            // The count of updated rows that executeUpdateDelete returns is not used.
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
