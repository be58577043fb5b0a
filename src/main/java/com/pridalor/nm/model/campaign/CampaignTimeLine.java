/*
 * Holds one message entry on a campaign's timeline, mapped from JSON by Gson and carried between
 * Android components as a Parcelable. All fields, sequence and dateTime included, are kept as raw
 * strings with getters only, so nothing in this class changes an instance after it is built. The
 * Parcel constructor and writeToParcel handle the eight fields in the same order and must stay in
 * step.
 */
package com.pridalor.nm.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CampaignTimeLine implements Parcelable {
    @Expose
    @SerializedName("Subtitle")
    private String subtitle;
    @Expose
    @SerializedName("CampaignMessageId")
    private String campaignMessageId;
    @Expose
    @SerializedName("CampaignId")
    private String campaignId;
    @Expose
    @SerializedName("Content")
    private String content;
    @Expose
    @SerializedName("SMS")
    private String sMS;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Sequence")
    private String sequence;
    @Expose
    @SerializedName("DateTime")
    private String dateTime;

    /**
     * The field order here must match writeToParcel exactly, because a Parcel stores values by
     * position, not by name. A field that is reordered or added on one side only would shift every
     * later value.
     */
    protected CampaignTimeLine(Parcel in) {
        subtitle = in.readString();
        campaignMessageId = in.readString();
        campaignId = in.readString();
        content = in.readString();
        sMS = in.readString();
        title = in.readString();
        sequence = in.readString();
        dateTime = in.readString();
    }

    public static final Creator<CampaignTimeLine> CREATOR = new Creator<CampaignTimeLine>() {
        @Override
        public CampaignTimeLine createFromParcel(Parcel in) {
            return new CampaignTimeLine(in);
        }

        @Override
        public CampaignTimeLine[] newArray(int size) {
            return new CampaignTimeLine[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public String getCampaignMessageId() {
        return campaignMessageId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContent() {
        return content;
    }

    public String getSMS() {
        return sMS;
    }

    public String getTitle() {
        return title;
    }

    public String getSequence() {
        return sequence;
    }

    public String getDateTime() {
        return dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subtitle);
        dest.writeString(campaignMessageId);
        dest.writeString(campaignId);
        dest.writeString(content);
        dest.writeString(sMS);
        dest.writeString(title);
        dest.writeString(sequence);
        dest.writeString(dateTime);
    }
}
