// Stand-in for the AWS S3 TransferUtility's TransferState (Cognito and S3 can't be had): the states a stand-in
// transfer goes through.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
