/*
 * Declares three callbacks; only onUpdateCoverGroup carries data, a String.
 */
package com.pridalor.nm.view.chat.listener;

public interface ChatSettingsFragmentListener {
    void onUpdateNameGroup();
    void onUpdateCoverGroup(String urlImage);
    void onBackPressChatSettings();
}
