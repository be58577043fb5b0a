/*
 * Builds an invitation to one event for one invitee. The invitee is either an existing member,
 * chosen by id, or a new person described by the InvitationItem. The message also carries an
 * optional reminder time in UTC, the send method and the app method. Everything goes under Event
 * in the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.InvitationItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventInviteMessage Class
 *
 */
public class EventInviteMessage {

    /**
	 * Create EventInviteMessage
	 * @param eventId
	 * @param invitation
	 * @param member
	 * @param dt
	 * @param method
	 * @param methodApp
	 * @param emailId
	 * @param telephoneId
	 * @return JSON Object
	 */
	public static JSONObject create(int eventId, InvitationItem invitation, String member, Calendar dt, int method, int methodApp, String emailId, String telephoneId) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeEventInvite);
			JSONArray invitee_array = new JSONArray();
			JSONObject invitee_obj = new JSONObject();
			// A null, empty or "-1" member id means the invitee is not a member, so their name and
			// contact details come from the invitation. Blank email, telephone, language and
			// country are left out.
			if (member == null || member.isEmpty() || member.equals("-1")) {
				invitee_obj.put("FirstName", invitation.firstName);
				invitee_obj.put("LastName", invitation.lastName);
				
				if (invitation.email != null && invitation.email.length() > 0) {
					invitee_obj.put("Email", invitation.email);
				}
				if (invitation.telephone != null && invitation.telephone.length() > 0) {
					invitee_obj.put("Telephone", invitation.telephone);
				}
				if (invitation.language != null && invitation.language.length() > 0) {
					invitee_obj.put("Language", invitation.language);
				}
				if (invitation.country != null && invitation.country.length() > 0) {
					invitee_obj.put("Country", invitation.country);
				}
			} else {
				// For a member, only the id is sent, plus the chosen email and telephone ids when
				// they are not null. The invitation fields are not read on this path.
				invitee_obj.put("MemberId", member);
				if(emailId != null){
					invitee_obj.put("EmailId", emailId);
				}
				if(telephoneId != null){
					invitee_obj.put("TelephoneId", telephoneId);
				}
			}
			// The single invitee is still sent in an Invitees array.
			invitee_array.put(invitee_obj);
			JSONObject event_obj = new JSONObject();
			event_obj.put("EventId", eventId);	
			event_obj.put("Invitees", invitee_array);
			if (dt != null) {
				// The reminder time is formatted in UTC with US digits. A calendar time of 14:05
				// at UTC+02:00 is sent with 12:05 as its time part.
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				format2.setTimeZone(TimeZone.getTimeZone("UTC"));
				event_obj.put("ReminderScheduleDateTime", format2.format(dt.getTime()));											
			}
			// Method 22 is sent as method 0 with the server e-mail flag set
			if(method == 22){
				event_obj.put("MethodEmailServer", "1");
				method = 0;
			}
			// Method is always sent; for method 22 it has already been changed to 0 above.
			event_obj.put("Method", method);
			// MethodApp is left out when it is 0.
			if(methodApp != 0){
				event_obj.put("MethodApp", methodApp);
			}

			// SmsCapable is always sent as 1.
			event_obj.put("SmsCapable", 1);	
			
			msg.put("Event", event_obj);
			
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;
	}

}
