/*
 * Declares a two-way result callback: onSuccess gets a JSONObject, onError a String.
 */
package com.pridalor.nm.view.chat.listener;

import org.json.JSONObject;

public interface RepsListener {
    void onSuccess(JSONObject jsonObjectResults);
    void onError(String error);
}
