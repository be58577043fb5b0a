/*
 * Gson-mapped reply carrying a list of ThreeWayCallItem helpers and one label string.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.List;

public class HelperListResponse extends MessageResponse {

    @SerializedName("Helpers")
    @Expose
    private List<ThreeWayCallItem> helpers = null;
    /**
     * This key is upper case with underscores, unlike the others. The value is a plain string, and
     * both fields stay null when their keys are absent.
     */
    @SerializedName("DISTRIBUTOR_LBL")
    @Expose
    private String distributionLBL;

    public String getDistributionLBL() {
        return distributionLBL;
    }

    public void setDistributionLBL(String distributionLBL) {
        this.distributionLBL = distributionLBL;
    }

    public List<ThreeWayCallItem> getHelpers() {
        return helpers;
    }

    public void setHelpers(List<ThreeWayCallItem> helpers) {
        this.helpers = helpers;
    }

}
