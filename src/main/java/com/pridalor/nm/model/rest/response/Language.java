package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language name and its abbreviation as the server lists them (e.g. {"Name":"English","Abbr":"en"}).
 * Parcelable so that MemberResponse can be parcelled.
 */
public class Language implements Parcelable {

    @SerializedName(value = "Name", alternate = {"name"})
    @Expose
    private String name;
    @SerializedName(value = "Abbr", alternate = {"abbr"})
    @Expose
    private String abbr;

    protected Language(Parcel in) {
        name = in.readString();
        abbr = in.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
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
