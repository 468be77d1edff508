/*
 * Defines the database name, version and schema, and creates the schema when SQLiteOpenHelper
 * finds no database file. onCreate runs SCHEMA in order: tables first, then indexes, then the
 * statistics_overview view that reads them. Every synced table appends SYNC_COLUMNS; user,
 * authority and learn_selection_lesson do not. TABLES lists every table so BYDataManager can empty
 * them all. The schema is at version 1, and onUpgrade has no steps.
 */
package com.meltavex.meltavex2.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and holds its schema. Entities that sync carry a local id, the
 * server's cloud_id (null until uploaded), and changed, deleted and last_modified marks for the
 * uploaders. Deleting through the app only marks rows deleted; loads skip them.
 */
public class BYDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name SQLiteOpenHelper opens in the app's database directory.
     */
    static final String DATABASE_NAME = "meltavex.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * existing installs call onUpgrade, which currently runs no statements, so a change to SCHEMA
     * alone reaches only new installs.
     */
    static final int DATABASE_VERSION = 1;

    /**
     * cloud_id stays null until the server assigns one. changed and deleted are 0/1 flags, and
     * last_modified holds a change time with 0 as its default. user.cloud_id is a separate TEXT
     * column and is not part of this set.
     */
    private static final String SYNC_COLUMNS = "cloud_id INTEGER, "
            + "changed INTEGER NOT NULL DEFAULT 0, "
            + "deleted INTEGER NOT NULL DEFAULT 0, "
            + "last_modified INTEGER NOT NULL DEFAULT 0";

    /** Every table, in an order that empties cleanly. */
    static final String[] TABLES = {
            "user", "authority", "category", "lesson", "filecard", "choice", "cloze_input_item",
            "media", "glossary", "learn_selection", "learn_selection_lesson", "filecard_learn_method",
            "learn_history", "filecard_statistics", "filecard_user_data", "setting",
            "answer_statistics", "answer_statistics_details", "learn_session_statistic"
    };

    /**
     * Each index needs its table created first, and the view comes last. The unique keys keep the
     * view's counts exact. learn_selection allows one row per category and method, and
     * learn_selection_lesson's primary key stops a lesson from being listed twice.
     * filecard_learn_method allows one box per card and engine, and filecard_user_data one
     * favourite flag per card. The view pairs each non-deleted, non-multimedia lesson with methods
     * 0 to 2, giving three rows per lesson. Example: four cards with boxes 5, 5 and 0, plus one
     * card with no method row, give box_sum 10 and filecard_count 4, so success = 10*100/(4*5) =
     * 50.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE user (user_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id TEXT, "
                    + "username TEXT NOT NULL DEFAULT '', password TEXT NOT NULL DEFAULT '', "
                    + "anonymous INTEGER NOT NULL DEFAULT 0, "
                    + "accepted_legal_version INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE authority (authority_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER NOT NULL, name TEXT NOT NULL)",
            "CREATE TABLE category (category_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "exam_category INTEGER NOT NULL DEFAULT 0, "
                    + "commercial_category INTEGER NOT NULL DEFAULT 0, " + SYNC_COLUMNS + ")",
            "CREATE TABLE lesson (lesson_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "category_id INTEGER NOT NULL, category_cloud_id INTEGER, "
                    + "super_lesson_id INTEGER NOT NULL DEFAULT 0, super_lesson_cloud_id INTEGER, "
                    + "name TEXT, order_id INTEGER NOT NULL DEFAULT 0, media_name TEXT, "
                    + "multimedia INTEGER NOT NULL DEFAULT 0, "
                    + "learn_group_exam_ref INTEGER NOT NULL DEFAULT 0, " + SYNC_COLUMNS + ")",
            "CREATE TABLE filecard (filecard_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "lesson_id INTEGER NOT NULL, lesson_cloud_id INTEGER, type INTEGER NOT NULL, "
                    + "question TEXT, answer TEXT, crib TEXT, vocab_card INTEGER NOT NULL DEFAULT 0, "
                    + "shared INTEGER NOT NULL DEFAULT 0, "
                    + "pretend_possible_answers INTEGER NOT NULL DEFAULT 0, "
                    + "casesensitive INTEGER NOT NULL DEFAULT 0, order_id INTEGER NOT NULL DEFAULT 0, "
                    + SYNC_COLUMNS + ")",
            "CREATE TABLE choice (choice_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filecard_id INTEGER NOT NULL, answer TEXT, explanation TEXT, "
                    + "is_right INTEGER NOT NULL DEFAULT 0, order_id INTEGER NOT NULL DEFAULT 0, "
                    + SYNC_COLUMNS + ")",
            "CREATE TABLE cloze_input_item (cloze_input_item_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filecard_id INTEGER NOT NULL, uuid TEXT NOT NULL, answer TEXT, "
                    + SYNC_COLUMNS + ")",
            "CREATE TABLE media (media_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT NOT NULL, "
                    + "original_name TEXT, type TEXT, filecard_id INTEGER NOT NULL DEFAULT 0, "
                    + "card_section TEXT, " + SYNC_COLUMNS + ")",
            "CREATE TABLE glossary (glossary_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "lesson_id INTEGER NOT NULL, term TEXT, definition TEXT, " + SYNC_COLUMNS + ")",
            "CREATE TABLE learn_selection (learn_selection_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "category_id INTEGER NOT NULL, learn_method_id INTEGER NOT NULL, "
                    + SYNC_COLUMNS + ", UNIQUE (category_id, learn_method_id))",
            "CREATE TABLE learn_selection_lesson (learn_selection_id INTEGER NOT NULL, "
                    + "lesson_id INTEGER NOT NULL, PRIMARY KEY (learn_selection_id, lesson_id))",
            "CREATE TABLE filecard_learn_method (filecard_learn_method_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filecard_id INTEGER NOT NULL, learn_engine_id INTEGER NOT NULL, "
                    + "current_box INTEGER NOT NULL DEFAULT 0, active INTEGER NOT NULL DEFAULT 0, "
                    + "last_learned INTEGER NOT NULL DEFAULT 0, "
                    + "learn_group_exam_ref INTEGER NOT NULL DEFAULT 0, " + SYNC_COLUMNS
                    + ", UNIQUE (filecard_id, learn_engine_id))",
            "CREATE TABLE learn_history (learn_history_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "date INTEGER NOT NULL, learn_method_id INTEGER NOT NULL, "
                    + "exam_ref INTEGER NOT NULL DEFAULT 0, "
                    + "right_answered_count INTEGER NOT NULL DEFAULT 0, "
                    + "wrong_answered_count INTEGER NOT NULL DEFAULT 0, "
                    + "duration INTEGER NOT NULL DEFAULT 0, duration_ms INTEGER NOT NULL DEFAULT 0, "
                    + "hardware_id TEXT, " + SYNC_COLUMNS + ")",
            "CREATE TABLE filecard_statistics (filecard_statistics_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filecard_id INTEGER NOT NULL, hardware_id TEXT, "
                    + "right_answered_count INTEGER NOT NULL DEFAULT 0, "
                    + "wrong_answered_count INTEGER NOT NULL DEFAULT 0, " + SYNC_COLUMNS + ")",
            "CREATE TABLE filecard_user_data (filecard_user_data_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "filecard_id INTEGER NOT NULL UNIQUE, favourite INTEGER NOT NULL DEFAULT 0, "
                    + SYNC_COLUMNS + ")",
            "CREATE TABLE setting (setting_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "setting_key TEXT NOT NULL UNIQUE, int_value INTEGER, "
                    + SYNC_COLUMNS + ")",
            "CREATE TABLE answer_statistics (answer_statistics_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT NOT NULL UNIQUE, filecard_id INTEGER NOT NULL, lesson_id INTEGER NOT NULL, "
                    + "learning_method_id INTEGER NOT NULL, current_box INTEGER NOT NULL DEFAULT 0, "
                    + "start_time INTEGER NOT NULL DEFAULT 0, answer_time INTEGER NOT NULL DEFAULT 0, "
                    + "right_answer INTEGER, hardware_id TEXT, " + SYNC_COLUMNS + ")",
            "CREATE TABLE answer_statistics_details (answer_statistics_details_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "answer_statistics_uuid TEXT NOT NULL, box_after_answer INTEGER NOT NULL DEFAULT 0, "
                    + "first_learn INTEGER, learn_session_statistic_uuid TEXT, " + SYNC_COLUMNS + ")",
            "CREATE TABLE learn_session_statistic (learn_session_statistic_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT NOT NULL UNIQUE, learn_method_id INTEGER NOT NULL, "
                    + "variant_id INTEGER NOT NULL DEFAULT 0, start INTEGER NOT NULL DEFAULT 0, "
                    + "duration INTEGER NOT NULL DEFAULT 0, rating INTEGER NOT NULL DEFAULT 0, "
                    + SYNC_COLUMNS + ")",
            "CREATE INDEX lesson_category ON lesson (category_id)",
            "CREATE INDEX lesson_super_lesson ON lesson (super_lesson_id)",
            "CREATE INDEX filecard_lesson ON filecard (lesson_id)",
            "CREATE INDEX choice_filecard ON choice (filecard_id)",
            "CREATE INDEX cloze_input_item_filecard ON cloze_input_item (filecard_id)",
            "CREATE INDEX media_filecard ON media (filecard_id)",
            "CREATE INDEX media_filename ON media (filename)",
            "CREATE INDEX glossary_lesson ON glossary (lesson_id)",
            "CREATE INDEX filecard_statistics_filecard ON filecard_statistics (filecard_id)",
            "CREATE INDEX learn_history_day ON learn_history (date, learn_method_id, exam_ref)",
            // Per lesson and learn method (0 random, 1 long-term, 2 exam): whether the lesson is in
            // the category's learn selection, its cards, its favourite cards, and the sum of its
            // cards' boxes (for the success percentage).
            "CREATE VIEW statistics_overview AS SELECT l.lesson_id, l.category_id, m.learn_method_id, "
                    + "EXISTS (SELECT 1 FROM learn_selection s JOIN learn_selection_lesson sl "
                    + "ON sl.learn_selection_id = s.learn_selection_id WHERE s.deleted = 0 "
                    + "AND s.category_id = l.category_id AND s.learn_method_id = m.learn_method_id "
                    + "AND sl.lesson_id = l.lesson_id) AS in_selection, "
                    + "(SELECT COUNT(*) FROM filecard f WHERE f.deleted = 0 AND f.lesson_id = l.lesson_id) "
                    + "AS filecard_count, "
                    + "(SELECT COUNT(*) FROM filecard f JOIN filecard_user_data u "
                    + "ON u.filecard_id = f.filecard_id AND u.deleted = 0 AND u.favourite = 1 "
                    + "WHERE f.deleted = 0 AND f.lesson_id = l.lesson_id) AS favourite_count, "
                    + "(SELECT IFNULL(SUM(lm.current_box), 0) FROM filecard f JOIN filecard_learn_method lm "
                    + "ON lm.filecard_id = f.filecard_id AND lm.deleted = 0 "
                    + "AND lm.learn_engine_id = m.learn_method_id "
                    + "WHERE f.deleted = 0 AND f.lesson_id = l.lesson_id) AS box_sum "
                    + "FROM lesson l, (SELECT 0 AS learn_method_id UNION ALL SELECT 1 UNION ALL SELECT 2) m "
                    + "WHERE l.deleted = 0 AND l.multimedia = 0"
    };

    public BYDatabaseHelper(Context context) {
        // A null factory selects SQLite's default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction and stores the version only if it
        // succeeds. A failing statement therefore rolls back the whole schema, and onCreate runs
        // again on the next open.
        for (String statement : SCHEMA) {
            // Statements run in array order, so a statement must come after every table it
            // references.
            db.execSQL(statement);
        }
    }

    /**
     * This runs only when the file's stored version is below DATABASE_VERSION. A file with a
     * higher version goes to SQLiteOpenHelper's default onDowngrade instead, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
