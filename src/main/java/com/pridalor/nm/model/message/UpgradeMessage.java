package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.Types;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the type 70 report of a first install or an upgrade to a new app version.
 */
public class UpgradeMessage {

    public static JSONObject create(String newVersion, Types.UpgradeType upgradeType) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Id", new MessageWrapper().create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeUpgrade);
            mob.put("NewVersion", newVersion);
            mob.put("UpgradeType", upgradeType.getValue());
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }
}
