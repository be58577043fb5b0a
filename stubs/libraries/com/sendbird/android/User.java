// Stand-in for the Sendbird Chat SDK's User (not served): a user of the local in-memory chat (see ChatStore), with the
// nickname and profile picture that the user last set and the time the user was last seen.
package com.sendbird.android;

public class User {
    final String userId;
    String nickname = "";
    String profileUrl = "";
    long lastSeenAt;

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        synchronized (ChatStore.LOCK) {
            return nickname;
        }
    }

    public String getProfileUrl() {
        synchronized (ChatStore.LOCK) {
            return profileUrl;
        }
    }

    /**
     * Milliseconds of the last disconnect; 0 while the user is connected or was never seen.
     */
    public long getLastSeenAt() {
        synchronized (ChatStore.LOCK) {
            return lastSeenAt;
        }
    }
}
