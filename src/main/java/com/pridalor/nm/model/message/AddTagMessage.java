/*
 * Builds the request that creates a custom tag. The title and colour id are nested in a CustomTag
 * object inside the standard pridaLorApi → {Id, Message} envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTagMessage {

    public static JSONObject create(String title, Integer colorID) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            JSONObject customTagObject = new JSONObject();
            msg.put("Type", Constants.MsgTypeAddTag);
            customTagObject.put("Title", title);
            // colorID is a boxed Integer and is put as received.
            customTagObject.put("ColorId", colorID);
            msg.put("CustomTag", customTagObject);
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
