/*
 * Builds a detail request for one challenge, sending its numeric id and an optional country and
 * language pair in a body beneath the shared header and pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChallengeDetailMessage {

    public static JSONObject create(int challengeId, String challengeCountry, String challengeLanguage) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMyChallengeDetail);
            mob.put("ChallengeId", challengeId);
            // The pair is all or nothing: a null or empty value on either side drops both keys,
            // while the id is always written.
            if ((challengeCountry != null && !challengeCountry.isEmpty()) && (challengeLanguage != null && !challengeLanguage.isEmpty())){
                mob.put("ChallengeCountry",challengeCountry);
                mob.put("ChallengeLanguage",challengeLanguage);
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
