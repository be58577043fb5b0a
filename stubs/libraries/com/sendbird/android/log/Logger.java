// Stand-in for the Sendbird Chat SDK's log.Logger (not served): debug log lines of the chat stand-in, as used by the
// in-tree SortedMessageList.
package com.sendbird.android.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "SendBird";

    private Logger() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
