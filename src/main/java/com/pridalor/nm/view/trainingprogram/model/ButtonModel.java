/*
 * Carries the settings of one button as Gson reads them from JSON. The settings are label text
 * with per-platform font, colour, width and offsets, a target page uid under "GotoPageUID", and
 * optional close-info and restart-training values with three confirmation texts. There are also
 * complete and not-complete variants of text, colour and icon for the area above the button,
 * alongside a list of quiz ids. Boxed Integer fields read as null when their key is absent,
 * primitive ones as 0. Several fields expose only a getter, so they are filled solely by
 * deserialization.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson assigns the fields by reflection, so none are declared final, even those that have no
 * setter.
 */
@SuppressWarnings("CanBeFinal")
public class ButtonModel {

    /**
     * Boxed, so a button whose JSON lacks "CloseInfo" holds null rather than 0.
     */
    @Expose
    @SerializedName("CloseInfo")
    private Integer closeInfo;

    /**
     * Held as a string, the same type goToPageById in TrainingProgramFragmentListener accepts;
     * null when the key is absent.
     */
    @Expose
    @SerializedName("GotoPageUID")
    private String goToPage;

    @Expose
    @SerializedName("MustCompleteQuizIds")
    private ArrayList<Integer> MustCompleteQuizIds;

    @Expose
    @SerializedName("AboveTextNotCompleteIcon")
    private String aboveTextNotCompleteIcon;

    @Expose
    @SerializedName("AboveTextCompleteText")
    private String aboveTextCompleteText;

    @Expose
    @SerializedName("AboveTextCompleteTextColor")
    private String aboveTextCompleteTextColor;

    @Expose
    @SerializedName("AboveTextNotCompleteText")
    private String aboveTextNotCompleteText;

    @Expose
    @SerializedName("AboveTextNotCompleteTextColor")
    private String aboveTextNotCompleteTextColor;

    @Expose
    @SerializedName("AboveTextCompleteIcon")
    private String aboveTextCompleteIcon;

    /**
     * These two keys begin with a lower-case letter while every other key here is capitalised;
     * Gson matches keys case-sensitively, so the JSON must use exactly this spelling. Both are
     * boxed, so an absent size reads as null.
     */
    @Expose
    @SerializedName("aboveTextNotCompleteIconWidth")
    private Integer aboveTextNotCompleteIconWidth;

    @Expose
    @SerializedName("aboveTextNotCompleteIconHeight")
    private Integer aboveTextNotCompleteIconHeight;

    /**
     * Read as a String here, while EditTextModel reads the same "ComponentUID" key into an int.
     */
    @Expose
    @SerializedName("ComponentUID")
    private String componentId;

    @Expose
    @SerializedName("TextColor")
    private String textColor;

    @Expose
    @SerializedName("OutlineColor")
    private String outlineColor;

    /**
     * Boxed like closeInfo, so null marks an absent "RestartTraining" key.
     */
    @Expose
    @SerializedName("RestartTraining")
    private Integer restartTraining;

    /**
     * The three confirmation texts have getters but no setters, so only deserialization fills
     * them.
     */
    @Expose
    @SerializedName("RestartTrainingConfirmText")
    private String restartTrainingConfirmText;

    @Expose
    @SerializedName("RestartTrainingConfirmYesText")
    private String restartTrainingConfirmYesText;

    @Expose
    @SerializedName("RestartTrainingConfirmNoText")
    private String restartTrainingConfirmNoText;

    /**
     * Primitive, so a button without "Sequence" gets 0.
     */
    @Expose
    @SerializedName("Sequence")
    private int sequence;

    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("Text")
    private String text;

    @Expose
    @SerializedName("TextFontAndroid")
    private String textFontAndroid;

    @Expose
    @SerializedName("TextFontSizeAndroid")
    private int textFontSizeAndroid;

    @Expose
    @SerializedName("TextFontIphone")
    private String textFontIphone;

    /**
     * The iPhone font size is a string here, while the iPhone offsets below are ints, unlike
     * Answer and ImageModel, which keep those offsets as strings.
     */
    @Expose
    @SerializedName("TextFontSizeIphone")
    private String textFontSizeIphone;

    @Expose
    @SerializedName("WidthPercent")
    private int widthPercent;

    @Expose
    @SerializedName("TopOffsetIphone")
    private int topOffsetIphone;

    @Expose
    @SerializedName("BottomOffsetIphone")
    private int bottomOffsetIphone;

    @Expose
    @SerializedName("TopOffsetAndroid")
    private int topOffsetAndroid;

    @Expose
    @SerializedName("BottomOffsetAndroid")
    private int bottomOffsetAndroid;

    @Expose
    @SerializedName("BackgroundColor")
    private String backgroundColor;

    @Expose
    @SerializedName("Justification")
    private String justification;

    public Integer getAboveTextNotCompleteIconHeight() {
        return aboveTextNotCompleteIconHeight;
    }

    public void setAboveTextNotCompleteIconHeight(Integer aboveTextNotCompleteIconHeight) {
        this.aboveTextNotCompleteIconHeight = aboveTextNotCompleteIconHeight;
    }

