/*
 * Separate callback with an identical signature, passing an implementer a reordered list of media
 * items.
 */
package com.pridalor.nm.view.selfie.listener;

import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

public interface SelfieVideoChangeReSortFragmentListener {
    void onNewSortedSelfies(ArrayList<MediaItem> arrayList);
}
