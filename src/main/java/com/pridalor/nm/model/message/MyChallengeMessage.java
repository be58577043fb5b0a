/*
 * Builds a challenge list request with fixed filter fields, an optional search and an optional
 * country and language pair, wrapped with the MessageWrapper header under pridaLorApi; a
 * JSONException is printed and leaves the result empty.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChallengeMessage {


    public static JSONObject create(int categoryId, String search, String challengeCountry, String challengeLanguage) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMyChallenge);
            mob.put("ChallengeCategoryIdFilter", 0);
            mob.put("ShowMeIdFilter", 0);
            // An empty search is treated like null and omitted.
            if ((search != null) && (search.length() > 0)) {
                mob.put("Search", search);
            }
            // Country and language are sent together or not at all.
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
