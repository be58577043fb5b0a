/*
 * Builds a request that deletes one history entry, identifying it by its numeric id and its member
 * inside a MemberHistory object in the body, beneath the shared header and pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryDeleteMessage {

    public static JSONObject create(int memberHistoryId, String memberId) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberHistoryDelete);
            JSONObject membHistoryObj = new JSONObject();
            // The history id is an int and is always written, so 0 is sent as 0; the member id is
            // dropped from the JSON if null.
            membHistoryObj.put("MemberHistoryId", memberHistoryId);
            membHistoryObj.put("MemberId", memberId);
            mob.put("MemberHistory", membHistoryObj);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
