/*
 * Maps a learn selection (a category, a learn method and a list of lessons) to and from server
 * JSON, translating every lesson and category reference between local and cloud ids through the
 * sync DAO.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYLearnSelection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A learn selection on the server: {"cloudId","categoryCloudId","learnMethodId",
 * "lessonCloudIds":[..],..}. Lessons not stored here are left out.
 */
public class BYLearnSelectionMapper extends BYSyncEntityMapper<BYLearnSelection> {

    @Override
    protected BYLearnSelection read(JSONObject json) throws JSONException {
        BYLearnSelection selection = new BYLearnSelection();
        selection.setCategoryId(localId("Category", json, "categoryCloudId"));
        selection.setLearnMethodId(json.optInt("learnMethodId"));
        List<Long> lessonIds = new ArrayList<>();
        // A missing array ends the loop at once, so the selection gets an empty lesson list.
        JSONArray lessons = json.optJSONArray("lessonCloudIds");
        for (int i = 0; lessons != null && i < lessons.length(); i++) {
            // Items are resolved here one by one, as the localId helper reads only named keys; for
            // example, cloud ids [5, 9], where 9 resolves to 0, give one lesson.
            long lessonId = MeltaVex2.dataManager().getSyncDAO().loadLocalId("Lesson", lessons.getLong(i));
            if (lessonId != 0) {
                lessonIds.add(lessonId);
            }
        }
        selection.setLessonIds(lessonIds);
        return selection;
    }

    @Override
    protected void write(BYLearnSelection selection, JSONObject json) throws JSONException {
        JSONArray lessons = new JSONArray();
        for (Long lessonId : selection.getLessonIds()) {
            // Lessons not yet uploaded have no cloud id and are left out of the array rather than
            // sent as null.
            Long cloudId = cloudId("Lesson", lessonId);
            if (cloudId != null) {
                lessons.put(cloudId);
            }
        }
        json.put("categoryCloudId", cloudId("Category", selection.getCategoryId()));
        json.put("learnMethodId", selection.getLearnMethodId());
        json.put("lessonCloudIds", lessons);
    }
}
