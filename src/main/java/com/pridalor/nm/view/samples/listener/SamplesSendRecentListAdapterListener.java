/*
 * A single callback that asks to view or edit a sample that has already been sent.
 */
package com.pridalor.nm.view.samples.listener;

import com.pridalor.nm.model.rest.response.SentSample;

public interface SamplesSendRecentListAdapterListener {

    void onSentSampleViewEdit(SentSample sentSample);
}
