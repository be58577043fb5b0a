/*
 * Gson model for a category summary with id, title and sequence, all read as strings.
 */
package com.pridalor.nm.model.challenge;

import com.google.gson.annotations.SerializedName;

public class CategoryItem {

    @SerializedName("CategoryId")
    private String categoryId;

    /**
     * Sequence is a String here, unlike the int in CategoriesItem, so ordering by it needs parsing
     * first.
     */
    @SerializedName("Sequence")
    private String sequence;

    @SerializedName("Title")
    private String title;

    public String getCategoryId(){
        return categoryId;
    }

    public String getTitle(){
        return title;
    }

    public String getSequence(){
        return sequence;
    }
}
