package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 8 request for one alert's content. The reply carries Text (HTML), AlertFlag and
 * AlertId.
 */
public class RetrieveAlertMessage {

    /**
     * AlertFlag is sent as 1 or 0.
     */
    public static JSONObject create(long alertId, boolean alertFlag) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeRetrieveAlert);
            mob.put("AlertId", alertId);
            mob.put("AlertFlag", alertFlag ? 1 : 0);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
