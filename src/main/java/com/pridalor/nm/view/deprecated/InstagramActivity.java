/*
 * Shows an alert or waits for a local broadcast, depending on the intent extras it was started
 * with. If the "INSTAGRAM_NOT_ALLOWED" extra is present, its text is shown in a dialog whose OK
 * button finishes the activity. Otherwise a picture or video file name is read from the extras and
 * paired with the matching InstagramUtil type. When a file name was found, a LocalBroadcastManager
 * receiver is registered that finishes the activity on "MSG_INSTAGRAM_ACTIVITY_STARTED". onDestroy
 * unregisters that receiver under the same non-null file name test, so registration and
 * unregistration stay paired.
 */
package com.pridalor.nm.view.deprecated;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.InstagramUtil;
import com.pridalor.nm.util.LocStringUtil;

/**
 * InstagramActivity
 */
public class InstagramActivity extends AppCompatActivity {
    /**
     * Message text shown by onShowDialogInstagramNotAllowed; set only when the
     * "INSTAGRAM_NOT_ALLOWED" extra exists.
     */
    private String instagramNotAllowed;

    private boolean isOnPermissionGrantedRegistered = false;

    /**
     * Stays null unless onCreate finds a picture or video key; a non-null value is the condition
     * for registering and unregistering onInstagramStarted.
     */
    private String instagramFileName = null;
    private InstagramUtil.InstagramType type = null;

    // Our receiver to be notified when the activity is starting
    private BroadcastReceiver onInstagramStarted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this activity as soon as the local "started" broadcast is delivered.
            finish();
        }
    };
    /**
     * Only ever written here, reset to false by onShowDialogForInstructions.
     */
    private boolean posting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is applied on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // The orientation is not locked on Android 8.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The not-allowed key takes priority, so when it is present any file name extras are
            // ignored and no receiver is registered.
            if (extras.containsKey("INSTAGRAM_NOT_ALLOWED")) {
                instagramNotAllowed = extras.getString("INSTAGRAM_NOT_ALLOWED");
                onShowDialogInstagramNotAllowed();
            } else {
                // The picture key is checked first, so if both file keys are present the type
                // becomes PICTURE.
                if (extras.containsKey("INSTAGRAM_GRAPHIC_FILENAME")) {
                    instagramFileName = getIntent().getStringExtra("INSTAGRAM_GRAPHIC_FILENAME");
                    type = InstagramUtil.InstagramType.PICTURE;
                } else if (extras.containsKey("INSTAGRAM_VIDEO_FILENAME")) {
                    instagramFileName = getIntent().getStringExtra("INSTAGRAM_VIDEO_FILENAME");
                    type = InstagramUtil.InstagramType.VIDEO;
                }

                // With extras but neither file key, nothing is registered and no dialog is shown.
                if (instagramFileName != null) {
                    // Register the receiver to be notified when the activity is starting
                    IntentFilter intentFilter = new IntentFilter("MSG_INSTAGRAM_ACTIVITY_STARTED");
                    LocalBroadcastManager.getInstance(this).registerReceiver(onInstagramStarted, intentFilter);
                    // The storage check runs after registration, so even when this dialog finishes
                    // the activity, onDestroy still finds a file name and unregisters the
                    // receiver.
                    if (!Lib.isSDCardPresent()) {
                        onShowDialogForMissingExternalStorage();
                    }
                }
            }
        }
    }

    /**
     * On create continue view.
     */
    public void onCreateContinue() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instagramFileName != null) {
            // Unregister the receiver
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onInstagramStarted);

            if (isOnPermissionGrantedRegistered) {
                isOnPermissionGrantedRegistered = false;
            }
        }
    }

    /**
     * On show dialog instagram not allowed.
     */
    private void onShowDialogInstagramNotAllowed() {
        // The OK handler expects the clicked view's tag to hold the Dialog, dismisses it, then
        // finishes the activity; the title is passed as null.
        Lib.ShowAlertDialog(this,
                null,
                instagramNotAllowed,
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        finish();
                    }
                });
    }

    /**
     * On show dialog for missing external storage.
     */
    private void onShowDialogForMissingExternalStorage() {
        Lib.ShowAlertDialog(this,
                "",
                LocStringUtil.getString(this, R.string.INSTAGRAM_NO_EXTERNAL_STORAGE),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        finish();
                    }
                });
    }

    /**
     * On show dialog for instructions.
     */
    private void onShowDialogForInstructions() {
        // When the flag is false only posting is reset; when true control goes straight to
        // onCreateContinue, whose body is empty.
        if (!Globals.shareToInstagramDoNotShowDialogB) {
            posting = false;
        } else {
            onCreateContinue();
        }
    }//onShowDialogForInstructions

}
