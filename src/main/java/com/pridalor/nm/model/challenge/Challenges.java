/*
 * Gson root holding the "Categories" array; the list is null when that key is absent.
 */
package com.pridalor.nm.model.challenge;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Challenges {

    @SerializedName("Categories")
    private List<CategoriesItem> categories;

    public List<CategoriesItem> getCategories(){
        return categories;
    }
}
