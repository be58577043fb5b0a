/*
 * Serializes an edited event into the request envelope, with the same fields as a new-event
 * request plus the EventId that names the existing event. Dates are converted to UTC strings and
 * the public flag comes from the caller.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EventItem;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModifyMessage {
	public static JSONObject create(EventItem eventItem, boolean isPublic) {
		JSONObject message = new JSONObject();
		try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeEventModify);

            JSONObject eventContent = new JSONObject();
            // Same minute-precision UTC format as the create request: a local 09:30 in a UTC-5
            // zone is sent as 14:30.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Lib.getLocale());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            eventContent.put("Date", format.format(eventItem.getDate().getTime()));

            if (eventItem.getExpirationDateTime() != null) {
                eventContent.put("ExpirationDateTime", format.format(eventItem.getExpirationDateTime().getTime()));
            }

            eventContent.put("Title", eventItem.title);
            eventContent.put("Description", eventItem.description);

            if (eventItem.getType() != null) {
            	eventContent.put("Type", eventItem.getType().getValue());
            }

            eventContent.put("ZipCode", eventItem.zipCode);
            eventContent.put("Category", eventItem.category);
            eventContent.put("PublicEvent", isPublic ? 1 : 0);

            // getGlobalType() is read without a null check, unlike getType() above, so it must be
            // set on the item.
            eventContent.put("Global", eventItem.getGlobalType().getValue());

            eventContent.put("Street", eventItem.street);
            eventContent.put("City", eventItem.city);
            eventContent.put("State", eventItem.state);
            eventContent.put("Country", eventItem.country);
            eventContent.put("Telephone", eventItem.telephone);
            // Fields such as title or eventId that are null are dropped by JSONObject.put rather
            // than sent as JSON null.
            eventContent.put("EventId", eventItem.eventId);

            messageObject.put("Event", eventContent);
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
		return message;
	}

}
