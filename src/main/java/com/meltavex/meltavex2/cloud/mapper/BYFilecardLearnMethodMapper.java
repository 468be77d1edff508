/*
 * Maps a card's learn-method state both ways: reading turns the server card id into a local one
 * through localId, writing turns the local id back through cloudId, and the other four fields copy
 * across unchanged.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYFilecardLearnMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card's state under a learn method on the server: {"cloudId","filecardCloudId","learnEngineId",
 * "currentBox","active","lastLearned",..}.
 */
public class BYFilecardLearnMethodMapper extends BYSyncEntityMapper<BYFilecardLearnMethod> {

    @Override
    protected BYFilecardLearnMethod read(JSONObject json) throws JSONException {
        BYFilecardLearnMethod learnMethod = new BYFilecardLearnMethod();
        learnMethod.setFilecardId(localId("Filecard", json, "filecardCloudId"));
        // optInt, optBoolean and optLong fall back to 0, false and 0, so a missing key reads as
        // the first box, inactive and never learned at time 0.
        learnMethod.setLearnEngineId(json.optInt("learnEngineId"));
        learnMethod.setCurrentBox(json.optInt("currentBox"));
        learnMethod.setActive(json.optBoolean("active"));
        learnMethod.setLastLearned(json.optLong("lastLearned"));
        return learnMethod;
    }

    @Override
    protected void write(BYFilecardLearnMethod learnMethod, JSONObject json) throws JSONException {
        json.put("filecardCloudId", cloudId("Filecard", learnMethod.getFilecardId()));
        json.put("learnEngineId", learnMethod.getLearnEngineId());
        json.put("currentBox", learnMethod.getCurrentBox());
        json.put("active", learnMethod.isActive());
        json.put("lastLearned", learnMethod.getLastLearned());
    }
}
