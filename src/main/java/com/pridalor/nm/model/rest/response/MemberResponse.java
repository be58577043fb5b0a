/*
 * Member detail reply that Gson maps and that is also passed between Android components as a
 * Parcelable. Beside the member, it carries languages, countries, add-history entries, prospect
 * states, custom tags and an event. Parcelling covers only part of this. The parcel constructor
 * and writeToParcel move, in one fixed order, the member, three lists, the flag URL, the custom
 * tags, the share text, the default language and the transparency flag. The event, the prospect
 * states and any fields inherited from MessageResponse are not written.
 */
package com.pridalor.nm.model.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;

public class MemberResponse extends MessageResponse implements Parcelable {

    @Expose
    @SerializedName("Member")
    private MemberItem member = null;

    @Expose
    @SerializedName("MemberShare")
    private String memberShare;

    @SerializedName("Languages")
    @Expose
    private ArrayList<Language> languages = null;
    @SerializedName("AddHistories")
    @Expose
    private ArrayList<HistoryItemAdd> addHistories = null;
    /**
     * The JSON key is "CountriesV2", not "Countries", so the server must send that name for this
     * list to be filled.
     */
    @SerializedName("CountriesV2")
    @Expose
    private ArrayList<Countries> countries;
    @SerializedName("FlagBaseUrl")
    @Expose
    private String flagBaseUrl;
    @SerializedName("Event")
    @Expose
    private Event event;
    @SerializedName("ProspectStates")
    @Expose
    private ArrayList<ProspectState> prospectStates;
    @SerializedName("CustomTags")
    @Expose
    private CustomTags customTags;

    @Expose
    @SerializedName("DefaultLanguage")
    private String defaultLanguage;

    /**
     * Kept as an int flag, and a missing key leaves it at 0. It is parcelled with writeInt, so it
     * survives a round trip.
     */
    @Expose
    @SerializedName("SHOW_PROSPECT_TRANSPARENCY")
    private int showProspectTransparency;


    /**
     * Reads fields in exactly the order writeToParcel writes them: member, languages, countries,
     * addHistories, flagBaseUrl, customTags, memberShare, defaultLanguage,
     * showProspectTransparency. Adding or moving a field needs the same change on both sides, or
     * every later read picks up the wrong value.
     */
    protected MemberResponse(Parcel in) {
        member = in.readParcelable(MemberItem.class.getClassLoader());
        // Each typed list is rebuilt through its element type's CREATOR, and a null list written
        // by writeTypedList comes back as null rather than empty.
        languages = in.createTypedArrayList(Language.CREATOR);
        countries = in.createTypedArrayList(Countries.CREATOR);
        addHistories = in.createTypedArrayList(HistoryItemAdd.CREATOR);
        flagBaseUrl = in.readString();
        customTags = in.readParcelable(CustomTags.class.getClassLoader());
        memberShare = in.readString();
        defaultLanguage = in.readString();
        showProspectTransparency = in.readInt();
    }

    public static final Creator<MemberResponse> CREATOR = new Creator<MemberResponse>() {
        @Override
        public MemberResponse createFromParcel(Parcel in) {
            return new MemberResponse(in);
        }

        @Override
        public MemberResponse[] newArray(int size) {
            return new MemberResponse[size];
        }
    };

    public int getShowProspectTransparency() {
        return showProspectTransparency;
    }

    public void setShowProspectTransparency(int showProspectTransparency) {
        this.showProspectTransparency = showProspectTransparency;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setMember(MemberItem member) {
        this.member = member;
    }

    public MemberItem getMember() {
        return member;
    }

    public String getMemberShare() {
        return memberShare;
    }

    public void setMemberShare(String memberShare) {
        this.memberShare = memberShare;
    }

    /**
     * Writes the same single member field as setMember and takes one MemberItem.
     */
    public void setMembers(MemberItem members) {
        this.member = members;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public ArrayList<Countries> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Countries> countries) {
        this.countries = countries;
    }

    public ArrayList<HistoryItemAdd> getAddHistories() {
        return addHistories;
    }

    public void setAddHistories(ArrayList<HistoryItemAdd> addHistories) {
        this.addHistories = addHistories;
    }

    public String getFlagBaseUrl() {
        return flagBaseUrl;
    }

    public void setFlagBaseUrl(String flagBaseUrl) {
        this.flagBaseUrl = flagBaseUrl;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public ArrayList<ProspectState> getProspectStates() {
        return prospectStates;
    }

    public void setProspectStates(ArrayList<ProspectState> prospectStates) {
        this.prospectStates = prospectStates;
    }

    public CustomTags getCustomTags() {
        return customTags;
    }

    public void setCustomTags(CustomTags customTags) {
        this.customTags = customTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The event and prospectStates fields are not written, so an instance rebuilt from this
        // parcel has both null even if they were set before.
        dest.writeParcelable(member, flags);
        dest.writeTypedList(languages);
        dest.writeTypedList(countries);
        dest.writeTypedList(addHistories);
        dest.writeString(flagBaseUrl);
        dest.writeParcelable(customTags, flags);
        dest.writeString(memberShare);
        dest.writeString(defaultLanguage);
        dest.writeInt(showProspectTransparency);
    }
}
