// Stand-in for Firebase Instance ID (its servers can't be had): the FCM registration token is made once on the device
// from the installation id and kept in SharedPreferences; getInstanceId answers it as a play-services Task.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "FcmToken";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(readOrMakeToken());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private InstanceIdResult readOrMakeToken() {
        synchronized (FirebaseInstanceId.class) {
            String fid = FirebaseInstallations.getOrCreateFid(context);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = fid + ":" + FirebaseInstallations.randomString(105);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return new InstanceIdResult(fid, token);
        }
    }
}
