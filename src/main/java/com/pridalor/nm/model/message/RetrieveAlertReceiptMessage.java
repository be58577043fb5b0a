package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 35 receipt for a shown alert.
 */
public class RetrieveAlertReceiptMessage {

    /**
     * Marked is sent as 1 or 0.
     */
    public static JSONObject create(int alertId, boolean marked) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeRetrieveAlertReceipt);
            mob.put("AlertId", alertId);
            mob.put("Marked", marked ? 1 : 0);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
