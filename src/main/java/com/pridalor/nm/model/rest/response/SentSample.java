/*
 * Describes one sent-sample record received as JSON: its thumbnail and title, the prospect and
 * postal address it went to, status and order data, shipment tracking, an error message with a
 * colour, and hand-delivery details. Gson fills the fields from the annotated keys. The class also
 * implements Parcelable so an instance can be passed between Android components, which means
 * writeToParcel and the Parcel constructor must handle exactly the same fields in exactly the same
 * order. Two getters transform their raw value on read, and equals and hashCode rest on
 * sampleHistoryId alone.
 */
package com.pridalor.nm.model.rest.response;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;

public class SentSample implements Parcelable {
    /**
     * Kept as an int flag as sent. It is parcelled with writeInt, so it never becomes null, and a
     * missing key reads as 0.
     */
    @SerializedName("IsHandDelivery")
    @Expose
    private int isHandDelivery;
    /**
     * Nested object that is not written to the Parcel directly: writeToParcel stores it as a Gson
     * JSON string and the Parcel constructor parses it back.
     */
    @SerializedName("HandDelivered")
    @Expose
    private HandDelivered handDelivered;

    @SerializedName("Thumbnail")
    @Expose
    private String thumbnail;
    /**
     * Width and height arrive as strings, so a caller that needs pixel numbers has to parse them
     * and handle a non-numeric or missing value itself.
     */
    @SerializedName("ThumbnailWidth")
    @Expose
    private String thumbnailWidth;
    @SerializedName("ThumbnailHeight")
    @Expose
    private String thumbnailHeight;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("ProspectId")
    @Expose
    private String prospectId;
    /**
     * Gson matches the JSON key SKU through the annotation, not through the field name sKU, so the
     * field can be renamed freely but the key must stay as it is.
     */
    @SerializedName("SKU")
    @Expose
    private String sKU;
    @SerializedName("ProspectName")
    @Expose
    private String prospectName;
    @SerializedName("ProspectAddress")
    @Expose
    private String prospectAddress;
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("Sequence")
    @Expose
    private String sequence;
    @SerializedName("SampleHistoryId")
    @Expose
    private String sampleHistoryId;
    @SerializedName("ButtonLbl")
    @Expose
    private String buttonLbl;
    @SerializedName("ProspectMemberId")
    @Expose
    private String prospectMemberId;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("Street")
    @Expose
    private String street;
    @SerializedName("Street2")
    @Expose
    private String street2;
    @SerializedName("City")
    @Expose
    private String city;
    @SerializedName("StateAbbr")
    @Expose
    private String stateAbbr;
    @SerializedName("PostalCode")
    @Expose
    private String postalCode;
    @SerializedName("CountryAbbr")
    @Expose
    private String countryAbbr;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Telephone")
    @Expose
    private String telephone;
    @SerializedName("StatusCode")
    @Expose
    private String statusCode;
    @SerializedName("OrderId")
    @Expose
    private String orderId;
    @SerializedName("TrackingNumber")
    @Expose
    private String trackingNumber;
    @SerializedName("TrackingCarrier")
    @Expose
    private String trackingCarrier;
    @SerializedName("TrackingExpectedDeliveryDate")
    @Expose
    private String trackingExpectedDeliveryDate;
    @SerializedName("TrackingUrl")
    @Expose
    private String trackingUrl;
    @SerializedName("ErrorText")
    @Expose
    private String errorText;
    /**
     * Stored as the raw colour text from the server. getErrorColor turns it into an Android colour
     * int on each call.
     */
    @SerializedName("ErrorColor")
    @Expose
    private String errorColor;
    /**
     * A boxed Integer rather than an int, so an absent key stays null and can be told apart from
     * 0. The parcel code keeps that distinction.
     */
    @SerializedName("DisableCancelSample")
    @Expose
    private Integer disableCancelSample;
    @SerializedName("AppDemoSampleMessageSequence")
    @Expose
    private Integer appDemoSampleMessageSequence;

    public int getIsHandDelivery() {
        return isHandDelivery;
    }

    public void setIsHandDelivery(int isHandDelivery) {
        this.isHandDelivery = isHandDelivery;
    }

    public HandDelivered getHandDelivered() {
        return handDelivered;
    }

