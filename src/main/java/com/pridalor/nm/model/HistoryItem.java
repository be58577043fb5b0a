/*
 * Holds one history entry parsed from JSON and passed between components as a Parcelable. The JSON
 * may carry either Date or DateTime and either Message or Text, and the getters hide this by
 * preferring the first of each pair. subtype and stringIndex are not mapped from JSON but do
 * travel through the Parcel, nine values in a fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

public class HistoryItem implements Parcelable {

    @Expose
    @SerializedName("MemberHistoryId")
    public int memberHistoryId;
    @Expose
    @SerializedName("Date")
    private String date;
    @Expose
    @SerializedName("Message")
    private String message;
    @Expose
    @SerializedName("DateTime")
    private String dateTime;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("IsEditable")
    private int isEditable;
    @Expose
    @SerializedName("Type")
    public int type;
    public int subtype;
    public int stringIndex = -1;


    /**
     * Formats date when present, else dateTime, and returns an empty string when both are null so
     * callers can print the result directly.
     */
    public String getPrintableDate() {
        String s = "";
        if (date != null) {
            s = Lib.DateTimeStringToLocalPrintable4(date);
            Lib.DateTimeStringToLocalTime(date);
        } else if (dateTime != null) {
            s = Lib.DateTimeStringToLocalPrintable4(dateTime);
            Lib.DateTimeStringToLocalTime(dateTime);
        }
        return s;
    }

    public String getMessage() {
        if (message != null) { return message; }
        if (text != null) { return text; }
        return "";
    }

    /**
     * Same preference as getMessage, but returns null instead of an empty string when neither
     * message nor text is set, letting callers tell absence apart.
     */
    public String getRawMessage() {
        if (message != null) { return message; }
        if (text != null) { return text; }
        return null;
    }


    /**
     * Returns the unformatted string, date first then dateTime, or null.
     */
    public String getDate() {
        if (date != null) { return date; }
        if (dateTime != null) { return dateTime; }
        return null;
    }


    public int getIsEditable() { return isEditable; }


    /**
     * Reads in exactly the order writeToParcel writes; type and subtype come first, before
     * memberHistoryId.
     */
    protected HistoryItem(Parcel in) {
        this.type = in.readInt();
        this.subtype = in.readInt();
        this.memberHistoryId = in.readInt();
        this.date = in.readString();
        this.message = in.readString();
        this.dateTime = in.readString();
        this.text = in.readString();
        this.isEditable = in.readInt();
        this.stringIndex = in.readInt();
    }

    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.subtype);
        dest.writeInt(this.memberHistoryId);
        dest.writeString(this.date);
        dest.writeString(this.message);
        dest.writeString(this.dateTime);
        dest.writeString(this.text);
        dest.writeInt(this.isEditable);
        dest.writeInt(this.stringIndex);
    }

}
