// Stand-in for the Sendbird Chat SDK's SendBirdException (not served): the error handed to every callback of the local
// in-memory chat (see ChatStore), with a code and a message.
package com.sendbird.android;

public class SendBirdException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
