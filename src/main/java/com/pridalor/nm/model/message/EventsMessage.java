/*
 * Builds the event-list request, optionally filtered by zip code and radius.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsMessage {
	public static JSONObject create(String zipcode, int distance) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeEventList);

			// A null zip code leaves the ZipCode key out, so the request carries no zip filter.
			if (zipcode != null) {
				messageObject.put("ZipCode", zipcode);
			}

			// -1 is the only value treated as "no radius"; 0 or any other negative number is still
			// sent as DistanceInMile.
			if (distance != -1) {
				messageObject.put("DistanceInMile", distance);
			}

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
	}
}
