package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common part of the Gson responses read from pridaLorApi.Response: the server's message text.
 */
public class MessageResponse {

    @SerializedName("Text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
