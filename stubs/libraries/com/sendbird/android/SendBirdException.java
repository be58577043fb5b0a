// Stand-in for the Sendbird Chat SDK's SendBirdException (not served): the error handed to every callback of the local
// in-memory chat (see ChatStore), with its message.
package com.sendbird.android;

public class SendBirdException extends Exception {
    private static final long serialVersionUID = 1L;

    public SendBirdException(String message) {
        super(message);
    }
}
