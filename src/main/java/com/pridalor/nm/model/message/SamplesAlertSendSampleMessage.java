package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 107 request for the samples catalogue opened from an alert, with the sample
 * and member it names.
 */
public class SamplesAlertSendSampleMessage {

    /**
     * Sends at most one contact id: the e-mail id when non-empty, else the telephone id when
     * non-empty. Country and language are each sent only when non-empty.
     */
    public static JSONObject create(String sampleSKU, String memberId, String sampleCountry, String sampleLanguage, String memberEmailId, String memberTelephoneId) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeSamplesAlertSendSample);
            mob.put("SampleSKU", sampleSKU);
            mob.put("MemberId", memberId);
            if (sampleCountry != null && !sampleCountry.isEmpty()) {
                mob.put("SampleCountry", sampleCountry);
            }
            if (sampleLanguage != null && !sampleLanguage.isEmpty()) {
                mob.put("SampleLanguage", sampleLanguage);
            }
            if (memberEmailId != null && !memberEmailId.isEmpty()) {
                mob.put("MemberEmailId", memberEmailId);
            } else if (memberTelephoneId != null && !memberTelephoneId.isEmpty()) {
                mob.put("MemberTelephoneId", memberTelephoneId);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
