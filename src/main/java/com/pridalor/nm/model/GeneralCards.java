/*
 * Holds the JSON-mapped settings for card lists: empty-list icon and text, expand and collapse
 * icons, complete, delete and restore actions, and a progress opacity. Gson fills the fields from
 * the capitalized keys, and Parcelable lets the object pass between Android components. The Parcel
 * constructor and writeToParcel walk the eleven fields in one shared order, which differs from the
 * declaration order. Three fields are nested IconInRow objects, each paired with a plain string
 * whose name ends in InRow.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeneralCards implements Parcelable {
    @Expose
    @SerializedName("EmptyListIcon")
    private String emptyListIcon;

    public String getEmptyListIcon() {
        return emptyListIcon;
    }

    public void setEmptyListIcon(String emptyListIcon) {
        this.emptyListIcon = emptyListIcon;
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public String getIconExpand() {
        return iconExpand;
    }

    public void setIconExpand(String iconExpand) {
        this.iconExpand = iconExpand;
    }

    public String getIconCollapse() {
        return iconCollapse;
    }

    public void setIconCollapse(String iconCollapse) {
        this.iconCollapse = iconCollapse;
    }

    public IconInRow getIconComplete() {
        return iconComplete;
    }

    public void setIconComplete(IconInRow iconComplete) {
        this.iconComplete = iconComplete;
    }

    public String getIconCompleteInRow() {
        return iconCompleteInRow;
    }

    public void setIconCompleteInRow(String iconCompleteInRow) {
        this.iconCompleteInRow = iconCompleteInRow;
    }

    public IconInRow getIconDelete() {
        return iconDelete;
    }

    public void setIconDelete(IconInRow iconDelete) {
        this.iconDelete = iconDelete;
    }

    public String getIconDeleteInRow() {
        return iconDeleteInRow;
    }

    public void setIconDeleteInRow(String iconDeleteInRow) {
        this.iconDeleteInRow = iconDeleteInRow;
    }

    public int getProgressOpacity() {
        return progressOpacity;
    }

    public void setProgressOpacity(int progressOpacity) {
        this.progressOpacity = progressOpacity;
    }

    /**
     * These fields are declared after the accessors, but declaration order has no effect on the
     * Parcel layout, which writeToParcel alone fixes.
     */
    @Expose
    @SerializedName("EmptyListText")
    private String emptyListText;
    @Expose
    @SerializedName("IconExpand")
    private String iconExpand;
    @Expose
    @SerializedName("IconCollapse")
    private String iconCollapse;
    @Expose
    @SerializedName("IconComplete")
    private IconInRow iconComplete;
    @Expose
    @SerializedName("IconCompleteInRow")
    private String iconCompleteInRow;
    @Expose
    @SerializedName("IconDelete")
    private IconInRow iconDelete;
    @Expose
    @SerializedName("IconDeleteInRow")
    private String iconDeleteInRow;
    @Expose
    @SerializedName("IconRestoreInRow")
    private String iconRestoreInRow;

    public String getIconRestoreInRow() {
        return iconRestoreInRow;
    }

    public void setIconRestoreInRow(String iconRestoreInRow) {
        this.iconRestoreInRow = iconRestoreInRow;
    }

    @Expose
    @SerializedName("IconRestore")
    private IconInRow iconRestore;

    public IconInRow getIconRestore() {
        return iconRestore;
    }

    public void setIconRestore(IconInRow iconRestore) {
        this.iconRestore = iconRestore;
    }

    /**
     * Android finds this static field by name when rebuilding a GeneralCards from a Parcel;
     * newArray lets the platform allocate typed arrays.
     */
    public static final Parcelable.Creator<GeneralCards> CREATOR = new Parcelable.Creator<GeneralCards>() {
        public GeneralCards createFromParcel(Parcel in) {
            return new GeneralCards(in);
        }

        public GeneralCards[] newArray(int size) {
            return new GeneralCards[size];
        }
    };

    /**
     * Reads must follow the exact order and types of writeToParcel.
     */
    protected GeneralCards(Parcel in) {
        this.emptyListIcon = in.readString();
        this.emptyListText = in.readString();
        this.iconExpand = in.readString();
        this.iconCollapse = in.readString();
        // readParcelable gives back null when a null IconInRow was written, so a card without this
        // icon survives the round trip; the IconInRow class loader lets the nested type be
        // resolved.
        this.iconComplete = in.readParcelable(IconInRow.class.getClassLoader());
        this.iconCompleteInRow = in.readString();
        this.iconDelete = in.readParcelable(IconInRow.class.getClassLoader());
        this.iconDeleteInRow = in.readString();
        this.iconRestoreInRow = in.readString();
        this.iconRestore = in.readParcelable(IconInRow.class.getClassLoader());
        // A missing ProgressOpacity key in JSON leaves this at 0, and that 0 is what the Parcel
        // carries.
        this.progressOpacity = in.readInt();
    }

    @Expose
    @SerializedName("ProgressOpacity")
    private int progressOpacity;


    // implement to support serialization of your data model
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs one-to-one with a read in the Parcel constructor: strings with
        // readString, the three IconInRow values with readParcelable, the trailing int with
        // readInt. Adding or moving a field on one side only shifts every later read.
        dest.writeString(this.emptyListIcon);
        dest.writeString(this.emptyListText);
        dest.writeString(this.iconExpand);
        dest.writeString(this.iconCollapse);
        dest.writeParcelable(this.iconComplete, 0);
        dest.writeString(this.iconCompleteInRow);
        dest.writeParcelable(this.iconDelete, 0);
        dest.writeString(this.iconDeleteInRow);
        dest.writeString(this.iconRestoreInRow);
        dest.writeParcelable(this.iconRestore, 0);
        dest.writeInt(this.progressOpacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
