/*
 * Maps a setting made of a key and an integer value to and from server JSON.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A setting on the server: {"cloudId","key","value" (an int),..}.
 */
public class BYSettingMapper extends BYSyncEntityMapper<BYSetting> {

    @Override
    protected BYSetting read(JSONObject json) throws JSONException {
        BYSetting setting = new BYSetting();
        setting.setKey(optString(json, "key"));
        // isNull is also true for a missing key, so both an absent value and a JSON null give
        // null; getInt throws JSONException for a value that is not numeric.
        setting.setValue(json.isNull("value") ? null : json.getInt("value"));
        return setting;
    }

    @Override
    protected void write(BYSetting setting, JSONObject json) throws JSONException {
        json.put("key", setting.getKey());
        json.put("value", setting.getValue());
    }
}
