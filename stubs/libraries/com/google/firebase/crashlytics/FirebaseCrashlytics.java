// Stand-in for Firebase Crashlytics (its servers can't be had): nothing is reported; the user id that reports would
// carry is kept and logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.d("FirebaseCrashlytics", "user id set: " + identifier);
    }

    public String getUserId() {
        return userId;
    }
}
