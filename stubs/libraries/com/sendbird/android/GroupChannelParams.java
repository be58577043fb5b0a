// Stand-in for the Sendbird Chat SDK's GroupChannelParams (not served): what GroupChannel.createChannel of the local
// in-memory chat (see ChatStore) makes a channel from.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelParams {
    boolean isPublic;
    boolean isEphemeral;
    boolean isDistinct;
    boolean isSuper;
    String name;
    final List<String> userIds = new ArrayList<>();
    final List<String> operatorIds = new ArrayList<>();

    public GroupChannelParams() {
    }

    public GroupChannelParams setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }

    public GroupChannelParams setEphemeral(boolean isEphemeral) {
        this.isEphemeral = isEphemeral;
        return this;
    }

    public GroupChannelParams setDistinct(boolean isDistinct) {
        this.isDistinct = isDistinct;
        return this;
    }

    public GroupChannelParams setSuper(boolean isSuper) {
        this.isSuper = isSuper;
        return this;
    }

    public GroupChannelParams addUserId(String userId) {
        if (userId != null && !userIds.contains(userId)) {
            userIds.add(userId);
        }
        return this;
    }

    public GroupChannelParams setOperators(List<User> operators) {
        operatorIds.clear();
        if (operators != null) {
            for (User u : operators) {
                if (u != null && !operatorIds.contains(u.getUserId())) {
                    operatorIds.add(u.getUserId());
                }
            }
        }
        return this;
    }

    public GroupChannelParams setName(String name) {
        this.name = name;
        return this;
    }
}
