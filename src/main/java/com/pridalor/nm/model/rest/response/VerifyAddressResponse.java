/*
 * Holds a Gson-mapped address verification reply, on top of whatever MessageResponse maps. It
 * carries the address as sent, a suggested alternative, the titles and button labels for offering
 * a choice between them, and a numeric Valid flag. Every field is matched by the exact PascalCase
 * key in its SerializedName, so renaming a Java field is harmless but changing an annotation value
 * breaks parsing. The accessors only read and write fields, with no conversion or checks.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyAddressResponse extends MessageResponse {

    @SerializedName("TitleSuggested")
    @Expose
    private String titleSuggested;
    @SerializedName("TitleExisting")
    @Expose
    private String titleExisting;
    @SerializedName("UseSuggestedButtonLabel")
    @Expose
    private String useSuggestedButtonLabel;
    @SerializedName("UseExistingButtonLabel")
    @Expose
    private String useExistingButtonLabel;
    @SerializedName("EnterNewButtonLabel")
    @Expose
    private String enterNewButtonLabel;

    /**
     * The address fields without a suffix mirror the Suggested ones below by name, for example
     * street1 and street1Suggested, so keep both groups in step when adding an address line.
     */
    @SerializedName("Street1")
    @Expose
    private String street1;
    @SerializedName("Street2")
    @Expose
    private String street2;
    @SerializedName("City")
    @Expose
    private String city;
    @SerializedName("State")
    @Expose
    private String state;
    @SerializedName("PostalCode")
    @Expose
    private String postalCode;
    @SerializedName("Country")
    @Expose
    private String country;

    /**
     * A missing or JSON-null key leaves the matching field null, so a caller cannot tell an absent
     * suggestion from one the server sent as null.
     */
    @SerializedName("Street1Suggested")
    @Expose
    private String street1Suggested;
    @SerializedName("Street2Suggested")
    @Expose
    private String street2Suggested;
    @SerializedName("CitySuggested")
    @Expose
    private String citySuggested;
    @SerializedName("StateSuggested")
    @Expose
    private String stateSuggested;
    @SerializedName("PostalCodeSuggested")
    @Expose
    private String postalCodeSuggested;
    @SerializedName("CountrySuggested")
    @Expose
    private String countrySuggested;

    /**
     * Valid is a primitive int, so an absent key leaves it at 0 rather than null, and it is kept
     * as the raw number with no mapping to a boolean.
     */
    @SerializedName("Valid")
    @Expose
    private int valid;

    /**
     * Accessors return and store the String references exactly as given, with no trimming,
     * defaulting or null checks.
     */
    public String getEnterNewButtonLabel() {
        return enterNewButtonLabel;
    }

    public void setEnterNewButtonLabel(String enterNewButtonLabel) {
        this.enterNewButtonLabel = enterNewButtonLabel;
    }

    public String getUseExistingButtonLabel() {
        return useExistingButtonLabel;
    }

    public void setUseExistingButtonLabel(String useExistingButtonLabel) {
        this.useExistingButtonLabel = useExistingButtonLabel;
    }

    public String getUseSuggestedButtonLabel() {
        return useSuggestedButtonLabel;
    }

    public void setUseSuggestedButtonLabel(String useSuggestedButtonLabel) {
        this.useSuggestedButtonLabel = useSuggestedButtonLabel;
    }

    public String getTitleExisting() {
        return titleExisting;
    }

    public void setTitleExisting(String titleExisting) {
        this.titleExisting = titleExisting;
    }

    public String getTitleSuggested() {
        return titleSuggested;
    }

    public void setTitleSuggested(String titleSuggested) {
        this.titleSuggested = titleSuggested;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet1Suggested() {
        return street1Suggested;
    }

    public void setStreet1Suggested(String street1Suggested) {
        this.street1Suggested = street1Suggested;
    }

    public String getStreet2Suggested() {
        return street2Suggested;
    }

    public void setStreet2Suggested(String street2Suggested) {
        this.street2Suggested = street2Suggested;
    }

    public String getCitySuggested() {
        return citySuggested;
    }

    public void setCitySuggested(String citySuggested) {
        this.citySuggested = citySuggested;
    }

    public String getStateSuggested() {
        return stateSuggested;
    }

    public void setStateSuggested(String stateSuggested) {
        this.stateSuggested = stateSuggested;
    }

    public String getPostalCodeSuggested() {
        return postalCodeSuggested;
    }

    public void setPostalCodeSuggested(String postalCodeSuggested) {
        this.postalCodeSuggested = postalCodeSuggested;
    }

    public String getCountrySuggested() {
        return countrySuggested;
    }

    public void setCountrySuggested(String countrySuggested) {
        this.countrySuggested = countrySuggested;
    }

    /**
     * Returns the raw number; callers decide which values count as valid, since this class
     * compares it against nothing.
     */
    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

}
