/*
 * Opens the device's SMS composer prefilled with a number and body, then reports the outcome to
 * the server as an SMS receipt message. sendSmsMsg first validates its inputs: a null or empty
 * number or body only shows an alert, and no receipt is sent. If the SENDTO activity starts, it
 * sends a receipt with success 1. If starting it throws, it sends success 0 with
 * SMSFailureNotCapable and the exception text appended to the body, then alerts the user. sendSMS
 * builds the receipt and enqueues it through ServiceApiHelper with error alerts switched off.
 */
package com.pridalor.nm.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.SmsReceiptMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import org.json.JSONObject;

public class SmsUtil {

    /**
     * The numeric values travel in the receipt message; SMSFailureNotUsed accompanies a success of
     * 1.
     */
    public enum StatusCode {
        SMSFailureNotUsed(0),
        SMSFailureNotCapable(1),
        SMSFailureCanceled(2),
        SMSFailureFailed(3);

        private int value;

        StatusCode(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void sendSmsMsg(FragmentActivity activity, String number, String body){
        if(number == null || body == null || number.length() <= 0 || body.length() <= 0){
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.SMS_FAILED_MSG_TAG));
            return;
        }

        Uri uri = Uri.parse("smsto:"+number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", body);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(i);

            // Success is recorded as soon as the composer opens; the code has no signal of whether
            // the user actually sent the message.
            sendSMS(activity, 1, StatusCode.SMSFailureNotUsed, number, body);
        } catch (Exception e){
            e.printStackTrace();
            // The failure reason is carried in the receipt's body field, for example "<body> :
            // <exception message>".
            sendSMS(activity, 0, StatusCode.SMSFailureNotCapable, number, body +" : "+ e.getLocalizedMessage());
            Lib.ShowSimpleAlertDialog(activity, null,
                    LocStringUtil.getString(activity, R.string.SMS_FAILED_MSG_TAG) + " " + e.getLocalizedMessage(),
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }
    }

    private static void sendSMS(FragmentActivity activity, int sms_success, StatusCode status, String number, String body) {
        // sms_success is 1 or 0 as passed by sendSmsMsg, paired with the matching status code.
        JSONObject msg = SmsReceiptMessage.create(sms_success, status, number, body);
        RequestObject ro = new RequestObject(msg, Constants.MsgTypeSmsReceipt);

        // Do not show stream errors.
        ServiceApiHelper ourInstance = ServiceApiHelper.getInstance(activity);
        ourInstance.enableErrorAlerts(false);
        // Enqueue final request.
        ourInstance.enqueue(ro, false, null);
    }
}
