package com.meltavex.meltavex2.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavex.meltavex2.stubserver.StubExchange.StubError;
import com.meltavex.meltavex2.stubserver.StubUserStore.StubUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

/**
 * The routes of the stand-in REST server: answers every path the app calls. A path containing
 * "/REST" is routed by the part after it, whatever comes before ("/REST", "/Brainyoo2/REST",
 * "/Meltavex2/REST", "/app/REST"); the school list and the single sign-on page live outside it.
 */
class StubRouter implements HttpHandler {

    private static final String DB_VERSION = "DB_VERSION_1.13";

    /** The sub-server found by e-mail domain; its login page is /sso/login?domain=... */
    private static final String SSO_DOMAIN = "sso.school.example";
    private static final String SSO_LABEL = "Example School";

    /** The shop: one root whose children the client shows; 313 opens the subscription shop. */
    private static final JsonElement SHOP_CATEGORIES = new JsonParser().parse("[{\"id\":1,\"name\":\"Shop\","
            + "\"children\":[{\"id\":313,\"name\":\"Premium\",\"children\":[]},{\"id\":20,\"name\":\"Languages\","
            + "\"children\":[{\"id\":21,\"name\":\"English\",\"children\":[]},"
            + "{\"id\":22,\"name\":\"Spanish\",\"children\":[]}]}]}]");
    private static final JsonObject PRODUCTS = new JsonParser().parse("{\"1\":[],\"313\":[],\"20\":[],"
            + "\"21\":[{\"productId\":\"lesson_english_basics\",\"name\":\"English basics\",\"imageUrl\":\"\"},"
            + "{\"productId\":\"lesson_english_business\",\"name\":\"Business English\",\"imageUrl\":\"\"}],"
            + "\"22\":[{\"productId\":\"lesson_spanish_basics\",\"name\":\"Spanish basics\",\"imageUrl\":\"\"}]}")
            .getAsJsonObject();

    /**
     * What the sync stores per user and serves back as changed since a time (upload, then
     * loadChanged<Entity>). The app only downloads Glossary entries: their lessons' authors write them.
     */
    private static final Set<String> SYNCED = Set.of("Category", "Lesson", "Filecard", "Media",
            "LearnSelection", "FilecardLearnMethod", "LearnHistory", "FilecardStatistics", "FilecardUserData",
            "Setting", "Glossary", "AnswerStatistics", "LearnSessionStatistic", "AnswerStatisticsDetails");

    /** The survey service's own account (BYSurveyApi.USER_NAME / USER_PW). */
    private static final String SURVEY_AUTH = "Basic "
            + Base64.getEncoder().encodeToString("survey-app:survey-app-password".getBytes(StandardCharsets.UTF_8));

    private final StubUserStore users;

