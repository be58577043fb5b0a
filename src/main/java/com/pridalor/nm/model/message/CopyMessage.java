/*
 * Builds a request that applies an action string to one media item. It is sent with the
 * MsgTypeMediaRecord type inside the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyMessage {

    /**
	 * Create CopyMessage
	 * @param mediaId mediaId
	 * @param action action
	 * @return JSON Object
	 */
	public static JSONObject create(String mediaId, String action) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();			
			wrap.put("Id", new MessageWrapper().create());			
			JSONObject msg = new JSONObject();
			// The message type is MsgTypeMediaRecord; the Action string is what tells one
			// operation from another.
			msg.put("Type", Constants.MsgTypeMediaRecord);
			msg.put("MediaId", mediaId);
			msg.put("Action", action);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;
	}
}
