/*
 * Builds member list requests: one form derives search, paging, view and tag filters from a
 * LazyModel and send view, the other sends a plain search string. Each wraps its body with the
 * MessageWrapper header under pridaLorApi, and a JSONException yields an empty object.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.Types;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersMessage {


    public static JSONObject create(LazyModel model, HashSet<Integer> customTags, Types.SendView sendView, String sendViewId) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();

            mob.put("Type", Constants.MsgTypeMemberList);

            // A null model sends no search or paging fields at all.
            if (model != null) {
                // An id of "-1" selects the list query with search, filter, sort and start index;
                // any other id is sent alone as Search. getId must not return null, as equals is
                // called on it.
                if (model.getId().equals("-1")) {
                    mob.put("Search", model.getSearch());
                    mob.put("Filter", model.getFilter());
                    mob.put("Sort", model.getSort());
                    mob.put("StartIndex", model.getStartIndex());
                } else {
                    mob.put("Search", model.getId());
                }
            }

            if (sendView != null) {
                // Case order does not matter in a Java switch: the four named constants get their
                // own View, and any other constant falls to default and sends Share. Only EVENT
                // adds EventId, which is omitted if sendViewId is null.
                switch (sendView) {
                    default:
                        mob.put("View", "Share");
                        break;
                    case SAMPLE:
                        mob.put("View", "Sample");
                        break;
                    case EVENT:
                        mob.put("View", "Event");
                        mob.put("EventId", sendViewId);
                        break;
                    case CAMPAIGN:
                        mob.put("View", "Campaign");
                        break;
                    case PROSPECT_LIST:
                        mob.put("View", "ProspectList");
                }
            }



            if (customTags != null) {
                JSONArray jsonArr = new JSONArray();
                // HashSet order is unspecified, so the tag order in FilterCustomTags can vary; an
                // empty set sends an empty array.
                customTags.iterator().forEachRemaining(integer -> {
                    jsonArr.put(integer);
                });
                mob.put("FilterCustomTags", jsonArr);
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }

    /**
     * Sends only the type and Search, with no view or filters; a null search leaves Search out.
     */
    public static JSONObject create(String search) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberList);
            mob.put("Search", search);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
