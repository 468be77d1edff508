/*
 * Maps a day's learning record to and from server JSON field by field, with each JSON key matched
 * to one model property so that a record written here reads back the same; the base mapper adds
 * the cloud id, deletion mark and change time.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYLearnHistory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A day's learning under a learn method on the server: {"cloudId","date","learnMethodId","examRef",
 * "rightAnsweredCount","wrongAnsweredCount","duration","durationMs","hardwareId",..}.
 */
public class BYLearnHistoryMapper extends BYSyncEntityMapper<BYLearnHistory> {

    @Override
    protected BYLearnHistory read(JSONObject json) throws JSONException {
        BYLearnHistory history = new BYLearnHistory();
        // The opt getters default missing numbers to 0, so an incomplete server record still
        // reads; for example, a record with no durationMs gives 0 rather than an error.
        history.setDate(json.optLong("date"));
        history.setLearnMethodId(json.optInt("learnMethodId"));
        history.setExam_ref(json.optLong("examRef"));
        history.setRightAnsweredCount(json.optInt("rightAnsweredCount"));
        history.setWrongAnsweredCount(json.optInt("wrongAnsweredCount"));
        history.setDuration(json.optLong("duration"));
        history.setDuration_ms(json.optLong("durationMs"));
        history.setHardwareID(optString(json, "hardwareId"));
        return history;
    }

    @Override
    protected void write(BYLearnHistory history, JSONObject json) throws JSONException {
        json.put("date", history.getDate());
        json.put("learnMethodId", history.getLearnMethodId());
        json.put("examRef", history.getExam_ref());
        json.put("rightAnsweredCount", history.getRightAnsweredCount());
        json.put("wrongAnsweredCount", history.getWrongAnsweredCount());
        json.put("duration", history.getDuration());
        json.put("durationMs", history.getDuration_ms());
        // A null hardware id removes the key, since org.json's put drops null values; reading it
        // back then yields null again.
        json.put("hardwareId", history.getHardwareID());
    }
}
