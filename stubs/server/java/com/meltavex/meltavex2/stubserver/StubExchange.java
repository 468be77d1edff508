package com.meltavex.meltavex2.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One request to the stub server and its answer: path, query, headers, the body (gunzipped when
 * the client sent Content-Encoding: gzip) and the JSON, text and error replies the client reads.
 */
class StubExchange {

    static final Gson GSON = new Gson();

    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> query;
    private String body;

    StubExchange(HttpExchange exchange) {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    String method() {
        return exchange.getRequestMethod();
    }

    String path() {
        return path;
    }

    String query(String name) {
        return query.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The value of the named cookie in the Cookie header, or null. */
    String cookie(String name) {
        String cookies = header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** The request body as UTF-8 text; "" when there is none; 400 when it cannot be read. */
    String body() {
        if (body == null) {
            body = new String(bytes(), StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The raw request body (a media file's bytes), unpacked when sent gzipped; 400 when it cannot be read. */
    byte[] bytes() {
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw badRequest();
        }
    }

    /** The body parsed as a JSON object; a missing or malformed body is a 400 BAD_REQUEST. */
    JsonObject jsonBody() {
        JsonElement element = parsedBody();
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw badRequest();
    }

    /** The body parsed as a JSON array (a sync upload); anything else is a 400 BAD_REQUEST. */
    JsonArray jsonArrayBody() {
        JsonElement element = parsedBody();
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        throw badRequest();
    }

    private JsonElement parsedBody() {
        try {
            return new JsonParser().parse(body());
        } catch (RuntimeException e) {
            throw badRequest();
        }
    }

    private static StubError badRequest() {
        return new StubError(400, "BAD_REQUEST", "The request could not be read.");
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    Map<String, String> formBody() {
        return parseForm(body());
    }

    void json(int status, Object value) throws IOException {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        send(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void text(String text) throws IOException {
        send(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(String html) throws IOException {
        send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 303 See Other to the given location. */
    void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(303, -1);
    }

    void setCookie(String cookie) {
        exchange.getResponseHeaders().add("Set-Cookie", cookie);
    }

    /** The error body the client's checkForErrorMessage reads; both fields are always present. */
    void error(int status, String code, String userMessage) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", code);
        error.addProperty("userMessage", userMessage);
        JsonObject root = new JsonObject();
        root.add("error", error);
        json(status, root);
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "http://host:port" as the client addressed this server. */
    String ownBase() {
        String host = header("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** {"name": value} */
    static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, GSON.toJsonTree(value));
        return object;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** A failed request: answered with the status and the error body. */
    static class StubError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        StubError(int status, String code, String userMessage) {
            super(userMessage);
            this.status = status;
            this.code = code;
        }
    }
}
