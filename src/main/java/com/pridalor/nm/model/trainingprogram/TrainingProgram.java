/*
 * Gson-parsed training program holding its sections, lock colour settings, display flags and an
 * optional alert; sort reorders the section list in place.
 */
package com.pridalor.nm.model.trainingprogram;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class TrainingProgram {

    /**
     * Flags are Integer rather than boolean, so they are null when the JSON omits them, and
     * unboxing such a value into an int throws NullPointerException.
     */
    @Expose
    @SerializedName("HasProgressIndicatorDots")
    private Integer hasProgressIndicatorDots;
    @Expose
    @SerializedName("IsFullScreen")
    private Integer isFullScreen;
    @Expose
    @SerializedName("ProgramUID")
    private Integer  programId;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Sections")
    private ArrayList<Sections> sections;
    @Expose
    @SerializedName("PageLockColor")
    private String pageLockColor;
    /**
     * A primitive float, so an absent key leaves it at 0, unlike the Integer fields.
     */
    @Expose
    @SerializedName("PageLockColorAlpha")
    private float pageLockColorAlpha;
    @Expose
    @SerializedName("Started")
    private Integer started;
    @Expose
    @SerializedName("Alert")
    private Alert alert;

    /**
     * Sorts sections in place by ascending sequence using compareTo on each section's sequence;
     * the sort is stable, so sections with equal sequence keep their JSON order, and sequences 3,
     * 1, 2 become 1, 2, 3. sections must be non-null.
     */
    public void sort() {

        Collections.sort(sections, (o1, o2) -> o1.getSequence().compareTo(o2.getSequence()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getProgramId() {
        return programId;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public ArrayList<Sections> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Sections> sections) {
        this.sections = sections;
    }

    public String getPageLockColor() {
        return pageLockColor;
    }

    public void setPageLockColor(String pageLockColor) {
        this.pageLockColor = pageLockColor;
    }

    public float getPageLockColorAlpha() {
        return pageLockColorAlpha;
    }

    public void setPageLockColorAlpha(float pageLockColorAlpha) {
        this.pageLockColorAlpha = pageLockColorAlpha;
    }

    public Integer getStarted() {
        return started;
    }

    public void setStarted(Integer started) {
        this.started = started;
    }

    public Alert getAlert() {
        return alert;
    }

    public Integer getIsFullScreen() {
        return isFullScreen;
    }


    public Integer getHasProgressIndicatorDots() {
        return hasProgressIndicatorDots;
    }
}
