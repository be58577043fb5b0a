/*
 * Gson-mapped reply that carries a single ThreeWayCallItem under the "Helper" key, beside the
 * fields inherited from MessageResponse.
 */
package com.pridalor.nm.model.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.ThreeWayCallItem;

public class HelperAddResponse extends MessageResponse {

    @SerializedName("Helper")
    @Expose
    private ThreeWayCallItem helper;

    public ThreeWayCallItem getHelper() {
        return helper;
    }

    public void setHelper(ThreeWayCallItem helper) {
        this.helper = helper;
    }

}
