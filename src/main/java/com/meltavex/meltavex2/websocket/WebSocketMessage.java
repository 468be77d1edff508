package com.meltavex.meltavex2.websocket;

import org.json.JSONObject;

/**
 * A message of the game websocket, encoded as JSON {"type":"<type>"}.
 */
public class WebSocketMessage {

    private static final String TYPE_MEDIA_SYNC_DONE = "MEDIA_SYNC_DONE";

    private final String type;

    private WebSocketMessage(String type) {
        this.type = type;
    }

    /**
     * Tells that the media of the lobby's lesson are downloaded.
     */
    public static WebSocketMessage mediaSyncDoneMessage() {
        return new WebSocketMessage(TYPE_MEDIA_SYNC_DONE);
    }

    public String encode() {
        return "{\"type\":" + JSONObject.quote(type) + "}";
    }
}
