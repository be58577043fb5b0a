/*
 * Fetches the Firebase instance token and registers it in two places: the app backend, through a
 * push-data request queued on ServiceApiHelper, and SendBird, for the current user. getToken
 * resolves the token asynchronously and passes it to handleToken, which can also be called
 * directly with a token obtained elsewhere. The listener hears of completion only when the backend
 * answers with a message.
 */
package com.pridalor.nm.util;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.message.PushDataMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.sendbird.android.SendBird;

import org.json.JSONObject;

public class FCMUtil {
    private static final String TAG = FCMUtil.class.getSimpleName();

    /**
     * If the task fails, the error is logged and neither server is contacted, so the listener is
     * never called.
     */
    public static void getToken(Context context, FCMUtilListener listener) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        LogU.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // A missing result gives an empty token, which is still sent on to both
                    // servers.
                    String newToken = task.getResult() != null ? task.getResult().getToken() : "";
                    handleToken(context, listener, newToken);
                });

    }

    public static void handleToken(Context context, FCMUtilListener listener, String newToken) {

        // send backend server
        RequestObject request = new RequestObject(PushDataMessage.create(newToken, null), Constants.MsgTypePushData);
        // Only onMsgReceive reaches the listener, and a null listener is allowed. Message and HTTP
        // failures end silently.
        ServiceApiHelper.getInstance(context).enqueue(request, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                if (listener != null)
                    listener.onCompleted();
            }

            @Override
            public void onMsgFailure(String msg) {
            }

            @Override
            public void onHttpFailure() {
            }
        });

        // send sendbird server
        try {
            // This registration runs independently of the backend request, and its callback does
            // not pass the status anywhere. Exceptions thrown while starting it are caught and
            // printed.
            SendBird.registerPushTokenForCurrentUser(newToken, (pushTokenRegistrationStatus, e) -> {
                SendBird.PushTokenRegistrationStatus status = SendBird.PushTokenRegistrationStatus.PENDING;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface FCMUtilListener {
        void onCompleted();
    }

}
