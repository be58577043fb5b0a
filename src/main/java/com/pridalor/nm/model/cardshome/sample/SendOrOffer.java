package com.pridalor.nm.model.cardshome.sample;

/**
 * The "SendOrOffer" view of the samples card (Views_). Only held; the app reads none of its fields.
 */
public class SendOrOffer {
}
