/*
 * Gson model for one challenge category, holding its id, title, display sequence and challenges.
 * Categories sort by sequence through compareTo, and the copy constructor rebuilds the challenge
 * list so a copy can be edited without changing the source list.
 */
package com.pridalor.nm.model.challenge;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoriesItem implements Comparable<CategoriesItem>{

    @SerializedName("CategoryId")
    private String categoryId;

    @SerializedName("Challenges")
    private List<ChallengesItem> challenges;

    @SerializedName("Title")
    private String title;

    @SerializedName("Sequence")
    private int sequence;

    public String getCategoryId(){
        return categoryId;
    }

    public List<ChallengesItem> getChallenges(){
        return challenges;
    }

    public String getTitle(){
        return title;
    }

    public int getSequence(){
        return sequence;
    }

    /**
     * Orders ascending by sequence: sequences 2 and 5 give 2 - 5 = -3, so the first sorts ahead; a
     * null argument returns -1, placing this item before it.
     */
    @Override
    public int compareTo(CategoriesItem o) {
        if (o == null) {
            return -1;
        }
        return sequence - o.sequence;
    }

    /**
     * Copies the fields and wraps each challenge in a new ChallengesItem, so adding or removing
     * items in the copy's list leaves the source intact; a source with a null challenge list
     * throws NullPointerException in the loop.
     */
    public CategoriesItem(CategoriesItem categoriesItem) {
        this.categoryId = categoriesItem.getCategoryId();
        this.challenges = new ArrayList<>();
        for (ChallengesItem challenge : categoriesItem.getChallenges()) {
            this.challenges.add(new ChallengesItem(challenge));
        }
        this.title = categoriesItem.getTitle();
        this.sequence = categoriesItem.getSequence();
    }
}
