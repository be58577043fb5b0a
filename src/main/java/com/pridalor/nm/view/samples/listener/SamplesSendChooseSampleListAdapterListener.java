/*
 * A single callback that reports a chosen sample's name, id, URL, description and list position.
 */
package com.pridalor.nm.view.samples.listener;

public interface SamplesSendChooseSampleListAdapterListener {
    void onSampleSelected(String sampleName, String selectedSampleId, String selectedSampleUrl, String selectedSampleDescription, int selectedSamplePosition);
}
