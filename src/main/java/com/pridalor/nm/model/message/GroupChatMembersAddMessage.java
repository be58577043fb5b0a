/*
 * Builds the request that adds members to a group chat, choosing between adding an explicit list
 * and adding the whole downline minus exclusions.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMembersAddMessage {
    /**
     * rankIdsArray means opposite things depending on allDownline: the members to skip when it is
     * true, the members to add when it is false.
     */
    public static JSONObject create(String groupChatId, JSONArray rankIdsArray, boolean allDownline) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeAddMembersChat);
            messageObject.put("ChannelURL", groupChatId);
            if (allDownline) {
                messageObject.put("AllDownline", 1);

                // Exclude method is used when all downline is selected
                if (rankIdsArray != null) {
                    messageObject.put("ExcludedMembers", rankIdsArray);
                }
            } else {
                // When allDownline is false no AllDownline key is sent at all, not a 0, and a null
                // array leaves Message with only the type and channel.
                if (rankIdsArray != null) {
                    messageObject.put("RankMembers", rankIdsArray);
                }
            }

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
