/*
 * Gson model for a training-program card: a background colour, a typed footer and a list of
 * components left as raw JSON objects. Only the footer carries @Expose, so a Gson instance built
 * to exclude fields without @Expose would fill the footer and leave the colour and components
 * null.
 */
package com.pridalor.nm.model.cardshome.trainingprogram;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;

import java.util.List;

public class TrainingProgramCard {

    @SerializedName("BackgroundColor")
    private String backgroundColor;


    @Expose
    @SerializedName("Footer")
    private FooterCards footer;

    /**
     * Each component stays an untyped JsonObject, so its fields are read by key at use time, and a
     * missing "Components" key yields null rather than an empty list.
     */
    @SerializedName("Components")
    private List<JsonObject> components;

    /**
     * There is no setter for components, so the list can only be filled by deserialization.
     */
    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public List<JsonObject> getComponents() {
        return components;
    }
}
