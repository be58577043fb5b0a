/*
 * Builds the login request from the user's credentials, an optional two-factor token and an
 * optional brand, adding the app mode from global state.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage {
	public static JSONObject create(String username, String password, String twofaToken, String newBrand) {
		JSONObject message = new JSONObject();
		try {
			JSONObject pridaLorApiObject = new JSONObject();
			pridaLorApiObject.put("Id", new MessageWrapper().create());

			JSONObject messageObject = new JSONObject();
			messageObject.put("Type", Constants.MsgTypeLogin);
			// Null username, password and twofaToken are each replaced by "" so their keys are
			// always present, with the token sent under SessionId.
			if (password == null) {
				password = "";
			}
			messageObject.put("DistributorId", username == null ? "" : username);
			messageObject.put("Password", password);
			if ((twofaToken == null)) {
				twofaToken = "";
			}
			messageObject.put("SessionId", twofaToken); // The naming of the
														// parameters is so
														// confusing
			messageObject.put("AppMode", Globals.appMode.getValue());

			// Globals.appMode is read without a null check and must be set before this call;
			// newBrand, by contrast, is left out when null.
			if (newBrand != null) {
				messageObject.put("NewBrand", newBrand);
			}

			pridaLorApiObject.put("Message", messageObject);
			message.put("pridaLorApi", pridaLorApiObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

}
