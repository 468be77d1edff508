package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the local changes of one entity type to the server and stores what it answers.
 */
public abstract class BYAbstractUploader<T> {

    public abstract void beginUpload(BYRESTConnector connector) throws Exception;

    /**
     * Sends the entities as a JSON array to /User/{cloudId}/<url> with the method (POST or PUT)
     * and passes each entity with its answer to didUpload. Sends nothing for an empty list.
     */
    protected void upload(BYRESTConnector connector, String url, String method, final List<T> entities,
                          BYJSONMapper<T> mapper) throws Exception {
        if (entities.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (T entity : entities) {
            array.put(mapper.jsonFromEntity(entity));
        }
        connector.updateResource(url, array.toString(), new BYUploadHandler<T>() {
            @Override
            protected void didUpload(int index, JSONObject answer) throws Exception {
                BYAbstractUploader.this.didUpload(entities.get(index), answer);
            }
        }, false, method);
    }

    /**
     * Stores the server's answer for an uploaded entity, e.g. its cloud id, and marks it synced.
     */
    protected abstract void didUpload(T entity, JSONObject answer) throws Exception;
}
