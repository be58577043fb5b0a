package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.rest.response.SentSample;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 109 update of a sent sample's recipient and address, under the keys of
 * SentSample.
 */
public class SampleHistoryEditInfoMessage {

    public static JSONObject create(SentSample sentSample) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSamplesEditInfo);
            mob.put("SampleHistoryId", sentSample.getSampleHistoryId());
            mob.put("FirstName", sentSample.getFirstName());
            mob.put("LastName", sentSample.getLastName());
            mob.put("Email", sentSample.getEmail());
            mob.put("Telephone", sentSample.getTelephone());
            mob.put("Street", sentSample.getStreet());
            mob.put("Street2", sentSample.getStreet2());
            mob.put("City", sentSample.getCity());
            mob.put("StateAbbr", sentSample.getStateAbbr());
            mob.put("PostalCode", sentSample.getPostalCode());
            mob.put("CountryAbbr", sentSample.getCountryAbbr());
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
