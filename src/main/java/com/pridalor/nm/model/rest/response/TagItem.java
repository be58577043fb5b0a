/*
 * Represents one tag parsed from JSON: its id, display order, title, colour id and count of
 * prospects. It can be passed between Android components as a Parcelable, and compareTo sorts tags
 * by their sequence value.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagItem implements Parcelable, Comparable<TagItem> {
    @SerializedName("TagId")
    @Expose
    private int tagId;

    @SerializedName("Sequence")
    @Expose
    private int sequence;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("ColorId")
    @Expose
    private int colorId;

    @SerializedName("ProspectCount")
    @Expose
    private int prospectCount;

    public int getTagId() {
        return tagId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    public int getColorId() {
        return colorId;
    }

    public int getProspectCount() {
        return prospectCount;
    }

    /**
     * The only setter, so prospectCount is the one value a holder can change after parsing or
     * unparcelling.
     */
    public void setProspectCount(int prospectCount) {
        this.prospectCount = prospectCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five fields in the order the Parcel constructor reads them back, so both methods
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tagId);
        dest.writeInt(sequence);
        dest.writeString(title);
        dest.writeInt(colorId);
        dest.writeInt(prospectCount);
    }

    protected TagItem(Parcel in) {
        tagId = in.readInt();
        sequence = in.readInt();
        title = in.readString();
        colorId = in.readInt();
        prospectCount = in.readInt();
    }

    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel in) {
            return new TagItem(in);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };

    /**
     * Orders tags by ascending sequence: sequence 2 against 5 returns -3, so the first tag sorts
     * earlier. Equal sequences return 0, and a stable sort such as Collections.sort keeps those
     * tags in their existing order.
     */
    @Override
    public int compareTo(TagItem o) {
        return this.sequence - o.sequence;
    }
}
