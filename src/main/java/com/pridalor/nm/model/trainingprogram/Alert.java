/*
 * Gson fills these read-only alert texts (title, steps, message and button captions) by
 * reflection, since no setter or constructor sets them.
 */
package com.pridalor.nm.model.trainingprogram;

import com.google.gson.annotations.SerializedName;

public class Alert {

    @SerializedName("Title")
    String title;
    @SerializedName("InfoSteps")
    String  infoSteps;
    @SerializedName("Message")
    String  message;
    @SerializedName("OkButton")
    String  okButton;
    @SerializedName("CloseButton")
    String  closeButton;

    public String getTitle() {
        return title;
    }

    public String getInfoSteps() {
        return infoSteps;
    }

    public String getMessage() {
        return message;
    }

    public String getOkButton() {
        return okButton;
    }

    public String getCloseButton() {
        return closeButton;
    }
}
