/*
 * Builds a request that sends one helper request id, nested in a Helper object, under the
 * helper-request-status type code.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestStatusMessage {
	public static JSONObject create(int requestId) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeHelperRequestStatus);

            JSONObject helper = new JSONObject();
            // requestId goes in as a JSON number, so 15 is sent as "RequestId":15 rather than the
            // string "15".
            helper.put("RequestId", requestId);
            messageObject.put("Helper", helper);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
	}
}
