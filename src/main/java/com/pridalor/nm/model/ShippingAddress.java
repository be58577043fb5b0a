package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member's shipping address ("ShippingAddress" in member replies). Parcelable inside MemberItem
 * and Serializable inside InvitationItem.
 */
public class ShippingAddress implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("AddressStreet1")
    @Expose
    private String addressStreet1;
    @SerializedName("AddressStreet2")
    @Expose
    private String addressStreet2;
    @SerializedName("AddressCity")
    @Expose
    private String addressCity;
    @SerializedName("AddressState")
    @Expose
    private String addressState;
    @SerializedName("AddressZipCode")
    @Expose
    private String addressZip;
    @SerializedName("AddressCountry")
    @Expose
    private String addressCountry;

    public ShippingAddress() {
    }

    protected ShippingAddress(Parcel in) {
        addressStreet1 = in.readString();
        addressStreet2 = in.readString();
        addressCity = in.readString();
        addressState = in.readString();
        addressZip = in.readString();
        addressCountry = in.readString();
    }

    public static final Creator<ShippingAddress> CREATOR = new Creator<ShippingAddress>() {
        @Override
        public ShippingAddress createFromParcel(Parcel in) {
            return new ShippingAddress(in);
        }

        @Override
        public ShippingAddress[] newArray(int size) {
            return new ShippingAddress[size];
        }
    };

    public String getAddressStreet1() {
        return addressStreet1;
    }

    public void setAddressStreet1(String addressStreet1) {
        this.addressStreet1 = addressStreet1;
    }

    public String getAddressStreet2() {
        return addressStreet2;
    }

    public void setAddressStreet2(String addressStreet2) {
        this.addressStreet2 = addressStreet2;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressStreet1);
        dest.writeString(addressStreet2);
        dest.writeString(addressCity);
        dest.writeString(addressState);
        dest.writeString(addressZip);
        dest.writeString(addressCountry);
    }
}
