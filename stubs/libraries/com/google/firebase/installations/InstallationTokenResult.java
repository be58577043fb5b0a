// Stand-in for Firebase Installations' InstallationTokenResult (its servers can't be had): an installation auth token
// made on the device (see FirebaseInstallations).
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
