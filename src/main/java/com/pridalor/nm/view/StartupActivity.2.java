package com.pridalor.nm.view;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.message.HeartBeatMessage;
import com.pridalor.nm.model.message.MyDayUpdateMessage;
import com.pridalor.nm.model.message.ServerLogMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.SuccessTipsUtil;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.home.listener.MainViewFragmentListener;
import com.pridalor.nm.view.medias.listener.MediaGridViewListener;
import com.pridalor.nm.view.send.listener.SendViewListener;
import com.pridalor.nm.view.session.ActivationFragment;
import com.sendbird.android.SendBird;
import com.sendbird.uikit.SendBirdUIKit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {

    public interface LoginListener {
        void onSuccess();
    }

    // In case this is the first launch of the app
    private boolean firstLaunch = false;

    private ImageView leftMenuProfilePicture;
    private ImageView toolbarProfilePicture;

    private ServiceApiHelper serviceApiHelperServerLog;

    private ServiceApiHelper serviceApiHelperHeartBeat;
    private ServiceApiHelper serviceApiHelperDeleteAlert;
    private ServiceApiHelper serviceApiHelperUpdateTasks;


    private boolean isLeftMenuOpen = false;
    private boolean isRightMenuOpen = false;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Wait for General picture
        final UploadPictureHelper uploadPictureHelper = UploadPictureHelper.getInstance(this);
        if (uploadPictureHelper.isRequestingPicture()) {
            // We come from Take or Select picture
            uploadPictureHelper.setDataFromIntent(requestCode, resultCode, data);
        }

        final Fragment fragment = FragmentUtil.getTop(this);
        if (fragment != null) {
            // Notify from our Fragment.onActivityResult to keep the same behavior
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (isLeftMenuOpen) {
            // Handle the first case to close the left menu
            closeLeftMenu();
        } else if (isRightMenuOpen) {
            // Handle the second case to close the right menu
            closeRightMenu();
        } else {
            // First check if the top fragment has its own back handling, if so invoke it
            final Fragment fragment = FragmentUtil.getTop(this);
            if (fragment != null) {
                if (fragment instanceof ExtFragment) {
                    ((ExtFragment) fragment).onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                setLightMode();
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                setDarkMode();
                break;
        }
        super.onConfigurationChanged(config);
    }

    private void checkSession() {
        // Close the activity when an exit was requested through the intent
        if (getIntent() != null && getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        if (Globals.storedLan == null || Globals.storedLan.isEmpty()) {
            Globals.setStoredLan(this, Lib.getLanguage() + "-" + Lib.getCountry());
        }

        // Load the home cards configuration on first launch
        if (firstLaunch) {
            try {
                Globals.getConfigCardsHome(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Continue only when activation is complete and there is a session (or the role doesn't need one)
        if (Globals.activationComplete &&
                (Globals.sessionId.length() != 0 || (Globals.appMode != Types.RoleType.DISTRIBUTOR && Globals.appMode != Types.RoleType.NONE) ) ) {

            if (firstLaunch) {
                setupPlatforms();
            }

            // Variables for autologin
            Calendar currentDate = Calendar.getInstance();

            if (Branding.mainValues == null) {

                final String currentBrandingRevNumber = Globals.brandingId;

                // Branding not loaded: log in again with the stored session
                Globals.setBrandingId(this, "0");

                startLoading();
                login(null, null, Globals.sessionId, null, false, new LoginListener() {
                    @Override
                    public void onSuccess() {
                        Globals.setBrandingId(StartupActivity.this, currentBrandingRevNumber);
                        if (FragmentUtil.getTop(StartupActivity.this) != null) {
                            FragmentUtil.removeAll(StartupActivity.this);
                        }
                        setCardsConfigMenu();
                        redirectToMainView(new MainViewFragmentListener() {
                            @Override
                            public void onReady() {
                                setUpMenus();
                                checkTotalMessageSendBird();
                                handleIntent(getIntent());
                                shouldDisplayATip();
                                shouldDisplayStartUpAction();
                                if (Globals.initialAction != null && !Globals.alreadyShowedInitialAction && Globals.initialAction.startsWith("html")) {
                                    try {
                                        Globals.setAlreadyShowedInitialAction(StartupActivity.this, true);
                                        JSONObject data = new JSONObject();
                                        data.put("FullScreen", 1);
                                        goToAction(Globals.initialAction, null, data, null, null);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                Globals.checkForUpdate(StartupActivity.this);
                                stopLoading();
                            }
                        });
                    }
                });
            } else {

                boolean callAutoLogin = false;
                if (Globals.autoLoginUntilDate != null) {
                    // Temporal autologin
                    if (currentDate.before(Globals.autoLoginUntilDate)) {
                        boolean callAutoLoginOnce = false;
                        currentDate.set(Calendar.HOUR_OF_DAY, 0);
                        currentDate.set(Calendar.MINUTE, 0);
                        currentDate.set(Calendar.SECOND, 0);
                        currentDate.set(Calendar.MILLISECOND, 0);
                        if (Globals.autoLoggedDate.before(currentDate)) {
                            callAutoLogin = true;
                            callAutoLoginOnce = true;
                        }

                        if (callAutoLogin) {
                            callAutoLogin();
                            if (callAutoLoginOnce) Globals.setAutoLoggedDate(this, currentDate);
                        } else {
                            startLoading();
                            if (FragmentUtil.getTop(StartupActivity.this) == null) {
                                setCardsConfigMenu();
                                redirectToMainView(new MainViewFragmentListener() {
                                    @Override
                                    public void onReady() {
                                        setUpMenus();
                                        checkTotalMessageSendBird();
                                        handleIntent(getIntent());
                                        shouldDisplayATip();
                                        shouldDisplayStartUpAction();
                                        if (Globals.initialAction != null && !Globals.alreadyShowedInitialAction && Globals.initialAction.startsWith("html")) {
                                            try {
                                                Globals.setAlreadyShowedInitialAction(StartupActivity.this, true);
                                                JSONObject data = new JSONObject();
                                                data.put("FullScreen", 1);
                                                goToAction(Globals.initialAction, null, data, null, null);
                                            } catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        Globals.checkForUpdate(StartupActivity.this);
                                        stopLoading();
                                    }
                                });
                            } else {
                                handleIntent(getIntent());
                                shouldDisplayATip();
                                shouldDisplayStartUpAction();
                                stopLoading();
                            }
                        }
                    } else {
                        // Force logout, clear everything
                        Globals.setAutoLoginUntilDate(this, null);
                        Globals.clearAll(this);
                        NmApplication.getPicassoCache().clear();
                        // Re set new values from config
                        Branding.init(this);
                        Globals.init(this);
                        CacheHelper.getInstance(this).deleteAll();
                        // Close Sendbird
                        try {
                            SendBirdUIKit.disconnect(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        return;
                    }
                } else {

                    if (Globals.autoLoginDate.before(currentDate)) {
                        callAutoLogin = true;
                    }
                    // Auto login
                    if (callAutoLogin) {
                        callAutoLogin();
                        Calendar nextAutoLoginDate = Calendar.getInstance();
                        nextAutoLoginDate.add(Calendar.DATE, 1);
                        Globals.setAutoLoginDate(this, nextAutoLoginDate);
                        Globals.setAutoLoggedDate(this, currentDate);
                    } else {
                        if (Globals.storedLan != null && Lib.getLanguage() != null && Lib.getCountry() != null && !Globals.storedLan.equals(Lib.getLanguage() + "-" + Lib.getCountry())) {
                            Globals.setStoredLan(this, Lib.getLanguage() + "-" + Lib.getCountry());
                            callAutoLogin();
                        } else {
                            if (firstLaunch) {
                                startLoading();
                                if (FragmentUtil.getTop(StartupActivity.this) == null) {
                                    setCardsConfigMenu();
                                    redirectToMainView(new MainViewFragmentListener() {
                                        @Override
                                        public void onReady() {
                                            setUpMenus();
                                            checkTotalMessageSendBird();
                                            handleIntent(getIntent());
                                            shouldDisplayATip();
                                            shouldDisplayStartUpAction();
                                            if (Globals.initialAction != null && !Globals.alreadyShowedInitialAction && Globals.initialAction.startsWith("html")) {
                                                try {
                                                    Globals.setAlreadyShowedInitialAction(StartupActivity.this, true);
                                                    JSONObject data = new JSONObject();
                                                    data.put("FullScreen", 1);
                                                    goToAction(Globals.initialAction, null, data, null, null);
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            Globals.checkForUpdate(StartupActivity.this);
                                            stopLoading();
                                        }
                                    });
                                }
                            } else {
                                showAlertBadgeCount();
                                showChatBadge();
                                handleIntent(getIntent());
                                // Check for sending hourly logs
                                try {
                                    if (Globals.hourlyServerLogTime == null) {
                                        sendHourlyServerLog();
                                    } else {
                                        Calendar now = Calendar.getInstance();
                                        long diffHours = (now.getTimeInMillis() - Globals.hourlyServerLogTime.getTimeInMillis()) / 1000 / 60 / 60;
                                        if (diffHours >= 1) {
                                            sendHourlyServerLog();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                stopLoading();
                            }
                        }
                    }
                }
            }
        } else {

            if (!(FragmentUtil.getTop(StartupActivity.this) instanceof ActivationFragment)) {
                // Logout for first activation or resetting the user.
                // Skipped when already on the activation screen to avoid repeated logouts
                logoutAction();
                handleIntent(getIntent());
            }

            if (firstLaunch) {
                setupPlatforms();
                Globals.checkForUpdate(this);
            }
        }
    }

    public void setupPlatforms() {
        // Crashlytics and Logs
        if (Globals.userId != -1) {
            // Set user ID for logs
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(Globals.userId));
        }
        // Show Log if this is a Tester
        if (Globals.isTester != 1) {
            // Disable logs
            LogU.enableLogs(false);
        } else {
            // Enable logs
            LogU.enableLogs(true);
        }
    }

    /**
     * This method creates the notification channel for the app
     */
    private void setupNotificationChannel() {
        // Validate android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Create the channel
                final String channelId = getString(R.string.custom_notification_channel_id);
                final String channelName = getString(R.string.custom_notification_channel_name, Branding.aboutAppName);

                // Notification sound uri
                Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);

                // Set sound to the channel
                final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                // Finally create the notification channel
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(sound, audioAttributes);

                // Register the notification channel
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shouldDisplayATip() {

        // Special case: trigger heart beat
        if (Globals.sessionId != null && Globals.sessionId.length() > 0) {
            if (SuccessTipsUtil.shouldDisplayTip(this)) {
                final RequestObject mRequest = new RequestObject(HeartBeatMessage.create(), 93);
                serviceApiHelperHeartBeat = ServiceApiHelper.getInstance(this);
                serviceApiHelperHeartBeat.enqueue(mRequest, false, null);
            }
        }
    }

    public void shouldDisplayStartUpAction() {
        // Special case: trigger default action once only!
        if (Globals.sessionId != null && Globals.sessionId.length() > 0 && (Globals.startUpAction == null && Globals.starUpActionTemp != null ||
                Globals.getConfigStartUp(this) == null || (Globals.getConfigStartUp(this) != null && !Globals.getConfigStartUp(this).contains(Globals.loginId)))) {
            goToAction(Globals.starUpActionTemp, null, null, null, null);
            Globals.saveConfigStartUp(this, Globals.starUpActionTemp, Globals.loginId);
        }
    }

    public void sendServerLog(final String message, final ServiceApiHelper.CallBack<JSONObject> callback)
    {
        // Send a log message to the server
        final Boolean hourlyLog = true;
        final RequestObject mRequest = new RequestObject(ServerLogMessage.create(message, hourlyLog), 95);
        serviceApiHelperServerLog = ServiceApiHelper.getInstance(this);
        serviceApiHelperServerLog.enqueue(mRequest, false, callback);
    }

    public void sendHourlyServerLog()
    {
        sendServerLog("Hourly call", new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // Store flag
                Globals.setHourlyServerLog(StartupActivity.this);
            }

            @Override
            public void onMsgFailure(String errorMessage) {
                // Ignore
            }

            @Override
            public void onHttpFailure() {
                // Ignore
            }
        });
    }

    public int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && !hasMenuKey) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    public int getStatusBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0 && !hasMenuKey) {
            return getResources().getDimensionPixelSize(resourceId);
        } else {
            float scale = getResources().getDisplayMetrics().density;
            return (int) (24 * scale);
        }
    }

    private void changeProfilePicture() {
        // Set profile picture
        if (Globals.userProfilePicture != null && !Globals.userProfilePicture.isEmpty()) {
            Lib.loadImage(leftMenuProfilePicture, Globals.userProfilePicture, true);
            Lib.loadImage(toolbarProfilePicture, Globals.userProfilePicture, true);
        }
    }

    public void checkTotalMessageSendBird() {

        final Fragment mCurrentFragment = FragmentUtil.getTop(this);

        // Make sure we don't refresh chat if already have it
        if (Globals.unReadChatCount == 0) {

            SendBirdUIKit.connect((user, e) -> {
                if (e != null) {
                    // Error!
                    e.printStackTrace();
                    return;
                } else {
                    SendBird.getTotalUnreadMessageCount((unreadCount, e1) -> {
                        if (e1 == null) {
                            // Update badges
                            Globals.setUnReadChatCount(this, unreadCount);
                        }
                        // Disconnect only when we're not on Chat screen
                        if (!(mCurrentFragment instanceof ChatListFragment) &&
                                !(mCurrentFragment instanceof ChatSendBirdWrapperFragment) &&
                                !(mCurrentFragment instanceof ChatSettingsFragment) &&
                                !(mCurrentFragment instanceof ChatSettingsMembersFragment)) {
                            SendBirdUIKit.disconnect(null);
                        }
                    });
                }
            });
        }
    }

    public void updateAlert(final int alertId, final int request) {
        final RequestObject mRequest = new RequestObject(AlertUpdateMessage.create(alertId, request), 20);
        serviceApiHelperDeleteAlert = ServiceApiHelper.getInstance(this);
        serviceApiHelperDeleteAlert.enqueue(mRequest, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(final AlertsResponse response) {
                FragmentUtil.remove(StartupActivity.this);
            }

            @Override
            public void onMsgFailure(String errorMessage) {
                StartupActivity.this.onFailure();
            }

            @Override
            public void onHttpFailure() {
                StartupActivity.this.onFailure();
            }
        });
    }

    public void taskEdit(final int alertId, final int request) {
        final RequestObject mRequest = new RequestObject(MyDayUpdateMessage.create(alertId, request), 20);
        serviceApiHelperUpdateTasks = ServiceApiHelper.getInstance(this);
        serviceApiHelperUpdateTasks.enqueue(mRequest, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(final AlertsResponse response) {
                // Send broadcast to alerts - status changed
                Intent broadcastIntent = new Intent("MSG_CONTENT_CHANGED");
                LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(broadcastIntent);
            }

            @Override
            public void onMsgFailure(String errorMessage) {
                StartupActivity.this.onFailure();
            }

            @Override
            public void onHttpFailure() {
                StartupActivity.this.onFailure();
            }
        });
    }

    public void onShare(final String originalImagePathOrLink, final String sendFilePathOrLinkParameter, final MemberItem memberItem, final boolean fromSurvey,
                        final boolean shouldCloseWhenDone, final MediaGridViewListener listener, final boolean autoShare, final Integer isHandDelivered, final boolean autoCloseView) {
        Lib.showSendViewToShareMedia(this, originalImagePathOrLink, sendFilePathOrLinkParameter, memberItem, fromSurvey, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> data, Fragment sendFragment) {
                StartupActivity.this.onShare(data, sendFragment, shouldCloseWhenDone, false, listener, isHandDelivered);
            }
        }, autoShare, autoCloseView);
    }

    public void onShare(final String originalImagePathOrLink, final ArrayList<String> sendFilePathOrLinkParameter, final MemberItem memberItem, final boolean fromSurvey,
                        final boolean shouldCloseWhenDone, final MediaGridViewListener listener, final boolean autoShare, final Integer isHandDelivered, final boolean autoCloseView) {
        Lib.showSendViewToShareMedia(this, originalImagePathOrLink, sendFilePathOrLinkParameter, memberItem, fromSurvey, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> data, Fragment sendFragment) {
                StartupActivity.this.onShare(data, sendFragment, shouldCloseWhenDone, false, listener, isHandDelivered);
            }
        }, autoShare, autoCloseView);
    }

    public void onShare(final HashMap<String, Object> data, final Fragment sendFragment, final boolean shouldCloseWhenDone,
                        final boolean closeToMainView, final MediaGridViewListener listener,
                        final Integer isHandDelivered) {
        onShare(data, sendFragment, shouldCloseWhenDone, closeToMainView, listener, isHandDelivered, null);

    }
}
