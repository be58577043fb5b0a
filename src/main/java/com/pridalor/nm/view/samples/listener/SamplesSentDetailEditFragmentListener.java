/*
 * A single callback that delivers a sent sample once it has been edited.
 */
package com.pridalor.nm.view.samples.listener;

import com.pridalor.nm.model.rest.response.SentSample;

public interface SamplesSentDetailEditFragmentListener {

    void onSentSampleUpdated(SentSample editedSentSample);
}
