package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYResponseHandler;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer to an upload: a JSON array with one object per sent entity, in the order
 * sent (a single object counts as an array of one; an empty body as none).
 */
public abstract class BYUploadHandler<T> implements BYResponseHandler<T> {

    @Override
    public void handleResponse(HttpURLConnection connection) throws Exception {
        String body = BYIOUtil.getInstance().toString(connection.getInputStream()).trim();
        if (body.isEmpty()) {
            return;
        }
        JSONArray answers = body.startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
        for (int i = 0; i < answers.length(); i++) {
            didUpload(i, answers.getJSONObject(i));
        }
    }

    /**
     * The server's answer for the entity sent at this index, e.g. the cloud id it gave it.
     */
    protected abstract void didUpload(int index, JSONObject answer) throws Exception;
}
