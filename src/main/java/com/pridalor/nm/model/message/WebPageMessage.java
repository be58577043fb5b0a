/*
 * Builds a JSON request for a web page message by nesting the header from MessageWrapper and an
 * inner message object under one top-level key, then returns the result.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMessage {

    /**
     * Builds the outgoing envelope: a fresh header under "Id" and a Type 41 message, wrapped in
     * "pridaLorApi".
     */
    public static JSONObject create(String pageName) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject jsonApi = new JSONObject();

            JSONObject jsonMessageHeader = new MessageWrapper().create();

            jsonApi.put("Id", jsonMessageHeader);

            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("Type", Constants.MsgTypeWebPage);

            // A null page name leaves the "PageName" key out entirely, rather than writing a JSON
            // null.
            if (pageName != null) {
                jsonMessage.put("PageName", pageName);
            }
            jsonApi.put("Message", jsonMessage);

            jsonObject.put("pridaLorApi", jsonApi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }
}
