/*
 * Holds one object read from the lowercase JSON key "sample" into the Sample_ type. Gson matches
 * the key exactly, so a "Sample" key would not fill it.
 */
package com.pridalor.nm.model.cardshome.sample;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Views {

    @SerializedName("sample")
    @Expose
    private Sample_ sample;

    public Sample_ getSample() {
        return sample;
    }

    public void setSample(Sample_ sample) {
        this.sample = sample;
    }

}
