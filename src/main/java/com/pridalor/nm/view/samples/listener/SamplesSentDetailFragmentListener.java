/*
 * Callbacks to refresh samples and to report a chosen sent-sample action with its credit amount.
 * One overload also carries the sent sample it affects.
 */
package com.pridalor.nm.view.samples.listener;

import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;

public interface SamplesSentDetailFragmentListener {

    void refreshSamples();

    void onActionSelected(double credits, SamplesSentDetailFragment.SentSampleAction sentSampleAction);

    void onActionSelected(SentSample sentSample, double credits, SamplesSentDetailFragment.SentSampleAction sentSampleAction);
}
