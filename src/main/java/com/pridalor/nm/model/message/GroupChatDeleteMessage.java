/*
 * Builds the request that deletes a group chat, identifying the chat by its channel URL inside the
 * standard envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatDeleteMessage {
    public static JSONObject create(String channelURL) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeDeleteGroupChat);
            // If channelURL is null the key is omitted by JSONObject.put, so the message carries
            // only the type code.
            messageObject.put("ChannelURL", channelURL);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
