package com.pridalor.nm.model.cardshome.sample;

/**
 * The "US" entry of the samples card states (States). Only held; the app reads none of its fields.
 */
public class US_ {
}
