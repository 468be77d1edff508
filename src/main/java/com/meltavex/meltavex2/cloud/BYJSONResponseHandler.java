/*
 * Turns the body of a successful answer into receiver calls: the trimmed text decides whether
 * nothing, one object or an array of objects is read, each object goes through the mapper, and the
 * receiver hears the count first, then each entity, then the end of loading.
 */
package com.meltavex.meltavex2.cloud;

import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON object or array from the answer, maps each object to an entity and hands it to
 * the receiver. An empty body delivers no entity.
 */
public class BYJSONResponseHandler<T> implements BYResponseHandler<T> {

    private final BYEntityReceiver<T> receiver;
    private final BYJSONMapper<T> mapper;

    public BYJSONResponseHandler(BYEntityReceiver<T> receiver, BYJSONMapper<T> mapper) {
        this.receiver = receiver;
        this.mapper = mapper;
    }

    @Override
    public void handleResponse(HttpURLConnection connection) throws Exception {
        // Trimming lets a body with leading whitespace or newlines still be recognised as an array
        // by its first "[" and lets a blank body count as empty.
        String body = BYIOUtil.getInstance().toString(connection.getInputStream()).trim();

        if (body.isEmpty()) {
            receiver.didReceiveEntities(0);
        } else if (body.startsWith("[")) {
            // Every array element must be a JSON object, or getJSONObject throws and loading stops
            // before didFinishLoading.
            JSONArray array = new JSONArray(body);
            receiver.didReceiveEntities(array.length());
            for (int i = 0; i < array.length(); i++) {
                receiver.didReceiveEntity(mapper.entityFromJSON(array.getJSONObject(i)));
                receiver.didProcessEntity();
            }
        } else {
            // Any other body is parsed as one object; the count of 1 is reported before parsing,
            // so a malformed body reaches the receiver as a count and then a JSONException.
            receiver.didReceiveEntities(1);
            receiver.didReceiveEntity(mapper.entityFromJSON(new JSONObject(body)));
            receiver.didProcessEntity();
        }
        receiver.didFinishLoading();
    }
}
