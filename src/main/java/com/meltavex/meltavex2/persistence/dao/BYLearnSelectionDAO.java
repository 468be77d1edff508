/*
 * Manages the learn selection of each category and learn method: one learn_selection row holding
 * sync columns, plus child rows in learn_selection_lesson listing the chosen lesson ids.
 * loadLearnSelection finds the row for a pair, or creates it or revives a deleted one.
 * updateLearnSelection rewrites the row and replaces all of its child rows inside one transaction.
 * loadChangedLearnSelections reads the flagged rows, each with its lesson ids, for upload.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The learn selections: per category and learn method, the chosen lesson ids (child table
 * learn_selection_lesson).
 */
public class BYLearnSelectionDAO extends BYAbstractDAO {

    public BYLearnSelectionDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** The category's selection for the learn method; an empty one is stored when none exists. */
    public BYLearnSelection loadLearnSelection(BYCategory category, int learnMethodId) {
        BYLearnSelection selection = null;
        // The query has no deleted filter, so a deleted row is found and revived below instead of
        // a second row being inserted for the same category and method. Only the first matching
        // row is read.
        Cursor c = db().rawQuery("SELECT * FROM learn_selection WHERE category_id = ? AND learn_method_id = ?",
                args(category.getCategoryId(), learnMethodId));
        try {
            if (c.moveToFirst()) {
                selection = new BYLearnSelection();
                selection.setLearnSelectionId(getLong(c, "learn_selection_id"));
                // Only the id and the sync columns are read here. The category and method are
                // taken from the arguments further down.
                readSyncColumns(c, selection);
            }
        } finally {
            c.close();
        }
        if (selection == null || selection.isDeleted()) {
            // A selection deleted with its category starts again empty.
            boolean revived = selection != null;
            selection = selection != null ? selection : new BYLearnSelection();
            selection.setCategoryId(category.getCategoryId());
            selection.setLearnMethodId(learnMethodId);
            selection.setDeleted(false);
            // A revived row keeps its id and is written through updateLearnSelection, which also
            // replaces its stored lesson rows with the object's lesson ids. A brand new row is
            // inserted directly and gets no child rows.
            if (revived) {
                updateLearnSelection(selection);
            } else {
                selection.setLearnSelectionId(db().insertOrThrow("learn_selection", null, values(selection)));
            }
            // The lesson ids are not loaded from the database on either path here.
            return selection;
        }
        selection.setCategoryId(category.getCategoryId());
        selection.setLearnMethodId(learnMethodId);
        // Only a live row that already existed gets its lesson ids read back.
        selection.setLessonIds(loadLessonIds(selection.getLearnSelectionId()));
        return selection;
    }

    /** The selections changed here since the last upload (not deleted), with their lesson ids. */
    public List<BYLearnSelection> loadChangedLearnSelections() {
        List<BYLearnSelection> selections = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM learn_selection WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                BYLearnSelection selection = new BYLearnSelection();
                selection.setLearnSelectionId(getLong(c, "learn_selection_id"));
                selection.setCategoryId(getLong(c, "category_id"));
                selection.setLearnMethodId(getInt(c, "learn_method_id"));
                readSyncColumns(c, selection);
                selection.setLessonIds(loadLessonIds(selection.getLearnSelectionId()));
                selections.add(selection);
            }
        } finally {
            c.close();
        }
        return selections;
    }

    /** The selection's lesson ids, in the order they were stored. */
    private List<Long> loadLessonIds(long learnSelectionId) {
        // Ordering by rowid follows the order in which the ids were inserted. updateLearnSelection
        // inserts them in list order after deleting the old ones.
        return queryLongs("SELECT lesson_id FROM learn_selection_lesson "
                + "WHERE learn_selection_id = ? ORDER BY rowid", args(learnSelectionId));
    }

    /** Writes the selection and replaces its lesson ids. */
    public void updateLearnSelection(BYLearnSelection selection) {
        // The transaction makes the row write, the delete and the child inserts take effect
        // together. An exception before setTransactionSuccessful rolls all of them back.
        db().beginTransaction();
        try {
            if (selection.getLearnSelectionId() == 0) {
                // The generated id is set before the child rows are written, because they must
                // reference it.
                selection.setLearnSelectionId(db().insertOrThrow("learn_selection", null, values(selection)));
            } else {
                db().update("learn_selection", values(selection), "learn_selection_id = ?",
                        args(selection.getLearnSelectionId()));
            }
            // All old child rows are deleted first, so the stored ids become exactly the object's
            // current list.
            db().delete("learn_selection_lesson", "learn_selection_id = ?",
                    args(selection.getLearnSelectionId()));
            for (Long lessonId : selection.getLessonIds()) {
                ContentValues values = new ContentValues();
                values.put("learn_selection_id", selection.getLearnSelectionId());
                values.put("lesson_id", lessonId);
                // With CONFLICT_IGNORE, a child row that a constraint rejects is skipped rather
                // than aborting the whole transaction. An example would be a repeated lesson id,
                // if a unique index exists.
                db().insertWithOnConflict("learn_selection_lesson", null, values,
                        android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
            }
            db().setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db().endTransaction();
        }
    }

    private static ContentValues values(BYLearnSelection selection) {
        ContentValues values = new ContentValues();
        values.put("category_id", selection.getCategoryId());
        values.put("learn_method_id", selection.getLearnMethodId());
        putSyncColumns(values, selection);
        return values;
    }
}
