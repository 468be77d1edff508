/*
 * Writes a finished learning session's record as JSON for upload; with no read override,
 * entityFromJSON on this mapper reaches the base read and throws UnsupportedOperationException.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYLearnSessionStatistic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A learning session's record, as uploaded: {"uuid","learnMethodId","variantId","start","duration","rating"}.
 */
public class BYLearnSessionStatisticMapper extends BYSyncEntityMapper<BYLearnSessionStatistic> {

    @Override
    protected void write(BYLearnSessionStatistic statistic, JSONObject json) throws JSONException {
        // These keys are the whole payload besides the cloud id the base mapper puts first.
        json.put("uuid", statistic.getUuid());
        json.put("learnMethodId", statistic.getLearnMethodId());
        json.put("variantId", statistic.getVariantId());
        json.put("start", statistic.getStart());
        json.put("duration", statistic.getDuration());
        json.put("rating", statistic.getRating());
    }
}
