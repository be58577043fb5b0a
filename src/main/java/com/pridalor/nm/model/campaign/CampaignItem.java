/*
 * Describes one campaign as received from the API and passes it between Android components as a
 * Parcelable. Gson maps every field from JSON, and writeToParcel writes them in a fixed order that
 * the Parcel constructor reads back. The counts arrive as strings, while sequence is a plain int.
 * Sequence also drives compareTo, so a list of items can be sorted with the -1 entries first and
 * the rest in ascending order.
 */
package com.pridalor.nm.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CampaignItem implements Parcelable, Comparable<CampaignItem> {
    @Expose
    @SerializedName("CampaignId")
    private String id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Method")
    private String method;
    @Expose
    @SerializedName("Country")
    private String country;
    @Expose
    @SerializedName("CountMessages")
    private String countMessages;
    @Expose
    @SerializedName("CountMembers")
    private String countMembers;
    @Expose
    @SerializedName("TemplateId")
    private String templateId;
    @Expose
    @SerializedName("Sequence")
    private int sequence;
    @Expose
    @SerializedName("NextMessage")
    private String nextMessage;

    /**
     * Lets Gson and callers create an empty item alongside the Parcel constructor; sequence then
     * holds 0 until it is set.
     */
    public CampaignItem() {
    }

    /**
     * Must read in the same order as writeToParcel. Every field is a String or an int, so no
     * presence bytes are needed, and a null string written by writeString comes back as null.
     */
    protected CampaignItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        method = in.readString();
        country = in.readString();
        countMessages = in.readString();
        countMembers = in.readString();
        templateId = in.readString();
        sequence = in.readInt();
        nextMessage = in.readString();
    }

    public static final Creator<CampaignItem> CREATOR = new Creator<CampaignItem>() {
        @Override
        public CampaignItem createFromParcel(Parcel in) {
            return new CampaignItem(in);
        }

        @Override
        public CampaignItem[] newArray(int size) {
            return new CampaignItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountMessages() {
        return countMessages;
    }

    public void setCountMessages(String countMessages) {
        this.countMessages = countMessages;
    }

    public String getCountMembers() {
        return countMembers;
    }

    public void setCountMembers(String countMembers) {
        this.countMembers = countMembers;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getNextMessage() {
        return nextMessage;
    }

    public void setNextMessage(String nextMessage) {
        this.nextMessage = nextMessage;
    }

    /**
     * A null other sorts after this item. An item whose sequence is -1 is placed before any other
     * item, and two such items compare equal. Otherwise the order is ascending by sequence: 3
     * against 5 gives -2.
     */
    @Override
    public int compareTo(CampaignItem o) {
        // Handles -1 before any subtraction by ranking -1 as 0 and every other value as 1. For
        // example, -1 against 4 gives compare(0, 1) = -1, and 4 against -1 gives 1.
        if (o != null && (this.sequence == -1 || o.sequence == -1)) {
            return Integer.compare(this.sequence == -1 ? 0 : 1, o.sequence == -1 ? 0 : 1);
        }
        // Reached with a non-null other only when neither sequence is -1, so the result is the
        // plain difference of the two sequences.
        return (o != null ? this.sequence != -1 ? this.sequence - o.sequence : -1 : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(method);
        dest.writeString(country);
        dest.writeString(countMessages);
        dest.writeString(countMembers);
        dest.writeString(templateId);
        dest.writeInt(sequence);
        dest.writeString(nextMessage);
    }
}
