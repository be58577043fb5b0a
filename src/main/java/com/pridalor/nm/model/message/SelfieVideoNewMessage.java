package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 100 notice of a new selfie video.
 */
public class SelfieVideoNewMessage {

    /**
     * Publish is sent as 1 or 0.
     */
    public static JSONObject create(String clientVideoKey, boolean publish) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSelfieVideoNew);
            mob.put("ClientVideoKey", clientVideoKey);
            mob.put("Publish", publish ? 1 : 0);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
