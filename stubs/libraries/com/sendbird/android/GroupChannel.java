// Stand-in for the Sendbird Chat SDK's GroupChannel (not served): a 1:1 (distinct) or group channel of the local in-memory
// chat (see ChatStore). One object per channel url, kept by the store and read live: members, creator, operators, the
// messages (SortedMessageList), and per user the unread count, push-trigger option and hidden state. Results are
// delivered on the main looper.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChannel extends BaseChannel {
    public enum PushTriggerOption {
        ALL, OFF
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelUpdateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelSetMyPushTriggerOptionHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelDeleteHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelHideHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelLeaveHandler {
        void onResult(SendBirdException e);
    }

    public interface GetMessagesHandler {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(BaseMessage message, SendBirdException e);
    }

    boolean isSuper;
    boolean isDistinct;
    boolean isPublic;
    boolean isEphemeral;
    boolean deleted;
    final long createdAt;
    User creator;
    final List<String> operatorIds = new ArrayList<>();
    final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
    final SortedMessageList messages = new SortedMessageList(SortedMessageList.Order.ASC);
    final Map<String, Integer> unread = new HashMap<>();
    final Map<String, PushTriggerOption> pushOptions = new HashMap<>();
    final Set<String> hiddenFor = new HashSet<>();
    final Set<String> autoUnhideFor = new HashSet<>();
    final Map<String, Long> hiddenBefore = new HashMap<>();

    GroupChannel(String url, long createdAt) {
        super(url);
        this.createdAt = createdAt;
    }

    // ---- queries -----------------------------------------------------------------------------------------------------

    public static void getChannel(String channelUrl, GroupChannelGetHandler handler) {
        GroupChannel found = null;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            GroupChannel channel = ChatStore.channels.get(channelUrl);
            if (me == null) {
                error = ChatStore.notConnected();
            } else if (channel == null) {
                error = new SendBirdException("Channel not found: " + channelUrl);
            } else if (!channel.isPublic && !channel.members.containsKey(me.userId)) {
                error = new SendBirdException("Not a member of the channel.");
            } else {
                found = channel;
            }
        }
        final GroupChannel result = found;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(result, e));
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public static void createChannel(GroupChannelParams params, GroupChannelCreateHandler handler) {
        GroupChannel made = null;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me == null) {
                error = ChatStore.notConnected();
            } else {
                Set<String> ids = new HashSet<>(params.userIds);
                ids.add(me.userId);
                if (params.isDistinct && !params.isSuper) {
                    for (GroupChannel c : ChatStore.channels.values()) {
                        if (c.isDistinct && c.members.keySet().equals(ids)) {
                            made = c;
                            c.hiddenFor.remove(me.userId);
                            break;
                        }
                    }
                }
                if (made == null) {
                    made = new GroupChannel(ChatStore.newChannelUrl(), System.currentTimeMillis());
                    made.name = orEmpty(params.name);
                    made.isSuper = params.isSuper;
                    made.isDistinct = params.isDistinct && !params.isSuper;
                    made.isPublic = params.isPublic;
                    made.isEphemeral = params.isEphemeral;
                    made.creator = me;
                    made.operatorIds.addAll(params.operatorIds);
                    made.addMember(me);
                    for (String id : params.userIds) {
                        made.addMember(ChatStore.userFor(id));
                    }
                    ChatStore.channels.put(made.url, made);
                }
            }
        }
        final GroupChannel result = made;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(result, e));
    }

    // ---- state read for the current user -----------------------------------------------------------------------------

    public boolean isSuper() {
        return isSuper;
    }

    public int getMemberCount() {
        synchronized (ChatStore.LOCK) {
            return members.size();
        }
    }

    public List<Member> getMembers() {
        synchronized (ChatStore.LOCK) {
            return new ArrayList<>(members.values());
        }
    }

    public User getCreator() {
        return creator;
    }

    public int getUnreadMessageCount() {
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me == null) {
                return 0;
            }
            Integer n = unread.get(me.userId);
            return n == null ? 0 : n;
        }
    }

    public BaseMessage getLastMessage() {
        synchronized (ChatStore.LOCK) {
            return messages.getLatestMessage();
        }
    }

    public PushTriggerOption getMyPushTriggerOption() {
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            PushTriggerOption option = me == null ? null : pushOptions.get(me.userId);
            return option == null ? PushTriggerOption.ALL : option;
        }
    }

    // ---- changes by the current user ---------------------------------------------------------------------------------

    public void markAsRead() {
        boolean changed = false;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me != null && members.containsKey(me.userId)) {
                Integer n = unread.put(me.userId, 0);
                changed = n != null && n > 0;
            }
        }
        if (changed) {
            SendBird.dispatch(h -> h.onChannelChanged(this));
        }
    }

    public void setMyPushTriggerOption(PushTriggerOption option, GroupChannelSetMyPushTriggerOptionHandler handler) {
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null) {
                pushOptions.put(ChatStore.currentUser.userId, option);
            }
        }
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(e));
    }

    public void updateChannel(String name, String coverUrl, String data, GroupChannelUpdateHandler handler) {
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null) {
                this.name = orEmpty(name);
                this.coverUrl = orEmpty(coverUrl);
                this.data = orEmpty(data);
            }
        }
        final SendBirdException e = error;
        if (e == null) {
            SendBird.dispatch(h -> h.onChannelChanged(this));
        }
        ChatStore.post(() -> handler.onResult(e == null ? this : null, e));
    }

    /**
     * Only an operator may delete a channel; it is gone for every member.
     */
    public void delete(GroupChannelDeleteHandler handler) {
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null && !operatorIds.contains(ChatStore.currentUser.userId)) {
                error = new SendBirdException("Only an operator can delete the channel.");
            }
        }
        if (error == null) {
            ChatStore.deleteChannel(url);
        }
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(e));
    }

    /**
     * Hides the channel from the current user's list; a new message shows it again when allowAutoUnhide is set.
     */
    public void hide(boolean hidePreviousMessages, boolean allowAutoUnhide, GroupChannelHideHandler handler) {
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null) {
                String me = ChatStore.currentUser.userId;
                hiddenFor.add(me);
                if (allowAutoUnhide) {
                    autoUnhideFor.add(me);
                } else {
                    autoUnhideFor.remove(me);
                }
                if (hidePreviousMessages) {
                    BaseMessage last = messages.getLatestMessage();
                    hiddenBefore.put(me, last == null ? createdAt : last.getCreatedAt());
                    unread.put(me, 0);
                }
            }
        }
        final SendBirdException e = error;
        if (e == null) {
            SendBird.dispatch(h -> h.onChannelHidden(this));
        }
        ChatStore.post(() -> handler.onResult(e));
    }

    public void leave(GroupChannelLeaveHandler handler) {
        User me;
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            me = ChatStore.currentUser;
            error = checkMember();
        }
        if (error == null) {
            List<String> ids = new ArrayList<>();
            ids.add(me.userId);
            ChatStore.removeMembers(url, ids);
        }
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(e));
    }

    /**
     * Up to {@code limit} messages created before {@code ts}, oldest first, leaving out those the current user hid.
     */
    public void getPreviousMessagesByTimestamp(long ts, int limit, GetMessagesHandler handler) {
        List<BaseMessage> result = new ArrayList<>();
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null) {
                Long hiddenTs = hiddenBefore.get(ChatStore.currentUser.userId);
                for (BaseMessage m : messages.copyToList()) {
                    if (m.getCreatedAt() < ts && (hiddenTs == null || m.getCreatedAt() > hiddenTs)) {
                        result.add(m);
                    }
                }
                if (result.size() > limit) {
                    result = new ArrayList<>(result.subList(result.size() - limit, result.size()));
                }
            }
        }
        final List<BaseMessage> list = error == null ? result : null;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(list, e));
    }

    public void sendUserMessage(String text, SendUserMessageHandler handler) {
        BaseMessage sent = null;
        SendBirdException error;
        synchronized (ChatStore.LOCK) {
            error = checkMember();
            if (error == null && (text == null || text.trim().isEmpty())) {
                error = new SendBirdException("The message is empty.");
            }
            if (error == null) {
                sent = ChatStore.storeMessage(this, ChatStore.currentUser, text);
            }
        }
        if (sent != null) {
            SendBird.dispatch(h -> h.onChannelChanged(this));
        }
        final BaseMessage message = sent;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onSent(message, e));
    }

    // ---- store helpers (hold ChatStore.LOCK) ------------------------------------------------------------------------

    void addMember(User user) {
        if (!members.containsKey(user.userId)) {
            members.put(user.userId, new Member(user));
            unread.put(user.userId, 0);
        }
    }

    private SendBirdException checkMember() {
        User me = ChatStore.currentUser;
        if (me == null) {
            return ChatStore.notConnected();
        }
        if (deleted) {
            return new SendBirdException("Channel not found: " + url);
        }
        if (!members.containsKey(me.userId)) {
            return new SendBirdException("Not a member of the channel.");
        }
        return null;
    }

    long lastActivity() {
        BaseMessage last = messages.getLatestMessage();
        return last == null ? createdAt : last.getCreatedAt();
    }
}
