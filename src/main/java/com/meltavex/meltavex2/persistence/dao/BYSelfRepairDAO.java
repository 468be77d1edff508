/*
 * Repairs leftovers in the catalog tables inside a single transaction. Each pass first deletes
 * rows whose parent row no longer exists, then marks deleted and changed the rows whose parent is
 * marked deleted. One pass can expose new cases, for example removing a lesson orphans its cards.
 * For that reason repair runs passes until one changes nothing, with a cap of 100 passes.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.sqlite.SQLiteStatement;

import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

/**
 * Repairs what a sync can leave behind: rows whose parent is gone are removed, and catalog rows
 * whose parent is marked deleted are marked deleted too.
 */
public class BYSelfRepairDAO extends BYAbstractDAO {

    /** Orphans (parent row missing) are removed. */
    private static final String[] REMOVE_ORPHANS = {
            "DELETE FROM lesson WHERE NOT EXISTS (SELECT 1 FROM category c WHERE c.category_id = lesson.category_id)",
            "DELETE FROM lesson WHERE super_lesson_id != 0 "
                    + "AND NOT EXISTS (SELECT 1 FROM lesson p WHERE p.lesson_id = lesson.super_lesson_id)",
            "DELETE FROM filecard WHERE NOT EXISTS (SELECT 1 FROM lesson l WHERE l.lesson_id = filecard.lesson_id)",
            "DELETE FROM choice WHERE NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = choice.filecard_id)",
            "DELETE FROM cloze_input_item "
                    + "WHERE NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = cloze_input_item.filecard_id)",
            "DELETE FROM media WHERE filecard_id != 0 "
                    + "AND NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = media.filecard_id)",
            "DELETE FROM glossary WHERE NOT EXISTS (SELECT 1 FROM lesson l WHERE l.lesson_id = glossary.lesson_id)",
            "DELETE FROM filecard_learn_method "
                    + "WHERE NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = filecard_learn_method.filecard_id)",
            "DELETE FROM filecard_statistics "
                    + "WHERE NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = filecard_statistics.filecard_id)",
            "DELETE FROM filecard_user_data "
                    + "WHERE NOT EXISTS (SELECT 1 FROM filecard f WHERE f.filecard_id = filecard_user_data.filecard_id)",
            "DELETE FROM learn_selection_lesson WHERE NOT EXISTS (SELECT 1 FROM learn_selection s "
                    + "WHERE s.learn_selection_id = learn_selection_lesson.learn_selection_id)"
    };

    /** Children of rows marked deleted are marked deleted (and changed, like an app deletion). */
    private static final String MARK = "SET deleted = 1, changed = 1 WHERE deleted = 0 AND ";
    /**
     * MARK adds "deleted = 0" to each update, so rows that are already marked are not counted
     * again. Without it a pass would never report zero changes. Media with filecard_id 0 are
     * skipped here, as they are in the orphan removal.
     */
    private static final String[] MARK_CHILDREN_OF_DELETED = {
            "UPDATE lesson " + MARK + "EXISTS (SELECT 1 FROM category c "
                    + "WHERE c.category_id = lesson.category_id AND c.deleted = 1)",
            "UPDATE lesson " + MARK + "EXISTS (SELECT 1 FROM lesson p "
                    + "WHERE p.lesson_id = lesson.super_lesson_id AND p.deleted = 1)",
            "UPDATE filecard " + MARK + "EXISTS (SELECT 1 FROM lesson l "
                    + "WHERE l.lesson_id = filecard.lesson_id AND l.deleted = 1)",
            "UPDATE choice " + MARK + "EXISTS (SELECT 1 FROM filecard f "
                    + "WHERE f.filecard_id = choice.filecard_id AND f.deleted = 1)",
            "UPDATE cloze_input_item " + MARK + "EXISTS (SELECT 1 FROM filecard f "
                    + "WHERE f.filecard_id = cloze_input_item.filecard_id AND f.deleted = 1)",
            "UPDATE media " + MARK + "filecard_id != 0 AND EXISTS (SELECT 1 FROM filecard f "
                    + "WHERE f.filecard_id = media.filecard_id AND f.deleted = 1)"
    };

    public BYSelfRepairDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Runs every repair until nothing changes any more (one lesson level per pass). */
    public void repair() {
        // All passes commit together. If any statement throws, setTransactionSuccessful is never
        // reached and endTransaction rolls back every pass.
        db().beginTransaction();
        try {
            // The cap bounds the loop. A chain of rows that is still changing after 100 passes
            // stays partly repaired, but the passes already run are still committed.
            for (int pass = 0; pass < 100; pass++) {
                // Removals run before markings in every pass, and their changed-row counts are
                // added. For example, 3 orphans removed plus 0 rows marked gives 3, so another
                // pass follows.
                int changes = run(REMOVE_ORPHANS) + run(MARK_CHILDREN_OF_DELETED);
                // A total of zero means neither set of statements found anything left to repair.
                if (changes == 0) {
                    break;
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Compiles and runs each statement in order and returns the sum of the row counts from
     * executeUpdateDelete.
     */
    private int run(String[] statements) {
        int changes = 0;
        for (String sql : statements) {
            SQLiteStatement statement = db().compileStatement(sql);
            try {
                changes += statement.executeUpdateDelete();
            } finally {
                // Closing in finally releases the compiled statement even when execution throws.
                // The exception still reaches repair, which then rolls back.
                statement.close();
            }
        }
        return changes;
    }
}
