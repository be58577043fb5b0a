/*
 * Builds a lookup request that sends one id under the id-to-name type code.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class IdToNameMessage {
	public static JSONObject create(String id) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeIdToName);
            // This Id lives inside Message and is separate from the envelope Id set above from
            // MessageWrapper; a null id drops the key.
            messageObject.put("Id", id);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return message;
	}
}
