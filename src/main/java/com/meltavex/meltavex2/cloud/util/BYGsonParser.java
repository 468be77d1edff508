package com.meltavex.meltavex2.cloud.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Parses the JSON answers of the REST server with Gson.
 */
public class BYGsonParser {

    private static final BYGsonParser instance = new BYGsonParser();

    private final Gson gson = new Gson();

    private BYGsonParser() {
    }

    public static BYGsonParser getInstance() {
        return instance;
    }

    /**
     * Returns null for an empty or unreadable text.
     */
    public <T> T getFromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
