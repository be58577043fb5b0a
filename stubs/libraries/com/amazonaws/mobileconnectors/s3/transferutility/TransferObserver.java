// Stand-in for the AWS S3 TransferUtility's TransferObserver (Cognito and S3 can't be had): follows one transfer and
// hands its state, progress and error to the listener on the main looper. A listener set after the transfer ended still
// gets the final state.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;
    private Exception error;
    private boolean endDelivered;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public synchronized TransferState getState() {
        return state;
    }

    public void setTransferListener(TransferListener listener) {
        boolean replay;
        synchronized (this) {
            this.listener = listener;
            replay = listener != null && !endDelivered && (state == TransferState.COMPLETED || state == TransferState.FAILED);
        }
        if (replay) {
            main.post(this::deliverEnd);
        }
    }

    public synchronized void cleanTransferListener() {
        listener = null;
    }

    void progress(long current, long total) {
        main.post(() -> {
            TransferListener l = listener();
            if (l != null) {
                l.onProgressChanged(id, current, total);
            }
        });
    }

    void changeState(TransferState newState, Exception ex) {
        synchronized (this) {
            state = newState;
            error = ex;
        }
        if (newState == TransferState.COMPLETED || newState == TransferState.FAILED) {
            main.post(this::deliverEnd);
        } else {
            main.post(() -> {
                TransferListener l = listener();
                if (l != null) {
                    l.onStateChanged(id, newState);
                }
            });
        }
    }

    private void deliverEnd() {
        TransferListener l;
        TransferState s;
        Exception ex;
        synchronized (this) {
            l = listener;
            if (l == null || endDelivered) {
                return;
            }
            endDelivered = true;
            s = state;
            ex = error;
        }
        if (s == TransferState.FAILED && ex != null) {
            l.onError(id, ex);
        }
        TransferListener still = listener();
        if (still != null) {
            still.onStateChanged(id, s);
        }
    }

    private synchronized TransferListener listener() {
        return listener;
    }
}
