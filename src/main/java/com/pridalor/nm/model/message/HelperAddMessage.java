/*
 * Builds the request that adds a helper, copying the name and distributor id from a
 * ThreeWayCallItem into a nested Helper object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ThreeWayCallItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperAddMessage {
	/**
	 * item must be non-null; only its firstName, lastName and distributorId are read, and any of
	 * them that is null is left out of Helper.
	 */
	public static JSONObject create(ThreeWayCallItem item) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeHelper);

            JSONObject helper = new JSONObject();
            helper.put("FirstName", item.firstName);
            helper.put("LastName", item.lastName);
            helper.put("DistributorId", item.distributorId);
            messageObject.put("Helper", helper);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
	}
}
