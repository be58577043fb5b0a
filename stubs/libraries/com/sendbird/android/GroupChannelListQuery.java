// Stand-in for the Sendbird Chat SDK's GroupChannelListQuery (not served): pages through the current user's channels of
// the local in-memory chat (see ChatStore), newest activity first, leaving out hidden channels and, unless includeEmpty,
// channels without messages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {
    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    private static final int LIMIT = 20;
    private boolean includeEmpty;
    private int offset;

    GroupChannelListQuery() {
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public void next(GroupChannelListQueryResultHandler handler) {
        List<GroupChannel> page = null;
        SendBirdException error = null;
        synchronized (ChatStore.LOCK) {
            User me = ChatStore.currentUser;
            if (me == null) {
                error = ChatStore.notConnected();
            } else {
                List<GroupChannel> mine = new ArrayList<>();
                for (GroupChannel c : ChatStore.channels.values()) {
                    if (c.members.containsKey(me.userId) && !c.hiddenFor.contains(me.userId)
                            && (includeEmpty || c.messages.hasMessage())) {
                        mine.add(c);
                    }
                }
                mine.sort((a, b) -> Long.compare(b.lastActivity(), a.lastActivity()));
                int from = Math.min(offset, mine.size());
                int to = Math.min(from + LIMIT, mine.size());
                page = new ArrayList<>(mine.subList(from, to));
                offset = to;
            }
        }
        final List<GroupChannel> list = page;
        final SendBirdException e = error;
        ChatStore.post(() -> handler.onResult(list, e));
    }
}
