// Stands in for the app's backend, which can't be had: web pages, alerts retrieval, profile, settings, notification settings and contact us.
// Each reply is computed from the state and the request. Pages are the seed's "pages" (help pages are named VIEWHELP<n>),
// success tips "successTips", profile options "profileOptions", notification settings "notificationSettings" (copied per
// account), contact details "contactUs". Alerts are the seed's shared "alerts" array.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PagesArea {

    /** Length of the help flags string the app keeps (Constants.helpBitArrayDefault). */
    private static final int HELP_FLAGS = 68;

    private final StandInState st;
    private final Map<String, JsonArray> notificationSettings = new HashMap<>();
    private final List<JsonObject> gdprRequests = new ArrayList<>();

    private PagesArea(StandInState st) {
        this.st = st;
    }

    static void register(MessageHandlers h, StandInState st) {
        PagesArea a = new PagesArea(st);
        h.put(41, h.withSession(a::webPage));
        h.put(8, h.withSession(a::retrieveAlert));
        h.put(35, h.withSession(a::alertReceipt));
        h.put(24, h.withSession(a::profile));
        h.put(120, h.withSession(a::updateMemberInfo));
        h.put(146, h.withSession(a::gdprAction));
        h.put(165, h.withSession(a::notificationSettings));
        h.put(117, h.withSession(a::contactUs));
    }

    /** HelpBitmap: a '1' at index n for each help page VIEWHELP<n> of the seed. */
    static String helpBitmap(StandInState st) {
        char[] flags = new char[HELP_FLAGS];
        java.util.Arrays.fill(flags, '0');
        for (JsonElement e : st.list("pages")) {
            String name = e.getAsJsonObject().get("PageName").getAsString();
            if (!name.startsWith("VIEWHELP")) continue;
            int n = Integer.parseInt(name.substring(8));
            if (n < HELP_FLAGS) flags[n] = '1';
        }
        return new String(flags);
    }

    /** The success tip for the next heartbeat: the seed's tips in turn, by the count of heartbeats received. */
    static String successTip(StandInState st) {
        JsonArray tips = st.list("successTips");
        return tips.size() == 0 ? null : tips.get(st.heartbeats.size() % tips.size()).getAsString();
    }

    /** Type 41: the page named PageName; Html for a page shown in the app, Url (+ExternalWeb) for the browser. */
    private JsonObject webPage(MessageHandlers.Req r) {
        String name = r.str("PageName").trim();
        if (name.isEmpty()) return MessageHandlers.refuse("The page name is required.");
        for (JsonElement e : st.list("pages")) {
            JsonObject page = e.getAsJsonObject();
            if (!page.get("PageName").getAsString().equalsIgnoreCase(name)) continue;
            JsonObject resp = MessageHandlers.ok();
            for (Map.Entry<String, JsonElement> f : page.entrySet()) resp.add(f.getKey(), f.getValue().deepCopy());
            return resp;
        }
        return MessageHandlers.refuse("There is no page " + name + ".");
    }

    /** Type 8: one alert's content as HTML (AlertFlag 1), or only its fields (AlertFlag 0). */
    private JsonObject retrieveAlert(MessageHandlers.Req r) {
        JsonObject alert = alert(r.str("AlertId"));
        if (alert == null) return MessageHandlers.refuse("Alert " + r.str("AlertId") + " no longer exists.");
        int flag = r.msg.has("AlertFlag") ? r.msg.get("AlertFlag").getAsInt() : 0;
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("AlertId", alert.get("AlertId").getAsLong());
        resp.addProperty("AlertFlag", flag);
        resp.addProperty("Title", alert.get("Title").getAsString());
        resp.addProperty("Text", flag == 1 ? html(alert) : alert.get("Text").getAsString());
        return resp;
    }

    /** Type 35: the alert was shown; an unread alert becomes read. */
    private JsonObject alertReceipt(MessageHandlers.Req r) {
        JsonObject alert = alert(r.str("AlertId"));
        if (alert == null) return MessageHandlers.refuse("Alert " + r.str("AlertId") + " no longer exists.");
        if (alert.get("Status").getAsInt() == AlertsArea.UNREAD) alert.addProperty("Status", AlertsArea.READ);
        if (r.msg.has("Marked") && r.msg.get("Marked").getAsInt() == 1) alert.addProperty("Marked", 1);
        return MessageHandlers.ok();
    }

    private JsonObject alert(String id) {
        for (JsonElement e : st.list("alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("AlertId").getAsString().equals(id) && a.get("Status").getAsInt() != AlertsArea.DELETED) return a;
        }
        return null;
    }

    private static String html(JsonObject alert) {
        if (alert.has("Html")) return alert.get("Html").getAsString();
        return "<html><body><h3>" + escape(alert.get("Title").getAsString()) + "</h3><p>"
                + escape(alert.get("Text").getAsString()) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Type 24: the account's profile fields and the profile options. */
    private JsonObject profile(MessageHandlers.Req r) {
        JsonObject data = new JsonObject();
        data.add("Profile", r.account.data.getAsJsonObject("Profile").deepCopy());
        data.add("Options", st.list("profileOptions").deepCopy());
        JsonObject resp = MessageHandlers.ok();
        resp.add("ProfileData", data);
        return resp;
    }

    /** Type 120: a new profile picture (an object of the bucket), one notification setting, or both subscriptions. */
    private JsonObject updateMemberInfo(MessageHandlers.Req r) {
        JsonObject resp = MessageHandlers.ok();
        if (r.msg.has("ProfilePicture")) {
            String url = r.str("ProfilePicture").trim();
            if (url.isEmpty()) return MessageHandlers.refuse("The picture is required.");
            if (!inBucket(url)) return MessageHandlers.refuse("The picture " + url + " was not uploaded.");
            JsonObject image = new JsonObject();
            image.addProperty("Value", url);
            r.account.data.getAsJsonObject("Profile").add("ProfileImage", image);
            resp.addProperty("UserProfilePicture", url);
        } else if (r.msg.has("Action")) {
            int value = r.msg.has("Value") ? r.msg.get("Value").getAsInt() : -1;
            if (value != 0 && value != 1) return MessageHandlers.refuse("The value must be 0 or 1.");
            JsonObject setting = null;
            for (JsonElement e : settings(r.account)) {
                if (e.getAsJsonObject().get("Action").getAsString().equals(r.str("Action"))) setting = e.getAsJsonObject();
            }
            if (setting == null) return MessageHandlers.refuse("There is no notification setting " + r.str("Action") + ".");
            setting.addProperty("Value", value);
        } else if (r.msg.has("EmailSubscribe") && r.msg.has("PushNotificationSubscribe")) {
            int email = r.msg.get("EmailSubscribe").getAsInt(), push = r.msg.get("PushNotificationSubscribe").getAsInt();
            if ((email != 0 && email != 1) || (push != 0 && push != 1)) return MessageHandlers.refuse("The values must be 0 or 1.");
            r.account.data.addProperty("EmailSubscribe", email);
            r.account.data.addProperty("PushNotificationSubscribe", push);
        } else {
            return MessageHandlers.refuse("Nothing to update.");
        }
        return resp;
    }

    /** True when the URL names an object the bucket holds: {host}/s3/{bucket}/{key}. */
    private boolean inBucket(String url) {
        try {
            String path = URI.create(url).getRawPath().replaceAll("/+", "/");
            if (!path.startsWith("/s3/")) return false;
            StringBuilder key = new StringBuilder();
            for (String seg : path.substring(4).split("/")) {
                if (key.length() > 0) key.append('/');
                key.append(URLDecoder.decode(seg, StandardCharsets.UTF_8));
            }
            return st.bucket.containsKey(key.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /** Type 146: a GDPR request named by one of the profile options; recorded, and answered by an alert. */
    private JsonObject gdprAction(MessageHandlers.Req r) {
        String action = r.str("Action");
        JsonObject option = gdprOption(st.list("profileOptions"), action);
        if (option == null) return MessageHandlers.refuse("There is no request " + action + ".");
        JsonObject request = new JsonObject();
        request.addProperty("LoginId", r.account.loginId());
        request.addProperty("Action", action);
        gdprRequests.add(request);
        JsonArray alerts = st.list("alerts");
        long id = 0;
        for (JsonElement e : alerts) id = Math.max(id, e.getAsJsonObject().get("AlertId").getAsLong());
        JsonObject alert = new JsonObject();
        alert.addProperty("AlertId", String.valueOf(id + 1));
        alert.addProperty("Title", option.get("Value").getAsString());
        alert.addProperty("Text", "We received your request: " + option.get("Value").getAsString() + ".");
        alert.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        alert.addProperty("Status", AlertsArea.UNREAD);
        alert.addProperty("Shareable", 0);
        alerts.add(alert);
        return MessageHandlers.ok();
    }

    private static JsonObject gdprOption(JsonArray options, String action) {
        for (JsonElement e : options) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("Type") && o.get("Type").getAsString().equals("GDPR") && o.get("Action").getAsString().equals(action)) return o;
            if (o.has("Options")) {
                JsonObject inner = gdprOption(o.getAsJsonArray("Options"), action);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Type 165: the account's notification settings. */
    private JsonObject notificationSettings(MessageHandlers.Req r) {
        JsonObject resp = MessageHandlers.ok();
        resp.add("Notifications", settings(r.account).deepCopy());
        return resp;
    }

    private JsonArray settings(StandInState.Account a) {
        return notificationSettings.computeIfAbsent(a.loginId(), k -> st.list("notificationSettings").deepCopy());
    }

    /** Type 117: the contact sections (corporate, application, sampling support). */
    private JsonObject contactUs(MessageHandlers.Req r) {
        JsonObject resp = MessageHandlers.ok();
        resp.add("NewContactUs", st.list("contactUs").deepCopy());
        return resp;
    }
}
