/*
 * Gson model for the "my challenges" card: a footer, a label, an icon, a progress opacity and the
 * challenge data kept as one raw JSON object. Callers read the "Challenges" object themselves, for
 * example by handing it to Gson again to get a typed model.
 */
package com.pridalor.nm.model.challenge;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;

public class MyChallengeCard {

    @Expose
    @SerializedName("Footer")
    private FooterCards footer;

    /**
     * Kept as an untyped JsonObject rather than a model, so its layout is checked only where it is
     * read, and a missing key leaves it null.
     */
    @SerializedName("Challenges")
    private JsonObject challengesJson;

    @SerializedName("Label")
    private String label;

    @SerializedName("Icon")
    private String icon;

    /**
     * Read as an int, so a missing key gives 0, and a fractional value such as 0.5 makes Gson
     * reject the payload with a parse error.
     */
    @SerializedName("ProgressOpacity")
    private int opacity;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public JsonObject getChallengesJson(){
        return challengesJson;
    }

    public String getLabel(){
        return label;
    }

    public String getIcon(){
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
