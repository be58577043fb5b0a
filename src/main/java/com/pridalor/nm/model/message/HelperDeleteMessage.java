/*
 * Builds the request that removes one or more helpers, listing each by distributor id.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperDeleteMessage {
	/**
	 * distributorIds must not be null: the loop would throw NullPointerException, which the
	 * JSONException handler does not catch. An empty list yields an empty Helpers array.
	 */
	public static JSONObject create(List<String> distributorIds) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeHelperDelete);

            JSONArray helpers = new JSONArray();
            // Each id gets its own object, so ["A","B"] becomes
            // [{"DistributorId":"A"},{"DistributorId":"B"}].
            for (String distributorId : distributorIds) {
                JSONObject helper = new JSONObject();
                helper.put("DistributorId", distributorId);
                helpers.put(helper);
            }

            messageObject.put("Helpers", helpers);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
	}
}
