package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category or status filter of the My Day list: the id sent back as the filter, its label and
 * icon URL.
 */
public class TaskFilters {

    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("Label")
    @Expose
    private Label label;
    @SerializedName("Icon")
    @Expose
    private String icon;

    public int getId() {
        return id;
    }

    public Label getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }
}
