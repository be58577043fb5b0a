/*
 * Builds the campaign list request with a paging start index and, when given, search text and a
 * country and language pair, inside the usual pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignMessage {

    /**
	 * Create CampaignMessage
	 * @return JSON Object
	 */
	public static JSONObject create(int startIndex, String searchText, String country, String language) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeListCampaign);
			msg.put("StartIndex", startIndex);
			// Search is omitted for null or empty text.
			if (searchText != null && searchText.length()> 0) {
				msg.put("Search", searchText);
			}
			// Country and Language are sent only as a pair. If either is null or empty, neither is
			// sent.
			if(country != null && !country.isEmpty() && language !=null && !language.isEmpty()) {
				msg.put("Country",country);
				msg.put("Language",language);
			}
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
