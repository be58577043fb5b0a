package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 148 request that sends the demo message of a sent sample.
 */
public class SendDemoSamplesMessage {

    public static JSONObject create(String sampleHistoryId) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeDemoSampleMessageSequence);
            mob.put("SampleHistoryId", sampleHistoryId);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
