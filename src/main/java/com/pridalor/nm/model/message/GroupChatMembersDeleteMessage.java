/*
 * Builds the request that removes members from a group chat, copying the given ids into a JSON
 * array.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatMembersDeleteMessage {
    public static JSONObject create(String groupChatId, ArrayList<String> array) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeRemoveMemberGroupChat);
            messageObject.put("ChannelURL", groupChatId);

            // Null and empty lists both yield an empty Members array, so the key is always
            // present; for example ["a","b"] becomes Members ["a","b"].
            if (array != null && array.size() > 0) {
                JSONArray distributorIdArray = new JSONArray();
                // Elements are copied one by one from the ArrayList into a new JSONArray, keeping
                // list order.
                for(String ItemString: array) {
                    distributorIdArray.put(ItemString);
                }
                messageObject.put("Members", distributorIdArray);
            } else {
                messageObject.put("Members", new JSONArray());
            }

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
