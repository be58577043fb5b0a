/*
 * Holds one card button's sequence, text, action and two color strings, which Gson fills from
 * snake_case JSON keys, and passes it between Android components as a Parcelable. In the Parcel
 * form a presence byte comes before the nullable sequence, followed by the four strings. The
 * Parcel constructor reads them back in that same order.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ButtonCards implements Parcelable {

    /**
     * Boxed so that it can be null when absent; the Parcel code carries that null through a flag
     * byte.
     */
    @Expose
    @SerializedName("sequence")
    private Integer sequence;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("outline_color")
    private String outlineColor;

    @Expose
    @SerializedName("background_color")
    private String backgroundColor;

    protected ButtonCards(Parcel in) {
        // A 0 byte marks a null sequence and no int follows; any other byte means the next int is
        // the sequence.
        if (in.readByte() == 0) {
            sequence = null;
        } else {
            sequence = in.readInt();
        }
        text = in.readString();
        action = in.readString();
        outlineColor = in.readString();
        backgroundColor = in.readString();
    }

    public static final Creator<ButtonCards> CREATOR = new Creator<ButtonCards>() {
        @Override
        public ButtonCards createFromParcel(Parcel in) {
            return new ButtonCards(in);
        }

        @Override
        public ButtonCards[] newArray(int size) {
            return new ButtonCards[size];
        }
    };

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor: a field added or moved here must change there too, or
        // every later string reads shifted data.
        if (sequence == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sequence);
        }
        dest.writeString(text);
        dest.writeString(action);
        dest.writeString(outlineColor);
        dest.writeString(backgroundColor);
    }
}
