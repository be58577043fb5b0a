/*
 * Builds the request that adds media by code, with the code sent unchanged inside the usual
 * pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AddMediaMessage Class
 *
 */
public class AddMediaMessage {

    /**
	 * Create AddMediaMessage
	 * @param code mediaCode
	 * @return JSON Object
	 */
	public static JSONObject create(String code) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();			
			wrap.put("Id", new MessageWrapper().create());			
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeAddMedia);
			// The code is put as given, with no trimming or empty check.
			msg.put("Code", code);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;
	}
}
