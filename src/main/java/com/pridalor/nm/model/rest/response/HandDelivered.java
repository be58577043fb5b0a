/*
 * Gson-mapped record of one hand-delivered sample: its status, date and time, sample name, SKU,
 * and the prospect's email, telephone and name. Each value is a nested TextContent object rather
 * than a plain string, so callers read every value through that type. Any key missing from the
 * JSON leaves its field null.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HandDelivered {

    @SerializedName("Status")
    @Expose
    private TextContent status;
    /**
     * The date and time is not parsed into a date type; it stays inside a TextContent exactly as
     * Gson built it.
     */
    @SerializedName("DateTime")
    @Expose
    private TextContent dateTime;
    @SerializedName("SampleName")
    @Expose
    private TextContent sampleName;
    /**
     * The JSON key "SKU" fills field sKU, whose accessors are spelled getsKU and setsKU.
     */
    @SerializedName("SKU")
    @Expose
    private TextContent sKU;
    @SerializedName("ProspectEmail")
    @Expose
    private TextContent prospectEmail;
    @SerializedName("ProspectTelephone")
    @Expose
    private TextContent prospectTelephone;
    @SerializedName("ProspectName")
    @Expose
    private TextContent prospectName;

    public TextContent getStatus() {
        return status;
    }

    public void setStatus(TextContent status) {
        this.status = status;
    }

    public TextContent getDateTime() {
        return dateTime;
    }

    public void setDateTime(TextContent dateTime) {
        this.dateTime = dateTime;
    }

    public TextContent getSampleName() {
        return sampleName;
    }

    public void setSampleName(TextContent sampleName) {
        this.sampleName = sampleName;
    }

    public TextContent getsKU() {
        return sKU;
    }

    public void setsKU(TextContent sKU) {
        this.sKU = sKU;
    }

    public TextContent getProspectEmail() {
        return prospectEmail;
    }

    public void setProspectEmail(TextContent prospectEmail) {
        this.prospectEmail = prospectEmail;
    }

    public TextContent getProspectTelephone() {
        return prospectTelephone;
    }

    public void setProspectTelephone(TextContent prospectTelephone) {
        this.prospectTelephone = prospectTelephone;
    }

    public TextContent getProspectName() {
        return prospectName;
    }

    public void setProspectName(TextContent prospectName) {
        this.prospectName = prospectName;
    }
}
