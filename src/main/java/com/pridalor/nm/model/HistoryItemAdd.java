/*
 * Describes a new history entry with type, subtype, sequence and text mapped to JSON, plus a
 * checked flag kept only on the device and in the Parcel. type and subtype default to -1.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryItemAdd implements Parcelable {



    @Expose
    @SerializedName("Type")
    public int type = -1;
    @Expose
    @SerializedName("SubType")
    public int subtype = -1;
    @Expose
    @SerializedName("Sequence")
    public int sequence = 0;
    @Expose
    @SerializedName("Text")
    public String text = "";
    /**
     * checked is a nullable Boolean with no Gson annotations, so the Parcel stores it as a byte to
     * keep the null case.
     */
    public Boolean checked = false;



    public HistoryItemAdd() {}


    protected HistoryItemAdd(Parcel in) {
        this.type = in.readInt();
        this.subtype = in.readInt();
        this.sequence = in.readInt();
        this.text = in.readString();
        // 0 = null, 1 = true, 2 = false
        byte tmpChecked = in.readByte();
        this.checked = tmpChecked == 0 ? null : tmpChecked == 1;
    }

    public static final Parcelable.Creator<HistoryItemAdd> CREATOR = new Parcelable.Creator<HistoryItemAdd>() {
        @Override
        public HistoryItemAdd createFromParcel(Parcel in) {
            return new HistoryItemAdd(in);
        }

        @Override
        public HistoryItemAdd[] newArray(int size) {
            return new HistoryItemAdd[size];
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
        dest.writeInt(this.sequence);
        dest.writeString(this.text);
        // Must match the decoding in the Parcel constructor, where any byte other than 0 or 1
        // reads back as false.
        dest.writeByte((byte) (this.checked == null ? 0 : this.checked ? 1 : 2));
    }

}
