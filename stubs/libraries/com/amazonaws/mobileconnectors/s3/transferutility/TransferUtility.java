// Stand-in for the AWS S3 TransferUtility (Cognito and S3 can't be had): downloads an object to a file (HTTP GET) and
// uploads a file as an object (HTTP PUT) through the AmazonS3Client stand-in's endpoint, on a worker thread, reporting
// to a TransferObserver.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final int TIMEOUT_MS = 30000;

    private final AmazonS3Client s3;

    private TransferUtility(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private AmazonS3Client s3;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public TransferUtility build() {
            if (context == null || s3 == null) {
                throw new IllegalArgumentException("TransferUtility needs a context and an S3 client.");
            }
            return new TransferUtility(s3);
        }
    }

    public TransferObserver download(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        WORKERS.execute(() -> {
            HttpURLConnection conn = null;
            try {
                s3.checkCredentials();
                observer.changeState(TransferState.IN_PROGRESS, null);
                conn = (HttpURLConnection) new URL(s3.getResourceUrl(bucket, key)).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("GET " + bucket + "/" + key + " answered HTTP " + code);
                }
                long total = conn.getContentLengthLong();
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, total, observer);
                }
                observer.changeState(TransferState.COMPLETED, null);
            } catch (Exception e) {
                file.delete();
                observer.changeState(TransferState.FAILED, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        return observer;
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        WORKERS.execute(() -> {
            HttpURLConnection conn = null;
            try {
                s3.checkCredentials();
                if (!file.isFile()) {
                    throw new IOException("No file to upload: " + file);
                }
                observer.changeState(TransferState.IN_PROGRESS, null);
                long total = file.length();
                conn = (HttpURLConnection) new URL(s3.getResourceUrl(bucket, key)).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(total);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
                try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                    copy(in, out, total, observer);
                }
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("PUT " + bucket + "/" + key + " answered HTTP " + code);
                }
                observer.changeState(TransferState.COMPLETED, null);
            } catch (Exception e) {
                observer.changeState(TransferState.FAILED, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        return observer;
    }

    private static void copy(InputStream in, OutputStream out, long total, TransferObserver observer) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            observer.progress(done, total);
        }
    }
}
