package com.pridalor.nm.model.cardshome.sample;

/**
 * The "sample" view of the samples card (Views). Only held; the app reads none of its fields.
 */
public class Sample_ {
}
