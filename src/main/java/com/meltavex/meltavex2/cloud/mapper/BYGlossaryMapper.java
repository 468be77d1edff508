package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYGlossary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A glossary entry of a lesson on the server: {"cloudId","lessonCloudId","term","definition" (HTML),..}.
 * Entries come from the lessons' authors, so the app only downloads them.
 */
public class BYGlossaryMapper extends BYSyncEntityMapper<BYGlossary> {

    @Override
    protected BYGlossary read(JSONObject json) throws JSONException {
        BYGlossary entry = new BYGlossary();
        entry.setLessonId(localId("Lesson", json, "lessonCloudId"));
        entry.setTerm(optString(json, "term"));
        entry.setDefinition(optString(json, "definition"));
        return entry;
    }
}
