/*
 * Builds the home-cards request. The cached card views go into a Views array, and default country
 * and language are added when both are given. The result uses the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CardsHomeMessage Class
 *
 */
public class CardsHomeMessage {

    public static JSONObject create( ArrayList<Object> cachedCards, String country, String language) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeHomeCards);
            // Views is always present. A null or empty cache sends an empty array instead of
            // leaving the key out.
            if (cachedCards != null && cachedCards.size() > 0) {
                JSONArray cards = new JSONArray();
                for (Object view : cachedCards) {
                    // Each cached object is put into the array as it is, in list order.
                    cards.put(view);
                }
                msg.put("Views", cards);
            } else {
                msg.put("Views", new JSONArray()); // return empty array.
            }
            // DefaultCountry and DefaultLanguage are sent only when both values are non-empty.
            if(country != null && !country.isEmpty() && language !=null && !language.isEmpty()) {
                msg.put("DefaultCountry",country);
                msg.put("DefaultLanguage",language);
            }
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
