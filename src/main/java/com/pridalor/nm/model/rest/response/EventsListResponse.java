package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.EventItem;

import java.util.List;

/**
 * Type 11 reply: the events and the search settings the server used. The int fields read 0
 * when their keys are absent.
 */
public class EventsListResponse extends MessageResponse {

    @SerializedName("Events")
    @Expose
    private List<EventItem> events;
    @SerializedName("PostalCode")
    @Expose
    private String postalCode;
    @SerializedName("DistanceInMile")
    @Expose
    private String distanceInMile;
    @SerializedName("PublicEvent")
    @Expose
    private int publicEvent;
    @SerializedName("Categories")
    @Expose
    private List<Category> categories;
    @SerializedName("Languages")
    @Expose
    private List<Language> languages;
    @SerializedName("DefaultLanguage")
    @Expose
    private Language defaultLanguage;
    @SerializedName("SHOW_PROSPECT_CONSENT")
    @Expose
    private int showProspectConsent;

    public List<EventItem> getEvents() {
        return events;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getDistanceInMile() {
        return distanceInMile;
    }

    public int getPublicEvent() {
        return publicEvent;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Language getDefaultLanguage() {
        return defaultLanguage;
    }

    public int getShowProspectConsent() {
        return showProspectConsent;
    }
}
