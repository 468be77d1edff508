/*
 * Stores glossary entries that arrive through the sync, each with a lesson id, term, definition
 * and sync columns, in the glossary table. loadGlossary reads back the live entries of one lesson,
 * sorted by term.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYGlossary;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The glossary entries of the lessons (downloaded by the sync).
 */
public class BYGlossaryDAO extends BYAbstractDAO {

    public BYGlossaryDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Stores a downloaded entry: inserted when new (id 0), else written. */
    public void storeGlossary(BYGlossary entry) {
        ContentValues values = new ContentValues();
        values.put("lesson_id", entry.getLessonId());
        values.put("term", entry.getTerm());
        values.put("definition", entry.getDefinition());
        putSyncColumns(values, entry);
        // An id of 0 means the entry is new, so it is inserted and given its generated id. For a
        // non-zero id whose row does not exist, the update touches nothing and no row is inserted.
        if (entry.getGlossaryId() == 0) {
            entry.setGlossaryId(db().insertOrThrow("glossary", null, values));
        } else {
            db().update("glossary", values, "glossary_id = ?", args(entry.getGlossaryId()));
        }
    }

    /** The lesson's entries by term. */
    public List<BYGlossary> loadGlossary(long lessonId) {
        List<BYGlossary> entries = new ArrayList<>();
        // COLLATE NOCASE sorts terms ignoring ASCII letter case. glossary_id breaks ties, so
        // entries with equal terms keep a stable order.
        Cursor c = db().rawQuery("SELECT * FROM glossary WHERE lesson_id = ? AND deleted = 0 "
                + "ORDER BY term COLLATE NOCASE, glossary_id", args(lessonId));
        try {
            while (c.moveToNext()) {
                BYGlossary entry = new BYGlossary();
                entry.setGlossaryId(getLong(c, "glossary_id"));
                entry.setLessonId(getLong(c, "lesson_id"));
                entry.setTerm(getString(c, "term"));
                entry.setDefinition(getString(c, "definition"));
                readSyncColumns(c, entry);
                entries.add(entry);
            }
        } finally {
            c.close();
        }
        return entries;
    }
}
