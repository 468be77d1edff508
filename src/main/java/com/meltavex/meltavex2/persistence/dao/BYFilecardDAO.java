/*
 * Loads and stores cards in the filecard table together with their children: choices for
 * multiple-choice cards and gap answers for cloze cards. Every card query runs through
 * SELECT_FILECARD, which left-joins the user's card data for the favourite flag, and through read,
 * which picks the card subclass from the type column. Writes run in transactions so that a card
 * and its children land together, and storeFilecard removes the stored children of a downloaded
 * card before writing the new ones. Deletion only marks the card, its children and its media for
 * the next sync.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cards of the lessons with their choices (multiple choice) and gap answers (cloze). Cards
 * of a lesson come in their order, then by id, so paging is stable.
 */
public class BYFilecardDAO extends BYAbstractDAO {

    /** Cards with their favourite flag from the user's card data. */
    private static final String SELECT_FILECARD = "SELECT f.*, IFNULL(u.favourite, 0) AS favourite "
            + "FROM filecard f LEFT JOIN filecard_user_data u "
            + "ON u.filecard_id = f.filecard_id AND u.deleted = 0 ";
    /**
     * Cards with equal order_id fall back to their id, so LIMIT and OFFSET pages neither repeat
     * nor skip cards between calls while the table is unchanged.
     */
    private static final String ORDER = " ORDER BY f.order_id, f.filecard_id";

    public BYFilecardDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    public List<BYFilecard> loadFilecards(BYLesson lesson) {
        // Children are not loaded here: multiple-choice cards come back without their choices and
        // cloze cards without their gap answers.
        return loadList(SELECT_FILECARD + "WHERE f.lesson_id = ? AND f.deleted = 0" + ORDER,
                args(lesson.getLessonId()));
    }

