/*
 * Builds a reminder request for one member, adding an optional schedule time formatted as UTC
 * minutes to a body under the shared header and pridaLorApi.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSetReminderMessage {


    public static JSONObject create(String memberId, Calendar cal) {
        JSONObject result = new JSONObject();

        try {
            MessageWrapper messageWrapper = new MessageWrapper();
            JSONObject jsonObj = null;
            jsonObj = new JSONObject();
            jsonObj.put("Id", messageWrapper.create());
            JSONObject mob = new JSONObject();
            mob.put("Type", Constants.MsgTypeMemberSetReminder);
            mob.put("MemberId", memberId);
            // With a null calendar only MemberId is sent; otherwise a local 08:05 at UTC-5 goes
            // out as 13:05, with seconds dropped.
            if (cal != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                mob.put("ReminderScheduleDateTime", sdf.format(cal.getTime()));
            }
            jsonObj.put("Message", mob);
            result.put("pridaLorApi", jsonObj);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }

        return result;
    }
}
