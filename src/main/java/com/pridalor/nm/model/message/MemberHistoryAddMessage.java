/*
 * Builds a request that adds one history entry for a member, nesting a MemberHistory object with
 * optional type, subtype and text plus a required date in the message body under the shared
 * header.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.HistoryItemAdd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryAddMessage {


    public static JSONObject create(HistoryItemAdd historyItem, String text, Calendar cal, String memberId) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberHistoryAdd);
            JSONObject membHistoryObj = new JSONObject();
            // Without a history item, Type and SubType are both omitted; text is checked
            // separately, so either can be present without the other.
            if (historyItem!=null) {
                membHistoryObj.put("Type", historyItem.type);
                membHistoryObj.put("SubType", historyItem.subtype);
            }
            if (text != null) {
                membHistoryObj.put("Text", text);
            }

            // Dates go out in UTC at minute precision with US digits: a local 14:30:45 at UTC+2
            // becomes 12:30.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // cal must not be null; getTime on null throws NullPointerException, which escapes the
            // JSONException handler.
            membHistoryObj.put("Date", sdf.format(cal.getTime()));
            membHistoryObj.put("MemberId", memberId);
            mob.put("MemberHistory", membHistoryObj);
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
