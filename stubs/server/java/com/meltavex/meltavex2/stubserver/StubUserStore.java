package com.meltavex.meltavex2.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stub server's accounts and what belongs to them, kept in memory and, when a folder is
 * given, saved to users.json in it after every change (and read back on the next start).
 */
public class StubUserStore {

    /** The version of the legal documents the server currently asks users to accept. */
    static final int CURRENT_LEGAL_VERSION = 2;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account. data holds the user's synced entities: entity name -> cloud id -> JSON. */
    public static class StubUser {
        String username;
        String password;
        String cloudId;
        String regId;
        boolean anonymous;
        boolean locked;
        int acceptedLegalVersion;
        List<String> authorities = new ArrayList<>();
        List<String> bundleApps = new ArrayList<>();
        int recoveryMailsSent;
        Map<String, String> sharingTokens = new HashMap<>();
        Map<String, Map<String, JsonObject>> data = new HashMap<>();
        /** Uploaded media files: file name -> Base64 of the bytes. */
        Map<String, String> mediaFiles = new HashMap<>();
        /** Most cards the account may hold (null = no limit); more answer FILECARDS_EXCEEDED. */
        Integer filecardQuota;

        public String getCloudId() {
            return cloudId;
        }

        public int getAcceptedLegalVersion() {
            return acceptedLegalVersion;
        }

        public int getRecoveryMailsSent() {
            return recoveryMailsSent;
        }
    }

    /** What users.json holds. */
    private static class Snapshot {
        long nextCloudId = 1001;
        long lastModified;
        Map<String, StubUser> users = new LinkedHashMap<>();
        Map<String, String> ssoTokens = new HashMap<>();
        /** The age group each user sent in the survey, by the user's cloud id. */
        Map<String, String> surveyAges = new HashMap<>();
    }

    private final File file;
    private Snapshot state = new Snapshot();

    /** A store with the seed accounts, saved under folder when it is not null. */
    StubUserStore(File folder) {
        this.file = folder == null ? null : new File(folder, "users.json");
        if (file != null && file.isFile()) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                state = StubExchange.GSON.fromJson(text, Snapshot.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            seed();
            save();
        }
    }

    /** The accounts every fresh store starts with (see the README). */
    private void seed() {
        add("demo@school.example", "demo1234", CURRENT_LEGAL_VERSION);
        add("newterms@school.example", "terms1234", CURRENT_LEGAL_VERSION - 1);
        add("premium@school.example", "premium1234", CURRENT_LEGAL_VERSION).authorities.addAll(Arrays.asList(
                "FEATURE_AD_FREE", "FEATURE_AD_FREE_MOBILE", "DICTIONARY", "VOC_LIST", "CREATE_VOCAB_CARDS"));
        add("locked@school.example", "locked1234", CURRENT_LEGAL_VERSION).locked = true;
        add("student@sso.school.example", "student1234", CURRENT_LEGAL_VERSION);
        add("guest@user.example", "guest1234", CURRENT_LEGAL_VERSION).anonymous = true;
    }

    private StubUser add(String username, String password, int legalVersion) {
        StubUser user = new StubUser();
        user.username = username;
        user.password = password;
        user.cloudId = String.valueOf(state.nextCloudId++);
        user.regId = randomHex(16);
        user.acceptedLegalVersion = legalVersion;
        state.users.put(key(username), user);
        return user;
    }

    public synchronized StubUser find(String username) {
        return username == null ? null : state.users.get(key(username));
    }

    /** The user with these credentials, or null. */
    synchronized StubUser authenticate(String username, String password) {
        StubUser user = find(username);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** A new account, or null when the name is taken. The client's form has the terms accepted. */
    public synchronized StubUser register(String username, String password) {
        if (find(username) != null) {
            return null;
        }
        StubUser user = add(username, password, CURRENT_LEGAL_VERSION);
        save();
        return user;
    }

    synchronized void acceptLegal(StubUser user) {
        user.acceptedLegalVersion = CURRENT_LEGAL_VERSION;
        save();
    }

    /** Gives an anonymous account the credentials it registers with; false when they are taken. */
    synchronized boolean rename(StubUser user, String username, String password) {
        StubUser other = find(username);
        if (other != null && other != user) {
            return false;
        }
        state.users.remove(key(user.username));
        user.username = username;
        user.password = password;
        user.anonymous = false;
        user.acceptedLegalVersion = CURRENT_LEGAL_VERSION;
        state.users.put(key(username), user);
        save();
        return true;
    }

    /** A new single sign-on session for the user: the BYSSO cookie value. */
    synchronized String issueSsoToken(StubUser user) {
        String token = randomHex(20);
        state.ssoTokens.put(token, user.username);
        save();
        return token;
    }

    synchronized StubUser bySsoToken(String token) {
        return find(state.ssoTokens.get(token));
    }

    /**
     * Stores an entity as if the user had synced it (entity as in the sync URLs, e.g. "Lesson";
     * the sharing token needs the lesson): it gets the cloud id and a new change time.
     */
    public synchronized void putEntity(String username, String entity, String cloudId, JsonObject json) {
        put(find(username), entity, cloudId, json);
        save();
    }

    private void put(StubUser user, String entity, String cloudId, JsonObject json) {
        json.addProperty("cloudId", Long.parseLong(cloudId));
        // strictly increasing, so "changed since" never misses an entity stored in the same ms
        state.lastModified = Math.max(System.currentTimeMillis(), state.lastModified + 1);
        json.addProperty("lastModified", state.lastModified);
        user.data.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(cloudId, json);
    }

    /** A stored entity that is not deleted, or null. */
    public synchronized JsonObject entity(StubUser user, String entity, String cloudId) {
        JsonObject json = user.data.getOrDefault(entity, Map.of()).get(cloudId);
        return json == null || deleted(json) ? null : json;
    }

    /** The user's entities of the kind changed after lastSync, oldest change first, deleted ones included. */
    synchronized JsonArray changedSince(StubUser user, String entity, long lastSync) {
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject json : user.data.getOrDefault(entity, Map.of()).values()) {
            if (json.get("lastModified").getAsLong() > lastSync) {
                changed.add(json);
            }
        }
        changed.sort(Comparator.comparingLong(json -> json.get("lastModified").getAsLong()));
        JsonArray array = new JsonArray();
        changed.forEach(array::add);
        return array;
    }

