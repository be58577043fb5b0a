/*
 * Holds one chat member's names, login id, picture references, app flag, level and rank. It is
 * filled from JSON through the Gson names below and carried between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the same ten fields in one fixed
 * order, so a field added to one must go in at the same position in the other. isChecked and
 * rankName have no JSON mapping and are set only through constructors or setters. Equality and
 * hashing look only at loginId.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ChatMember implements Parcelable {
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("LoginId")
    @Expose
    private String loginId;
    @SerializedName("Image")
    @Expose
    private String image;

    @SerializedName("HasApp")
    @Expose
    private int hasApp;
    @SerializedName("Level")
    @Expose
    private int level;
    @SerializedName("Rank")
    @Expose
    private String rank;
    /**
     * The blank line between the annotations and the field does not detach them; both still apply
     * to profilePicture.
     */
    @SerializedName("profilePicture")
    @Expose

    private String profilePicture;


    /**
     * Selection flag kept as an int; it has no Gson annotation and travels only through the
     * Parcel.
     */
    private int isChecked;

    private String rankName;

    /**
     * Rebuilds a member from a Parcel written by writeToParcel; each readValue takes the next
     * value in sequence, so reading out of order would put one field's value into another.
     */
    protected ChatMember(Parcel in) {
        firstName = (String) in.readValue(String.class.getClassLoader());
        lastName = (String) in.readValue(String.class.getClassLoader());
        loginId = (String) in.readValue(String.class.getClassLoader());
        image = (String) in.readValue(String.class.getClassLoader());
        // Read in the same order as writeToParcel writes
        profilePicture = (String) in.readValue(String.class.getClassLoader());
        // The boxed Integer is unboxed into an int; writeToParcel always writes an int at this
        // position, so parcels it produced never give null here.
        hasApp = (Integer) in.readValue(Integer.class.getClassLoader());
        level = (Integer) in.readValue(Integer.class.getClassLoader());
        rank = (String) in.readValue(String.class.getClassLoader());
        isChecked = (Integer) in.readValue(Integer.class.getClassLoader());
        rankName = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android uses this factory to recreate single members and member arrays when a ChatMember is
     * unparcelled.
     */
    public static final Creator<ChatMember> CREATOR = new Creator<ChatMember>() {
        @Override
        public ChatMember createFromParcel(Parcel in) {
            return new ChatMember(in);
        }

        @Override
        public ChatMember[] newArray(int size) {
            return new ChatMember[size];
        }
    };

    public ChatMember() {

    }

    /**
     * Sets image but leaves profilePicture null and isChecked at 0.
     */
    public ChatMember(String firstName, String lastName, String loginId, String image, int hasApp, int level, String rank, String rankName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.loginId = loginId;
        this.image = image;

        this.hasApp = hasApp;
        this.level = level;
        this.rank = rank;
        this.rankName = rankName;
    }

    /**
     * Sets profilePicture instead of image, which stays null, and also sets isChecked.
     */
    public ChatMember(String firstName, String lastName, String loginId, String profilePicture, int hasApp, int level, String rank, String rankName, int isChecked) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.loginId = loginId;
        this.profilePicture = profilePicture;
        this.hasApp = hasApp;
        this.level = level;
        this.rank = rank;
        this.rankName = rankName;
        this.isChecked = isChecked;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getImage() {
        return image;
    }


    public void setImage(String image) {
        this.image = image;
    }


    public int getHasApp() {
        return hasApp;
    }

    public void setHasApp(int hasApp) {
        this.hasApp = hasApp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
    public String getProfilePicture() {
        return profilePicture;
    }


    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;

    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the reads in the Parcel constructor: firstName, lastName,
        // loginId, image, profilePicture, hasApp, level, rank, isChecked, rankName.
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(loginId);
        dest.writeValue(image);
        dest.writeValue(profilePicture);
        dest.writeValue(hasApp);
        dest.writeValue(level);
        dest.writeValue(rank);
        dest.writeValue(isChecked);
        dest.writeValue(rankName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ChatMember))
            return false;
        ChatMember nt = (ChatMember) obj;
        return Objects.equals(getLoginId(), nt.getLoginId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLoginId());
    }

}
