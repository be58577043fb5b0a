/*
 * Gson-mapped reply carrying one MemberHistory entry under the "MemberHistory" key; the entry
 * stays null when that key is absent.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberUpdatedHistoriesResponse extends MessageResponse {

    @SerializedName("MemberHistory")
    @Expose
    private MemberHistory memberHistory;

    public MemberHistory getMemberHistory() {
        return memberHistory;
    }

    public void setMemberHistory(MemberHistory memberHistory) {
        this.memberHistory = memberHistory;
    }
}
