/*
 * Builds a push data message carrying optional data and error strings in the body beneath the
 * shared header and pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataMessage {


    public static JSONObject create(String jsonString, String error) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypePushData);
            // Data is put as a String, so JSON text arrives escaped inside a string value, not as
            // a nested object; either field is omitted when null.
            if (jsonString != null) {
                mob.put("Data", jsonString);
            }
            if (error != null) {
                mob.put("Error", error);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
