/*
 * Gson-mapped container for the "Footer", "MyDay", "Icon" and "Label" keys. It has no constructor
 * of its own, so any field whose key is absent from the JSON stays null.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyDay {

    @SerializedName("Footer")
    @Expose
    private FooterCards footer;

    /**
     * Maps the JSON key "MyDay" to a MydayCard, which holds the task list and its filter lists.
     */
    @SerializedName("MyDay")
    @Expose
    private MydayCard myday;

    @SerializedName("Icon")
    @Expose
    private String icon;

    @SerializedName("Label")
    @Expose
    private String label;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public MydayCard getMyday() {
        return myday;
    }

    public void setMyday(MydayCard myday) {
        this.myday = myday;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
