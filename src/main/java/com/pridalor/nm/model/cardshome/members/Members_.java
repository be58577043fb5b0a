/*
 * Gson-bound model for a members card: a "Footer" object, a "Members" list of MemberItem and a
 * "ProspectStates" list, each filled from the JSON key in its @SerializedName. Missing keys leave
 * the fields null. The setters store the given lists by reference and the getters return them the
 * same way, so changes to a returned list show in this object.
 */
package com.pridalor.nm.model.cardshome.members;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.FooterCards;
import com.pridalor.nm.model.MemberItem;

import java.util.ArrayList;

public class Members_ {

    @SerializedName("Footer")
    @Expose
    private FooterCards footer;

    @SerializedName("Members")
    @Expose
    private ArrayList<MemberItem> members = null;
    @SerializedName("ProspectStates")
    @Expose
    private ArrayList<com.pridalor.nm.model.ProspectState> prospectStates = null;

    public FooterCards getFooter() {
        return footer;
    }

    public void setFooter(FooterCards footer) {
        this.footer = footer;
    }

    public ArrayList<MemberItem> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MemberItem> members) {
        this.members = members;
    }

    public ArrayList<com.pridalor.nm.model.ProspectState> getProspectStates() {
        return prospectStates;
    }

    public void setProspectStates(ArrayList<com.pridalor.nm.model.ProspectState> prospectStates) {
        this.prospectStates = prospectStates;
    }

}
