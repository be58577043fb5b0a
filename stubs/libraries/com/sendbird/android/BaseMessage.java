// Stand-in for the Sendbird Chat SDK's BaseMessage (not served): a text message of the local in-memory chat (see
// ChatStore): id, sender, text and creation time (ms, unique within its channel).
package com.sendbird.android;

public class BaseMessage {
    private final long messageId;
    private final User sender;
    private final String message;
    private final long createdAt;

    BaseMessage(long messageId, User sender, String message, long createdAt) {
        this.messageId = messageId;
        this.sender = sender;
        this.message = message;
        this.createdAt = createdAt;
    }

    public long getMessageId() {
        return messageId;
    }

    public User getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
