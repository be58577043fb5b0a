/*
 * Builds the header object that every request builder puts under Id, gathering App, User and
 * Device sections from global state, and unwraps server replies through getResponseObj. Values are
 * read at call time, so a header reflects the session when the request is built.
 */
package com.pridalor.nm.model.message;

import android.os.Build;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWrapper {


    public JSONObject create(){
        return createWithOptions(null);
    }

    /**
     * The three sections are attached only after all are built, so a JSONException while filling
     * them returns an empty object instead of a partial header.
     */
    JSONObject createWithOptions(List<String> supportedFeatures) {

        JSONObject result = new JSONObject();

        try {

            JSONObject appObj = null;
            appObj = new JSONObject();
            appObj.put("Type", "DISTRIBUTOR");
            appObj.put("Version", Globals.appVersion);
            appObj.put("Build", 5005785);
            appObj.put("Package", "com.example.mobile");
            // The extra App entry is added only when both globals are set; its key comes from
            // Lib.getString.
            if ((Globals.str1 != null) && (Globals.str2 != null))
                appObj.put( Lib.getString(Globals.str1), Globals.str2);

            JSONObject userObj = null;
            userObj = new JSONObject();
            userObj.put("Id", Globals.userId);
            userObj.put("Signature", Globals.userSignature);
            userObj.put("SessionId", Globals.sessionId);

            // Language and Country are left out when null or empty rather than sent blank.
            if (Lib.getLanguage() != null && !Lib.getLanguage().isEmpty()){
                userObj.put("Language", Lib.getLanguage());
            }

            if (Lib.getCountry() != null && !Lib.getCountry().isEmpty()){
                userObj.put("Country", Lib.getCountry());
            }

            JSONObject deviceObj = null;
            deviceObj = new JSONObject();
            deviceObj.put("Type", "Android");
            // Manufacturer and model are joined by a single space into one string.
            deviceObj.put("Model", Build.MANUFACTURER + " " + Build.MODEL);
            deviceObj.put("OSVersion", Build.VERSION.RELEASE);
            deviceObj.put("Id", Globals.deviceId);
            deviceObj.put("AppBannerRevisionNumber", Globals.bannerId);
            deviceObj.put("AppBrandingRevisionNumber", Globals.brandingId);
            result.put("App", appObj);
            result.put("User", userObj);
            result.put("Device", deviceObj);

            // create passes null, so SupportedFeatures appears only for callers of
            // createWithOptions with a list.
            if (supportedFeatures != null) {
                result.put("SupportedFeatures", new JSONArray(supportedFeatures));
            }

        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }

    /**
     * Returns pridaLorApi.Response when both levels exist as objects. Otherwise the original
     * response comes back unchanged, so callers get one or the other. A null response throws
     * NullPointerException.
     */
    public static JSONObject getResponseObj(JSONObject response) {
        JSONObject result = response;
        try {
            result = response.getJSONObject("pridaLorApi").getJSONObject("Response");
        }
        catch (JSONException jse){
            //do nothing
        }
        return result;
    }
}
