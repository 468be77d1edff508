package com.meltavex.meltavex2.cloud.mapper;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYSyncEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sync mappers. On the server every entity carries its cloud id, its deletion mark
 * and the server's time of its last change; it names other entities by their cloud ids, which
 * the mappers translate from and to local ids. Subclasses map their own fields in the
 * directions the sync uses (read for downloads, write for uploads).
 */
public abstract class BYSyncEntityMapper<T extends BYSyncEntity> implements BYJSONMapper<T> {

    @Override
    public T entityFromJSON(JSONObject json) throws JSONException {
        T entity = read(json);
        entity.setCloudId(optLong(json, "cloudId"));
        entity.setDeleted(json.optBoolean("deleted"));
        entity.setLastModified(json.optLong("lastModified"));
        return entity;
    }

    @Override
    public JSONObject jsonFromEntity(T entity) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cloudId", entity.getCloudId());
        write(entity, json);
        return json;
    }

    /** A new entity with the fields of the JSON (local ids resolved from the cloud ids it names). */
    protected T read(JSONObject json) throws JSONException {
        throw new UnsupportedOperationException("not downloaded: " + getClass().getSimpleName());
    }

    /** Puts the entity's fields into the JSON, naming other entities by their cloud ids. */
    protected void write(T entity, JSONObject json) throws JSONException {
        throw new UnsupportedOperationException("not uploaded: " + getClass().getSimpleName());
    }

    /** The cloud id of the entity (as in the sync URLs, e.g. "Lesson") with the local id, or null. */
    protected static Long cloudId(String entity, long localId) {
        return MeltaVex2.dataManager().getSyncDAO().loadCloudId(entity, localId);
    }

    /** The local id of the entity whose cloud id the JSON names; 0 when none is named or stored. */
    protected static long localId(String entity, JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? 0 : MeltaVex2.dataManager().getSyncDAO().loadLocalId(entity, json.getLong(name));
    }

    protected static Long optLong(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getLong(name);
    }

    /** The string, or null when missing or JSON null (optString would give "null"). */
    protected static String optString(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }
}
