package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.AlertItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 19 request for the My Day task list, in the shape of AlertListMessage with a
 * Task entry instead of Alert.
 */
public class TaskListMessage {

    /**
     * filter is the category id and status the status-filter id (0 = none). BeforeAlertId, Search and
     * TasksId are sent only when given; GetCount 1 asks for the total only when getCount is set.
     */
    public static JSONObject create(int startIndex, AlertItem lastAlert, boolean getCount, int filter, String search, int status, String tasksId) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeAlertList);
            if (lastAlert != null) {
                mob.put("BeforeAlertId", lastAlert.getAlertId());
            }
            if (getCount) {
                mob.put("GetCount", 1);
            }
            JSONArray taskArray = new JSONArray();
            JSONObject taskObj = new JSONObject();
            taskObj.put("StartIndex", startIndex);
            taskObj.put("Sort", 1);
            taskObj.put("Filter", filter);
            taskObj.put("Status", status);
            if (search != null && search.length() > 0) {
                taskObj.put("Search", search);
            }
            taskArray.put(taskObj);
            mob.put("Task", taskArray);
            if (tasksId != null && !tasksId.isEmpty()) {
                mob.put("TasksId", tasksId);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
