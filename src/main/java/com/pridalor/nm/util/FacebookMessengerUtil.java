/*
 * Looks up an installed app through Lib.isAppInstalled and launches it. exists stores the returned
 * package name in a static field that sendMessage reads, so exists must run first.
 */
package com.pridalor.nm.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.helper.Lib;

public class FacebookMessengerUtil {
    private static String url;

    public static boolean exists(FragmentActivity activity) {
        url = Lib.isAppInstalled(activity, 4);
        return url != null;
    }

    /**
     * Does nothing while url is null. A package with no launch intent is skipped.
     */
    public static void sendMessage(FragmentActivity activity, String message) {
        if (url != null) {
            try {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(url);
                if (intent != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
