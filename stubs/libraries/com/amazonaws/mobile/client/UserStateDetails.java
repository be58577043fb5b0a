// Stand-in for the AWS mobile client's UserStateDetails (Cognito and S3 can't be had): the state that
// AWSMobileClient.initialize reports.
package com.amazonaws.mobile.client;

public class UserStateDetails {
    private final UserState userState;

    UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
