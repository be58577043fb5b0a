/*
 * Declares one callback; the adapter passes it the raw list entry that was tapped.
 */
package com.pridalor.nm.view.session.listener;

public interface ServersListAdapterListener {
    void onServerSelected(String label);
}
