/*
 * Wraps a caller-supplied action string in the standard request envelope.
 */
package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class GDPRActionMessage {
    public static JSONObject create(String action) {
        JSONObject message = new JSONObject();
        JSONObject pridaLorApiObject = new JSONObject();
        try {
            pridaLorApiObject.put("Id", new MessageWrapper().create());
            JSONObject messageObject = new JSONObject();
            // The type code is a literal here, not taken from Constants like the other requests.
            messageObject.put("Type", 146);
            // A null action is dropped by JSONObject.put, leaving only the type in Message.
            messageObject.put("Action", action);
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
