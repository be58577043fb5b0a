/*
 * Builds the request that sets attendance and reminder for one event. The two booleans are sent as
 * numeric flags in an Event object inside the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAttendMessage {

    /**
	 * Create EventAttendMessage
	 * @param eventId events ID
	 * @param attend true :  1, or false : 0
	 * @param reminder true : 1, or false : 0
	 * @return JSON Object
	 */
	public static JSONObject create(int eventId, boolean attend, boolean reminder) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeEventAttend);
			JSONObject event_obj = new JSONObject();
			event_obj.put("EventId", eventId);
			// The booleans are sent as 1 or 0, not as JSON true or false.
			if (attend) {
				event_obj.put("Action", 1);
			} else {
				event_obj.put("Action", 0);
			}
			// Reminder always has a value, so turning a reminder off sends an explicit 0.
			if (reminder) {
				event_obj.put("Reminder", 1);
			} else {
				event_obj.put("Reminder", 0);
			}
			msg.put("Event", event_obj);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
