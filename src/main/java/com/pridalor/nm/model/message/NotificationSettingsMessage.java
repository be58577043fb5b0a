/*
 * Builds a notification settings fetch request whose body holds only the message type, nested with
 * the MessageWrapper header under pridaLorApi; a JSONException returns an empty object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsMessage {
    public static JSONObject create() {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            // No parameters are sent; the type alone identifies the request.
            mob.put("Type", Constants.MsgTypeGetNotificationSettings);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
