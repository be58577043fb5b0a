/*
 * Downloads a PDF from the configured S3 bucket into the app cache, opens PDFs through a viewer
 * intent, and can wipe the cache folder. downloadWithTransferUtility creates one instance per
 * download to hold the listener, then initializes AWSMobileClient asynchronously. On success it
 * calls downloadPDF, which starts a TransferUtility download into cacheDir/mkPDFs/<key> and relays
 * progress, completion and errors to the listener. After completion or the first error, clear()
 * nulls the listener and target file, so any later callbacks for that instance reach no one.
 * cleanUp deletes the whole mkPDFs folder.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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

/**
 * Download a PDF from AWS.
 */
public class PDFUtil {
    private static final String TAG = "PDFUtil";
    private static final String CACHE_FOLDER = "mkPDFs";

    /**
     * Set by downloadPDF and nulled by clear(); the completion callback only notifies while both
     * this and the listener are still set.
     */
    private File savedFile;
    private PDFUtilListener listener;

    private PDFUtil(PDFUtilListener _listener){
        listener = _listener;
    }

    /**
     * Initializes Transfer Utility so that we can use it to download a file from S3.
     * @param context The context.
     * @param key The S3 key of the file, optionally prefixed with the bucket name.
     * @param listener Receives progress, completion and errors.
     */
    public static void downloadWithTransferUtility(final Context context, final String key, PDFUtilListener listener) {
        // Strips every "<bucket>/" occurrence so a bucket-prefixed key becomes a bucket-relative
        // one; with bucket "b", "b/docs/a.pdf" becomes "docs/a.pdf". A null key throws here before
        // anything starts.
        final String newKey = key.replace(Globals.BUCKET_NAME + "/", "");
        // A fresh instance per call keeps each download's listener and target file separate from
        // other downloads.
        final PDFUtil pdfUtil = new PDFUtil(listener);

        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                LogU.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                // The download starts only from this callback, so nothing is transferred unless
                // client initialization succeeds.
                pdfUtil.downloadPDF(context, newKey);
            }

            @Override
            public void onError(Exception e) {
                LogU.e(TAG, "Initialization error.", e);
                // An initialization failure reaches the listener as onError with the exception
                // message, and the instance is then cleared.
                pdfUtil.notifyError(e.getMessage());
            }
        });
    }

    /**
     * Use intent to display a PDF on the device.
     * @param context The context.
     * @param uri The URI pointing to the file to be displayed.
     */
    public static void showPdfViaIntent(final Context context, final Uri uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");

            // The viewer is launched only when Lib.isIntentAvailable accepts this intent with the
            // given package name; otherwise the user gets the install-reader alert instead.
            if(Lib.isIntentAvailable(context, intent, "com.google.android.apps.docs")){
                // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets
                // the viewer open a content URI it does not own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (Exception e){
                    // A launch failure shows the same install-reader alert as the case where no
                    // viewer is found.
                    Lib.ShowSimpleAlertDialog(context,
                            "",
                            LocStringUtil.getString(context, R.string.INSTALL_PDF_READER_LBL),
                            LocStringUtil.getString(context, R.string.OK_LBL_TAG));
                }
            } else {
                Lib.ShowSimpleAlertDialog(context,
                        "",
                        LocStringUtil.getString(context, R.string.INSTALL_PDF_READER_LBL),
                        LocStringUtil.getString(context, R.string.OK_LBL_TAG));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanUp(Context context){
        // Deletion is gated on Lib.isSDCardPresent, although the folder itself sits under the
        // internal cache directory.
        if(Lib.isSDCardPresent()){
            try {
                File dir = new File(context.getCacheDir() + "/" + CACHE_FOLDER + "/");
                deleteRecursive(dir);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete does not remove
     * a non-empty directory. listFiles can return null on an I/O error, which is skipped, and
     * delete results are not checked.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                File[] items = fileOrDirectory.listFiles();
                if (items != null) {
                    for (File child : items) {
                        deleteRecursive(child);
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    private void downloadPDF(Context context, String key){
        try {
            TransferUtility transferUtility = AWSUtil.getTransferUtility(context);

            // If getCacheDir throws, parentDir stays null, and new File(null, child) treats the
            // child string as a path on its own, relative to the working directory.
            File parentDir = null;
            try {
                parentDir = context.getCacheDir();
            } catch (Exception ignore){

            }

            // Keys containing slashes map to nested paths, so "docs/a.pdf" is saved as
            // <cache>/mkPDFs/docs/a.pdf.
            savedFile = new File(parentDir, CACHE_FOLDER + "/" + key);

            TransferObserver observer = transferUtility.download(Globals.BUCKET_NAME, key, savedFile);

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED is acted on here; every other state change is ignored.
                    if(TransferState.COMPLETED == state) {
                        if(listener != null && savedFile != null) {
                            listener.onPDFDownloaded(savedFile);
                            // Clearing after delivery means a repeated COMPLETED notification
                            // cannot call onPDFDownloaded a second time.
                            clear();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Skips updates while the total is unknown (0), which would otherwise divide
                    // by zero. The multiplication stays in long, so large files do not overflow;
                    // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 percent.
                    if(bytesCurrent > 0 && bytesTotal > 0) {
                        int percentDone = (int) ((bytesCurrent * 100) / bytesTotal);
                        if(listener != null){
                            listener.onProgress(percentDone);
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    notifyError(ex.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Synchronous failures, such as building the TransferUtility, are reported through the
            // same onError path as transfer errors.
            notifyError(e.getMessage());
        }
    }

    private void notifyError(String error){
        if(listener != null){
            listener.onError(error);
        }
        // Clears even when no listener was set, so the instance drops its file reference either
        // way.
        clear();
    }

    private void clear(){
        listener = null;
        savedFile = null;
    }

    /**
     * At most one of onPDFDownloaded and onError is delivered per download, because each is
     * followed by clear(); progress arriving after that is dropped too.
     */
    public interface PDFUtilListener{
        void onProgress(int percent);
        void onPDFDownloaded(File file);
        void onError(String error);
    }
}
