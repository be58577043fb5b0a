/*
 * One callback that delivers a String-keyed map of objects along with a Fragment.
 */
package com.pridalor.nm.view.send.listener;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public interface SendViewListener {

    void onSendReady(HashMap<String, Object> connectionResponses, Fragment baseMultichannelFragment);

}
