/*
 * Builds a profile fields request: the shared header plus a body containing only the message type,
 * nested under pridaLorApi and returned empty if a JSONException occurs.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMessage {


    public static JSONObject create() {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            // The body has no other keys; the header supplies the user id, signature and session.
            mob.put("Type", Constants.MsgTypeProfileFields);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
