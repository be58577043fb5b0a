/*
 * Three constants, UPDATED_SAMPLE, CANCELLED_SAMPLE and VIEW_SAMPLE_PROSPECT, with no values or
 * behaviour attached.
 */
package com.pridalor.nm.view.samples;

public enum SentSampleAction {
    UPDATED_SAMPLE,
    CANCELLED_SAMPLE,
    VIEW_SAMPLE_PROSPECT
}
