/*
 * Limits tips to at most one per calendar day, using an MM-dd-yyyy date string stored in the
 * "Preferences" shared preferences. shouldDisplayTip returns true only when today's date is later
 * than the stored one. Callers call tipHasBeenDisplayed after showing a tip, which stores today
 * and suppresses further tips until the next day. On first use no date is stored, so
 * shouldDisplayTip stores today and returns false, and the first tip can appear the next day.
 */
package com.pridalor.nm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SuccessTipsUtil {

    public static boolean shouldDisplayTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", 0);

        // Check to see when Heartbeats was last invoked.
        String dateHeartBeatLastInvokedKey = "SharedPreferenceDailyHeartBeatDate";
        String dateHeartBeatLastInvoked = preferences.getString(dateHeartBeatLastInvokedKey, "");
        // An empty string means no date was ever stored, which sends control to the first-use
        // branch below.
        if (!dateHeartBeatLastInvoked.isEmpty()) // Date is available
        {
            @SuppressLint("SimpleDateFormat")
            DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            // Formatting and then parsing back drops the time of day, so both dates sit at
            // midnight and the comparison is by day only; a date stored yesterday at any hour
            // gives true, one stored earlier today gives false.
            String currentDate = sdf.format(Calendar.getInstance().getTime());

            sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            currentDate = sdf.format(Calendar.getInstance().getTime());

            Date prevDate;
            Date currentdt;

            try {
                sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                prevDate = sdf.parse(dateHeartBeatLastInvoked);

                sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                currentdt = sdf.parse(currentDate);

                // Return true if today is after the stored date.
                if (currentdt != null) {
                    // If the device clock moves back before the stored day, this stays false until
                    // the calendar passes the stored date again.
                    if (currentdt.after(prevDate)) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                // A malformed stored string falls through to false and is not replaced here, so
                // tips stay off until tipHasBeenDisplayed overwrites it.
                e.printStackTrace();
            }
        } else {
            tipHasBeenDisplayed(context);
        }

        return false;
    }

    public static void tipHasBeenDisplayed(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Preferences", 0);
        SharedPreferences.Editor editor = preferences.edit();

        //Store current tip time
        @SuppressLint("SimpleDateFormat")
        DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        String dateHeartBeatLastInvokedKey = "SharedPreferenceDailyHeartBeatDate";
        // Must stay the same key that shouldDisplayTip reads, or the daily limit stops working.
        editor.putString(dateHeartBeatLastInvokedKey, currentDate);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate shouldDisplayTip already sees today's date.
        editor.apply();
    }
}
