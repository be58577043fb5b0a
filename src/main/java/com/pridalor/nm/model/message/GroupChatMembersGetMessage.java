/*
 * Builds the request that fetches a group chat's member list; the chat is identified by
 * groupChatId, sent under the ChannelURL key.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMembersGetMessage {
    public static JSONObject create(String groupChatId) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeGetMemberChat);
            // The parameter is named groupChatId but is sent as ChannelURL, the same key the
            // delete and add requests use; a null value drops the key.
            messageObject.put("ChannelURL", groupChatId);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
