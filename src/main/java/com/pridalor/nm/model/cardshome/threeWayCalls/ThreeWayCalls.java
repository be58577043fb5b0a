/*
 * Gson model for a card payload whose "Helpers" array is kept as a list of untyped objects, so
 * callers must inspect each element's runtime type.
 */
package com.pridalor.nm.model.cardshome.threeWayCalls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreeWayCalls {

    @SerializedName("Helpers")
    @Expose
    private List<Object> helpers = null;

    public List<Object> getHelpers() {
        return helpers;
    }

    public void setHelpers(List<Object> helpers) {
        this.helpers = helpers;
    }

}
