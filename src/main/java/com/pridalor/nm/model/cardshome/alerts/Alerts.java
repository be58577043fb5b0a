/*
 * Gson-bound model for a JSON object with a "Footer" entry and an "Alerts" array. Each field takes
 * the value under its @SerializedName key, and a key absent from the input leaves that field null.
 */
package com.pridalor.nm.model.cardshome.alerts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.FooterCards;

import java.util.ArrayList;

public class Alerts {

    @SerializedName("Footer")
    @Expose
    private FooterCards footer;
    @SerializedName("Alerts")
    @Expose
    private ArrayList<AlertItem> alerts = null;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public ArrayList<AlertItem> getAlerts() {
        return alerts;
    }

    public void setAlerts(ArrayList<AlertItem> alerts) {
        this.alerts = alerts;
    }

}
