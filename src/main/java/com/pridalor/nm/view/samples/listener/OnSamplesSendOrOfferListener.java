/*
 * Callbacks for sending a sample by its id, offering one along with its name and URL, or buying
 * credits.
 */
package com.pridalor.nm.view.samples.listener;

public interface OnSamplesSendOrOfferListener {

    void onSendSampleSelected(String selectedSampleId);

    void onOfferSampleSelected(String selectedSampleId, String selectedSampleName, String sampleUrl);

    void onPurchaseCreditsSelected();
}
