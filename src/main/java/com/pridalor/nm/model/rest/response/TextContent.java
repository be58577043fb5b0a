package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A labelled value of the hand-delivery confirmation (HandDelivered), e.g.
 * {"label":"SKU","value":"A-1"}.
 */
public class TextContent {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("value")
    @Expose
    private String value;
}
