/*
 * Writes an answer's details into the given JSON object under four keys, one per getter; it
 * overrides only writing, since the details are uploaded.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYAnswerStatisticsDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of an answer, as uploaded: {"answerStatisticsUuid","boxAfterAnswer","firstLearn",
 * "learnSessionStatisticUuid"}.
 */
public class BYAnswerStatisticsDetailsMapper extends BYSyncEntityMapper<BYAnswerStatisticsDetails> {

    @Override
    protected void write(BYAnswerStatisticsDetails details, JSONObject json) throws JSONException {
        json.put("answerStatisticsUuid", details.getAnswerStatisticsUuid());
        json.put("boxAfterAnswer", details.getBoxAfterAnswer());
        json.put("firstLearn", details.getFirstLearn());
        json.put("learnSessionStatisticUuid", details.getLearnSessionStatisticUuid());
    }
}
