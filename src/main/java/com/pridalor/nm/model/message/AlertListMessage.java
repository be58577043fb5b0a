/*
 * Builds alert list requests. create asks for a page of alerts with start index, fixed sort,
 * filter and optional search text, and can add paging and pull-down markers. createLatestAlert
 * asks only for a count of one. Both wrap the message in the usual pridaLorApi envelope with a
 * fresh MessageWrapper id.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlertListMessage Class
 *
 */
public class AlertListMessage {

    /**
	 * Create AlertListMessage
	 * @param startIndex Alert startIndex
	 * @param lastAlert  The last alert item
	 * @return JSON Object
	 */
	public static JSONObject create(int startIndex, AlertItem lastAlert, boolean pullDown, Types.AlertFilterType alertFilterType, String searchText) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeAlertList);
			// BeforeAlertId is sent only when a previous last alert is known; the first page has
			// none.
			if (lastAlert != null) {
				msg.put("BeforeAlertId", lastAlert.getAlertId());
			}
			JSONArray alert_array = new JSONArray();
			JSONObject alert_obj = new JSONObject();
			alert_obj.put("StartIndex", startIndex);
			// Sort is always 1 here.
			alert_obj.put("Sort", 1);
			// A null filter type falls back to ALL, so Filter is always present.
			if (alertFilterType != null) {
				alert_obj.put("Filter", alertFilterType.getValue());
			} else {
				alert_obj.put("Filter", Types.AlertFilterType.ALL.getValue());
			}
			// Search is omitted for null or empty text.
			if (searchText != null && searchText.length()> 0 ) {
				alert_obj.put("Search", searchText);
			}
			alert_array.put(alert_obj);
			if (alert_array.length() > 0) { 
				msg.put("Alert", alert_array); 
			}
			// A pull-down refresh adds Status 2.
			if (pullDown) { msg.put("Status", 2); }
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Requests just the newest alert: Count 1, with no Alert array, filter or index.
	 */
	public static JSONObject createLatestAlert() {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeAlertList);
			msg.put("Count",1);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
