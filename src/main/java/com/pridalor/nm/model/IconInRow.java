/*
 * Describes one row action icon: background color, icon string, text color and a nested Label,
 * filled by Gson from JSON and carried through Parcels. The only constructor reads a Parcel, so
 * other instances come from Gson, and the getters expose the values read-only.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IconInRow implements Parcelable{

    public static final Parcelable.Creator<IconInRow> CREATOR = new Parcelable.Creator<IconInRow>() {
        public IconInRow createFromParcel(Parcel in) {
            return new IconInRow(in);
        }

        public IconInRow[] newArray(int size) {
            return new IconInRow[size];
        }
    };

    @SerializedName("Color")
    private String color;
    @SerializedName("Icon")
    private String icon;
    @SerializedName("TextColor")
    private String textColor;
    /**
     * The JSON key is lowercase label, unlike the capitalized keys beside it.
     */
    @SerializedName("label")
    private Label label;
    // implement to support passing through intent(as it extends Parcelable) and serialization of your data model
    protected IconInRow(Parcel in) {
        this.color = in.readString();
        this.icon = in.readString();
        this.textColor = in.readString();
        // A null label written by writeParcelable comes back as null here; the Label class loader
        // lets the nested type be resolved.
        this.label = in.readParcelable(Label.class.getClassLoader());
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getTextColor() {
        return textColor;
    }

    public Label getLabel() {
        return label;
    }

    // required for serialization
    @Override
    public int describeContents() {
        return 0;
    }

    // Write the data to be serialized in appropriate order
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.color);
        dest.writeString(this.icon);
        dest.writeString(this.textColor);
        dest.writeParcelable(this.label, 0);
    }
}
