/*
 * Checks with a HEAD request whether a URL serves a calendar (a Content-Type containing
 * text/calendar) and, if it does, downloads the body with a second request into the activity's
 * external cache as event.ics. doInBackground records the outcome in the isACalendarFile and file
 * fields. onPostExecute then passes those two fields to the listener on the main thread. The
 * activity is held weakly so a pending task does not keep it alive.
 */
package com.pridalor.nm.view.web;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.view.web.listener.GetCalendarFileIfExistsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetCalendarFileIfExists extends AsyncTask<Void, Void, Void> {

    private static final String FILE_NAME = "event.ics";
    private final String url;
    private final GetCalendarFileIfExistsListener listener;
    /**
     * Dereferenced only after the content type matches, to find the cache directory.
     */
    private final WeakReference<FragmentActivity> weakActivity;
    /**
     * Results of the background work, read by onPostExecute; file stays null unless the download
     * gets past opening the output file.
     */
    private boolean isACalendarFile = false;
    private File file;

    public GetCalendarFileIfExists(FragmentActivity activity, String url, GetCalendarFileIfExistsListener listener) {
        this.url = url;
        this.listener = listener;
        this.weakActivity = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(false);
            // HEAD returns only the status and headers, so no body is transferred until the type
            // is known.
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String contentType = connection.getHeaderField("Content-Type");
                connection.disconnect();
                // contains rather than equals, so a header such as "text/calendar; charset=utf-8"
                // still matches.
                if (contentType.contains("text/calendar")) {
                    // valid calendar file, proceed
                    url = new URL(this.url);
                    // A fresh connection is needed because the HEAD one was disconnected; this one
                    // uses the default GET method.
                    connection = (HttpURLConnection) url.openConnection();
                    isACalendarFile = true;
                    file = new File(weakActivity.get().getExternalCacheDir(), FILE_NAME);
                    InputStream is = connection.getInputStream();
                    // false opens the file for overwrite, replacing any event.ics left by an
                    // earlier run.
                    OutputStream out = new FileOutputStream(file, false);
                    int dataRead;
                    byte[] data = new byte[4096];
                    // read returns -1 at end of stream; write uses dataRead because the last chunk
                    // is usually shorter than 4096 bytes.
                    while ((dataRead = is.read(data)) != -1) {
                        // Checked after each chunk, so a cancel stops the download within one
                        // buffer.
                        if (isCancelled()) {
                            // Task is cancelled; stop the download and drop the file reference.
                            is.close();
                            isACalendarFile = true;
                            file = null;
                            return null;
                        }
                        out.write(data, 0, dataRead);
                    }
                    connection.disconnect();
                    out.flush();
                    out.close();
                } else {
                    isACalendarFile = false;
                    file = null;
                }
            } else {
                connection.disconnect();
                isACalendarFile = false;
                file = null;
            }
        } catch (Exception e) {
            // A failed download leaves no usable file.
            if (isACalendarFile) {
                file = null;
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With a null listener the result is silently dropped.
        if (listener != null) {
            listener.onFileDownloaded(isACalendarFile, file);
        }
    }
}
