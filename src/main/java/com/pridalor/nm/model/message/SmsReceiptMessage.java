package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.util.SmsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 60 receipt of an SMS handed to the device's SMS app.
 */
public class SmsReceiptMessage {

    /**
     * success is 1 when the SMS app was opened, else 0; the status code says why not.
     */
    public static JSONObject create(int success, SmsUtil.StatusCode statusCode, String telephone, String body) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSmsReceipt);
            mob.put("Success", success);
            mob.put("StatusCode", statusCode.getValue());
            mob.put("Telephone", telephone);
            mob.put("Body", body);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
