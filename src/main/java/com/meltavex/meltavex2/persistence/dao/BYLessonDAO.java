package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYLessonCatalog;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lessons of the categories. A lesson has a super lesson id of 0 at the top of its category.
 * Lessons of one level come by order id, then by id. With the catalog flag, loads return
 * {@link BYLessonCatalog}s with the counts of direct sub-lessons (without media lessons) and cards.
 */
public class BYLessonDAO extends BYAbstractDAO {

    private static final String SELECT_CATALOG = "SELECT l.*, "
            + "(SELECT COUNT(*) FROM lesson s WHERE s.super_lesson_id = l.lesson_id AND s.deleted = 0 "
            + "AND s.multimedia = 0) AS sub_lesson_count, "
            + "(SELECT COUNT(*) FROM filecard f WHERE f.lesson_id = l.lesson_id AND f.deleted = 0) "
            + "AS filecard_count FROM lesson l ";
    private static final String SELECT_LESSON = "SELECT l.* FROM lesson l ";
    private static final String ORDER = " ORDER BY l.order_id, l.lesson_id";

    private final BYFilecardDAO filecardDAO;

    public BYLessonDAO(BYDatabaseHelper helper, BYFilecardDAO filecardDAO) {
        super(helper);
        this.filecardDAO = filecardDAO;
    }

    /** The top-level lessons of the category, media lessons included. */
    public List<BYLesson> loadLessons(BYCategory category, boolean catalog) {
        return loadList(catalog, "WHERE l.category_id = ? AND l.super_lesson_id = 0 AND l.deleted = 0",
                args(category.getCategoryId()));
    }

    /** The top-level lessons of the category without media lessons. */
    public List<BYLesson> loadLessonsWithoutMedias(BYCategory category) {
        return loadList(false, "WHERE l.category_id = ? AND l.super_lesson_id = 0 AND l.multimedia = 0 "
                + "AND l.deleted = 0", args(category.getCategoryId()));
    }

    /** The direct sub-lessons of the lesson without media lessons. */
    public List<BYLesson> loadLessons(BYLesson lesson, boolean catalog) {
        return loadList(catalog, "WHERE l.super_lesson_id = ? AND l.multimedia = 0 AND l.deleted = 0",
                args(lesson.getLessonId()));
    }

    /** The direct sub-lessons of the lesson, media lessons included. */
    public List<BYLesson> loadLessonsAndMediaLessons(BYLesson lesson, boolean catalog) {
        return loadList(catalog, "WHERE l.super_lesson_id = ? AND l.deleted = 0",
                args(lesson.getLessonId()));
    }

