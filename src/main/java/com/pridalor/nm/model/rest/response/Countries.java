package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country name and its abbreviation as the server lists them ("CountriesV2") (e.g. {"Name":"United States","Abbr":"US"}).
 * Parcelable so that MemberResponse can be parcelled.
 */
public class Countries implements Parcelable {

    @SerializedName(value = "Name", alternate = {"name"})
    @Expose
    private String name;
    @SerializedName(value = "Abbr", alternate = {"abbr"})
    @Expose
    private String abbr;

    protected Countries(Parcel in) {
        name = in.readString();
        abbr = in.readString();
    }

    public static final Creator<Countries> CREATOR = new Creator<Countries>() {
        @Override
        public Countries createFromParcel(Parcel in) {
            return new Countries(in);
        }

        @Override
        public Countries[] newArray(int size) {
            return new Countries[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(abbr);
    }
}
