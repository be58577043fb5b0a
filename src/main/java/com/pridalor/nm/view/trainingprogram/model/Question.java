/*
 * Holds one quiz question as read from JSON by Gson, with each field bound to the key in its
 * @SerializedName and the styling values kept apart for Android and iPhone. Questions order
 * themselves by sequence through compareTo, which is how Quiz sorts its list. The answers list is
 * kept in Answer's natural order by sorting it in place whenever it is set or read.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class Question implements Comparable<Question>{

    @SerializedName("ComponentQuizQuestionUID")
    @Expose
    private String componentId;
    @SerializedName("Sequence")
    @Expose
    private int sequence;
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
    private int textFontSizeAndroid;
    @SerializedName("TextFontIphone")
    @Expose
    private String textFontIphone;
    @SerializedName("TextFontSizeIphone")
    @Expose
    private String textFontSizeIphone;
    @SerializedName("WidthPercent")
    @Expose
    private int widthPercent;
    @SerializedName("TopOffsetIphone")
    @Expose
    private String topOffsetIphone;
    @SerializedName("BottomOffsetIphone")
    @Expose
    private String bottomOffsetIphone;
    @SerializedName("TopOffsetAndroid")
    @Expose
    private int topOffsetAndroid;
    @SerializedName("BottomOffsetAndroid")
    @Expose
    private int bottomOffsetAndroid;
    @SerializedName("Justification")
    @Expose
    private String justification;
    @SerializedName("TextColor")
    @Expose
    private String textColor;
    /**
     * Stays null when the JSON has no Answers key; getAnswers and setAnswers both skip sorting in
     * that case and pass the null through.
     */
    @SerializedName("Answers")
    @Expose
    private ArrayList<Answer> answers = null;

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

    /**
     * Gson fills this field by reflection without calling setAnswers, so this sort is what puts
     * deserialized answers in order. Collections.sort reorders the stored list itself, so every
     * caller holding the returned list sees the sorted order, and each call sorts the list again.
     */
    public ArrayList<Answer> getAnswers() {
        if (answers != null) {
            Collections.sort(answers);
        }
        return answers;
    }

    /**
     * Sorts the caller's list in place and then stores that same list, so the caller's reference
     * is reordered too, and later changes the caller makes to it show up here until the next
     * getAnswers call sorts it again.
     */
    public void setAnswers(ArrayList<Answer> answers) {
        if (answers != null) {
            Collections.sort(answers);
        }
        this.answers = answers;
    }

    /**
     * Orders ascending by sequence: the difference is negative when this question comes first,
     * zero on a tie and positive otherwise. For example, sequence 2 against 5 gives -3, so the
     * question with sequence 2 sorts ahead. Ties keep their list order because Collections.sort is
     * stable.
     */
    @Override
    public int compareTo(Question question) {
        return this.sequence-question.sequence;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
