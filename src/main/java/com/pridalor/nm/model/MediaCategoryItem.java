package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaCategoryItem implements Parcelable, Comparable<MediaCategoryItem> {
    @SerializedName("MasterCategoryId")
    public int masterCategoryId;
    @SerializedName("CategoryId")
    public int categoryId;
    @SerializedName("Title")
    public String title;
    @SerializedName("Sequence")
    public int sequence;
    @SerializedName("MoreId")
    public int moreId;
    @SerializedName("ThumbnailVideoLengthInSec")
    public int thumbnailVideoLengthInSec;

    /**
     * Copies only the identity and ordering fields. moreId and thumbnailVideoLengthInSec are reset
     * to 0 rather than copied.
     */
    public MediaCategoryItem(MediaCategoryItem mediaItem) {
        this.masterCategoryId = mediaItem.masterCategoryId;
        this.categoryId = mediaItem.categoryId;
        this.title = mediaItem.title;
        this.sequence = mediaItem.sequence;
        this.moreId = 0;
        this.thumbnailVideoLengthInSec = 0;
    }

    @Override
    public String toString() { return this.title != null ? this.title  + " " : ""; }

    // implement to support passing through intent(as it extends Parcelable) and serialization of your data model
    public static final Parcelable.Creator<MediaCategoryItem> CREATOR = new Parcelable.Creator<MediaCategoryItem>() {
        public MediaCategoryItem createFromParcel(Parcel in) {
            return new MediaCategoryItem(in);
        }

        public MediaCategoryItem[] newArray(int size) {
            return new MediaCategoryItem[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly.
     */
    protected MediaCategoryItem(Parcel in) {
        this.masterCategoryId = in.readInt();
        this.categoryId = in.readInt();
        this.title = in.readString();
        this.sequence = in.readInt();
        this.moreId = in.readInt();
        this.thumbnailVideoLengthInSec = in.readInt();
    }

    // required for serialization
    @Override
    public int describeContents() {
        return 0;
    }

    // Write the data to be serialized in appropriate order
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.masterCategoryId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.title);
        dest.writeInt(this.sequence);
        dest.writeInt(this.moreId);
        dest.writeInt(this.thumbnailVideoLengthInSec);
    }

    // compare() method from 'Comparable' interface, implemented to sort by sequence
    @Override
    public int compareTo(MediaCategoryItem incoming) {
        // Handle if parameter passed is null
        if (incoming == null) {
            return -1;   // If null passed then current object can be always assumed smaller, return -1 to sort on top of null
        } else {
            // Ascending by sequence: 2 against 5 gives -3, so 2 sorts first.
            return this.sequence - incoming.sequence;
        }
    }
}
