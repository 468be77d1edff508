/*
 * Reads and writes categories in the category table, with every list ordered by name ignoring case
 * and then by id. All loads go through loadList, which uses either the plain select or the catalog
 * select, whose subqueries count each category's top-level live lessons and those among them with
 * an exam reference. Deletion only marks rows: inside one transaction, deleteCategory has
 * BYLessonDAO mark each top-level lesson, then marks the live learn selections and the category
 * itself with deletionMark so the next sync uploads them.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYCategoryCatalog;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories, by name. With the catalog flag, loads return {@link BYCategoryCatalog}s with
 * the counts of their top-level lessons and exam lessons.
 */
public class BYCategoryDAO extends BYAbstractDAO {

    /**
     * Only lessons with super_lesson_id 0 that are not deleted are counted, so sub-lessons never
     * add to either count. An exam lesson is one whose learn_group_exam_ref is above 0. The
     * trailing space lets the WHERE clause follow directly.
     */
    private static final String SELECT_CATALOG = "SELECT c.*, "
            + "(SELECT COUNT(*) FROM lesson l WHERE l.category_id = c.category_id AND l.super_lesson_id = 0 "
            + "AND l.deleted = 0) AS lesson_count, "
            + "(SELECT COUNT(*) FROM lesson l WHERE l.category_id = c.category_id AND l.super_lesson_id = 0 "
            + "AND l.deleted = 0 AND l.learn_group_exam_ref > 0) AS exam_lesson_count FROM category c ";
    private static final String SELECT_CATEGORY = "SELECT c.* FROM category c ";
    /**
     * The leading space separates it from the WHERE clause. category_id breaks ties, so names that
     * are equal or differ only in case keep a fixed order.
     */
    private static final String ORDER = " ORDER BY c.name COLLATE NOCASE, c.category_id";

    private final BYLessonDAO lessonDAO;

    public BYCategoryDAO(BYDatabaseHelper helper, BYLessonDAO lessonDAO) {
        super(helper);
        this.lessonDAO = lessonDAO;
    }

    public List<BYCategory> loadCategories(boolean catalog) {
        return loadList(catalog, "WHERE c.deleted = 0", new String[0]);
    }

    /** The categories that hold at least one card. */
    public List<BYCategory> loadNotEmptyCategories() {
        // A category counts as not empty only if a live card sits in a live lesson of it. For
        // example, a category whose only cards are in deleted lessons is left out.
        return loadList(false, "WHERE c.deleted = 0 AND EXISTS (SELECT 1 FROM lesson l JOIN filecard f "
                + "ON f.lesson_id = l.lesson_id WHERE l.category_id = c.category_id AND l.deleted = 0 "
                + "AND f.deleted = 0)", new String[0]);
    }

    public BYCategory loadCategoryForId(long categoryId) {
        List<BYCategory> categories = loadList(false, "WHERE c.category_id = ? AND c.deleted = 0",
                args(categoryId));
        // Returns null, not an exception, for an unknown or deleted id.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /** The category of the card learned last, or -1 when nothing was learned yet. */
    public Long loadLastLearnedCategoryId() {
        // Takes the newest last_learned among cards whose card, lesson and category are all live.
        // A last_learned of 0 is treated as never learned and is skipped.
        List<Long> ids = queryLongs("SELECT l.category_id FROM filecard_learn_method lm "
                + "JOIN filecard f ON f.filecard_id = lm.filecard_id "
                + "JOIN lesson l ON l.lesson_id = f.lesson_id "
                + "JOIN category c ON c.category_id = l.category_id "
                + "WHERE lm.last_learned > 0 AND f.deleted = 0 AND l.deleted = 0 AND c.deleted = 0 "
                + "ORDER BY lm.last_learned DESC LIMIT 1");
        // Returns a boxed -1, never null, when no row matched, for example when nothing has been
        // learned yet.
        return ids.isEmpty() ? Long.valueOf(-1L) : ids.get(0);
    }

    /** The categories changed here since the last upload (deleted ones go up as deletions). */
    public List<BYCategory> loadChangedCategories() {
        return loadList(false, "WHERE c.changed = 1 AND c.deleted = 0", new String[0]);
    }

    /** Inserts the category and sets its new id. */
    public void saveCategory(BYCategory category) {
        // insertOrThrow throws on failure instead of returning -1. The sync fields are stored as
        // the object holds them, so the category is not forced to changed.
        category.setCategoryId(db().insertOrThrow("category", null, values(category)));
    }

    public void updateCategory(BYCategory category) {
        // Writes every field, the sync columns included, as the object holds them. A null cloud id
        // is left out of the values, so the stored one survives.
        db().update("category", values(category), "category_id = ?", args(category.getCategoryId()));
    }

    /**
     * Marks the category, its lessons with their cards, and its learn selections deleted, for the
     * next sync.
     */
    public void deleteCategory(BYCategory category) {
        // One argument array serves all three statements, since each binds only the category id.
        String[] id = args(category.getCategoryId());
        // The lesson, selection and category marks commit together; if any step throws,
        // endTransaction runs without setTransactionSuccessful and all of them roll back.
        db().beginTransaction();
        try {
            // queryLongs reads all ids and closes its cursor before the loop starts, so the
            // updates made in the loop do not disturb the query. Only top-level lessons are listed
            // here; their sub-lessons are left to lessonDAO.markDeleted.
            for (Long lessonId : queryLongs("SELECT lesson_id FROM lesson WHERE category_id = ? "
                    + "AND super_lesson_id = 0 AND deleted = 0", id)) {
                lessonDAO.markDeleted(lessonId);
            }
            // Only live selections are marked, so ones already deleted keep their old
            // last_modified.
            db().update("learn_selection", deletionMark(), "category_id = ? AND deleted = 0", id);
            // There is no deleted = 0 filter here, so a category that is already deleted gets a
            // new mark and time.
            db().update("category", deletionMark(), "category_id = ?", id);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Used for both insert and update. The values hold no category_id, so an update never changes
     * the id.
     */
    private static ContentValues values(BYCategory category) {
        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("exam_category", category.isExamCategory() ? 1 : 0);
        values.put("commercial_category", category.isCommercialCategory() ? 1 : 0);
        putSyncColumns(values, category);
        return values;
    }

    private List<BYCategory> loadList(boolean catalog, String where, String[] args) {
        List<BYCategory> categories = new ArrayList<>();
        // where must start with WHERE, and args must match its placeholders; ORDER is appended
        // after it.
        Cursor c = db().rawQuery((catalog ? SELECT_CATALOG : SELECT_CATEGORY) + where + ORDER, args);
        try {
            while (c.moveToNext()) {
                BYCategory category;
                // The count columns exist only in the catalog select, so they are read only in
                // that case; outside it, getColumnIndexOrThrow would throw.
                if (catalog) {
                    BYCategoryCatalog categoryCatalog = new BYCategoryCatalog();
                    categoryCatalog.setNumberOfLessons(getInt(c, "lesson_count"));
                    categoryCatalog.setNumberOfExamLessons(getInt(c, "exam_lesson_count"));
                    category = categoryCatalog;
                } else {
                    category = new BYCategory();
                }
                category.setCategoryId(getLong(c, "category_id"));
                category.setName(getString(c, "name"));
                category.setExamCategory(getBoolean(c, "exam_category"));
                category.setCommercialCategory(getBoolean(c, "commercial_category"));
                readSyncColumns(c, category);
                categories.add(category);
            }
        } finally {
            c.close();
        }
        return categories;
    }
}
