/*
 * Declares one callback, onSelectedStatus, which takes no arguments.
 */
package com.pridalor.nm.view.chat.listener;

public interface StatusChatDialogListener {
    void onSelectedStatus();
}
