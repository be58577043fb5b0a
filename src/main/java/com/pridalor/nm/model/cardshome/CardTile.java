package com.pridalor.nm.model.cardshome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tile of the go-live and shopping cards: its text, icon URL and the action a tap runs.
 */
public class CardTile {

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("Icon")
    private String icon;

    @Expose
    @SerializedName("Action")
    private String action;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }
}
