/*
 * Gson-bound model holding a title, a no-credit message with its OK and Cancel labels, and a
 * nested Samples object, each read from the JSON key named in its @SerializedName. Gson leaves any
 * field null when its key is absent, so callers must handle missing labels.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChooseSample {

    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("NoCreditMsg")
    @Expose
    private String noCreditMsg;
    @SerializedName("NoCreditOKLabel")
    @Expose
    private String noCreditOKLabel;
    @SerializedName("NoCreditCancelLabel")
    @Expose
    private String noCreditCancelLabel;
    /**
     * Nested object read from "Samples"; Gson binds its own fields in turn.
     */
    @SerializedName("Samples")
    @Expose
    private Samples samples;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Samples getSamples() {
        return samples;
    }

    public void setSamples(Samples samples) {
        this.samples = samples;
    }

}
