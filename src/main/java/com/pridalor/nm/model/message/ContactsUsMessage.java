/*
 * Builds a request for the contact-us message type with no fields beyond Type, in the standard
 * pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUsMessage {
	
	public static JSONObject create() {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();			
			wrap.put("Id", new MessageWrapper().create());			
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeContactUs);
			wrap.put("Message", msg); 
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;
	}
	
}
