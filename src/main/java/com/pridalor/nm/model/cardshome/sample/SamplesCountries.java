/*
 * Holds the list of strings found under the JSON key "US"; the field starts null and stays null
 * when the key is absent.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SamplesCountries {

    @SerializedName("US")
    @Expose
    private List<String> uS = null;

    public List<String> getUS() {
        return uS;
    }

    public void setUS(List<String> uS) {
        this.uS = uS;
    }

}
