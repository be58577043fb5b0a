/*
 * Builds a helper call request that names the helper only by distributor id, nested in a Helper
 * object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ThreeWayCallItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestMessage {
	public static JSONObject create(ThreeWayCallItem item) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeHelperCallRequest);

            JSONObject helper = new JSONObject();
            // Unlike the add request, first and last name from the same ThreeWayCallItem are not
            // sent; item must be non-null.
            helper.put("DistributorId", item.distributorId);
            messageObject.put("Helper", helper);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            // JSON errors are printed and an empty object is returned.
            e.printStackTrace();
        }
        return message;
	}
}