    public void setHandDelivered(HandDelivered handDelivered) {
        this.handDelivered = handDelivered;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(String thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public String getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(String thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProspectId() {
        return prospectId;
    }

    public void setProspectId(String prospectId) {
        this.prospectId = prospectId;
    }

    public String getSKU() {
        return sKU;
    }

    public void setSKU(String sKU) {
        this.sKU = sKU;
    }

    public String getProspectName() {
        return prospectName;
    }

    public void setProspectName(String prospectName) {
        this.prospectName = prospectName;
    }

    public String getProspectAddress() {
        return prospectAddress;
    }

    public void setProspectAddress(String prospectAddress) {
        this.prospectAddress = prospectAddress;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getSampleHistoryId() {
        return sampleHistoryId;
    }

    public void setSampleHistoryId(String sampleHistoryId) {
        this.sampleHistoryId = sampleHistoryId;
    }

    public String getButtonLbl() {
        return buttonLbl;
    }

    public void setButtonLbl(String buttonLbl) {
        this.buttonLbl = buttonLbl;
    }

    public String getProspectMemberId() {
        return prospectMemberId;
    }

    public void setProspectMemberId(String prospectMemberId) {
        this.prospectMemberId = prospectMemberId;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getStateAbbr() {
        return stateAbbr;
    }

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryAbbr() {
        return countryAbbr;
    }

    public void setCountryAbbr(String countryAbbr) {
        this.countryAbbr = countryAbbr;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the tracking number URL-decoded as UTF-8, so for example ABC%2F12 becomes ABC/12 and
     * a plus sign becomes a space. If decoding throws, the stack trace is printed and the stored
     * raw string is returned unchanged. The field itself is never rewritten, so each call decodes
     * the same raw value again.
     */
    public String getTrackingNumber() {
        String s = trackingNumber;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getTrackingCarrier() {
        return trackingCarrier;
    }

    public void setTrackingCarrier(String trackingCarrier) {
        this.trackingCarrier = trackingCarrier;
    }

    public String getTrackingExpectedDeliveryDate() {
        return trackingExpectedDeliveryDate;
    }

    public void setTrackingExpectedDeliveryDate(String trackingExpectedDeliveryDate) {
        this.trackingExpectedDeliveryDate = trackingExpectedDeliveryDate;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * Parses the stored text with Color.parseColor, which accepts forms such as #RRGGBB and
     * #AARRGGBB plus some colour names, and returns the packed ARGB int; for example, #FF0000
     * gives 0xFFFF0000. Null, empty or unparseable text yields -2, and a parse failure also prints
     * its stack trace. In this method, -2 is the value that means no usable colour was found.
     */
    public int getErrorColor() {
        if(errorColor != null && !errorColor.isEmpty()){
            try {
                return Color.parseColor(errorColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -2;
    }

    public void setErrorColor(String errorColor) {
        this.errorColor = errorColor;
    }

    public Integer getDisableCancelSample() {
        return disableCancelSample;
    }

    public void setDisableCancelSample(Integer disableCancelSample) {
        this.disableCancelSample = disableCancelSample;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, reading each value in the same
     * order it was written. Parcel values carry no field names, so reordering, adding or removing
     * a field on one side only shifts every later read into the wrong field.
     */
    protected SentSample(Parcel in) {
        thumbnail = in.readString();
        thumbnailWidth = in.readString();
        thumbnailHeight = in.readString();
        title = in.readString();
        prospectId = in.readString();
        sKU = in.readString();
        prospectName = in.readString();
        prospectAddress = in.readString();
        date = in.readString();
        status = in.readString();
        type = in.readString();
        sequence = in.readString();
        sampleHistoryId = in.readString();
        buttonLbl = in.readString();
        prospectMemberId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        street = in.readString();
        street2 = in.readString();
        city = in.readString();
        stateAbbr = in.readString();
        postalCode = in.readString();
        countryAbbr = in.readString();
        email = in.readString();
        telephone = in.readString();
        statusCode = in.readString();
        orderId = in.readString();
        trackingNumber = in.readString();
        trackingCarrier = in.readString();
        trackingExpectedDeliveryDate = in.readString();
        trackingUrl = in.readString();
        errorText = in.readString();
        errorColor = in.readString();
        // readValue keeps a null written by writeValue, so these two fields stay null when the
        // JSON lacked them.
        disableCancelSample = (Integer) in.readValue(Integer.class.getClassLoader());
        appDemoSampleMessageSequence = (Integer) in.readValue(Integer.class.getClassLoader());
        isHandDelivery = in.readInt();
        // readString returns the JSON text or null, and Gson returns null for null input. A sample
        // written without hand-delivery data therefore comes back with handDelivered null.
        handDelivered = new Gson().fromJson(in.readString(), HandDelivered.class);
    }

    /**
     * The hash uses only sampleHistoryId, matching equals. Samples from different replies that
     * share an id land in the same bucket and count as one entry in a HashSet or as one HashMap
     * key.
     */
    @Override
    public int hashCode() {
        return sampleHistoryId.hashCode();
    }

    /**
     * Equal only to another SentSample whose sampleHistoryId equals this one's. Every other field,
     * including status and tracking data, is ignored, so an updated copy of a sample still equals
     * the old one.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof SentSample)){
            return false;
        }

        return (((SentSample)obj).getSampleHistoryId()).equals(sampleHistoryId);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor reads them back. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeString(thumbnailWidth);
        dest.writeString(thumbnailHeight);
        dest.writeString(title);
        dest.writeString(prospectId);
        dest.writeString(sKU);
        dest.writeString(prospectName);
        dest.writeString(prospectAddress);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(sequence);
        dest.writeString(sampleHistoryId);
        dest.writeString(buttonLbl);
        dest.writeString(prospectMemberId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(street);
        dest.writeString(street2);
        dest.writeString(city);
        dest.writeString(stateAbbr);
        dest.writeString(postalCode);
        dest.writeString(countryAbbr);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(statusCode);
        dest.writeString(orderId);
        dest.writeString(trackingNumber);
        dest.writeString(trackingCarrier);
        dest.writeString(trackingExpectedDeliveryDate);
        dest.writeString(trackingUrl);
        dest.writeString(errorText);
        dest.writeString(errorColor);
        // writeValue tags each value with its type, which lets a null Integer be written here and
        // later read back as null.
        dest.writeValue(disableCancelSample);
        dest.writeValue(appDemoSampleMessageSequence);
        dest.writeInt(isHandDelivery);
        // The nested object travels as one JSON string, or as a null string when it is absent, so
        // HandDelivered does not need to implement Parcelable for this.
        dest.writeString(handDelivered == null ? null : new Gson().toJson(handDelivered));
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name. createFromParcel delegates to the Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SentSample> CREATOR = new Parcelable.Creator<SentSample>() {
        @Override
        public SentSample createFromParcel(Parcel in) {
            return new SentSample(in);
        }

        @Override
        public SentSample[] newArray(int size) {
            return new SentSample[size];
        }
    };

    /**
     * Has no setter, so the value comes only from Gson or from a Parcel.
     */
    public Integer getAppDemoSampleMessageSequence() {
        return appDemoSampleMessageSequence;
    }


}
