package com.meltavex.meltavex2.cloud.mapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps between an entity and its JSON form on the REST server.
 */
public interface BYJSONMapper<T> {

    T entityFromJSON(JSONObject json) throws JSONException;

    JSONObject jsonFromEntity(T entity) throws JSONException;
}
