// Stands in for the app's backend, which can't be had: the api.php message handlers. Each reply is computed from
// StandInState and the request. A later issue adds its message types to the map in the constructor.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHandlers {

    /** One request: the envelope's Id and Message, the distro of the path, and the account of its session. */
    static class Req {
        String distro;
        JsonObject id;
        JsonObject msg;
        String sessionId = "";
        StandInState.Account account;

        String str(String key) {
            return msg.has(key) && !msg.get(key).isJsonNull() ? msg.get(key).getAsString() : "";
        }
    }

    interface Handler {
        JsonObject handle(Req r);
    }

    static final int NONE_APP_MODE = 3;

    private final StandInState st;
    private final String baseUrl;
    private final Map<String, String> appKeys;
    private final Map<Integer, Handler> handlers = new HashMap<>();

    MessageHandlers(StandInState st, String baseUrl, Map<String, String> appKeys) {
        this.st = st;
        this.baseUrl = baseUrl;
        this.appKeys = appKeys;
        handlers.put(1, this::activate);
        handlers.put(6, withSession(this::pushData));
        handlers.put(26, this::login);
        handlers.put(43, this::forgotPassword);
        handlers.put(62, withSession(this::acceptEula));
        handlers.put(70, this::upgradeReport);
        handlers.put(93, this::heartBeat);
        handlers.put(95, this::serverLog);
        handlers.put(115, withSession(this::cardsHome));
        handlers.put(116, this::hostChange);
        handlers.put(147, this::hostChangeByUser);
        PagesArea.register(this, st);
        ProspectsArea.register(this, st);
        EventsArea.register(this, st);
        AlertsArea.register(this, st);
        MediaSendArea.register(this, st);
        SamplesArea.register(this, st);
        TrainingArea.register(this, st);
        ChallengesCampaignsArea.register(this, st);
        ChatArea.register(this, st);
    }

    /** An area adds the message types it serves. */
    void put(int type, Handler h) {
        handlers.put(type, h);
    }

    JsonObject handle(String distro, String body) {
        JsonObject response;
        Req r = new Req();
        synchronized (st) {
            JsonObject env = BackendStandIn.parse(body);
            JsonObject api = env != null && env.has("pridaLorApi") ? env.getAsJsonObject("pridaLorApi") : null;
            if (api == null || !api.has("Message") || !api.getAsJsonObject("Message").has("Type")) {
                response = refuse("The request has no pridaLorApi.Message.Type.");
            } else {
                r.distro = distro;
                r.msg = api.getAsJsonObject("Message");
                r.id = api.has("Id") ? api.getAsJsonObject("Id") : new JsonObject();
                st.received.add(r.msg.deepCopy());
                JsonObject user = r.id.has("User") ? r.id.getAsJsonObject("User") : new JsonObject();
                if (user.has("SessionId") && !user.get("SessionId").isJsonNull()) r.sessionId = user.get("SessionId").getAsString();
                r.account = st.sessions.get(r.sessionId);
                int type = r.msg.get("Type").getAsInt();
                Handler h = handlers.get(type);
                if (!knownApp(r.id)) response = refuse("This app is not registered with the server.");
                else if (h == null) response = refuse("Message type " + type + " is not served by this server.");
                else response = h.handle(r);
            }
            addServerKeys(response, r);
        }
        JsonObject api = new JsonObject();
        api.add("Response", response);
        JsonObject reply = new JsonObject();
        reply.add("pridaLorApi", api);
        return reply;
    }

    /** Id.App must carry one of the branding resource's hex keys with that key's value. */
    private boolean knownApp(JsonObject id) {
        JsonObject app = id.has("App") ? id.getAsJsonObject("App") : new JsonObject();
        boolean match = false;
        for (Map.Entry<String, String> k : appKeys.entrySet()) {
            if (!app.has(k.getKey())) continue;
            if (!app.get(k.getKey()).getAsString().equals(k.getValue())) return false;
            match = true;
        }
        return match;
    }

    Handler withSession(Handler h) {
        return r -> r.account == null ? refuse("Your session has expired. Please sign in again.") : h.handle(r);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 1);
        return o;
    }

    static JsonObject refuse(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 0);
        o.addProperty("Text", text);
        return o;
    }

    /** Keys ServiceApiHelper.lookForKeys reads on any reply, sent only when the state calls for them. */
    private void addServerKeys(JsonObject resp, Req r) {
        if (st.upgradeNeeded != 0) {
            resp.addProperty("UpgradeNeeded", st.upgradeNeeded);
            resp.addProperty("UpgradeMessage", st.upgradeMessage);
            resp.addProperty("GoogleAppStoreUrl", st.seed.get("googleAppStoreUrl").getAsString());
        }
        if (r.account != null) {
            resp.addProperty("UnreadAlertCount", st.unreadAlertCount());
            if (r.account.deleteMyDataPending) {
                resp.addProperty("DELETE_MY_DATA", 1);
                r.account.deleteMyDataPending = false;
                st.endSessions(r.account);
            }
        }
    }

    // ---------------------------------------------------------------- session (area A)

    /** Type 1: without Values, the activation form; with Values, the entered id and password activate the app. */
    private JsonObject activate(Req r) {
        JsonObject form = st.seed.getAsJsonObject("activation");
        if (!r.msg.has("Values")) {
            JsonObject resp = ok();
            resp.addProperty("Action", 1);
            resp.addProperty("ActivationId", st.openActivation());
            resp.addProperty("UseHint", form.get("UseHint").getAsString());
            resp.add("Views", form.getAsJsonArray("Views").deepCopy());
            return resp;
        }
        int activationId = r.msg.has("ActivationId") ? r.msg.get("ActivationId").getAsInt() : -1;
        if (!st.openActivations.containsKey(activationId))
            return refuse("This activation has expired. Please start again.");
        JsonObject values = r.msg.getAsJsonObject("Values");
        if (values.has("Token")) return refuse("Sign-in with a token is not served by this server.");
        String idName = null, passwordName = null;
        for (JsonElement view : form.getAsJsonArray("Views")) {
            for (JsonElement e : view.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("Name")) continue;
                String name = item.get("Name").getAsString();
                String value = values.has(name) ? values.get(name).getAsString().trim() : "";
                if (item.has("Required") && item.get("Required").getAsInt() == 1 && value.isEmpty())
                    return refuse(item.get("Prompt").getAsString() + " is required.");
                if (item.has("IsLoginIdText") && item.get("IsLoginIdText").getAsInt() == 1) idName = name;
                if (item.has("IsPasswordText") && item.get("IsPasswordText").getAsInt() == 1) passwordName = name;
            }
        }
        String loginId = idName != null && values.has(idName) ? values.get(idName).getAsString().trim() : "";
        StandInState.Account a = st.accountByLoginId(loginId);
        if (a == null) return refuse("The ID " + loginId + " is not known.");
        String password = passwordName != null && values.has(passwordName) ? values.get(passwordName).getAsString().trim() : "";
        if (!a.data.get("Password").getAsString().equals(password)) return refuse("The password is not correct.");

        st.openActivations.remove(activationId);
        r.sessionId = st.newSession(a);
        r.account = a;
        JsonObject resp = ok();
        resp.addProperty("Action", 0);
        sessionFields(resp, r, a);
        resp.addProperty("UserId", a.userId());
        resp.addProperty("UserSignature", a.data.get("UserSignature").getAsString());
        resp.addProperty("LoginId", a.loginId());
        JsonArray languages = new JsonArray();
        for (JsonElement l : st.list("languages")) languages.add(l.getAsJsonObject().get("Abbr"));
        resp.add("AvailableLanguages", languages);
        JsonObject countries = st.seed.getAsJsonObject("contentCountries");
        JsonArray medias = new JsonArray();
        for (String viewType : mediaViewTypes()) {
            JsonObject m = new JsonObject();
            m.addProperty("ViewType", viewType);
            m.add("MediasCountries", countries.deepCopy());
            medias.add(m);
        }
        resp.add("MediasCountries", medias);
        resp.add("ChallengeCountries", countries.deepCopy());
        resp.add("CampaignsCountries", countries.deepCopy());
        return resp;
    }

    /** Type 26: login with DistributorId and Password, or with a stored SessionId. */
    private JsonObject login(Req r) {
        String loginId = r.str("DistributorId").trim();
        String password = r.str("Password");
        String session = r.str("SessionId");
        StandInState.Account a;
        if (!loginId.isEmpty() || !password.isEmpty()) {
            if (loginId.isEmpty()) return refuse("The ID is required.");
            if (password.isEmpty()) return refuse("The password is required.");
            a = st.accountByLoginId(loginId);
            if (a == null) return refuse("The ID " + loginId + " is not known.");
            if (!a.data.get("Password").getAsString().equals(password)) return refuse("The password is not correct.");
            if (!session.isEmpty() && st.sessions.get(session) == a) r.sessionId = session;
            else r.sessionId = st.newSession(a);
        } else if (!session.isEmpty()) {
            a = st.sessions.get(session);
            if (a == null) return refuse("Your session has expired. Please sign in again.");
            r.sessionId = session;
        } else {
            return refuse("The ID and password are required.");
        }
        r.account = a;
        boolean eulaPending = st.eula.get("Version").getAsInt() > a.acceptedEulaVersion();
        if (eulaPending && st.sessionAfterEula) {
            st.endSessions(a);
            r.sessionId = "";
        }
        JsonObject resp = ok();
        sessionFields(resp, r, a);
        if (eulaPending) resp.add("AcceptEULA", st.eula.deepCopy());
        return resp;
    }

    /** Fields of a signed-in reply shared by activation (1) and login (26). */
    private void sessionFields(JsonObject resp, Req r, StandInState.Account a) {
        resp.addProperty("SessionId", r.sessionId);
        resp.addProperty("UserName", a.data.get("UserName").getAsString());
        // AppMode goes out only when it doesn't change the mode the app holds (a change ends the app).
        int sent = r.msg.has("AppMode") ? r.msg.get("AppMode").getAsInt() : NONE_APP_MODE;
        if (sent == NONE_APP_MODE || sent == a.appMode()) resp.addProperty("AppMode", a.appMode());
        if (st.requireLoginDays > 0) {
            resp.addProperty("REQUIRE_LOGIN_DAYS", st.requireLoginDays);
            resp.addProperty("REQUIRE_LOGIN_TEXT", st.requireLoginText);
        }
        resp.addProperty("EmailSubscribe", a.data.get("EmailSubscribe").getAsInt());
        resp.addProperty("PushNotificationSubscribe", a.data.get("PushNotificationSubscribe").getAsInt());
        if (st.seed.has("chatAppId")) resp.addProperty("ChatAppId", st.seed.get("chatAppId").getAsString());
        resp.add("Branding", branding(r));
        resp.add("BannerSizes", st.list("banners").deepCopy());
        resp.addProperty("BannerId", String.valueOf(st.list("banners").toString().hashCode() & 0x7fffffff));
        resp.add("AwsConfiguration", st.seed.getAsJsonObject("awsConfiguration").deepCopy());
        resp.addProperty("HelpBitmap", PagesArea.helpBitmap(st));
    }

    /**
     * The branding the app stores: its own host and distro, AppMenus and MainValues as JSON text. MainValues is
     * written the way Android's org.json writes it back ('/' escaped), so Branding.areBrandingEqual sees no change
     * while the seed's branding stays the same.
     */
    private JsonObject branding(Req r) {
        JsonObject b = st.seed.getAsJsonObject("branding").deepCopy();
        JsonObject mainValues = b.remove("MainValues").getAsJsonObject();
        b.addProperty("ApiHostRelease", baseUrl);
        b.addProperty("ApiDistro", "/" + r.distro);
        b.addProperty("AppMenus", androidJson(mainValues.get("AppMenus")));
        b.addProperty("MainValues", androidJson(mainValues));
        return b;
    }

    static String androidJson(JsonElement e) {
        return BackendStandIn.GSON.toJson(e).replace("/", "\\/");
    }

    /** The digits of the media actions in the branding menus and cards ("media1" gives "1"). */
    private List<String> mediaViewTypes() {
        List<String> types = new ArrayList<>();
        JsonObject menus = st.seed.getAsJsonObject("branding").getAsJsonObject("MainValues").getAsJsonObject("AppMenus");
        for (JsonElement e : menus.getAsJsonArray("Cards")) {
            String action = e.getAsJsonObject().get("action").getAsString();
            if (action.startsWith("media") && !types.contains(action.replaceAll("[^0-9]", "")))
                types.add(action.replaceAll("[^0-9]", ""));
        }
        return types;
    }

    /** Type 62: the EULA version the user accepted; it must be the current one. */
    private JsonObject acceptEula(Req r) {
        int current = st.eula.get("Version").getAsInt();
        if (!r.msg.has("Version")) return refuse("The EULA version is required.");
        int version = r.msg.get("Version").getAsInt();
        if (version != current) return refuse("EULA version " + version + " is not the current one.");
        r.account.data.addProperty("AcceptedEulaVersion", version);
        return ok();
    }

    /** Type 43: sends a reset mail to the account of the session (or of Id.User.Id). */
    private JsonObject forgotPassword(Req r) {
        StandInState.Account a = r.account;
        JsonObject user = r.id.has("User") ? r.id.getAsJsonObject("User") : new JsonObject();
        if (a == null && user.has("Id") && user.get("Id").getAsInt() != 0) a = st.accountByUserId(user.get("Id").getAsInt());
        if (a == null) return refuse("We could not tell who you are. Please activate the app again.");
        String email = a.data.get("Email").getAsString();
        st.passwordResetMails.add(email);
        int at = email.indexOf('@');
        JsonObject resp = ok();
        resp.addProperty("Text", "A link to reset your password was sent to " + email.charAt(0) + "***" + email.substring(at) + ".");
        return resp;
    }

    /** Type 147: the servers the user may switch to, if the account has the permission. */
    private JsonObject hostChangeByUser(Req r) {
        String loginId = r.str("LoginId").trim();
        if (loginId.isEmpty()) return refuse("The ID is required.");
        StandInState.Account a = st.accountByLoginId(loginId);
        if (a == null) return refuse("The ID " + loginId + " is not known.");
        if (!a.hasPermission("CanChangeServersVersions")) return refuse("This ID may not change servers.");
        JsonArray prod = new JsonArray(), versions = new JsonArray();
        for (JsonElement e : st.list("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("Prod").getAsBoolean()) {
                JsonObject entry = new JsonObject();
                entry.add("Url", s.get("Url"));
                entry.add("Label", s.get("Label"));
                prod.add(BackendStandIn.GSON.toJson(entry));
            } else {
                versions.add(s.get("Label"));
            }
        }
        JsonObject resp = ok();
        resp.add("ChangeServersProdVersions", prod);
        resp.add("ChangeServersVersions", versions);
        return resp;
    }

    /** Type 116: the Url of the server version named by Info, for an account holding PermissionProperty. */
    private JsonObject hostChange(Req r) {
        String loginId = r.str("LoginId").trim();
        if (loginId.isEmpty()) return refuse("The ID is required.");
        StandInState.Account a = st.accountByLoginId(loginId);
        if (a == null) return refuse("The ID " + loginId + " is not known.");
        String permission = r.str("PermissionProperty");
        if (permission.isEmpty() || !a.hasPermission(permission)) return refuse("This ID may not change servers.");
        String label = r.str("Info");
        for (JsonElement e : st.list("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("Label").getAsString().equals(label)) {
                JsonObject resp = ok();
                resp.add("Url", s.get("Url"));
                return resp;
            }
        }
        return refuse("There is no server version " + label + ".");
    }

    /** Type 6: the device's push token, kept on the account. */
    private JsonObject pushData(Req r) {
        String token = r.str("Data");
        if (token.isEmpty()) return refuse("The push token is required.");
        r.account.pushToken = token;
        return ok();
    }

    /** Type 93: daily heartbeat, recorded. */
    private JsonObject heartBeat(Req r) {
        JsonObject resp = ok();
        String tip = PagesArea.successTip(st);
        if (tip != null) resp.addProperty("SuccessTipsHtml", tip);
        st.heartbeats.add(record(r));
        return resp;
    }

    /** Type 95: a log line from the app (Log; Hourly 1 marks the hourly call). */
    private JsonObject serverLog(Req r) {
        if (r.str("Log").trim().isEmpty()) return refuse("The log message is empty.");
        st.serverLogs.add(record(r));
        return ok();
    }

    /** Type 70: install (UpgradeType 0) or upgrade (1) report of the app version in NewVersion. */
    private JsonObject upgradeReport(Req r) {
        if (r.str("NewVersion").trim().isEmpty()) return refuse("The version is required.");
        if (!r.msg.has("UpgradeType")) return refuse("The upgrade type is required.");
        st.upgradeReports.add(record(r));
        return ok();
    }

    private JsonObject record(Req r) {
        JsonObject rec = r.msg.deepCopy();
        rec.addProperty("ReceivedAt", System.currentTimeMillis());
        if (r.account != null) rec.addProperty("LoginId", r.account.loginId());
        return rec;
    }

    // ---------------------------------------------------------------- home (area B)

    /** Type 115: one card per requested view (a name, or an object with View), built from the state. */
    private JsonObject cardsHome(Req r) {
        if (!r.msg.has("Views") || !r.msg.get("Views").isJsonArray()) return refuse("Views is required.");
        JsonObject cardsSeed = st.seed.getAsJsonObject("cards");
        JsonObject views = new JsonObject();
        for (JsonElement v : r.msg.getAsJsonArray("Views")) {
            String name = v.isJsonObject() ? v.getAsJsonObject().get("View").getAsString() : v.getAsString();
            JsonObject card = cardsSeed.has(name) ? cardsSeed.getAsJsonObject(name).deepCopy() : null;
            int max = card != null && card.has("Max") ? card.remove("Max").getAsInt() : 3;
            if (card != null && !areaCard(r, name, v, card)) card = null;
            if (name.equals("alerts")) {
                if (card == null) card = new JsonObject();
                card.add("Alerts", latest(st.list("alerts"), max, true));
            } else if (name.equals("events")) {
                if (card == null) card = new JsonObject();
                card.add("Events", latest(st.list("events"), max, false));
            } else if (name.equals("members")) {
                if (card == null) card = new JsonObject();
                card.add("Members", latest(st.list("members"), max, false));
                card.add("ProspectStates", st.list("prospectStates").deepCopy());
            }
            if (card != null) views.add(name, card);
        }
        JsonObject resp = ok();
        resp.add("Views", views);
        JsonArray newest = latest(st.list("alerts"), 1, true);
        if (newest.size() > 0) {
            JsonObject latestAlert = new JsonObject();
            latestAlert.add("Title", newest.get(0).getAsJsonObject().get("Title"));
            latestAlert.add("AlertId", newest.get(0).getAsJsonObject().get("AlertId"));
            resp.add("LatestAlert", latestAlert);
        }
        resp.addProperty("SHOW_PROSPECT_CONSENT", st.seed.get("showProspectConsent").getAsInt());
        resp.add("BannerSizes", st.list("banners").deepCopy());
        return resp;
    }

    /**
     * The cards whose content another area serves: filled from that area's own reply to the request its screen sends
     * (media 72, My Day 19, samples 89) or from its state (training). False when the area has nothing for the card.
     */
    private boolean areaCard(Req r, String name, JsonElement view, JsonObject card) {
        JsonObject q = new JsonObject();
        if (name.startsWith("media")) {
            String digits = name.replaceAll("[^0-9]", "");
            q.addProperty("ViewType", digits.isEmpty() ? "1" : digits);
            if (view.isJsonObject() && view.getAsJsonObject().has("MediaCountry")) {
                q.add("MediaCountry", view.getAsJsonObject().get("MediaCountry"));
                q.add("MediaLanguage", view.getAsJsonObject().get("MediaLanguage"));
            }
            JsonObject resp = ask(r, 72, q);
            if (resp == null) return false;
            JsonObject medias = resp.getAsJsonObject("Medias");
            card.add("Medias", medias);
            for (String k : new String[]{"DontPostToApps", "PostWarning"}) if (medias.has(k)) card.add(k, medias.get(k));
            for (String k : new String[]{"SHARED_METHOD_SEQUENCE", "VideoContinuousLoop"}) if (resp.has(k)) card.add(k, resp.get(k));
        } else if (name.equals("myday")) {
            JsonObject page = new JsonObject();
            page.addProperty("StartIndex", 0);
            page.addProperty("Filter", 0);
            page.addProperty("Status", 0);
            JsonArray task = new JsonArray();
            task.add(page);
            q.add("Task", task);
            JsonObject resp = ask(r, 19, q);
            if (resp == null || !resp.has("MyDay")) return false;
            card.add("MyDay", resp.get("MyDay"));
        } else if (name.equals("sample")) {
            JsonObject resp = ask(r, 89, q);
            if (resp == null) return false;
            for (Map.Entry<String, JsonElement> e : resp.getAsJsonObject("Samples").entrySet()) card.add(e.getKey(), e.getValue());
        } else if (name.startsWith("trainingprogram")) {
            return TrainingArea.homeCard(st, name, card);
        }
        return true;
    }

    /** The reply of this server's handler of a message type to the request's session, or null when it refuses. */
    private JsonObject ask(Req r, int type, JsonObject msg) {
        Handler h = handlers.get(type);
        if (h == null) return null;
        Req q = new Req();
        q.distro = r.distro;
        q.id = r.id;
        q.sessionId = r.sessionId;
        q.account = r.account;
        q.msg = msg;
        msg.addProperty("Type", type);
        JsonObject resp = h.handle(q);
        return resp.get("Status").getAsInt() == 1 ? resp : null;
    }

    /** Up to max items, by DateTime (newest first when newestFirst, else soonest first); deleted alerts left out. */
    private static JsonArray latest(JsonArray items, int max, boolean newestFirst) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("Status") && o.get("Status").getAsInt() == 2 && o.has("AlertId")) continue;
            list.add(o);
        }
        list.sort((a, b) -> {
            String da = a.has("DateTime") ? a.get("DateTime").getAsString() : "";
            String db = b.has("DateTime") ? b.get("DateTime").getAsString() : "";
            return newestFirst ? db.compareTo(da) : da.compareTo(db);
        });
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < max; i++) out.add(list.get(i).deepCopy());
        return out;
    }
}
