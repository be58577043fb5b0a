/*
 * Gson-mapped reply that lists history entries for one member, whose id is given once for the
 * whole list.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.HistoryItem;

import java.util.ArrayList;

public class MemberHistoriesResponse extends MessageResponse {

    /**
     * Entries are built as HistoryItem, not as MemberHistory. The list stays null, not empty, when
     * the key is absent.
     */
    @SerializedName("MemberHistories")
    @Expose
    private ArrayList<HistoryItem> memberHistories = null;
    @SerializedName("MemberId")
    @Expose
    private String memberId;

    public ArrayList<HistoryItem> getMemberHistories() {
        return memberHistories;
    }

    public void setMemberHistories(ArrayList<HistoryItem> memberHistories) {
        this.memberHistories = memberHistories;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
