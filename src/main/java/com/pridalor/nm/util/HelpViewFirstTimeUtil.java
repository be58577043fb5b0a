/*
 * Decides whether to show a one-time help view for a screen and records when it was seen, using
 * the "Preferences" SharedPreferences file. start builds a key from cimMode and cimKey, remembers
 * it in a static field, and goes on only if that key is absent. setViewAsSeen later writes a
 * timestamp under the last remembered key, so it must follow the showHelpView call it belongs to.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HelpViewFirstTimeUtil {

    private static boolean showProgress = true;
    /**
     * Holds the key from the most recent start call. It stays empty until then, which makes
     * setViewAsSeen do nothing.
     */
    private static String view = "";

    public static void showHelpView(FragmentActivity activity, String cimMode, String cimKey, View view, boolean showProgress) {
        HelpViewFirstTimeUtil.showProgress = showProgress;
        start(activity, cimMode, cimKey, view);
    }

    public static void showHelpView(FragmentActivity activity, String cimMode, String cimKey, View view) {
        showProgress = true;
        start(activity, cimMode, cimKey, view);
    }

    private static void start(FragmentActivity activity, String cimMode, String cimKey, View view) {
        SharedPreferences pref = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // With cimMode "chat" and cimKey "42" the key is "chat42"; a null cimKey leaves just
        // "chat".
        String key = cimKey != null ? cimMode + cimKey : cimMode;
        // The parameter named view shadows this field, hence the class-qualified name. The key is
        // stored even when the help was already seen.
        HelpViewFirstTimeUtil.view = key;
        if (!pref.contains(key)) {
            // get help position
            int value = 0;
            // The help position comes from the view's tag, as an Integer or a numeric String. A
            // non-numeric String throws NumberFormatException here, and a value of 0 or any other
            // tag type shows no help.
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                value = (int) tag;
            } else if (tag instanceof String) {
                value = Integer.valueOf((String) tag);
            }
            if (value != 0) {
                helpViewFirstTime(activity, value);
            }
        }
    }

    public static void setViewAsSeen(Context context) {
        if (!view.isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss", Locale.US);
            String dateString = formatter.format(Calendar.getInstance().getTime());
            SharedPreferences pref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(view, dateString);
            editor.apply();
        }
    }

    private static void helpViewFirstTime(FragmentActivity activity, int value) {
    }

}
