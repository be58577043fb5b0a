/*
 * Performs one HTTP request with HttpURLConnection on an AsyncTask background thread and reports
 * the result to an HttpRequestListener. doInBackground sends the optional JSON body, logs the
 * request and response headers, and stores either the body text or an error message in the
 * response and error fields. onPostExecute then reads those fields on the main thread and calls
 * onSuccess when a body was stored, or onFailure otherwise.
 */
package com.pridalor.nm.view.session;

import android.os.AsyncTask;

import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.session.listener.HttpRequestListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

class HttpRequest extends AsyncTask<Void, Void, Void> {

    private final String      url;
    private final String      requestMethod;
    private final String      jsonParams;
    private final HttpRequestListener listener;

    /**
     * Written in doInBackground and read in onPostExecute; a non-null response means success, and
     * otherwise error holds the reason.
     */
    private       String      response;
    private       String      error;

    public HttpRequest(String url, String requestMethod, String jsonParams, HttpRequestListener listener) {
        this.url           = url;
        this.listener      = listener;
        this.requestMethod = requestMethod;
        this.jsonParams    = jsonParams;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(requestMethod);
            // Collects the request lines only for the debug log.
            ArrayList<String> headers = new ArrayList<>();
            conn.setRequestProperty("Accept", "application/json");
            headers.add("Accept: application/json");


            // The body has to be written before getResponseCode, which sends the request and waits
            // for the status.
            if(this.jsonParams != null) {

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                headers.add("Content-Type: application/json");
                headers.add(this.jsonParams.toString());
                byte[] outputInBytes = this.jsonParams.toString().getBytes("UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write( outputInBytes );
                }

            } else {
                conn.setRequestProperty("Content-Type", "text/plain");
                headers.add("Content-Type: text/plain");
                conn.setRequestProperty("charset", "UTF-8");
                headers.add("charset: UTF-8");


            }

            int responseCode = conn.getResponseCode();

            LogU.d("Http", "--> " + requestMethod + " " + url);
            for(String header : headers) {
                LogU.d("Http", header);
            }
            LogU.d("Http", "--> END " + requestMethod);
            LogU.d("Http", "--> " + responseCode  + " " + url);
            for(String key : conn.getHeaderFields().keySet()) {
                LogU.d("Http", key + ": " + conn.getHeaderField(key));
            }


            // Only exactly 200 counts as success, so a 201 or a 404 ends in onFailure with an
            // empty error string.
            if (responseCode == 200) {

                StringBuilder builder = new StringBuilder();
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    int cp;
                    // Reads one char at a time until read returns -1 at the end of the stream.
                    while ((cp = in.read()) >= 0) {
                        builder.append((char) cp);
                    }
                } finally {
                    conn.disconnect();
                }

                this.response = builder.toString();
                LogU.d("Http", this.response);

                this.error = null;
                
            } else {
                this.response = null;
                this.error = "";
            }

            LogU.d("Http", "--> END HTTP");


        } catch(Exception e) {
            // Any exception, such as a bad URL or an I/O failure, ends in onFailure with the
            // exception message, which may be null.
            this.response = null;
            this.error    = e.getMessage();
            e.printStackTrace();
        }

        return null;
    }





    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread; with no listener the result is dropped.
        if(listener != null) {
            if(this.response != null) {
                listener.onSuccess(this.response);
            } else {
                listener.onFailure(this.error);
            }
        }
    }

}
