/*
 * Parcelable holder for the two lists the server sends under "Colors" and "Tags", so that a set of
 * colour and tag choices can be handed between Android components.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomTags implements Parcelable {

    @SerializedName("Colors")
    @Expose
    private ArrayList<ColorTag> colors = null;
    @SerializedName("Tags")
    @Expose
    private ArrayList<TagItem> tags = null;

    protected CustomTags(Parcel in) {
        // Lists are read colours first, then tags, to match writeToParcel; a list written as null
        // comes back as null here.
        colors = in.readArrayList(ColorTag.class.getClassLoader());
        tags = in.readArrayList(TagItem.class.getClassLoader());
    }

    public static final Creator<CustomTags> CREATOR = new Creator<CustomTags>() {
        @Override
        public CustomTags createFromParcel(Parcel in) {
            return new CustomTags(in);
        }

        @Override
        public CustomTags[] newArray(int size) {
            return new CustomTags[size];
        }
    };

    public ArrayList<ColorTag> getColors() {
        return colors;
    }

    public ArrayList<TagItem> getTags() {
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with its class, so readArrayList needs a class loader that
        // can find ColorTag and TagItem.
        dest.writeList(colors);
        dest.writeList(tags);
    }
}
