/*
 * Builds a forgot-password request whose Message holds nothing but the type code; no account
 * identifier is added here.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordMessage {
    public static JSONObject create() {
        JSONObject message = new JSONObject();
        JSONObject pridaLorApiObject = new JSONObject();
        try {
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeForgotPassword);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
