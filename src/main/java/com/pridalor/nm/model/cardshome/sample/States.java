/*
 * Holds one object bound by Gson into the US_ type from the JSON key "US"; null when the key is
 * absent.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class States {

    @SerializedName("US")
    @Expose
    private US_ uS;

    public US_ getUS() {
        return uS;
    }

    public void setUS(US_ uS) {
        this.uS = uS;
    }

}
