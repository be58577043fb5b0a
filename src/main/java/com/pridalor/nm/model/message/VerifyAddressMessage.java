package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the type 96 check of a shipping address.
 */
public class VerifyAddressMessage {

    /**
     * Every entry of the map (AddressStreet1, AddressStreet2, AddressCity, AddressState, AddressZipCode,
     * AddressCountry) goes into Message under its own key; a null value drops the key.
     */
    public static JSONObject create(HashMap<String, String> address) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", 96);
            for (Map.Entry<String, String> entry : address.entrySet()) {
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
