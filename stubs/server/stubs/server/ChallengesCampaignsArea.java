// Stands in for the app's backend, which can't be had: challenges and campaigns.
// Each reply is computed from the state and the request. The state is the seed's "challenges" and "campaigns" objects
// of this stand-in. A challenge's tasks are a "Tasks" array, so the task status handler (type 20) marks them there; a
// challenge's progress is counted from them. A prospect's campaign is the "Campaign" object of the member in the
// seed's "members" (what the prospect screens and the invite handler read and write); a campaign's "MemberIds" place
// the seed's prospects in it at start.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ChallengesCampaignsArea {

    static final int TASK_DELETED = 2, TASK_COMPLETED = 5;

    static void register(MessageHandlers h, StandInState st) {
        ChallengesCampaignsArea area = new ChallengesCampaignsArea(st);
        h.put(155, h.withSession(area::challenges));
        h.put(158, h.withSession(area::challenge));
        h.put(161, h.withSession(area::campaigns));
        h.put(162, h.withSession(area::timeline));
        h.put(166, h.withSession(area::removeProspect));
    }

    private final StandInState st;
    private final JsonObject ch, ca;

    private ChallengesCampaignsArea(StandInState st) {
        this.st = st;
        this.ch = st.seed.getAsJsonObject("challenges");
        this.ca = st.seed.getAsJsonObject("campaigns");
        for (JsonElement e : ca.getAsJsonArray("Campaigns")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement id : c.getAsJsonArray("MemberIds")) {
                JsonObject m = st.member(id.getAsString());
                if (m != null && !m.has("Campaign")) m.add("Campaign", campaignRef(c));
            }
        }
    }

    /** The seed's countries named by code, and its languages as the pickers read them. */
    private JsonObject countryNames() {
        JsonObject names = new JsonObject();
        for (JsonElement e : st.list("countries")) names.add(e.getAsJsonObject().get("Abbr").getAsString(), e.getAsJsonObject().get("Name"));
        return names;
    }

    private JsonArray languages() {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.list("languages")) {
            JsonObject l = new JsonObject();
            l.add("language", e.getAsJsonObject().get("Abbr"));
            l.add("English", e.getAsJsonObject().get("Name"));
            out.add(l);
        }
        return out;
    }

    /** Country code to its languages, for the items of a list that have content. */
    private static JsonObject available(JsonArray items) {
        JsonObject available = new JsonObject();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String c = o.get("Country").getAsString();
            if (!available.has(c)) available.add(c, new JsonArray());
            if (!available.getAsJsonArray(c).contains(o.get("Language"))) available.getAsJsonArray(c).add(o.get("Language"));
        }
        return available;
    }

    // ---------------------------------------------------------------- challenges (155, 158)

    /** A challenge as the list and the detail show it: its task counts come from its tasks' status. */
    private static JsonObject challengeView(JsonObject c) {
        JsonObject v = c.deepCopy();
        if (c.has("Tasks")) {
            int total = 0, done = 0;
            JsonArray open = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("Tasks")) {
                int status = e.getAsJsonObject().get("Status").getAsInt();
                if (status == TASK_DELETED) continue;
                total++;
                if (status == TASK_COMPLETED) done++;
                else {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("HasCompletedButton", 1);
                    t.addProperty("HasDeletedButton", 0);
                    t.addProperty("HasRestoredButton", 0);
                    open.add(t);
                }
            }
            v.add("Tasks", open);
            v.addProperty("TotalTasks", total);
            v.addProperty("CompletedTasks", done);
            boolean completed = total > 0 && done == total;
            v.addProperty("ChallengeCompleted", completed ? 1 : 0);
            // The first reply that sees every task done records when the badge was earned.
            if (completed && !c.has("EarnedOnDate")) c.addProperty("EarnedOnDate", now());
            if (completed) v.add("EarnedOnDate", c.get("EarnedOnDate"));
        } else {
            v.addProperty("TotalTasks", 0);
            v.addProperty("CompletedTasks", 0);
            if (!v.has("ChallengeCompleted")) v.addProperty("ChallengeCompleted", 0);
        }
        return v;
    }

    /**
     * Type 155: the challenges of the asked country and language (all of them when none is asked) in their categories,
     * narrowed by ChallengeCategoryIdFilter (0 = all) and Search (in the name).
     */
    private JsonObject challenges(MessageHandlers.Req r) {
        String country = r.str("ChallengeCountry"), language = r.str("ChallengeLanguage");
        int category = r.msg.has("ChallengeCategoryIdFilter") ? r.msg.get("ChallengeCategoryIdFilter").getAsInt() : 0;
        String search = r.str("Search").trim().toLowerCase(Locale.ROOT);
        JsonObject byCountry = new JsonObject();
        for (JsonElement e : ch.getAsJsonArray("Challenges")) {
            JsonObject c = e.getAsJsonObject();
            String cc = c.get("Country").getAsString(), ll = c.get("Language").getAsString();
            if (!country.isEmpty() && !(cc.equals(country) && ll.equals(language))) continue;
            if (category != 0 && c.get("CategoryId").getAsInt() != category) continue;
            if (!search.isEmpty() && !c.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(search)) continue;
            if (!byCountry.has(cc)) byCountry.add(cc, new JsonObject());
            JsonObject byLanguage = byCountry.getAsJsonObject(cc);
            if (!byLanguage.has(ll)) {
                JsonObject pair = new JsonObject();
                pair.add("Categories", new JsonArray());
                byLanguage.add(ll, pair);
            }
            JsonArray categories = byLanguage.getAsJsonObject(ll).getAsJsonArray("Categories");
            JsonObject cat = null;
            for (JsonElement k : categories)
                if (k.getAsJsonObject().get("CategoryId").getAsInt() == c.get("CategoryId").getAsInt()) cat = k.getAsJsonObject();
            if (cat == null) {
                for (JsonElement k : ch.getAsJsonArray("Categories"))
                    if (k.getAsJsonObject().get("CategoryId").getAsInt() == c.get("CategoryId").getAsInt()) cat = k.getAsJsonObject().deepCopy();
                if (cat == null) continue;
                cat.add("Challenges", new JsonArray());
                categories.add(cat);
            }
            JsonObject view = challengeView(c);
            view.remove("Tasks");
            view.remove("LeaderBoard");
            view.remove("History");
            cat.getAsJsonArray("Challenges").add(view);
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Challenges", byCountry);
        resp.add("General", ch.get("General").deepCopy());
        resp.add("ChallengesCountries", available(ch.getAsJsonArray("Challenges")));
        resp.add("DefaultCountry", ch.get("DefaultCountry"));
        resp.add("DefaultLanguage", ch.get("DefaultLanguage"));
        resp.add("Countries", countryNames());
        resp.add("Languages", languages());
        return resp;
    }

    /** Type 158: one challenge with its open tasks (or its leaderboard) and its history. */
    private JsonObject challenge(MessageHandlers.Req r) {
        String id = r.str("ChallengeId");
        for (JsonElement e : ch.getAsJsonArray("Challenges")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("ChallengeId").getAsString().equals(id)) continue;
            JsonObject resp = MessageHandlers.ok();
            resp.add("Challenge", challengeView(c));
            return resp;
        }
        return MessageHandlers.refuse("There is no challenge " + id + ".");
    }

    // ---------------------------------------------------------------- campaigns (161, 162, 166)

    static JsonObject campaignRef(JsonObject c) {
        JsonObject ref = new JsonObject();
        for (String k : new String[]{"CampaignId", "Name", "Method", "Country", "TemplateId"}) ref.add(k, c.get(k));
        return ref;
    }

    private JsonObject campaign(String id) {
        for (JsonElement e : ca.getAsJsonArray("Campaigns"))
            if (e.getAsJsonObject().get("CampaignId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> prospectsIn(String campaignId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("Campaign") && m.get("Campaign").isJsonObject()
                    && m.getAsJsonObject("Campaign").get("CampaignId").getAsString().equals(campaignId)) out.add(m);
        }
        return out;
    }

    /** Type 161: a page of the campaigns of the asked country and language (the default pair when none), matching Search. */
    private JsonObject campaigns(MessageHandlers.Req r) {
        String country = r.str("Country"), language = r.str("Language");
        if (country.isEmpty()) {
            country = ca.get("DefaultCountry").getAsString();
            language = ca.get("DefaultLanguage").getAsString();
        }
        String search = r.str("Search").trim().toLowerCase(Locale.ROOT);
        int page = r.msg.has("StartIndex") ? r.msg.get("StartIndex").getAsInt() : 0;
        int size = ca.get("PageSize").getAsInt();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : ca.getAsJsonArray("Campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (!(c.get("Country").getAsString().equals(country) && c.get("Language").getAsString().equals(language))) continue;
            if (!search.isEmpty() && !c.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(search)) continue;
            found.add(c);
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < found.size() && i < (page + 1) * size; i++) {
            JsonObject c = found.get(i);
            JsonObject item = campaignRef(c);
            item.add("Sequence", c.get("Sequence"));
            int messages = c.getAsJsonArray("Messages").size();
            item.addProperty("CountMessages", String.valueOf(messages));
            item.addProperty("CountMembers", String.valueOf(prospectsIn(c.get("CampaignId").getAsString()).size()));
            if (messages > 0) item.add("NextMessage", c.getAsJsonArray("Messages").get(0).getAsJsonObject().get("Title"));
            list.add(item);
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Campaigns", list);
        resp.addProperty("TotalCampaigns", found.size());
        resp.add("CampaignsCountries", available(ca.getAsJsonArray("Campaigns")));
        resp.add("DefaultCountry", ca.get("DefaultCountry"));
        resp.add("DefaultLanguage", ca.get("DefaultLanguage"));
        resp.add("Countries", countryNames());
        resp.add("Languages", languages());
        return resp;
    }

    /** Type 162: a page of a campaign's messages. */
    private JsonObject timeline(MessageHandlers.Req r) {
        JsonObject c = campaign(r.str("CampaignId"));
        if (c == null) return MessageHandlers.refuse("There is no campaign " + r.str("CampaignId") + ".");
        int page = r.msg.has("StartIndex") ? r.msg.get("StartIndex").getAsInt() : 0;
        int size = ca.get("PageSize").getAsInt();
        JsonArray all = c.getAsJsonArray("Messages"), messages = new JsonArray();
        for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
            JsonObject m = all.get(i).getAsJsonObject().deepCopy();
            m.add("CampaignId", c.get("CampaignId"));
            messages.add(m);
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Messages", messages);
        resp.addProperty("TotalMessages", all.size());
        resp.addProperty("StartIndex", page);
        resp.addProperty("MessagesInMessage", messages.size());
        return resp;
    }

    /** Type 166: takes a prospect out of the campaign it is in. */
    private JsonObject removeProspect(MessageHandlers.Req r) {
        JsonObject c = campaign(r.str("CampaignId"));
        if (c == null) return MessageHandlers.refuse("There is no campaign " + r.str("CampaignId") + ".");
        JsonObject m = st.member(r.str("MemberId"));
        if (m == null) return MessageHandlers.refuse("The prospect " + r.str("MemberId") + " is not known.");
        if (!prospectsIn(r.str("CampaignId")).contains(m))
            return MessageHandlers.refuse(m.get("FirstName").getAsString() + " is not in the campaign " + c.get("Name").getAsString() + ".");
        m.remove("Campaign");
        JsonObject resp = MessageHandlers.ok();
        resp.add("CampaignId", c.get("CampaignId"));
        resp.add("MemberId", m.get("MemberId"));
        resp.addProperty("Text", m.get("FirstName").getAsString() + " was taken out of " + c.get("Name").getAsString() + ".");
        return resp;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
