package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An option of the samples screen and card (send sample, send coupon, offer, hand delivery,
 * purchase): image, title (may hold a literal "\n"), the button action and the media grid it
 * opens.
 */
public class SampleOption {

    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("ButtonAction")
    @Expose
    private String buttonAction;
    @SerializedName("MediaGridId")
    @Expose
    private String mediaGridId;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public String getMediaGridId() {
        return mediaGridId;
    }
}
