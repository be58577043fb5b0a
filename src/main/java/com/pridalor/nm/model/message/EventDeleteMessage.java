/*
 * Builds the request that deletes one event. The id is wrapped in a one-element Events array
 * inside the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventDeleteMessage Class
 *
 */
public class EventDeleteMessage {

    /**
	 * Create EventDeleteMessage
	 * @param eventId events ID
	 * @return JSON Object
	 */
	public static JSONObject create(int eventId) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());			
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeEventDelete);
			// A single event still goes in an array, so the Events field keeps the same shape for
			// one item or many.
			JSONArray event_array = new JSONArray();
			JSONObject event_obj = new JSONObject();
			event_obj.put("EventId", eventId);
			event_array.put(event_obj);
			msg.put("Events", event_array);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;
	}

}
