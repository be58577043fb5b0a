/*
 * Gson-mapped record of one history entry for a member: its date, status, text, its own id, an
 * editable flag and the member id. The date, status and ids are kept as the raw strings the server
 * sends, so sorting or comparing them as dates or numbers is left to callers.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberHistory {

    @SerializedName("MemberHistoryDate")
    @Expose
    private String memberHistoryDate;
    @SerializedName("MemberHistoryStatus")
    @Expose
    private String memberHistoryStatus;
    @SerializedName("MemberHistoryText")
    @Expose
    private String memberHistoryText;
    @SerializedName("MemberHistoryId")
    @Expose
    private String memberHistoryId;
    /**
     * Editability arrives as an int rather than a boolean, and a missing key leaves it at 0.
     */
    @SerializedName("IsEditable")
    @Expose
    private int isEditable;
    /**
     * The member id is repeated on each entry, so one entry carries its member without the
     * surrounding response.
     */
    @SerializedName("MemberId")
    @Expose
    private String memberId;

    public String getMemberHistoryDate() {
        return memberHistoryDate;
    }

    public void setMemberHistoryDate(String memberHistoryDate) {
        this.memberHistoryDate = memberHistoryDate;
    }

    public String getMemberHistoryStatus() {
        return memberHistoryStatus;
    }

    public void setMemberHistoryStatus(String memberHistoryStatus) {
        this.memberHistoryStatus = memberHistoryStatus;
    }

    public String getMemberHistoryText() {
        return memberHistoryText;
    }

    public void setMemberHistoryText(String memberHistoryText) {
        this.memberHistoryText = memberHistoryText;
    }

    public String getMemberHistoryId() {
        return memberHistoryId;
    }

    public void setMemberHistoryId(String memberHistoryId) {
        this.memberHistoryId = memberHistoryId;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(int isEditable) {
        this.isEditable = isEditable;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

}
