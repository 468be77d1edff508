/*
 * Maps a media file's record to and from server JSON; the card link is optional and is translated
 * between local and cloud ids, while the other fields are plain strings, where a missing or null
 * key reads as null.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYMedia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media file's record on the server: {"cloudId","filecardCloudId" (none for a media lesson's
 * e-book or video),"filename","originalName","type","cardSection",..}. The file itself goes by
 * /Media/{cloudId}/File.
 */
public class BYMediaMapper extends BYSyncEntityMapper<BYMedia> {

    @Override
    protected BYMedia read(JSONObject json) throws JSONException {
        BYMedia media = new BYMedia();
        media.setFilecardId(localId("Filecard", json, "filecardCloudId"));
        media.setFilename(optString(json, "filename"));
        media.setOriginalName(optString(json, "originalName"));
        media.setType(optString(json, "type"));
        media.setCardSection(optString(json, "cardSection"));
        return media;
    }

    @Override
    protected void write(BYMedia media, JSONObject json) throws JSONException {
        // A media without a card has filecard id 0, so the key is left out (put drops null), and
        // reading it back gives 0 again.
        json.put("filecardCloudId", media.getFilecardId() == 0 ? null : cloudId("Filecard", media.getFilecardId()));
        json.put("filename", media.getFilename());
        json.put("originalName", media.getOriginalName());
        json.put("type", media.getType());
        json.put("cardSection", media.getCardSection());
    }
}
