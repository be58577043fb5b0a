/*
 * Builds the JSON requests for activation, each shaped as pridaLorApi → {Id, Message}, where Id
 * comes from a new MessageWrapper and Message carries Type MsgTypeActivate. The bare form sends
 * only the type, and the OAuth-ignore form adds one flag. The two parameterised forms add AppMode,
 * ActivationId and a Values object, built either from on-screen form items or from a token and an
 * optional distributor id. Each method catches its own exceptions, prints them and still returns
 * the object it built.
 */
package com.pridalor.nm.model.message;

import android.widget.Button;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActivateMessage Class
 *
 */
public class ActivateMessage {

    /**
	 * Create activation message
	 * @return JSON Object
	 */
	public static JSONObject create() {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeActivate);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Create empty message to indicate Oauth Ignore
	 * @return JSONObject e.g. wrap{"OAuthIgnore": "1"}
	 */
	public static JSONObject createOAuthIgnore() {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeActivate);
			// The flag is sent as the string "1", not as a number.
			msg.put("OAuthIgnore", "1");
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    /**
	 * Create activation message
	 * @param roleType RoleType
	 * @param activationId activation id
	 * @param inputLists inputLists
	 * @return JSON Object
	 */
	public static JSONObject create(Types.RoleType roleType, int activationId, List<ArrayList<ActivationItem>> inputLists) {
		// Values is filled from the activation form, one key per ActivationItem name, walking each
		// list in order.
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeActivate);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);

			// AppMode is the numeric value of the role type.
			msg.put("AppMode", roleType.getValue());
			msg.put("ActivationId", activationId);
			JSONObject obj = new JSONObject();
			for (ArrayList<ActivationItem> inputList : inputLists) {
				for(ActivationItem activationItem : inputList) {
					// Null items are skipped. The first non-null source wins, in this order: text
					// field, radio group, spinner, fixed value, and finally the bare name. Because
					// put replaces an existing key, a name that appears twice keeps the last
					// item's value.
					if (activationItem != null) {
						if (activationItem.et != null) {
							obj.put(activationItem.name, activationItem.et.getText().toString());
						} else if (activationItem.radioBtns != null) {
							// Sends the trimmed label of the button at selectedIndex, not the
							// index itself. An index outside the list throws, and that exception
							// is caught below.
							Button btn = activationItem.radioBtns.get(activationItem.selectedIndex);
							obj.put(activationItem.name, btn.getText().toString().trim());
						} else if (activationItem.sp != null) {
							// A spinner sends its selected position as a string, so the third
							// entry is sent as "2".
							obj.put(activationItem.name, String.valueOf(activationItem.sp.getSelectedItemPosition()));
						} else if (activationItem.value != null) {
							obj.put(activationItem.name, activationItem.value);
						} else if (activationItem.name != null) {
							// An item that has only a name sends "1", which marks it as present.
							obj.put(activationItem.name, "1");
						}
					}
				}
			}
			msg.put("Values", obj);
		} catch (Exception e) {
			// This catch takes Exception, not just JSONException, so failures while reading
			// widgets are printed instead of reaching the caller.
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject create(Types.RoleType roleType, int activationId, String token, String distributorID) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeActivate);
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);

			msg.put("AppMode", roleType.getValue());
			msg.put("ActivationId", activationId);
			JSONObject obj = new JSONObject();
			// DistributorId is left out when the string is empty. A null distributorID throws
			// here, which the broad catch absorbs, and Values is then not added.
			if(!distributorID.isEmpty()) {
				obj.put("DistributorId", distributorID);
			}
			obj.put("Token", token);
			msg.put("Values", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
