/*
 * Builds a media request with the same body shape as the media list request but a different
 * message type constant; the header, view type and filters are nested under pridaLorApi, which is
 * attached last so a JSONException returns an empty object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MediasMessage {

    public static JSONObject create(String viewType, String search, String mediaCountry, String mediaLanguage) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMedias);
            mob.put("ViewType", viewType);
            if((search != null) && (search.length() > 0)) {
                mob.put("Search", search);
            }
            // Both country and language must be non-empty for either to be sent; one alone is
            // dropped.
            if ((mediaCountry != null && !mediaCountry.isEmpty()) && (mediaLanguage != null && !mediaLanguage.isEmpty())){
                mob.put("MediaCountry",mediaCountry);
                mob.put("MediaLanguage",mediaLanguage);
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
