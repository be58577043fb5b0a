package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 89 request for the samples catalogue of a country and language.
 */
public class SamplesMessage {

    /**
     * Country and language are each sent only when non-empty.
     */
    public static JSONObject create(String sampleCountry, String sampleLanguage) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSamples);
            if (sampleCountry != null && !sampleCountry.isEmpty()) {
                mob.put("SampleCountry", sampleCountry);
            }
            if (sampleLanguage != null && !sampleLanguage.isEmpty()) {
                mob.put("SampleLanguage", sampleLanguage);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
