/*
 * Groups three nested models read by Gson from the keys "SendOrOffer", "ChooseSample" and
 * "SendSample", and each stays null when its key is absent. The getters return the nested objects
 * themselves, so callers change this object's state through them.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Views_ {

    @SerializedName("SendOrOffer")
    @Expose
    private SendOrOffer sendOrOffer;
    @SerializedName("ChooseSample")
    @Expose
    private ChooseSample chooseSample;
    @SerializedName("SendSample")
    @Expose
    private SendSample sendSample;

    public SendOrOffer getSendOrOffer() {
        return sendOrOffer;
    }

    public void setSendOrOffer(SendOrOffer sendOrOffer) {
        this.sendOrOffer = sendOrOffer;
    }

    public ChooseSample getChooseSample() {
        return chooseSample;
    }

    public void setChooseSample(ChooseSample chooseSample) {
        this.chooseSample = chooseSample;
    }

    public SendSample getSendSample() {
        return sendSample;
    }

    public void setSendSample(SendSample sendSample) {
        this.sendSample = sendSample;
    }

}
