/*
 * Declares one callback, onChannelUpdated, which takes no arguments.
 */
package com.pridalor.nm.view.chat.listener;

public interface ChatSendBirdWrapperFragmentListener {
    void onChannelUpdated();
}
