/*
 * Builds the request that changes the server host version for a login, pairing the login id with a
 * fixed permission name and the version info string.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HostChangeMessage {
    public static JSONObject create(String distributorId, String serverVersion) {
        JSONObject message = new JSONObject();
        try {
            JSONObject pridaLorApiObject = new JSONObject();
            pridaLorApiObject.put("Id", new MessageWrapper().create());

            JSONObject messageObject = new JSONObject();
            messageObject.put("Type", Constants.MsgTypeChangeHost);
            // The distributor id is sent under the LoginId key.
            messageObject.put("LoginId", distributorId);

            // The permission that controls which users may change the server version
            messageObject.put("PermissionProperty", "CanChangeServersVersions");

            // The version code info
            messageObject.put("Info", serverVersion);

            // A null serverVersion makes put drop Info, while LoginId and the permission name are
            // still sent.
            pridaLorApiObject.put("Message", messageObject);
            message.put("pridaLorApi", pridaLorApiObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;

    }
}
