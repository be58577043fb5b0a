package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps a single KEY string. IconInRow nests it as its label.
 */
public class Label implements Parcelable {

    @Expose
    @SerializedName("KEY")
    private String key;

    public String getKey() {
        return key;
    }

    // implement to support passing through intent(as it extends Parcelable) and serialization of your data model
    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    /**
     * The parcel holds exactly one string, matching writeToParcel.
     */
    protected Label(Parcel in) {
        this.key = in.readString();
    }


    // required for serialization
    @Override
    public int describeContents() {
        return 0;
    }

    // Write the data to be serialized in appropriate order
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
    }
}
