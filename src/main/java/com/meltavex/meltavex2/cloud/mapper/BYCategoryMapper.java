/*
 * Reads and writes the same three category fields, so a category written and read back keeps its
 * name and both flags.
 */
package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.model.BYCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category on the server: {"cloudId","name","examCategory","commercialCategory",..}.
 */
public class BYCategoryMapper extends BYSyncEntityMapper<BYCategory> {

    @Override
    protected BYCategory read(JSONObject json) throws JSONException {
        BYCategory category = new BYCategory();
        category.setName(optString(json, "name"));
        // optBoolean yields false for a missing or unparseable key, so an absent flag reads as
        // false.
        category.setExamCategory(json.optBoolean("examCategory"));
        category.setCommercialCategory(json.optBoolean("commercialCategory"));
        return category;
    }

    @Override
    protected void write(BYCategory category, JSONObject json) throws JSONException {
        json.put("name", category.getName());
        json.put("examCategory", category.isExamCategory());
        json.put("commercialCategory", category.isCommercialCategory());
    }
}
