/*
 * Holds one leaderboard entry from JSON with points, rank and name as strings and owner and top as
 * integers, passed between components as a Parcelable and sorted by rank.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LeaderBoard implements Parcelable, Comparable<LeaderBoard> {
    @SerializedName("Points")
    private String points;
    @SerializedName("Owner")
    private Integer owner;
    @SerializedName("Top")
    private Integer top;
    @SerializedName("Rank")
    private String rank;
    @SerializedName("Name")
    private String name;

    public String getPoints() {
        return points;
    }

    // implement to support passing through intent(as it extends Parcelable) and serialization of your data model
    public static final Parcelable.Creator<LeaderBoard> CREATOR = new Parcelable.Creator<LeaderBoard>() {
        public LeaderBoard createFromParcel(Parcel in) {
            return new LeaderBoard(in);
        }

        public LeaderBoard[] newArray(int size) {
            return new LeaderBoard[size];
        }
    };

    protected LeaderBoard(Parcel in) {
        this.points = in.readString();
        // The Parcel always holds an int here because writeToParcel goes through getOwner, so an
        // owner missing from JSON arrives as 0.
        this.owner = in.readInt() ;
        this.top = in.readInt();
        this.rank = in.readString();
        this.name = in.readString();
    }

    /**
     * Replaces a null owner with 0 and keeps it, as getTop does for top, so writeToParcel, which
     * calls both getters, never unboxes null.
     */
    public Integer getOwner() {
        if (this.owner == null) {
            this.owner = 0;
        }
        return this.owner;
    }

    public Integer getTop() {
        if (this.top == null) {
            this.top = 0;
        }
        return this.top;
    }

    public String getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    // required for serialization
    @Override
    public int describeContents() {
        return 0;
    }

    // Write the data to be serialized in appropriate order
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.points);
        dest.writeInt(getOwner());
        dest.writeInt(getTop());
        dest.writeString(this.rank);
        dest.writeString(this.name);
    }

    // compare() method from 'Comparable' interface, implemented to sort by rank
    @Override
    public int compareTo(LeaderBoard incoming) {
        // Parses both ranks as decimal integers, so a null or non-numeric rank throws
        // NumberFormatException; ranks 2 and 5 give -3, placing rank 2 first.
        return Integer.parseInt(this.rank) - Integer.parseInt(incoming.rank);
    }
}
