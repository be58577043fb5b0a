// Stand-in for the AWS mobile client's Callback (Cognito and S3 can't be had): the result or error of
// AWSMobileClient.initialize.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
