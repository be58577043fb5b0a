package com.pridalor.nm.view.commons.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.AWSUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.commons.listener.OnPictureUploadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take a picture or pick one from the gallery, then uploads it to the S3 bucket and
 * hands back its public URL. One instance serves the whole app, because the picture comes back
 * through StartupActivity.onActivityResult, which passes it on with setDataFromIntent.
 */
public class UploadPictureHelper {

    private static final String TAG = "UploadPictureHelper";
    private static final int REQUEST_CODE_PICTURE = 7301;
    private static final String CACHE_FOLDER = "uploadPicture";
    /**
     * Pictures are scaled down so their longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 1024;

    private static UploadPictureHelper instance;

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Context appContext;
    private OnPictureUploadedListener listener;
    private String keyPrefix;
    private File cameraFile;
    private boolean requestingPicture;
    private TransferObserver observer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadPictureHelper() {
    }

    public static UploadPictureHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UploadPictureHelper();
        }
        if (context instanceof Activity) {
            instance.activity = new WeakReference<>((Activity) context);
        }
        if (context != null) {
            instance.appContext = context.getApplicationContext();
        }
        return instance;
    }

    public void uploadProfilePicture(OnPictureUploadedListener listener) {
        requestPicture("profile/" + Globals.userId + "_", listener);
    }

    public void uploadChatGroupPicture(String channelUrl, OnPictureUploadedListener listener) {
        requestPicture("chat/" + channelUrl + "_", listener);
    }

    /**
     * True between the start of the camera or gallery and the return of its result.
     */
    public boolean isRequestingPicture() {
        return requestingPicture;
    }

    /**
     * Takes the result of the camera or gallery. Results for other request codes are ignored; a
     * cancelled pick ends the request without a callback.
     */
    public void setDataFromIntent(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICTURE) {
            return;
        }
        requestingPicture = false;
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        final Uri pickedUri = data != null ? data.getData() : null;
        final File takenFile = cameraFile;
        if (pickedUri == null && (takenFile == null || !takenFile.exists() || takenFile.length() == 0)) {
            notifyError();
            return;
        }
        listener.onProgress();
        final Context context = appContext;
        new Thread(() -> {
            final File file = preparePicture(context, pickedUri, takenFile);
            if (takenFile != null) {
                takenFile.delete();
            }
            mainHandler.post(() -> {
                if (file == null) {
                    notifyError();
                } else {
                    upload(context, file);
                }
            });
        }).start();
    }

    /**
     * Forgets the pending request and its listener, so a screen that has gone is not called back.
     */
    public void onStop() {
        requestingPicture = false;
        listener = null;
        if (observer != null) {
            observer.cleanTransferListener();
            observer = null;
        }
    }

    private void requestPicture(String keyPrefix, OnPictureUploadedListener listener) {
        final Activity currentActivity = activity.get();
        if (currentActivity == null) {
            listener.onError();
            return;
        }
        this.keyPrefix = keyPrefix;
        this.listener = listener;
        if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startChooser(currentActivity, true);
        } else {
            // Without the camera permission the gallery is still offered.
            Dexter.withContext(currentActivity)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            startChooser(currentActivity, report.areAllPermissionsGranted());
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    private void startChooser(Activity currentActivity, boolean withCamera) {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            Intent chooser = Intent.createChooser(galleryIntent, null);

            cameraFile = null;
            if (withCamera) {
                try {
                    File dir = new File(currentActivity.getCacheDir(), CACHE_FOLDER);
                    dir.mkdirs();
                    cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
                    Uri outputUri = FileProvider.getUriForFile(currentActivity, currentActivity.getString(R.string.file_provider_authority), cameraFile);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ArrayList<Intent> extra = new ArrayList<>();
                    extra.add(cameraIntent);
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extra.toArray(new Intent[0]));
                } catch (Exception e) {
                    // No file provider for the cache folder: the gallery alone is offered.
                    LogU.e(TAG, "Camera not offered", e);
                    cameraFile = null;
                }
            }
            requestingPicture = true;
            currentActivity.startActivityForResult(chooser, REQUEST_CODE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            requestingPicture = false;
            notifyError();
        }
    }

    /**
     * Decodes the picked or taken picture, scales it down and writes it as a JPEG into the cache.
     * Runs off the main thread. Returns null when the picture can't be read.
     */
    private static File preparePicture(Context context, Uri pickedUri, File takenFile) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, pickedUri, takenFile, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(context, pickedUri, takenFile, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            int rotation = pickedUri == null ? readRotation(takenFile) : 0;
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            File dir = new File(context.getCacheDir(), CACHE_FOLDER);
            dir.mkdirs();
            File out = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }
            bitmap.recycle();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int readRotation(File takenFile) {
        try {
            int orientation = new ExifInterface(takenFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap decode(Context context, Uri pickedUri, File takenFile, BitmapFactory.Options options) throws Exception {
        if (pickedUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(pickedUri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        return BitmapFactory.decodeFile(takenFile.getAbsolutePath(), options);
    }

    /**
     * Uploads the file under keyPrefix plus the file name and reports the object's public URL.
     */
    private void upload(final Context context, final File file) {
        final String key = keyPrefix + file.getName();
        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                mainHandler.post(() -> startTransfer(context, key, file));
            }

            @Override
            public void onError(Exception e) {
                LogU.e(TAG, "Initialization error.", e);
                file.delete();
                mainHandler.post(() -> notifyError());
            }
        });
    }

    private void startTransfer(final Context context, final String key, final File file) {
        if (listener == null) {
            file.delete();
            return;
        }
        try {
            observer = AWSUtil.getTransferUtility(context).upload(Globals.BUCKET_NAME, key, file);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        String url = AWSUtil.getS3Client(context).getResourceUrl(Globals.BUCKET_NAME, key);
                        file.delete();
                        endTransfer();
                        if (listener != null) {
                            listener.onPictureUploaded(url);
                        }
                    } else if (TransferState.FAILED == state) {
                        file.delete();
                        endTransfer();
                        notifyError();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    LogU.e(TAG, "Upload error.", ex);
                    file.delete();
                    endTransfer();
                    notifyError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            notifyError();
        }
    }

    private void endTransfer() {
        if (observer != null) {
            observer.cleanTransferListener();
            observer = null;
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }
}
