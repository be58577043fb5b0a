package com.pridalor.nm.model.trainingprogram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A section of a training program: its id, order, started flag and pages.
 */
public class Sections {

    @Expose
    @SerializedName("SectionUID")
    private Integer sectionId;
    @Expose
    @SerializedName("Sequence")
    private Integer sequence;
    @Expose
    @SerializedName("Started")
    private Integer started;
    @Expose
    @SerializedName("Pages")
    private ArrayList<Pages> pages;

    /**
     * Sorts the pages in place by ascending sequence; a page without a sequence counts as 0.
     */
    public void sortPages() {
        Collections.sort(pages, (o1, o2) -> Integer.compare(
                o1.getSequence() != null ? o1.getSequence() : 0,
                o2.getSequence() != null ? o2.getSequence() : 0));
    }

    public Integer getSectionId() {
        return sectionId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public Integer getStarted() {
        return started;
    }

    public ArrayList<Pages> getPages() {
        return pages;
    }
}
