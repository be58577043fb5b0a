// Stands in for the app's backend, which can't be had: events and three-way calls.
// Each reply is computed from the state and the request. The events live in the seed's "events" array (read by the home
// card, type 115, and by generate-ics.php too); eventSettings holds the categories and invitation texts; "helpers" holds
// the distributors known by ID, each account's helpers and how a three-way call request is answered.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class EventsArea {

    private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter STORED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Keys of a stored event that only the stand-in reads. */
    private static final String[] INTERNAL = {"OwnerLoginId", "Attendees", "Reminders", "Invitees"};

    /** A three-way call request and how often its status was asked for. */
    private static class CallRequest {
        int requestId;
        String distributorId;
        int polls;
    }

    /** The area's state: the seed's arrays (changed in place) and the open call requests. */
    private static class Events {
        JsonArray events;
        JsonObject settings;
        JsonObject helpers;
        final Map<Integer, CallRequest> requests = new HashMap<>();
        int nextRequestId = 9001;

        JsonObject byId(String id) {
            for (JsonElement e : events)
                if (text(e.getAsJsonObject(), "EventId").equals(id)) return e.getAsJsonObject();
            return null;
        }

        JsonArray helpersOf(StandInState.Account a) {
            JsonObject all = helpers.getAsJsonObject("Helpers");
            if (!all.has(a.loginId())) all.add(a.loginId(), new JsonArray());
            return all.getAsJsonArray(a.loginId());
        }

        JsonObject person(String distributorId) {
            for (JsonElement e : helpers.getAsJsonArray("Directory"))
                if (text(e.getAsJsonObject(), "DistributorId").equals(distributorId)) return e.getAsJsonObject();
            return null;
        }
    }

    static void register(MessageHandlers h, StandInState st) {
        Events ev = new Events();
        if (!st.seed.has("events")) st.seed.add("events", new JsonArray());
        ev.events = st.seed.getAsJsonArray("events");
        ev.settings = st.seed.getAsJsonObject("eventSettings");
        ev.helpers = st.seed.getAsJsonObject("helpers");

        h.put(11, h.withSession(r -> list(st, ev, r)));
        h.put(73, h.withSession(r -> countries(st, r)));
        h.put(12, h.withSession(r -> save(st, ev, r, true)));
        h.put(23, h.withSession(r -> save(st, ev, r, false)));
        h.put(31, h.withSession(r -> delete(ev, r)));
        h.put(22, h.withSession(r -> attend(ev, r)));
        h.put(32, h.withSession(r -> invite(st, ev, r)));
        h.put(13, h.withSession(r -> helperList(ev, r)));
        h.put(36, h.withSession(r -> idToName(ev, r)));
        h.put(14, h.withSession(r -> addHelper(ev, r)));
        h.put(15, h.withSession(r -> deleteHelpers(ev, r)));
        h.put(16, h.withSession(r -> requestCall(ev, r)));
        h.put(18, h.withSession(r -> requestStatus(ev, r)));
    }

    // ---------------------------------------------------------------- events

    /** An event as the signed-in account sees it: its own flags and counts, no stand-in keys. */
    private static JsonObject view(JsonObject e, StandInState.Account a) {
        JsonObject o = e.deepCopy();
        for (String k : INTERNAL) o.remove(k);
        boolean attending = contains(e, "Attendees", a.loginId());
        o.addProperty("EventId", Integer.parseInt(text(e, "EventId")));
        o.addProperty("Owner", text(e, "OwnerLoginId").equals(a.loginId()) ? 1 : 0);
        // The detail screen reads Action, the list reads Attending: both carry the same answer.
        o.addProperty("Attending", attending ? 1 : 0);
        o.addProperty("Action", attending ? 1 : 0);
        o.addProperty("Reminder", contains(e, "Reminders", a.loginId()) ? 1 : 0);
        o.addProperty("NumberOfInvitees", size(e, "Invitees"));
        o.addProperty("NumberOfAttendees", size(e, "Attendees"));
        return o;
    }

    private static boolean visible(JsonObject e, StandInState.Account a) {
        return num(e, "Global") == 1 || num(e, "PublicEvent") == 1 || text(e, "OwnerLoginId").equals(a.loginId())
                || contains(e, "Attendees", a.loginId());
    }

    /** Type 11: the events the account sees; with ZipCode and DistanceInMile > 0, those within that distance. */
    private static JsonObject list(StandInState st, Events ev, MessageHandlers.Req r) {
        String zip = r.str("ZipCode").trim();
        int miles = r.msg.has("DistanceInMile") ? r.msg.get("DistanceInMile").getAsInt() : 0;
        double[] origin = null;
        if (!zip.isEmpty() && miles > 0) {
            JsonObject codes = ev.settings.getAsJsonObject("PostalCodes");
            if (!codes.has(zip)) return MessageHandlers.refuse("The postal code " + zip + " is not known.");
            origin = new double[]{codes.getAsJsonArray(zip).get(0).getAsDouble(), codes.getAsJsonArray(zip).get(1).getAsDouble()};
        }
        JsonArray out = new JsonArray();
        for (JsonElement el : ev.events) {
            JsonObject e = el.getAsJsonObject();
            if (!visible(e, r.account)) continue;
            if (origin != null && (!e.has("Lat") || !e.has("Lon")
                    || miles(origin[0], origin[1], e.get("Lat").getAsDouble(), e.get("Lon").getAsDouble()) > miles)) continue;
            out.add(view(e, r.account));
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Events", out);
        JsonObject profile = r.account.data.getAsJsonObject("Profile");
        resp.addProperty("PostalCode", zip.isEmpty() ? profile.getAsJsonObject("PostalCode").get("Value").getAsString() : zip);
        resp.addProperty("DistanceInMile", miles > 0 ? String.valueOf(miles) : text(ev.settings, "DistanceInMile"));
        resp.add("PublicEvent", ev.settings.get("PublicEvent"));
        resp.add("Categories", ev.settings.getAsJsonArray("Categories").deepCopy());
        resp.add("Languages", st.list("languages").deepCopy());
        for (JsonElement l : st.list("languages"))
            if (text(l.getAsJsonObject(), "Abbr").equals(r.str("Language").isEmpty() ? "en" : r.str("Language")))
                resp.add("DefaultLanguage", l.deepCopy());
        resp.addProperty("SHOW_PROSPECT_CONSENT", st.seed.get("showProspectConsent").getAsInt());
        return resp;
    }

    /** Type 73: the countries keyed by abbreviation with their states, and the account's country as Default. */
    private static JsonObject countries(StandInState st, MessageHandlers.Req r) {
        JsonObject map = new JsonObject();
        for (JsonElement e : st.list("countries")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("Name", c.get("Name"));
            entry.add("States", c.has("States") ? c.get("States").deepCopy() : new JsonArray());
            map.add(text(c, "Abbr"), entry);
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Country", map);
        resp.add("Default", r.account.data.getAsJsonObject("Profile").getAsJsonObject("Country").get("Value"));
        return resp;
    }

    /** Types 12 (create) and 23 (modify, the owner only): Title, Category, Date are required. */
    private static JsonObject save(StandInState st, Events ev, MessageHandlers.Req r, boolean create) {
        if (!r.msg.has("Event")) return MessageHandlers.refuse("The event is required.");
        JsonObject in = r.msg.getAsJsonObject("Event");
        JsonObject e;
        if (create) {
            e = new JsonObject();
        } else {
            e = ev.byId(text(in, "EventId"));
            if (e == null) return MessageHandlers.refuse("The event " + text(in, "EventId") + " is not known.");
            if (!text(e, "OwnerLoginId").equals(r.account.loginId())) return MessageHandlers.refuse("Only the event's owner may change it.");
        }
        String title = text(in, "Title").trim();
        if (title.isEmpty()) return MessageHandlers.refuse("The event's title is required.");
        String category = text(in, "Category").trim();
        boolean knownCategory = false;
        for (JsonElement c : ev.settings.getAsJsonArray("Categories")) {
            JsonObject cat = c.getAsJsonObject();
            if (text(cat, "CategoryName").equals(category) && !text(cat, "Restricted").equals("1")) knownCategory = true;
        }
        if (!knownCategory && !(text(e, "Category").equals(category) && !category.isEmpty()))
            return MessageHandlers.refuse("The category " + category + " may not be used for your events.");
        String start = stored(text(in, "Date"));
        if (start == null) return MessageHandlers.refuse("The event's date is required.");
        String end = in.has("ExpirationDateTime") ? stored(text(in, "ExpirationDateTime")) : null;
        if (end != null && end.compareTo(start) < 0) return MessageHandlers.refuse("The event cannot end before it starts.");

        if (create) {
            int next = 1;
            for (JsonElement x : ev.events) next = Math.max(next, Integer.parseInt(text(x.getAsJsonObject(), "EventId")) + 1);
            e.addProperty("EventId", String.valueOf(next));
            e.addProperty("OwnerLoginId", r.account.loginId());
            String[] name = text(r.account.data, "UserName").split(" ", 2);
            e.addProperty("CreatedByFirstName", name[0]);
            e.addProperty("CreatedByLastName", name.length > 1 ? name[1] : "");
            e.addProperty("Type", 0);
            for (String flag : new String[]{"PostDisabled", "AttendDisabled"}) e.addProperty(flag, 1);
            for (String flag : new String[]{"CopyDisabled", "ShareDisabled"}) e.addProperty(flag, 0);
            e.add("Attendees", new JsonArray());
            e.add("Reminders", new JsonArray());
            e.add("Invitees", new JsonArray());
        }
        e.addProperty("Title", title);
        e.addProperty("Category", category);
        e.addProperty("DateTime", start);
        if (end != null) e.addProperty("ExpirationDateTime", end);
        else e.remove("ExpirationDateTime");
        for (String k : new String[]{"Description", "Street", "City", "State", "ZipCode", "Country", "Telephone"})
            e.addProperty(k, text(in, k).trim());
        e.addProperty("Global", in.has("Global") ? in.get("Global").getAsInt() : 0);
        e.addProperty("PublicEvent", in.has("PublicEvent") ? in.get("PublicEvent").getAsInt() : 0);
        JsonObject codes = ev.settings.getAsJsonObject("PostalCodes");
        if (codes.has(text(e, "ZipCode"))) {
            e.add("Lat", codes.getAsJsonArray(text(e, "ZipCode")).get(0));
            e.add("Lon", codes.getAsJsonArray(text(e, "ZipCode")).get(1));
        } else {
            e.addProperty("Lat", 0);
            e.addProperty("Lon", 0);
        }
        e.addProperty("Copy", title + ", " + start.substring(0, 16) + (text(e, "City").isEmpty() ? "" : ", " + text(e, "City")) + ".");
        if (create) ev.events.add(e);

        JsonObject resp = MessageHandlers.ok();
        resp.add("Event", view(e, r.account));
        if (create) {
            JsonArray members = new JsonArray();
            for (JsonElement m : st.list("members")) {
                JsonObject mo = new JsonObject();
                for (String k : new String[]{"MemberId", "FirstName", "LastName"}) mo.add(k, m.getAsJsonObject().get(k));
                members.add(mo);
            }
            resp.add("Members", members);
            resp.addProperty("Text", "The event " + title + " was created.");
        } else {
            resp.addProperty("Text", "The event " + title + " was saved.");
        }
        return resp;
    }

    /** Type 31: deletes the listed events the account owns; the reply names the deleted ones. */
    private static JsonObject delete(Events ev, MessageHandlers.Req r) {
        if (!r.msg.has("Events") || r.msg.getAsJsonArray("Events").size() == 0) return MessageHandlers.refuse("Choose the events to delete.");
        JsonArray gone = new JsonArray();
        StringBuilder titles = new StringBuilder();
        for (JsonElement x : r.msg.getAsJsonArray("Events")) {
            String id = text(x.getAsJsonObject(), "EventId");
            JsonObject e = ev.byId(id);
            if (e == null) return MessageHandlers.refuse("The event " + id + " is not known.");
            if (!text(e, "OwnerLoginId").equals(r.account.loginId())) return MessageHandlers.refuse("Only the event's owner may delete it.");
        }
        for (JsonElement x : r.msg.getAsJsonArray("Events")) {
            JsonObject e = ev.byId(text(x.getAsJsonObject(), "EventId"));
            ev.events.remove(e);
            JsonObject id = new JsonObject();
            id.addProperty("EventId", Integer.parseInt(text(e, "EventId")));
            gone.add(id);
            titles.append(titles.length() > 0 ? ", " : "").append(text(e, "Title"));
        }
        JsonObject resp = MessageHandlers.ok();
        resp.add("Events", gone);
        resp.addProperty("Text", "Deleted: " + titles + ".");
        return resp;
    }

    /** Type 22: Action 1 attends (Reminder 1 asks for a reminder), Action 0 cancels. */
    private static JsonObject attend(Events ev, MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Event") ? r.msg.getAsJsonObject("Event") : new JsonObject();
        JsonObject e = ev.byId(text(in, "EventId"));
        if (e == null || !visible(e, r.account)) return MessageHandlers.refuse("The event " + text(in, "EventId") + " is not known.");
        if (num(e, "AttendDisabled") == 1) return MessageHandlers.refuse("Attendance is not taken for " + text(e, "Title") + ".");
        boolean attend = num(in, "Action") == 1;
        boolean reminder = attend && num(in, "Reminder") == 1;
        setMember(e, "Attendees", r.account.loginId(), attend);
        setMember(e, "Reminders", r.account.loginId(), reminder);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Event", view(e, r.account));
        resp.addProperty("Text", attend
                ? "You are attending " + text(e, "Title") + (reminder ? ". We will remind you the day before." : ".")
                : "You are no longer attending " + text(e, "Title") + ".");
        return resp;
    }

    /**
     * Type 32: invites one prospect (MemberId) or a new person (who becomes a prospect, then OnFinishedAction opens the
     * prospects). Method 1 answers Sms[] for the phone's SMS app (SmsFirstTimeMsg) or, with MethodApp, for that chat
     * app; method 0 answers Email{} and MethodApp, or is sent by the server (MethodEmailServer).
     */
    private static JsonObject invite(StandInState st, Events ev, MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Event") ? r.msg.getAsJsonObject("Event") : new JsonObject();
        JsonObject e = ev.byId(text(in, "EventId"));
        if (e == null || !visible(e, r.account)) return MessageHandlers.refuse("The event " + text(in, "EventId") + " is not known.");
        if (num(e, "ShareDisabled") == 1) return MessageHandlers.refuse("Invitations are not sent for " + text(e, "Title") + ".");
        if (!in.has("Invitees") || in.getAsJsonArray("Invitees").size() == 0) return MessageHandlers.refuse("Choose who to invite.");
        JsonObject to = in.getAsJsonArray("Invitees").get(0).getAsJsonObject();

        JsonObject member;
        String phone, email;
        boolean created = false;
        if (to.has("MemberId")) {
            member = st.member(text(to, "MemberId"));
            if (member == null) return MessageHandlers.refuse("The prospect " + text(to, "MemberId") + " is not known.");
            phone = StandInState.contact(member, "Telephones", text(to, "TelephoneId"));
            email = StandInState.contact(member, "Emails", text(to, "EmailId"));
        } else {
            if (text(to, "FirstName").trim().isEmpty()) return MessageHandlers.refuse("The first name is required.");
            phone = text(to, "Telephone").trim();
            email = text(to, "Email").trim();
            member = new JsonObject();
            int next = 1;
            for (JsonElement m : st.list("members")) next = Math.max(next, Integer.parseInt(text(m.getAsJsonObject(), "MemberId")) + 1);
            member.addProperty("MemberId", String.valueOf(next));
            member.addProperty("FirstName", text(to, "FirstName").trim());
            member.addProperty("LastName", text(to, "LastName").trim());
            member.addProperty("ProspectState", 0);
            member.addProperty("Role", 0);
            member.addProperty("DateTime", LocalDateTime.now().format(REQUEST_DATE));
            if (!text(to, "Country").isEmpty()) member.addProperty("Country", text(to, "Country"));
            if (!text(to, "Language").isEmpty()) member.addProperty("Language", text(to, "Language"));
            member.addProperty("AddressBookIdAndroid", "0");
            JsonArray phones = new JsonArray(), emails = new JsonArray();
            if (!phone.isEmpty()) phones.add(contactEntry(next * 10 + 1, "Mobile", phone));
            if (!email.isEmpty()) emails.add(contactEntry(next * 10 + 2, "Home", email));
            member.add("Telephones", phones);
            member.add("Emails", emails);
            member.add("CustomTags", new JsonArray());
            member.add("MemberHistories", new JsonArray());
            created = true;
        }
        String firstName = text(member, "FirstName");
        int method = in.has("Method") ? in.get("Method").getAsInt() : -1;
        boolean emailServer = text(in, "MethodEmailServer").equals("1");
        if (method != 0 && method != 1) return MessageHandlers.refuse("Choose how to send the invitation.");
        if (method == 1 && phone.isEmpty()) return MessageHandlers.refuse(firstName + " has no telephone number to text.");
        if (method == 0 && email.isEmpty()) return MessageHandlers.refuse(firstName + " has no e-mail address.");
        if (created) st.list("members").add(member);
        setMember(e, "Invitees", text(member, "MemberId"), true);

        Map<String, String> values = new LinkedHashMap<>();
        values.put("{FirstName}", firstName);
        values.put("{UserName}", text(r.account.data, "UserName"));
        values.put("{Title}", text(e, "Title"));
        values.put("{Date}", text(e, "DateTime").substring(0, 16));
        values.put("{Link}", text(ev.settings, "InviteLink").replace("{EventId}", text(e, "EventId")));

        JsonObject resp = MessageHandlers.ok();
        JsonObject counts = new JsonObject();
        counts.addProperty("NumberOfInvitees", size(e, "Invitees"));
        counts.addProperty("NumberOfAttendees", size(e, "Attendees"));
        resp.add("Event", counts);
        if (method == 1) {
            JsonObject sms = new JsonObject();
            sms.addProperty("SmsText", fill(text(ev.settings, "InviteSmsText"), values));
            sms.addProperty("SmsPhoneNumbers", phone);
            JsonArray smsList = new JsonArray();
            smsList.add(sms);
            resp.add("Sms", smsList);
            if (in.has("MethodApp")) resp.add("MethodApp", in.get("MethodApp"));
            else resp.add("SmsFirstTimeMsg", ev.settings.get("SmsFirstTimeMsg"));
        } else if (emailServer) {
            resp.addProperty("Text", "The invitation to " + text(e, "Title") + " was e-mailed to " + email + ".");
        } else {
            JsonObject mail = new JsonObject();
            mail.addProperty("EmailSubject", fill(text(ev.settings, "InviteEmailSubject"), values));
            mail.addProperty("EmailAddress", email);
            mail.addProperty("EmailText", fill(text(ev.settings, "InviteEmailText"), values));
            resp.add("Email", mail);
            if (in.has("MethodApp")) resp.add("MethodApp", in.get("MethodApp"));
        }
        if (created) {
            resp.addProperty("OnFinishedAction", "members");
            if (!resp.has("Text")) resp.addProperty("Text", firstName + " was added to your prospects.");
        }
        return resp;
    }

    // ---------------------------------------------------------------- three-way calls

    private static JsonObject helperItem(Events ev, JsonObject h) {
        JsonObject p = ev.person(text(h, "DistributorId"));
        JsonObject o = new JsonObject();
        o.add("FirstName", p.get("FirstName"));
        o.add("LastName", p.get("LastName"));
        o.add("DistributorId", p.get("DistributorId"));
        o.add("Status", h.get("Status"));
        o.add("DateTime", h.get("DateTime"));
        return o;
    }

    private static JsonObject helperOf(Events ev, StandInState.Account a, String distributorId) {
        for (JsonElement e : ev.helpersOf(a))
            if (text(e.getAsJsonObject(), "DistributorId").equals(distributorId)) return e.getAsJsonObject();
        return null;
    }

    /** Type 13: the account's helpers and the label of a distributor's ID. */
    private static JsonObject helperList(Events ev, MessageHandlers.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ev.helpersOf(r.account)) out.add(helperItem(ev, e.getAsJsonObject()));
        JsonObject resp = MessageHandlers.ok();
        resp.add("Helpers", out);
        resp.add("DISTRIBUTOR_LBL", ev.helpers.get("DistributorLabel"));
        return resp;
    }

    /** Type 36: the name behind a distributor's ID. */
    private static JsonObject idToName(Events ev, MessageHandlers.Req r) {
        String id = r.str("Id").trim();
        if (id.isEmpty()) return MessageHandlers.refuse(text(ev.helpers, "DistributorLabel") + " is required.");
        JsonObject p = ev.person(id);
        if (p == null) return MessageHandlers.refuse("There is no distributor with the ID " + id + ".");
        JsonObject resp = MessageHandlers.ok();
        resp.add("Id", p.get("DistributorId"));
        resp.add("FirstName", p.get("FirstName"));
        resp.add("LastName", p.get("LastName"));
        return resp;
    }

    /** Type 14: asks a known distributor to become a helper (pending until they accept). */
    private static JsonObject addHelper(Events ev, MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Helper") ? r.msg.getAsJsonObject("Helper") : new JsonObject();
        String id = text(in, "DistributorId").trim();
        JsonObject p = ev.person(id);
        if (p == null) return MessageHandlers.refuse("There is no distributor with the ID " + id + ".");
        if (id.equals(r.account.loginId())) return MessageHandlers.refuse("You cannot be your own helper.");
        if (helperOf(ev, r.account, id) != null)
            return MessageHandlers.refuse(text(p, "FirstName") + " " + text(p, "LastName") + " is already one of your helpers.");
        JsonObject h = new JsonObject();
        h.addProperty("DistributorId", id);
        h.addProperty("Status", 0);
        h.addProperty("DateTime", LocalDateTime.now().withNano(0).format(STORED_DATE));
        ev.helpersOf(r.account).add(h);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Helper", helperItem(ev, h));
        resp.addProperty("Text", text(p, "FirstName") + " " + text(p, "LastName") + " was asked to be your helper.");
        return resp;
    }

    /** Type 15: removes the listed helpers. */
    private static JsonObject deleteHelpers(Events ev, MessageHandlers.Req r) {
        if (!r.msg.has("Helpers") || r.msg.getAsJsonArray("Helpers").size() == 0) return MessageHandlers.refuse("Choose the helpers to delete.");
        for (JsonElement x : r.msg.getAsJsonArray("Helpers")) {
            String id = text(x.getAsJsonObject(), "DistributorId");
            if (helperOf(ev, r.account, id) == null) return MessageHandlers.refuse(id + " is not one of your helpers.");
        }
        for (JsonElement x : r.msg.getAsJsonArray("Helpers"))
            ev.helpersOf(r.account).remove(helperOf(ev, r.account, text(x.getAsJsonObject(), "DistributorId")));
        return MessageHandlers.ok();
    }

    /** Type 16: asks an accepted helper for a three-way call; the app polls type 18 every StatusRequestDelay seconds. */
    private static JsonObject requestCall(Events ev, MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Helper") ? r.msg.getAsJsonObject("Helper") : new JsonObject();
        String id = text(in, "DistributorId");
        JsonObject h = helperOf(ev, r.account, id);
        if (h == null) return MessageHandlers.refuse(id + " is not one of your helpers.");
        if (num(h, "Status") != 1) return MessageHandlers.refuse("Your helper has not accepted yet.");
        CallRequest c = new CallRequest();
        c.requestId = ev.nextRequestId++;
        c.distributorId = id;
        ev.requests.put(c.requestId, c);
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("RequestId", c.requestId);
        resp.addProperty("DistributorId", id);
        resp.add("StatusRequestDelay", ev.helpers.get("StatusRequestDelay"));
        return resp;
    }

    /** Type 18: 0 while the helper has not answered; the helper answers on the PollsUntilAnswered-th poll. */
    private static JsonObject requestStatus(Events ev, MessageHandlers.Req r) {
        JsonObject in = r.msg.has("Helper") ? r.msg.getAsJsonObject("Helper") : new JsonObject();
        CallRequest c = ev.requests.get(num(in, "RequestId"));
        if (c == null) return MessageHandlers.refuse("The call request " + text(in, "RequestId") + " is not known.");
        c.polls++;
        boolean answered = c.polls >= ev.helpers.get("PollsUntilAnswered").getAsInt();
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("RequestId", c.requestId);
        resp.addProperty("DistributorId", c.distributorId);
        resp.addProperty("RequestStatus", answered ? 1 : 0);
        if (answered) {
            JsonObject p = ev.person(c.distributorId);
            resp.addProperty("Text", text(p, "FirstName") + " " + text(p, "LastName") + " accepted and will join the call.");
            ev.requests.remove(c.requestId);
        }
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static boolean contains(JsonObject o, String list, String value) {
        if (!o.has(list)) return false;
        for (JsonElement e : o.getAsJsonArray(list)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static int size(JsonObject o, String list) {
        return o.has(list) ? o.getAsJsonArray(list).size() : 0;
    }

    private static void setMember(JsonObject o, String list, String value, boolean in) {
        if (!o.has(list)) o.add(list, new JsonArray());
        JsonArray a = o.getAsJsonArray(list);
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(value)) a.remove(i);
        if (in) a.add(value);
    }

    /** "yyyy-MM-dd HH:mm" of a request as the stored "yyyy-MM-dd HH:mm:ss", or null. */
    private static String stored(String date) {
        try {
            return LocalDateTime.parse(date.trim(), REQUEST_DATE).format(STORED_DATE);
        } catch (Exception ex) {
            return null;
        }
    }

    private static JsonObject contactEntry(int id, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", String.valueOf(id));
        o.addProperty("Sequence", 1);
        o.addProperty("Name", name);
        o.addProperty("Value", value);
        return o;
    }

    private static String fill(String template, Map<String, String> values) {
        for (Map.Entry<String, String> v : values.entrySet()) template = template.replace(v.getKey(), v.getValue());
        return template;
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
