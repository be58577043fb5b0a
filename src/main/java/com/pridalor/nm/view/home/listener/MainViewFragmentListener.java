/*
 * Callback for a host to learn that a main view is ready.
 */
package com.pridalor.nm.view.home.listener;

public interface MainViewFragmentListener {
    void onReady();
}
