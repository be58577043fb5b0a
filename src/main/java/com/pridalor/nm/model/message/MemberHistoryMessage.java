/*
 * Builds a request for one member's history: the shared header plus a body with the type and
 * member id, returned empty if a JSONException occurs.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryMessage {


    public static JSONObject create(String id) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberHistory);
            // Unlike the add and delete variants, the member id sits directly in the body rather
            // than inside a MemberHistory object.
            mob.put("MemberId", id);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
