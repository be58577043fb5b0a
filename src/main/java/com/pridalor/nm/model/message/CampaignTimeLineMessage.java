/*
 * Builds the request for one campaign's timeline page, sending the campaign id and the start index
 * in the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTimeLineMessage {

    /**
	 * Create CampaignTimeLineMessage
	 * @return JSON Object
	 */
	public static JSONObject create(String campaignID, Integer startIndex) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeTimeLineCampaign);
			// The campaign id is sent as a string, not a number.
			msg.put("CampaignId", campaignID);
			msg.put("StartIndex", startIndex);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
