/*
 * Builds a request carrying one help id under the first-time help-view type code.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpViewFirstTimeMessage {
    public static JSONObject create(int helpId) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeHelpViewFirstTime);
            // The id is sent as a JSON string, not a number: helpId 7 becomes "HelpId":"7", unlike
            // RequestId in the helper status request, which stays numeric.
            messageObject.put("HelpId", Integer.toString(helpId));

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
