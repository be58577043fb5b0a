/*
 * Holds one answer option as Gson maps it from JSON keys such as "ComponentQuizQuestionAnswerUID",
 * with text, colour, font, width and offset settings for both Android and iPhone layouts. The one
 * boxed field, checked, reads as null when its key is absent, while the primitive ints fall back
 * to 0. Answers compare by their sequence number, so Collections.sort on a list of them puts them
 * in ascending sequence order. Each field has a matching getter and setter, so an answer can come
 * from JSON or be filled in code.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer implements Comparable<Answer> {

    /**
     * The textFieldMember accessors sit above the field declarations; the value comes from the
     * "TextFieldMember" key.
     */
    public String getTextFieldMember() {
        return textFieldMember;
    }

    public void setTextFieldMember(String textFieldMember) {
        this.textFieldMember = textFieldMember;
    }

    /**
     * Boxed Integer, so it stays null when the JSON has no "Checked" key, unlike the int fields,
     * which take 0 in that case.
     */
    @Expose
    @SerializedName("Checked")
    private Integer checked;

    /**
     * Filled from "ComponentQuizQuestionAnswerUID", not the "ComponentUID" key the other models
     * read, and held as an int, so an absent key leaves 0.
     */
    @Expose
    @SerializedName("ComponentQuizQuestionAnswerUID")
    private int componentId;

    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("Sequence")
    private int sequence;

    @Expose
    @SerializedName("Text")
    private String text;

    /**
     * Kept as the raw string from "Correct"; nothing in this class turns it into a boolean.
     */
    @Expose
    @SerializedName("Correct")
    private String correct;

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
     * The iPhone font size and offsets are strings here while the Android size and offsets are
     * ints, so values cannot be copied between the two sets without conversion.
     */
    @Expose
    @SerializedName("TextFontSizeIphone")
    private String textFontSizeIphone;

    @Expose
    @SerializedName("WidthPercent")
    private int widthPercent;

    @Expose
    @SerializedName("TopOffsetIphone")
    private String topOffsetIphone;

    @Expose
    @SerializedName("BottomOffsetIphone")
    private String bottomOffsetIphone;

    @Expose
    @SerializedName("TopOffsetAndroid")
    private int topOffsetAndroid;

    @Expose
    @SerializedName("BottomOffsetAndroid")
    private int bottomOffsetAndroid;

    @Expose
    @SerializedName("Justification")
    private String justification;

    @Expose
    @SerializedName("PostText")
    private String postText;

    @Expose
    @SerializedName("TextFieldMember")
    private String textFieldMember;

    @Expose
    @SerializedName("TextColor")
    private String textColor;

    /**
     * Sorts ascending by sequence: an answer with sequence 2 against one with 5 gives 2 - 5 = -3,
     * so the 2 comes first; equal sequences give 0, and Collections.sort, being stable, keeps such
     * answers in their input order.
     */
    @Override
    public int compareTo(Answer another) {
        return this.sequence - another.sequence;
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

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public Integer getChecked() {
        return checked;
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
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

    public String getTopOffsetIphone() {
        return topOffsetIphone;
    }

    public void setTopOffsetIphone(String topOffsetIphone) {
        this.topOffsetIphone = topOffsetIphone;
    }

    public String getBottomOffsetIphone() {
        return bottomOffsetIphone;
    }

    public void setBottomOffsetIphone(String bottomOffsetIphone) {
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

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

}
