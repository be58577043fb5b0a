/*
 * Holds a progress bar description read from JSON by Gson: layout and font settings for each
 * platform, the current step, the total step count and a list of coloured sections. Sections are
 * not kept in any order on their own, so callers must call sortSections to order them by start
 * step, and getSections hands back the stored list itself. Every field is a boxed type, so a key
 * missing from the JSON leaves its field null and the getter returns null rather than zero.
 */
package com.pridalor.nm.view.trainingprogram.model.progressbar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ProgressBarModel {

    /**
     * Read from the JSON key ComponentUID as a String here, while Quiz maps the same key to an
     * int.
     */
    @SerializedName("ComponentUID")
    @Expose
    private String componentId;
    @SerializedName("Sequence")
    @Expose
    private Long sequence;
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("TextFontAndroid")
    @Expose
    private String textFontAndroid;
    @SerializedName("TextFontSizeAndroid")
    @Expose
    private Integer textFontSizeAndroid;
    @SerializedName("TextFontIphone")
    @Expose
    private String textFontIphone;
    @SerializedName("TextFontSizeIphone")
    @Expose
    private Integer textFontSizeIphone;
    @SerializedName("WidthPercent")
    @Expose
    private Integer widthPercent;
    @SerializedName("TopOffsetIphone")
    @Expose
    private Integer topOffsetIphone;
    @SerializedName("BottomOffsetIphone")
    @Expose
    private String bottomOffsetIphone;
    @SerializedName("TopOffsetAndroid")
    @Expose
    private Integer topOffsetAndroid;
    @SerializedName("BottomOffsetAndroid")
    @Expose
    private Integer bottomOffsetAndroid;
    /**
     * Bound to the JSON key CurrentStep even though it is named currentPage; getCurrentPage and
     * setCurrentPage read and write it.
     */
    @SerializedName("CurrentStep")
    @Expose
    private Integer currentPage;
    @SerializedName("TextColor")
    @Expose
    private String textColor;

    @SerializedName("TotalSteps")
    private Integer totalSteps;

    /**
     * Null when the JSON has no Sections key; sortSections needs it to be set.
     */
    @SerializedName("Sections")
    @Expose
    private List<Section> sections = null;
    private Integer xCloudDialog;

    public Integer getBottomOffsetAndroid() {
        return bottomOffsetAndroid;
    }

    public void setBottomOffsetAndroid(Integer bottomOffsetAndroid) {
        this.bottomOffsetAndroid = bottomOffsetAndroid;
    }

    public String getBottomOffsetIphone() {
        return bottomOffsetIphone;
    }

    public void setBottomOffsetIphone(String bottomOffsetIphone) {
        this.bottomOffsetIphone = bottomOffsetIphone;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Integer getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(Integer totalSteps) {
        this.totalSteps = totalSteps;
    }

    /**
     * Returns the stored list, which is unsorted unless sortSections has run; changes made through
     * the returned list change this model.
     */
    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public String getTextFontAndroid() {
        return textFontAndroid;
    }

    public void setTextFontAndroid(String textFontAndroid) {
        this.textFontAndroid = textFontAndroid;
    }

    public String getTextFontIphone() {
        return textFontIphone;
    }

    public void setTextFontIphone(String textFontIphone) {
        this.textFontIphone = textFontIphone;
    }

    public Integer getTextFontSizeAndroid() {
        return textFontSizeAndroid;
    }

    public void setTextFontSizeAndroid(Integer textFontSizeAndroid) {
        this.textFontSizeAndroid = textFontSizeAndroid;
    }

    public Integer getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public void setTextFontSizeIphone(Integer textFontSizeIphone) {
        this.textFontSizeIphone = textFontSizeIphone;
    }

    public Integer getTopOffsetAndroid() {
        return topOffsetAndroid;
    }

    public void setTopOffsetAndroid(Integer topOffsetAndroid) {
        this.topOffsetAndroid = topOffsetAndroid;
    }

    public Integer getTopOffsetIphone() {
        return topOffsetIphone;
    }

    public void setTopOffsetIphone(Integer topOffsetIphone) {
        this.topOffsetIphone = topOffsetIphone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(Integer widthPercent) {
        this.widthPercent = widthPercent;
    }

    /**
     * Sorts the stored list in place by ascending startStep using Integer.compareTo, so start
     * steps 5, 1 and 3 become 1, 3, 5. Both sections and every startStep in it must be non-null,
     * because sorting a null list or comparing a null startStep throws NullPointerException.
     * Sections with equal start steps keep their relative order.
     */
    public void sortSections() {
        Collections.sort(sections, (section, section1) -> section.getStartStep().compareTo(section1.getStartStep()));
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
