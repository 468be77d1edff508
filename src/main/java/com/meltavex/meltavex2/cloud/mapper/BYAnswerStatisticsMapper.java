/*
 * Writes one learning answer into the given JSON object for upload; the card and lesson are sent
 * under the values cloudId derives from their local ids and entity kinds.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYAnswerStatistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer given while learning, as uploaded: {"uuid","filecardCloudId","lessonCloudId",
 * "learningMethodId","currentBox","startTime","answerTime","rightAnswer" (absent when not
 * judged),"hardwareId"}.
 */
public class BYAnswerStatisticsMapper extends BYSyncEntityMapper<BYAnswerStatistics> {

    @Override
    protected void write(BYAnswerStatistics statistics, JSONObject json) throws JSONException {
        json.put("uuid", statistics.getUuid());
        json.put("filecardCloudId", cloudId("Filecard", statistics.getFilecardId()));
        json.put("lessonCloudId", cloudId("Lesson", statistics.getLessonId()));
        json.put("learningMethodId", statistics.getLearningMethodId());
        json.put("currentBox", statistics.getCurrentBox());
        json.put("startTime", statistics.getStartTime());
        json.put("answerTime", statistics.getAnswerTime());
        // org.json's put removes a key whose value is null, which is how a missing judgement
        // leaves "rightAnswer" out.
        json.put("rightAnswer", statistics.getRightAnswer());
        json.put("hardwareId", statistics.getHardwareID());
    }
}
