/*
 * Builds the request that deletes a custom tag by id. The id is nested in a CustomTag object, the
 * same layout AddTagMessage uses, inside the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTagMessage {

    public static JSONObject create(int tagId) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            JSONObject customTagObject = new JSONObject();
            msg.put("Type", Constants.MsgTypeDeleteTag);
            // Only TagId is sent; no title or colour is needed for deletion.
            customTagObject.put("TagId", tagId);
            msg.put("CustomTag", customTagObject);
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
