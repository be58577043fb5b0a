/*
 * Serializes a new event into the standard request envelope, turning the EventItem's dates into
 * UTC strings and copying its text, address and category fields into a nested Event object. The
 * caller passes the public flag separately rather than it being read from the item.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EventItem;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage {
	public static JSONObject create(EventItem eventItem, boolean isPublic) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeNewEvent);

            JSONObject eventContent = new JSONObject();
            // Dates are written in UTC with minute precision, so a local 14:05 in a UTC+2 zone is
            // sent as 12:05 and seconds are dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Lib.getLocale());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // getDate() is dereferenced without a check, so the item must carry a start date; the
            // expiration below is optional.
            eventContent.put("Date", format.format(eventItem.getDate().getTime()));

            if (eventItem.getExpirationDateTime() != null) {
                eventContent.put("ExpirationDateTime", format.format(eventItem.getExpirationDateTime().getTime()));
            }

            eventContent.put("Title", eventItem.title);
            eventContent.put("Description", eventItem.description);
            // Type is optional, but getGlobalType() further down is not guarded and must return a
            // value.
            if (eventItem.getType() != null) {
                eventContent.put("Type", eventItem.getType().getValue());
            }
            eventContent.put("ZipCode", eventItem.zipCode);
            eventContent.put("Category", eventItem.category);
            eventContent.put("PublicEvent", isPublic ? 1 : 0);

            eventContent.put("Street", eventItem.street);
            eventContent.put("City", eventItem.city);
            eventContent.put("State", eventItem.state);
            eventContent.put("Country", eventItem.country);
            eventContent.put("Telephone", eventItem.telephone);

            eventContent.put("Global", eventItem.getGlobalType().getValue());

            messageObject.put("Event", eventContent);
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return message;
	}
}
