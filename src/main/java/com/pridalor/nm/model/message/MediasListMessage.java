/*
 * Assembles a media list request: a header from MessageWrapper goes under Id, and a body with the
 * message type, view type and optional filters goes under Message, both inside pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 112 media list request. pridaLorApi is put last, so any JSONException leaves
 * the returned object empty.
 */
public class MediasListMessage {


    public static JSONObject create(String viewType, String search, String mediaCountry, String mediaLanguage) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            // MessageWrapper reads the global app, user and device values when it is called, so
            // the header reflects the session current at build time.
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMediasList);
            mob.put("ViewType", viewType);
            // A null or empty search leaves the Search key out entirely.
            if ((search != null) && (search.length() > 0)) {
                mob.put("Search", search);
            }
            // Country and language travel only as a pair: with country "US" and language ""
            // neither key is written.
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
