/*
 * Declares a single callback that hands its implementer the selected tap as a JSONObject.
 */
package com.pridalor.nm.view.medias.listener;

import org.json.JSONObject;

public interface TapTypeMediaAdapterListener {
    public void onTapSelected(JSONObject tap);
}
