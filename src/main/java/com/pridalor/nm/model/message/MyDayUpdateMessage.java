/*
 * Builds alert update requests that carry an Alerts array in the body beneath the shared header:
 * one overload sends a single alert with a status, the other converts a list of tasks. A
 * JSONException is printed and leaves the returned object empty.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.Tasks;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDayUpdateMessage {


    public static JSONObject create(int alertId, int status) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeAlertUpdate);
            // Even a single update is wrapped in a one-element array, so both overloads produce
            // the same Alerts shape.
            JSONArray jsonArray = new JSONArray();
            JSONObject alert = new JSONObject();
            alert.put("AlertId", alertId);
            alert.put("Status", status);
            jsonArray.put(alert);
            mob.put("Alerts", jsonArray);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }

    public static JSONObject create(List<Tasks> array) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeAlertUpdate);
            JSONArray jsonArray = new JSONArray();
            // Tasks map to alerts in list order; a null list throws NullPointerException, which
            // escapes the JSONException handler, and an empty list sends an empty array.
            for (Tasks task: array) {
                JSONObject alert = new JSONObject();
                alert.put("AlertId", task.getId());
                // A task with no action is still sent, but with AlertId only and no Status.
                if (task.getAction() != null) {
                    alert.put("Status", task.getAction().getValue());
                }
                jsonArray.put(alert);
            }
            mob.put("Alerts", jsonArray);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
