package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Type 18 reply: the state of a three-way call request (0 = still pending). RequestId and
 * RequestStatus read -1 when their keys are absent.
 */
public class HelperRequestStatusResponse extends MessageResponse {

    @SerializedName("RequestId")
    @Expose
    private int requestId = -1;
    @SerializedName("DistributorId")
    @Expose
    private String distributorId;
    @SerializedName("RequestStatus")
    @Expose
    private int requestStatus = -1;

    public int getRequestId() {
        return requestId;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public int getRequestStatus() {
        return requestStatus;
    }
}
