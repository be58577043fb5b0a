// Stands in for the app's backend, which can't be had: training program.
// Each reply is computed from the state and the request. The progress (pages visited and unlocked, answers checked, texts
// typed, media and info viewed, program and sections started) is written into the programs of st.seed "trainingPrograms",
// so the home card (type 115) reads it from there through homeCard.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class TrainingArea {

    /** TPTypesEnum and TPActionsEnum codes of the app. */
    static final int PROGRAM = 1, SECTION = 2, PAGE = 3, MEDIA = 6, INFO = 7, QUIZ_QUESTION = 8;
    static final int VIEWED = 100, STARTED = 101, COMPLETED = 102, UNCOMPLETED = 105;

    private final StandInState st;
    /** Each program as seeded, for RestartTraining. */
    private final Map<Integer, JsonObject> seeded = new HashMap<>();

    private TrainingArea(StandInState st) {
        this.st = st;
        for (JsonElement e : st.list("trainingPrograms")) {
            JsonObject p = e.getAsJsonObject();
            seeded.put(p.get("ProgramUID").getAsInt(), p.deepCopy());
        }
    }

    static void register(MessageHandlers h, StandInState st) {
        TrainingArea area = new TrainingArea(st);
        h.put(134, h.withSession(area::open));
        h.put(145, h.withSession(area::update));
    }

    /** Type 134: the program (ProgramUID, else the first) in the asked country and language, or the first pair offered. */
    private JsonObject open(MessageHandlers.Req r) {
        String id = r.str("ProgramUID");
        JsonObject program = id.isEmpty() || id.equals("-1") ? first(st) : program(st, id);
        if (program == null) return MessageHandlers.refuse("The training program " + id + " is not available.");
        JsonObject available = availableCountryLanguages();
        String country = r.str("TrainingCountry"), language = r.str("TrainingLanguage");
        if (!available.has(country) || !available.getAsJsonObject(country).getAsJsonObject("Languages").has(language)) {
            country = available.keySet().iterator().next();
            language = available.getAsJsonObject(country).getAsJsonObject("Languages").keySet().iterator().next();
        }
        JsonObject view = forApp(program);
        view.add("AvailableCountryLanguages", available);
        view.addProperty("CurrentCountry", country);
        view.addProperty("CurrentLanguage", language);
        JsonObject views = new JsonObject();
        views.add("Program", view);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Views", views);
        return resp;
    }

    /**
     * Type 145: records the Updates ({UID, Type, Action}) and Textfields ({TextfieldUID, Text}) of ProgramUID, unlocks the
     * pages whose UnlockWhen answers are all checked, or with RestartTraining 1 puts the program back as seeded. The reply's
     * Updates give every page's Unlocked and Visited; after a restart, each restart button's GotoPageUID is the first page.
     */
    private JsonObject update(MessageHandlers.Req r) {
        JsonObject program = program(st, r.str("ProgramUID"));
        if (program == null) return MessageHandlers.refuse("The training program " + r.str("ProgramUID") + " is not available.");
        boolean restart = r.str("RestartTraining").equals("1");
        if (restart) {
            JsonObject fresh = seeded.get(program.get("ProgramUID").getAsInt()).deepCopy();
            for (String key : fresh.keySet()) program.add(key, fresh.get(key));
            program.addProperty("Started", 1);
        }
        JsonArray updates = r.msg.has("Updates") ? r.msg.getAsJsonArray("Updates") : new JsonArray();
        for (JsonElement e : updates) {
            JsonObject u = e.getAsJsonObject();
            int uid = u.get("UID").getAsInt(), type = u.get("Type").getAsInt(), action = u.get("Action").getAsInt();
            String failed = record(program, uid, type, action);
            if (failed != null) return MessageHandlers.refuse(failed);
        }
        JsonArray texts = r.msg.has("Textfields") ? r.msg.getAsJsonArray("Textfields") : new JsonArray();
        for (JsonElement e : texts) {
            JsonObject t = e.getAsJsonObject();
            JsonObject field = find(program, t.get("TextfieldUID").getAsInt());
            if (field == null) return MessageHandlers.refuse("There is no text field " + t.get("TextfieldUID") + ".");
            field.add("TextFieldMember", t.get("Text"));
        }
        unlock(program);

        JsonObject firstSection = program.getAsJsonArray("Sections").get(0).getAsJsonObject();
        String firstPage = firstSection.getAsJsonArray("Pages").get(0).getAsJsonObject().get("PageUID").getAsString();
        JsonArray sections = new JsonArray();
        for (JsonElement se : program.getAsJsonArray("Sections")) {
            JsonObject section = se.getAsJsonObject();
            JsonArray pages = new JsonArray();
            for (JsonElement pe : section.getAsJsonArray("Pages")) {
                JsonObject page = pe.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.add("PageUID", page.get("PageUID"));
                p.add("Unlocked", page.get("Unlocked"));
                p.add("Visited", page.get("Visited"));
                if (restart) {
                    JsonArray buttons = new JsonArray();
                    for (JsonObject c : components(page)) {
                        if (c.has("RestartTraining") && c.get("RestartTraining").getAsInt() == 1) {
                            JsonObject b = new JsonObject();
                            b.add("ComponentUID", c.get("ComponentUID"));
                            b.addProperty("GotoPageUID", firstPage);
                            buttons.add(b);
                        }
                    }
                    if (buttons.size() > 0) p.add("Components", buttons);
                }
                pages.add(p);
            }
            JsonObject s = new JsonObject();
            s.add("SectionUID", section.get("SectionUID"));
            s.add("Pages", pages);
            sections.add(s);
        }
        JsonObject out = new JsonObject();
        out.add("Sections", sections);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Updates", out);
        return resp;
    }

    /** Applies one update to the program; returns why it can't be, or null. */
    private static String record(JsonObject program, int uid, int type, int action) {
        if (type == PROGRAM) {
            if (program.get("ProgramUID").getAsInt() != uid) return "Program " + uid + " is not this program.";
            if (action == STARTED) program.addProperty("Started", 1);
            return null;
        }
        if (type == SECTION) {
            for (JsonElement se : program.getAsJsonArray("Sections")) {
                JsonObject section = se.getAsJsonObject();
                if (section.get("SectionUID").getAsInt() == uid) {
                    if (action == STARTED) section.addProperty("Started", 1);
                    return null;
                }
            }
            return "There is no section " + uid + ".";
        }
        if (type == PAGE) {
            JsonObject page = page(program, uid);
            if (page == null) return "There is no page " + uid + ".";
            // A locked page is not visited, whatever the app shows of it.
            if (action == VIEWED && page.get("Unlocked").getAsInt() == 1) page.addProperty("Visited", 1);
            return null;
        }
        JsonObject item = find(program, uid);
        if (item == null) return "There is nothing with id " + uid + " in this program.";
        if (type == QUIZ_QUESTION) {
            if (!item.has("ComponentQuizQuestionAnswerUID")) return uid + " is not a quiz answer.";
            if (action == COMPLETED && item.get("Correct").getAsString().equals("1")) item.addProperty("Checked", 1);
            else if (action == UNCOMPLETED || action == COMPLETED) item.addProperty("Checked", 0);
        } else if (type == MEDIA || type == INFO) {
            if (action == VIEWED) item.addProperty("Viewed", 1);
        }
        return null;
    }

    /** Pages with UnlockWhen.Answers unlock once every one of those answers is checked. */
    private static void unlock(JsonObject program) {
        for (JsonElement se : program.getAsJsonArray("Sections")) {
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("Pages")) {
                JsonObject page = pe.getAsJsonObject();
                if (page.get("Unlocked").getAsInt() == 1 || !page.has("UnlockWhen")) continue;
                boolean all = true;
                for (JsonElement a : page.getAsJsonObject("UnlockWhen").getAsJsonArray("Answers")) {
                    JsonObject answer = find(program, a.getAsInt());
                    all &= answer != null && answer.has("Checked") && answer.get("Checked").getAsInt() == 1;
                }
                if (all) page.addProperty("Unlocked", 1);
            }
        }
    }

    /**
     * Fills a training home card (view "trainingprogramN") from program N's progress: its first progress bar, with
     * Sections[0].CurrentStep the 1-based step of the first page not yet visited (the last step once all are), and a
     * BackgroundColor when the card has none. Returns false when there is no such program.
     */
    static boolean homeCard(StandInState st, String view, JsonObject card) {
        String digits = view.replaceAll("[^0-9]", "");
        JsonObject program = digits.isEmpty() ? first(st) : program(st, digits);
        if (program == null) return false;
        JsonObject bar = null;
        int step = 0, total = 0;
        for (JsonElement se : program.getAsJsonArray("Sections")) {
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("Pages")) {
                JsonObject page = pe.getAsJsonObject();
                total++;
                if (step == 0 && page.get("Visited").getAsInt() != 1) step = total;
                for (JsonObject c : components(page))
                    if (bar == null && c.get("Type").getAsString().equals("progressbar")) bar = c.deepCopy();
            }
        }
        if (bar == null) return false;
        bar.getAsJsonArray("Sections").get(0).getAsJsonObject().addProperty("CurrentStep", step == 0 ? total : step);
        JsonArray components = new JsonArray();
        components.add(bar);
        card.add("Components", components);
        if (!card.has("BackgroundColor")) card.addProperty("BackgroundColor", "#ffffff");
        return true;
    }

    // ---- reading the programs of the seed

    private static JsonObject first(StandInState st) {
        JsonArray all = st.list("trainingPrograms");
        return all.size() == 0 ? null : all.get(0).getAsJsonObject();
    }

    private static JsonObject program(StandInState st, String id) {
        for (JsonElement e : st.list("trainingPrograms"))
            if (e.getAsJsonObject().get("ProgramUID").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject page(JsonObject program, int pageUid) {
        for (JsonElement se : program.getAsJsonArray("Sections"))
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("Pages"))
                if (pe.getAsJsonObject().get("PageUID").getAsInt() == pageUid) return pe.getAsJsonObject();
        return null;
    }

    private static java.util.List<JsonObject> components(JsonObject page) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement c : page.getAsJsonArray("Components")) out.add(c.getAsJsonObject());
        return out;
    }

    /** The component (any depth: wrapper, info-button and media-row contents) or quiz answer with this id. */
    private static JsonObject find(JsonObject program, int uid) {
        for (JsonElement se : program.getAsJsonArray("Sections"))
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("Pages")) {
                JsonObject found = find(pe.getAsJsonObject().getAsJsonArray("Components"), uid);
                if (found != null) return found;
            }
        return null;
    }

    private static JsonObject find(JsonArray components, int uid) {
        for (JsonElement e : components) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("ComponentUID") && c.get("ComponentUID").getAsInt() == uid) return c;
            for (String list : new String[]{"Components", "Medias"}) {
                JsonObject found = c.has(list) ? find(c.getAsJsonArray(list), uid) : null;
                if (found != null) return found;
            }
            if (c.has("Questions"))
                for (JsonElement q : c.getAsJsonArray("Questions"))
                    for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers"))
                        if (a.getAsJsonObject().get("ComponentQuizQuestionAnswerUID").getAsInt() == uid)
                            return a.getAsJsonObject();
        }
        return null;
    }

    /** The program as the app reads it: without the stand-in's unlock rules. */
    private static JsonObject forApp(JsonObject program) {
        JsonObject view = program.deepCopy();
        for (JsonElement se : view.getAsJsonArray("Sections"))
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("Pages")) pe.getAsJsonObject().remove("UnlockWhen");
        return view;
    }

    /** {"US":{"Text":"United States","Languages":{"en":{"Text":"English"}}}} from the seed's contentCountries. */
    private JsonObject availableCountryLanguages() {
        JsonObject out = new JsonObject();
        JsonObject content = st.seed.getAsJsonObject("contentCountries");
        for (String country : content.keySet()) {
            JsonObject languages = new JsonObject();
            for (JsonElement l : content.getAsJsonArray(country)) {
                JsonObject lang = new JsonObject();
                lang.addProperty("Text", name(st.list("languages"), l.getAsString()));
                languages.add(l.getAsString(), lang);
            }
            JsonObject c = new JsonObject();
            c.addProperty("Text", name(st.list("countries"), country));
            c.add("Languages", languages);
            out.add(country, c);
        }
        return out;
    }

    private static String name(JsonArray list, String abbr) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get("Abbr").getAsString().equals(abbr)) return e.getAsJsonObject().get("Name").getAsString();
        return abbr;
    }
}
