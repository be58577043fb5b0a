/*
 * Shares a picture or video stored in an S3 bucket to the app whose package name exists records.
 * downloadWithTransferUtility initializes AWSMobileClient, then TransferUtility downloads the
 * object into a folder under the external cache directory. When the transfer completes, the code
 * opens a share chooser limited to that package, removes the progress indicator and sends a local
 * "MSG_INSTAGRAM_ACTIVITY_STARTED" broadcast. A transfer error only removes the progress
 * indicator.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.io.File;

public class InstagramUtil {
    private static final String TAG = InstagramUtil.class.getSimpleName();
    /**
     * This is set only by exists. Until then it is null, and setPackage(null) leaves the share
     * intent open to any app that accepts the type.
     */
    private static String INSTAGRAM_URL;

    public enum InstagramType {
        PICTURE,
        VIDEO
    }

    private static final String CACHE_FOLDER = "mkInstagram";
    private static TransferObserver downloadObserver;
    private static File savedFile;

    public static boolean exists(Context context) {
        INSTAGRAM_URL = Lib.isAppInstalled(context, 11);
        return INSTAGRAM_URL != null;
    }

    public static void downloadWithTransferUtility(final Context context, final String key, final InstagramType myType) {

        // The download starts only from the initialization callback, so an initialization error
        // logs and downloads nothing.
        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                LogU.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                downloadFile(context, key, myType);
            }
            @Override
            public void onError(Exception e) {
                LogU.e(TAG, "Initialization error.", e);
            }
        });
    }

    private static void downloadFile(final Context context, final String key, final InstagramType myType) {
        // Removes every occurrence of the bucket name followed by a slash, so
        // "<bucket>/media/a.jpg" becomes the object key "media/a.jpg". That key is also reused as
        // the path inside the cache folder.
        final String myKey = key.replace(Globals.BUCKET_NAME + "/", "");
        TransferUtility transferUtility = AWSUtil.getTransferUtility(context);
        File theFile = null;
        try {
            // getExternalCacheDir can return null, and new File(null, path) then treats the path
            // as relative.
            theFile = context.getExternalCacheDir();
        }
        catch (Exception e) {}

        savedFile = new File(theFile, CACHE_FOLDER + "/" + myKey);

        downloadObserver = transferUtility.download(
                Globals.BUCKET_NAME,
                myKey,
                savedFile);
        // These are captured locally because savedFile and downloadObserver are static, and a
        // later download replaces them before this listener fires.
        final File thisFile = savedFile;
        final TransferObserver thisObserver = downloadObserver;

// Attach a listener to get state updates
        downloadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on here; other states are ignored.
                if (TransferState.COMPLETED == state) {
                    try {
                        String type  = "";
                        // Each enum value maps to a wildcard MIME type, and a null myType leaves
                        // the type empty.
                        if (myType == InstagramType.PICTURE) {
                            type = "image/*";
                        }
                        else if (myType == InstagramType.VIDEO) {
                            type = "video/*";
                        }

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setPackage(INSTAGRAM_URL); // prefer apps only
                        shareIntent.setType(type);
                        Uri uri = Uri.fromFile(thisFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        Lib.RemoveProgress();
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.CHOOSE_INSTAGRAM_FEED_APP_MSG)));

                        Intent iBroadcast = new Intent("MSG_INSTAGRAM_ACTIVITY_STARTED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(iBroadcast);

                        // delete entry
                        thisObserver.cleanTransferListener();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                // Detaching the listener on error mirrors the success path, so a finished transfer
                // no longer calls back.
                thisObserver.cleanTransferListener();
                Lib.RemoveProgress();
            }

        });
    }

    /**
     * Deletes children before their directory, since File.delete removes a directory only when it
     * is empty.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static void cleanUp(Context context) {
    }
}
