// Stand-in for the AWS mobile client (Cognito and S3 can't be had): initialize keeps the application context and makes
// the client ready for guest access; the S3 stand-in (AmazonS3Client) refuses transfers until it is. The result is
// delivered on the main looper.
package com.amazonaws.mobile.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();
    private Context context;
    private UserStateDetails userStateDetails = new UserStateDetails(UserState.SIGNED_OUT);

    private AWSMobileClient() {
    }

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        Exception error = null;
        UserStateDetails details;
        synchronized (this) {
            if (context == null) {
                error = new IllegalArgumentException("A context is required.");
            } else if (this.context == null) {
                this.context = context.getApplicationContext();
                userStateDetails = new UserStateDetails(UserState.GUEST);
            }
            details = userStateDetails;
        }
        final Exception e = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e != null) {
                callback.onError(e);
            } else {
                callback.onResult(details);
            }
        });
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }
}
