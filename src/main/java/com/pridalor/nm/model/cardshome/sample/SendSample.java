/*
 * Gson-bound model holding a credit count, text labels, button labels and images, and a list of
 * sent entries, each read from the JSON key in its @SerializedName. Every field starts null and
 * stays null when its key is missing, so nothing here supplies defaults. The getters and setters
 * pass values and list references through unchanged.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendSample {

    /**
     * Boxed Integer, so a missing "Credits" key gives null rather than 0. Unboxing it into an int
     * without a null check would throw NullPointerException.
     */
    @SerializedName("Credits")
    @Expose
    private Integer credits;
    @SerializedName("RecentLabel")
    @Expose
    private String recentLabel;
    /**
     * Typed as Object, so Gson binds each element to its generic form: JSON objects become maps,
     * arrays become lists and numbers become Double.
     */
    @SerializedName("Sents")
    @Expose
    private List<Object> sents = null;
    @SerializedName("NoCreditMsg")
    @Expose
    private String noCreditMsg;
    @SerializedName("NoCreditOKLabel")
    @Expose
    private String noCreditOKLabel;
    @SerializedName("NoCreditCancelLabel")
    @Expose
    private String noCreditCancelLabel;
    @SerializedName("SendButtonLabel")
    @Expose
    private String sendButtonLabel;
    @SerializedName("PurchaseButtonLabel")
    @Expose
    private String purchaseButtonLabel;
    @SerializedName("SendButtonImage")
    @Expose
    private String sendButtonImage;
    @SerializedName("PurchaseButtonImage")
    @Expose
    private String purchaseButtonImage;
    /**
     * Read from "CreditsLabel", a text field separate from the numeric credits above.
     */
    @SerializedName("CreditsLabel")
    @Expose
    private String creditsLabel;

    public String getCreditsLabel() {
        return creditsLabel;
    }

    public void setCreditsLabel(String creditsLabel) {
        this.creditsLabel = creditsLabel;
    }

    public Integer getCredits() {
        return credits;
    }

    public void setCredits(Integer credits) {
        this.credits = credits;
    }

    public String getRecentLabel() {
        return recentLabel;
    }

    public void setRecentLabel(String recentLabel) {
        this.recentLabel = recentLabel;
    }

    public String getNoCreditMsg() {
        return noCreditMsg;
    }

    public void setNoCreditMsg(String noCreditMsg) {
        this.noCreditMsg = noCreditMsg;
    }

    public String getNoCreditOKLabel() {
        return noCreditOKLabel;
    }

    public void setNoCreditOKLabel(String noCreditOKLabel) {
        this.noCreditOKLabel = noCreditOKLabel;
    }

    public String getNoCreditCancelLabel() {
        return noCreditCancelLabel;
    }

    public void setNoCreditCancelLabel(String noCreditCancelLabel) {
        this.noCreditCancelLabel = noCreditCancelLabel;
    }

    public String getSendButtonLabel() {
        return sendButtonLabel;
    }

    public void setSendButtonLabel(String sendButtonLabel) {
        this.sendButtonLabel = sendButtonLabel;
    }

    public String getPurchaseButtonLabel() {
        return purchaseButtonLabel;
    }

    public void setPurchaseButtonLabel(String purchaseButtonLabel) {
        this.purchaseButtonLabel = purchaseButtonLabel;
    }

    public String getSendButtonImage() {
        return sendButtonImage;
    }

    public void setSendButtonImage(String sendButtonImage) {
        this.sendButtonImage = sendButtonImage;
    }

    public String getPurchaseButtonImage() {
        return purchaseButtonImage;
    }

    public void setPurchaseButtonImage(String purchaseButtonImage) {
        this.purchaseButtonImage = purchaseButtonImage;
    }

    public List<Object> getSents() {
        return sents;
    }

    public void setSents(List<Object> sents) {
        this.sents = sents;
    }

}