    public BYLesson loadLessonForId(long lessonId) {
        List<BYLesson> lessons = loadList(false, "WHERE l.lesson_id = ? AND l.deleted = 0", args(lessonId));
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    /**
     * The path from the top-level lesson down to the given lesson, both included, so its size is
     * the lesson's level (1 at the top) and get(level - 1) the lesson at that level. Empty for
     * null (the category or root level).
     */
    public List<BYLesson> loadParents(BYLesson lesson) {
        List<BYLesson> path = new ArrayList<>();
        BYLesson current = lesson != null ? loadLessonForId(lesson.getLessonId()) : null;
        while (current != null && path.size() < 100) {
            path.add(current);
            current = current.getSuperLessonId() != 0 ? loadLessonForId(current.getSuperLessonId()) : null;
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * The lessons changed here since the last upload (not deleted) that can go up now: top-level
     * ones and those whose super lesson has a cloud id.
     */
    public List<BYLesson> loadChangedLessons() {
        return loadList(false, "WHERE l.changed = 1 AND l.deleted = 0 AND (l.super_lesson_id = 0 "
                + "OR EXISTS (SELECT 1 FROM lesson p WHERE p.lesson_id = l.super_lesson_id "
                + "AND p.cloud_id IS NOT NULL))", new String[0]);
    }

    /**
     * Links downloaded lessons whose super lesson was not stored yet (super lesson id -1) to it
     * by its cloud id, once it is.
     */
    public void linkSuperLessons() {
        db().execSQL("UPDATE lesson SET super_lesson_id = (SELECT p.lesson_id FROM lesson p "
                + "WHERE p.cloud_id = lesson.super_lesson_cloud_id) WHERE super_lesson_id = -1 "
                + "AND EXISTS (SELECT 1 FROM lesson p WHERE p.cloud_id = lesson.super_lesson_cloud_id)");
    }

    /** Inserts the lesson and sets its new id. */
    public void saveLesson(BYLesson lesson) {
        lesson.setLessonId(db().insertOrThrow("lesson", null, values(lesson)));
    }

    public void updateLesson(BYLesson lesson) {
        db().update("lesson", values(lesson), "lesson_id = ?", args(lesson.getLessonId()));
    }

    /** Moves every sub-lesson of the lesson one place down (makes room at order 0). */
    public void increaseAllOrderIDBy(BYLesson superLesson) {
        db().execSQL("UPDATE lesson SET order_id = order_id + 1, changed = 1, last_modified = ? "
                        + "WHERE super_lesson_id = ? AND deleted = 0",
                new Object[]{System.currentTimeMillis(), superLesson.getLessonId()});
    }

    /** Moves every top-level lesson of the category one place down (makes room at order 0). */
    public void increaseAllOrderIDBy(BYCategory category) {
        db().execSQL("UPDATE lesson SET order_id = order_id + 1, changed = 1, last_modified = ? "
                        + "WHERE category_id = ? AND super_lesson_id = 0 AND deleted = 0",
                new Object[]{System.currentTimeMillis(), category.getCategoryId()});
    }

    /** Marks the lesson, its sub-lessons and all their cards deleted, for the next sync. */
    public void deleteLesson(BYLesson lesson) {
        db().beginTransaction();
        try {
            markDeleted(lesson.getLessonId());
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    void markDeleted(long lessonId) {
        for (Long subLessonId : queryLongs("SELECT lesson_id FROM lesson WHERE super_lesson_id = ? "
                + "AND deleted = 0", args(lessonId))) {
            markDeleted(subLessonId);
        }
        for (Long filecardId : queryLongs("SELECT filecard_id FROM filecard WHERE lesson_id = ? "
                + "AND deleted = 0", args(lessonId))) {
            filecardDAO.markDeleted(filecardId);
        }
        db().update("lesson", deletionMark(), "lesson_id = ?", args(lessonId));
    }

    /**
     * Gives every sub-lesson without an exam reference the reference of its super lesson, level
     * by level, so the lessons below an exam's top lesson belong to that exam.
     */
    public void addLearnGroupExamRefToAllSubLessons() {
        String sql = "UPDATE lesson SET learn_group_exam_ref = (SELECT p.learn_group_exam_ref FROM lesson p "
                + "WHERE p.lesson_id = lesson.super_lesson_id) "
                + "WHERE super_lesson_id != 0 AND learn_group_exam_ref = 0 AND (SELECT p.learn_group_exam_ref "
                + "FROM lesson p WHERE p.lesson_id = lesson.super_lesson_id) > 0";
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            for (int level = 0; level < 100 && statement.executeUpdateDelete() > 0; level++) {
                // one level of sub-lessons per pass
            }
        } finally {
            statement.close();
        }
    }

    private static ContentValues values(BYLesson lesson) {
        ContentValues values = new ContentValues();
        values.put("category_id", lesson.getCategoryId());
        putCloudId(values, "category_cloud_id", lesson.getCategoryCloudId());
        values.put("super_lesson_id", lesson.getSuperLessonId());
        putCloudId(values, "super_lesson_cloud_id", lesson.getSuperLessonCloudId());
        values.put("name", lesson.getName());
        values.put("order_id", lesson.getOrderId());
        values.put("media_name", lesson.getMediaName());
        values.put("multimedia", lesson.isMultimedia() ? 1 : 0);
        values.put("learn_group_exam_ref", lesson.getLearnGroupExam_ref());
        putSyncColumns(values, lesson);
        return values;
    }

    private List<BYLesson> loadList(boolean catalog, String where, String[] args) {
        List<BYLesson> lessons = new ArrayList<>();
        Cursor c = db().rawQuery((catalog ? SELECT_CATALOG : SELECT_LESSON) + where + ORDER, args);
        try {
            while (c.moveToNext()) {
                BYLesson lesson;
                if (catalog) {
                    BYLessonCatalog lessonCatalog = new BYLessonCatalog();
                    lessonCatalog.setNumberOfSubLessons(getInt(c, "sub_lesson_count"));
                    lessonCatalog.setNumberOfFilecards(getInt(c, "filecard_count"));
                    lesson = lessonCatalog;
                } else {
                    lesson = new BYLesson();
                }
                lesson.setLessonId(getLong(c, "lesson_id"));
                lesson.setCategoryId(getLong(c, "category_id"));
                lesson.setCategoryCloudId(getLongOrNull(c, "category_cloud_id"));
                lesson.setSuperLessonId(getLong(c, "super_lesson_id"));
                lesson.setSuperLessonCloudId(getLongOrNull(c, "super_lesson_cloud_id"));
                lesson.setName(getString(c, "name"));
                lesson.setOrderId(getInt(c, "order_id"));
                lesson.setMediaName(getString(c, "media_name"));
                lesson.setMultimedia(getBoolean(c, "multimedia"));
                lesson.setLearnGroupExam_ref(getLong(c, "learn_group_exam_ref"));
                readSyncColumns(c, lesson);
                lessons.add(lesson);
            }
        } finally {
            c.close();
        }
        return lessons;
    }
}
