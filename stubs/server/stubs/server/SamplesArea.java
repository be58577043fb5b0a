// Stands in for the app's backend, which can't be had: samples.
// Each reply is computed from the state and the request. The state is the seed's "samples" object of this stand-in
// (credits, catalogue, coupons, states, sent samples), so the invite handler (type 5) and tests read the same data.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class SamplesArea {

    static void register(MessageHandlers h, StandInState st) {
        SamplesArea area = new SamplesArea(st);
        h.put(89, h.withSession(area::catalogueReply));
        h.put(107, h.withSession(area::alertSend));
        h.put(91, h.withSession(area::send));
        h.put(148, h.withSession(area::demo));
        h.put(108, h.withSession(area::cancel));
        h.put(109, h.withSession(area::edit));
    }

    private final StandInState st;
    private final JsonObject s;

    private SamplesArea(StandInState st) {
        this.st = st;
        this.s = st.seed.getAsJsonObject("samples");
    }

    /** Type 89: the catalogue for every country and language, with the credits and the sent samples. */
    private JsonObject catalogueReply(MessageHandlers.Req r) {
        JsonObject resp = MessageHandlers.ok();
        resp.add("Samples", catalogue());
        return resp;
    }

    private JsonObject catalogue() {
        JsonObject main = new JsonObject();
        main.add("Credits", s.get("Credits"));
        main.add("CreditsLabel", s.get("CreditsLabel"));
        main.add("RecentLabel", s.get("RecentLabel"));
        main.add("OnlyHandDelivered", s.get("OnlyHandDelivered"));
        JsonArray sents = new JsonArray();
        int seq = 1;
        for (int i = s.getAsJsonArray("Sent").size() - 1; i >= 0; i--) {
            JsonObject sent = s.getAsJsonArray("Sent").get(i).getAsJsonObject().deepCopy();
            sent.addProperty("ProspectName", sent.get("FirstName").getAsString() + " " + sent.get("LastName").getAsString());
            sent.addProperty("ProspectAddress", (sent.get("City").getAsString() + " " + sent.get("StateAbbr").getAsString()
                    + " " + sent.get("CountryAbbr").getAsString()).trim());
            sent.addProperty("Sequence", String.valueOf(seq++));
            if (sent.get("IsHandDelivery").getAsInt() == 1) sent.add("HandDelivered", handDelivered(sent));
            sents.add(sent);
        }
        main.add("Sents", sents);
        main.add("Views", s.get("Options").deepCopy());
        main.add("PurchaseCredits", s.get("PurchaseCredits").deepCopy());

        JsonObject views = new JsonObject();
        views.add("MainViewSamples", main);
        views.add("ChooseSample", choose("ChooseSample", s.getAsJsonArray("Catalogue")));
        views.add("ChooseCoupon", choose("ChooseCoupon", s.getAsJsonArray("Coupons")));
        views.add("SelectProspectAddress", s.get("SelectProspectAddress").deepCopy());
        views.add("ConfirmSampleInfo", s.get("ConfirmSampleInfo").deepCopy());

        JsonObject data = new JsonObject();
        JsonArray countries = new JsonArray(), languages = new JsonArray();
        for (JsonElement e : st.list("countries")) countries.add(nameAbbr(e.getAsJsonObject()));
        for (JsonElement e : st.list("languages")) languages.add(nameAbbr(e.getAsJsonObject()));
        data.add("Countries", countries);
        data.add("Languages", languages);
        JsonObject available = new JsonObject();
        for (JsonElement e : s.getAsJsonArray("Catalogue")) {
            JsonObject item = e.getAsJsonObject();
            String c = item.get("Country").getAsString();
            if (!available.has(c)) available.add(c, new JsonArray());
            if (!available.getAsJsonArray(c).contains(item.get("Language"))) available.getAsJsonArray(c).add(item.get("Language"));
        }
        data.add("AvailableCountries", available);
        data.add("DefaultCountry", s.get("DefaultCountry"));
        data.add("DefaultLanguage", s.get("DefaultLanguage"));
        JsonObject states = new JsonObject();
        for (String c : s.getAsJsonObject("States").keySet()) {
            JsonElement list = s.getAsJsonObject("States").get(c);
            if (list.isJsonArray()) {
                JsonObject o = new JsonObject();
                o.add("States", list.deepCopy());
                states.add(c, o);
            } else {
                states.add(c, list);
            }
        }
        data.add("States", states);

        JsonObject samples = new JsonObject();
        samples.add("Views-V2", views);
        samples.add("SamplesData", data);
        samples.addProperty("SendSampleByWeb", s.get("SendSampleByWeb").getAsString());
        samples.addProperty("DontAllowSampleAddressEdit", s.get("DontAllowSampleAddressEdit").getAsString());
        samples.add("CountryShippingMustMatchProductMsg", s.get("CountryShippingMustMatchProductMsg"));
        samples.add("NoCredits", s.get("NoCredits"));
        samples.add("SHOW_PROSPECT_CONSENT", s.get("ShowProspectConsent"));
        return samples;
    }

    private static JsonObject nameAbbr(JsonObject o) {
        JsonObject out = new JsonObject();
        out.add("name", o.get("Name"));
        out.add("abbr", o.get("Abbr"));
        return out;
    }

    /** A ChooseSample/ChooseCoupon page: its labels and the items grouped by country and language. */
    private JsonObject choose(String key, JsonArray items) {
        JsonObject page = s.getAsJsonObject(key).deepCopy();
        JsonObject byCountry = new JsonObject();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String c = item.get("Country").getAsString(), l = item.get("Language").getAsString();
            if (!byCountry.has(c)) byCountry.add(c, new JsonObject());
            if (!byCountry.getAsJsonObject(c).has(l)) byCountry.getAsJsonObject(c).add(l, new JsonArray());
            JsonObject row = new JsonObject();
            row.add("Id", item.get("Sku"));
            row.add("Title", item.get("Title"));
            row.add("SubTitle", item.get("SubTitle"));
            row.add("Thumbnail", item.get("Thumbnail"));
            if (item.has("TemplateId")) row.add("TemplateId", item.get("TemplateId"));
            row.add("Credits", item.get("Credits"));
            row.add("Sequence", item.get("Sequence"));
            byCountry.getAsJsonObject(c).getAsJsonArray(l).add(row);
        }
        page.add("Samples", byCountry);
        return page;
    }

    private static JsonObject handDelivered(JsonObject sent) {
        JsonObject hd = new JsonObject();
        hd.add("DateTime", labelValue("Date", sent.get("Date").getAsString()));
        hd.add("Status", labelValue("Status", sent.get("Status").getAsString()));
        hd.add("SampleName", labelValue("Sample", sent.get("Title").getAsString()));
        hd.add("SKU", labelValue("SKU", sent.get("SKU").getAsString()));
        hd.add("ProspectName", labelValue("Name", sent.get("ProspectName").getAsString()));
        hd.add("ProspectEmail", labelValue("Email", sent.get("Email").getAsString()));
        hd.add("ProspectTelephone", labelValue("Telephone", sent.get("Telephone").getAsString()));
        return hd;
    }

    private static JsonObject labelValue(String label, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        return o;
    }

    /** The catalogue or coupon item of a SKU, or null. */
    private JsonObject item(String sku) {
        for (String list : new String[]{"Catalogue", "Coupons"})
            for (JsonElement e : s.getAsJsonArray(list))
                if (e.getAsJsonObject().get("Sku").getAsString().equals(sku)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject sent(String historyId) {
        for (JsonElement e : s.getAsJsonArray("Sent"))
            if (e.getAsJsonObject().get("SampleHistoryId").getAsString().equals(historyId)) return e.getAsJsonObject();
        return null;
    }

    /** Type 107 (an alert's "send this sample to this prospect"): the catalogue wrapped as a reply, and SendInfo
     *  (with the item's TemplateId, the message a coupon or a hand delivery goes out with). */
    private JsonObject alertSend(MessageHandlers.Req r) {
        JsonObject item = item(r.str("SampleSKU"));
        if (item == null) return MessageHandlers.refuse("There is no sample " + r.str("SampleSKU") + ".");
        JsonObject member = st.member(r.str("MemberId"));
        if (member == null) return MessageHandlers.refuse("The prospect " + r.str("MemberId") + " is not known.");
        JsonObject info = new JsonObject();
        // H: the user's samples are only hand delivered; C: a coupon; S: a sample to ship.
        info.addProperty("Type", s.get("OnlyHandDelivered").getAsInt() > 0 ? "H" : s.getAsJsonArray("Coupons").contains(item) ? "C" : "S");
        info.add("MemberId", member.get("MemberId"));
        for (String k : new String[]{"FirstName", "LastName"}) info.add(k, member.get(k));
        info.addProperty("Email", StandInState.contact(member, "Emails", r.str("MemberEmailId")));
        info.addProperty("Phone", StandInState.contact(member, "Telephones", r.str("MemberTelephoneId")));
        // The shipping address on file is the one of the last sample shipped to the prospect.
        for (JsonElement e : s.getAsJsonArray("Sent")) {
            JsonObject sent = e.getAsJsonObject();
            if (!sent.get("ProspectMemberId").getAsString().equals(member.get("MemberId").getAsString())
                    || sent.get("Street").getAsString().isEmpty()) continue;
            String[][] keys = {{"AddressStreet1", "Street"}, {"AddressStreet2", "Street2"}, {"AddressCity", "City"},
                    {"AddressState", "StateAbbr"}, {"AddressZipCode", "PostalCode"}, {"AddressCountry", "CountryAbbr"}};
            for (String[] k : keys) info.add(k[0], sent.get(k[1]));
        }
        info.add("SampleTitle", item.get("Title"));
        info.add("SampleUrl", item.get("Thumbnail"));
        info.add("SampleSKU", item.get("Sku"));
        if (item.has("TemplateId")) info.add("SampleTemplateId", item.get("TemplateId"));
        JsonObject inner = MessageHandlers.ok();
        inner.add("Samples", catalogue());
        inner.getAsJsonObject("Samples").add("OnlyHandDelivered", s.get("OnlyHandDelivered"));
        JsonObject api = new JsonObject();
        api.add("Response", inner);
        JsonObject wrapped = new JsonObject();
        wrapped.add("pridaLorApi", api);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Samples", wrapped);
        resp.add("SendInfo", info);
        return resp;
    }

    /** The address fields of a shipment must be there, its state one of the country's, its country the sample's. */
    private String addressProblem(String street, String city, String state, String zip, String country, String sampleCountry) {
        if (street.isEmpty() || city.isEmpty() || zip.isEmpty() || country.isEmpty())
            return "The shipping address needs a street, a city, a zip code and a country.";
        if (sampleCountry != null && !sampleCountry.equals(country))
            return s.get("CountryShippingMustMatchProductMsg").getAsString() + " " + sampleCountry;
        JsonElement states = s.getAsJsonObject("States").get(country);
        if (states != null && states.isJsonArray()) {
            for (JsonElement e : states.getAsJsonArray())
                if (e.getAsJsonObject().get("abbr").getAsString().equals(state)) return null;
            return "The state '" + state + "' is not a state of " + country + ".";
        }
        return null;
    }

    /** Type 91: sends a sample to a prospect; by web it only hands back the order page. Spends the sample's credits. */
    private JsonObject send(MessageHandlers.Req r) {
        JsonObject item = item(r.str("SampleSKU"));
        if (item == null) return MessageHandlers.refuse("There is no sample " + r.str("SampleSKU") + ".");
        if (r.str("FirstName").isEmpty() && r.str("LastName").isEmpty()) return MessageHandlers.refuse("The prospect's name is required.");
        if (s.get("SendSampleByWeb").getAsInt() == 1) {
            JsonObject resp = MessageHandlers.ok();
            resp.addProperty("SendSampleByWebUrl", s.get("SendSampleByWebUrl").getAsString() + "?sku=" + item.get("Sku").getAsString()
                    + (r.str("MemberId").isEmpty() ? "" : "&member=" + r.str("MemberId")));
            return resp;
        }
        // A customer without credits (NoCredits) pays each sample on the page of NoCreditsUrl.
        boolean noCredits = s.get("NoCredits").getAsInt() > 0;
        double credits = s.get("Credits").getAsDouble(), cost = noCredits ? 0 : item.get("Credits").getAsDouble();
        if (credits < cost)
            return MessageHandlers.refuse("You have " + (int) credits + " credits left; this sample needs " + (int) cost + ".");
        String problem = addressProblem(r.str("AddressStreet1"), r.str("AddressCity"), r.str("AddressState"),
                r.str("AddressZipCode"), r.str("AddressCountry"), item.get("Country").getAsString());
        if (problem != null) return MessageHandlers.refuse(problem);
        s.addProperty("Credits", credits - cost);
        JsonObject sent = addSent(s, item, r.str("MemberId"), r.str("FirstName"), r.str("LastName"), r.str("Email"), r.str("Phone"),
                new String[]{r.str("AddressStreet1"), r.str("AddressStreet2"), r.str("AddressCity"), r.str("AddressState"),
                        r.str("AddressZipCode"), r.str("AddressCountry")});
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("CreditsRemaining", credits - cost);
        if (noCredits) resp.addProperty("NoCreditsUrl", s.get("NoCreditsUrl").getAsString() + "?sample=" + sent.get("SampleHistoryId").getAsString());
        return resp;
    }

    /** A catalogue sample handed over in person (a hand-delivered invite, type 5) joins the sent samples. */
    static void handDelivered(JsonObject s, JsonObject item, JsonObject member, String email, String phone) {
        addSent(s, item, member.get("MemberId").getAsString(), member.get("FirstName").getAsString(),
                member.get("LastName").getAsString(), email, phone, null);
    }

    /** Adds a sent sample: shipped to this address (street, street 2, city, state, zip, country), or by hand without one. */
    private static JsonObject addSent(JsonObject s, JsonObject item, String memberId, String firstName, String lastName,
                                      String email, String phone, String[] address) {
        int max = 500;
        for (JsonElement e : s.getAsJsonArray("Sent"))
            max = Math.max(max, e.getAsJsonObject().get("SampleHistoryId").getAsInt());
        boolean byHand = address == null;
        if (byHand) address = new String[]{"", "", "", "", "", item.get("Country").getAsString()};
        JsonObject sent = new JsonObject();
        sent.addProperty("SampleHistoryId", String.valueOf(max + 1));
        sent.add("SKU", item.get("Sku"));
        sent.add("Title", item.get("Title"));
        sent.add("Thumbnail", item.get("Thumbnail"));
        sent.addProperty("ProspectMemberId", memberId);
        sent.addProperty("FirstName", firstName);
        sent.addProperty("LastName", lastName);
        sent.addProperty("Email", email);
        sent.addProperty("Telephone", phone);
        String[] keys = {"Street", "Street2", "City", "StateAbbr", "PostalCode", "CountryAbbr"};
        for (int i = 0; i < keys.length; i++) sent.addProperty(keys[i], address[i]);
        sent.addProperty("Date", now());
        sent.addProperty("Status", byHand ? "Delivered by hand" : "Sent");
        sent.addProperty("StatusCode", byHand ? "H" : "S");
        sent.addProperty("ButtonLbl", "View");
        sent.addProperty("IsHandDelivery", byHand ? 1 : 0);
        if (!byHand) {
            sent.addProperty("OrderId", "0");
            sent.addProperty("TrackingNumber", "");
        }
        s.getAsJsonArray("Sent").add(sent);
        return sent;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** Type 148: sends the app's demo message for a sent sample to its prospect. */
    private JsonObject demo(MessageHandlers.Req r) {
        JsonObject sent = sent(r.str("SampleHistoryId"));
        if (sent == null) return MessageHandlers.refuse("There is no sent sample " + r.str("SampleHistoryId") + ".");
        int sequence = sent.has("AppDemoSampleMessageSequence") ? sent.get("AppDemoSampleMessageSequence").getAsInt() : 0;
        sent.addProperty("AppDemoSampleMessageSequence", sequence + 1);
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Text", "The demo was sent to " + sent.get("FirstName").getAsString() + " " + sent.get("LastName").getAsString() + ".");
        return resp;
    }

    /** Type 108: cancels a sample not yet shipped and gives its credits back. */
    private JsonObject cancel(MessageHandlers.Req r) {
        JsonObject sent = sent(r.str("SampleHistoryId"));
        if (sent == null) return MessageHandlers.refuse("There is no sent sample " + r.str("SampleHistoryId") + ".");
        if (!sent.get("StatusCode").getAsString().equals("S")) return MessageHandlers.refuse("This sample can no longer be cancelled.");
        JsonObject item = item(sent.get("SKU").getAsString());
        double credits = s.get("Credits").getAsDouble() + (item != null ? item.get("Credits").getAsDouble() : 0);
        s.addProperty("Credits", credits);
        sent.addProperty("StatusCode", "C");
        sent.addProperty("Status", "Cancelled");
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Text", "The sample was cancelled.");
        resp.addProperty("CreditsRemaining", credits);
        resp.addProperty("StatusLbl", "Cancelled");
        resp.addProperty("StatusCode", "C");
        resp.addProperty("ButtonLbl", "View");
        return resp;
    }

    /** Type 109: changes the prospect's details and shipping address of a sample not yet shipped. */
    private JsonObject edit(MessageHandlers.Req r) {
        JsonObject sent = sent(r.str("SampleHistoryId"));
        if (sent == null) return MessageHandlers.refuse("There is no sent sample " + r.str("SampleHistoryId") + ".");
        if (!sent.get("StatusCode").getAsString().equals("S")) return MessageHandlers.refuse("This sample can no longer be changed.");
        String country = r.str("CountryAbbr").isEmpty() ? sent.get("CountryAbbr").getAsString() : r.str("CountryAbbr");
        String problem = addressProblem(r.str("Street"), r.str("City"), r.str("StateAbbr"), r.str("PostalCode"), country, null);
        if (problem != null) return MessageHandlers.refuse(problem);
        sent.addProperty("FirstName", r.str("FirstName"));
        sent.addProperty("LastName", r.str("LastName"));
        sent.addProperty("Email", r.str("Email"));
        sent.addProperty("Telephone", r.str("Telephone"));
        sent.addProperty("Street", r.str("Street"));
        sent.addProperty("Street2", r.str("Street2"));
        sent.addProperty("City", r.str("City"));
        sent.addProperty("StateAbbr", r.str("StateAbbr"));
        sent.addProperty("PostalCode", r.str("PostalCode"));
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("Text", "The shipping address was updated.");
        resp.addProperty("ProspectAddress", r.str("City") + " " + r.str("StateAbbr") + " " + country);
        return resp;
    }
}
