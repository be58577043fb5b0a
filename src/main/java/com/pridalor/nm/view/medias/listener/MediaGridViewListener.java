/*
 * Declares a single callback, onClosedView, with no arguments.
 */
package com.pridalor.nm.view.medias.listener;

public interface MediaGridViewListener {
    public void onClosedView();
}
