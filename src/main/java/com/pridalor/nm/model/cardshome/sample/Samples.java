/*
 * Wraps one object, bound by Gson into the US type from the JSON key "US"; null when that key is
 * absent.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Samples {

    @SerializedName("US")
    @Expose
    private US US;

    public US getUS() {
        return US;
    }

    public void setUS(US US) {
        this.US = US;
    }

}
