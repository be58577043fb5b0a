package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the type 91 request that sends a sample to a prospect.
 */
public class SampleSendMessage {

    /**
     * Every entry of the map (SampleSKU, SampleLanguage, MemberId, FirstName, LastName, Phone, Email,
     * AddressStreet1, ..., AddressCountry, ...) goes into Message under its own key; a null value
     * drops the key.
     */
    public static JSONObject create(HashMap<String, String> sendInfo) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSendSample);
            for (Map.Entry<String, String> entry : sendInfo.entrySet()) {
                mob.put(entry.getKey(), entry.getValue());
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
