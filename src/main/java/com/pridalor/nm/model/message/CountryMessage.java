/*
 * Builds the request for the country message type, which carries only its Type inside the standard
 * pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryMessage {

	 /**
     * Create Country Message
     * @return JSON
     */
     public static JSONObject create() {
		JSONObject json = new JSONObject();
		try {

			JSONObject wrap = new JSONObject();			
			wrap.put("Id", new MessageWrapper().create());						
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeCountry);			
			wrap.put("Message", msg);					
			json.put("pridaLorApi", wrap);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
    }

    
}
