/*
 * Holds one Gson-parsed server reply that carries a member list together with settings and lookup
 * data: languages, countries, prospect states, history entries, an event, a campaign and custom
 * tags. Each JSON key is mapped to a field through @SerializedName, and the class also inherits
 * whatever MessageResponse defines. There is no logic beyond plain getters and setters. A value
 * read here is exactly what the parser stored or what a caller last set, and no field is checked,
 * copied or derived.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.campaign.CampaignItem;

import java.util.ArrayList;
import java.util.List;

public class MembersResponse extends MessageResponse {
    /**
     * Stays null, not empty, when the reply has no Members key, so callers must check for null
     * before iterating. The same holds for the other list and object fields below.
     */
    @SerializedName("Members")
    @Expose
    private ArrayList<MemberItem> members = null;

    /**
     * Kept as an int as sent. A missing key leaves 0, which cannot be told apart here from an
     * explicit 0 in the JSON.
     */
    @SerializedName("RemindersEnabled")
    @Expose
    private int remindersEnabled;

    @SerializedName("Languages")
    @Expose
    private ArrayList<Language> languages = null;

    @SerializedName("DefaultLanguage")
    @Expose
    private Language defaultLanguage;

    /**
     * The JSON key is CountriesV2 while the field and its accessors use the plain name, so
     * renaming either side must keep the annotation in step with the server key.
     */
    @SerializedName("CountriesV2")
    @Expose
    private ArrayList<Countries> countries;

    @SerializedName("AddHistories")
    @Expose
    private List<HistoryItemAdd> addHistories = null;

    @SerializedName("MemberHistoryFirstColumnWidth")
    @Expose
    private int memberHistoryFirstColumnWidth;

    @SerializedName("MemberAllowEditType")
    @Expose
    private int memberAllowEditType;

    @SerializedName("CustomMessageSmsMaxLen")
    @Expose
    private int customMessageSmsMaxLen;

    @SerializedName("FlagBaseUrl")
    @Expose
    private String flagBaseUrl;

    @SerializedName("ProfileExists")
    @Expose
    private int profileExists;

    @SerializedName("SHOW_PROSPECT_TRANSPARENCY")
    @Expose
    private int showProspectTransparency;

    @SerializedName("Event")
    @Expose
    private Event event;

    @SerializedName("ProspectStates")
    @Expose
    private ArrayList<ProspectState> prospectStates;

    /**
     * Declared as a float, so a whole count such as 42 in the JSON is read as 42.0f. Callers that
     * need an integer must convert it themselves.
     */
    @SerializedName("TotalMembers")
    @Expose
    private float totalMembers;

    @SerializedName("MembersInMessage")
    @Expose
    private int membersInMessage;

    @SerializedName("Campaign")
    @Expose
    private CampaignItem campaign;

    @SerializedName("StartIndex")
    @Expose
    private int startIndex;

    @SerializedName("CustomTags")
    @Expose
    private CustomTags customTags;


    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * response for every other holder of the same object.
     */
    public ArrayList<MemberItem> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MemberItem> members) {
        this.members = members;
    }

    public int getRemindersEnabled() {
        return remindersEnabled;
    }

    public void setRemindersEnabled(int remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public Language getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(Language defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public ArrayList<Countries> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Countries> countries) {
        this.countries = countries;
    }

    /**
     * Declared as List rather than ArrayList, so the setter accepts any List implementation and
     * callers should not cast the result to ArrayList.
     */
    public List<HistoryItemAdd> getAddHistories() {
        return addHistories;
    }

    public void setAddHistories(List<HistoryItemAdd> addHistories) {
        this.addHistories = addHistories;
    }

    public int getMemberHistoryFirstColumnWidth() {
        return memberHistoryFirstColumnWidth;
    }

    public void setMemberHistoryFirstColumnWidth(int memberHistoryFirstColumnWidth) {
        this.memberHistoryFirstColumnWidth = memberHistoryFirstColumnWidth;
    }

    public int getMemberAllowEditType() {
        return memberAllowEditType;
    }

    public void setMemberAllowEditType(int memberAllowEditType) {
        this.memberAllowEditType = memberAllowEditType;
    }

    public int getCustomMessageSmsMaxLen() {
        return customMessageSmsMaxLen;
    }

    public void setCustomMessageSmsMaxLen(int customMessageSmsMaxLen) {
        this.customMessageSmsMaxLen = customMessageSmsMaxLen;
    }

    public String getFlagBaseUrl() {
        return flagBaseUrl;
    }

    public void setFlagBaseUrl(String flagBaseUrl) {
        this.flagBaseUrl = flagBaseUrl;
    }

    public int getProfileExists() {
        return profileExists;
    }

    public void setProfileExists(int profileExists) {
        this.profileExists = profileExists;
    }

    public int getShowProspectTransparency() {
        return showProspectTransparency;
    }

    public void setShowProspectTransparency(int showProspectTransparency) {
        this.showProspectTransparency = showProspectTransparency;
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

    public float getTotalMembers() {
        return totalMembers;
    }

    public void setTotalMembers(float totalMembers) {
        this.totalMembers = totalMembers;
    }

    public int getMembersInMessage() {
        return membersInMessage;
    }

    public void setMembersInMessage(int membersInMessage) {
        this.membersInMessage = membersInMessage;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public CustomTags getCustomTags() {
        return customTags;
    }

    public void setCustomTags(CustomTags customTags) {
        this.customTags = customTags;
    }

    public CampaignItem getCampaign() {
        return campaign;
    }

    public void setCampaign(CampaignItem campaign) {
        this.campaign = campaign;
    }
}
