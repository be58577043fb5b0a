// Stands in for the app's backend, which can't be had: prospects: list, add, details, modify, delete, history, tags, reminders.
// Each reply is computed from the state and the request. The prospects live in the seed's "members" array (read by the
// home card and the send screen too), the tag catalogue in "customTags", the preset history entries in "addHistories".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

class ProspectsArea {

    private final StandInState st;
    private final JsonArray members;
    private final JsonObject customTags;
    private final JsonObject settings;
    private int nextMemberId = 1;
    private int nextHistoryId = 1;
    private int nextTagId = 1;
    private int nextContactId = 1;

    private ProspectsArea(StandInState st) {
        this.st = st;
        if (!st.seed.has("members")) st.seed.add("members", new JsonArray());
        members = st.seed.getAsJsonArray("members");
        customTags = st.seed.has("customTags") ? st.seed.getAsJsonObject("customTags").deepCopy() : new JsonObject();
        if (!customTags.has("Tags")) customTags.add("Tags", new JsonArray());
        if (!customTags.has("Colors")) customTags.add("Colors", new JsonArray());
        settings = st.seed.has("prospectsSettings") ? st.seed.getAsJsonObject("prospectsSettings") : new JsonObject();
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            nextMemberId = Math.max(nextMemberId, m.get("MemberId").getAsInt() + 1);
            for (JsonElement h : arr(m, "MemberHistories"))
                nextHistoryId = Math.max(nextHistoryId, h.getAsJsonObject().get("MemberHistoryId").getAsInt() + 1);
            for (String k : new String[]{"Telephones", "Emails"})
                for (JsonElement c : arr(m, k)) nextContactId = Math.max(nextContactId, c.getAsJsonObject().get("Id").getAsInt() + 1);
        }
        for (JsonElement t : customTags.getAsJsonArray("Tags"))
            nextTagId = Math.max(nextTagId, t.getAsJsonObject().get("TagId").getAsInt() + 1);
    }

    static void register(MessageHandlers h, StandInState st) {
        ProspectsArea a = new ProspectsArea(st);
        h.put(9, h.withSession(a::list));
        h.put(10, h.withSession(a::add));
        h.put(164, h.withSession(a::details));
        h.put(42, h.withSession(a::modify));
        h.put(63, h.withSession(a::delete));
        h.put(98, h.withSession(a::askForInfo));
        h.put(57, h.withSession(a::histories));
        h.put(87, h.withSession(a::addHistory));
        h.put(88, h.withSession(a::deleteHistory));
        h.put(159, h.withSession(a::addTag));
        h.put(160, h.withSession(a::deleteTag));
        h.put(106, h.withSession(a::reminder));
    }

    // ---------------------------------------------------------------- handlers

    /** Type 9: the prospects matching Search, Filter (state) and FilterCustomTags, sorted by Sort, one page per StartIndex. */
    private JsonObject list(MessageHandlers.Req r) {
        String search = r.str("Search").trim().toLowerCase(Locale.US);
        String filter = r.str("Filter").trim();
        Set<Integer> tags = new HashSet<>();
        if (r.msg.has("FilterCustomTags")) for (JsonElement t : r.msg.getAsJsonArray("FilterCustomTags")) tags.add(t.getAsInt());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (!search.isEmpty() && !matches(m, search)) continue;
            if (!filter.isEmpty() && !String.valueOf(m.get("ProspectState").getAsInt()).equals(filter)) continue;
            if (!tags.isEmpty() && !hasAnyTag(m, tags)) continue;
            found.add(m);
        }
        int sort = r.msg.has("Sort") ? r.msg.get("Sort").getAsInt() : 1;
        found.sort(comparator(sort));
        int pageSize = settings.has("PageSize") ? settings.get("PageSize").getAsInt() : 20;
        int page = r.msg.has("StartIndex") ? r.msg.get("StartIndex").getAsInt() : 0;
        JsonArray out = new JsonArray();
        for (int i = page * pageSize; i < found.size() && i < (page + 1) * pageSize; i++) out.add(listItem(found.get(i)));
        JsonObject resp = MessageHandlers.ok();
        resp.add("Members", out);
        resp.addProperty("TotalMembers", found.size());
        resp.addProperty("MembersInMessage", out.size());
        resp.addProperty("StartIndex", page);
        resp.addProperty("RemindersEnabled", 1);
        resp.add("CustomTags", tagCatalogue());
        resp.add("ProspectStates", st.list("prospectStates").deepCopy());
        resp.add("AddHistories", st.list("addHistories").deepCopy());
        resp.add("Languages", st.list("languages").deepCopy());
        resp.add("CountriesV2", st.list("countries").deepCopy());
        resp.addProperty("FlagBaseUrl", setting("FlagBaseUrl"));
        return resp;
    }

    /** Type 10: one prospect per entry of Members; each needs a first or last name. */
    private JsonObject add(MessageHandlers.Req r) {
        if (!r.msg.has("Members") || r.msg.getAsJsonArray("Members").size() == 0) return MessageHandlers.refuse("No prospect to add.");
        for (JsonElement e : r.msg.getAsJsonArray("Members")) {
            JsonObject in = e.getAsJsonObject();
            if (text(in, "FirstName").isEmpty() && text(in, "LastName").isEmpty())
                return MessageHandlers.refuse("A first or last name is required for each prospect.");
        }
        JsonArray added = new JsonArray();
        for (JsonElement e : r.msg.getAsJsonArray("Members")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("MemberId", String.valueOf(nextMemberId++));
            m.addProperty("FirstName", text(in, "FirstName"));
            m.addProperty("LastName", text(in, "LastName"));
            m.addProperty("ProspectState", firstStateValue());
            m.addProperty("Role", 0);
            m.addProperty("DateTime", now());
            m.addProperty("Country", setting("DefaultCountry"));
            m.addProperty("Language", setting("DefaultLanguage"));
            m.addProperty("AddressBookIdAndroid", in.has("AddressBookIdAndroid") ? in.get("AddressBookIdAndroid").getAsString() : "0");
            m.add("Telephones", contacts(arr(in, "Telephones"), text(in, "Telephone")));
            m.add("Emails", contacts(arr(in, "Emails"), text(in, "Email")));
            m.add("CustomTags", new JsonArray());
            m.add("MemberHistories", new JsonArray());
            members.add(m);
            JsonObject id = new JsonObject();
            id.add("MemberId", m.get("MemberId"));
            added.add(id);
        }
        JsonObject message = new JsonObject();
        message.add("Members", added);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Message", message);
        resp.addProperty("Text", added.size() == 1 ? "The prospect was added." : added.size() + " prospects were added.");
        return resp;
    }

    /** Type 164: the whole prospect with the lists its screens need. */
    private JsonObject details(MessageHandlers.Req r) {
        JsonObject m = st.member(r.str("MemberId"));
        if (m == null) return unknown(r.str("MemberId"));
        return memberResponse(m);
    }

    /**
     * Type 42: the short form (no Emails/Telephones) changes names, state and reminder; the full form also the
     * contacts, tags, notes, country and language. The reply is the whole prospect, as 164 gives it.
     */
    private JsonObject modify(MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Member") ? r.msg.getAsJsonObject("Member") : new JsonObject();
        JsonObject m = st.member(text(in, "MemberId"));
        if (m == null) return unknown(text(in, "MemberId"));
        if (text(in, "FirstName").isEmpty() && text(in, "LastName").isEmpty())
            return MessageHandlers.refuse("A first or last name is required.");
        int state = in.has("ProspectState") ? in.get("ProspectState").getAsInt() : m.get("ProspectState").getAsInt();
        JsonObject stateObj = prospectState(state);
        if (stateObj == null) return MessageHandlers.refuse("There is no prospect state " + state + ".");
        boolean full = in.has("Emails") || in.has("Telephones");
        if (full && in.has("CustomTags")) {
            for (JsonElement t : in.getAsJsonArray("CustomTags"))
                if (tag(t.getAsInt()) == null) return MessageHandlers.refuse("There is no tag " + t.getAsInt() + ".");
        }
        if (state != m.get("ProspectState").getAsInt())
            addHistoryEntry(m, now(), "Status changed to " + stateObj.get("Label").getAsString(), 0, 0);
        m.addProperty("FirstName", text(in, "FirstName"));
        m.addProperty("LastName", text(in, "LastName"));
        m.addProperty("ProspectState", state);
        if (in.has("ReminderScheduleDateTime")) m.add("ReminderScheduleDateTime", in.get("ReminderScheduleDateTime"));
        else m.remove("ReminderScheduleDateTime");
        if (full) {
            m.add("Telephones", contacts(arr(in, "Telephones"), ""));
            m.add("Emails", contacts(arr(in, "Emails"), ""));
            if (in.has("CustomTags")) m.add("CustomTags", in.get("CustomTags").deepCopy());
            if (in.has("Notes")) m.add("Notes", in.get("Notes"));
            if (in.has("Country")) m.add("Country", in.get("Country"));
            if (in.has("Language")) m.add("Language", in.get("Language"));
            if (in.has("Role")) m.add("Role", in.get("Role"));
        }
        JsonObject resp = memberResponse(m);
        resp.addProperty("Text", "The prospect " + fullName(m) + " was updated.");
        return resp;
    }

    /** Type 63: deletes every prospect listed in Members; refused as a whole if one is unknown. */
    private JsonObject delete(MessageHandlers.Req r) {
        JsonArray ids = r.msg.has("Members") ? r.msg.getAsJsonArray("Members") : new JsonArray();
        if (ids.size() == 0) return MessageHandlers.refuse("No prospect to delete.");
        for (JsonElement e : ids) {
            String id = text(e.getAsJsonObject(), "MemberId");
            if (st.member(id) == null) return unknown(id);
        }
        for (JsonElement e : ids) members.remove(st.member(text(e.getAsJsonObject(), "MemberId")));
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Text", ids.size() == 1 ? "The prospect was deleted." : ids.size() + " prospects were deleted.");
        return resp;
    }

    /** Type 98: asks the prospect for their information at the e-mail or telephone given (else the first one). */
    private JsonObject askForInfo(MessageHandlers.Req r) {
        JsonObject m = st.member(r.str("MemberId"));
        if (m == null) return unknown(r.str("MemberId"));
        JsonObject to;
        if (!r.str("MemberEmailId").isEmpty()) to = byId(arr(m, "Emails"), r.str("MemberEmailId"));
        else if (!r.str("MemberTelephoneId").isEmpty()) to = byId(arr(m, "Telephones"), r.str("MemberTelephoneId"));
        else if (arr(m, "Emails").size() > 0) to = arr(m, "Emails").get(0).getAsJsonObject();
        else if (arr(m, "Telephones").size() > 0) to = arr(m, "Telephones").get(0).getAsJsonObject();
        else return MessageHandlers.refuse(fullName(m) + " has no e-mail address or telephone number.");
        if (to == null) return MessageHandlers.refuse("That e-mail address or telephone number is not one of " + fullName(m) + "'s.");
        String value = to.get("Value").getAsString();
        addHistoryEntry(m, now(), "Asked for information at " + value, 0, 0);
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Text", "A request for information was sent to " + value + ".");
        return resp;
    }

    /** Type 57: the prospect's history, newest first. */
    private JsonObject histories(MessageHandlers.Req r) {
        JsonObject m = st.member(r.str("MemberId"));
        if (m == null) return unknown(r.str("MemberId"));
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("MemberId", m.get("MemberId").getAsString());
        resp.add("MemberHistories", sortedHistories(m));
        return resp;
    }

    /** Type 87: a preset entry (Type/SubType of AddHistories) or a custom Text, at Date. */
    private JsonObject addHistory(MessageHandlers.Req r) {
        JsonObject in = r.msg.has("MemberHistory") ? r.msg.getAsJsonObject("MemberHistory") : new JsonObject();
        JsonObject m = st.member(text(in, "MemberId"));
        if (m == null) return unknown(text(in, "MemberId"));
        String text = text(in, "Text");
        int type = 0;
        if (in.has("Type") && in.has("SubType")) {
            JsonObject preset = null;
            for (JsonElement e : st.list("addHistories")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("Type").getAsInt() == in.get("Type").getAsInt() && p.get("SubType").getAsInt() == in.get("SubType").getAsInt())
                    preset = p;
            }
            if (preset == null) return MessageHandlers.refuse("There is no history entry of that type.");
            text = preset.get("Text").getAsString();
            type = preset.get("Type").getAsInt();
        }
        if (text.trim().isEmpty()) return MessageHandlers.refuse("The history entry is empty.");
        String date = text(in, "Date").isEmpty() ? now() : text(in, "Date");
        JsonObject h = addHistoryEntry(m, date, text, 1, type);
        JsonObject resp = MessageHandlers.ok();
        resp.add("MemberHistory", historyReply(m, h));
        resp.addProperty("Text", "The history entry was added.");
        return resp;
    }

    /** Type 88: removes one of the prospect's own (editable) history entries. */
    private JsonObject deleteHistory(MessageHandlers.Req r) {
        JsonObject in = r.msg.has("MemberHistory") ? r.msg.getAsJsonObject("MemberHistory") : new JsonObject();
        JsonObject m = st.member(text(in, "MemberId"));
        if (m == null) return unknown(text(in, "MemberId"));
        JsonObject h = null;
        for (JsonElement e : arr(m, "MemberHistories"))
            if (e.getAsJsonObject().get("MemberHistoryId").getAsString().equals(text(in, "MemberHistoryId"))) h = e.getAsJsonObject();
        if (h == null) return MessageHandlers.refuse("There is no history entry " + text(in, "MemberHistoryId") + ".");
        if (h.get("IsEditable").getAsInt() != 1) return MessageHandlers.refuse("This history entry can't be deleted.");
        arr(m, "MemberHistories").remove(h);
        JsonObject resp = MessageHandlers.ok();
        resp.add("MemberHistory", historyReply(m, h));
        resp.addProperty("Text", "The history entry was deleted.");
        return resp;
    }

    /** Type 159: a new tag; ColorId -1 takes the next colour of the catalogue. */
    private JsonObject addTag(MessageHandlers.Req r) {
        JsonObject in = r.msg.has("CustomTag") ? r.msg.getAsJsonObject("CustomTag") : new JsonObject();
        String title = text(in, "Title").trim();
        if (title.isEmpty()) return MessageHandlers.refuse("The tag title is required.");
        for (JsonElement e : customTags.getAsJsonArray("Tags"))
            if (e.getAsJsonObject().get("Title").getAsString().equalsIgnoreCase(title))
                return MessageHandlers.refuse("There is already a tag " + title + ".");
        JsonArray colors = customTags.getAsJsonArray("Colors");
        int colorId = in.has("ColorId") ? in.get("ColorId").getAsInt() : -1;
        if (colorId == -1 && colors.size() > 0)
            colorId = colors.get(customTags.getAsJsonArray("Tags").size() % colors.size()).getAsJsonObject().get("ColorId").getAsInt();
        int sequence = 0;
        for (JsonElement e : customTags.getAsJsonArray("Tags")) sequence = Math.max(sequence, e.getAsJsonObject().get("Sequence").getAsInt());
        JsonObject t = new JsonObject();
        t.addProperty("TagId", nextTagId++);
        t.addProperty("Title", title);
        t.addProperty("Sequence", sequence + 1);
        t.addProperty("ColorId", colorId);
        customTags.getAsJsonArray("Tags").add(t);
        JsonObject resp = MessageHandlers.ok();
        resp.add("CustomTags", tagCatalogue());
        return resp;
    }

    /** Type 160: deletes a tag from the catalogue and from every prospect. */
    private JsonObject deleteTag(MessageHandlers.Req r) {
        JsonObject in = r.msg.has("CustomTag") ? r.msg.getAsJsonObject("CustomTag") : new JsonObject();
        int tagId = in.has("TagId") ? in.get("TagId").getAsInt() : -1;
        JsonObject t = tag(tagId);
        if (t == null) return MessageHandlers.refuse("There is no tag " + tagId + ".");
        customTags.getAsJsonArray("Tags").remove(t);
        for (JsonElement e : members) {
            JsonArray ids = arr(e.getAsJsonObject(), "CustomTags");
            for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsInt() == tagId) ids.remove(i);
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("CustomTags", tagCatalogue());
        return resp;
    }

    /** Type 106: sets (or, without a date, clears) the prospect's follow-up reminder. */
    private JsonObject reminder(MessageHandlers.Req r) {
        JsonObject m = st.member(r.str("MemberId"));
        if (m == null) return unknown(r.str("MemberId"));
        String when = r.str("ReminderScheduleDateTime");
        JsonObject resp = MessageHandlers.ok();
        if (when.isEmpty()) {
            m.remove("ReminderScheduleDateTime");
            resp.addProperty("Text", "The reminder for " + fullName(m) + " was removed.");
        } else {
            m.addProperty("ReminderScheduleDateTime", when);
            resp.addProperty("Text", "A reminder for " + fullName(m) + " was set for " + when + " UTC.");
        }
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject memberResponse(JsonObject m) {
        JsonObject member = m.deepCopy();
        member.add("MemberHistories", sortedHistories(m));
        addLatestHistory(member, m);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Member", member);
        resp.add("Languages", st.list("languages").deepCopy());
        resp.add("CountriesV2", st.list("countries").deepCopy());
        resp.add("CustomTags", tagCatalogue());
        resp.add("ProspectStates", st.list("prospectStates").deepCopy());
        resp.add("AddHistories", st.list("addHistories").deepCopy());
        resp.addProperty("MemberShare", setting("MemberShare"));
        resp.addProperty("SHOW_PROSPECT_TRANSPARENCY", settings.has("ShowProspectTransparency") ? settings.get("ShowProspectTransparency").getAsInt() : 0);
        resp.addProperty("FlagBaseUrl", setting("FlagBaseUrl"));
        resp.addProperty("DefaultLanguage", setting("DefaultLanguage"));
        return resp;
    }

    private JsonObject listItem(JsonObject m) {
        JsonObject item = m.deepCopy();
        item.remove("MemberHistories");
        addLatestHistory(item, m);
        item.addProperty("CustomTagsCount", arr(m, "CustomTags").size());
        return item;
    }

    private void addLatestHistory(JsonObject out, JsonObject m) {
        JsonArray histories = sortedHistories(m);
        if (histories.size() == 0) return;
        JsonObject latest = histories.get(0).getAsJsonObject();
        out.add("MemberHistoryStatus", latest.get("Text"));
        out.add("MemberHistoryText", latest.get("Text"));
        out.add("MemberHistoryDate", latest.get("DateTime"));
    }

    private JsonArray sortedHistories(JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(m, "MemberHistories")) list.add(e.getAsJsonObject());
        list.sort((a, b) -> b.get("DateTime").getAsString().compareTo(a.get("DateTime").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject h : list) out.add(h.deepCopy());
        return out;
    }

    private JsonObject addHistoryEntry(JsonObject m, String date, String text, int editable, int type) {
        JsonObject h = new JsonObject();
        h.addProperty("MemberHistoryId", nextHistoryId++);
        h.addProperty("DateTime", date);
        h.addProperty("Text", text);
        h.addProperty("IsEditable", editable);
        h.addProperty("Type", type);
        arr(m, "MemberHistories").add(h);
        return h;
    }

    private JsonObject historyReply(JsonObject m, JsonObject h) {
        JsonObject out = new JsonObject();
        out.add("MemberHistoryId", h.get("MemberHistoryId"));
        out.add("MemberHistoryText", h.get("Text"));
        out.add("MemberHistoryDate", h.get("DateTime"));
        out.add("IsEditable", h.get("IsEditable"));
        out.add("MemberId", m.get("MemberId"));
        return out;
    }

    /** The tag catalogue with each tag's ProspectCount counted from the prospects. */
    private JsonObject tagCatalogue() {
        JsonObject out = customTags.deepCopy();
        for (JsonElement e : out.getAsJsonArray("Tags")) {
            JsonObject t = e.getAsJsonObject();
            int n = 0;
            for (JsonElement m : members) if (hasAnyTag(m.getAsJsonObject(), Set.of(t.get("TagId").getAsInt()))) n++;
            t.addProperty("ProspectCount", n);
        }
        return out;
    }

    /** Entries with a Value; the ones without an Id get a new one. A single value (Telephone/Email key) is added too. */
    private JsonArray contacts(JsonArray in, String single) {
        JsonArray out = new JsonArray();
        int sequence = 0;
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "Value").trim().isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Id", text(c, "Id").isEmpty() ? String.valueOf(nextContactId++) : text(c, "Id"));
            o.addProperty("Sequence", ++sequence);
            o.addProperty("Name", text(c, "Name"));
            o.addProperty("Value", text(c, "Value").trim());
            out.add(o);
        }
        if (!single.trim().isEmpty()) {
            boolean known = false;
            for (JsonElement e : out) known |= e.getAsJsonObject().get("Value").getAsString().equals(single.trim());
            if (!known) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", String.valueOf(nextContactId++));
                o.addProperty("Sequence", ++sequence);
                o.addProperty("Name", "");
                o.addProperty("Value", single.trim());
                out.add(o);
            }
        }
        return out;
    }

    private boolean matches(JsonObject m, String search) {
        if (m.get("MemberId").getAsString().equals(search)) return true;
        String name = (text(m, "FirstName") + " " + text(m, "LastName")).toLowerCase(Locale.US);
        if (name.contains(search)) return true;
        for (String k : new String[]{"Telephones", "Emails"})
            for (JsonElement c : arr(m, k))
                if (text(c.getAsJsonObject(), "Value").toLowerCase(Locale.US).contains(search)) return true;
        return false;
    }

    private static boolean hasAnyTag(JsonObject m, Set<Integer> tags) {
        for (JsonElement t : arr(m, "CustomTags")) if (tags.contains(t.getAsInt())) return true;
        return false;
    }

    private static Comparator<JsonObject> comparator(int sort) {
        Comparator<JsonObject> byLast = Comparator.comparing(m -> text(m, "LastName").toLowerCase(Locale.US));
        Comparator<JsonObject> byFirst = Comparator.comparing(m -> text(m, "FirstName").toLowerCase(Locale.US));
        switch (sort) {
            case 2:
                return byFirst.thenComparing(byLast);
            case 3:
                return Comparator.comparing(ProspectsArea::lastActivity).reversed().thenComparing(byLast);
            case 4:
                return Comparator.comparing((JsonObject m) -> text(m, "DateTime")).reversed().thenComparing(byLast);
            default:
                return byLast.thenComparing(byFirst);
        }
    }

    private static String lastActivity(JsonObject m) {
        String last = "";
        for (JsonElement h : arr(m, "MemberHistories")) {
            String d = h.getAsJsonObject().get("DateTime").getAsString();
            if (d.compareTo(last) > 0) last = d;
        }
        return last;
    }

    private JsonObject tag(int tagId) {
        for (JsonElement e : customTags.getAsJsonArray("Tags"))
            if (e.getAsJsonObject().get("TagId").getAsInt() == tagId) return e.getAsJsonObject();
        return null;
    }

    private JsonObject prospectState(int value) {
        for (JsonElement e : st.list("prospectStates"))
            if (e.getAsJsonObject().get("Value").getAsInt() == value) return e.getAsJsonObject();
        return null;
    }

    private int firstStateValue() {
        JsonObject first = null;
        for (JsonElement e : st.list("prospectStates")) {
            JsonObject s = e.getAsJsonObject();
            if (first == null || s.get("Sequence").getAsInt() < first.get("Sequence").getAsInt()) first = s;
        }
        return first == null ? 0 : first.get("Value").getAsInt();
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) if (text(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject unknown(String id) {
        return MessageHandlers.refuse("There is no prospect " + id + ".");
    }

    private static String fullName(JsonObject m) {
        return (text(m, "FirstName") + " " + text(m, "LastName")).trim();
    }

    private String setting(String key) {
        return settings.has(key) ? settings.get(key).getAsString() : "";
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
