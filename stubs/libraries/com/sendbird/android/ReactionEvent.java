// Stand-in for the Sendbird Chat SDK's ReactionEvent (not served): the local in-memory chat (see ChatStore) keeps no
// reactions, so no event of this type is ever made; the app only names the type in its ChannelHandler.
package com.sendbird.android;

public class ReactionEvent {
    private ReactionEvent() {
    }
}
