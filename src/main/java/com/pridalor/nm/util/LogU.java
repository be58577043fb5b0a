/*
 * Static gate in front of android.util.Log. A call is dropped unless logging was switched on
 * through enableLogs, and also dropped when the tag or message is null, or the throwable is null
 * for the overloads that take one. The v, d, e and i levels each have four overloads. The
 * overloads with a force flag log only when force is true, so force narrows output further instead
 * of overriding the global switch. One static flag is shared by every caller in the process.
 */
package com.pridalor.nm.util;

import android.util.Log;

public class LogU {
    /**
     * Starts false, so nothing reaches Log until enableLogs(true) is called; a later
     * enableLogs(false) silences every overload again.
     */
    private static boolean isEnabledLogs = false;

    public static void enableLogs(boolean isEnabled){
        isEnabledLogs = isEnabled;
    }

    public static void v(String tag, String msg){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null) return;
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr){
        if(!isEnabledLogs) return;
        // A null throwable suppresses the whole entry rather than falling back to logging the
        // message alone.
        if(tag == null || msg == null || tr == null) return;
        Log.v(tag, msg, tr);
    }

    public static void v(String tag, String msg, boolean force){
        if(!isEnabledLogs) return;
        // Both conditions must hold: with logs enabled and force false nothing is written, and
        // with logs disabled and force true nothing is written either.
        if(!force) return;
        if(tag == null || msg == null) return;
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        // The null checks still apply after force, so force true with a null throwable logs
        // nothing.
        if(tag == null || msg == null || tr == null) return;
        Log.v(tag, msg, tr);
    }


    public static void d(String tag, String msg){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null) return;
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null || tr == null) return;
        Log.d(tag, msg, tr);
    }

    public static void d(String tag, String msg, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null) return;
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null || tr == null) return;
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null) return;
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null || tr == null) return;
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null) return;
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null || tr == null) return;
        Log.e(tag, msg, tr);
    }


    public static void i(String tag, String msg){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null) return;
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr){
        if(!isEnabledLogs) return;
        if(tag == null || msg == null || tr == null) return;
        Log.i(tag, msg, tr);
    }

    public static void i(String tag, String msg, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null) return;
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr, boolean force){
        if(!isEnabledLogs) return;
        if(!force) return;
        if(tag == null || msg == null || tr == null) return;
        Log.i(tag, msg, tr);
    }

}
