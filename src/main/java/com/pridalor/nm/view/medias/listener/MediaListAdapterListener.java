/*
 * Declares a single click callback that receives two strings, video and mediaType.
 */
package com.pridalor.nm.view.medias.listener;

public interface MediaListAdapterListener {
    public void onClick(String video, String mediaType);
}
