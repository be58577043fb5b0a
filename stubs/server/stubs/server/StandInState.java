// Stands in for the app's backend, which can't be had: the backend's data, held in memory and loaded from
// stubs/server/seed.json. Requests change this state; replies are read from it. Tests change it through the
// public setters below.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInState {

    /** One distributor account of the seed. */
    public static class Account {
        public final JsonObject data;
        public String pushToken;
        public boolean deleteMyDataPending;

        Account(JsonObject data) {
            this.data = data;
        }

        public String loginId() {
            return data.get("LoginId").getAsString();
        }

        public int userId() {
            return data.get("UserId").getAsInt();
        }

        public int appMode() {
            return data.get("AppMode").getAsInt();
        }

        public int acceptedEulaVersion() {
            return data.has("AcceptedEulaVersion") ? data.get("AcceptedEulaVersion").getAsInt() : 0;
        }

        public boolean hasPermission(String name) {
            JsonObject p = data.has("Permissions") ? data.getAsJsonObject("Permissions") : new JsonObject();
            return p.has(name) && p.get(name).getAsBoolean();
        }
    }

    /** The seed with {baseUrl} and {files} filled in; content for later issues is read from here. */
    public final JsonObject seed;
    public final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<Integer, Long> openActivations = new HashMap<>();
    private int nextActivationId;
    final Map<String, byte[]> bucket = new LinkedHashMap<>();
    final Map<String, String> bucketTypes = new HashMap<>();
    final List<JsonObject> received = new ArrayList<>();
    public final List<JsonObject> serverLogs = new ArrayList<>();
    public final List<JsonObject> upgradeReports = new ArrayList<>();
    public final List<JsonObject> heartbeats = new ArrayList<>();
    public final List<String> passwordResetMails = new ArrayList<>();

    int requireLoginDays;
    String requireLoginText;
    int upgradeNeeded;
    String upgradeMessage;
    JsonObject eula;
    /** While set, a login that brings a pending EULA grants no session (SessionId ""). */
    boolean sessionAfterEula;

    StandInState(Path seedFile, String baseUrl, String filesUrl) throws Exception {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)
                .replace("{baseUrl}", baseUrl).replace("{files}", filesUrl);
        seed = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.add(new Account(e.getAsJsonObject()));
        nextActivationId = seed.getAsJsonObject("activation").get("FirstActivationId").getAsInt();
        requireLoginDays = seed.get("requireLoginDays").getAsInt();
        requireLoginText = seed.get("requireLoginText").getAsString();
        upgradeNeeded = seed.get("upgradeNeeded").getAsInt();
        upgradeMessage = seed.get("upgradeMessage").getAsString();
        eula = seed.getAsJsonObject("eula").deepCopy();
    }

    // ---- for tests ----

    /** REQUIRE_LOGIN_DAYS (and its text) is sent on activation and login when days > 0. */
    public synchronized void setRequireLoginDays(int days, String text) {
        requireLoginDays = days;
        requireLoginText = text == null ? "" : text;
    }

    /** A new EULA version: every account that accepted an older one gets AcceptEULA on its next login. */
    public synchronized void publishEula(int version, String text) {
        eula.addProperty("Version", version);
        if (text != null) eula.addProperty("Text", text);
    }

    /** From now on a login with a pending EULA ends the account's sessions and answers with an empty SessionId. */
    public synchronized void grantSessionOnlyAfterEula() {
        sessionAfterEula = true;
    }

    /** UpgradeNeeded (+ UpgradeMessage) goes out on every reply while level != 0. */
    public synchronized void setUpgradeNeeded(int level, String message) {
        upgradeNeeded = level;
        upgradeMessage = message == null ? "" : message;
    }

    /** The account's data is deleted on the server: its next reply carries DELETE_MY_DATA and its sessions end. */
    public synchronized void requestDataDeletion(String loginId) {
        Account a = accountByLoginId(loginId);
        if (a != null) a.deleteMyDataPending = true;
    }

    public synchronized Account account(String loginId) {
        return accountByLoginId(loginId);
    }

    /** How many requests of this message type were received. */
    public synchronized int receivedCount(int type) {
        int n = 0;
        for (JsonObject m : received) if (m.has("Type") && m.get("Type").getAsInt() == type) n++;
        return n;
    }

    /** The Message part of the last request of this type, or null. */
    public synchronized JsonObject lastMessage(int type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            JsonObject m = received.get(i);
            if (m.has("Type") && m.get("Type").getAsInt() == type) return m;
        }
        return null;
    }

    public synchronized byte[] bucketObject(String bucketName, String key) {
        return bucket.get(bucketName + "/" + key);
    }

    public synchronized boolean hasSession(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    // ---- used by the handlers ----

    Account accountByLoginId(String loginId) {
        if (loginId == null) return null;
        for (Account a : accounts) if (a.loginId().equals(loginId.trim())) return a;
        return null;
    }

    Account accountByUserId(int userId) {
        for (Account a : accounts) if (a.userId() == userId) return a;
        return null;
    }

    String newSession(Account a) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, a);
        return id;
    }

    void endSessions(Account a) {
        sessions.values().removeIf(s -> s == a);
    }

    int openActivation() {
        int id = nextActivationId++;
        openActivations.put(id, System.currentTimeMillis());
        return id;
    }

    int unreadAlertCount() {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("alerts"))
            if (e.getAsJsonObject().get("Status").getAsInt() == 0) n++;
        return n;
    }

    JsonArray list(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    /** The prospect of the seed's "members" with this MemberId, or null. */
    JsonObject member(String memberId) {
        for (JsonElement e : list("members"))
            if (e.getAsJsonObject().get("MemberId").getAsString().equals(memberId)) return e.getAsJsonObject();
        return null;
    }

    /** The value of the entry with this Id in a member's Telephones/Emails, else of the first entry, else "". */
    static String contact(JsonObject member, String list, String id) {
        JsonArray entries = member.has(list) ? member.getAsJsonArray(list) : new JsonArray();
        for (JsonElement e : entries)
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject().get("Value").getAsString();
        return entries.size() > 0 ? entries.get(0).getAsJsonObject().get("Value").getAsString() : "";
    }
}
