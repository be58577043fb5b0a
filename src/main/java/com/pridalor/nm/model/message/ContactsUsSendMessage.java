/*
 * Builds contact-us submissions of MsgTypeContactUsSend. Each of the three methods tags its
 * message with its own ContactUsType letter and sends the user's text as ContactUsMsg. The
 * sampling form also sends a date-and-order text and a prospect-name text. All three use the
 * standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUsSendMessage {

    /**
     * Sends ContactUsType "C" with the given text; nothing is trimmed or checked.
     */
    public static JSONObject createCorporate(String corporateMsg) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeContactUsSend);
            msg.put("ContactUsType", "C");
            msg.put("ContactUsMsg", corporateMsg);
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
	
	/**
	 * Sends ContactUsType "S" and three text fields, each put as given.
	 */
	public static JSONObject createSampling(String samplingMsg,String samplingDateAndOrderMsg,String samplingProspectNameMsg) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeContactUsSend);
			msg.put("ContactUsType", "S");
			msg.put("ContactUsMsg", samplingMsg);
			msg.put("ContactUsDateAndOrderMsg", samplingDateAndOrderMsg);
			msg.put("ContactUsProspectNameMsg", samplingProspectNameMsg);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
    
    /**
     * Sends ContactUsType "A" with the given text as ContactUsMsg.
     */
    public static JSONObject createApplication(String applicationMsg) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeContactUsSend);
            msg.put("ContactUsType", "A");
            msg.put("ContactUsMsg", applicationMsg);
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
