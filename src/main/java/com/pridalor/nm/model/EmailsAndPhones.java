package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One e-mail address or telephone number of a member ({"Id","Sequence","Name","Value"}). Name is
 * the label (e.g. "Mobile"), Value the address or number. Entries made on the device have no id
 * and are marked as manual values. The EditText of the form row that edits the entry is held
 * while the form is shown; it is neither parcelled nor serialised.
 * Equal entries have the same server id (entries without an id are equal only to themselves).
 * The natural order is by name, then value.
 */
public class EmailsAndPhones implements Parcelable, Comparable<EmailsAndPhones> {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("Sequence")
    @Expose
    private int sequence;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Value")
    @Expose
    private String value;

    private transient boolean manualValue = false;
    private transient EditText editable;

    public EmailsAndPhones() {
    }

    public EmailsAndPhones(String value) {
        this.value = value;
        this.manualValue = true;
    }

    public EmailsAndPhones(String name, String value) {
        this.name = name;
        this.value = value;
        this.manualValue = true;
    }

    public EmailsAndPhones(String id, String name, String value, int sequence) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.sequence = sequence;
    }

    protected EmailsAndPhones(Parcel in) {
        id = in.readString();
        sequence = in.readInt();
        name = in.readString();
        value = in.readString();
        manualValue = in.readByte() != 0;
    }

    public static final Creator<EmailsAndPhones> CREATOR = new Creator<EmailsAndPhones>() {
        @Override
        public EmailsAndPhones createFromParcel(Parcel in) {
            return new EmailsAndPhones(in);
        }

        @Override
        public EmailsAndPhones[] newArray(int size) {
            return new EmailsAndPhones[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isManualValue() {
        return manualValue;
    }

    public EditText getEditable() {
        return editable;
    }

    public void setEditable(EditText editable) {
        this.editable = editable;
    }

    @Override
    public int compareTo(EmailsAndPhones other) {
        int result = compareStrings(name, other.name);
        return result != 0 ? result : compareStrings(value, other.value);
    }

    private static int compareStrings(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EmailsAndPhones)) return false;
        EmailsAndPhones other = (EmailsAndPhones) obj;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(sequence);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeByte((byte) (manualValue ? 1 : 0));
    }
}
