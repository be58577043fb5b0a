/*
 * Declares one callback, onDeleteMembers, which takes no arguments.
 */
package com.pridalor.nm.view.chat.listener;

public interface ChatSettingsMembersFragmentlistener {
    void onDeleteMembers();
}
