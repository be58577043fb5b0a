/*
 * Gson-mapped reply carrying a numeric request id, a distributor id held as a string, and a status
 * request delay.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HelperRequestResponse extends MessageResponse {

    @SerializedName("RequestId")
    @Expose
    private int requestId;
    @SerializedName("DistributorId")
    @Expose
    private String distributorId;
    /**
     * No unit is stated for this delay. As with RequestId, a missing key leaves it at 0, so 0
     * looks the same as an absent value.
     */
    @SerializedName("StatusRequestDelay")
    @Expose
    private int statusRequestDelay;

    public String getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(String distributorId) {
        this.distributorId = distributorId;
    }


    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getStatusRequestDelay() {
        return statusRequestDelay;
    }

    public void setStatusRequestDelay(int statusRequestDelay) {
        this.statusRequestDelay = statusRequestDelay;
    }

}
