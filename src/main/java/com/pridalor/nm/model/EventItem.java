/*
 * Models one event as received from JSON through the Gson names below. Raw values such as date
 * strings and type and flag integers are kept next to typed forms that getters derive on first
 * use. Location is transient and built from Lat and Lon, so serializeObject and deserializeObject
 * carry it by hand after the Java-serialized object. Getters for the disabled flags and copy text
 * supply defaults when the JSON omits them. getFormattedAddress joins the address fields into up
 * to three lines.
 */
package com.pridalor.nm.model;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class EventItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so standard serialization drops it; getLocation rebuilds it from lat and lon, and
     * the byte helpers below write and restore it explicitly.
     */
    private transient Location location = null;

    @SerializedName("Action")
    @Expose
    private int action;
    @SerializedName("Reminder")
    @Expose
    private int reminderInt;
    @SerializedName("Copy")
    private String copy;
    @SerializedName("PostMessage")
    private String postMessage;
    @SerializedName("PostText")
    public String postText;
    @SerializedName("PostUrl")
    public String postUrl;
    @SerializedName("PostDisabled")
    private Integer postDisabled;
    @SerializedName("CopyDisabled")
    private Integer copyDisabled;
    @SerializedName("AttendDisabled")
    private Integer attendDisabled;
    @SerializedName("ShareDisabled")
    private Integer shareDisabled;
    @SerializedName("PublicEvent")
    @Expose
    private int publicEvent;

    @SerializedName("Attending")
    @Expose
    private int attendingInt;


    @SerializedName("Global")
    @Expose
    private Integer globalInt;

    public boolean isSelected;

    public boolean headerRow;

    /**
     * Creates the Location from lat and lon the first time both are present and caches it, so the
     * same object is returned on later calls. Returns null while either coordinate is missing and
     * none was set.
     */
    public Location getLocation() {
        if (location == null && lat != null && lon != null) {
            // Location requires a provider name; an empty one is passed because the point comes
            // from event data.
            location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lon);
        }
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Stays -1 when the JSON carries no EventId; getEventItemById then matches such an item only
     * when asked for -1.
     */
    @SerializedName("EventId")

    @Expose
    public int eventId = -1;
    @SerializedName("CreatedByFirstName")
    @Expose
    public String createdByFirstName;
    @SerializedName("CreatedByLastName")
    @Expose
    public String createdByLastName;
    @SerializedName("Title")
    @Expose
    public String title;
    @SerializedName("Description")
    @Expose
    public String description;
    @SerializedName("DateTime")
    @Expose
    private String dateString;
    /**
     * Parsed form of dateString, filled lazily by getDate.
     */
    private Calendar date;

    @SerializedName("ExpirationDateTime")
    @Expose
    private String expirationDateTimeString;
    private Calendar expirationDateTime;


    @SerializedName("Owner")
    @Expose
    private int ownerInt;
    /**
     * Set true by isOwner when ownerInt is 1, or directly by setOwner.
     */
    private boolean owner = false;

    /**
     * Recomputes the value from globalInt on every call: YES only for 1, and NO for null or any
     * other value. It overwrites whatever setGlobalType stored.
     */
    public Types.EventGlobalType getGlobalType() {
        if (globalInt != null && globalInt == 1) {
            globalType =  Types.EventGlobalType.YES;
        } else {
            globalType = Types.EventGlobalType.NO;
        }

        return globalType;
    }

    public Integer getGlobalInt() {
        return globalInt;
    }

    public void setGlobalType(Types.EventGlobalType globalType) {
        this.globalType = globalType;
    }

    /**
     * Holds the last value from getGlobalType or setGlobalType; toString prints it, so it reads
     * null until one of those has been called.
     */
    private Types.EventGlobalType globalType = null;
    /**
     * -1 means no type came from JSON, so getType returns null unless setType is used.
     */
    @SerializedName("Type")
    @Expose
    private int typeInt = -1;
    private Types.EventType type = null;
    @Expose
    @SerializedName("Category")
    public String category;
    @Expose
    @SerializedName("Street")
    public String street;
    @Expose
    @SerializedName("City")
    public String city;
    @Expose
    @SerializedName("State")
    public String state;
    @Expose
    @SerializedName("ZipCode")
    public String zipCode;
    @Expose
    @SerializedName("Country")
    public String country;

    @SerializedName("Telephone")
    @Expose
    public String telephone;
    @SerializedName("Corporate")
    @Expose
    private int corporateInt;
    @SerializedName("NumberOfInvitees")
    @Expose
    public int numberOfInvitees = -1;
    @SerializedName("NumberOfAttendees")
    @Expose
    public int numberOfAttendees = -1;
    @SerializedName("Lat")
    @Expose
    private Double lat;

    @SerializedName("Lon")
    @Expose
    private Double lon;

    public int getPublicEvent() {
        return publicEvent;
    }

    public void setPublicEvent(int publicEvent) {
        this.publicEvent = publicEvent;
    }

    /**
     * Parses dateString with Lib.ApiStringToDate on the first call and caches the result. A
     * non-null date passed to setDate takes precedence and prevents any further parsing.
     */
    public Calendar getDate() {
        if (date == null && dateString != null && !dateString.isEmpty()) {
            date = Lib.ApiStringToDate(dateString);
        }

        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /**
     * Same lazy parse and cache as getDate, applied to expirationDateTimeString.
     */
    public Calendar getExpirationDateTime() {
        if (expirationDateTime == null && expirationDateTimeString != null && !expirationDateTimeString.isEmpty()) {
            expirationDateTime = Lib.ApiStringToDate(expirationDateTimeString);
        }

        return expirationDateTime;
    }

    public void setExpirationDateTime(Calendar expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    /**
     * Maps typeInt through Types.EventType.of once and caches the result; a negative typeInt
     * yields null.
     */
    public Types.EventType getType() {
        if (type == null && typeInt >= 0) {
            type = Types.EventType.of(typeInt);
        }

        return type;
    }

    public void setType(Types.EventType type) {
        this.type = type;
    }

    /**
     * An ownerInt of 1 latches owner to true. Otherwise the value from setOwner, or the false
     * default, is returned, so setOwner(false) cannot override an ownerInt of 1.
     */
    public boolean isOwner() {
        if (ownerInt == 1) {
            owner = true;
        }

        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Linear scan returning the first item with the given eventId, or null when none matches.
     */
    public static EventItem getEventItemById(List<EventItem> eventItems, int eventId) {
        for (EventItem eventItem : eventItems) {
            if (eventItem.eventId == eventId) {
                return eventItem;
            }
        }

        return null;
    }

    public int getAttendingInt() {
        return attendingInt;
    }

    public void setAttendingInt(int attendingInt) {
        this.attendingInt = attendingInt;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getReminderInt() {
        return reminderInt;
    }

    public void setReminderInt(int reminderInt) {
        this.reminderInt = reminderInt;
    }

    /**
     * Returns an empty string for missing copy text so callers need no null check.
     */
    public String getCopy() {
        if (copy == null) {
            return "";
        }
        return copy;
    }

    public String getPostText() {
        return postText;
    }

    public String getPostUrl() {
        return postUrl;
    }

    /**
     * A missing PostDisabled is treated as 1; the same default applies to the copy, attend and
     * share flags below.
     */
    public int getPostDisabled() {
        if (postDisabled == null) {
            return 1;
        }
        return postDisabled;
    }

    public Integer getCopyDisabled() {
        if (copyDisabled == null) {
            return 1;
        }
        return copyDisabled;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }

    public Integer getAttendDisabled() {
        if (attendDisabled == null) {
            return 1;
        }
        return attendDisabled;

    }

    public Integer getShareDisabled() {
        if (shareDisabled == null) {
            return 1;
        }
        return shareDisabled;
    }

    /**
     * Writes obj with Java serialization, then this item's latitude and longitude as two doubles,
     * or 0 and 0 when it has no location. deserializeObject must read in the same order. Returns
     * null if any write fails.
     */
    public byte[] serializeObject(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            if (getLocation() != null) {
                out.writeDouble(location.getLatitude());
                out.writeDouble(location.getLongitude());
            } else {
                out.writeDouble(0d);
                out.writeDouble(0d);
            }

            out.close();

            return bos.toByteArray();
        } catch (IOException ignored) {
        }

        return null;
    }

    /**
     * Reads the object first, then the two doubles written by serializeObject, and replaces this
     * item's location with them. A stream written without a location gives a point at 0, 0.
     * Returns null on a read or class-lookup failure.
     */
    public Object deserializeObject(byte[] b) {

        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object retVal = in.readObject();

            location = new Location("");
            location.setLatitude(in.readDouble());
            location.setLongitude(in.readDouble());

            in.close();

            return retVal;
        } catch (ClassNotFoundException | IOException ignored) {
        }

        return null;
    }


    /**
     * Puts street first, then city, state and zip on one line, then country, joined with the
     * platform line separator. Empty or null parts are skipped, and no separator comes before the
     * first non-empty line. For street 1 Main St, city Springfield, state IL, zip 62701 and
     * country US, the result is three lines: 1 Main St / Springfield, IL 62701 / US.
     */
    public String getFormattedAddress() {
        String retVal = "";
        try {
            StringBuilder address = new StringBuilder();

            if (street != null && !street.isEmpty()) {
                address.append(street);
            }

            StringBuilder cityRow = new StringBuilder();
            if (city != null && !city.isEmpty()) {
                cityRow.append(city);
                // The comma is appended whenever city exists, so a city with no state or zip ends
                // in a trailing comma and space.
                cityRow.append(", ");
            }

            if (state != null && !state.isEmpty()) {
                cityRow.append(state);
                cityRow.append(" ");
            }

            if (zipCode != null && !zipCode.isEmpty()) {
                cityRow.append(zipCode);
            }

            String cityRowStr = cityRow.toString();
            if (!cityRowStr.isEmpty()) {
                if (address.length() > 0) {
                    address.append(System.getProperty("line.separator"));
                }

                address.append(cityRowStr);
            }

            if (country != null && !country.isEmpty()) {
                if (address.length() > 0) {
                    address.append(System.getProperty("line.separator"));
                }

                address.append(country);
            }

            retVal = address.toString();
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * type, location, owner and globalType are cached fields, so they print as null or false until
     * their getters or setters have run.
     */
    @Override
    public String toString() {
        return "EventItem{" +
                "eventId=" + eventId +
                ", title='" + title + '\'' +
                ", createdByFirstName='" + createdByFirstName + '\'' +
                ", createdByLastName='" + createdByLastName + '\'' +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", zipCode='" + zipCode + '\'' +
                ", numberOfInvitees=" + numberOfInvitees +
                ", numberOfAttendees=" + numberOfAttendees +
                ", location=" + location +
                ", isSelected=" + isSelected +
                ", category='" + category + '\'' +
                ", street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", telephone='" + telephone + '\'' +
                ", owner=" + owner +
                ", globalType=" + globalType +
                ", headerRow=" + headerRow +
                ", copy=" + copy +
                ", postText=" + postText +
                ", postUrl=" + postUrl +
                ", postMessage=" + postMessage +
                ", postDisabled=" + postDisabled +
                ", copyDisabled=" + copyDisabled +
                ", attendDisabled=" + attendDisabled +
                ", shareDisabled=" + shareDisabled +
                ", publicEvent=" + publicEvent +
                '}';
    }
}
