// Stand-in for the Sendbird Chat SDK's Member (not served): a user's membership of a group channel in the local in-memory
// chat (see ChatStore). It reads the user's current nickname, picture and last-seen time.
package com.sendbird.android;

public class Member extends User {
    private final User user;

    Member(User user) {
        super(user.userId);
        this.user = user;
    }

    @Override
    public String getNickname() {
        return user.getNickname();
    }

    @Override
    public String getProfileUrl() {
        return user.getProfileUrl();
    }

    @Override
    public long getLastSeenAt() {
        return user.getLastSeenAt();
    }
}