    /** One page of the lesson's cards. */
    public List<BYFilecard> loadFilecards(BYLesson lesson, int limit, int offset) {
        // All arguments are bound as strings, and the CASTs turn them back into integers for LIMIT
        // and OFFSET. For example, limit 20 with offset 40 returns cards 41 to 60 of the lesson,
        // which is the third page of twenty.
        return loadList(SELECT_FILECARD + "WHERE f.lesson_id = ? AND f.deleted = 0" + ORDER
                        + " LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                args(lesson.getLessonId(), limit, offset));
    }

    /** The card of its type (a multiple-choice card with its choices), or null. */
    public BYFilecard loadFilecardForId(long filecardId) {
        List<BYFilecard> cards = loadList(SELECT_FILECARD + "WHERE f.filecard_id = ? AND f.deleted = 0",
                args(filecardId));
        // Returns null for an unknown or deleted id.
        if (cards.isEmpty()) {
            return null;
        }
        BYFilecard card = cards.get(0);
        // Only choices are attached; a cloze card is returned without its gap answers.
        if (card instanceof BYFilecardMultipleChoice) {
            ((BYFilecardMultipleChoice) card).setChoices(loadChoices((BYFilecardMultipleChoice) card));
        }
        return card;
    }

    /** The ids of the cards of the given card's lesson, in list order (the preview's pages). */
    public List<Integer> loadAllIdsFromFileCardId(long filecardId) {
        List<Integer> ids = new ArrayList<>();
        // The subquery finds the given card's lesson, and the result keeps the same order as the
        // paged loads. Whether the given card itself is deleted is not checked. An unknown id
        // makes the subquery NULL, and the comparison with NULL matches nothing, so the list is
        // empty.
        for (Long id : queryLongs("SELECT f.filecard_id FROM filecard f WHERE f.deleted = 0 AND f.lesson_id = "
                + "(SELECT lesson_id FROM filecard WHERE filecard_id = ?)" + ORDER, args(filecardId))) {
            // intValue keeps only the low 32 bits, so the result is exact only for ids up to
            // Integer.MAX_VALUE.
            ids.add(id.intValue());
        }
        return ids;
    }

    public List<BYChoice> loadChoices(BYFilecardMultipleChoice filecard) {
        List<BYChoice> choices = new ArrayList<>();
        // Choices are ordered by order_id and then by id, so choices with equal order values keep
        // a fixed order.
        Cursor c = db().rawQuery("SELECT * FROM choice WHERE filecard_id = ? AND deleted = 0 "
                + "ORDER BY order_id, choice_id", args(filecard.getFilecardId()));
        try {
            while (c.moveToNext()) {
                BYChoice choice = new BYChoice();
                choice.setChoiceId(getLong(c, "choice_id"));
                choice.setFilecardId(getLong(c, "filecard_id"));
                choice.setAnswer(getString(c, "answer"));
                choice.setExplanation(getString(c, "explanation"));
                choice.setRight(getBoolean(c, "is_right"));
                choice.setOrderId(getInt(c, "order_id"));
                readSyncColumns(c, choice);
                choices.add(choice);
            }
        } finally {
            c.close();
        }
        return choices;
    }

    /**
     * The gap answers of a cloze card, keyed by the gap's uuid (a String). The map is raw because
     * callers assign it to differently typed maps.
     */
    @SuppressWarnings("rawtypes")
    public Map loadClozeInputItems(BYFilecardCloze filecard) {
        // A HashMap keeps no order of the gaps. If two rows share a uuid, the one read later
        // replaces the earlier one.
        Map<String, BYClozeInputItem> items = new HashMap<>();
        Cursor c = db().rawQuery("SELECT * FROM cloze_input_item WHERE filecard_id = ? AND deleted = 0",
                args(filecard.getFilecardId()));
        try {
            while (c.moveToNext()) {
                BYClozeInputItem item = new BYClozeInputItem();
                item.setClozeInputItemId(getLong(c, "cloze_input_item_id"));
                item.setFilecardId(getLong(c, "filecard_id"));
                item.setUuid(getString(c, "uuid"));
                item.setAnswer(getString(c, "answer"));
                readSyncColumns(c, item);
                items.put(item.getUuid(), item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Cards the user can learn: not deleted, in a lesson and category that are not deleted. */
    public int loadActiveCardCount() {
        // The inner joins also drop cards whose lesson or category row does not exist, besides
        // those marked deleted.
        return (int) queryLong("SELECT COUNT(*) FROM filecard f JOIN lesson l ON l.lesson_id = f.lesson_id "
                + "JOIN category c ON c.category_id = l.category_id "
                + "WHERE f.deleted = 0 AND l.deleted = 0 AND c.deleted = 0");
    }

    /** Whether no card was ever stored (a first sync then loads everything). */
    public boolean isTableEmpty() {
        // Deleted rows are counted too, so a table that holds only deleted cards is not empty.
        return queryLong("SELECT COUNT(*) FROM filecard") == 0;
    }

    /** Stores the card's first statistics row and sets its id. */
    public void saveStatisticToFilecard(BYFilecardStatistics statistics) {
        // Hands the insert to BYFilecardStatisticsDAO, using this DAO's database.
        BYFilecardStatisticsDAO.insert(db(), statistics);
    }

    /** Inserts the card with its choices or gap answers and sets the new ids. */
    public void saveFilecard(BYFilecard filecard) {
        // If a child insert throws, the card insert rolls back with it, so no card is left without
        // its children.
        db().beginTransaction();
        try {
            // The new id must be set before saveChildren, which copies it into each child.
            filecard.setFilecardId(db().insertOrThrow("filecard", null, values(filecard)));
            saveChildren(filecard);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /** Writes the card's fields; new choices or gap answers (id 0) are inserted. */
    public void updateFilecard(BYFilecard filecard) {
        db().beginTransaction();
        try {
            // Only the children present on the object are written afterwards; stored children the
            // object lacks stay in the table untouched.
            db().update("filecard", values(filecard), "filecard_id = ?", args(filecard.getFilecardId()));
            saveChildren(filecard);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /** The cards changed here since the last upload (not deleted), with their choices or gap answers. */
    public List<BYFilecard> loadChangedFilecards() {
        // Each card's children are then loaded with one extra query per card.
        List<BYFilecard> cards = loadList(SELECT_FILECARD + "WHERE f.changed = 1 AND f.deleted = 0" + ORDER,
                new String[0]);
        for (BYFilecard card : cards) {
            if (card instanceof BYFilecardMultipleChoice) {
                ((BYFilecardMultipleChoice) card).setChoices(loadChoices((BYFilecardMultipleChoice) card));
            } else if (card instanceof BYFilecardCloze) {
                ((BYFilecardCloze) card).setClozedMap(loadClozeInputItems((BYFilecardCloze) card));
            }
        }
        return cards;
    }

    /** Stores a downloaded card: a new one (id 0) is inserted, else its choices or gap answers are replaced. */
    public void storeFilecard(BYFilecard filecard) {
        // Id 0 means the card has no local row yet.
        if (filecard.getFilecardId() == 0) {
            saveFilecard(filecard);
            return;
        }
        String[] id = args(filecard.getFilecardId());
        db().beginTransaction();
        try {
            // These are real deletes, not deletion marks, so children the download no longer holds
            // disappear; updateFilecard then writes the ones the card carries.
            db().delete("choice", "filecard_id = ?", id);
            db().delete("cloze_input_item", "filecard_id = ?", id);
            // updateFilecard opens a nested transaction inside this one. SQLite on Android commits
            // nested transactions only with the outer one, so the deletes and the rewrite succeed
            // or fail together.
            updateFilecard(filecard);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /** Marks the card and its choices, gap answers and media deleted, for the next sync. */
    public void deleteFilecard(BYFilecard filecard) {
        markDeleted(filecard.getFilecardId());
    }

    /**
     * Package-private so that other DAOs in this package can mark a card with the same steps. It
     * opens no transaction itself, so its four updates are atomic only inside a caller's
     * transaction.
     */
    void markDeleted(long filecardId) {
        String[] id = args(filecardId);
        // The card is marked even if it is already deleted; children and media are marked only
        // while they are still live, so their old deletion times stay.
        db().update("filecard", deletionMark(), "filecard_id = ?", id);
        db().update("choice", deletionMark(), "filecard_id = ? AND deleted = 0", id);
        db().update("cloze_input_item", deletionMark(), "filecard_id = ? AND deleted = 0", id);
        db().update("media", deletionMark(), "filecard_id = ? AND deleted = 0", id);
    }

    /**
     * Each child first gets the card's id, so the children of a newly inserted card point at its
     * new row.
     */
    private void saveChildren(BYFilecard filecard) {
        if (filecard instanceof BYFilecardMultipleChoice) {
            for (BYChoice choice : ((BYFilecardMultipleChoice) filecard).getChoices()) {
                choice.setFilecardId(filecard.getFilecardId());
                ContentValues values = new ContentValues();
                values.put("filecard_id", choice.getFilecardId());
                values.put("answer", choice.getAnswer());
                values.put("explanation", choice.getExplanation());
                values.put("is_right", choice.isRight() ? 1 : 0);
                values.put("order_id", choice.getOrderId());
                putSyncColumns(values, choice);
                // An id above 0 means a stored row is updated. Otherwise a row is inserted and its
                // id is written back to the choice.
                if (choice.getChoiceId() > 0) {
                    db().update("choice", values, "choice_id = ?", args(choice.getChoiceId()));
                } else {
                    choice.setChoiceId(db().insertOrThrow("choice", null, values));
                }
            }
        } else if (filecard instanceof BYFilecardCloze) {
            // Map values are cast to BYClozeInputItem; a value of any other type throws
            // ClassCastException.
            for (Object value : ((BYFilecardCloze) filecard).getClozedMap().values()) {
                BYClozeInputItem item = (BYClozeInputItem) value;
                item.setFilecardId(filecard.getFilecardId());
                ContentValues values = new ContentValues();
                values.put("filecard_id", item.getFilecardId());
                values.put("uuid", item.getUuid());
                values.put("answer", item.getAnswer());
                putSyncColumns(values, item);
                if (item.getClozeInputItemId() > 0) {
                    db().update("cloze_input_item", values, "cloze_input_item_id = ?",
                            args(item.getClozeInputItemId()));
                } else {
                    item.setClozeInputItemId(db().insertOrThrow("cloze_input_item", null, values));
                }
            }
        }
    }

    /**
     * Used for both insert and update, with no filecard_id in the values. A multiple-choice card
     * writes no answer column, so on update the stored answer stays; a cloze card also writes its
     * two flags.
     */
    private static ContentValues values(BYFilecard filecard) {
        ContentValues values = new ContentValues();
        values.put("lesson_id", filecard.getLessonId());
        // A null lesson cloud id is left out, so an update keeps the stored one.
        putCloudId(values, "lesson_cloud_id", filecard.getLessonCloudId());
        values.put("type", filecard.getType());
        values.put("question", filecard.getQuestion());
        values.put("crib", filecard.getCrib());
        values.put("vocab_card", filecard.isVocabCard() ? 1 : 0);
        values.put("shared", filecard.isShared() ? 1 : 0);
        values.put("order_id", filecard.getOrderId());
        if (filecard instanceof BYFilecardText) {
            values.put("answer", ((BYFilecardText) filecard).getAnswer());
        } else if (filecard instanceof BYFilecardCloze) {
            BYFilecardCloze cloze = (BYFilecardCloze) filecard;
            values.put("answer", cloze.getAnswer());
            values.put("pretend_possible_answers", cloze.isPretendPossibleAnswers() ? 1 : 0);
            values.put("casesensitive", cloze.isCasesensitive() ? 1 : 0);
        }
        putSyncColumns(values, filecard);
        return values;
    }

    private List<BYFilecard> loadList(String sql, String[] args) {
        List<BYFilecard> cards = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                cards.add(read(c));
            }
        } finally {
            c.close();
        }
        return cards;
    }

    private static BYFilecard read(Cursor c) {
        BYFilecard card;
        // Any type value other than multiple choice or cloze, including an unknown one, is read as
        // a text card.
        switch (getInt(c, "type")) {
            case BYFilecard.TYPE_MULTIPLE_CHOICE:
                card = new BYFilecardMultipleChoice();
                break;
            case BYFilecard.TYPE_CLOZE:
                BYFilecardCloze cloze = new BYFilecardCloze();
                cloze.setAnswer(getString(c, "answer"));
                cloze.setPretendPossibleAnswers(getBoolean(c, "pretend_possible_answers"));
                cloze.setCasesensitive(getBoolean(c, "casesensitive"));
                card = cloze;
                break;
            default:
                BYFilecardText text = new BYFilecardText();
                text.setAnswer(getString(c, "answer"));
                card = text;
                break;
        }
        card.setFilecardId(getLong(c, "filecard_id"));
        card.setLessonId(getLong(c, "lesson_id"));
        card.setLessonCloudId(getLongOrNull(c, "lesson_cloud_id"));
        card.setQuestion(getString(c, "question"));
        card.setCrib(getString(c, "crib"));
        card.setVocabCard(getBoolean(c, "vocab_card"));
        card.setShared(getBoolean(c, "shared"));
        card.setOrderId(getInt(c, "order_id"));
        // The value comes from the joined user data; IFNULL makes it 0 when the card has no live
        // user-data row.
        card.setFavourite(getBoolean(c, "favourite"));
        readSyncColumns(c, card);
        return card;
    }
}
