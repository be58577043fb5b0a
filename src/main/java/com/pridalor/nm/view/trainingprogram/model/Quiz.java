/*
 * Holds one quiz read from JSON by Gson: its id, sequence, type, colour, the text shown on a wrong
 * answer, and its questions. The questions list is kept ordered by each Question's sequence, and
 * it is sorted in place both when it is set and each time it is read, because Gson writes the
 * field directly.
 */
package com.pridalor.nm.view.trainingprogram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class Quiz {

    @SerializedName("ComponentUID")
    @Expose
    private int componentId;
    @SerializedName("Sequence")
    @Expose
    private int sequence;
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("WrongAnswerText")
    @Expose
    private String wrongAnswerText;
    @SerializedName("TextColor")
    @Expose
    private String textColor;
    @SerializedName("Questions")
    @Expose
    private ArrayList<Question> questions = null;

    public String getWrongAnswerText() {
        return wrongAnswerText;
    }

    public void setWrongAnswerText(String wrongAnswerText) {
        this.wrongAnswerText = wrongAnswerText;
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

    /**
     * Returns the stored list itself after sorting it, so callers share that list and may change
     * it; null is returned as is when the JSON had no Questions key.
     */
    public ArrayList<Question> getQuestions() {
        if (questions != null) {
            Collections.sort(questions);
        }
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        if (questions != null) {
            Collections.sort(questions);
        }
        this.questions = questions;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
