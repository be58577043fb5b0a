/*
 * Builds a request that removes one member from one campaign, pairing both ids in the message body
 * beneath the shared header under pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteFromCampaignMessage {


    public static JSONObject create(String memberId, String campaignId) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeDeleteProspectFromCampaign);
            // org.json drops a key whose value is null, so a null campaign or member id leaves
            // that key absent rather than sending JSON null.
            mob.put("CampaignId", campaignId);
            mob.put("MemberId", memberId);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
