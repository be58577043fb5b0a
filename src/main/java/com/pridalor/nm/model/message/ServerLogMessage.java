package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 95 log line sent to the server.
 */
public class ServerLogMessage {

    /**
     * Hourly 1 marks the hourly log; it is sent only when hourlyLog is true.
     */
    public static JSONObject create(String message, Boolean hourlyLog) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeServerLog);
            mob.put("Log", message);
            if (Boolean.TRUE.equals(hourlyLog)) {
                mob.put("Hourly", 1);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
