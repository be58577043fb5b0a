/*
 * Carries the parsed reply to a payment-information request: a numeric status, a token string and
 * a Last4Digits value. These are plain fields with getters and setters on top of MessageResponse.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentInfoResponse extends MessageResponse {
    @SerializedName("ResponseStatus")
    @Expose
    private int responseStatus;

    @SerializedName("Token")
    @Expose
    private String token;

    /**
     * Kept as a String so leading zeros such as 0042 survive parsing.
     */
    @SerializedName("Last4Digits")
    @Expose
    private String last4Digits;

    public int getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }
}
