package com.meltavex.meltavex2.cloud.mapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mapper for one direction only: subclasses override the direction they use, the other one
 * throws.
 */
public class BYJSONMapperAdapter<T> implements BYJSONMapper<T> {

    @Override
    public T entityFromJSON(JSONObject json) throws JSONException {
        throw new UnsupportedOperationException("no mapping from JSON in " + getClass().getName());
    }

    @Override
    public JSONObject jsonFromEntity(T entity) throws JSONException {
        throw new UnsupportedOperationException("no mapping to JSON in " + getClass().getName());
    }
}
