package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat rank (type 114 "Ranks" entries), also built locally for the "all" and "individuals"
 * pseudo groups. Ranks sort by id; the checked flag is the filter state and is not sent.
 */
public class Rank implements Comparable<Rank> {

    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("Text")
    @Expose
    private String text;

    private transient boolean checked;

    public Rank(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(Rank other) {
        return Integer.compare(id, other.id);
    }
}
