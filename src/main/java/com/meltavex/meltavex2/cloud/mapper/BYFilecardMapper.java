/*
 * Builds the card subclass from the "type" field, filling the fields of that kind first and then
 * the ones all cards share, and writes a card back by checking its class with instanceof. Reading
 * and writing use the same keys, so a card of one of the three handled classes keeps its
 * kind-specific fields when written and read back.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card on the server: {"cloudId","lessonCloudId","type" (BYFilecard.TYPE_*),"question","answer",
 * "crib","vocabCard","shared","orderId",..}; a multiple-choice card adds "choices"
 * [{"answer","explanation","right","orderId"}], a cloze card "pretendPossibleAnswers",
 * "casesensitive" and its gaps [{"uuid","answer"}].
 */
public class BYFilecardMapper extends BYSyncEntityMapper<BYFilecard> {

    @Override
    protected BYFilecard read(JSONObject json) throws JSONException {
        BYFilecard card;
        // optInt gives 0 when "type" is missing or not a number, so such a card falls to the
        // default branch unless one of the constants is 0.
        switch (json.optInt("type")) {
            case BYFilecard.TYPE_MULTIPLE_CHOICE:
                List<BYChoice> choices = new ArrayList<>();
                JSONArray choiceArray = json.optJSONArray("choices");
                // A missing "choices" array leaves the card with an empty choice list rather than
                // null.
                for (int i = 0; choiceArray != null && i < choiceArray.length(); i++) {
                    // Each choice must be a JSON object, or getJSONObject throws and the whole
                    // card fails to read.
                    JSONObject item = choiceArray.getJSONObject(i);
                    BYChoice choice = new BYChoice();
                    choice.setAnswer(optString(item, "answer"));
                    choice.setExplanation(optString(item, "explanation"));
                    choice.setRight(item.optBoolean("right"));
                    choice.setOrderId(item.optInt("orderId"));
                    choices.add(choice);
                }
                BYFilecardMultipleChoice multipleChoice = new BYFilecardMultipleChoice();
                multipleChoice.setChoices(choices);
                card = multipleChoice;
                break;
            case BYFilecard.TYPE_CLOZE:
                Map<String, BYClozeInputItem> gaps = new HashMap<>();
                JSONArray gapArray = json.optJSONArray("gaps");
                for (int i = 0; gapArray != null && i < gapArray.length(); i++) {
                    BYClozeInputItem gap = new BYClozeInputItem();
                    gap.setUuid(optString(gapArray.getJSONObject(i), "uuid"));
                    gap.setAnswer(optString(gapArray.getJSONObject(i), "answer"));
                    // Gaps are keyed by their uuid, so two gaps sharing a uuid keep only the later
                    // one.
                    gaps.put(gap.getUuid(), gap);
                }
                BYFilecardCloze cloze = new BYFilecardCloze();
                cloze.setAnswer(optString(json, "answer"));
                cloze.setPretendPossibleAnswers(json.optBoolean("pretendPossibleAnswers"));
                cloze.setCasesensitive(json.optBoolean("casesensitive"));
                cloze.setClozedMap(gaps);
                card = cloze;
                break;
            // Every type other than multiple choice and cloze, including unknown ones, is read as
            // a plain text card with just an answer.
            default:
                BYFilecardText text = new BYFilecardText();
                text.setAnswer(optString(json, "answer"));
                card = text;
                break;
        }
        // The lesson is kept twice: the server id as read, and the local id localId derives from
        // the same key.
        card.setLessonCloudId(optLong(json, "lessonCloudId"));
        card.setLessonId(localId("Lesson", json, "lessonCloudId"));
        card.setQuestion(optString(json, "question"));
        card.setCrib(optString(json, "crib"));
        card.setVocabCard(json.optBoolean("vocabCard"));
        card.setShared(json.optBoolean("shared"));
        card.setOrderId(json.optInt("orderId"));
        return card;
    }

    @Override
    protected void write(BYFilecard card, JSONObject json) throws JSONException {
        json.put("lessonCloudId", cloudId("Lesson", card.getLessonId()));
        json.put("type", card.getType());
        json.put("question", card.getQuestion());
        json.put("crib", card.getCrib());
        json.put("vocabCard", card.isVocabCard());
        json.put("shared", card.isShared());
        json.put("orderId", card.getOrderId());
        // The instanceof checks pick the kind-specific fields; a card of none of these classes is
        // written with the shared fields only.
        if (card instanceof BYFilecardText) {
            json.put("answer", ((BYFilecardText) card).getAnswer());
        } else if (card instanceof BYFilecardMultipleChoice) {
            JSONArray choices = new JSONArray();
            // getChoices must return a list, even an empty one, for the loop to run.
            for (BYChoice choice : ((BYFilecardMultipleChoice) card).getChoices()) {
                choices.put(new JSONObject().put("answer", choice.getAnswer())
                        .put("explanation", choice.getExplanation()).put("right", choice.isRight())
                        .put("orderId", choice.getOrderId()));
            }
            json.put("choices", choices);
        } else if (card instanceof BYFilecardCloze) {
            BYFilecardCloze cloze = (BYFilecardCloze) card;
            JSONArray gaps = new JSONArray();
            // Gaps are written in the order the map returns its values, not in any order stored on
            // the card.
            for (Object value : cloze.getClozedMap().values()) {
                BYClozeInputItem gap = (BYClozeInputItem) value;
                // Each gap goes out as its uuid and answer only, the same two keys the read side
                // takes back.
                gaps.put(new JSONObject().put("uuid", gap.getUuid()).put("answer", gap.getAnswer()));
            }
            json.put("answer", cloze.getAnswer());
            json.put("pretendPossibleAnswers", cloze.isPretendPossibleAnswers());
            json.put("casesensitive", cloze.isCasesensitive());
            json.put("gaps", gaps);
        }
    }
}
