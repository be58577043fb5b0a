package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A prospect state from the server's "ProspectStates" (0 warm, 1 hot, 2 parked, ...), with its
 * label, image URL and list order. The app bundles no drawable for any state, so
 * getImageDrawable() is -1 (none) and the image comes from the URL.
 */
public class ProspectState {

    @SerializedName("Value")
    @Expose
    private int value;
    @SerializedName("Label")
    @Expose
    private String label;
    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("Sequence")
    @Expose
    private int sequence;

    private transient int imageDrawable = -1;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public int getSequence() {
        return sequence;
    }
}
