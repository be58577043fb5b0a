package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 45 request for a template's HTML preview. The reply carries Template.Html.
 */
public class TemplatePreviewMessage {

    /**
     * memberId "-1" means no member.
     */
    public static JSONObject create(String templateId, int userId, String memberId) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeTemplatePreview);
            mob.put("TemplateId", templateId);
            mob.put("UserId", userId);
            mob.put("MemberId", memberId);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
