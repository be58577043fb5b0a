/*
 * Builds a server-list request for one user, sending only the distributor id under LoginId.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HostChangeMessageByUser {
    public static JSONObject create(String distributorId) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeGetServersByUser);
            // Unlike the host-change request, no permission property or version info is added; a
            // null distributorId leaves only the type.
            messageObject.put("LoginId", distributorId);

            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
