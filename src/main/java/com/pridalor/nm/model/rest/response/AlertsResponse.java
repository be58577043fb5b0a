/*
 * Gson-mapped reply carrying one page of alerts with its counts, a start index, a MyDay card and
 * two int flags, on top of the fields inherited from MessageResponse.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.MydayCard;

import java.util.List;

public class AlertsResponse extends MessageResponse {

    /**
     * The JSON names differ from the Java names here: "AlertsInMessage" fills itemsInMessage and
     * "TotalAlerts" fills totalItems, so match server keys by the serialized name.
     */
    @SerializedName("AlertsInMessage")
    @Expose
    private int itemsInMessage;

    @SerializedName("UnreadAlertCount")
    @Expose
    private int unreadAlertCount;

    /**
     * A missing int key leaves its field at 0, so a zero start index or count looks the same as an
     * absent one.
     */
    @SerializedName("StartIndex")
    @Expose
    private int startIndex;

    @SerializedName("TotalAlerts")
    @Expose
    private int totalItems;

    @SerializedName("MoreAlerts")
    @Expose
    private int moreAlerts;

    @SerializedName("MyDay")
    @Expose
    private MydayCard mydayCard;

    /**
     * This stays null, not empty, when the "Alerts" key is absent, so check it before iterating.
     */
    @SerializedName("Alerts")
    @Expose
    private List<AlertItem> alerts = null;

    /**
     * MoreAlerts and Append arrive as ints rather than booleans, and the server's numeric value is
     * passed through unchanged.
     */
    @SerializedName("Append")
    @Expose
    private int append;

    public MydayCard getMydayCard() {
        return mydayCard;
    }

    public void setMydayCard(MydayCard mydayCard) {
        this.mydayCard = mydayCard;
    }

    public int getItemsInMessage() {
        return itemsInMessage;
    }

    public void setItemsInMessage(int itemsInMessage) {
        this.itemsInMessage = itemsInMessage;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getMoreAlerts() {
        return moreAlerts;
    }

    public void setMoreAlerts(int moreAlerts) {
        this.moreAlerts = moreAlerts;
    }

    public List<AlertItem> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertItem> alerts) {
        this.alerts = alerts;
    }

    public int getUnreadAlertCount() {
        return unreadAlertCount;
    }

    public void setUnreadAlertCount(int unreadAlertCount) {
        this.unreadAlertCount = unreadAlertCount;
    }

    public int getAppend() {
        return append;
    }

    public void setAppend(int append) {
        this.append = append;
    }
}
