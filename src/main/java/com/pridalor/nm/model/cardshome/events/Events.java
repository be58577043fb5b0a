package com.pridalor.nm.model.cardshome.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.FooterCards;

import java.util.List;

/**
 * Gson model for the events card. The events list stays null when the response has no "Events"
 * key.
 */
public class Events {

    @SerializedName("Footer")
    @Expose
    private FooterCards footer;
    @SerializedName("Events")
    @Expose
    private List<EventItem> events = null;

    public FooterCards getFooter() {
        return footer;
    }

    public List<EventItem> getEvents() {
        return events;
    }
}
