/*
 * Shows one image from an intent URL full-screen in a zoomable PhotoView and lets the user save
 * it. GIF URLs go through Lib.loadAnimatedImage, and other images go through Picasso with a
 * spinner and an error dialog. Tapping iv_post may broadcast a download message, then writes the
 * shown drawable to a file in the cache directory. It keeps that file's Uri in fileImageUri and
 * asks FileLocationHelper to open a document tree. The chosen location comes back through the
 * observed LiveData, where saveFile copies the cached file there, so a tap has to come before the
 * callback.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**This activity is used to show image from media object
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class UrlImageActivity extends AppCompatActivity {

    // Extras can overwrite these defaults with null, which is why later uses check for null.
    private String imageUrl = "";       /// image url
    // saveBitmap and saveGif rewrite this in place to build the cache file name. A null value
    // yields a file named "null.png" or "null.gif" through string concatenation.
    private String imageName = "";       /// image name
    // A non-empty value makes a tap on the image also send the download broadcast.
    private String mediaId = "";
    private ProgressBar progressBar;
    private FileLocationHelper observerImage;
    // Set by saveFile just before the document tree opens, and read when the chosen location
    // arrives.
    private Uri fileImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // The same enter and exit animations are also applied in finish.
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.activity_url_image);
        progressBar = findViewById(R.id.progressbar);
        final PhotoView photoView = findViewById(R.id.photo_view);
        ImageView closeButton = findViewById(R.id.btn_close);
        ImageView imageViewPhotoView = findViewById(R.id.iv_post);
        Lib.fadeOut(photoView);

        // Observe the location chosen for saving the image
        observerImage = new FileLocationHelper(this, this.getActivityResultRegistry());
        // Registered as a lifecycle observer so that it follows this activity's lifecycle.
        this.getLifecycle().addObserver(observerImage);

        observerImage.getUriLocationFileString().observe(this, uriLocationFile -> {
            // An empty location means nothing was chosen, so the spinner is hidden and nothing is
            // saved.
            if (uriLocationFile.isEmpty()){
                progressBar.setVisibility(View.GONE);
                return;
            }

            // The progress is hidden either way. Only a non-null result shows the saved message.
            String result = observerImage.saveFile(Uri.parse(uriLocationFile), fileImageUri);
            progressBar.setVisibility(View.GONE);
            if (result != null){

                Lib.ShowSimpleAlertDialog(UrlImageActivity.this, null, LocStringUtil.getString(UrlImageActivity.this, R.string.IMG_HAS_BEEN_SAVED_LBL), LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG));
            }
        });

        Picasso.get().load(R.drawable.ic_close_border).into(closeButton);

        try {
            int colorProgress = Branding.clientColor;
            // Uses the same spinner color rule as the HTML dialog: ltGray6 or 0 becomes white.
            if (colorProgress == ContextCompat.getColor(this, R.color.ltGray6) || colorProgress == 0)
                colorProgress = Color.WHITE;

            progressBar.getIndeterminateDrawable().setColorFilter(colorProgress, PorterDuff.Mode.SRC_IN);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString("ImageUrl");
            imageName = extras.getString("ImageName");
            mediaId = extras.getString("mediaId");
            extras.clear();
        }


        if (imageUrl != null && imageUrl.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            int index = imageUrl.lastIndexOf(".");
            String ext = "";
            if (index != -1) ext = imageUrl.substring(index);
            if (ext.equalsIgnoreCase(".gif")) {

                Lib.loadAnimatedImage(this, photoView, imageUrl);
                // The animated loader takes no callback here, so the spinner is hidden right away.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Lib.fadeIn(photoView);

            } else {

                Picasso.get()
                        .load(imageUrl)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Both callbacks check progressBar because onDestroy sets it to
                                // null and a load can finish later.
                                if (progressBar != null) progressBar.setVisibility(View.GONE);
                                Lib.fadeIn(photoView);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (progressBar != null) progressBar.setVisibility(View.GONE);
                                // Shows an error dialog whose button also leaves the screen.
                                onErrorLoadingImage();
                                Lib.fadeIn(photoView);

                            }
                        });

            }

        } else {
            Lib.fadeIn(photoView);
        }

        closeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onBackPressed();
            }
        });

        imageViewPhotoView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The broadcast is sent before, and regardless of, whether a save follows.
                if (mediaId != null && !mediaId.isEmpty()) {
                    Intent intent = new Intent("MSG_DOWNLOAD_RECORD");
                    intent.putExtra("MEDIAID", mediaId);
                    intent.putExtra("TYPE", "download");
                    LocalBroadcastManager.getInstance(UrlImageActivity.this).sendBroadcast(intent);
                }

                // There is nothing to save until an image has loaded.
                if (photoView.getDrawable() == null) return;
                progressBar.setVisibility(View.VISIBLE);
                // A Glide GifDrawable is saved from its raw buffer, and any other drawable is cast
                // to BitmapDrawable.
                if (photoView.getDrawable() instanceof GifDrawable){
                    saveFile(((GifDrawable) photoView.getDrawable()).getBuffer());
                } else {
                    saveFile(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                }
            }
        });
    }

    /**
     * save bitmap from photoView to a cache file and ask where to store it
     * @param bitmap : bitmap content
     */
    private void saveFile(Bitmap bitmap){
        try {
            // Writes the bitmap to the cache directory, then opens the picker. Any exception hides
            // the spinner and shows the error dialog instead.
            fileImageUri = Uri.fromFile(saveBitmap(bitmap));
            observerImage.openDocumentTree();
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            Lib.ShowSimpleAlertDialog(UrlImageActivity.this, null, LocStringUtil.getString(UrlImageActivity.this, R.string.ERROR_MSG), LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG));
        }
    }

    /**
     * save bytebuffer from photoview to a cache file and ask where to store it
     * @param byteBuffer : byte content
     */
    private void saveFile(ByteBuffer byteBuffer){
        try {
            // The GIF counterpart of the bitmap saver, with the same picker step and the same
            // error handling.
            fileImageUri = Uri.fromFile(saveGif(byteBuffer));
            observerImage.openDocumentTree();
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            Lib.ShowSimpleAlertDialog(UrlImageActivity.this, null, LocStringUtil.getString(UrlImageActivity.this, R.string.ERROR_MSG), LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets late image callbacks see null and skip the spinner.
        progressBar = null;
    }

    @Override
    public void finish() {
        super.finish();

        try {
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * when load image error, show dialog
     */
    private void onErrorLoadingImage() {
        Lib.ShowAlertDialog(UrlImageActivity.this, null,
                LocStringUtil.getString(UrlImageActivity.this, R.string.ERROR_MSG),
                LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG),
                view -> {
                    // The dialog is carried in the clicked view's tag, and it is cancelled before
                    // the activity backs out.
                    Dialog dialog = (Dialog)view.getTag();
                    dialog.cancel();
                    onBackPressed();
                });
    }

    /**
     * Convert Bitmap to File
     * @param bitmap : Bitmap Instance
     * @return File Instance
     */
    private File saveBitmap(Bitmap bitmap) {
        String iconsStoragePath = getApplicationContext().getCacheDir().toString();

        if(imageName != null && !imageName.isEmpty()){
            // Spaces and both slash kinds become underscores so the name stays one file in the
            // cache directory. For example, "My photo/1" becomes "My_photo_1.png".
            imageName = imageName.replace(" ", "_");
            imageName = imageName.replace("/", "_");
            imageName = imageName.replace("\\", "_");
        }

        File sd = new File(iconsStoragePath, imageName + ".png");

        OutputStream outStream;

        try {
            outStream = new FileOutputStream(sd);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            return sd;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when writing the file throws.
        return null;
    }

    /**
     * Convert ByteBuffer to File
     * @param byteBuffer : ByteBuffer
     * @return File Instance
     */
    private File saveGif(ByteBuffer byteBuffer) {
        String iconsStoragePath = getApplicationContext().getCacheDir().toString();

        if(imageName != null && !imageName.isEmpty()){
            imageName = imageName.replace(" ", "_");
            imageName = imageName.replace("/", "_");
            imageName = imageName.replace("\\", "_");
        }

        File sd = new File(iconsStoragePath, imageName + ".gif");

        OutputStream outStream;

        try {
            outStream = new FileOutputStream(sd);
            // The full capacity is copied. duplicate() with clear() reads from position 0 to
            // capacity without moving the original buffer's position or limit.
            int length = byteBuffer.capacity();
            byte[] destination =  new byte[length];

            ByteBuffer duplicated = byteBuffer.duplicate();
            duplicated.clear();
            duplicated.get(destination);

            outStream.write(destination,0 ,length);
            outStream.flush();
            outStream.close();
            return sd;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
