package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;

import java.util.List;

/**
 * Type 31 reply: the deleted events (only their ids are used) and the text to show.
 */
public class EventDeleteResponse extends MessageResponse {

    @SerializedName("Events")
    @Expose
    private List<EventItem> events;

    public List<EventItem> getEvents() {
        return events;
    }
}
