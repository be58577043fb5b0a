// Stand-in for the AWS S3 TransferUtility's TransferListener (Cognito and S3 can't be had): state, progress and error
// callbacks of a transfer, on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
