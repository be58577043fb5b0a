/*
 * Gson model of a campaign card: an icon and a label heading a list of CampaignItem entries, plus
 * a footer, each taken from the JSON key in its @SerializedName. Icon has only a getter; the other
 * fields can also be replaced through setters.
 */
package com.pridalor.nm.model.campaign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;

import java.util.ArrayList;

public class CampaignCard {
    @Expose
    @SerializedName("Icon")
    private String icon;
    @Expose
    @SerializedName("Label")
    private String label;
    @Expose
    @SerializedName("Campaigns")
    private ArrayList<CampaignItem> campaignItemsList;
    @Expose
    @SerializedName("Footer")
    private FooterCards footer;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<CampaignItem> getCampaignItemsList() {
        return campaignItemsList;
    }

    public void setCampaignItemsList(ArrayList<CampaignItem> campaignItemsList) {
        this.campaignItemsList = campaignItemsList;
    }

}
