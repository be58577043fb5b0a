// Stand-in for Firebase Instance ID's InstanceIdResult (its servers can't be had): the device's instance id and its
// FCM registration token (see FirebaseInstanceId).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
