/*
 * Models one member as Gson maps it from API JSON and as Android passes it between components in a
 * Parcel. Fields marked @Expose mirror JSON keys, while the Calendar and display-string fields
 * beside them are caches: the getters fill them from the raw date strings on first use, and
 * setters may overwrite them. Parceling writes the raw strings, lists, ints and the two cached
 * display strings in a fixed order that the Parcel constructor reads back. The Calendar caches are
 * left out of the Parcel and rebuilt lazily. Identity for equals and hashCode rests on memberId
 * alone, so the same member can be matched across separately built objects.
 */
package com.pridalor.nm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.campaign.CampaignItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MemberItem implements Parcelable {
    private boolean checked = false;

    @Expose
    @SerializedName("MemberId")
    private String memberId;

    @Expose
    @SerializedName("FirstName")
    private String firstName;

    @Expose
    @SerializedName("LastName")
    private String lastName;

    @Expose
    @SerializedName("Role")
    private int role;

    @Expose
    @SerializedName("Interests")
    private ArrayList<String> interestTypes = null;

    @Expose
    @SerializedName("JoinDate")
    private String joinDate;
    /**
     * Parsed form of joinDate, filled by getJoinDate on its first call and not written to the
     * Parcel.
     */
    private Calendar joinDateCalendar = null;

    @Expose
    @SerializedName("MemberHistoryDate")
    private String memberHistoryDate;

    @Expose
    @SerializedName("MemberHistoryText")
    private String memberHistoryText = null;

    @Expose
    @SerializedName("MemberHistoryStatus")
    private String memberHistoryStatusText = null;

    /**
     * Cached display text built from memberHistoryDate, or set directly through
     * setMemberHistoryDateText; unlike the Calendar cache below, it is parceled.
     */
    private String memberHistoryDateStr = null;
    private Calendar memberHistoryDateTimeCalendar = null;

    @Expose
    @SerializedName("Telephones")
    private ArrayList<EmailsAndPhones> telephones = null;

    @Expose
    @SerializedName("Emails")
    private ArrayList<EmailsAndPhones> emails = null;

    @Expose
    @SerializedName("Notes")
    private String notes = null;

    @Expose
    @SerializedName("Language")
    private String language = null;

    @Expose
    @SerializedName("Country")
    private String country = null;

    @Expose
    @SerializedName("ReminderScheduleDateTime")
    private String reminderScheduleDate;
    /**
     * Parsed form of reminderScheduleDate; setReminderScheduleDateTime replaces it and keeps the
     * string in step.
     */
    private Calendar reminderScheduleDateTimeCalendar = null;
    /**
     * Display cache for the reminder; it is set to null whenever the reminder changes, so the next
     * getReminderScheduleDateTimeStr call rebuilds it.
     */
    private String reminderScheduleDateTimeStr = null;

    /**
     * Starts at -1 and keeps that value until JSON, a Parcel or setState supplies another.
     */
    @Expose
    @SerializedName("ProspectState")
    private int stateInt = -1;

    @Expose
    @SerializedName("Attending")
    private int attendingInt = -1;

    //Shipping Address
    @Expose
    @SerializedName("ShippingAddress")
    private ShippingAddress shippingAddress = null;

    /**
     * Default image file name; getPhotoIVStr restores it whenever the field has become null, for
     * example after a Parcel carried a null string.
     */
    private String photoIVStr = "send_view_icon_verify_user.png";

    @Expose
    @SerializedName("CustomTags")
    private ArrayList<Integer> customTags = null;

    /**
     * Defaults to "0", which getAddressBookIdAndroid returns as is; only null or empty turns into
     * "-1".
     */
    @Expose
    @SerializedName("AddressBookIdAndroid")
    private String addressBookIdAndroid = "0";

    private ArrayList<Integer> customTagsSelected = null;

    @Expose
    @SerializedName("Campaign")
    private CampaignItem campaign = null;

    @Expose
    @SerializedName("MemberHistories")
    private ArrayList<HistoryItem> memberHistories = null;

    @Expose
    @SerializedName("CustomTagsCount")
    private int customTagsCount = 0;

    public ArrayList<HistoryItem> getMemberHistories() {
        return memberHistories;
    }

    public void setMemberHistories(ArrayList<HistoryItem> memberHistories) {
        this.memberHistories = memberHistories;
    }

    public MemberItem() {

    }

    /**
     * Shallow copy: lists, ShippingAddress, CampaignItem and the Calendar caches are shared with
     * the source, so changing one of them through either item shows in both. Because checked is
     * not copied, the new item starts unchecked.
     */
    public MemberItem(MemberItem mi) {
        this.interestTypes = mi.interestTypes;
        this.joinDateCalendar = mi.joinDateCalendar;
        this.memberHistoryText = mi.memberHistoryText;
        this.memberHistoryStatusText = mi.memberHistoryStatusText;
        this.memberHistoryDateStr = mi.memberHistoryDateStr;
        this.memberHistoryDateTimeCalendar = mi.memberHistoryDateTimeCalendar;
        this.telephones = mi.telephones;
        this.emails = mi.emails;
        this.notes = mi.notes;
        this.stateInt = mi.stateInt;
        this.reminderScheduleDateTimeCalendar = mi.reminderScheduleDateTimeCalendar;
        this.reminderScheduleDateTimeStr = mi.reminderScheduleDateTimeStr;
        this.memberId = mi.memberId;
        this.firstName = mi.firstName;
        this.lastName = mi.lastName;
        this.role = mi.role;
        this.language = mi.language;
        this.country = mi.country;
        this.shippingAddress = mi.shippingAddress;
        this.joinDate = mi.joinDate;
        this.memberHistoryDate = mi.memberHistoryDate;
        this.reminderScheduleDate = mi.reminderScheduleDate;
        this.attendingInt = mi.attendingInt;
        this.customTags = mi.customTags;
        this.addressBookIdAndroid = mi.addressBookIdAndroid;
        this.customTagsSelected = mi.customTagsSelected;
        this.campaign = mi.campaign;
        this.memberHistories = mi.memberHistories;
        this.customTagsCount = mi.customTagsCount;
        this.photoIVStr = mi.photoIVStr;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side needs the same change on the other, or every later read picks up the wrong
     * value.
     */
    protected MemberItem(Parcel in) {
        memberId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        role = in.readInt();
        interestTypes = in.createStringArrayList();
        joinDate = in.readString();
        memberHistoryDate = in.readString();
        memberHistoryDateStr = in.readString();
        reminderScheduleDate = in.readString();
        reminderScheduleDateTimeStr = in.readString();
        memberHistoryText = in.readString();
        memberHistoryStatusText = in.readString();
        telephones = in.createTypedArrayList(EmailsAndPhones.CREATOR);
        emails = in.createTypedArrayList(EmailsAndPhones.CREATOR);
        notes = in.readString();
        language = in.readString();
        country = in.readString();
        stateInt = in.readInt();
        shippingAddress = in.readParcelable(ShippingAddress.class.getClassLoader());
        attendingInt = in.readInt();
        photoIVStr = in.readString();
        // readArrayList pairs with writeList in writeToParcel; the Integer class loader is passed
        // for reading the list's elements.
        customTags = in.readArrayList(Integer.class.getClassLoader());
        addressBookIdAndroid = in.readString();
        customTagsSelected = in.readArrayList(Integer.class.getClassLoader());
        campaign = in.readParcelable(CampaignItem.class.getClassLoader());
        memberHistories = in.createTypedArrayList(HistoryItem.CREATOR);
        customTagsCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(role);
        dest.writeStringList(interestTypes);
        dest.writeString(joinDate);
        dest.writeString(memberHistoryDate);
        dest.writeString(memberHistoryDateStr);
        dest.writeString(reminderScheduleDate);
        dest.writeString(reminderScheduleDateTimeStr);
        dest.writeString(memberHistoryText);
        dest.writeString(memberHistoryStatusText);
        dest.writeTypedList(telephones);
        dest.writeTypedList(emails);
        dest.writeString(notes);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeInt(stateInt);
        dest.writeParcelable(shippingAddress, flags);
        dest.writeInt(attendingInt);
        dest.writeString(photoIVStr);
        dest.writeList(customTags);
        dest.writeString(addressBookIdAndroid);
        dest.writeList(customTagsSelected);
        dest.writeParcelable(campaign, flags);
        dest.writeTypedList(memberHistories);
        dest.writeInt(customTagsCount);
    }

    /**
     * Always rebuilds a plain MemberItem, so a parceled subclass instance comes back as its
     * MemberItem part only.
     */
    public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {
        @Override
        public MemberItem createFromParcel(Parcel in) {
            return new MemberItem(in);
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };

    public String getAddressBookIdAndroid() {
        // Null or empty maps to "-1"; any other value, including the default "0", is returned
        // unchanged.
        if (addressBookIdAndroid != null && !addressBookIdAndroid.isEmpty())
            return addressBookIdAndroid;
        return "-1";
    }

    public void setAddressBookIdAndroid(String addressBookIdAndroid) {
        this.addressBookIdAndroid = addressBookIdAndroid;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public ArrayList<String> getInterestTypes() {
        return interestTypes;
    }

    public void setInterestTypes(ArrayList<String> interestTypes) {
        this.interestTypes = interestTypes;
    }

    public Calendar getJoinDate() {
        // Parses joinDate only while no Calendar is cached, so a Calendar stored by setJoinDate
        // wins over the string. The result is null when both are null.
        if (joinDateCalendar == null && joinDate != null) {
            joinDateCalendar = Lib.ApiStringToDate(joinDate);
        }
        return joinDateCalendar;
    }

    /**
     * Only the cached Calendar changes; the joinDate string that Gson and the Parcel carry keeps
     * its previous value.
     */
    public void setJoinDate(Calendar joinDate) {
        this.joinDateCalendar = joinDate;
    }

    public String getMemberHistoryText() {
        return memberHistoryText;
    }

    public void setMemberHistoryText(String memberHistoryText) {
        this.memberHistoryText = memberHistoryText;
    }

    public String getMemberHistoryStatusText() {
        return memberHistoryStatusText;
    }

    public void setMemberHistoryStatusText(String memberHistoryStatusText) {
        this.memberHistoryStatusText = memberHistoryStatusText;
    }

    public String getMemberHistoryDateText() {
        // Builds the text once from the local date part and the local time part joined by a space,
        // then caches it. When the date is null or equals "0000-00-00 00:00", nothing is built and
        // null is returned on each call.
        if (this.memberHistoryDateStr == null && this.memberHistoryDate != null &&
                !this.memberHistoryDate.equals("0000-00-00 00:00")) {
            this.memberHistoryDateStr =
                    Lib.DateTimeStringToLocalPrintable3(this.memberHistoryDate) + " "
                            + Lib.DateTimeStringToLocalTime(this.memberHistoryDate);
        }
        return this.memberHistoryDateStr;
    }

    public String getMemberHistoryDateOnlyText() {
        // Not cached, and returns an empty string rather than null for a missing date or the
        // "0000-00-00 00:00" value, so callers can display it directly.
        if (this.memberHistoryDate != null &&
                !this.memberHistoryDate.equals("0000-00-00 00:00")) {
            return (Lib.DateTimeStringToLocalPrintable3(this.memberHistoryDate));
        } else {
            return "";
        }
    }


    public void setMemberHistoryDateText(String MemberHistoryDateStr) {
        this.memberHistoryDateStr = MemberHistoryDateStr;
    }

    public Calendar getMemberHistoryDateTime() {
        // Same guard as the text getter: the "0000-00-00 00:00" value is never parsed and yields
        // null.
        if (memberHistoryDateTimeCalendar == null && this.memberHistoryDate != null &&
                !this.memberHistoryDate.equals("0000-00-00 00:00")) {
            memberHistoryDateTimeCalendar = Lib.ApiStringToDate(this.memberHistoryDate);
        }
        return memberHistoryDateTimeCalendar;
    }

    public void setMemberHistoryDateTime(Calendar memberHistoryDateTime) {
        this.memberHistoryDateTimeCalendar = memberHistoryDateTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Calendar getReminderScheduleDateTime() {
        // Lazily parses reminderScheduleDate and caches the result; a Calendar set through the
        // setter is returned as stored.
        if (reminderScheduleDateTimeCalendar == null && reminderScheduleDate != null) {
            reminderScheduleDateTimeCalendar = Lib.ApiStringToDate(reminderScheduleDate);
        }
        return reminderScheduleDateTimeCalendar;
    }

    public void setReminderScheduleDateTime(Calendar reminderScheduleDateTime) {
        this.reminderScheduleDateTimeCalendar = reminderScheduleDateTime;
        // Keeps the raw string in step with the Calendar so JSON and the Parcel carry the new
        // reminder. The caller's Calendar object itself is stored, not a copy.
        if (reminderScheduleDateTime != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is, and UTC makes the
            // stored time zone-independent: a Calendar at 14:30 in a UTC+2 zone is stored with a
            // time part of "12:30".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            reminderScheduleDate = sdf.format(reminderScheduleDateTimeCalendar.getTime());
            // Dropping the display cache forces getReminderScheduleDateTimeStr to rebuild it from
            // the new string.
            reminderScheduleDateTimeStr = null;
        } else {
            // With a null Calendar both strings are cleared, so the getters return null for the
            // date and the text alike.
            reminderScheduleDate = null;
            reminderScheduleDateTimeStr = null;
        }
    }

    public String getReminderScheduleDateTimeStr() {
        if (reminderScheduleDateTimeStr == null && reminderScheduleDate != null) {
            // Built once as local date plus a space plus local time, then cached until the
            // reminder changes or the setter replaces it.
            reminderScheduleDateTimeStr =
                    Lib.DateTimeStringToLocalPrintable3(reminderScheduleDate) + " "
                            + Lib.DateTimeStringToLocalTime(reminderScheduleDate);
        }
        return reminderScheduleDateTimeStr;
    }

    public void setReminderScheduleDateTimeStr(String reminderScheduleDateTimeStr) {
        this.reminderScheduleDateTimeStr = reminderScheduleDateTimeStr;
    }

    public int getState() {
        return stateInt;
    }

    public void setState(int state) {
        this.stateInt = state;
    }

    public String getPhotoIVStr() {
        // Refills the default image name when it is null, so callers always get a non-null name.
        if (photoIVStr == null) {
            photoIVStr = "send_view_icon_verify_user.png";
        }
        return photoIVStr;
    }

    public void setPhotoIVStr(String photoIVStr) {
        this.photoIVStr = photoIVStr;
    }

    public ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public int getAttendingInt() {
        return attendingInt;
    }

    public void setAttendingInt(int attendingInt) {
        this.attendingInt = attendingInt;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public ArrayList<Integer> getCustomTags() {
        return customTags;
    }

    public void setCustomTags(ArrayList<Integer> customTags) {
        this.customTags = customTags;
    }

    public ArrayList<EmailsAndPhones> getTelephones() {
        return telephones;
    }

    public void setTelephones(ArrayList<EmailsAndPhones> telephones) {
        this.telephones = telephones;
    }

    public ArrayList<EmailsAndPhones> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<EmailsAndPhones> emails) {
        this.emails = emails;
    }

    public ArrayList<Integer> getCustomTagsSelected() {
        return customTagsSelected;
    }

    public void setCustomTagsSelected(ArrayList<Integer> customTagsSelected) {
        // The list is copied, so later changes to the caller's list do not reach this item; a null
        // argument is stored as null. The getter still returns the internal list itself.
        if (customTagsSelected == null) {
            this.customTagsSelected = null;
        } else {
            this.customTagsSelected = new ArrayList<>(customTagsSelected);
        }
    }

    public void setCampaign(CampaignItem campaign) {
        this.campaign = campaign;
    }

    public CampaignItem getCampaign() {
        return campaign;
    }

    public int getCustomTagsCount() {
        return customTagsCount;
    }

    public void setCustomTagsCount(int customTagsCount) {
        this.customTagsCount = customTagsCount;
    }

    /**
     * Derived from memberId. For example, "42" hashes to 42, and a null or empty id hashes to 0.
     * A non-numeric id uses its string hash. This matches equals, which compares memberId only.
     */
    @Override
    public int hashCode() {
        if (memberId != null && !memberId.isEmpty()) {
            try {
                return Integer.parseInt(memberId);
            } catch (NumberFormatException e) {
                return memberId.hashCode();
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // instanceof lets a MemberSendItem equal a plain MemberItem with the same memberId.
        if (!(o instanceof MemberItem)) {
            return false;
        }
        MemberItem mItem = (MemberItem) o;
        // Two items that both have a null memberId are equal, which agrees with hashCode giving 0
        // for each of them.
        return this.memberId == null ? mItem.memberId == null : this.memberId.equals(mItem.memberId);
    }
}
