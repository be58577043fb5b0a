/*
 * Checks in the background whether a URL serves a calendar and, if so, downloads it. A HEAD
 * request comes first; only a 200 answer whose Content-Type contains text/calendar leads to a GET
 * that writes the body to event.ics in the activity's external cache directory. The outcome, held
 * in isACalendarFile and file, is handed to the listener on the main thread in onPostExecute. file
 * is null whenever no complete download was written.
 */
package com.pridalor.nm.helper;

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

    private static final String FILE_NAME   = "event.ics";
    private String  url                     = "";
    private File    file;
    private GetCalendarFileIfExistsListener listener;
    private boolean isACalendarFile         = false;
    private final WeakReference<FragmentActivity> weakActivity;

    public GetCalendarFileIfExists(FragmentActivity activity, String url, GetCalendarFileIfExistsListener  listener ){
        this.url            = url;
        this.listener       = listener;
        this.weakActivity   = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL connectionUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) connectionUrl.openConnection();
            // A HEAD request reads only the status and headers, so bodies that are not calendars
            // are never fetched.
            connection.setDoInput(false);
            connection.setRequestMethod("HEAD");

            // Any status other than 200 reports no calendar and no file.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK ){
                connection.disconnect();
                isACalendarFile = false;
                file = null;
                return null;
            }

            String contentType   = connection.getHeaderField("Content-Type");
            connection.disconnect();
            // A missing Content-Type header leaves contentType null. The call then throws into the
            // catch, which reports false with no file.
            if (contentType.contains("text/calendar") == true) {

                URL url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                isACalendarFile      = true;
                // The file name is fixed, so each download replaces the previous event.ics. If the
                // activity has been collected, get() returns null and the catch runs.
                file                 = new File(weakActivity.get().getExternalCacheDir(), FILE_NAME );

                InputStream input           = urlConnection.getInputStream();
                OutputStream output = new FileOutputStream(file, false);
                byte[] buffer           = new byte[4 * 1024];
                int read;

                while ((read = input.read(buffer)) != -1) {
                    // On cancellation the loop stops with file null. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the listener is not notified.
                    if (isCancelled() == true) {
                        input.close();
                        isACalendarFile = true;
                        file            = null;
                        return null;
                    }
                    output.write(buffer, 0, read);
                }
                urlConnection.disconnect();
                output.flush();
                output.close();
            } else {
                isACalendarFile = false;
                file            = null;
            }
        }catch (Exception e ){
            // Once the response has been judged a calendar, a failure during the download clears
            // file so a partial event.ics is never reported. In that case the listener receives
            // true with a null file.
            if (isACalendarFile) {
                file      = null;
            }
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        if (null != listener ) {
            listener.onFileDownloaded(this.isACalendarFile, this.file);
        }
    }

}
