// Stand-in for the Sendbird Chat SDK's SendBird entry class (not served): init and connection of the local in-memory chat
// (see ChatStore), channel and connection handlers (events delivered on the main looper), the current user, the total
// unread count, push-token registration and the invitation preference.
package com.sendbird.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendBird {
    public enum PushTokenRegistrationStatus {
        SUCCESS, PENDING
    }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface GetTotalUnreadMessageCountHandler {
        void onResult(int totalCount, SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public interface SetChannelInvitationPreferenceHandler {
        void onResult(SendBirdException e);
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onMessageUpdated(BaseChannel channel, BaseMessage message) {
        }

        public void onMessageDeleted(BaseChannel channel, long msgId) {
        }

        public void onMentionReceived(BaseChannel channel, BaseMessage message) {
        }

        public void onReactionUpdated(BaseChannel channel, ReactionEvent reactionEvent) {
        }

        public void onChannelChanged(BaseChannel channel) {
        }

        public void onChannelDeleted(String channelUrl, BaseChannel.ChannelType channelType) {
        }

        public void onUserLeft(GroupChannel channel, User user) {
        }

        public void onDeliveryReceiptUpdated(GroupChannel channel) {
        }

        public void onReadReceiptUpdated(GroupChannel channel) {
        }

        public void onUserExited(OpenChannel channel, User user) {
        }

        public void onTypingStatusUpdated(GroupChannel channel) {
        }

        public void onChannelHidden(GroupChannel channel) {
        }

        public void onChannelFrozen(BaseChannel channel) {
        }

        public void onChannelUnfrozen(BaseChannel channel) {
        }

        public void onMetaDataCreated(BaseChannel channel, Map<String, String> metaDataMap) {
        }

        public void onMetaDataUpdated(BaseChannel channel, Map<String, String> metaDataMap) {
        }

        public void onMetaDataDeleted(BaseChannel channel, List<String> keys) {
        }

        public void onUserMuted(BaseChannel channel, User user) {
        }

        public void onUserUnmuted(BaseChannel channel, User user) {
        }

        public void onUserBanned(BaseChannel channel, User user) {
        }

        public void onUserUnbanned(BaseChannel channel, User user) {
        }

        public void onUserDeclinedInvitation(GroupChannel channel, User inviter, User invitee) {
        }

        public void onUserEntered(OpenChannel channel, User user) {
        }

        public void onUserJoined(GroupChannel channel, User user) {
        }

        public void onUserReceivedInvitation(GroupChannel channel, User inviter, List<User> invitees) {
        }
    }

    public abstract static class ConnectionHandler {
        public abstract void onReconnectStarted();

        public abstract void onReconnectSucceeded();

        public abstract void onReconnectFailed();
    }

    interface ChannelEvent {
        void deliver(ChannelHandler handler);
    }

    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();
    private static final Map<String, ConnectionHandler> connectionHandlers = new LinkedHashMap<>();

    private SendBird() {
    }

    /**
     * Starts the SDK for an application id; connect fails until this ran with a non-empty id.
     */
    public static boolean init(String appId, Context context) {
        synchronized (ChatStore.LOCK) {
            ChatStore.appId = appId == null || appId.isEmpty() ? null : appId;
            return ChatStore.appId != null;
        }
    }

    public static void connect(String userId, String accessToken, ConnectHandler handler) {
        User user = null;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            if (ChatStore.appId == null) {
                error = new SendBirdException("SendBird is not initialized with an application id.");
            } else if (userId == null || userId.trim().isEmpty()) {
                error = new SendBirdException("The user id is empty.");
            } else {
                user = ChatStore.userFor(userId);
                user.lastSeenAt = 0;
                ChatStore.currentUser = user;
                ChatStore.registerPendingTokens(user);
            }
        }
        final User u = user;
        final SendBirdException e = error;
        if (handler != null) {
            ChatStore.post(() -> handler.onConnected(u, e));
        }
    }

    public static void disconnect(DisconnectHandler handler) {
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser != null) {
                ChatStore.currentUser.lastSeenAt = System.currentTimeMillis();
                ChatStore.currentUser = null;
            }
        }
        if (handler != null) {
            ChatStore.post(handler::onDisconnected);
        }
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me == null) {
                error = ChatStore.notConnected();
            } else {
                if (nickname != null) {
                    me.nickname = nickname;
                }
                if (profileUrl != null) {
                    me.profileUrl = profileUrl;
                }
            }
        }
        final SendBirdException e = error;
        if (handler != null) {
            ChatStore.post(() -> handler.onUpdated(e));
        }
    }

    public static User getCurrentUser() {
        synchronized (ChatStore.LOCK) {
            return ChatStore.currentUser;
        }
    }

    public static void getTotalUnreadMessageCount(GetTotalUnreadMessageCountHandler handler) {
        int total = 0;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me == null) {
                error = ChatStore.notConnected();
            } else {
                for (GroupChannel c : ChatStore.channels.values()) {
                    Integer n = c.members.containsKey(me.userId) ? c.unread.get(me.userId) : null;
                    total += n == null ? 0 : n;
                }
            }
        }
        final int count = total;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(count, e));
    }

    /**
     * Registers the token for the connected user; without a connection it is kept and registered at the next connect.
     */
    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        PushTokenRegistrationStatus status;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            if (token == null || token.isEmpty()) {
                status = null;
                error = new SendBirdException("The push token is empty.");
            } else if (ChatStore.currentUser == null) {
                ChatStore.pendingTokens.add(token);
                status = PushTokenRegistrationStatus.PENDING;
            } else {
                ChatStore.addPushToken(ChatStore.currentUser.userId, token);
                status = PushTokenRegistrationStatus.SUCCESS;
            }
        }
        final PushTokenRegistrationStatus s = status;
        final SendBirdException e = error;
        if (handler != null) {
            ChatStore.post(() -> handler.onRegistered(s, e));
        }
    }

    public static void setChannelInvitationPreference(boolean autoAccept, SetChannelInvitationPreferenceHandler handler) {
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser == null) {
                error = ChatStore.notConnected();
            } else {
                ChatStore.autoAccept.put(ChatStore.currentUser.userId, autoAccept);
            }
        }
        final SendBirdException e = error;
        if (handler != null) {
            ChatStore.post(() -> handler.onResult(e));
        }
    }

    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        synchronized (channelHandlers) {
            channelHandlers.put(identifier, handler);
        }
    }

    public static ChannelHandler removeChannelHandler(String identifier) {
        synchronized (channelHandlers) {
            return channelHandlers.remove(identifier);
        }
    }

    public static void addConnectionHandler(String identifier, ConnectionHandler handler) {
        synchronized (connectionHandlers) {
            connectionHandlers.put(identifier, handler);
        }
    }

    public static ConnectionHandler removeConnectionHandler(String identifier) {
        synchronized (connectionHandlers) {
            return connectionHandlers.remove(identifier);
        }
    }

    /**
     * Hands an event to every channel handler registered when it runs, on the main looper.
     */
    static void dispatch(ChannelEvent event) {
        ChatStore.post(() -> {
            List<ChannelHandler> handlers;
            synchronized (channelHandlers) {
                handlers = new ArrayList<>(channelHandlers.values());
            }
            for (ChannelHandler h : handlers) {
                event.deliver(h);
            }
        });
    }
}
