/*
 * Declares two callbacks, one taking a response string and one an error string.
 */
package com.pridalor.nm.view.session.listener;

public interface HttpRequestListener {
    void onSuccess(String response);

    void onFailure(String error);
}
