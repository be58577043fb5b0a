// Stand-in for the AWS mobile client's UserState (Cognito and S3 can't be had): the stand-in never signs a user in, so
// an initialized client is GUEST (guest access to the bucket served by the backend stand-in).
package com.amazonaws.mobile.client;

public enum UserState {
    GUEST, SIGNED_OUT
}
