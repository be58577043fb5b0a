// Part of the stand-in for the Sendbird Chat SDK (not served): the in-memory store behind SendBird, GroupChannel and the
// UIKit stand-in: users, channels (distinct 1:1 and groups), members, messages, unread counts and push tokens, one per
// JVM. Its public static methods are the access point for the backend stand-in (same JVM), which adds and removes group
// members, deletes groups and reads members, as the chat server would; events reach the connected user's
// SendBird.ChannelHandlers on the main looper.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatStore {
    static final Object LOCK = new Object();

    static String appId;
    static User currentUser;
    static final Map<String, User> users = new HashMap<>();
    static final LinkedHashMap<String, GroupChannel> channels = new LinkedHashMap<>();
    static final Map<String, List<String>> pushTokens = new HashMap<>();
    static final List<String> pendingTokens = new ArrayList<>();
    static final Map<String, Boolean> autoAccept = new HashMap<>();
    private static long lastMessageId;

    private ChatStore() {
    }

    // ---- access point for the backend stand-in ----------------------------------------------------------------------

    /**
     * Makes the user known (or updates it), e.g. from the backend's member list; null leaves a field as it is.
     */
    public static void putUser(String userId, String nickname, String profileUrl) {
        synchronized (LOCK) {
            User u = userFor(userId);
            if (nickname != null) {
                u.nickname = nickname;
            }
            if (profileUrl != null) {
                u.profileUrl = profileUrl;
            }
        }
    }

    public static boolean channelExists(String channelUrl) {
        synchronized (LOCK) {
            return channels.containsKey(channelUrl);
        }
    }

    /**
     * Ids of the channel's members in joining order, or null when there is no such channel.
     */
    public static List<String> getMemberIds(String channelUrl) {
        synchronized (LOCK) {
            GroupChannel c = channels.get(channelUrl);
            return c == null ? null : new ArrayList<>(c.members.keySet());
        }
    }

    /**
     * Id of the user who created the channel, or null when there is no such channel.
     */
    public static String getCreatorId(String channelUrl) {
        synchronized (LOCK) {
            GroupChannel c = channels.get(channelUrl);
            return c == null || c.creator == null ? null : c.creator.userId;
        }
    }

    /**
     * Adds users to a channel (unknown ids become users). Returns false when there is no such channel.
     */
    public static boolean addMembers(String channelUrl, Collection<String> userIds) {
        GroupChannel c;
        List<User> joined = new ArrayList<>();
        boolean visible;
        synchronized (LOCK) {
            c = channels.get(channelUrl);
            if (c == null) {
                return false;
            }
            for (String id : userIds) {
                if (id != null && !id.isEmpty() && !c.members.containsKey(id)) {
                    User u = userFor(id);
                    c.addMember(u);
                    joined.add(u);
                }
            }
            visible = currentUser != null && c.members.containsKey(currentUser.userId);
        }
        if (visible && !joined.isEmpty()) {
            final GroupChannel channel = c;
            for (User u : joined) {
                SendBird.dispatch(h -> h.onUserJoined(channel, u));
            }
            SendBird.dispatch(h -> h.onChannelChanged(channel));
        }
        return true;
    }

    /**
     * Removes users from a channel. Returns false when there is no such channel.
     */
    public static boolean removeMembers(String channelUrl, Collection<String> userIds) {
        GroupChannel c;
        List<User> left = new ArrayList<>();
        boolean visible;
        synchronized (LOCK) {
            c = channels.get(channelUrl);
            if (c == null) {
                return false;
            }
            visible = currentUser != null && c.members.containsKey(currentUser.userId);
            for (String id : userIds) {
                Member m = c.members.remove(id);
                if (m != null) {
                    c.unread.remove(id);
                    c.hiddenFor.remove(id);
                    c.operatorIds.remove(id);
                    left.add(users.get(id));
                }
            }
        }
        if (visible && !left.isEmpty()) {
            final GroupChannel channel = c;
            for (User u : left) {
                SendBird.dispatch(h -> h.onUserLeft(channel, u));
            }
            SendBird.dispatch(h -> h.onChannelChanged(channel));
        }
        return true;
    }

    /**
     * Deletes a channel for every member. Returns false when there is no such channel.
     */
    public static boolean deleteChannel(String channelUrl) {
        boolean visible;
        synchronized (LOCK) {
            GroupChannel c = channels.remove(channelUrl);
            if (c == null) {
                return false;
            }
            c.deleted = true;
            visible = currentUser != null && c.members.containsKey(currentUser.userId);
        }
        if (visible) {
            SendBird.dispatch(h -> h.onChannelDeleted(channelUrl, BaseChannel.ChannelType.GROUP));
        }
        return true;
    }

    /**
     * A text message written by another member (as from that member's own device). Returns its id, or -1 when the
     * channel does not exist or the sender is not a member.
     */
    public static long postMessage(String channelUrl, String senderId, String text) {
        GroupChannel c;
        BaseMessage m;
        boolean visible;
        synchronized (LOCK) {
            c = channels.get(channelUrl);
            if (c == null || !c.members.containsKey(senderId) || text == null || text.trim().isEmpty()) {
                return -1;
            }
            m = storeMessage(c, users.get(senderId), text);
            visible = currentUser != null && c.members.containsKey(currentUser.userId)
                    && !c.hiddenFor.contains(currentUser.userId);
        }
        if (visible) {
            final GroupChannel channel = c;
            final BaseMessage message = m;
            SendBird.dispatch(h -> h.onMessageReceived(channel, message));
            SendBird.dispatch(h -> h.onChannelChanged(channel));
        }
        return m.getMessageId();
    }

    /**
     * Empties the store (users, channels, tokens) and drops the connection; the application id stays.
     */
    public static void reset() {
        synchronized (LOCK) {
            currentUser = null;
            users.clear();
            channels.clear();
            pushTokens.clear();
            pendingTokens.clear();
            autoAccept.clear();
        }
    }

    // ---- helpers for the SDK stand-in (callers hold LOCK) -----------------------------------------------------------

    static User userFor(String userId) {
        User u = users.get(userId);
        if (u == null) {
            u = new User(userId);
            users.put(userId, u);
        }
        return u;
    }

    static String newChannelUrl() {
        return "sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Stores a message (creation times kept unique and rising within the channel), counts it unread for every other
     * member and shows the channel again to members who hid it with auto-unhide.
     */
    static BaseMessage storeMessage(GroupChannel c, User sender, String text) {
        BaseMessage last = c.messages.getLatestMessage();
        long createdAt = System.currentTimeMillis();
        if (last != null && createdAt <= last.getCreatedAt()) {
            createdAt = last.getCreatedAt() + 1;
        }
        lastMessageId = Math.max(lastMessageId + 1, createdAt);
        BaseMessage m = new BaseMessage(lastMessageId, sender, text, createdAt);
        c.messages.add(m);
        for (String id : c.members.keySet()) {
            if (!id.equals(sender.userId)) {
                Integer n = c.unread.get(id);
                c.unread.put(id, n == null ? 1 : n + 1);
            }
            if (c.autoUnhideFor.contains(id) || id.equals(sender.userId)) {
                c.hiddenFor.remove(id);
            }
        }
        return m;
    }

    static void addPushToken(String userId, String token) {
        List<String> t = pushTokens.get(userId);
        if (t == null) {
            t = new ArrayList<>();
            pushTokens.put(userId, t);
        }
        if (!t.contains(token)) {
            t.add(token);
        }
    }

    static void registerPendingTokens(User user) {
        for (String token : pendingTokens) {
            addPushToken(user.userId, token);
        }
        pendingTokens.clear();
    }

    static SendBirdException notConnected() {
        return new SendBirdException("Connection must be made before this call.");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
