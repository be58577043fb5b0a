// Stands in for the app's backend, which can't be had: chat permission, member picker and groups.
// Each reply is computed from the state and the request; group members live in the Sendbird stand-in's ChatStore
// (same JVM), as they would on the chat server that the backend commands.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sendbird.android.ChatStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class ChatArea {

    private final StandInState st;
    private final JsonObject chat;

    private ChatArea(StandInState st) {
        this.st = st;
        this.chat = st.seed.getAsJsonObject("chat");
    }

    static void register(MessageHandlers h, StandInState st) {
        ChatStore.reset();
        ChatArea a = new ChatArea(st);
        for (JsonElement m : a.chat.getAsJsonArray("members")) {
            JsonObject o = m.getAsJsonObject();
            ChatStore.putUser(o.get("LoginId").getAsString(), a.fullName(o), o.get("Image").getAsString());
        }
        h.put(123, h.withSession(a::permission));
        h.put(114, h.withSession(a::members));
        h.put(119, h.withSession(a::addMembers));
        h.put(121, h.withSession(a::groupMembers));
        h.put(122, h.withSession(a::deleteGroup));
        h.put(124, h.withSession(a::removeMembers));
    }

    private String fullName(JsonObject member) {
        return member.get("FirstName").getAsString() + " " + member.get("LastName").getAsString();
    }

    /** 123: whether the user may chat; CanChatText says why not. */
    private JsonObject permission(MessageHandlers.Req r) {
        JsonObject resp = MessageHandlers.ok();
        int can = chat.get("canChat").getAsInt();
        resp.addProperty("CanChat", can);
        if (can != 1) resp.addProperty("CanChatText", chat.get("canChatText").getAsString());
        return resp;
    }

    /** 114: the downline members, filtered by search, ranks and level (0 or none: any level); paged when an Index is given. */
    private JsonObject members(MessageHandlers.Req r) {
        Set<String> ranks = new LinkedHashSet<>();
        for (String s : r.str("FilterRanks").split(",")) if (!s.trim().isEmpty()) ranks.add(s.trim());
        int maxLevel = r.str("FilterMaxLevel").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.str("FilterMaxLevel").trim());
        String search = r.str("Search").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        int deepest = 0;
        for (JsonElement e : chat.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            deepest = Math.max(deepest, m.get("Level").getAsInt());
            if (!ranks.isEmpty() && !ranks.contains(m.get("Rank").getAsString())) continue;
            if (maxLevel > 0 && m.get("Level").getAsInt() > maxLevel) continue;
            if (!search.isEmpty() && !fullName(m).toLowerCase(Locale.ROOT).contains(search)) continue;
            found.add(m);
        }
        int size = chat.get("pageSize").getAsInt();
        int pages = Math.max(1, (found.size() + size - 1) / size);
        List<JsonObject> page = found;
        if (r.msg.has("Index")) {
            int index = r.msg.get("Index").getAsInt();
            page = found.subList(Math.min(found.size(), (index - 1) * size), Math.min(found.size(), index * size));
        }
        JsonArray members = new JsonArray();
        for (JsonObject m : page) members.add(m.deepCopy());
        JsonObject resp = MessageHandlers.ok();
        resp.addProperty("MaxIndex", r.msg.has("Index") ? pages : 1);
        resp.add("Ranks", chat.getAsJsonArray("ranks").deepCopy());
        resp.add("Members", members);
        resp.addProperty("MaxLevel", Integer.toString(deepest));
        return resp;
    }

    /** 119: adds the picked members (per rank) or the whole downline less the excluded ones to the group. */
    private JsonObject addMembers(MessageHandlers.Req r) {
        String url = r.str("ChannelURL");
        List<String> ids = new ArrayList<>();
        if (r.msg.has("AllDownline") && r.msg.get("AllDownline").getAsInt() == 1) {
            Set<String> excluded = new LinkedHashSet<>();
            if (r.msg.has("ExcludedMembers")) {
                for (JsonElement e : r.msg.getAsJsonArray("ExcludedMembers")) excluded.add(e.getAsString());
            }
            for (JsonElement e : chat.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                String id = m.get("LoginId").getAsString();
                if (m.get("HasApp").getAsInt() == 1 && !excluded.contains(id)) ids.add(id);
            }
        } else if (r.msg.has("RankMembers")) {
            for (JsonElement e : r.msg.getAsJsonArray("RankMembers")) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("Members")) ids.add(id.getAsString());
            }
        }
        if (ids.isEmpty()) return MessageHandlers.refuse("No members were chosen.");
        if (!ChatStore.addMembers(url, ids)) return MessageHandlers.refuse("This group doesn't exist.");
        return MessageHandlers.ok();
    }

    /** 121: the group's members grouped by rank; the user stands in the group of the user's own rank. */
    private JsonObject groupMembers(MessageHandlers.Req r) {
        String url = r.str("ChannelURL");
        if (!ChatStore.channelExists(url)) return MessageHandlers.refuse("This group doesn't exist.");
        List<String> ids = ChatStore.getMemberIds(url);
        JsonArray rankMembers = new JsonArray();
        for (JsonElement re : chat.getAsJsonArray("ranks")) {
            JsonObject rank = re.getAsJsonObject();
            String rankId = rank.get("Id").getAsString();
            JsonArray members = new JsonArray();
            if (rankId.equals(chat.get("rank").getAsString()) && ids.contains(r.account.loginId())) {
                JsonObject me = new JsonObject();
                String[] name = r.account.data.get("UserName").getAsString().split(" ", 2);
                me.addProperty("FirstName", name[0]);
                me.addProperty("LastName", name.length > 1 ? name[1] : "");
                me.addProperty("LoginId", r.account.loginId());
                me.addProperty("ProfilePicture", "");
                me.addProperty("HasApp", 1);
                me.addProperty("Level", 0);
                me.addProperty("Rank", rankId);
                members.add(me);
            }
            for (JsonElement e : chat.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("Rank").getAsString().equals(rankId) || !ids.contains(m.get("LoginId").getAsString())) continue;
                JsonObject copy = m.deepCopy();
                copy.add("ProfilePicture", copy.remove("Image"));
                members.add(copy);
            }
            if (members.size() == 0) continue;
            JsonObject group = new JsonObject();
            group.addProperty("Name", rank.get("Text").getAsString());
            group.add("Members", members);
            rankMembers.add(group);
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("ChannelURL", url);
        channel.add("RankMembers", rankMembers);
        JsonObject resp = MessageHandlers.ok();
        resp.add("Channel", channel);
        return resp;
    }

    /** 124: takes the listed members out of the group. */
    private JsonObject removeMembers(MessageHandlers.Req r) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : r.msg.getAsJsonArray("Members")) ids.add(e.getAsString());
        if (ids.isEmpty()) return MessageHandlers.refuse("No members were chosen.");
        if (!ChatStore.removeMembers(r.str("ChannelURL"), ids)) return MessageHandlers.refuse("This group doesn't exist.");
        return MessageHandlers.ok();
    }

    /** 122: deletes the group on the chat server; only its creator may. */
    private JsonObject deleteGroup(MessageHandlers.Req r) {
        String url = r.str("ChannelURL");
        if (ChatStore.channelExists(url) && !r.account.loginId().equals(ChatStore.getCreatorId(url))) {
            return MessageHandlers.refuse("Only the group's leader can delete it.");
        }
        ChatStore.deleteChannel(url);
        return MessageHandlers.ok();
    }
}
