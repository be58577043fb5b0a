// Stand-in for the Sendbird Chat SDK's BaseChannel (not served): url, name, cover and data of a channel of the local
// in-memory chat (see ChatStore).
package com.sendbird.android;

public abstract class BaseChannel {
    public enum ChannelType {
        OPEN, GROUP
    }

    final String url;
    String name = "";
    String coverUrl = "";
    String data = "";

    BaseChannel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        synchronized (ChatStore.LOCK) {
            return name;
        }
    }

    public String getCoverUrl() {
        synchronized (ChatStore.LOCK) {
            return coverUrl;
        }
    }

    public String getData() {
        synchronized (ChatStore.LOCK) {
            return data;
        }
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
