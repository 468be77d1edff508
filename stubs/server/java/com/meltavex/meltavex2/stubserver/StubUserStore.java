package com.meltavex.meltavex2.stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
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
        Map<String, StubUser> users = new LinkedHashMap<>();
        Map<String, String> ssoTokens = new HashMap<>();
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
    synchronized StubUser register(String username, String password) {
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

    /** Stores an entity the user synced; the sharing token needs the lesson ("lesson", cloud id). */
    public synchronized void putEntity(String username, String entity, String cloudId, JsonObject json) {
        find(username).data.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(cloudId, json);
        save();
    }

    synchronized boolean hasEntity(StubUser user, String entity, String cloudId) {
        Map<String, JsonObject> entities = user.data.get(entity);
        return entities != null && entities.containsKey(cloudId);
    }

    /** The lesson's sharing token; the same lesson keeps its token. */
    synchronized String sharingToken(StubUser user, String lessonCloudId) {
        String token = user.sharingTokens.computeIfAbsent(lessonCloudId, id -> randomHex(8));
        save();
        return token;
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
