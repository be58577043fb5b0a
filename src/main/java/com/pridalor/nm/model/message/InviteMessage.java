/*
 * Builds an invitation request for a single recipient, in two overloads that share all logic and
 * differ only in how templates are chosen: a JSON array of template ids, or a single id string
 * where "-1" means none. The recipient is either a new contact described by an InvitationItem or
 * an existing member, and is reached through a stored telephone or email id or through the raw
 * contact details. An optional reminder time, send method and custom template text are added, and
 * the finished message is logged before it is returned.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.util.LogU;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessage {

    /**
     * guestId must be non-null because equals is called on it. invitationItem is read whenever
     * guestId is "-1" or both emailId and telephoneId are null, so it must be non-null in those
     * cases. isHandDelivered may be null, in which case the IsHandDelivered key is left out.
     */
    public static JSONObject create(InvitationItem invitationItem,
                                     String guestId,
                                     Calendar calendar,
                                     int method,
                                     int methodApp,
                                     JSONArray templateIds,
                                     CustomMsg customTemplate,
                                     Integer isHandDelivered,
                                     String emailId,
                                     String telephoneId) {
    	JSONObject message = new JSONObject();
    	try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeInvite);
            // Both capability flags are always sent as 1, regardless of which contact details the
            // recipient actually has.
            messageObject.put("SmsCapable", 1);
            messageObject.put("EmailCapable", 1);

            JSONArray recipients = new JSONArray();
            JSONObject recipient = new JSONObject();

            messageObject.put("IsHandDelivered", isHandDelivered);

            // "-1" marks a recipient sent by details: name, plus language and country when
            // non-empty, go in place of a MemberId. Any other value is used as the existing
            // member's id and no name is sent.
            if (guestId.equals("-1")) {
                recipient.put("FirstName", invitationItem.firstName);
                recipient.put("LastName", invitationItem.lastName);

                if (invitationItem.language != null && invitationItem.language.length() > 0) {
                    recipient.put("Language", invitationItem.language);
                }

                if (invitationItem.country != null && invitationItem.country.length() > 0) {
                    recipient.put("Country", invitationItem.country);
                }

            }
            else {
                recipient.put("MemberId", guestId);
            }

            // Contact selection has a fixed priority: telephoneId wins over emailId, and only when
            // both are null are the raw telephone and email copied, each only if non-empty. So
            // with telephoneId "t1" and emailId "e1" the recipient carries TelephoneId only.
            if (telephoneId != null) {
                recipient.put("TelephoneId", telephoneId);
                if (recipient.has("Telephone")) {
                    recipient.remove("Telephone");
                }
            } else if (emailId != null) {
                recipient.put("EmailId", emailId);
                if (recipient.has("Email")) {
                    recipient.remove("Email");
                }
            } else {
                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    recipient.put("Telephone", invitationItem.telephone);
                }

                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    recipient.put("Email", invitationItem.email);
                }
            }

            // The reminder time is formatted in UTC with Locale.US, independent of the device
            // locale, so a local 18:45 in a UTC+1 zone is sent as 17:45.
            if (calendar != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                recipient.put("ReminderScheduleDateTime", format.format(calendar.getTime()));
            }

            // Method 22 is sent through the email server as method 0
            if (method == 22) {
                recipient.put("MethodEmailServer", "1");
                method = 0;
            }

            recipient.put("Method", method);

            // A methodApp of 0 leaves MethodApp out; any other value is sent.
            if (methodApp != 0) {
                recipient.put("MethodApp", methodApp);
            }

            // TemplateIds is placed on the Message itself rather than on the recipient; a null
            // array omits it.
            if (templateIds != null) {
                messageObject.put("TemplateIds", templateIds);
            }

        	// The custom template maps textMsg to SMS, emailSubject to Title and emailContent to
        	// Body; null fields among them are dropped by put.
        	if (customTemplate != null) {
        		JSONObject t = new JSONObject();
        		t.put("SMS", customTemplate.textMsg);
        		t.put("Title", customTemplate.emailSubject);
        		t.put("Body", customTemplate.emailContent);
        		messageObject.put("CustomTemplate", t);
        	}

            // Only this one recipient is placed in the Recipients array.
            recipients.put(recipient);
            messageObject.put("Recipients", recipients);
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

            // The complete request is written to the debug log under the PreviewHtml tag before
            // returning.
            LogU.d("PreviewHtml", "The invite message is: " + message.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Same as the array overload except for the template: templateId must be non-null, and "-1"
     * means no TemplateId key is sent. All other preconditions and defaults are identical.
     */
    public static JSONObject create(InvitationItem invitationItem,
                                    String guestId,
                                    Calendar calendar,
                                    int method,
                                    int methodApp,
                                    String templateId,
                                    CustomMsg customTemplate,
                                    Integer isHandDelivered,
                                    String emailId,
                                    String telephoneId) {
    	JSONObject message = new JSONObject();
    	try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeInvite);
            messageObject.put("SmsCapable", 1);
            messageObject.put("EmailCapable", 1);

            JSONArray recipients = new JSONArray();
            JSONObject recipient = new JSONObject();

            messageObject.put("IsHandDelivered", isHandDelivered);

            if (guestId.equals("-1")) {
            	recipient.put("FirstName", invitationItem.firstName);
            	recipient.put("LastName", invitationItem.lastName);

            	if (invitationItem.language != null && invitationItem.language.length() > 0) {
            		recipient.put("Language", invitationItem.language);
            	}

            	if (invitationItem.country != null && invitationItem.country.length() > 0) {
            		recipient.put("Country", invitationItem.country);
            	}

            }
            else {
            	recipient.put("MemberId", guestId);
            }

            if (telephoneId != null) {
                recipient.put("TelephoneId", telephoneId);
                if (recipient.has("Telephone")) {
                    recipient.remove("Telephone");
                }
            } else if (emailId != null) {
                recipient.put("EmailId", emailId);
                if (recipient.has("Email")) {
                    recipient.remove("Email");
                }
            } else {
                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    recipient.put("Telephone", invitationItem.telephone);
                }

                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    recipient.put("Email", invitationItem.email);
                }
            }

            if (calendar != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                recipient.put("ReminderScheduleDateTime", format.format(calendar.getTime()));
            }

            // Method 22 is sent through the email server as method 0
            if (method == 22) {
                recipient.put("MethodEmailServer", "1");
                method = 0;
            }

            // After the remap above, Method is present on every recipient, holding 0 for what came
            // in as 22.
            recipient.put("Method", method);

            if (methodApp != 0) {
                recipient.put("MethodApp", methodApp);
            }

            // For example templateId "12" is sent as "TemplateId":"12", a string; the array
            // overload sends TemplateIds instead.
            if (!templateId.equals("-1")) {
            	messageObject.put("TemplateId", templateId);
            }

            if (customTemplate != null) {
        		JSONObject t = new JSONObject();
        		t.put("SMS", customTemplate.textMsg);
        		t.put("Title", customTemplate.emailSubject);
        		t.put("Body", customTemplate.emailContent);
                messageObject.put("CustomTemplate", t);
            }

            recipients.put(recipient);
            messageObject.put("Recipients", recipients);
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

            LogU.d("PreviewHtml", "The invite message is: " + message.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }
}
