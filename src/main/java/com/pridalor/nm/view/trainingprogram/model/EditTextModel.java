/*
 * Describes one text-entry component as Gson maps it from JSON. It holds the initial text, font
 * and text colour, background colour and justification, a width percentage, and vertical offsets
 * for each platform. It also carries Android padding on all four sides and a TextFieldMember name.
 * Every field has a matching getter and setter, so the model can come from JSON or be filled in
 * code. All numeric fields are primitive ints, so a missing numeric key reads as 0 rather than
 * null.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditTextModel {

    /**
     * A missing "Sequence" key gives 0, which ties with any other component that also lacks one.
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
     * An int here, while Answer and ButtonModel keep the iPhone font size as a string.
     */
    @Expose
    @SerializedName("TextFontSizeIphone")
    private int textFontSizeIphone;

    @Expose
    @SerializedName("WidthPercent")
    private int widthPercent;

    /**
     * Unlike Answer and ImageModel, the iPhone offsets in this model are ints, matching the
     * Android ones.
     */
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

    /**
     * An int under "ComponentUID", the key ButtonModel and ImageModel read as a String; the int
     * matches the componentId parameter of ClickComponentListener.onTextChangedFieldText.
     */
    @Expose
    @SerializedName("ComponentUID")
    private int componentId;

    @Expose
    @SerializedName("Justification")
    private String justification;

    /**
     * Read from the same "TextFieldMember" key as Answer's field of that name and kept as a plain
     * string.
     */
    @Expose
    @SerializedName("TextFieldMember")
    private String textFieldMember;

    /**
     * Padding exists only for Android; the iPhone side has offsets but no padding fields. Each
     * value is 0 when its key is absent.
     */
    @Expose
    @SerializedName("BottomPaddingAndroid")
    private int bottomPaddingAndroid;

    @Expose
    @SerializedName("LeftPaddingAndroid")
    private int leftPaddingAndroid;

    @Expose
    @SerializedName("RightPaddingAndroid")
    private int rightPaddingAndroid;

    @Expose
    @SerializedName("TopPaddingAndroid")
    private int topPaddingAndroid;

    /**
     * The text colour is kept as the raw string from "TextColor", as in the other models.
     */
    @Expose
    @SerializedName("TextColor")
    private String textColor;

    public String getTextFieldMember() {
        return textFieldMember;
    }

    public void setTextFieldMember(String textFieldMember) {
        this.textFieldMember = textFieldMember;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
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

    public int getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public void setTextFontSizeIphone(int textFontSizeIphone) {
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

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public int getBottomPaddingAndroid() {
        return bottomPaddingAndroid;
    }

    public void setBottomPaddingAndroid(int bottomPaddingAndroid) {
        this.bottomPaddingAndroid = bottomPaddingAndroid;
    }

    public int getLeftPaddingAndroid() {
        return leftPaddingAndroid;
    }

    public void setLeftPaddingAndroid(int leftPaddingAndroid) {
        this.leftPaddingAndroid = leftPaddingAndroid;
    }

    public int getRightPaddingAndroid() {
        return rightPaddingAndroid;
    }

    public void setRightPaddingAndroid(int rightPaddingAndroid) {
        this.rightPaddingAndroid = rightPaddingAndroid;
    }

    public int getTopPaddingAndroid() {
        return topPaddingAndroid;
    }

    public void setTopPaddingAndroid(int topPaddingAndroid) {
        this.topPaddingAndroid = topPaddingAndroid;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

}
