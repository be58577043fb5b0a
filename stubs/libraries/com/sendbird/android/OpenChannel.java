// Stand-in for the Sendbird Chat SDK's OpenChannel (not served): the local in-memory chat (see ChatStore) has group
// channels only, so no open channel is ever made; the app only names the type in its ChannelHandler.
package com.sendbird.android;

public class OpenChannel extends BaseChannel {
    private OpenChannel(String url) {
        super(url);
    }
}
