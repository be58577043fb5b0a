// Stands in for the app's backend, which can't be had: alerts and My Day tasks.
// Each reply is computed from the state and the request. The alerts are the seed's "alerts" array (shared with the home
// cards, retrieve alert and the unread count); the tasks and the My Day look are the seed's "tasks" object.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AlertsArea {

    static final int UNREAD = 0, READ = 1, DELETED = 2, COMPLETED = 5;
    static final int FILTER_ALL = 0, FILTER_CORPORATE = 1, FILTER_DELETED = 2, FILTER_READ = 3, FILTER_UNREAD = 4;

    static void register(MessageHandlers h, StandInState st) {
        h.put(19, h.withSession(r -> list(st, r)));
        h.put(20, h.withSession(r -> update(st, r)));
    }

    /** Type 19: a page of tasks (Task entry), of alerts (Alert entry), or the latest Count alerts. */
    private static JsonObject list(StandInState st, MessageHandlers.Req r) {
        JsonObject my = st.seed.getAsJsonObject("tasks");
        int pageSize = my.get("PageSize").getAsInt();
        if (r.msg.has("Task")) return tasks(st, r, my, pageSize);
        List<JsonObject> found = new ArrayList<>();
        int page = 0;
        if (r.msg.has("Alert")) {
            JsonObject q = r.msg.getAsJsonArray("Alert").get(0).getAsJsonObject();
            page = q.has("StartIndex") ? q.get("StartIndex").getAsInt() : 0;
            int filter = q.has("Filter") ? q.get("Filter").getAsInt() : FILTER_ALL;
            String search = q.has("Search") ? q.get("Search").getAsString().trim().toLowerCase(Locale.ROOT) : "";
            for (JsonElement e : st.list("alerts")) {
                JsonObject a = e.getAsJsonObject();
                if (!alertMatches(a, filter)) continue;
                if (!search.isEmpty() && !text(a, "Title").contains(search) && !text(a, "Text").contains(search)) continue;
                found.add(a);
            }
        } else {
            pageSize = r.msg.has("Count") ? r.msg.get("Count").getAsInt() : pageSize;
            for (JsonElement e : st.list("alerts"))
                if (alertMatches(e.getAsJsonObject(), FILTER_ALL)) found.add(e.getAsJsonObject());
        }
        // Pinned alerts first, then newest first.
        found.sort((a, b) -> {
            int pin = Integer.compare(num(b, "PinToTopInApp"), num(a, "PinToTopInApp"));
            return pin != 0 ? pin : str(b, "DateTime").compareTo(str(a, "DateTime"));
        });
        JsonArray alerts = page(found, page, pageSize);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Alerts", alerts);
        resp.addProperty("AlertsInMessage", alerts.size());
        resp.addProperty("StartIndex", page);
        resp.addProperty("TotalAlerts", found.size());
        resp.addProperty("MoreAlerts", (page + 1) * pageSize < found.size() ? 1 : 0);
        return resp;
    }

    private static boolean alertMatches(JsonObject a, int filter) {
        int status = num(a, "Status");
        switch (filter) {
            case FILTER_CORPORATE:
                return status != DELETED && num(a, "Corporate") == 1;
            case FILTER_DELETED:
                return status == DELETED;
            case FILTER_READ:
                return status == READ;
            case FILTER_UNREAD:
                return status == UNREAD;
            default:
                return status != DELETED;
        }
    }

    /**
     * Tasks of the status filter (its Id is the status it shows; 0 = open tasks) and category (0 = all), matching the
     * search, newest first; the task named by TasksId comes first. Each task carries the buttons its status allows.
     */
    private static JsonObject tasks(StandInState st, MessageHandlers.Req r, JsonObject my, int pageSize) {
        JsonObject q = r.msg.getAsJsonArray("Task").get(0).getAsJsonObject();
        int page = q.has("StartIndex") ? q.get("StartIndex").getAsInt() : 0;
        int category = q.has("Filter") ? q.get("Filter").getAsInt() : 0;
        int status = q.has("Status") ? q.get("Status").getAsInt() : 0;
        String search = q.has("Search") ? q.get("Search").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        String first = r.str("TasksId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : my.getAsJsonArray("Tasks")) {
            JsonObject t = e.getAsJsonObject();
            int s = num(t, "Status");
            boolean statusOk = status == 0 ? s != DELETED && s != COMPLETED : s == status;
            if (!statusOk || (category != 0 && num(t, "Category") != category)) continue;
            if (!search.isEmpty() && !text(t, "Header").contains(search) && !text(t, "Subheader").contains(search)) continue;
            found.add(t);
        }
        found.sort((a, b) -> {
            int f = Boolean.compare(str(b, "Id").equals(first), str(a, "Id").equals(first));
            return f != 0 ? f : str(b, "DateTime").compareTo(str(a, "DateTime"));
        });
        JsonArray tasks = page(found, page, pageSize);
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            int s = num(t, "Status");
            t.addProperty("HasCompletedButton", s == DELETED || s == COMPLETED ? 0 : 1);
            t.addProperty("HasDeletedButton", s == DELETED ? 0 : 1);
            t.addProperty("HasRestoredButton", s == DELETED || s == COMPLETED ? 1 : 0);
        }
        JsonObject myDay = new JsonObject();
        myDay.add("Header", my.get("Header").deepCopy());
        myDay.add("General", my.get("General").deepCopy());
        myDay.add("Tasks", tasks);
        myDay.add("TaskCategoriesFilter", my.get("TaskCategoriesFilter").deepCopy());
        myDay.add("TaskStatusFilter", my.get("TaskStatusFilter").deepCopy());
        JsonObject resp = MessageHandlers.ok();
        resp.add("MyDay", myDay);
        resp.addProperty("StartIndex", page);
        resp.addProperty("TotalAlerts", found.size());
        return resp;
    }

    /**
     * Type 20: Alerts[{AlertId, Status}] sets each one's status. The id is looked up among the alerts and among every
     * task list of the state (any "Tasks" array, My Day's or another area's); an entry without Status is left as it is.
     */
    private static JsonObject update(StandInState st, MessageHandlers.Req r) {
        if (!r.msg.has("Alerts") || r.msg.getAsJsonArray("Alerts").size() == 0) return MessageHandlers.refuse("No alert was given.");
        List<JsonObject> targets = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        for (JsonElement e : r.msg.getAsJsonArray("Alerts")) {
            JsonObject u = e.getAsJsonObject();
            String id = str(u, "AlertId");
            JsonObject target = find(st.seed, id, "");
            if (target == null) return MessageHandlers.refuse("There is no alert or task " + id + ".");
            int status = u.has("Status") ? u.get("Status").getAsInt() : -1;
            if (status != -1 && status != UNREAD && status != READ && status != DELETED && status != COMPLETED)
                return MessageHandlers.refuse("Status " + status + " is not known.");
            targets.add(target);
            statuses.add(status);
        }
        for (int i = 0; i < targets.size(); i++)
            if (statuses.get(i) != -1) targets.get(i).addProperty("Status", statuses.get(i));
        return MessageHandlers.ok();
    }

    /** The alert (in an "alerts" array, by AlertId) or task (in a "Tasks" array, by Id) with this id, anywhere in e. */
    private static JsonObject find(JsonElement e, String id, String inList) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject found = find(c, id, inList);
                if (found != null) return found;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (inList.equals("alerts") && str(o, "AlertId").equals(id)) return o;
            if (inList.equals("Tasks") && str(o, "Id").equals(id)) return o;
            for (String key : o.keySet()) {
                if (!o.get(key).isJsonArray() && !o.get(key).isJsonObject()) continue;
                JsonObject found = find(o.get(key), id, o.get(key).isJsonArray() ? key : "");
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JsonArray page(List<JsonObject> items, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i >= 0 && i < items.size() && i < (page + 1) * size; i++) out.add(items.get(i).deepCopy());
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String text(JsonObject o, String key) {
        return str(o, key).toLowerCase(Locale.ROOT);
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
