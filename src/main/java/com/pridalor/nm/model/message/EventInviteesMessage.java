/*
 * Produces the JSON request that asks for one event's invitee list, nesting the event id and
 * optional search, sort and paging values under the Message object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.LazyModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 33 request for one event's invitees, wrapped as pridaLorApi with an envelope Id
 * and a Message.
 */
public class EventInviteesMessage {
	public static JSONObject create(String eventId, LazyModel lazyModel) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeEventInvitees);

			JSONObject e = new JSONObject();
			e.put("EventId", eventId);
			messageObject.put("Event", e);

            // With a null lazyModel the Search, Sort and StartIndex keys are left out entirely
            // rather than sent empty.
            if (lazyModel != null) {
                messageObject.put("Search", lazyModel.getSearch());
                messageObject.put("Sort", lazyModel.getSort());
                messageObject.put("StartIndex", lazyModel.getStartIndex());
            }

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
	}
}