    public Integer getAboveTextNotCompleteIconWidth() {
        return aboveTextNotCompleteIconWidth;
    }

    public void setAboveTextNotCompleteIconWidth(Integer aboveTextNotCompleteIconWidth) {
        this.aboveTextNotCompleteIconWidth = aboveTextNotCompleteIconWidth;
    }

    public String getAboveTextNotCompleteText() {
        return aboveTextNotCompleteText;
    }

    public void setAboveTextNotCompleteText(String aboveTextNotCompleteText) {
        this.aboveTextNotCompleteText = aboveTextNotCompleteText;
    }

    public String getAboveTextCompleteIcon() {
        return aboveTextCompleteIcon;
    }

    public void setAboveTextCompleteIcon(String aboveTextCompleteIcon) {
        this.aboveTextCompleteIcon = aboveTextCompleteIcon;
    }

    public String getAboveTextCompleteTextColor() {
        return aboveTextCompleteTextColor;
    }

    public void setAboveTextCompleteTextColor(String aboveTextCompleteTextColor) {
        this.aboveTextCompleteTextColor = aboveTextCompleteTextColor;
    }

    public String getAboveTextNotCompleteIcon() {
        return aboveTextNotCompleteIcon;
    }

    public void setAboveTextNotCompleteIcon(String aboveTextNotCompleteIcon) {
        this.aboveTextNotCompleteIcon = aboveTextNotCompleteIcon;
    }

    public String getAboveTextNotCompleteTextColor() {
        return aboveTextNotCompleteTextColor;
    }

    public void setAboveTextNotCompleteTextColor(String aboveTextNotCompleteTextColor) {
        this.aboveTextNotCompleteTextColor = aboveTextNotCompleteTextColor;
    }

    public String getAboveTextCompleteText() {
        return aboveTextCompleteText;
    }

    public void setAboveTextCompleteText(String aboveTextCompleteText) {
        this.aboveTextCompleteText = aboveTextCompleteText;
    }

    public Integer getCloseInfo() {
        return closeInfo;
    }

    public void setCloseInfo(Integer closeInfo) {
        this.closeInfo = closeInfo;
    }

    public String getGoToPage() {
        return goToPage;
    }

    public void setGoToPage(String goToPage) {
        this.goToPage = goToPage;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this model.
     */
    public ArrayList<Integer> getMustCompleteQuizIds() {
        return MustCompleteQuizIds;
    }

    public void setMustCompleteQuizIds(ArrayList<Integer> mustCompleteQuizIds) {
        this.MustCompleteQuizIds = mustCompleteQuizIds;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextFontAndroid() {
        return textFontAndroid;
    }

    public void setTextFontAndroid(String textFontAndroid) {
        this.textFontAndroid = textFontAndroid;
    }

    public int getTextFontSizeAndroid() {
        return textFontSizeAndroid;
    }

    public void setTextFontSizeAndroid(int textFontSizeAndroid) {
        this.textFontSizeAndroid = textFontSizeAndroid;
    }

    public String getTextFontIphone() {
        return textFontIphone;
    }

    public void setTextFontIphone(String textFontIphone) {
        this.textFontIphone = textFontIphone;
    }

    public String getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public void setTextFontSizeIphone(String textFontSizeIphone) {
        this.textFontSizeIphone = textFontSizeIphone;
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(int widthPercent) {
        this.widthPercent = widthPercent;
    }

    public int getTopOffsetIphone() {
        return topOffsetIphone;
    }

    public void setTopOffsetIphone(int topOffsetIphone) {
        this.topOffsetIphone = topOffsetIphone;
    }

    public int getBottomOffsetIphone() {
        return bottomOffsetIphone;
    }

    public void setBottomOffsetIphone(int bottomOffsetIphone) {
        this.bottomOffsetIphone = bottomOffsetIphone;
    }

    public int getTopOffsetAndroid() {
        return topOffsetAndroid;
    }

    public void setTopOffsetAndroid(int topOffsetAndroid) {
        this.topOffsetAndroid = topOffsetAndroid;
    }

    public int getBottomOffsetAndroid() {
        return bottomOffsetAndroid;
    }

    public void setBottomOffsetAndroid(int bottomOffsetAndroid) {
        this.bottomOffsetAndroid = bottomOffsetAndroid;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public Integer getRestartTraining() {
        return restartTraining;
    }

    public void setRestartTraining(Integer restartTraining) {
        this.restartTraining = restartTraining;
    }

    public String getRestartTrainingConfirmText() {
        return restartTrainingConfirmText;
    }

    public String getRestartTrainingConfirmYesText() {
        return restartTrainingConfirmYesText;
    }

    public String getRestartTrainingConfirmNoText() {
        return restartTrainingConfirmNoText;
    }

    /**
     * outlineColor and justification, like the restart texts, can be read but not set from Java
     * code.
     */
    public String getOutlineColor() { return outlineColor; }

    public String getJustification() {
        return justification;
    }
}
