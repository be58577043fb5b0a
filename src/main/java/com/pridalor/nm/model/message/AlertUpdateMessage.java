/*
 * Builds alert status update requests. Both overloads produce an Alerts array of {AlertId, Status}
 * objects inside the standard pridaLorApi envelope: one entry for a single id and status, or one
 * entry per item in a list.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.AlertItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AlertUpdateMessage Class
 *
 */
public class AlertUpdateMessage {

    /**
	 * Create AlertUpdateMessage
	 * @param alertId
	 * @param status
	 * @return JSON Object
	 */
	public static JSONObject create(int alertId, int status) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeAlertUpdate);
			JSONArray alert_array = new JSONArray();
			JSONObject alert_obj = new JSONObject();
			alert_obj.put("AlertId", alertId);
			alert_obj.put("Status", status);
			alert_array.put(alert_obj);
			msg.put("Alerts", alert_array);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Create AlertUpdateMessage
	 * @param alerts alert array
	 * @return JSON Object
	 */
	public static JSONObject create(List<AlertItem> alerts) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeAlertUpdate);
			JSONArray alert_array = new JSONArray();

			// Entries follow list order. An empty list sends an empty Alerts array, and a null
			// list throws NullPointerException, which this catch does not handle.
			for (AlertItem alert : alerts) {
				JSONObject alert_obj = new JSONObject();
				alert_obj.put("AlertId", alert.getAlertId());
				// Status is sent as the numeric value of the item's status type.
				alert_obj.put("Status", alert.getStatus().getValue());
				alert_array.put(alert_obj);
			}

			msg.put("Alerts", alert_array);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
