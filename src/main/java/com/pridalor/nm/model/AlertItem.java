/*
 * Holds one alert that Gson fills from the keys given by @SerializedName, and moves it between
 * Android components as a Parcelable. The payload's raw strings and ints are kept as they are. The
 * getters derive the dates, the status, the shareable and pin flags and the banner color from
 * those raw values, and cache the dates and the status after first use. The dates, the status and
 * the color list are not parceled, so they are rebuilt from the strings after unparceling, and a
 * date or color set only through a setter is lost. Equality and hashing use only the numeric alert
 * id.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlertItem implements Parcelable {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("AlertId")
    private String alertId;

    @Expose
    @SerializedName("Title")
    public String title;

    @Expose
    @SerializedName("Text")
    public String text;

    @Expose
    @SerializedName("DateTime")
    private String dateTimeString;

    /**
     * Cached parse of dateTimeString, filled on the first getCreateDate call and not written to
     * the Parcel.
     */
    private Calendar createDate;

    /**
     * -1 marks a status absent from the payload; getStatus then returns null.
     */
    @Expose
    @SerializedName("Status")
    private int statusInt = -1;

    /**
     * Cached enum, set lazily by getStatus or directly by setStatus; not parceled.
     */
    private Types.AlertStatusType status;

    @Expose
    @SerializedName("ThumbnailFilename")
    public String thumbnailUrl;

    @Expose
    @SerializedName("PostUrl")
    public String postUrl;

    public boolean moreAlertsItem = false;

    @Expose
    @SerializedName("ExpirationDateTime")
    private String expirationDateTimeString;

    private Calendar expireDate = null;

    @Expose
    @SerializedName("Shareable")
    private int shareableInt;

    private boolean shareable = false;

    @Expose
    @SerializedName("PinToTopInApp")
    private int pinToTopInAppInt;

    private boolean pinToTopInApp = false;

    @Expose
    @SerializedName("BannerFilename")
    public String bannerFilename;

    @Expose
    @SerializedName("BannerRowColor")
    private String bannerRowColorStr;

    @Expose
    @SerializedName("BannerHeight")
    public int bannerHeight;

    @Expose
    @SerializedName("BannerWidth")
    public int bannerWidth;

    private List<Integer> bannerRowColor;

    private boolean checked = false;


    public AlertItem() {
    }

    // Parcelable
    protected AlertItem(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a change on either side
        // must be mirrored on the other, or every later field reads shifted data.
        alertId = in.readString();
        title = in.readString();
        text = in.readString();
        dateTimeString = in.readString();
        expirationDateTimeString = in.readString();
        statusInt = in.readInt();
        thumbnailUrl = in.readString();
        postUrl = in.readString();
        moreAlertsItem = in.readByte() != 0;
        shareableInt = in.readInt();
        shareable = in.readByte() != 0;
        pinToTopInAppInt = in.readInt();
        pinToTopInApp = in.readByte() != 0;
        bannerFilename = in.readString();
        bannerRowColorStr = in.readString();
        bannerHeight = in.readInt();
        bannerWidth = in.readInt();
        checked = in.readByte() != 0;
    }

    public static final Creator<AlertItem> CREATOR = new Creator<AlertItem>() {
        @Override
        public AlertItem createFromParcel(Parcel in) {
            return new AlertItem(in);
        }

        @Override
        public AlertItem[] newArray(int size) {
            return new AlertItem[size];
        }
    };

    public Calendar getCreateDate() {
        if (createDate == null) {
            // The all-zero timestamp string counts as no date. A null result is not cached, so
            // later calls try the parse again.
            if (dateTimeString != null && !dateTimeString.equals("0000-00-00 00:00")) {
                createDate = Lib.ApiStringToDate(dateTimeString);
            }
        }
        return createDate;
    }

    public String getCreateDateStr() {
        // Returns the raw API string, not a formatted date; a missing or all-zero value becomes an
        // empty string.
        if (dateTimeString != null && !dateTimeString.equals("0000-00-00 00:00")) {
            return dateTimeString;
        }
        return "";
    }

    public void setCreateDate(Calendar date) {
        createDate = date;
    }

    public Calendar getExpireDate() {
        if (expireDate == null) {
            // Same rule as getCreateDate: a null or all-zero string yields null.
            if (expirationDateTimeString != null && !expirationDateTimeString.equals("0000-00-00 00:00")) {
                expireDate = Lib.ApiStringToDate(expirationDateTimeString);
            }
        }
        return expireDate;
    }

    public void setExpireDate(Calendar date) {
        expireDate = date;
    }

    public Types.AlertStatusType getStatus() {
        // statusInt is an index into the enum's declaration order, so it must lie between 0 and
        // the constant count minus 1; for example, 0 selects the first constant.
        if (status == null && statusInt >= 0) {
            status = Types.AlertStatusType.values()[statusInt];
        }
        return status;
    }

    public void setStatus(Types.AlertStatusType s) {
        status = s;
        // Keeps statusInt in step so the status survives writeToParcel; a null argument throws
        // here.
        statusInt = s.getValue();
    }

    public boolean isShareable() {
        // The result depends only on shareableInt being 1, so a value stored by setShareable is
        // replaced here; 0 or 2 both give false.
        shareable = shareableInt == 1;
        return shareable;
    }

    public void setShareable(boolean s) {
        shareable = s;
    }

    public boolean isPinToTopInApp() {
        // As in isShareable, only pinToTopInAppInt equal to 1 gives true.
        pinToTopInApp = pinToTopInAppInt == 1;
        return pinToTopInApp;
    }

    public void setPinToTopInApp(boolean p) {
        pinToTopInApp = p;
    }

    public long getAlertId() {
        // Long.parseLong throws for a null or non-numeric id, which then maps to -1; "1057" gives
        // 1057 and "abc" gives -1.
        try {
            return Long.parseLong(alertId);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // parses a hex "RRGGBB" string into its red, green and blue components
    public List<Integer> getBannerRowColor() {
        // Needs at least six characters, or substring throws; "FF8000" gives [255, 128, 0]. The
        // list is rebuilt on each call while the string is set; otherwise the call returns
        // whatever setBannerRowColor stored, which may be null.
        if (bannerRowColorStr != null) {
            bannerRowColor = new ArrayList<>();
            String subStr = bannerRowColorStr.substring(0, 2);
            bannerRowColor.add(Integer.parseInt(subStr,16));
            subStr = bannerRowColorStr.substring(2, 4);
            bannerRowColor.add(Integer.parseInt(subStr,16));
            subStr = bannerRowColorStr.substring(4, 6);
            bannerRowColor.add(Integer.parseInt(subStr,16));
        }

        return bannerRowColor;
    }

    public void setBannerRowColor(List<Integer> c) {
        bannerRowColor = c;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean select) {
        checked = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alertId);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(dateTimeString);
        dest.writeString(expirationDateTimeString);
        dest.writeInt(statusInt);
        dest.writeString(thumbnailUrl);
        dest.writeString(postUrl);
        dest.writeByte((byte) (moreAlertsItem ? 1 : 0));
        dest.writeInt(shareableInt);
        dest.writeByte((byte) (shareable ? 1 : 0));
        dest.writeInt(pinToTopInAppInt);
        dest.writeByte((byte) (pinToTopInApp ? 1 : 0));
        dest.writeString(bannerFilename);
        dest.writeString(bannerRowColorStr);
        dest.writeInt(bannerHeight);
        dest.writeInt(bannerWidth);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AlertItem)) {
            return false;
        }

        AlertItem b = (AlertItem) obj;
        // Only the parsed id counts, so two items whose ids both fail to parse get -1 and compare
        // equal.
        return (getAlertId() == b.getAlertId());
    }

    @Override
    public int hashCode() {
        // The long id is folded into an int, matching Long.hashCode.
        long id = getAlertId();
        return (int) (id ^ (id >>> 32));
    }
}
