/*
 * Builds test fixtures by saving categories, lessons, cards of several kinds, learn-method states
 * and learn selections through the DAOs of MeltaVex2.dataManager(), and reads stored rows back
 * with raw SQL. Creation runs top down: a category, then a lesson that takes the category's id,
 * then cards that take the lesson's id in save. Each creator returns the same instance it passed
 * to its DAO, so later calls read whatever ids were set on it while it was saved. The rows helper
 * opens the database through BYDatabaseHelper and turns each result row into a "|"-joined string,
 * and box builds on it.
 */
package com.meltavex.meltavex2.learning;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stores a logged-in user and cards through the app's DAOs, as the catalog or a sync leaves them. */
public final class LearningData {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private LearningData() {
    }

    public static BYCategory category(String name) {
        BYCategory category = new BYCategory();
        category.setName(name);
        // The lesson helper reads the category id from this same instance after this save.
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);
        return category;
    }

    /** Logs in and stores a category of the name holding a lesson of the name. */
    static BYLesson newLesson(String name) {
        AppTestSupport.storeDemoUser();
        return lesson(category(name), name);
    }

    /**
     * Reads the category back through the DAO by the lesson's category id, so callers need only
     * the lesson.
     */
    static BYCategory categoryOf(BYLesson lesson) {
        return MeltaVex2.dataManager().getCategoryDAO().loadCategoryForId(lesson.getCategoryId());
    }

    /** A top lesson of the category. */
    public static BYLesson lesson(BYCategory category, String name) {
        BYLesson lesson = new BYLesson();
        // The category must already be saved, or the lesson takes whatever id the unsaved category
        // reports.
        lesson.setCategoryId(category.getCategoryId());
        lesson.setName(name);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    public static BYFilecardText text(BYLesson lesson, String question, String answer) {
        BYFilecardText card = new BYFilecardText();
        card.setQuestion(question);
        card.setAnswer(answer);
        // A plain question and answer card; tests find it on the page by its question text.
        return save(lesson, card);
    }

    static BYFilecardText vocab(BYLesson lesson, String word, String translation) {
        BYFilecardText card = new BYFilecardText();
        card.setVocabCard(true);
        // Question and answer are wrapped in span elements of class vocab, so the page holds these
        // spans rather than the bare word.
        card.setQuestion("<span class=\"vocab\">" + word + "</span>");
        card.setAnswer("<span class=\"vocab\">" + translation + "</span>");
        return save(lesson, card);
    }

    /** A multiple-choice card; rights[i] tells whether answers[i] is right. */
    static BYFilecardMultipleChoice choice(BYLesson lesson, String question, String[] answers, boolean[] rights) {
        BYFilecardMultipleChoice card = new BYFilecardMultipleChoice();
        card.setQuestion(question);
        List<BYChoice> choices = new ArrayList<>();
        // The rights array must be at least as long as answers, or indexing throws
        // ArrayIndexOutOfBoundsException; any extra entries are ignored.
        for (int i = 0; i < answers.length; i++) {
            BYChoice choice = new BYChoice();
            choice.setAnswer(answers[i]);
            choice.setRight(rights[i]);
            // For "iron" the explanation is "why iron".
            choice.setExplanation("why " + answers[i]);
            // The order id is the array index, so {"iron","neon","gold"} get 0, 1 and 2.
            choice.setOrderId(i);
            choices.add(choice);
        }
        card.setChoices(choices);
        return save(lesson, card);
    }

    /** A cloze card with one gap per answer: the gap's uuid is "gap" + its index. */
    static BYFilecardCloze cloze(BYLesson lesson, String question, String... gapAnswers) {
        BYFilecardCloze card = new BYFilecardCloze();
        card.setQuestion(question);
        StringBuilder html = new StringBuilder("<p>");
        Map<String, BYClozeInputItem> gaps = new HashMap<>();
        // For ("Paris","Rome") the answer becomes "<p>word 0 <input uuid="gap0"> word 1 <input
        // uuid="gap1"> </p>" with map keys gap0 and gap1; with no answers it is "<p></p>" and the
        // map is empty.
        for (int i = 0; i < gapAnswers.length; i++) {
            html.append("word ").append(i).append(" <input uuid=\"gap").append(i).append("\"> ");
            BYClozeInputItem item = new BYClozeInputItem();
            item.setUuid("gap" + i);
            item.setAnswer(gapAnswers[i]);
            // Keys are the uuids, which differ by index, so no gap overwrites another.
            gaps.put(item.getUuid(), item);
        }
        card.setAnswer(html.append("</p>").toString());
        card.setClozedMap(gaps);
        return save(lesson, card);
    }

    private static <T extends BYFilecard> T save(BYLesson lesson, T card) {
        // The lesson must be saved first so its id is set before the card is stored under it.
        card.setLessonId(lesson.getLessonId());
        MeltaVex2.dataManager().getFilecardDAO().saveFilecard(card);
        return card;
    }

    /** Stores the card as learned under the learn method, into the box at the time. */
    static void learned(int learnMethodId, BYFilecard card, int box, long time) {
        BYFilecardLearnMethod learnMethod = new BYFilecardLearnMethod();
        learnMethod.setFilecardId(card.getFilecardId());
        learnMethod.setLearnEngineId(learnMethodId);
        learnMethod.setCurrentBox(box);
        learnMethod.setActive(true);
        learnMethod.setLastLearned(time);
        // Writes through updateFilecardLearnMethod with the state marked active and the given box
        // and last-learned time.
        MeltaVex2.dataManager().getFilecardLearnMethodDAO().updateFilecardLearnMethod(learnMethod);
    }

    /** Stores the lessons as the category's learn selection for the learn method. */
    public static void select(BYCategory category, int learnMethodId, BYLesson... lessons) {
        // Loads the stored selection, then replaces its lesson ids wholesale with the given
        // lessons in argument order; with no lessons the list is empty.
        BYLearnSelection selection = MeltaVex2.dataManager().getLearnSelectionDAO()
                .loadLearnSelection(category, learnMethodId);
        List<Long> ids = new ArrayList<>();
        for (BYLesson lesson : lessons) {
            ids.add(lesson.getLessonId());
        }
        selection.setLessonIds(ids);
        MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(selection);
    }

    static List<Long> selection(BYCategory category, int learnMethodId) {
        return MeltaVex2.dataManager().getLearnSelectionDAO().loadLearnSelection(category, learnMethodId)
                .getLessonIds();
    }

    /** The card's box under the learn method, or "none" before its first answer. */
    static String box(int learnMethodId, BYFilecard card) {
        // The box comes back as a string because rows turns every column into text; if several
        // rows match, only the first is used.
        List<String> rows = rows("SELECT current_box FROM filecard_learn_method WHERE learn_engine_id = ? "
                + "AND filecard_id = ?", learnMethodId, card.getFilecardId());
        return rows.isEmpty() ? "none" : rows.get(0);
    }

    /** The rows the query finds, each as its columns joined by "|". */
    static List<String> rows(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Turns ints and longs into decimal strings for rawQuery's selection arguments; a null
            // argument becomes "null".
            values[i] = String.valueOf(args[i]);
        }
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new BYDatabaseHelper(MeltaVex2.applicationContext).getReadableDatabase();
        // Try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db.rawQuery(sql, values)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // The separator goes only between columns, so a row of 1 and 0 becomes "1|0";
                    // a NULL column appends as "null".
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
