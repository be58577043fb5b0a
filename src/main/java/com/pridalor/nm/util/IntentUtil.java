package com.pridalor.nm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pridalor.nm.helper.Lib;

import org.json.JSONObject;

/**
 * Hands a message to the chat or mail app named by a Globals.methodsSequence entry:
 * {"Type", "MethodApp", "Android": {"Package", "type"}}. "Package" may list several packages
 * separated by commas; the first installed one is used. When none is installed the store page of
 * the first one opens.
 */
public class IntentUtil {

    /**
     * Sends text; for an "sms" entry it goes to the phone numbers through the entry's app.
     */
    public static void sendMessage(Activity activity, JSONObject method, String text, String phones) {
        Intent intent;
        if ("sms".equals(method.optString("Type")) && phones != null && !phones.isEmpty()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType(method, "text/plain"));
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        start(activity, method, intent);
    }

    /**
     * Sends a mail (address, subject, body) through the entry's app.
     */
    public static void sendMessage(Activity activity, JSONObject method, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(method, "message/rfc822"));
        if (to != null && !to.isEmpty())
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, method, intent);
    }

    private static String mimeType(JSONObject method, String defaultType) {
        JSONObject android = method.optJSONObject("Android");
        String type = android != null ? android.optString("type", "") : "";
        return type.contains("/") ? type : defaultType;
    }

    private static void start(Activity activity, JSONObject method, Intent intent) {
        JSONObject android = method.optJSONObject("Android");
        String packages = android != null ? android.optString("Package", "") : "";
        String packageName = Lib.isAppInstalled(activity, packages);
        try {
            if (packageName != null) {
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } else if (!packages.isEmpty()) {
                String first = packages.split(",")[0].trim();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + first)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + first)));
                }
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Lib.ShowErrorAlertDialog(activity, null, false);
        }
    }
}
