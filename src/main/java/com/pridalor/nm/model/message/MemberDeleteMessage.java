/*
 * Builds one delete request for several members, turning each id into its own object inside a
 * Members array beneath the shared header.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteMessage {


    public static JSONObject create(List<String> ids) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberDelete);

            JSONArray jsonArr = null;
            jsonArr = new JSONArray();
            // Order follows the list, so ids ["a","b"] give [{"MemberId":"a"},{"MemberId":"b"}]; a
            // null list throws NullPointerException, which the JSONException handler does not
            // catch.
            for (String id: ids) {
                JSONObject memb = new JSONObject();
                memb.put("MemberId", id);
                jsonArr.put(memb);
            }

            // An empty list still sends Members as an empty array.
            mob.put("Members", jsonArr);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