    StubRouter(StubUserStore users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubExchange ex = new StubExchange(exchange);
        try {
            String path = ex.path();
            int rest = path.indexOf("/REST");
            if (rest >= 0 && (path.length() == rest + 5 || path.charAt(rest + 5) == '/')) {
                String dbVersion = ex.header("db_version");
                if (dbVersion != null && !dbVersion.equals(DB_VERSION)) {
                    throw new StubError(406, "DB_VERSION_INCOMPATIBLE", "Please update the app.");
                }
                rest(ex, path.substring(rest + 5));
            } else if (path.equals("/schools")) {
                get(ex);
                schools(ex);
            } else if (path.equals("/sso/login")) {
                ssoLogin(ex);
            } else if (path.equals("/sso/done")) {
                get(ex);
                ex.html(page("Logged in", "<p>You are logged in. The app takes over from here.</p>"));
            } else {
                throw notFound();
            }
        } catch (StubError e) {
            ex.error(e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            ex.error(500, "SERVER_ERROR", "The server could not answer: " + e);
        } finally {
            exchange.close();
        }
    }

    private void rest(StubExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (path.equals("/Ping")) {
            ex.text("pong");
        } else if (p.length == 3 && p[1].equals("SubServer")) {
            get(ex);
            subServer(ex, p[2]);
        } else if (p.length == 4 && p[1].equals("Survey")) {
            survey(ex, p[2], p[3]);
        } else if (path.equals("/Media/Video")) {
            get(ex);
            byte[] video = users.mediaFile(String.valueOf(ex.query("mediaId")));
            if (video == null) {
                throw notFound();
            }
            ex.send(200, "video/webm", video);
        } else if (p.length == 4 && path.startsWith("/Sharing/createLessonSharingToken/")) {
            get(ex);
            StubUser user = authenticate(ex);
            if (users.entity(user, "Lesson", p[3]) == null) {
                throw new StubError(400, "DELETED_LESSON", "This lesson is not in your synced lessons.");
            }
            ex.text(users.sharingToken(user, p[3]));
        } else if (p.length >= 3 && p[1].equals("User")) {
            user(ex, p);
        } else {
            throw notFound();
        }
    }

    /** Everything under /User/. */
    private void user(StubExchange ex, String[] p) throws IOException {
        String name = p[2];
        if (p.length == 3 && name.equals("UserID")) {
            get(ex);
            StubUser user = authenticate(ex);
            if (!user.username.equalsIgnoreCase(String.valueOf(ex.query("username")).trim())) {
                throw unauthorized();
            }
            ex.json(200, StubExchange.object("userID", user.cloudId));
        } else if (p.length == 3 && name.equals("PassRecovery")) {
            get(ex);
            StubUser user = users.find(ex.query("username"));
            if (user == null) {
                throw new StubError(404, "USER_NOT_FOUND", "There is no account with this e-mail address.");
            }
            synchronized (users) {
                user.recoveryMailsSent++;
                users.save();
            }
            ex.json(200, new JsonObject());
        } else if (p.length == 3 && name.equals("username")) {
            get(ex);
            ex.text(authenticate(ex).username);
        } else if (p.length == 3 && name.equals("LegalDocuments")) {
            get(ex);
            ex.json(200, legal(null));
        } else if (p.length == 3 && name.equals("Register")) {
            post(ex);
            register(ex);
        } else if (p.length == 4 && name.equals("RegisterBundleApp")) {
            post(ex);
            StubUser user = authenticate(ex);
            synchronized (users) {
                if (!user.bundleApps.contains(p[3])) {
                    user.bundleApps.add(p[3]);
                    users.save();
                }
            }
            ex.json(200, new JsonObject());
        } else if (name.matches("\\d+")) {
            StubUser user = authenticate(ex);
            if (!user.cloudId.equals(name)) {
                throw new StubError(403, "ACCESS_DENIED", "This account may not read that data.");
            }
            ownUser(ex, user, p);
        } else {
            throw notFound();
        }
    }

    /** /User/{cloudId}[/...] of the signed-in user. */
    private void ownUser(StubExchange ex, StubUser user, String[] p) throws IOException {
        String sub = p.length > 3 ? p[3] : "";
        if (p.length == 3) {
            get(ex);
            JsonObject json = new JsonObject();
            json.addProperty("userID", user.cloudId);
            json.addProperty("username", user.username);
            json.addProperty("anonymous", user.anonymous);
            json.addProperty("acceptedLegalVersion", user.acceptedLegalVersion);
            json.add("authorities", StubExchange.GSON.toJsonTree(user.authorities));
            ex.json(200, json);
        } else if (p.length == 4 && sub.equals("RegID")) {
            get(ex);
            ex.json(200, StubExchange.object("regID", user.regId));
        } else if (p.length == 4 && sub.equals("Legal")) {
            get(ex);
            // the client asks with the version it has accepted: the current one records acceptance
            if (String.valueOf(StubUserStore.CURRENT_LEGAL_VERSION).equals(ex.query("legalVersion"))) {
                users.acceptLegal(user);
            }
            ex.json(200, legal(user));
        } else if (p.length == 4 && sub.equals("Register")) {
            post(ex);
            // an anonymous account becomes a regular one, keeping its id and data
            if (!user.anonymous) {
                throw new StubError(400, "BAD_REQUEST", "This account is registered already.");
            }
            JsonObject body = ex.jsonBody();
            String username = account(body, "username");
            if (!users.rename(user, username, account(body, "password"))) {
                throw accountExists();
            }
            ex.json(200, StubExchange.object("userID", user.cloudId));
        } else if (p.length == 5 && SYNCED.contains(sub) && p[4].equals("loadChanged" + sub)) {
            post(ex);
            JsonElement lastSync = ex.jsonBody().get("lastSync");
            ex.json(200, users.changedSince(user, sub, lastSync == null ? 0 : lastSync.getAsLong()));
        } else if (p.length == 4 && (SYNCED.contains(sub) || sub.equals("Delete"))) {
            if (!ex.method().equals("POST") && !ex.method().equals("PUT")) {
                throw new StubError(405, "METHOD_NOT_ALLOWED", "");
            }
            JsonArray entities = ex.jsonArrayBody();
            ex.json(200, sub.equals("Delete") ? users.delete(user, entities) : users.upload(user, sub, entities));
        } else if (p.length == 5 && sub.equals("MediaFile")) {
            if (ex.method().equals("PUT")) {
                users.putMediaFile(user, p[4], ex.bytes());
                ex.json(200, new JsonObject());
            } else {
                get(ex);
                byte[] file = users.mediaFile(user, p[4]);
                if (file == null) {
                    throw notFound();
                }
                ex.send(200, "application/octet-stream", file);
            }
        } else if (p.length == 6 && sub.equals("IAP") && p[4].equals("android")) {
            get(ex);
            if (ex.query("packageName") == null) {
                throw new StubError(400, "BAD_REQUEST", "The package name is missing.");
            }
            if (p[5].equals("categories")) {
                ex.json(200, SHOP_CATEGORIES);
            } else if (p[5].equals("products")) {
                JsonElement products = PRODUCTS.get(String.valueOf(ex.query("categoryId")));
                if (products == null) {
                    throw notFound();
                }
                ex.json(200, products);
            } else {
                throw notFound();
            }
        } else {
            throw notFound();
        }
    }

    /** POST /User/Register: {"username","password"[,"licence"]} -> {"userID"}. */
    private void register(StubExchange ex) throws IOException {
        JsonObject body = ex.jsonBody();
        if (body.has("licence")) {
            // this server has issued no licence keys, so none is valid
            throw new StubError(400, "LICENCE_INVALID", "This licence key is not valid.");
        }
        StubUser user = users.register(account(body, "username"), account(body, "password"));
        if (user == null) {
            throw accountExists();
        }
        ex.json(200, StubExchange.object("userID", user.cloudId));
    }

    /** A credential from a registration body: an e-mail address or a non-empty password. */
    private static String account(JsonObject body, String name) {
        JsonElement value = body.get(name);
        String text = value == null || value.isJsonNull() ? "" : value.getAsString().trim();
        if (text.isEmpty() || (name.equals("username") && !text.contains("@"))) {
            throw new StubError(400, "BAD_REQUEST", "E-mail address and password are required.");
        }
        return text;
    }

    /** The current legal documents; with a user also whether they accepted this version. */
    private JsonObject legal(StubUser user) {
        JsonObject json = new JsonObject();
        json.addProperty("currentLegalVersion", StubUserStore.CURRENT_LEGAL_VERSION);
        if (user != null) {
            json.addProperty("confirmed", user.acceptedLegalVersion == StubUserStore.CURRENT_LEGAL_VERSION);
        }
        json.add("privacyPolicy", documents("Privacy policy", "Datenschutzerklärung"));
        json.add("termsAndConditions", documents("Terms and conditions", "Allgemeine Geschäftsbedingungen"));
        json.add("withdrawalPolicy", documents("Withdrawal policy", "Widerrufsbelehrung"));
        return json;
    }

    private static JsonObject documents(String english, String german) {
        String version = " (version " + StubUserStore.CURRENT_LEGAL_VERSION + ")";
        JsonObject map = new JsonObject();
        map.addProperty("en", "<html><body><h1>" + english + version + "</h1></body></html>");
        map.addProperty("de", "<html><body><h1>" + german + version + "</h1></body></html>");
        return map;
    }

    /** The survey service: records a user's age group; hasSurvey is true once one is recorded. */
    private void survey(StubExchange ex, String call, String userId) throws IOException {
        if (!SURVEY_AUTH.equals(ex.header("Authorization"))) {
            throw unauthorized();
        }
        if (call.equals("hasSurvey")) {
            get(ex);
            ex.json(200, users.surveyAge(userId) != null);
        } else if (call.equals("age")) {
            post(ex);
            users.recordSurveyAge(userId, StubExchange.GSON.fromJson(ex.body(), String.class));
            ex.json(200, true);
        } else {
            throw notFound();
        }
    }

    private void schools(StubExchange ex) throws IOException {
        JsonArray schools = new JsonArray();
        for (String name : new String[] {"Example Grammar School", "Example Vocational School", "Example University"}) {
            JsonObject school = new JsonObject();
            school.addProperty("schoolName", name);
            school.addProperty("url", ex.ownBase());
            schools.add(school);
        }
        ex.json(200, schools);
    }

    private void subServer(StubExchange ex, String domain) throws IOException {
        if (!domain.equalsIgnoreCase(SSO_DOMAIN)) {
            throw new StubError(404, "NO_SUBSERVER", "No school server uses this e-mail domain.");
        }
        JsonObject json = new JsonObject();
        json.addProperty("baseUrl", ex.ownBase());
        json.addProperty("emailDomain", SSO_DOMAIN);
        json.addProperty("label", SSO_LABEL);
        json.addProperty("serverBaseUrl", ex.ownBase() + "/Meltavex2/");
        json.addProperty("webBaseUrl", ex.ownBase() + "/sso/login?domain=" + SSO_DOMAIN);
        json.addProperty("maxUsers", 500);
        json.addProperty("maxCardsPerUser", 10000);
        json.addProperty("megabytesPerUser", 100);
        json.addProperty("createDate", 1546300800000L);
        json.addProperty("lastUpdate", 1577836800000L);
        ex.json(200, json);
    }

    /** The school's login form; valid credentials set the BYSSO cookie and lead to /sso/done. */
    private void ssoLogin(StubExchange ex) throws IOException {
        String domain = ex.query("domain") != null ? ex.query("domain") : SSO_DOMAIN;
        String message = "";
        if (ex.method().equals("POST")) {
            Map<String, String> form = ex.formBody();
            String username = String.valueOf(form.get("_username")).trim();
            if (!username.contains("@")) {
                username = username + "@" + domain;
            }
            StubUser user = users.authenticate(username, String.valueOf(form.get("_password")));
            if (user != null && !user.locked) {
                ex.setCookie("BYSSO=" + users.issueSsoToken(user) + "; Path=/");
                ex.redirect("/sso/done");
                return;
            }
            message = "<p class=\"error\">Wrong user name or password.</p>";
        } else {
            get(ex);
        }
        ex.html(page(SSO_LABEL + " login", message
                + "<form method=\"post\" action=\"/sso/login?domain=" + domain.replaceAll("[^\\w.-]", "") + "\">"
                + "<p><input type=\"text\" name=\"_username\" placeholder=\"User name\"></p>"
                + "<p><input type=\"password\" name=\"_password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Log in</button></p></form>"));
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + content + "</body></html>";
    }

    /** The user named by Basic auth or by the BYSSO cookie; 401 otherwise. */
    private StubUser authenticate(StubExchange ex) {
        StubUser user = null;
        String auth = ex.header("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    user = users.authenticate(pair.substring(0, colon), pair.substring(colon + 1));
                }
            } catch (IllegalArgumentException e) {
                // not Base64: no user
            }
        } else if (ex.cookie("BYSSO") != null) {
            user = users.bySsoToken(ex.cookie("BYSSO"));
        }
        if (user == null) {
            throw unauthorized();
        }
        if (user.locked) {
            throw new StubError(401, "ACCOUNT_LOCKED", "This account is not activated.");
        }
        return user;
    }

    private static void get(StubExchange ex) {
        if (!ex.method().equals("GET")) {
            throw new StubError(405, "METHOD_NOT_ALLOWED", "");
        }
    }

    private static void post(StubExchange ex) {
        if (!ex.method().equals("POST")) {
            throw new StubError(405, "METHOD_NOT_ALLOWED", "");
        }
    }

    private static StubError accountExists() {
        return new StubError(409, "ACCOUNT_EXISTS", "An account with this e-mail address exists.");
    }

    private static StubError unauthorized() {
        return new StubError(401, "UNAUTHORIZED", "Wrong e-mail address or password.");
    }

    private static StubError notFound() {
        return new StubError(404, "NOT_FOUND", "");
    }
}
