/*
 * Maps a card's per-user favourite flag to and from server JSON; the base mapper adds the cloud
 * id, deletion mark and change time around these overrides.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYFilecardUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's data of a card on the server: {"cloudId","filecardCloudId","favourite",..}.
 */
public class BYFilecardUserDataMapper extends BYSyncEntityMapper<BYFilecardUserData> {

    @Override
    protected BYFilecardUserData read(JSONObject json) throws JSONException {
        BYFilecardUserData userData = new BYFilecardUserData();
        userData.setFilecardId(localId("Filecard", json, "filecardCloudId"));
        userData.setFavourite(json.optBoolean("favourite"));
        return userData;
    }

    @Override
    protected void write(BYFilecardUserData userData, JSONObject json) throws JSONException {
        // When the card has no cloud id yet, cloudId gives null and org.json's put drops the key
        // instead of sending a null.
        json.put("filecardCloudId", cloudId("Filecard", userData.getFilecardId()));
        json.put("favourite", userData.isFavourite());
    }
}
