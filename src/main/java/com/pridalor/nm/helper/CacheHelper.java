/*
 * Caches JSON API responses as files in the app's private files directory, one file per API name
 * and optional store id. Saves write on the caller's thread. Reads run in a background AsyncTask
 * that parses the file and passes the JSONObject to a listener; a missing file or any failure
 * passes null.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CacheHelper {

    private final Context context;

    private CacheHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new helper that holds only the given context; no instance is shared.
     */
    public static CacheHelper getInstance(Context context) {
        return new CacheHelper(context);
    }

    public boolean isCached(String apiName, String storeId) {
        String fileName = getFileName(apiName, storeId);

        // openFileOutput stores files under getFilesDir, so this path matches what saveJsonToCache
        // writes.
        String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    public void getJsonFromCache(String apiName, String storeId, OnFileToJsonListener listener) {
        String fileName = getFileName(apiName, storeId);

        if (isCached(apiName, storeId)) {
            new FileToJson(context, fileName, listener).execute();

        } else {
            // When nothing is cached, the listener gets null right away on the caller's thread
            // rather than through the background task.
            if (listener != null)
                listener.onReady(null);
        }
    }

    public void saveJsonToCache(JSONObject jObjectTemp, String apiName, String storeId) {
        String fileName = getFileName(apiName, storeId);

        // MODE_PRIVATE replaces any existing file, so each save overwrites the previous response
        // under that name; errors are only printed, and the caller is not told.
        try (FileOutputStream fOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fOutputStream.write(jObjectTemp.toString().getBytes());
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            String dirFile = context.getFilesDir().getAbsolutePath() + "/";
            String dirCache = context.getCacheDir().getAbsolutePath() + "/";

            // getExternalCacheDir can return null when external storage is unavailable, so that
            // directory is cleared only when it exists.
            if (context.getExternalCacheDir() != null) {
                String dirCacheExternal = context.getExternalCacheDir().getAbsolutePath() + "/";
                deleteRecursive(new File(dirCacheExternal));
            }
            deleteRecursive(new File(dirFile));
            deleteRecursive(new File(dirCache));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are removed first because a directory can be deleted only once it is empty; the
        // top directories themselves are deleted too.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        fileOrDirectory.delete();
    }

    private String getFileName(String apiName, String storeId) {
        String postFix = "";
        // A null, empty or "0" store id adds no suffix: ("stores", "12") gives stores_12.json,
        // while ("stores", "0") gives stores.json.
        if (storeId != null && !storeId.isEmpty() && !storeId.equals("0")) {
            postFix = "_" + storeId;
        }

        return apiName + postFix + ".json";
    }

    public interface OnFileToJsonListener {

        void onReady(JSONObject responseJSON);
    }

    static class FileToJson extends AsyncTask<Void, Void, Void> {
        /**
         * The context is held weakly so a pending read does not keep it alive; if it has been
         * collected, the lookup throws and the outer catch leaves the response null.
         */
        private final WeakReference<Context> weakActivity;
        private OnFileToJsonListener listener;
        private String fileName;
        private JSONObject response;

        FileToJson(Context context, String fileName, OnFileToJsonListener listener) {
            this.listener = listener;
            weakActivity = new WeakReference<>(context);
            this.fileName = fileName;
        }

        protected Void doInBackground(Void... args) {
            try {

                FileInputStream fis = weakActivity.get().openFileInput(fileName);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(isr);
                try {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which leaves the JSON valid because
                    // line breaks between its tokens are only whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    String responseTemp = sb.toString();

                    fis.close();
                    response = new JSONObject(responseTemp);

                } catch (Exception e) {
                    response = null;
                    e.printStackTrace();
                } finally {
                    fis.close();
                    fileName = null;
                }
            } catch (Exception e) {
                response = null;
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void arg) {
            if (listener != null) {
                listener.onReady(response);
                // Clearing the listener ensures it is notified at most once and is released after
                // delivery.
                listener = null;
            }
        }

    }


}
