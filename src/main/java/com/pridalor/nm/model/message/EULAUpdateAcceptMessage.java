package com.pridalor.nm.model.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EULAUpdateAcceptMessage Class
 *
 */
public class EULAUpdateAcceptMessage {

    /**
	 * Create EULA update accept message
	 * @param version Version
	 * @return JSON Object
	 */
	public static JSONObject create(int version) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			// Sends the accepted version as a number under Version. No other fields are added.
			msg.put("Type", 62);
			msg.put("Version", version);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
