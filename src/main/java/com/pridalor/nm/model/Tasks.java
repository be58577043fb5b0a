/*
 * Holds one task card's data. Gson fills it from JSON through the fields marked @Expose, using the
 * keys named in @SerializedName, and Android components pass it on as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. The UI-state fields
 * (banExpanded, banSwipe, checked, expanded, action) and the cached createDate are never
 * parcelled, so they return to their defaults after unparcelling. The creation date and whether it
 * is shown are worked out on demand from the raw DateTime string and the ShowDateTime flag.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.Calendar;
import java.util.List;

/**
 * Contains Task object that each Task card is made of
 */
public class Tasks implements Parcelable {
    @Expose
    @SerializedName("Sequence")
    private Integer sequence;
    @Expose
    @SerializedName("LeftIcon")
    private String leftIcon;
    @Expose
    @SerializedName("Header")
    private String header;
    @Expose
    @SerializedName("Subheader")
    private String subHeader;
    @Expose
    @SerializedName("Html")
    private String html;
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("DateTime")
    private String dateTimeString;
    @Expose
    @SerializedName("ShowDateTime")
    private int showDateTime = -1; // -1 not determined, 0 false, 1 true
    private Calendar createDate;
    @Expose
    @SerializedName("Buttons")
    private List<ButtonCards> buttons = null;
    @Expose
    @SerializedName("HasCompletedButton")
    private Integer hasCompletedButton;
    @Expose
    @SerializedName("HasDeletedButton")
    private Integer hasDeletedButton;
    @Expose
    @SerializedName("HasRestoredButton")
    private Integer hasRestoredButton;
    /**
     * Boxed, so a null can be set through the setter; the getters turn null back into false.
     */
    private Boolean banExpanded = false;
    private Boolean banSwipe = false;
    private boolean checked = false;
    private boolean expanded = false;

    private Types.AlertStatusType action;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores values by
     * position, not by name, so any change to one method must be mirrored in the other. Each
     * nullable Integer is preceded by a presence byte: 0 means null, and otherwise the int
     * follows.
     */
    protected Tasks(Parcel in) {
        if (in.readByte() == 0) {
            sequence = null;
        } else {
            sequence = in.readInt();
        }
        leftIcon = in.readString();
        header = in.readString();
        subHeader = in.readString();
        html = in.readString();
        id = in.readString();
        // Pairs with writeTypedList, so a null list written there comes back as null here.
        this.buttons = in.createTypedArrayList(ButtonCards.CREATOR);
        if (in.readByte() == 0) {
            hasCompletedButton = null;
        } else {
            hasCompletedButton = in.readInt();
        }
        if (in.readByte() == 0) {
            hasDeletedButton = null;
        } else {
            hasDeletedButton = in.readInt();
        }
        if (in.readByte() == 0) {
            hasRestoredButton = null;
        } else {
            hasRestoredButton = in.readInt();
        }
        dateTimeString = in.readString();
        showDateTime = in.readInt();
    }

    public static final Creator<Tasks> CREATOR = new Creator<Tasks>() {
        @Override
        public Tasks createFromParcel(Parcel in) {
            return new Tasks(in);
        }

        @Override
        public Tasks[] newArray(int size) {
            return new Tasks[size];
        }
    };

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ButtonCards> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonCards> buttons) {
        this.buttons = buttons;
    }

    public Integer getHasCompletedButton() {
        return hasCompletedButton;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHasCompletedButton(Integer hasCompletedButton) {
        this.hasCompletedButton = hasCompletedButton;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt cannot carry null, so a presence byte comes first. For example, sequence 7 is
        // written as byte 1 followed by int 7, and null is written as byte 0 alone.
        if (sequence == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sequence);
        }
        dest.writeString(leftIcon);
        dest.writeString(header);
        dest.writeString(subHeader);
        dest.writeString(html);
        dest.writeString(id);
        dest.writeTypedList(buttons);
        if (hasCompletedButton == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hasCompletedButton);
        }
        if (hasDeletedButton == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hasDeletedButton);
        }
        if (hasRestoredButton == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hasRestoredButton);
        }
        // dateTimeString is parcelled but createDate is not, so the receiving side parses the date
        // again lazily.
        dest.writeString(dateTimeString);
        dest.writeInt(showDateTime);
    }

    public Boolean getBanExpanded() {
        // A null set through setBanExpanded becomes false here, so callers can unbox the result
        // without a null check; getBanSwipe does the same.
        if(banExpanded==null){
            banExpanded=false;
        }
        return banExpanded;
    }

    public void setBanExpanded(Boolean banExpanded) {
        this.banExpanded = banExpanded;
    }

    public Boolean getBanSwipe() {
        if(banSwipe==null){
            banSwipe=false;
        }
        return banSwipe;
    }

    public void setBanSwipe(Boolean banSwipe) {
        this.banSwipe = banSwipe;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Types.AlertStatusType getAction() {
        return action;
    }

    public void setAction(Types.AlertStatusType action) {
        this.action = action;
    }

    public Integer getHasDeletedButton() {
        return hasDeletedButton;
    }

    public Integer getHasRestoredButton() {
        return hasRestoredButton;
    }

    public Calendar getCreateDate() {
        // Parses only once, because a non-null createDate skips the parse. A null string or the
        // "0000-00-00 00:00" placeholder leaves the result null, meaning no date.
        if (createDate == null && dateTimeString != null && !dateTimeString.equals("0000-00-00 00:00")) {
            createDate = Lib.ApiStringToDate(dateTimeString);
        }
        return createDate;
    }

    /**
     * True only for 1; both 0 and the undetermined -1 mean the date is hidden.
     */
    public boolean isShowDate() {
        return showDateTime == 1;
    }
}
