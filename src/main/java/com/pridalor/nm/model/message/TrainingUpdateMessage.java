package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.trainingprogram.TrainingUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the type 145 report of training progress (pages viewed, buttons, quiz answers) and the
 * texts typed so far.
 */
public class TrainingUpdateMessage {

    /**
     * The lists are copied into the message at once, so callers may clear them afterwards.
     * RestartTraining, Updates and Textfields are sent only when given.
     */
    public static JSONObject create(String trainingCountry, String trainingLanguage, Integer programUID, Integer restartTraining,
                                    ArrayList<TrainingUpdate> updates, ArrayList<JSONObject> textFields) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeApiTrainingUpdate);
            mob.put("TrainingCountry", trainingCountry);
            mob.put("TrainingLanguage", trainingLanguage);
            mob.put("ProgramUID", programUID);
            if (restartTraining != null) {
                mob.put("RestartTraining", restartTraining);
            }
            if (updates != null) {
                JSONArray updateArray = new JSONArray();
                for (TrainingUpdate update : updates) {
                    JSONObject updateObj = new JSONObject();
                    updateObj.put("UID", update.getTpUid());
                    updateObj.put("Type", update.getTpType());
                    updateObj.put("Action", update.getTpAction());
                    updateArray.put(updateObj);
                }
                mob.put("Updates", updateArray);
            }
            if (textFields != null) {
                mob.put("Textfields", new JSONArray(textFields));
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
