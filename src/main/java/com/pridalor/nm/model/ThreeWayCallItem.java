/*
 * Tracks one three-way call request. Gson fills the exposed fields (status code, names,
 * distributor id, date string), while the unexposed request fields hold local progress state. The
 * typed status and date are derived lazily from the raw values and cached.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.helper.Lib;

import java.util.Calendar;

/**
 * ThreeWayCallItem is created to handle life cycle of a threeway call
 */
public class ThreeWayCallItem {
    public boolean deleteMe;
    public int requestId;
    public int requestStatus;
    public String requestStatusStr;
    public boolean waitingForCallResponse;

    @Expose
    @SerializedName("Status")
    public int statusInt = -1;
    private Types.HelperStatusType status = null;
    public Types.HelperStatusType getStatus() {
        // Maps statusInt to the enum by ordinal, so it must be a valid index into
        // HelperStatusType.values(). The default -1 leaves status null, and once status is set,
        // later changes to statusInt are ignored.
        if (status == null && statusInt > -1) {
            status = Types.HelperStatusType.values()[statusInt];
        }
        return status;
    }
    public void setStatus(Types.HelperStatusType status) {
        this.status = status;
    }

    @Expose
    @SerializedName("FirstName")
    public String firstName;
    @Expose
    @SerializedName("LastName")
    public String lastName;
    @Expose
    @SerializedName("DistributorId")
    public String distributorId;

    @Expose
    @SerializedName("DateTime")
    public String statusDateTimeStr;
    private Calendar statusDateTime;

    public Calendar getStatusDateTime() {
        if (statusDateTime == null && statusDateTimeStr != null) {
            statusDateTime = Lib.ApiStringToDate(statusDateTimeStr);
        }
        return statusDateTime;
    }
    public void setStatusDateTime(Calendar statusDateTime) {
        this.statusDateTime = statusDateTime;
    }

}
