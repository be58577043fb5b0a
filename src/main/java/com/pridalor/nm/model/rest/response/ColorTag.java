/*
 * Colour tag that Gson reads from JSON, that is passed between Android components as a Parcelable,
 * and that sorts by its sequence. It also carries a local selection flag that is not part of the
 * parcel.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColorTag implements Parcelable, Comparable<ColorTag> {

    @Expose
    @SerializedName("ColorId")
    private int colorId;

    @Expose
    @SerializedName("Sequence")
    private int sequence;

    @Expose
    @SerializedName("Color")
    private String color;

    /**
     * Not written to the parcel, so a tag rebuilt from one always starts unselected.
     */
    private boolean selected = false;

    /**
     * Reads the three values in the same order that writeToParcel writes them; changing one side
     * without the other misreads every later value.
     */
    protected ColorTag(Parcel in) {
        colorId = in.readInt();
        sequence = in.readInt();
        color = in.readString();
    }

    public static final Creator<ColorTag> CREATOR = new Creator<ColorTag>() {
        @Override
        public ColorTag createFromParcel(Parcel in) {
            return new ColorTag(in);
        }

        @Override
        public ColorTag[] newArray(int size) {
            return new ColorTag[size];
        }
    };

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColorId() {
        return colorId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int compareTo(ColorTag o) {
        if (o == null) {
            return -1;
        }
        return this.sequence - o.sequence;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(colorId);
        dest.writeInt(sequence);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
