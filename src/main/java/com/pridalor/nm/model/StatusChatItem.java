package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat presence status (colour, name) and whether the user has chosen it. Stored with Gson in
 * the preferences (Globals.saveStatusChatUser).
 */
public class StatusChatItem {

    @SerializedName("ColorStatus")
    @Expose
    private int colorStatus;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Selected")
    @Expose
    private boolean selected;

    public StatusChatItem(int colorStatus, String name, boolean selected) {
        this.colorStatus = colorStatus;
        this.name = name;
        this.selected = selected;
    }

    public int getColorStatus() {
        return colorStatus;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
