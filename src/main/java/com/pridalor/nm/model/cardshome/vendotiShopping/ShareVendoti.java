package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "SHARE" tile of the shopping card: its text, icon URL and the subaction a tap runs.
 */
public class ShareVendoti {

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("Icon")
    private String icon;

    @Expose
    @SerializedName("Subaction")
    private String subaction;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubaction() {
        return subaction;
    }
}
