/*
 * Declares three no-argument callbacks for purchasing credits, transferring credits, and sending
 * or offering.
 */
package com.pridalor.nm.view.samples.listener;

public interface OnSamplesSamplingListener {

    void onPurchaseCredits();

    void onTransferCredits();

    void onSendOrOffer();
}
