package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 134 request for a training program.
 */
public class TrainingProgramMessage {

    /**
     * programUID is the program id in digits; it, the country and the language are each sent only
     * when non-empty.
     */
    public static JSONObject create(String programUID, String trainingCountry, String trainingLanguage) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeTrainingProgram);
            if (programUID != null && !programUID.isEmpty()) {
                mob.put("ProgramUID", programUID);
            }
            if (trainingCountry != null && !trainingCountry.isEmpty()) {
                mob.put("TrainingCountry", trainingCountry);
            }
            if (trainingLanguage != null && !trainingLanguage.isEmpty()) {
                mob.put("TrainingLanguage", trainingLanguage);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
