/*
 * Builds a request carrying a member id and at most one contact identifier, wrapped with the
 * MessageWrapper header under pridaLorApi; a JSONException is printed and yields an empty object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAskForInfo {


    public static JSONObject create(String memberId, String memberEmailId, String memberTelephoneId) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberAskForInfo);
            mob.put("MemberId", memberId);
            // Email wins over telephone: the telephone is sent only when the email is null or
            // empty, and with both missing only MemberId goes out.
            if ((memberEmailId != null && !memberEmailId.isEmpty())) {
                mob.put("MemberEmailId",memberEmailId);
            } else if ((memberTelephoneId != null && !memberTelephoneId.isEmpty())) {
                mob.put("MemberTelephoneId", memberTelephoneId);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
