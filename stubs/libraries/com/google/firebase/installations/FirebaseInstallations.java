// Stand-in for Firebase Installations (its servers can't be had): the installation id (FID) and its auth token are made
// on the device and kept in SharedPreferences. getToken answers the kept token while it is less than an hour old, and
// makes and keeps a new one when asked to refresh or when it has expired. Results come as play-services Tasks.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstallations {
    static final String PREFS = "com.google.firebase.installations";
    private static final String KEY_FID = "Fid";
    private static final String KEY_AUTH_TOKEN = "AuthToken";
    private static final String KEY_AUTH_TOKEN_TIME = "AuthTokenCreationTime";
    private static final long TOKEN_LIFETIME_MS = 60L * 60L * 1000L;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstallations instance;

    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(readOrMakeToken(forceRefresh));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private InstallationTokenResult readOrMakeToken(boolean forceRefresh) {
        synchronized (FirebaseInstallations.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            getOrCreateFid(context);
            String token = prefs.getString(KEY_AUTH_TOKEN, null);
            long made = prefs.getLong(KEY_AUTH_TOKEN_TIME, 0);
            long now = System.currentTimeMillis();
            if (forceRefresh || token == null || now - made >= TOKEN_LIFETIME_MS) {
                token = randomString(96);
                made = now;
                prefs.edit().putString(KEY_AUTH_TOKEN, token).putLong(KEY_AUTH_TOKEN_TIME, made).commit();
            }
            return new InstallationTokenResult(token);
        }
    }

    /**
     * The installation id, made once on the device and kept (shared with the FCM token stand-in).
     */
    public static String getOrCreateFid(Context context) {
        synchronized (FirebaseInstallations.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String fid = prefs.getString(KEY_FID, null);
            if (fid == null) {
                fid = randomString(16);
                prefs.edit().putString(KEY_FID, fid).commit();
            }
            return fid;
        }
    }

    public static String randomString(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
