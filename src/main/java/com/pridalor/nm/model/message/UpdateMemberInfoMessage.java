package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 120 update of the user's own settings: profile picture, one notification
 * setting, or the e-mail and push subscriptions.
 */
public class UpdateMemberInfoMessage {

    /**
     * Sends the URL of the uploaded profile picture.
     */
    public static JSONObject create(String profilePicture) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeProfileUpdate);
            mob.put("ProfilePicture", profilePicture);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }

    /**
     * Sends one notification setting as its Action (from the type 165 list) and Value, 1 for on
     * and 0 for off.
     */
    public static JSONObject create(String action, int value) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeProfileUpdate);
            mob.put("Action", action);
            mob.put("Value", value);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }

    /**
     * Sends both subscriptions, 1 for on and 0 for off.
     */
    public static JSONObject create(int emailSubscribe, int pushNotificationSubscribe) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeProfileUpdate);
            mob.put("EmailSubscribe", emailSubscribe);
            mob.put("PushNotificationSubscribe", pushNotificationSubscribe);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
