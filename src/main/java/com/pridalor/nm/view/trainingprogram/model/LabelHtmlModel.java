/*
 * Holds one text label that Gson reads from JSON, with its text, color, justification, fonts,
 * width and per-platform offsets and paddings. Gson fills the fields by reflection through their
 * serialized names. Justification is the only value with a setter; every other value can only be
 * read after parsing.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.SerializedName;

public class LabelHtmlModel {

    @SerializedName("ComponentUID")
    private int componentUID;
    @SerializedName("Sequence")
    private int sequence;
    @SerializedName("Type")
    private String type;
    @SerializedName("Text")
    private String text;
    @SerializedName("TextFontAndroid")
    private String textFontAndroid;
    /**
     * Both font sizes are Strings here. Gson reads a numeric JSON value into them as its text
     * form, so the caller must parse it before using it as a number.
     */
    @SerializedName("TextFontSizeAndroid")
    private String textFontSizeAndroid;
    @SerializedName("TextFontIphone")
    private String textFontIphone;
    @SerializedName("TextFontSizeIphone")
    private String textFontSizeIphone;
    @SerializedName("WidthPercent")
    private int widthPercent;
    @SerializedName("Justification")
    private String justification;
    @SerializedName("TopOffsetIphone")
    private String topOffsetIphone;
    @SerializedName("BottomOffsetIphone")
    private String bottomOffsetIphone;
    @SerializedName("TopOffsetAndroid")
    private int topOffsetAndroid;
    @SerializedName("BottomOffsetAndroid")
    private int bottomOffsetAndroid;
    @SerializedName("LeftPaddingIphone")
    private int leftPaddingIphone;
    @SerializedName("LeftPaddingAndroid")
    private int leftPaddingAndroid;
    @SerializedName("RightPaddingIphone")
    private int rightPaddingIphone;
    @SerializedName("RightPaddingAndroid")
    private int rightPaddingAndroid;
    @SerializedName("TopPaddingIphone")
    private int topPaddingIphone;
    @SerializedName("TopPaddingAndroid")
    private int topPaddingAndroid;
    @SerializedName("BottomPaddingIphone")
    private int bottomPaddingIphone;
    @SerializedName("BottomPaddingAndroid")
    private int bottomPaddingAndroid;
    @SerializedName("TextColor")
    private String textColor;

    public int getLeftPaddingIphone() {
        return leftPaddingIphone;
    }

    public int getBottomPaddingAndroid() {
        return bottomPaddingAndroid;
    }

    public String getTextFontIphone() {
        return textFontIphone;
    }

    /**
     * Boxes the int field, so the Integer returned is never null, and a missing JSON key yields 0
     * rather than null. getWidthPercent and getBottomOffsetAndroid behave the same way.
     */
    public Integer getTopOffsetAndroid() {
        return topOffsetAndroid;
    }

    public int getRightPaddingAndroid() {
        return rightPaddingAndroid;
    }

    public Integer getWidthPercent() {
        return widthPercent;
    }

    public String getBottomOffsetIphone() {
        return bottomOffsetIphone;
    }

    public String getTextFontAndroid() {
        return textFontAndroid;
    }

    public String getTopOffsetIphone() {
        return topOffsetIphone;
    }

    public String getText() {
        return text;
    }

    public int getSequence() {
        return sequence;
    }

    public int getLeftPaddingAndroid() {
        return leftPaddingAndroid;
    }

    public String getTextFontSizeIphone() {
        return textFontSizeIphone;
    }

    public String getTextFontSizeAndroid() {
        return textFontSizeAndroid;
    }

    public int getTopPaddingIphone() {
        return topPaddingIphone;
    }

    public int getBottomPaddingIphone() {
        return bottomPaddingIphone;
    }

    public String getType() {
        return type;
    }

    public int getComponentUID() {
        return componentUID;
    }

    public int getRightPaddingIphone() {
        return rightPaddingIphone;
    }

    public int getTopPaddingAndroid() {
        return topPaddingAndroid;
    }

    public String getTextColor() {
        return textColor;
    }

    public Integer getBottomOffsetAndroid() {
        return bottomOffsetAndroid;
    }

    public String getJustification() {
        return justification;
    }

    /**
     * Justification is the only value callers can replace after parsing.
     */
    public void setJustification(String justification) {
        this.justification = justification;
    }
}