    /**
     * Stores uploaded entities: one with a cloud id the user has replaces it, any other gets a new
     * cloud id. Answers {"cloudId","lastModified"} per entity, in order. New cards beyond the
     * account's quota are refused as a whole with FILECARDS_EXCEEDED.
     */
    synchronized JsonArray upload(StubUser user, String entity, JsonArray entities) {
        Map<String, JsonObject> stored = user.data.getOrDefault(entity, Map.of());
        if (entity.equals("Filecard") && user.filecardQuota != null) {
            long cards = stored.values().stream().filter(json -> !deleted(json)).count();
            for (JsonElement element : entities) {
                cards += cloudId(element.getAsJsonObject(), stored) == null ? 1 : 0;
            }
            if (cards > user.filecardQuota) {
                throw new StubExchange.StubError(500, "FILECARDS_EXCEEDED", "");
            }
        }
        JsonArray answers = new JsonArray();
        for (JsonElement element : entities) {
            JsonObject json = element.getAsJsonObject();
            String cloudId = cloudId(json, stored);
            if (cloudId == null) {
                cloudId = String.valueOf(state.nextCloudId++);
            }
            json.addProperty("deleted", false);
            put(user, entity, cloudId, json);
            answers.add(answer(json));
        }
        save();
        return answers;
    }

    /** Marks the entities [{"entity","cloudId"}..] deleted; answers as upload does. */
    synchronized JsonArray delete(StubUser user, JsonArray references) {
        JsonArray answers = new JsonArray();
        for (JsonElement element : references) {
            JsonObject reference = element.getAsJsonObject();
            String entity = reference.get("entity").getAsString();
            String cloudId = reference.get("cloudId").getAsString();
            JsonObject json = user.data.getOrDefault(entity, Map.of()).getOrDefault(cloudId, new JsonObject());
            json.addProperty("deleted", true);
            put(user, entity, cloudId, json);
            answers.add(answer(json));
        }
        save();
        return answers;
    }

    private static String cloudId(JsonObject json, Map<String, JsonObject> stored) {
        String cloudId = json.has("cloudId") && !json.get("cloudId").isJsonNull()
                ? json.get("cloudId").getAsString() : null;
        return cloudId != null && stored.containsKey(cloudId) ? cloudId : null;
    }

    private static boolean deleted(JsonObject json) {
        return json.has("deleted") && json.get("deleted").getAsBoolean();
    }

    private static JsonObject answer(JsonObject json) {
        JsonObject answer = new JsonObject();
        answer.add("cloudId", json.get("cloudId"));
        answer.add("lastModified", json.get("lastModified"));
        return answer;
    }

    /** Stores a media file of the user under its name (the media record's "filename"). */
    public synchronized void putMediaFile(String username, String filename, byte[] bytes) {
        putMediaFile(find(username), filename, bytes);
    }

    synchronized void putMediaFile(StubUser user, String filename, byte[] bytes) {
        user.mediaFiles.put(filename, Base64.getEncoder().encodeToString(bytes));
        save();
    }

    /** The user's media file with this name, or null. */
    public synchronized byte[] mediaFile(StubUser user, String filename) {
        String file = user.mediaFiles.get(filename);
        return file == null ? null : Base64.getDecoder().decode(file);
    }

    /** The file of the media stored under this cloud id in any account, or null. */
    synchronized byte[] mediaFile(String mediaCloudId) {
        for (StubUser user : state.users.values()) {
            JsonObject media = entity(user, "Media", mediaCloudId);
            byte[] file = media == null || !media.has("filename") ? null
                    : mediaFile(user, media.get("filename").getAsString());
            if (file != null) {
                return file;
            }
        }
        return null;
    }

    /** Limits the cards the account may hold (null = no limit). */
    public synchronized void setFilecardQuota(String username, Integer quota) {
        find(username).filecardQuota = quota;
        save();
    }

    /** Replaces the rights the server grants the account (authority names, e.g. FEATURE_AD_FREE). */
    public synchronized void setAuthorities(String username, String... names) {
        StubUser user = find(username);
        user.authorities.clear();
        user.authorities.addAll(Arrays.asList(names));
        save();
    }

    /** The lesson's sharing token; the same lesson keeps its token. */
    synchronized String sharingToken(StubUser user, String lessonCloudId) {
        String token = user.sharingTokens.computeIfAbsent(lessonCloudId, id -> randomHex(8));
        save();
        return token;
    }

    synchronized void recordSurveyAge(String userId, String ageGroup) {
        state.surveyAges.put(userId, ageGroup);
        save();
    }

    /** The age group the user sent in the survey, or null before. */
    public synchronized String surveyAge(String userId) {
        return state.surveyAges.get(userId);
    }

    /** Saves the store after a change to one of its users. */
    synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), StubExchange.GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String key(String username) {
        return username.trim().toLowerCase(Locale.ENGLISH);
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
