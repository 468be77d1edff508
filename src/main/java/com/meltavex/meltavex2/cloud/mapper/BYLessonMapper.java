/*
 * Maps lessons, which hang under categories and super lessons, to and from server JSON; reading
 * keeps the raw category and super lesson cloud ids beside their resolved local ids, so the
 * reference survives when the referenced row is not stored yet.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYLesson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lesson on the server: {"cloudId","categoryCloudId","superLessonCloudId" (none at the top),
 * "name","orderId","mediaName","multimedia","learnGroupExamRef",..}. A downloaded lesson whose
 * super lesson is not stored yet gets super lesson id -1 until it is linked.
 */
public class BYLessonMapper extends BYSyncEntityMapper<BYLesson> {

    @Override
    protected BYLesson read(JSONObject json) throws JSONException {
        BYLesson lesson = new BYLesson();
        lesson.setCategoryCloudId(optLong(json, "categoryCloudId"));
        lesson.setCategoryId(localId("Category", json, "categoryCloudId"));
        lesson.setSuperLessonCloudId(optLong(json, "superLessonCloudId"));
        long superLessonId = localId("Lesson", json, "superLessonCloudId");
        // There are three cases: no superLessonCloudId gives 0 (top level); cloud id 42 stored as
        // local 7 gives 7; cloud id 42 not stored resolves to 0 and becomes -1, which tells it
        // apart from a top lesson.
        lesson.setSuperLessonId(superLessonId == 0 && lesson.getSuperLessonCloudId() != null ? -1 : superLessonId);
        lesson.setName(optString(json, "name"));
        lesson.setOrderId(json.optInt("orderId"));
        lesson.setMediaName(optString(json, "mediaName"));
        lesson.setMultimedia(json.optBoolean("multimedia"));
        lesson.setLearnGroupExam_ref(json.optLong("learnGroupExamRef"));
        return lesson;
    }

    @Override
    protected void write(BYLesson lesson, JSONObject json) throws JSONException {
        json.put("categoryCloudId", cloudId("Category", lesson.getCategoryId()));
        // A super lesson id of 0 means top level and drops the key, since org.json removes null
        // values; otherwise the super lesson's cloud id is sent.
        json.put("superLessonCloudId", lesson.getSuperLessonId() == 0 ? null : cloudId("Lesson", lesson.getSuperLessonId()));
        json.put("name", lesson.getName());
        json.put("orderId", lesson.getOrderId());
        json.put("mediaName", lesson.getMediaName());
        json.put("multimedia", lesson.isMultimedia());
        json.put("learnGroupExamRef", lesson.getLearnGroupExam_ref());
    }
}
