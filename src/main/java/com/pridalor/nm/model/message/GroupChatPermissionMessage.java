/*
 * Builds a parameterless request that carries only the chat-permission type code in the standard
 * envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatPermissionMessage {
    public static JSONObject create() {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeChatPermission);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            // A JSON error is printed and swallowed; callers then receive an empty object with no
            // pridaLorApi key.
            e.printStackTrace();
        }
        return message;
    }
}
