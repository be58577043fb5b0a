/*
 * Holds the ranks, the chat members, an Object-typed list and three int counters. The constructor
 * sets all of them at once, and the setters can replace each one later. Lists are kept by
 * reference, so changes made by whoever built them show through the getters, and callers who
 * change a returned list change the list held here.
 */
package com.pridalor.nm.model;

import com.pridalor.nm.model.rest.response.Rank;

import java.util.ArrayList;

public class MembersInfo {
    private ArrayList<Rank> ranks = null;
    private ArrayList<ChatMember> memberList = null;
    /**
     * Typed as Object so one list can mix element types; readers must check each element's type
     * before casting it.
     */
    private ArrayList<Object> memberListWithAlphabet = null;
    /**
     * These initial zeros never survive, because the only constructor overwrites all three
     * counters.
     */
    private int maxIndex = 0;
    private int maxLevel = 0;
    private int memberCount = 0;

    public MembersInfo(ArrayList<Rank> ranks, ArrayList<ChatMember> memberList, ArrayList<Object> memberListWithAlphabet,
                       int maxIndex, int maxLevel, int memberCount) {
        this.ranks = ranks;
        this.memberList = memberList;
        this.memberListWithAlphabet = memberListWithAlphabet;
        this.maxIndex = maxIndex;
        this.maxLevel = maxLevel;
        this.memberCount = memberCount;
    }

    public ArrayList<Rank> getRanks() {
        return ranks;
    }

    public void setRanks(ArrayList<Rank> ranks) {
        this.ranks = ranks;
    }

    public ArrayList<Object> getMemberListWithAlphabet() {
        return memberListWithAlphabet;
    }

    public void setMemberListWithAlphabet(ArrayList<Object> memberListWithAlphabet) {
        this.memberListWithAlphabet = memberListWithAlphabet;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public ArrayList<ChatMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<ChatMember> memberList) {
        this.memberList = memberList;
    }
}
