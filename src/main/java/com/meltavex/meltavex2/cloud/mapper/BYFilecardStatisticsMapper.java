/*
 * Maps one card's right and wrong answer counts for one hardware id in both directions, converting
 * the card between its local id on the device and its server id under "filecardCloudId".
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYFilecardStatistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card's answer counts on one installation, on the server: {"cloudId","filecardCloudId",
 * "hardwareId","rightAnsweredCount","wrongAnsweredCount",..}.
 */
public class BYFilecardStatisticsMapper extends BYSyncEntityMapper<BYFilecardStatistics> {

    @Override
    protected BYFilecardStatistics read(JSONObject json) throws JSONException {
        BYFilecardStatistics statistics = new BYFilecardStatistics();
        // localId receives the kind "Filecard" and the key holding the server id, and its result
        // becomes the local card id.
        statistics.setFilecardId(localId("Filecard", json, "filecardCloudId"));
        statistics.setHardwareID(optString(json, "hardwareId"));
        // Missing counts read as 0, because optInt falls back to 0.
        statistics.setRightAnsweredCount(json.optInt("rightAnsweredCount"));
        statistics.setWrongAnsweredCount(json.optInt("wrongAnsweredCount"));
        return statistics;
    }

    @Override
    protected void write(BYFilecardStatistics statistics, JSONObject json) throws JSONException {
        // cloudId turns the local card id back into the value sent as "filecardCloudId", mirroring
        // the read side.
        json.put("filecardCloudId", cloudId("Filecard", statistics.getFilecardId()));
        json.put("hardwareId", statistics.getHardwareID());
        json.put("rightAnsweredCount", statistics.getRightAnsweredCount());
        json.put("wrongAnsweredCount", statistics.getWrongAnsweredCount());
    }
}
