package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "Footer" of a home card: the text of its "see all" link (a string name or plain text) and
 * its icon URL.
 */
public class FooterCards {

    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("Icon")
    @Expose
    private String icon;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
