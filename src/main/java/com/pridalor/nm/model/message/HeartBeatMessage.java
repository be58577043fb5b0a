/*
 * Builds the heartbeat request, an envelope holding a fresh message id and the daily heartbeat
 * type code with no other fields.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatMessage {
	public static JSONObject create() {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeDailyHeartBeat);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            // Errors are only printed, leaving the returned object empty.
            e.printStackTrace();
        }
        return message;
	}
}
