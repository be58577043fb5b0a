/*
 * Callback through which an implementer receives a list of media items in their new order.
 */
package com.pridalor.nm.view.selfie.listener;

import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;

public interface MediaItemDragAdapterListener {
    void onNewSortedSelfies(ArrayList<MediaItem> arrayList);
}
