/*
 * Gson-mapped record of a category that holds its name, a hide-rows value and a restricted value,
 * all as strings.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("CategoryName")
    @Expose
    private String categoryName;
    /**
     * CategoryHideRows and Restricted are kept as raw strings, so any numeric or boolean reading
     * of them is left to the caller.
     */
    @SerializedName("CategoryHideRows")
    @Expose
    private String categoryHideRows;
    @SerializedName("Restricted")
    @Expose
    private String restricted;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryHideRows() {
        return categoryHideRows;
    }

    public void setCategoryHideRows(String categoryHideRows) {
        this.categoryHideRows = categoryHideRows;
    }

    public String getRestricted() {
        return restricted;
    }

    public void setRestricted(String restricted) {
        this.restricted = restricted;
    }
}
