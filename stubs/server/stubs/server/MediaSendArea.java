// Stands in for the app's backend, which can't be had: media library and the send screen.
// Each reply is computed from the state and the request.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MediaSendArea {

    /** The area's state: the seed's media, the codes each account added, and what the app reported. */
    private static class Media {
        final JsonObject seed;
        final Map<String, List<String>> addedCodes = new HashMap<>();
        final List<JsonObject> actions = new ArrayList<>();
        final List<JsonObject> invites = new ArrayList<>();
        final List<JsonObject> smsReceipts = new ArrayList<>();

        Media(JsonObject seed) {
            this.seed = seed;
        }

        /** The published media, read from the state at each request. */
        List<JsonObject> items() {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("Items")) out.add(e.getAsJsonObject());
            return out;
        }

        List<String> codes(StandInState.Account a) {
            return addedCodes.computeIfAbsent(a.loginId(), k -> new ArrayList<>());
        }

        JsonObject code(String code) {
            for (JsonElement e : seed.getAsJsonArray("Codes"))
                if (e.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
            return null;
        }

        /** The view types the account may open: the tabs' and those of the codes it added. */
        boolean canView(StandInState.Account a, String viewType) {
            for (JsonElement e : seed.getAsJsonArray("Tabs"))
                if (digits(e.getAsJsonObject().get("Action").getAsString()).equals(viewType)) return true;
            for (String c : codes(a))
                if (code(c).get("ViewType").getAsString().equals(viewType)) return true;
            return false;
        }

        JsonObject category(int id) {
            for (JsonElement e : seed.getAsJsonArray("Categories"))
                if (e.getAsJsonObject().get("CategoryId").getAsInt() == id) return e.getAsJsonObject();
            return null;
        }

        JsonObject byMediaId(String id) {
            for (JsonObject i : items()) if (i.get("MediaId").getAsString().equals(id)) return i;
            return null;
        }

        JsonObject byTemplateId(String id) {
            for (JsonObject i : items()) if (i.has("TemplateId") && i.get("TemplateId").getAsString().equals(id)) return i;
            return null;
        }
    }

    static void register(MessageHandlers h, StandInState st) {
        Media m = new Media(st.seed.getAsJsonObject("media"));
        h.put(72, h.withSession(r -> medias(st, m, r)));
        h.put(112, h.withSession(r -> mediaList(st, m, r)));
        h.put(150, h.withSession(r -> addCode(m, r)));
        h.put(151, h.withSession(r -> removeCode(m, r)));
        h.put(45, h.withSession(r -> templatePreview(st, m, r)));
        h.put(152, h.withSession(r -> mediaAction(m, r)));
        h.put(96, h.withSession(r -> verifyAddress(st, r)));
        h.put(5, h.withSession(r -> invite(st, m, r)));
        h.put(60, h.withSession(r -> smsReceipt(m, r)));
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---------------------------------------------------------------- media (72, 112)

    /** Type 72: the view type's media grouped country > language > category, its tabs and filters. */
    private static JsonObject medias(StandInState st, Media m, MessageHandlers.Req r) {
        String viewType = r.str("ViewType");
        if (viewType.isEmpty() || viewType.equals("-1")) viewType = "1";
        if (!m.canView(r.account, viewType)) return MessageHandlers.refuse("This media is not available to you.");
        String country = r.str("MediaCountry"), language = r.str("MediaLanguage");
        String search = r.str("Search").trim().toLowerCase();

        JsonObject available = new JsonObject();
        JsonObject byCountry = new JsonObject();
        for (JsonObject item : m.items()) {
            if (!item.get("ViewType").getAsString().equals(viewType)) continue;
            String c = item.get("Country").getAsString(), l = item.get("Language").getAsString();
            if (!available.has(c)) available.add(c, new JsonArray());
            if (!available.getAsJsonArray(c).contains(item.get("Language"))) available.getAsJsonArray(c).add(l);
            // Only the asked pair is sent when the app names one; every pair when it doesn't.
            if (!country.isEmpty() && !(c.equals(country) && l.equals(language))) continue;
            if (!search.isEmpty() && !item.get("Title").getAsString().toLowerCase().contains(search)) continue;
            if (!byCountry.has(c)) byCountry.add(c, new JsonObject());
            JsonObject byLanguage = byCountry.getAsJsonObject(c);
            if (!byLanguage.has(l)) byLanguage.add(l, new JsonObject());
            place(m, byLanguage.getAsJsonObject(l), item);
        }
        if (!country.isEmpty() && !byCountry.has(country) && available.has(country)
                && available.getAsJsonArray(country).toString().contains("\"" + language + "\"")) {
            // Searched out: the pair is still there, with no groups.
            JsonObject empty = new JsonObject();
            empty.add(language, new JsonObject());
            byCountry.add(country, empty);
        }

        JsonObject inner = new JsonObject();
        inner.add("Medias", byCountry);
        inner.add("MediasCountries", available);
        inner.add("Countries", countryNames(st, available));
        inner.add("Languages", languageNames(st));
        inner.add("DefaultCountry", m.seed.get("DefaultCountry"));
        inner.add("DefaultLanguage", m.seed.get("DefaultLanguage"));
        inner.add("DontPostToApps", m.seed.get("DontPostToApps").deepCopy());
        inner.add("PostWarning", m.seed.get("PostWarning"));

        JsonObject resp = MessageHandlers.ok();
        resp.add("SHARED_METHOD_SEQUENCE", m.seed.get("SharedMethodSequence").deepCopy());
        resp.addProperty("SHOW_PROSPECT_CONSENT", st.seed.get("showProspectConsent").getAsInt());
        resp.add("VideoContinuousLoop", m.seed.get("VideoContinuousLoop"));
        resp.add("MultishareEnabled", m.seed.get("MultishareEnabled"));
        JsonArray tabs = new JsonArray(), custom = new JsonArray();
        for (JsonElement e : m.seed.getAsJsonArray("Tabs")) tabs.add(e.deepCopy());
        for (String c : m.codes(r.account)) {
            JsonObject code = m.code(c);
            JsonObject tab = new JsonObject();
            tab.addProperty("Action", "media" + code.get("ViewType").getAsString());
            tab.add("Label", code.get("Label").deepCopy());
            tab.add("Code", code.get("Code"));
            tab.add("Sequence", code.get("Sequence"));
            tabs.add(tab);
            JsonObject active = new JsonObject();
            active.add("Code", code.get("Code"));
            active.add("Label", code.get("Label").deepCopy());
            custom.add(active);
        }
        resp.add("MediaTabs", tabs);
        resp.addProperty("MediaTabsCurrentAction", "media" + viewType);
        resp.add("MediaTabsCanAddCustom", m.seed.get("CanAddCustom"));
        resp.add("MediaTabsCustom", custom);
        resp.add("Medias", inner);
        // The app keeps this reply and sends its key back; the content is always sent (no UseCache).
        resp.addProperty("CacheKey", Integer.toHexString(BackendStandIn.GSON.toJson(resp).hashCode()));
        return resp;
    }

    /** Puts an item under its top category, directly or inside its sub-category group; every group has its Category. */
    private static void place(Media m, JsonObject groups, JsonObject item) {
        JsonObject cat = m.category(item.get("CategoryId").getAsInt());
        JsonObject top = cat.get("MasterCategoryId").getAsInt() == 0 ? cat : m.category(cat.get("MasterCategoryId").getAsInt());
        String topKey = "c" + top.get("CategoryId").getAsString();
        if (!groups.has(topKey)) {
            JsonObject g = new JsonObject();
            g.add("Category", top.deepCopy());
            g.add("Medias", new JsonObject());
            groups.add(topKey, g);
        }
        JsonObject medias = groups.getAsJsonObject(topKey).getAsJsonObject("Medias");
        JsonObject out = item.deepCopy();
        for (String k : new String[]{"ViewType", "CategoryId", "Country", "Language"}) out.remove(k);
        if (cat == top) {
            medias.add("m" + item.get("MediaId").getAsString(), out);
            return;
        }
        String subKey = "c" + cat.get("CategoryId").getAsString();
        if (!medias.has(subKey)) {
            JsonObject g = new JsonObject();
            g.add("Category", cat.deepCopy());
            g.add("Medias", new JsonArray());
            medias.add(subKey, g);
        }
        medias.getAsJsonObject(subKey).getAsJsonArray("Medias").add(out);
    }

    private static JsonObject countryNames(StandInState st, JsonObject available) {
        JsonObject names = new JsonObject();
        for (JsonElement e : st.list("countries")) {
            JsonObject c = e.getAsJsonObject();
            if (available.has(c.get("Abbr").getAsString())) names.add(c.get("Abbr").getAsString(), c.get("Name"));
        }
        return names;
    }

    private static JsonArray languageNames(StandInState st) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.list("languages")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("language", l.get("Abbr"));
            o.add("Local", l.get("Name"));
            o.add("English", l.get("Name"));
            out.add(o);
        }
        return out;
    }

    /** Type 112: the older media list, rows per country and language for the view type. */
    private static JsonObject mediaList(StandInState st, Media m, MessageHandlers.Req r) {
        String viewType = r.str("ViewType");
        String search = r.str("Search").trim().toLowerCase();
        JsonObject list = new JsonObject(), available = new JsonObject();
        for (JsonElement e : m.seed.getAsJsonArray("MediaList")) {
            JsonObject row = e.getAsJsonObject();
            if (!viewType.isEmpty() && !row.get("ViewType").getAsString().equals(viewType)) continue;
            String c = row.get("Country").getAsString(), l = row.get("Language").getAsString();
            if (!available.has(c)) available.add(c, new JsonArray());
            if (!available.getAsJsonArray(c).contains(row.get("Language"))) available.getAsJsonArray(c).add(l);
            if (!search.isEmpty() && !row.get("text").getAsString().toLowerCase().contains(search)) continue;
            if (!list.has(c)) list.add(c, new JsonObject());
            if (!list.getAsJsonObject(c).has(l)) list.getAsJsonObject(c).add(l, new JsonArray());
            JsonObject out = new JsonObject();
            for (String k : new String[]{"text", "action", "sequence"}) out.add(k, row.get(k));
            list.getAsJsonObject(c).getAsJsonArray(l).add(out);
        }
        if (available.size() == 0) return MessageHandlers.refuse("There is no media list for view " + viewType + ".");
        JsonObject resp = MessageHandlers.ok();
        resp.add("MediaList", list);
        resp.add("LeftIcon", m.seed.get("MediaListLeftIcon"));
        resp.add("MediaListCountries", available);
        resp.add("Countries", countryNames(st, available));
        resp.add("Languages", languageNames(st));
        resp.add("DefaultCountry", m.seed.get("DefaultCountry"));
        resp.add("DefaultLanguage", m.seed.get("DefaultLanguage"));
        return resp;
    }

    // ---------------------------------------------------------------- content codes (150, 151)

    /** Type 150: a known code not yet active for the account opens its tab. */
    private static JsonObject addCode(Media m, MessageHandlers.Req r) {
        String c = r.str("Code").trim();
        if (c.isEmpty()) return MessageHandlers.refuse("Enter a code.");
        JsonObject code = m.code(c);
        if (code == null) return MessageHandlers.refuse("The code " + c + " is not valid.");
        List<String> codes = m.codes(r.account);
        if (codes.contains(code.get("Code").getAsString())) return MessageHandlers.refuse("The code " + c + " is already active.");
        codes.add(code.get("Code").getAsString());
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("MediaTabsCurrentAction", "media" + code.get("ViewType").getAsString());
        return resp;
    }

    /** Type 151: removes an active code; the first tab becomes the current one. */
    private static JsonObject removeCode(Media m, MessageHandlers.Req r) {
        String c = r.str("Code").trim();
        List<String> codes = m.codes(r.account);
        JsonObject code = m.code(c);
        if (code == null || !codes.remove(code.get("Code").getAsString()))
            return MessageHandlers.refuse("The code " + c + " is not active.");
        JsonObject resp = MessageHandlers.ok();
        resp.add("MediaTabsCurrentAction", m.seed.getAsJsonArray("Tabs").get(0).getAsJsonObject().get("Action"));
        return resp;
    }

    // ---------------------------------------------------------------- template preview, action log (45, 152)

    /** Type 45: the template's HTML with the sender's and the member's names filled in. */
    private static JsonObject templatePreview(StandInState st, Media m, MessageHandlers.Req r) {
        String id = r.str("TemplateId");
        JsonObject item = m.byTemplateId(id);
        if (item == null) return MessageHandlers.refuse("There is no template " + id + ".");
        JsonObject templates = m.seed.getAsJsonObject("Templates");
        String html = templates.has(id) ? templates.getAsJsonObject(id).get("Html").getAsString()
                : "<html><body><h1>{Title}</h1><p>" + text(item, "Copy") + "</p></body></html>";
        JsonObject member = st.member(r.str("MemberId"));
        html = html.replace("{FirstName}", member != null ? text(member, "FirstName") : "")
                .replace("{UserName}", text(r.account.data, "UserName"))
                .replace("{Title}", text(item, "Title"));
        JsonObject template = new JsonObject();
        template.addProperty("TemplateId", id);
        template.add("Title", item.get("Title"));
        template.addProperty("Html", html);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Template", template);
        return resp;
    }

    /** Type 152: what the user did with a media (viewed, post, copy, download), logged. */
    private static JsonObject mediaAction(Media m, MessageHandlers.Req r) {
        String id = r.str("MediaId"), action = r.str("Action");
        if (m.byMediaId(id) == null) return MessageHandlers.refuse("There is no media " + id + ".");
        if (!action.matches("viewed|post|copy|download")) return MessageHandlers.refuse("Unknown media action " + action + ".");
        JsonObject rec = new JsonObject();
        rec.addProperty("MediaId", id);
        rec.addProperty("Action", action);
        rec.addProperty("LoginId", r.account.loginId());
        m.actions.add(rec);
        return MessageHandlers.ok();
    }

    // ---------------------------------------------------------------- address check (96)

    /**
     * Type 96: an address is valid when street, city, state and zip are given, the country is a known one and a US zip
     * has five digits. A city or state written in other case is valid with a suggestion in the usual case.
     */
    private static JsonObject verifyAddress(StandInState st, MessageHandlers.Req r) {
        String street1 = r.str("AddressStreet1").trim(), street2 = r.str("AddressStreet2").trim(), city = r.str("AddressCity").trim();
        String state = r.str("AddressState").trim(), zip = r.str("AddressZipCode").trim(), country = r.str("AddressCountry").trim();
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Street1", street1);
        resp.addProperty("Street2", street2);
        resp.addProperty("City", city);
        resp.addProperty("State", state);
        resp.addProperty("PostalCode", zip);
        resp.addProperty("Country", country);
        resp.addProperty("TitleExisting", "You entered");
        resp.addProperty("UseExistingButtonLabel", "Use this address");
        resp.addProperty("EnterNewButtonLabel", "Edit the address");
        boolean knownCountry = false;
        for (JsonElement e : st.list("countries")) if (e.getAsJsonObject().get("Abbr").getAsString().equals(country)) knownCountry = true;
        String problem = null;
        if (street1.isEmpty() || city.isEmpty() || zip.isEmpty()) problem = "Street, city and zip code are required.";
        else if (!knownCountry) problem = "We don't ship to " + (country.isEmpty() ? "this country" : country) + ".";
        else if (country.equals("US") && !zip.matches("\\d{5}(-\\d{4})?")) problem = "The zip code " + zip + " is not a US zip code.";
        if (problem != null) {
            resp.addProperty("Valid", 0);
            resp.addProperty("Text", problem);
            return resp;
        }
        String cityCased = city.isEmpty() ? city : city.substring(0, 1).toUpperCase() + city.substring(1).toLowerCase();
        String stateCased = state.toUpperCase();
        if (cityCased.equals(city) && stateCased.equals(state)) {
            resp.addProperty("Valid", 1);
            return resp;
        }
        resp.addProperty("Valid", 0);
        resp.addProperty("Text", "We found this address written a little differently.");
        resp.addProperty("TitleSuggested", "Suggested");
        resp.addProperty("UseSuggestedButtonLabel", "Use the suggestion");
        resp.addProperty("Street1Suggested", street1);
        resp.addProperty("Street2Suggested", street2);
        resp.addProperty("CitySuggested", cityCased);
        resp.addProperty("StateSuggested", stateCased);
        resp.addProperty("PostalCodeSuggested", zip);
        resp.addProperty("CountrySuggested", country);
        return resp;
    }

    // ---------------------------------------------------------------- invite (5), SMS receipt (60)

    /**
     * Type 5: sends the template(s) to the one recipient. A new person becomes a prospect (then OnFinishedAction opens
     * the prospects). Method 1 (text) answers Sms[] for the phone's SMS app (SmsFirstTimeMsg) or, with MethodApp, for
     * that chat app; method 0 (e-mail) answers Email{} and MethodApp, or is sent by the server (MethodEmailServer);
     * a hand delivery answers HandDelivered (plus the message of its method, when one was chosen).
     */
    private static JsonObject invite(StandInState st, Media m, MessageHandlers.Req r) {
        if (!r.msg.has("Recipients") || r.msg.getAsJsonArray("Recipients").size() == 0)
            return MessageHandlers.refuse("Choose who to send to.");
        JsonObject to = r.msg.getAsJsonArray("Recipients").get(0).getAsJsonObject();
        List<JsonObject> templates = new ArrayList<>();
        List<String> templateIds = new ArrayList<>();
        JsonObject campaign = null;
        if (r.msg.has("TemplateId")) templateIds.add(r.str("TemplateId"));
        if (r.msg.has("TemplateIds")) for (JsonElement e : r.msg.getAsJsonArray("TemplateIds")) templateIds.add(e.getAsString());
        for (String id : templateIds) {
            JsonObject item = m.byTemplateId(id);
            if (item == null) item = sampleTemplate(st.seed.get("samples"), id);
            if (item == null) item = campaign = campaignOf(st, id);
            if (item == null) return MessageHandlers.refuse("There is no template " + id + ".");
            templates.add(item);
        }

        JsonObject member;
        String firstName, phone, email;
        boolean created = false;
        if (to.has("MemberId")) {
            member = st.member(text(to, "MemberId"));
            if (member == null) return MessageHandlers.refuse("The prospect " + text(to, "MemberId") + " is not known.");
            firstName = text(member, "FirstName");
            phone = to.has("Telephone") ? text(to, "Telephone") : StandInState.contact(member, "Telephones", text(to, "TelephoneId"));
            email = to.has("Email") ? text(to, "Email") : StandInState.contact(member, "Emails", text(to, "EmailId"));
        } else {
            firstName = text(to, "FirstName").trim();
            if (firstName.isEmpty()) return MessageHandlers.refuse("The first name is required.");
            phone = text(to, "Telephone").trim();
            email = text(to, "Email").trim();
            member = new JsonObject();
            int next = 1;
            for (JsonElement e : st.list("members")) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("MemberId").getAsString()) + 1);
            member.addProperty("MemberId", String.valueOf(next));
            member.addProperty("FirstName", firstName);
            member.addProperty("LastName", text(to, "LastName").trim());
            member.addProperty("ProspectState", 0);
            member.addProperty("Role", 0);
            member.addProperty("DateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ').substring(0, 16));
            JsonArray phones = new JsonArray(), emails = new JsonArray();
            if (!phone.isEmpty()) phones.add(entry(next * 10 + 1, "Mobile", phone));
            if (!email.isEmpty()) emails.add(entry(next * 10 + 2, "Home", email));
            member.add("Telephones", phones);
            member.add("Emails", emails);
            created = true;
        }

        int method = to.has("Method") ? to.get("Method").getAsInt() : -1;
        boolean handDelivered = r.msg.has("IsHandDelivered") && r.msg.get("IsHandDelivered").getAsInt() == 1;
        boolean emailServer = to.has("MethodEmailServer") && text(to, "MethodEmailServer").equals("1");
        if (!handDelivered && method == 1 && phone.isEmpty()) return MessageHandlers.refuse(firstName + " has no telephone number to text.");
        if (!handDelivered && method == 0 && email.isEmpty()) return MessageHandlers.refuse(firstName + " has no e-mail address.");
        if (!handDelivered && method != 0 && method != 1) return MessageHandlers.refuse("Choose how to send.");
        // A coupon of the samples catalogue costs its credits there; a sample handed over by hand costs none.
        JsonObject samples = st.seed.getAsJsonObject("samples");
        double credits = samples.get("Credits").getAsDouble(), cost = 0;
        for (JsonObject t : templates) if (!handDelivered && t.has("Sku") && t.has("Credits")) cost += t.get("Credits").getAsDouble();
        if (cost > credits) return MessageHandlers.refuse("You have " + (int) credits + " credits left; this needs " + (int) cost + ".");
        if (cost > 0) samples.addProperty("Credits", credits - cost);
        if (created) st.list("members").add(member);
        // An invite with a campaign's template puts the recipient in that campaign (the one it was in is left).
        if (campaign != null) member.add("Campaign", ChallengesCampaignsArea.campaignRef(campaign));

        String title = templates.isEmpty() ? "an invitation" : text(templates.get(0), "Title") + (templates.size() > 1 ? " and " + (templates.size() - 1) + " more" : "");
        String link = text(m.seed, "InviteLink").replace("{TemplateId}", String.join(",", templateIds)).replace("{MemberId}", text(member, "MemberId"));
        Map<String, String> values = new LinkedHashMap<>();
        values.put("{FirstName}", firstName);
        values.put("{UserName}", text(r.account.data, "UserName"));
        values.put("{Title}", title);
        values.put("{Link}", link);

        JsonObject record = r.msg.deepCopy();
        record.addProperty("MemberId", text(member, "MemberId"));
        m.invites.add(record);

        JsonObject resp = MessageHandlers.ok();
        if (handDelivered) {
            JsonObject hd = new JsonObject();
            hd.add("DateTime", labelled("Date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
            hd.add("Status", labelled("Status", "Hand delivered"));
            hd.add("SampleName", labelled("Sample", title));
            hd.add("SKU", labelled("SKU", templates.isEmpty() ? "" : text(templates.get(0), templates.get(0).has("Sku") ? "Sku" : "TemplateId")));
            hd.add("ProspectName", labelled("Prospect", (firstName + " " + text(member, "LastName")).trim()));
            hd.add("ProspectEmail", labelled("E-mail", email));
            hd.add("ProspectTelephone", labelled("Telephone", phone));
            resp.add("HandDelivered", hd);
            for (JsonObject t : templates) if (t.has("Sku")) SamplesArea.handDelivered(samples, t, member, email, phone);
            resp.addProperty("Text", title + " was recorded as hand delivered to " + firstName + ".");
        }
        // A hand delivery with a method also sends its message; the app shows the delivery after it.
        if (method == 1) {
            JsonObject sms = new JsonObject();
            sms.addProperty("SmsText", fill(text(m.seed, "InviteSmsText"), values));
            sms.addProperty("SmsPhoneNumbers", phone);
            JsonArray list = new JsonArray();
            list.add(sms);
            resp.add("Sms", list);
            if (to.has("MethodApp")) resp.add("MethodApp", to.get("MethodApp"));
            else resp.add("SmsFirstTimeMsg", m.seed.get("SmsFirstTimeMsg"));
        } else if (emailServer) {
            resp.addProperty("Text", "The e-mail with " + title + " is on its way to " + email + ".");
        } else if (!handDelivered || method == 0) {
            JsonObject mail = new JsonObject();
            mail.addProperty("EmailSubject", fill(text(m.seed, "InviteEmailSubject"), values));
            mail.addProperty("EmailAddress", email);
            mail.addProperty("EmailText", fill(text(m.seed, "InviteEmailText"), values));
            resp.add("Email", mail);
            resp.add("MethodApp", to.has("MethodApp") ? to.get("MethodApp") : m.seed.getAsJsonArray("SharedMethodSequence").get(1).getAsJsonObject().get("MethodApp"));
        }
        if (created) {
            resp.addProperty("OnFinishedAction", "members");
            if (!resp.has("Text")) resp.addProperty("Text", firstName + " was added to your prospects.");
        }
        return resp;
    }

    /** The campaign of the seed's "campaigns" whose TemplateId is this one. */
    private static JsonObject campaignOf(StandInState st, String id) {
        for (JsonElement e : st.seed.getAsJsonObject("campaigns").getAsJsonArray("Campaigns"))
            if (text(e.getAsJsonObject(), "TemplateId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A sample or coupon of the seed's samples (any depth) whose TemplateId is this one. */
    private static JsonObject sampleTemplate(JsonElement e, String id) {
        if (e == null) return null;
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject found = sampleTemplate(c, id);
                if (found != null) return found;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("TemplateId") && o.get("TemplateId").isJsonPrimitive() && o.get("TemplateId").getAsString().equals(id)) return o;
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                JsonObject found = sampleTemplate(c.getValue(), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JsonObject entry(int id, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", String.valueOf(id));
        o.addProperty("Sequence", 1);
        o.addProperty("Name", name);
        o.addProperty("Value", value);
        return o;
    }

    private static JsonObject labelled(String label, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        return o;
    }

    private static String fill(String template, Map<String, String> values) {
        for (Map.Entry<String, String> v : values.entrySet()) template = template.replace(v.getKey(), v.getValue());
        return template;
    }

    /** Type 60: the app handed an SMS to the phone's SMS app (Success 1) or could not (StatusCode says why). */
    private static JsonObject smsReceipt(Media m, MessageHandlers.Req r) {
        if (r.str("Telephone").isEmpty()) return MessageHandlers.refuse("The telephone is required.");
        JsonObject rec = r.msg.deepCopy();
        rec.addProperty("LoginId", r.account.loginId());
        m.smsReceipts.add(rec);
        return MessageHandlers.ok();
    }
}
