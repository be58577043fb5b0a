/*
 * Hosts the app's single screen: a stack of fragments managed through FragmentUtil, framed by a
 * top toolbar, a branded bottom menu and two sliding side menus with a dimming overlay. onCreate
 * makes the window draw behind the system bars, creates local broadcast receivers and a
 * folder-picker helper, and each onResume runs checkSession, which re-logs in, auto-logs in, shows
 * the main view, or clears the session and shows the activation screen. Navigation converges on
 * goToAction for menu actions, onProcessActionUrl for custom URLs sent by web pages, and
 * handleIntent and showNotification for push-notification extras. Server calls go through
 * ServiceApiHelper objects kept in fields so onStop can stop them, and shared state lives in the
 * static Globals and Branding classes. Files to export wait in one of three pending Uri fields
 * until the folder picker answers through the observer set up in onCreate.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.FileLocationHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.HelpViewFirstTimeUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.util.SuccessTipsUtil;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.VideoEnabledWebView;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonPrimitive;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.GetCalendarFileIfExists;
import com.pridalor.nm.model.ActionButton;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MediaDownloadExtras;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.message.CardsHomeMessage;
import com.pridalor.nm.model.message.CopyMessage;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.model.message.GroupChatDeleteMessage;
import com.pridalor.nm.model.message.GroupChatPermissionMessage;
import com.pridalor.nm.model.message.HeartBeatMessage;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.message.LoginMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MemberSetReminderMessage;
import com.pridalor.nm.model.message.MyDayUpdateMessage;
import com.pridalor.nm.model.message.SelfieVideoDeleteMessage;
import com.pridalor.nm.model.message.SelfieVideoEditMessage;
import com.pridalor.nm.model.message.SelfieVideoNewMessage;
import com.pridalor.nm.model.message.SendDemoSamplesMessage;
import com.pridalor.nm.model.message.ServerLogMessage;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.util.InstagramUtil;
import com.pridalor.nm.util.IntentUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.ShareUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.campaign.CampaignsTimeLineFragment;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomToastCopy;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.contactus.ContactsUsFragment;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.home.listener.MainViewFragmentListener;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.deprecated.MediaListFragment;
import com.pridalor.nm.view.medias.deprecated.VideoViewActivity;
import com.pridalor.nm.view.medias.listener.MediaGridViewListener;
import com.pridalor.nm.view.mychallenge.MyChallengeDetailFragment;
import com.pridalor.nm.view.mychallenge.MyChallengeFragment;
import com.pridalor.nm.view.myday.MyDayFragment;
import com.pridalor.nm.view.notifications.NotificationsFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.profile.ProfileOptionsFragment;
import com.pridalor.nm.view.prospects.HandlerDetailEditMemberFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberEditFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.PurchaseSampleFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailEditFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailFragmentListener;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.send.listener.SendViewListener;
import com.pridalor.nm.view.session.LoginFragment;
import com.pridalor.nm.view.settings.SettingsFragment;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;
import com.pridalor.nm.view.trainingprogram.TrainingProgramFragment;
import com.pridalor.nm.view.web.listener.GetCalendarFileIfExistsListener;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;
import com.sendbird.android.SendBird;
import com.sendbird.uikit.SendBirdUIKit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {

    /**
     * Public constant equal to the 400 ms that openLeftMenu, closeLeftMenu, openRightMenu and
     * closeRightMenu pass as a literal to animateTogether. Changing this value alone does not
     * change the duration of those animations; the literals would have to change with it.
     */
    public final static int DURATION_MENU_ANIM = 400;

    /**
     * Root container handed out by getParentFrame. The fragments themselves are placed through
     * FragmentUtil, which is given this activity rather than this view.
     */
    private View mainView;
    private CoordinatorLayout fullMainView;
    private View leftMenu;
    private View rightMenu;
    /**
     * Full-screen overlay behind an open side menu. Its alpha is animated from 0 to 1 when a menu
     * opens and back to 0 when it closes, it is set to GONE at the end of a close so it stops
     * catching taps, and a tap on it closes both menus.
     */
    private View dim;
    private View topToolbar;
    /**
     * Text badge of the bottom-menu option whose action starts with "alert". It stays null until
     * setUpMenus builds the bottom menu, and showAlertBadgeCount and changeAlertBadgeColor do
     * nothing while it is null, so badge broadcasts that arrive before the menu exists have no
     * visible effect.
     */
    private TextView mAlertBadge;
    private View chatBadge;
    private View viewstatus;
    private View memberProfileStatusleftMenu;
    private ImageView logo;
    private ImageView leftMenuProfilePicture;
    private ImageView toolbarProfilePicture;
    /**
     * One field shared by the send-to-chat sheets built in onShare and inviteToEvent. The latest
     * sheet built replaces the reference, and the sheet buttons dismiss whatever the field holds
     * at the moment they are tapped.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;
    private View bottomMenu;
    private View bottomMenuContent;
    private View actionButtonsView;
    private Button btnApply;
    private Button btnClear;
    private LinearLayout leftMenuItemsMainSection;
    private LinearLayout leftMenuItemsBottomSection;

    /**
     * Device width in pixels, read once in onCreate. The right menu rests at X = screenWidth, just
     * past the right edge, and opens to screenWidth minus its measured width; a rotation does not
     * update this value.
     */
    private int screenWidth = 0;
    /**
     * Side-menu widths are measured by the global layout listeners in setUpMenus and stay 0 until
     * then, so a close animation run before measurement moves the left menu to X = -0, that is 0,
     * rather than off screen.
     */
    private int leftMenuWidht;
    private int rightMenuWidht;

    // In case this is the first launch of the app
    private boolean firstLaunch = false;
    private boolean preloadView = false;
    /**
     * Set by startLoading and cleared by stopLoading, so several startLoading calls in a row show
     * the progress indicator once; stopLoading removes it no matter how many starts came before.
     */
    private boolean isLoading = false;
    /**
     * Track which side menu is open. The open and close methods test these flags first, so opening
     * an open menu or closing a closed one does nothing, and onBackPressed uses them to close a
     * menu before touching the fragment stack.
     */
    private boolean isLeftMenuOpen = false;
    private boolean isRightMenuOpen = false;
    /**
     * Set true inside each branch of the window setup in onCreate. It stays false only if an
     * exception is thrown before the chosen branch assigns it, and then the side menus get no
     * system-bar padding.
     */
    private boolean isHideNavigation = false;
    /**
     * Public flag read by onSendDetailSampleHandDeliver: when true it pops one fragment before
     * showing the hand-delivery details, otherwise two. It is reset to false right after that
     * details screen is added, so each true value covers one hand delivery.
     */
    public boolean isAlertHand = false;

    private JSONArray menusTop = new JSONArray();
    private JSONArray menusBottom = new JSONArray();
    /**
     * Action key of the bottom-menu option drawn in the client color. setUpMenus resets it to
     * "home", and updateSelectedBottonOptionMenu overwrites it with whatever it receives, null
     * included.
     */
    private String selectedOptionMenu;
    /**
     * Maps each bottom-menu action string to its icon view. setUpMenus puts an entry for every
     * option it builds, and updateSelectedBottonOptionMenu walks the map to switch the
     * client-color tint on or off by key.
     */
    private HashMap<String, CustomClientImageView> optionMenuIcons = new HashMap<>();
    public static VideoEnabledWebView webView;
    /**
     * One helper per request kind, so onStop can stop each in-flight call and drop the reference.
     * A method that runs again replaces its field, so only the most recent call of each kind is
     * reachable for stopping; several methods also share a field, such as modifyMember and
     * setReminderToMember.
     */
    private ServiceApiHelper serviceApiHelperLogin;
    private ServiceApiHelper serviceApiHelperHeartBeat;
    private ServiceApiHelper serviceApiHelperGetWebPage;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperServerLog;
    private ServiceApiHelper serviceApiHelperDeleteAlert;
    private ServiceApiHelper serviceApiHelperAttendEvent;
    private ServiceApiHelper serviceApiHelperInviteToEvent;
    private ServiceApiHelper serviceApiHelperInviteMessage;
    private ServiceApiHelper serviceApiHelperDeleteChat;
    private ServiceApiHelper serviceApiHelperVerifyChat;
    private ServiceApiHelper serviceApiHelperGetSendMethods;
    private ServiceApiHelper serviceApiHelperUpdateTasks;
    private ServiceApiHelper serviceApiHelperSendDemo;

    /**
     * onDownloadReceived is registered in onCreate and unregistered in onDestroy, so it keeps
     * receiving while the activity is stopped. Every other receiver here is registered in onStart
     * and unregistered in onStop.
     */
    private BroadcastReceiver onDownloadReceived;
    private BroadcastReceiver onUriPdfReceived;
    private BroadcastReceiver onFCMReceived;
    private BroadcastReceiver onDeleteDataReceive;
    private BroadcastReceiver onMsgAlertBadgeChange;
    private BroadcastReceiver onMsgChatBadgeChange;
    private BroadcastReceiver onFullScreenHTMLReceived;
    private BroadcastReceiver onBannerChanged;
    private BroadcastReceiver onMsgNewBranding;
    private BroadcastReceiver onMsgProfilePictureChanged;
    /**
     * Folder-picker helper. Calling openDocumentTree starts the pick, and the outcome comes back
     * as a string through its getUriLocationFileString live data, which onCreate observes to save
     * whichever file is pending.
     */
    private FileLocationHelper observer;
    /**
     * Files waiting for the picker result. The observer tests calendar, then PDF, then image, acts
     * on the first non-null one and clears it, so if two are set before one result arrives, the
     * later ones stay pending for the next pick.
     */
    private Uri fileImageUri;
    private Uri fileCalendarUri;
    private Uri filePdfUri;

    /**
     * The order here matters: the dark theme has to be applied before super.onCreate and
     * setContentView, because views inflated afterwards take their attributes from the theme
     * active at inflation time. The window is then made to draw behind the system bars, views are
     * looked up, the picker observer and broadcast receivers are created, and loading starts from
     * an empty fragment stack.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set theme to dark mode
        try {
            // Only the branding flag is checked here; the system night setting is read later by
            // checkForDefaultDarkMode and onConfigurationChanged.
            if (Branding.isDarkModeEnabled) {
                this.setTheme(R.style.CommonThemeDarkModeEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Call super
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, since lookups on an activity without a
        // content view return null.
        setContentView(R.layout.activity_startup);
        // Draw behind the status bar and the navigation bar
        try {
            Window window = getWindow();
            // From API 30 the insets controller replaces the older visibility flags. The LIGHT
            // appearance bits request dark icons on both bars so they stay readable over
            // transparent bars and light content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
                final WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    // With setDecorFitsSystemWindows(false) the content is laid out under the
                    // bars, which is why the side menus receive padding further down.
                    window.setDecorFitsSystemWindows(false);
                    insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                }
                // Set even when the controller is null; in that case the bars keep their default
                // look but the menus are still padded as if the content ran underneath them.
                isHideNavigation = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+
                isHideNavigation = true;
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6+
                isHideNavigation = true;
                // No light-mode for Nav-bar icons
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // Semi-transparent color
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.parseColor("#50000000"));
            } else { // Android LOLLYPOP
                isHideNavigation = true;
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // Semi-transparent color
                window.setStatusBarColor(Color.parseColor("#50000000"));
                window.setNavigationBarColor(Color.parseColor("#50000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialise View objects
        bottomMenu = findViewById(R.id.bottom_menu);
        // Every view reference is resolved once here. Methods such as setUpMenus, showChatBadge
        // and the menu animations dereference these fields without null checks, so they rely on
        // the layout providing each id.
        bottomMenuContent = findViewById(R.id.bottom_menu_content);
        mainView = findViewById(R.id.rl_main_view);
        fullMainView = findViewById(R.id.cl_full_main_view);
        leftMenuItemsMainSection = findViewById(R.id.ll_left_menu_main_section);
        leftMenuItemsBottomSection = findViewById(R.id.ll_left_menu_bottom_section_items);
        leftMenu = findViewById(R.id.nv_left_menu);
        rightMenu = findViewById(R.id.nv_right_menu);
        dim = findViewById(R.id.rl_dim);
        actionButtonsView = findViewById(R.id.ll_apply);
        btnApply = findViewById(R.id.btn_apply);
        btnClear = findViewById(R.id.btn_clear);
        topToolbar = findViewById(R.id.top_toolbar);
        chatBadge = findViewById(R.id.view_chat_status);
        viewstatus = findViewById(R.id.view_profile_status);
        memberProfileStatusleftMenu = findViewById(R.id.member_profile_status);
        logo = findViewById(R.id.iv_toolbar_logo);
        leftMenuProfilePicture = findViewById(R.id.iv_member_profile);
        toolbarProfilePicture = findViewById(R.id.iv_member_profile_toolbar);
        // Adjust status bar and navigation bars
        if (isHideNavigation) {
            // Because content extends behind the bars, both side menus are inset by the status-bar
            // height at the top and the navigation-bar height at the bottom, keeping their first
            // and last items clear of the bars.
            int statusBarHeightFinal = getStatusBarHeight();
            int navigationBarHeightFinal = getNavigationBarHeight();
            leftMenu.setPadding(0, statusBarHeightFinal, 0, navigationBarHeightFinal);
            rightMenu.setPadding(0, statusBarHeightFinal, 0, navigationBarHeightFinal);
        }
        // Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        // Display metrics are the main source; the NoSuchMethodError fallback goes through the
        // older Display.getWidth call.
        try {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        } catch (NoSuchMethodError e) {
            screenWidth = display.getWidth();
        }
        // Mark first launch
        firstLaunch = true;
        // The helper receives the activity result registry and joins this lifecycle while still in
        // onCreate; AndroidX requires lifecycle-bound result registrations to be made before the
        // owner reaches STARTED, so this cannot move to onStart or later.
        observer = new FileLocationHelper(this, getActivityResultRegistry());
        getLifecycle().addObserver(observer);
        // Save the pending file into the chosen location, then open it
        observer.getUriLocationFileString().observe(this, fileEncoded -> {
            // An empty result string is ignored and leaves every pending Uri untouched, so the
            // same file can still be saved by a later pick.
            if (fileEncoded.isEmpty()) return;
            try {
                // saveFile runs before the pending field is cleared, so if it throws, the Uri
                // stays pending and the catch below only logs. A non-empty returned string is
                // resolved to the saved document, which is then opened with a calendar chooser or
                // the PDF viewer; for images a confirmation dialog is shown instead.
                if(fileCalendarUri!=null) {
                    String roomUri = observer.saveFile(Uri.parse(fileEncoded), fileCalendarUri);
                    fileCalendarUri = null;
                    if (roomUri != null && !roomUri.isEmpty()) {
                        DocumentFile targetFileDocument = observer.getFinalLocationDocument(fileEncoded, roomUri);
                        if (targetFileDocument != null) openIntentCalendar(targetFileDocument.getUri());
                    }
                }else if(filePdfUri!=null) {
                    String roomUri = observer.saveFile(Uri.parse(fileEncoded), filePdfUri);
                    filePdfUri = null;
                    if (roomUri != null && !roomUri.isEmpty()) {
                        DocumentFile targetFileDocument = observer.getFinalLocationDocument(fileEncoded, roomUri);
                        if (targetFileDocument != null) PDFUtil.showPdfViaIntent(this, targetFileDocument.getUri());
                    }
                }else if(fileImageUri!=null) {
                    String roomUri = observer.saveFile(Uri.parse(fileEncoded), fileImageUri);
                    fileImageUri = null;
                    if (roomUri != null && !roomUri.isEmpty()) {
                        // The progress shown by onDownload is removed here only when the save
                        // returned a non-empty result.
                        Lib.RemoveProgress();
                        Lib.ShowSimpleAlertDialog(this, null, LocStringUtil.getString(this, R.string.IMG_HAS_BEEN_SAVED_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Lib.disableDeathOnFileUriExposure();
        Lib.handleFinalizerWatchdogDaemon();
        try {
            // The launcher badge is reset to 0 first and then set to the unread-alert count.
            // Globals.sUnreadAlerts is a string, so a non-numeric or empty value makes
            // Integer.valueOf throw, and the catch leaves the badge at 0.
            ShortcutBadger.applyCount(this, 0);
            ShortcutBadger.applyCount(this, Integer.valueOf(Globals.sUnreadAlerts));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Define listeners
        onFCMReceived = new BroadcastReceiver() {
            // A push forwarded as MSG_FCM_RECEIVE goes to onNotificationReceived, which first
            // requests the home cards from the server; the alert dialog appears only after that
            // request succeeds.
            @Override
            public void onReceive(Context context, Intent intent) {
                onNotificationReceived(intent);
            }
        };
        onDownloadReceived = new BroadcastReceiver() {
            // Both extras default to empty strings, so a broadcast lacking MEDIAID or TYPE still
            // posts a media record with empty values; a broadcast with no extras at all is
            // ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if(bundle!=null) {
                    String mediaId = bundle.getString("MEDIAID", "");
                    String type = bundle.getString("TYPE", "");
                    dataUI(mediaId, type);
                }
            }
        };
        onFullScreenHTMLReceived = new BroadcastReceiver() {
            // Success-tips HTML wins when both extras are present, and each kind is marked as
            // shown before it is displayed so it is not offered again. The "options" extra is a
            // list of key/value pairs, here the single pair FullScreen = 1, passed to a new
            // WebPageFragment that renders the HTML string.
            @Override
            public void onReceive(Context context, Intent intent) {
                String htmlData = null;
                if (intent.hasExtra("MSG_SUCCESS_TIPS_HTML")) {
                    htmlData = intent.getStringExtra("MSG_SUCCESS_TIPS_HTML");
                    SuccessTipsUtil.tipHasBeenDisplayed(StartupActivity.this);
                } else if (intent.hasExtra("MSG_FIRST_TIME_HELP_HTML")) {
                    htmlData = intent.getStringExtra("MSG_FIRST_TIME_HELP_HTML");
                    HelpViewFirstTimeUtil.setViewAsSeen(StartupActivity.this);
                }
                if(htmlData != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("webPageViewHtmlStr", htmlData);
                        ArrayList<String> FullScreen = new ArrayList<>();
                        FullScreen.add("FullScreen");
                        FullScreen.add("1");
                        ArrayList<ArrayList<String>> optionsWebPage = new ArrayList<>();
                        optionsWebPage.add(FullScreen);
                        bundle.putSerializable("options", optionsWebPage);
                        Fragment f = new WebPageFragment();
                        f.setArguments(bundle);
                        FragmentUtil.add(StartupActivity.this, f, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        onDeleteDataReceive = new BroadcastReceiver() {
            // The delete-data broadcast runs the same reset as a confirmed logout, without asking
            // the user.
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutAction();
            }
        };
        onMsgAlertBadgeChange = new BroadcastReceiver() {
            // The badge receivers only redraw from values already stored in Globals; neither one
            // fetches counts.
            @Override
            public void onReceive(Context context, Intent intent) {
                showAlertBadgeCount();
            }
        };
        onMsgChatBadgeChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showChatBadge();
            }
        };
        onMsgNewBranding = new BroadcastReceiver() {
            // New-branding and new-banner broadcasts are ignored while the activation screen is on
            // top; see handleNewBranding and handleNewBanner.
            @Override
            public void onReceive(Context context, Intent intent) {
                handleNewBranding();
            }
        };
        onBannerChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleNewBanner();
            }
        };
        dim.setOnClickListener(new OnOneClickListener() {
            // Each close method returns early for a menu that is already closed, so calling both
            // is harmless when only one of them is open.
            @Override
            public void onOneClick(View v) {
                closeLeftMenu();
                closeRightMenu();
            }
        });
        onMsgProfilePictureChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changeProfilePicture();
            }
        };
        onUriPdfReceived = new BroadcastReceiver() {
            // Paired with the quickpdf action in goToAction, which passes this broadcast name to
            // Lib.DownloadPdfFromUrl. The received location becomes the pending PDF and the folder
            // picker opens; its answer then lands in the PDF branch of the observer, which saves
            // the file and opens it.
            @Override
            public void onReceive(Context context, Intent intent) {
                String fileLocationPdf = intent.getStringExtra("message");
                filePdfUri = Uri.parse(fileLocationPdf);
                observer.openDocumentTree();
            }
        };
        // Remove all Fragments
        FragmentUtil.removeAll(this);
        // Init color utility and Start Loading fragment
        Lib.initColors(getApplicationContext());
        // The notification channel and the dark-mode flag are set before startLoading, so both are
        // ready by the time the first checkSession runs in onResume.
        setupNotificationChannel();
        checkForDefaultDarkMode();
        startLoading();
        // Register receivers
        IntentFilter filter = new IntentFilter("MSG_DOWNLOAD_RECORD");
        // Registered here rather than in onStart, so MSG_DOWNLOAD_RECORD broadcasts are still
        // handled while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(onDownloadReceived, filter);
    }

    /**
     * Registers nine receivers with LocalBroadcastManager, which delivers only broadcasts sent
     * inside this process. onStop unregisters the same nine, so broadcasts sent while the activity
     * is stopped are dropped rather than queued.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Register receivers
        IntentFilter filterFullScreen = new IntentFilter("FULL_SCREEN_HTML");
        LocalBroadcastManager.getInstance(this).registerReceiver(onFullScreenHTMLReceived, filterFullScreen);
        IntentFilter filterDeleteData = new IntentFilter("MSG_DELETE_DATA_INTENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(onDeleteDataReceive, filterDeleteData);
        IntentFilter filter = new IntentFilter("MSG_FCM_RECEIVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onFCMReceived, filter);
        IntentFilter filterBadgeAlert = new IntentFilter("MSG_ALERT_BADGE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMsgAlertBadgeChange, filterBadgeAlert);
        IntentFilter filterBadge = new IntentFilter("MSG_CHAT_BADGE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMsgChatBadgeChange, filterBadge);
        IntentFilter filterBrand = new IntentFilter("MSG_NEW_BRANDING");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMsgNewBranding, filterBrand);
        IntentFilter filterPhoto = new IntentFilter("MSG_PROFILE_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMsgProfilePictureChanged, filterPhoto);
        IntentFilter filterBanner = new IntentFilter("MSG_NEW_BANNER");
        LocalBroadcastManager.getInstance(this).registerReceiver(onBannerChanged, filterBanner);
        IntentFilter filterPgPdfLocation = new IntentFilter("MSG_PDF_LOCATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(onUriPdfReceived, filterPgPdfLocation);
    }

    /**
     * checkSession reads firstLaunch, which onCreate set, and only afterwards is the flag cleared,
     * so the first-launch steps run once per activity instance. The unread chat count is skipped
     * on the activation screen, where no session exists yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Visibility tracked through NmApplication here and in onPause is what onShareFailure
        // consults before it shows an error dialog.
        NmApplication.activityResumed();
        checkSession();
        firstLaunch = false;
        if(!(FragmentUtil.getTop(this) instanceof ActivationFragment)) {
            checkTotalMessageSendBird();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NmApplication.activityPaused();
    }

    /**
     * Each non-null helper is stopped and every field then nulled, so a later request creates a
     * fresh helper instead of reusing a stopped one. Helpers created inline, as in dataUI,
     * onNotificationReceived's callers aside, and the selfie methods, are not held in fields and
     * are not stopped here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onFullScreenHTMLReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onDeleteDataReceive);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onFCMReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgAlertBadgeChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgChatBadgeChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onBannerChanged);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgNewBranding);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgProfilePictureChanged);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onUriPdfReceived);
        if(serviceApiHelperLogin!=null) {
            serviceApiHelperLogin.stopCall();
        }
        if(serviceApiHelperHeartBeat!=null) {
            serviceApiHelperHeartBeat.stopCall();
        }
        if(serviceApiHelperGetWebPage!=null) {
            serviceApiHelperGetWebPage.stopCall();
        }
        if(serviceApiHelperModifyMembers!=null) {
            serviceApiHelperModifyMembers.stopCall();
        }
        if(serviceApiHelperServerLog!=null) {
            serviceApiHelperServerLog.stopCall();
        }
        if(serviceApiHelperAttendEvent!=null){
            serviceApiHelperAttendEvent.stopCall();
        }
        if(serviceApiHelperInviteToEvent!=null){
            serviceApiHelperInviteToEvent.stopCall();
        }
        if(serviceApiHelperInviteMessage!=null){
            serviceApiHelperInviteMessage.stopCall();
        }
        if(serviceApiHelperDeleteChat!=null){
            serviceApiHelperDeleteChat.stopCall();
        }
        if(serviceApiHelperVerifyChat!=null){
            serviceApiHelperVerifyChat.stopCall();
        }
        if(serviceApiHelperGetSendMethods!=null){
            serviceApiHelperGetSendMethods.stopCall();
        }
        if(serviceApiHelperDeleteAlert!=null){
            serviceApiHelperDeleteAlert.stopCall();
        }
        if(serviceApiHelperUpdateTasks!=null){
            serviceApiHelperUpdateTasks.stopCall();
        }
        if(serviceApiHelperSendDemo!=null){
            serviceApiHelperSendDemo.stopCall();
        }
        // nullify
        serviceApiHelperLogin = null;
        serviceApiHelperHeartBeat = null;
        serviceApiHelperGetWebPage = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperServerLog = null;
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperAttendEvent = null;
        serviceApiHelperInviteToEvent = null;
        serviceApiHelperInviteMessage = null;
        serviceApiHelperDeleteChat = null;
        serviceApiHelperVerifyChat = null;
        serviceApiHelperGetSendMethods = null;
        serviceApiHelperUpdateTasks = null;
        serviceApiHelperSendDemo = null;
    }

    @Override
    protected void onDestroy() {
        // Counterpart of the registration in onCreate, done before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onDownloadReceived);
        super.onDestroy();
    }

    // Handle new intents when activity is already started
    @Override
    protected void onNewIntent(Intent intent) {
        // Call super
        super.onNewIntent(intent);
        // Set intent
        setIntent(intent);
        // Handle intent to show proper views
        try {
            // The new intent is stored with setIntent so the next checkSession can act on it. It
            // is handled at once only when the activation screen is on top; otherwise it waits for
            // onResume, where most branches of checkSession call handleIntent.
            if(FragmentUtil.getTop(this) instanceof ActivationFragment) {
                handleIntent(getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after onLogin has processed a successful response. Failures never reach it, because
     * login routes them to onLoginFailure, which resets the session and shows the activation
     * screen.
     */
    public interface LoginListener {
        void onSuccess();
    }

    /**
     * The same result goes to two places: the picture helper, when it has a pick or capture
     * outstanding, and then the top fragment, if there is one. Fragments below the top of the
     * stack do not receive it.
     */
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
                // An ExtFragment takes over back handling completely: the default back behaviour
                // is skipped, so such a fragment has to pop itself if it wants to leave.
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

    /**
     * Android calls this only for configuration changes the manifest says the activity handles.
     * The night bits are read from the activity's current resources rather than from the config
     * argument, and an undefined night mode leaves the colours as they are.
     */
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

    /**
     * Decides what a resume leads to. With activation done and a usable session it re-logs in when
     * branding is not loaded, runs a timed or daily auto-login, reacts to a device locale change,
     * or just refreshes the current screen; without one it logs out to the activation screen.
     * firstLaunch separates the first resume, which builds the main view, from later ones.
     */
    private void checkSession() {
        // Close the activity when an exit was requested through the intent
        if (getIntent() != null && getIntent().getBooleanExtra("EXIT", false)) {
            // The EXIT extra lets any sender close this activity by delivering an intent to it;
            // nothing else in checkSession runs after finish.
            finish();
            return;
        }

        // Stored as language and country joined by a dash, for example "en-US", and compared later
        // with the device values to notice a locale change.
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

            // Crash reporting and logging are configured once per activity instance, and only
            // after a session has been confirmed.
            if (firstLaunch) {
                setupPlatforms();
            }

            // Variables for autologin
            Calendar currentDate = Calendar.getInstance();

            // Branding values are null when branding has not been loaded in this process, so a
            // fresh login with the stored session is used to obtain them before anything is drawn.
            if (Branding.mainValues == null) {

                // The current branding id is kept and "0" is stored for the login request;
                // onSuccess writes the kept id back, so "0" lasts only until the response arrives.
                // A failed login goes to onLoginFailure, which clears everything anyway.
                final String currentBrandingRevNumber = Globals.brandingId;

                // Branding not loaded: log in again with the stored session
                Globals.setBrandingId(this, "0");

                startLoading();
                login(null, null, Globals.sessionId, null, false, new LoginListener() {
                    @Override
                    public void onSuccess() {
                        Globals.setBrandingId(StartupActivity.this, currentBrandingRevNumber);
                        // Fragments already on the stack are removed before the main view replaces
                        // them, so the user lands on a clean home screen after the re-login.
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
                                // An initial action that starts with "html" is opened full screen
                                // once. The shown flag is persisted before the open, so even a
                                // failed open is not retried; initial actions not starting with
                                // "html" are ignored here.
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
                                // Progress is removed only when the main view reports ready, so
                                // the loader covers the whole home-screen build.
                                stopLoading();
                            }
                        });
                    }
                });
            } else {

                // Two auto-login modes. When onLogin stored an end date from REQUIRE_LOGIN_DAYS,
                // logins repeat at most once per calendar day until that date; without one, a
                // next-login date rolls forward one day after each auto-login.
                boolean callAutoLogin = false;
                if (Globals.autoLoginUntilDate != null) {
                    // Temporal autologin
                    if (currentDate.before(Globals.autoLoginUntilDate)) {
                        // The two flags are set together below, so any auto-login taken in this
                        // mode also records the day it ran.
                        boolean callAutoLoginOnce = false;
                        // currentDate is truncated to midnight of today and compared with the last
                        // auto-login day. Example: a last auto-login yesterday at 15:00 is before
                        // today 00:00, so a login runs and today 00:00 is stored; a last login
                        // today at 08:00 is not before 00:00, so no login runs.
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
                            // No login needed today: the main view is built if the stack is empty;
                            // otherwise the pending intent, tip and start-up prompts are handled
                            // on top of the existing screens.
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
                        // Past the end date the session is wiped and the activity finishes instead
                        // of showing the activation screen. Unlike logoutAction and
                        // onLoginFailure, this path keeps neither the home-card configuration nor
                        // the login id.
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

                    // autoLoginDate holds the next due time. Example: a date stored yesterday at
                    // 10:00 is due today at 10:00; at 11:00 it is before now, so a login runs and
                    // the next due time becomes tomorrow at 11:00, with today's time stored as the
                    // last auto-login.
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
                        // A changed device locale is stored and followed by a fresh login.
                        // Example: stored "en-US" and device now "es-MX" differ, so "es-MX" is
                        // saved and callAutoLogin runs; a null device language or country skips
                        // the comparison.
                        if (Globals.storedLan != null && Lib.getLanguage() != null && Lib.getCountry() != null && !Globals.storedLan.equals(Lib.getLanguage() + "-" + Lib.getCountry())) {
                            Globals.setStoredLan(this, Lib.getLanguage() + "-" + Lib.getCountry());
                            callAutoLogin();
                        } else {
                            // First resume with no login due: the main view is built when the
                            // stack is empty, with the same ready steps as the other first-launch
                            // paths.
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
                                // Later resumes only refresh both badges, handle any pending
                                // intent and possibly send the hourly server log, then call
                                // stopLoading.
                                showAlertBadgeCount();
                                showChatBadge();
                                handleIntent(getIntent());
                                // Check for sending hourly logs
                                try {
                                    if (Globals.hourlyServerLogTime == null) {
                                        sendHourlyServerLog();
                                    } else {
                                        Calendar now = Calendar.getInstance();
                                        // Whole hours come from integer division of the
                                        // millisecond gap: 59 minutes gives 0 and nothing is sent,
                                        // 61 minutes gives 1 and a log is sent. A null stored time
                                        // means no log has been recorded yet, so one is sent at
                                        // once.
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

            // This branch covers a device never activated as well as a distributor or unset role
            // whose session is empty. After logging out, handleIntent runs so any pending intent
            // is processed and then cleared.
            if (!(FragmentUtil.getTop(StartupActivity.this) instanceof ActivationFragment)) {
                // Logout for first activation or resetting the user.
                // Skipped when already on the activation screen to avoid repeated logouts
                logoutAction();
                handleIntent(getIntent());
            }

            // Even without a session, the first resume sets up logging and runs the update check.
            if (firstLaunch) {
                setupPlatforms();
                Globals.checkForUpdate(this);
            }
        }
    }

    /**
     * Ties crash reports to the user id when one is known, with -1 meaning none, and turns verbose
     * logging on only when isTester is exactly 1; any other value disables it.
     */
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

    /**
     * Shows no tip itself. When a session exists and SuccessTipsUtil reports that a tip is due, it
     * sends the daily heart-beat request without a callback, so whatever follows from the response
     * is handled outside this class.
     */
    public void shouldDisplayATip() {

        // Special case: trigger heart beat
        if (Globals.sessionId != null && Globals.sessionId.length() > 0) {
            if (SuccessTipsUtil.shouldDisplayTip(this)) {
                final RequestObject mRequest = new RequestObject(HeartBeatMessage.create(), Constants.MsgTypeDailyHeartBeat);
                serviceApiHelperHeartBeat = ServiceApiHelper.getInstance(this);
                serviceApiHelperHeartBeat.enqueue(mRequest, false, null);
            }
        }
    }

    /**
     * && binds tighter than ||, so the test reads: session present and either (no saved start-up
     * action and a temporary one exists), or no start-up config stored, or a stored config that
     * does not contain the current login id. After running the temporary action it is saved with
     * the login id, which makes the last test false on later calls for the same user.
     */
    public void shouldDisplayStartUpAction() {
        // Special case: trigger default action once only!
        if (Globals.sessionId != null && Globals.sessionId.length() > 0 && (Globals.startUpAction == null && Globals.starUpActionTemp != null ||
                Globals.getConfigStartUp(this) == null || (Globals.getConfigStartUp(this) != null && !Globals.getConfigStartUp(this).contains(Globals.loginId)))) {
            goToAction(Globals.starUpActionTemp, null, null, null, null);
            Globals.saveConfigStartUp(this, Globals.starUpActionTemp, Globals.loginId);
        }
    }

    /**
     * The hourly flag is fixed to true for every caller. The helper is kept in a field so onStop
     * can stop it, and a second call replaces the first one's reference.
     */
    public void sendServerLog(final String message, final ServiceApiHelper.CallBack<JSONObject> callback)
    {
        // Send a log message to the server
        final Boolean hourlyLog = true;
        final RequestObject mRequest = new RequestObject(ServerLogMessage.create(message, hourlyLog), Constants.MsgTypeServerLog);
        serviceApiHelperServerLog = ServiceApiHelper.getInstance(this);
        serviceApiHelperServerLog.enqueue(mRequest, false, callback);
    }

    /**
     * Only a successful send stores the flag; a failure leaves it unchanged, so checkSession tries
     * again on the next qualifying resume.
     */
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

    /**
     * Looks up the platform's navigation_bar_height dimension by name. A device with a hardware
     * menu key, or a platform without that resource, yields 0, and then the menus get no bottom
     * padding.
     */
    public int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && !hasMenuKey) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Same lookup for status_bar_height, but the fallback is 24 dp converted to pixels: at density
     * 2.75 that is (int) 66.0 = 66 px. A hardware menu key forces the fallback even when the
     * resource exists.
     */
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

    /**
     * A null or empty picture URL leaves both images as they are; otherwise the same URL is loaded
     * into the side-menu picture and the toolbar picture.
     */
    private void changeProfilePicture() {
        // Set profile picture
        if (Globals.userProfilePicture != null && !Globals.userProfilePicture.isEmpty()) {
            Lib.loadImage(leftMenuProfilePicture, Globals.userProfilePicture, true);
            Lib.loadImage(toolbarProfilePicture, Globals.userProfilePicture, true);
        }
    }

    /**
     * Skipped when a nonzero unread count is already stored. Otherwise it connects to chat, stores
     * the total unread count in Globals and disconnects unless a chat screen was on top when this
     * method was called; the top fragment is captured before the asynchronous calls, so a screen
     * change in between is not seen.
     */
    public void checkTotalMessageSendBird() {

        final Fragment mCurrentFragment = FragmentUtil.getTop(this);

        // Make sure we don't refresh chat if already have it
        if (Globals.unReadChatCount == 0) {

            SendBirdUIKit.connect((user, e) -> {
                if (e != null) {
                    // Error!
                    e.printStackTrace();
                    // A connection error stops here without touching the stored count or
                    // disconnecting.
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

    /**
     * Sends the new alert status; on success the top fragment is popped, whichever it is when the
     * response arrives. onProcessActionUrl calls this with the DELETED status after broadcasting
     * the removal.
     */
    public void updateAlert(final int alertId, final int request) {
        final RequestObject mRequest = new RequestObject(AlertUpdateMessage.create(alertId, request), Constants.MsgTypeAlertUpdate);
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

    /**
     * Sends a MyDay update under the alert-update message type. Success only broadcasts
     * MSG_CONTENT_CHANGED so open lists reload; the fragment stack is not touched.
     */
    public void taskEdit(final int alertId, final int request) {
        final RequestObject mRequest = new RequestObject(MyDayUpdateMessage.create(alertId, request), Constants.MsgTypeAlertUpdate);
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

    /**
     * Opens the send view for a single media path or link. When the user confirms, the gathered
     * parameters go to the parameter-map onShare with closeToMainView false and the given close,
     * listener and hand-delivery values.
     */
    public void onShare(final String originalImagePathOrLink, final String sendFilePathOrLinkParameter, final MemberItem memberItem, final boolean fromSurvey,
                        final boolean shouldCloseWhenDone, final MediaGridViewListener listener, final boolean autoShare, final Integer isHandDelivered, final boolean autoCloseView) {
        Lib.showSendViewToShareMedia(this, originalImagePathOrLink, sendFilePathOrLinkParameter, memberItem, fromSurvey, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> data, Fragment sendFragment) {
                StartupActivity.this.onShare(data, sendFragment, shouldCloseWhenDone, false, listener, isHandDelivered);
            }
        }, autoShare, autoCloseView);
    }

    /**
     * List form of the overload above, for several paths or links sent together.
     */
    public void onShare(final String originalImagePathOrLink, final ArrayList<String> sendFilePathOrLinkParameter, final MemberItem memberItem, final boolean fromSurvey,
                        final boolean shouldCloseWhenDone, final MediaGridViewListener listener, final boolean autoShare, final Integer isHandDelivered, final boolean autoCloseView) {
        Lib.showSendViewToShareMedia(this, originalImagePathOrLink, sendFilePathOrLinkParameter, memberItem, fromSurvey, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> data, Fragment sendFragment) {
                StartupActivity.this.onShare(data, sendFragment, shouldCloseWhenDone, false, listener, isHandDelivered);
            }
        }, autoShare, autoCloseView);
    }

    /**
     * Form without a success listener; it forwards to the full method with null.
     */
    public void onShare(final HashMap<String, Object> data, final Fragment sendFragment, final boolean shouldCloseWhenDone,
                        final boolean closeToMainView, final MediaGridViewListener listener,
                        final Integer isHandDelivered) {
        onShare(data, sendFragment, shouldCloseWhenDone, closeToMainView, listener, isHandDelivered, null);

    }

    /**
     * Receives the raw invite response and the invitation item once a share succeeds.
     */
    public interface OnShareListener {
        void onSuccessShare(JSONObject responseObj, InvitationItem invitationItem);
    }

    /**
     * Builds an invite request from the send view's parameter map and sends it. An SMS reply opens
     * a copy-and-send sheet or sends directly, an email reply opens the matching mail app, and any
     * other reply may show its text. Afterwards it follows the server's OnFinishedAction, or
     * returns home, goes back, or stays, as goHome and close ask.
     */
    public void onShare(HashMap<String, Object> params, Fragment onCloseFragment, boolean close, boolean goHome, MediaGridViewListener mediaGridViewListener, Integer isHandDelivered, OnShareListener listenerShare) {
        // Defaults for keys absent from params: -1 for the numeric method values, "-1" for member
        // and template ids, and null for the rest.
        InvitationItem invitationItem = null;
        Calendar reminderScheduleDateTime = null;
        int method = -1;
        int methodApp = -1;
        String memberId = "-1";
        String templateId = "-1";
        CustomMsg mCustomMsg = null;
        String emailId = null;
        String telephoneId = null;
        JSONArray templateIds = null;


        // A null map sends the invite with every default. Present keys are cast directly, so each
        // value must already have the expected type; a wrong type throws before any request is
        // made.
        if (params != null) {
            if (params.containsKey("reminderScheduleDateTime")) {
                reminderScheduleDateTime = (Calendar) params.get("reminderScheduleDateTime");
            }
            if (params.containsKey("method")) {
                method = (int) params.get("method");
            }
            if (params.containsKey("methodApp")) {
                methodApp = (int) params.get("methodApp");
            }
            if (params.containsKey("invitationItem")) {
                invitationItem = (InvitationItem) params.get("invitationItem");
            }
            if (params.containsKey("memberId")) {
                memberId = (String) params.get("memberId");
            }
            if (params.containsKey("templateId")) {
                templateId = (String) params.get("templateId");
            }
            if (params.containsKey("mCustomMsg")) {
                mCustomMsg = (CustomMsg) params.get("mCustomMsg");
            }
            // Email, telephone and the template-id list are taken only when the key is present and
            // its value is non-null.
            if (params.containsKey("emailId") && params.get("emailId") != null) {
                emailId = (String) params.get("emailId");
            }
            if (params.containsKey("telephoneId") && params.get("telephoneId") != null) {
                telephoneId = (String) params.get("telephoneId");
            }
            if (params.containsKey("templateIds") && params.get("templateIds") != null) {
                templateIds = (JSONArray) params.get("templateIds");
            }
        }


        RequestObject requestObject;

        // A template-id list takes precedence over the single templateId; only one of them goes
        // into the message.
        if (templateIds != null) {
            requestObject = new RequestObject(InviteMessage.create(invitationItem, memberId,
                    reminderScheduleDateTime, method, methodApp, templateIds,
                    mCustomMsg, isHandDelivered, emailId, telephoneId), Constants.MsgTypeInvite);
        } else {
            requestObject = new RequestObject(InviteMessage.create(invitationItem, memberId,
                    reminderScheduleDateTime, method, methodApp, templateId,
                    mCustomMsg, isHandDelivered, emailId, telephoneId), Constants.MsgTypeInvite);
        }


        // Copied into a final local because the callback below can capture only effectively final
        // variables, and invitationItem is reassigned above.
        InvitationItem finalInvitationItem = invitationItem;
        serviceApiHelperInviteMessage = ServiceApiHelper.getInstance(this);
        serviceApiHelperInviteMessage.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responseObj) {
                final String methodTag;

                // The content-changed broadcast goes out before any parsing, so lists refresh even
                // when the rest of the response cannot be handled.
                Intent intent = new Intent("MSG_CONTENT_CHANGED");
                LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(intent);

                String onFinishedAction = null;
                String msg = null;
                try {
                    // An empty OnFinishedAction is treated as absent. A JSON error while reading
                    // resets it to null but keeps any Text already read.
                    if (responseObj.has("OnFinishedAction") && responseObj.getString("OnFinishedAction").length() > 0) {
                        onFinishedAction = responseObj.getString("OnFinishedAction");
                    }
                    if (responseObj.has("Text")) {
                        msg = responseObj.getString("Text");
                    }
                } catch (JSONException e) {
                    onFinishedAction = null;
                }

                try {
                    if (responseObj.has("Sms")) {
                        try {
                            // MethodApp present means the SMS text goes to a chosen messaging app
                            // through the bottom sheet; without it the text is sent as a plain
                            // SMS. An empty Sms array shows nothing on this path.
                            if (responseObj.has("MethodApp")) {
                                JSONArray smsmsgArray = responseObj.getJSONArray("Sms");
                                if (smsmsgArray.length() > 0) {
                                    JSONObject smsMsgObject = smsmsgArray.getJSONObject(0);

                                    String originalMsgObject = smsMsgObject.getString("SmsText");

                                    // a trailing '#' is stripped from the SMS text
                                    String newMsgObject = originalMsgObject;
                                    // An empty SmsText throws at charAt(-1). That is not a
                                    // JSONException, so the outer catch takes it and the closing
                                    // navigation further down is skipped.
                                    if (originalMsgObject.charAt(originalMsgObject.length() - 1) == '#') {
                                        newMsgObject = originalMsgObject.substring(0, originalMsgObject.length() - 1);
                                    }

                                    // The server sends line breaks as a literal backslash followed
                                    // by n; each pair becomes a real newline, so the text
                                    // Hi\nthere is shown and sent on two lines.
                                    final String smsText = newMsgObject.replace("\\n", "\n");
                                    final String smsPhoneNumbers = smsMsgObject.getString("SmsPhoneNumbers");

                                    final int methodAppId = responseObj.getInt("MethodApp");
                                    // The method tag names the chosen app in the sheet title, the
                                    // start button and the explanatory message.
                                    methodTag = SendFragment.getStringFromSendToMethodTag(StartupActivity.this, methodAppId);

                                    String dialogTitle = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SHARE_TO_LBL_MSG), methodTag);
                                    String sharedBtnTitle = LocStringUtil.getString(StartupActivity.this, R.string.START_LBL_TAG) + " " + methodTag;
                                    String msgText = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SEND_TO_CHAT_DIALOG_MSG), methodTag);


                                    // The message is copied to the clipboard before the sheet
                                    // opens, so the same text is available for pasting in the
                                    // target app.
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(StartupActivity.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text", smsText);
                                    if (clipboard != null) {
                                        clipboard.setPrimaryClip(clip);
                                    }

                                    View view = (StartupActivity.this.getLayoutInflater()).inflate(R.layout.view_send_to_chat, null);
                                    TextView msgTexView = view.findViewById(R.id.send_to_chat_msg_text);
                                    msgTexView.setText(msgText);
                                    TextView sendTextText = view.findViewById(R.id.send_to_chat_sms_text);
                                    sendTextText.setText(smsText);

                                    Button startBtn = view.findViewById(R.id.send_to_chat_start_btn);
                                    ViewCompat.setBackgroundTintList(startBtn, ColorStateList.valueOf(Branding.clientColor));
                                    startBtn.setText(sharedBtnTitle);
                                    // Start runs any hand-delivery follow-up, then sends with the
                                    // first entry in Globals.methodsSequence whose MethodApp
                                    // matches. With no match nothing is sent, but the sheet is
                                    // still dismissed and released.
                                    startBtn.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            try {
                                                onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                                for (JSONObject mJSONObject : Globals.methodsSequence) {
                                                    if (methodAppId == mJSONObject.getInt("MethodApp")) {
                                                        IntentUtil.sendMessage(StartupActivity.this, mJSONObject, smsText, smsPhoneNumbers);
                                                        break;
                                                    }
                                                }


                                                bottomSheetDialog.dismiss();
                                                bottomSheetDialog = null;
                                            } catch (Exception e) {
                                                // Any failure here, including a sheet that was
                                                // already dismissed and nulled, is reported through
                                                // onShareFailure with the original listener and
                                                // close flag.
                                                onShareFailure(mediaGridViewListener, close);
                                            }
                                        }
                                    });

                                    Button cancelBtn = view.findViewById(R.id.send_to_chat_cancel_btn);
                                    cancelBtn.setText(LocStringUtil.getString(StartupActivity.this, R.string.CANCEL_SHARING_LBL_TAG));
                                    cancelBtn.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            try {
                                                bottomSheetDialog.dismiss();
                                                bottomSheetDialog = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // Built only after both buttons are wired; the field holds it
                                    // so those listeners can dismiss it.
                                    bottomSheetDialog = new CustomBottomSheetGenericView(StartupActivity.this, dialogTitle, view);
                                    bottomSheetDialog.show();
                                }
                            } else {

                                // Plain SMS path: the first Sms entry gives the text and numbers.
                                // SmsFirstTimeMsg is read even when no prompt will be shown, so
                                // its absence aborts this path through the JSONException catch.
                                JSONArray smsmsgArray = responseObj.getJSONArray("Sms");
                                String smsMsg = responseObj.getString("SmsFirstTimeMsg");

                                String smsText = smsmsgArray.getJSONObject(0).getString("SmsText").replace("\\n", "\n");
                                final String smsPhoneNumbers = smsmsgArray.getJSONObject(0).getString("SmsPhoneNumbers");

                                // Before the first SMS the user is asked. Yes clears the
                                // first-time flag both in memory and in the "Preferences" file,
                                // then sends; No closes the dialog without sending, and the prompt
                                // appears again next time.
                                if (Globals.firstTimeSendSms) {

                                    Lib.ShowAlertDialog(StartupActivity.this, "", smsMsg, LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG),
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                                    SharedPreferences.Editor sps = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                                                    sps.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                                                    Globals.firstTimeSendSms = false;
                                                    sps.apply();
                                                    SmsUtil.sendSmsMsg(StartupActivity.this, smsPhoneNumbers, smsText);
                                                    ((Dialog) v.getTag()).cancel();
                                                }
                                            },
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    ((Dialog) v.getTag()).cancel();
                                                }
                                            }
                                    );
                                } else {
                                    // Once the first SMS has been confirmed, later ones are sent
                                    // without asking.
                                    onSendDetailSampleHandDeliver(responseObj, isHandDelivered);
                                    SmsUtil.sendSmsMsg(StartupActivity.this, smsPhoneNumbers, smsText);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseObj.has("Email")) {

                        try {
                            // Absent email fields default to empty strings, and the backslash-n
                            // pairs in the body become newlines, as for SMS.
                            JSONObject emailMsg = responseObj.getJSONObject("Email");

                            String emailSubject = "";
                            String emailAddress = "";
                            String emailText = "";

                            if (emailMsg.has("EmailSubject")) {
                                emailSubject = emailMsg.getString("EmailSubject");
                            }
                            if (emailMsg.has("EmailAddress")) {
                                emailAddress = emailMsg.getString("EmailAddress");
                            }
                            if (emailMsg.has("EmailText")) {
                                emailText = emailMsg.getString("EmailText").replace("\\n", "\n");
                            }

                            onSendDetailSampleHandDeliver(responseObj, isHandDelivered);

                            int methodAppId = responseObj.getInt("MethodApp");
                            // The method entry with the same MethodApp decides the channel: type
                            // "email" opens a mail intent, any other type goes through
                            // IntentUtil.sendMessage with address, subject and body. With no
                            // matching entry nothing is sent.
                            for (JSONObject mJSONObject : Globals.methodsSequence) {
                                if (methodAppId == mJSONObject.getInt("MethodApp")) {
                                    if (mJSONObject.getString("Type").equals("email")) {
                                        Lib.sendEmailIntent(StartupActivity.this, emailAddress, emailSubject, emailText);
                                    } else {
                                        IntentUtil.sendMessage(StartupActivity.this, mJSONObject, emailAddress, emailSubject, emailText);
                                    }
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else{
                        // Neither SMS nor email: the server's Text is shown only when there is no
                        // OnFinishedAction, which would navigate away from the dialog.
                        if(msg != null && msg.length() > 0 && onFinishedAction == null){
                            Lib.ShowAlertDialog(StartupActivity.this, "", msg, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((Dialog) v.getTag()).cancel();
                                }
                            });
                        }
                    }

                    // With an OnFinishedAction the stack returns home and then runs it. Otherwise
                    // the grid listener is told the view closed, and goHome wins over close;
                    // goHome returns early, so listenerShare is not called in that case.
                    if (onFinishedAction != null) {
                        goHome();
                        goToAction(onFinishedAction, null, null, null, null);
                    } else {
                        if (mediaGridViewListener != null) {
                            mediaGridViewListener.onClosedView();
                        }
                        if (goHome) {
                            goHome();
                            return;
                        } else if (close) {
                            onBackPressed();
                        }
                    }

                    // Reached for the remaining outcomes that did not throw, including the
                    // OnFinishedAction path.
                    if(listenerShare!=null){
                        listenerShare.onSuccessShare(responseObj, finalInvitationItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onShareFailure(mediaGridViewListener, close);
            }

            @Override
            public void onHttpFailure() {
                onShareFailure(mediaGridViewListener, close);
            }
        });
    }

    /**
     * Errors are shown only while the activity is visible as tracked in onResume and onPause; when
     * it is hidden, the listener and close steps are skipped as well. Any exception here is
     * swallowed.
     */
    private void onShareFailure(MediaGridViewListener mediaGridViewListener, boolean close){
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(this, null, false);
                if (mediaGridViewListener != null) {
                    mediaGridViewListener.onClosedView();
                }
                if (close) {
                    onBackPressed();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Checks in priority order: a web page offering credits, then a plain credit message, then a
     * warning; only when all three are null does the post go ahead directly.
     */
    public void onPost(final MediaItem mediaItem, final ArrayList<String> doNotPostIds, String webPage, String message, String okLabel, String cancelLabel, String urlExternalPage, String warningMessage) {
        if (webPage != null) {
            onShowCreditPurchaseDialog(message, okLabel, cancelLabel, webPage, urlExternalPage);
        }  else if(message != null){
            onShowCreditPurchaseDialog(message, cancelLabel);
        } else if (warningMessage != null) {
            onShowWarningDialog(warningMessage, mediaItem, doNotPostIds);
        } else {
            onPostContinue(mediaItem, doNotPostIds);
        }
    }

    /**
     * The warning can be turned off by the dialog's checkbox, stored through Globals. Continue
     * posts whether or not the box is ticked; Cancel only closes the dialog.
     */
    private void onShowWarningDialog(String message, final MediaItem mediaItem, final ArrayList<String> doNotPostIds) {
        if(!Globals.creditPurchaseTextDoNotShowDialogB) {
            Lib.ShowAlertDialogWithCheckbox(null, this, message, LocStringUtil.getString(this, R.string.DIALOG_DO_NOT_SHOW_AGAIN),
                    LocStringUtil.getString(this, R.string.CONTINUE_LBL_TAG),
                    LocStringUtil.getString(this, R.string.CANCEL_LBL2_TAG), null, view -> {
                        Dialog dialog = (Dialog) view.getTag();
                        boolean isChecked = ((CheckBox) dialog.findViewById(R.id.generalDialogMsgCB)).isChecked();
                        if(isChecked) {
                            Globals.setCreditPurchaseTextDoNotShowDialog(this, true);
                        }
                        onPostContinue(mediaItem, doNotPostIds);
                        dialog.cancel();
                    }, view -> ((Dialog) view.getTag()).cancel(), null);
        } else {
            onPostContinue(mediaItem, doNotPostIds);
        }
    }

    /**
     * OK opens the external URL in a browser when one is given, otherwise the named page in a
     * WebPageFragment; FragmentUtil.remove runs after either branch. Cancel only closes the
     * dialog.
     */
    private void onShowCreditPurchaseDialog(String message, String okLabel, String cancelLabel, String webPage, String urlExternalPage) {
        Lib.ShowAlertDialog(this, null, message, okLabel, cancelLabel, view -> {
            ((Dialog) view.getTag()).cancel();
            if (urlExternalPage != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlExternalPage)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle extras = new Bundle();
                extras.putString("webViewPageName", webPage);
                WebPageFragment fragment = new WebPageFragment();
                fragment.setArguments(extras);
                FragmentUtil.add(this, fragment, true);
            }
            FragmentUtil.remove(this);
        }, view -> ((Dialog) view.getTag()).cancel());
    }

    /**
     * OK closes the dialog and pops the top fragment; there is no cancel button in this form.
     */
    private void onShowCreditPurchaseDialog(String message, String okLabel) {
        Lib.ShowAlertDialog(this, null, message, okLabel, view -> {
            ((Dialog) view.getTag()).cancel();
            FragmentUtil.remove(this);
        });
    }

    /**
     * Builds the text to share and opens an app chooser that leaves out the apps in doNotPostIds.
     * With a post message, the text is first copied and shown in a dialog whose OK opens the
     * chooser; without one the chooser opens at once. Both paths record a "post" event and set
     * Globals.isOtherActivityInFront before leaving.
     */
    private void onPostContinue(final MediaItem mediaItem, final ArrayList<String> doNotPostIds) {
        try {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Nothing happens when both parts are null; empty strings still continue and can
            // produce an empty post.
            if(mediaItem.postText ==null && mediaItem.postMessage == null){
                return;
            }

            // Example: postText "Hello", postMessage "Try it" and post URL "u" give "Hello\nTry it
            // u". Without a post text the result starts with the message; getPostUrl must not
            // return null, since isEmpty is called on it.
            String stringToPost = "";
            if(mediaItem.postText!=null && !mediaItem.postText.isEmpty()) {
                stringToPost = mediaItem.postText + "\n";
            }

            if (mediaItem.postMessage != null && !mediaItem.postMessage.isEmpty()) {
                stringToPost += mediaItem.postMessage;
            }
            if (!mediaItem.getPostUrl().isEmpty()) {
                stringToPost += " " + mediaItem.getPostUrl();
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, stringToPost);

            if (mediaItem.postMessage != null && !mediaItem.postMessage.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", stringToPost);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                String dialogTitle = String.format(LocStringUtil.getString(this, R.string.SEND_TO_CHAT_DIALOG_MSG), LocStringUtil.getString(this, R.string.SEND_TO_SELECTED_APP_MSG));

                Lib.ShowAlertDialog(this, dialogTitle, stringToPost,
                        LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Globals.isOtherActivityInFront = true;
                                dataUI(mediaItem.mediaId, "post");
                                final String choose_app_to_share = LocStringUtil.getString(StartupActivity.this, R.string.CHOOSE_APP_TO_SHARE_MSG);
                                final Intent intent = Lib.customChooserIntent(StartupActivity.this, shareIntent, doNotPostIds, choose_app_to_share);
                                startActivity(intent);
                                ((Dialog) v.getTag()).cancel();
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                dataUI(mediaItem.mediaId, "post");
                final String choose_app_to_share = LocStringUtil.getString(this, R.string.CHOOSE_APP_TO_SHARE_MSG);
                startActivity(Lib.customChooserIntent(this, shareIntent, doNotPostIds, choose_app_to_share));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the media's copy text, confirms with a toast and records a "copy" event for the
     * media.
     */
    public void onCopy(MediaItem mediaItem) {
        Lib.copyTextToClipboard(this, mediaItem.getCopy());
        CustomToastCopy.show(this);
        dataUI(mediaItem.mediaId, "copy");
    }

    /**
     * Records the download first, for every media type. Only images ("I") with extras are saved:
     * the bitmap or GIF bytes are written to the cache directory and then handed to the folder
     * picker, whose observer in onCreate saves the file and removes the progress shown here.
     */
    public void onDownload(MediaItem mediaItemViewFragment, MediaDownloadExtras extras) {
        dataUI(mediaItemViewFragment.mediaId, "download");
        File file = null;

        if(mediaItemViewFragment.mediaType.equals("I") && extras!=null) {
            Lib.ShowProgress(this);
            String name = mediaItemViewFragment.title;

            if (extras.getImageBitmap() != null) {
                try {
                    Bitmap imageBitmap = extras.getImageBitmap();

                    // save bitmap to cache directory
                    try {
                        String cacheDirPath = getApplicationContext().getCacheDir().toString();
                        // Spaces, slashes and backslashes become underscores so the title is one
                        // file name; "My/Pic 1" becomes "My_Pic_1", and a null title produces
                        // "null.png".
                        if(name!=null && !name.isEmpty()){
                            name = name.replace(" ", "_").replace("/", "_").replace("\\", "_");
                        }

                        File cacheFile = new File(cacheDirPath, name + ".png");
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(cacheFile);
                            // PNG is lossless, so the quality value 100 is ignored by the encoder.
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            file = cacheFile;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The picker's answer is handled by the image branch of the observer, which
                    // shows the saved dialog.
                    fileImageUri = Uri.fromFile(file);
                    observer.openDocumentTree();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (extras.getGifBuffer() != null) {
                try {
                    ByteBuffer buffer = extras.getGifBuffer();
                    // save gif to cache directory
                    try {
                        String cacheDirPath = getApplicationContext().getCacheDir().toString();
                        if(name!=null && !name.isEmpty()){
                            name = name.replace(" ", "_").replace("/", "_").replace("\\", "_");
                        }
                        File cacheFile = new File(cacheDirPath, name + ".gif");
                        OutputStream out;
                        try {
                            out = new FileOutputStream(cacheFile);
                            // duplicate() gives an independent position and limit, and clear() on
                            // it resets them to 0 and capacity, so all capacity bytes are copied
                            // while the caller's buffer keeps its position. Casting to Buffer for
                            // clear() keeps the call working on runtimes where ByteBuffer does not
                            // override clear().
                            byte[] bytes = new byte[buffer.capacity()];
                            ((ByteBuffer) ((Buffer) buffer.duplicate()).clear()).get(bytes);
                            out.write(bytes, 0, bytes.length);
                            out.flush();
                            out.close();
                            file = cacheFile;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fileImageUri = Uri.fromFile(file);
                    observer.openDocumentTree();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Media of type "P" are not recorded as viewed; every other type is.
     */
    public void onViewed(MediaItem mediaItem) {
        if(mediaItem.mediaType.equals("P")){
            return;
        }
        dataUI(mediaItem.mediaId, "viewed");
    }

    /**
     * Usage record sent without a callback and with error alerts off. The helper is local, so
     * onStop cannot stop it and failures go unreported.
     */
    public void dataUI(String mediaId, String type) {

        RequestObject requestObject = new RequestObject(CopyMessage.create(mediaId, type), Constants.MsgTypeMediaRecord);
        ServiceApiHelper serviceApiHelper = ServiceApiHelper.getInstance(this);
        serviceApiHelper.enableErrorAlerts(false);
        serviceApiHelper.enqueue(requestObject, false, null);
    }

	/**
	 * Acts only when mOrder is 1 and the response carries a non-null HandDelivered object: it pops
	 * one or two fragments depending on isAlertHand, then shows the sent-sample details. Callers
	 * pass an Integer that is unboxed on the call, so a null value throws there.
	 */
	private void onSendDetailSampleHandDeliver(JSONObject sentDetail, int mOrder) {
		if (mOrder == 1 && sentDetail.has("HandDelivered") && !sentDetail.isNull("HandDelivered")) {
			try {
				if (isAlertHand) {
					FragmentUtil.remove(this);
				} else {
					FragmentUtil.remove(this);
					FragmentUtil.remove(this);
				}
				
				SamplesSentDetailFragment fragment = SamplesSentDetailFragment.newInstance(sentDetail.getJSONObject("HandDelivered"), false);
				fragment.setListener(new SamplesSentDetailFragmentListener() {
										 @Override
										 public void onActionSelected(SentSample sentSample, double totalAmount, SamplesSentDetailFragment.SentSampleAction sentSampleAction) {
										 }

										 @Override
										 public void onActionSelected(double totalAmount, SamplesSentDetailFragment.SentSampleAction sentSampleAction) {
										 }

										 @Override
										 public void refreshSamples() {
											 // refreshSamples looks for a SamplesFragment anywhere
											 // in the stack by simple class name, resets it to
											 // page 0 and reloads its list; the two other listener
											 // callbacks do nothing here.
											 if (FragmentUtil.stackContainsClassName(StartupActivity.this, "SamplesFragment")) {
												 try {
													 for (Fragment frag : getSupportFragmentManager().getFragments()) {
														 if (frag.getClass().getSimpleName().equals("SamplesFragment")) {
															 ((SamplesFragment) frag).currentViewPos = 0;
															 ((SamplesFragment) frag).startingPage = 0;
															 ((SamplesFragment) frag).updateList();
															 break;
														 }
													 }
												 } catch (Exception ex) {
													 ex.printStackTrace();
												 }
											 }
										 }
									 }
				);
				FragmentUtil.add(this, fragment, true);
				isAlertHand = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the member change without a callback. The field is shared with setReminderToMember, so
	 * onStop stops whichever of the two ran last.
	 */
	public void modifyMember(final MemberItem member) {
		RequestObject requestObject = new RequestObject(MemberModifyMessage.create(member), Constants.MsgTypeMemberModify);
		serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(this);
		
		serviceApiHelperModifyMembers.enqueue(requestObject, false, null);
	}

	/**
	 * Broadcasts a content refresh, pops back to the main view and opens the purchase screen for
	 * the given country.
	 */
	public void onSampleSent(String country) {
		Intent refreshContactsIntent = new Intent("MSG_CONTENT_CHANGED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshContactsIntent);
		
		FragmentUtil.removeUntilClassName(this, "MainViewFragment");
		
		FragmentUtil.add(this, PurchaseSampleFragment.newInstance(country), true);
	}

	public interface WebPageListener {
		void onGetWebPage(JSONObject sampleCategory);
	}

	/**
	 * Fetches a named page from the server. With a listener the raw response is handed over and
	 * nothing is opened; otherwise it opens in a browser or in a WebPageFragment tagged with the
	 * page name. showAlerts controls both the helper's own error alerts and the onFailure dialog.
	 */
	public void getWebPage(String pageName, final String title, boolean showAlerts, final boolean removeViewOnExternalBrowser, ArrayList<String> options, final WebPageListener listener) {
		RequestObject requestObject = new RequestObject(WebPageMessage.create(pageName), Constants.MsgTypeWebPage);
		serviceApiHelperGetWebPage = ServiceApiHelper.getInstance(this);
		serviceApiHelperGetWebPage.enableErrorAlerts(showAlerts);
		
		serviceApiHelperGetWebPage.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject responseObject) {
				try {
					if (listener != null) listener.onGetWebPage(responseObject);
					else {
						String responsePageName = responseObject.has("PageName") ? responseObject.getString("PageName") : "";
						String url = "";
						
						// "URL" is read after "Url", so it wins when both keys are present.
						if (responseObject.has("Url")) url = responseObject.getString("Url");
						if (responseObject.has("URL")) url = responseObject.getString("URL");
						
						int externalWebView = 0;
						if (responseObject.has("ExternalWeb")) externalWebView = responseObject.getInt("ExternalWeb");
						
						// Example: a PageName starting with "EXTHTML" and a valid URL opens the
						// browser, and ExternalWeb = 1 does the same for any page name. An invalid
						// URL falls back to the in-app page in both cases.
						if ((responsePageName.startsWith("EXTHTML") || externalWebView == 1) && Lib.isStringUrl(url)) {
							Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
							// removeViewOnExternalBrowser lets the caller close the top screen
							// once the browser has been opened.
							if (removeViewOnExternalBrowser) {
								FragmentUtil.remove(StartupActivity.this);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("webViewResponseFromPageName", responseObject.toString());
							bundle.putString("webViewPageName", responsePageName);
							if (options != null) {
								// Only the NOBACKBUTTON option is acted on; it puts the
								// webViewDisableBack entry into the arguments.
								for (String option : options) {
									if (option.equals("NOBACKBUTTON")) {
										bundle.putBoolean("webViewDisableBack", false);
									}
								}
							}
							if (title != null && !title.isEmpty()) {
								bundle.putString("webViewTitle", title);
							}
							
							WebPageFragment fragment = new WebPageFragment();
							fragment.setArguments(bundle);
							FragmentUtil.add(StartupActivity.this, fragment, responsePageName, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (showAlerts) onFailure();
				}
			}
			
			@Override
			public void onMsgFailure(String errorMsg) {
				if (showAlerts) onFailure();
			}
			
			@Override
			public void onHttpFailure() {
				if (showAlerts) onFailure();
			}
		});
	}

	/**
	 * Returns true whenever the URL was consumed, including null or empty. Returns false only when
	 * no branch matches. Branch order matters: the contains tests are checked before the ".pdf"
	 * suffix test, so a pridalor URL ending in ".pdf" never reaches the PDF handling.
	 */
	public boolean onProcessActionUrl(String actionUrl, SelfieMediaListener listenerMedia) {
		if (actionUrl == null || actionUrl.isEmpty()) {
			return true;
		}
		
		LogU.d("WebPageFragment", "URL: " + actionUrl);
		
		if (actionUrl.contains("pridalor:Vendoti")) {
			if (actionUrl.contains("Link")) {
				try {
					String link = "";
					String text = "";
					String[] actionWords = actionUrl.split(":");
					if (actionWords.length > 0) {
						for (int i = 0; i < actionWords.length; i++) {
							if (actionWords[i].equals("Link")) {
								link = actionWords[i + 1] + ":" + actionWords[i + 2];
							} else if (actionWords[i].equals("Title")) {
								text = URLDecoder.decode(actionWords[i + 1], StandardCharsets.UTF_8.name());
							}
						}
						
						try {
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, link);
							if (text != null && !text.isEmpty()) {
								sendIntent.putExtra(Intent.EXTRA_TITLE, text);
							}
							startActivity(Lib.customChooserIntent(this, sendIntent, null, LocStringUtil.getString(this, R.string.CHOOSE_APP_TO_SHARE_MSG)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} else if (actionUrl.startsWith("mailto:")) {
			// The mail link goes to a mail app, after which a web page or alert detail on top is
			// closed.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("tel:")) {
			// ACTION_DIAL only fills in the dialer, so it needs no call permission; the page is
			// closed afterwards.
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(actionUrl));
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.contains("pridalor:close")) {
			// Close request from the page: pops it when it is a web page or alert detail.
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.regionMatches(true, 0, "pridalor:Menu", 0, 13) ||
				actionUrl.equalsIgnoreCase("localpage://MAIN")) {
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:Alert:")) {
			// Alert commands need at least four colon-separated parts: prefix, "Alert", a
			// sub-action and its argument. Close also works with exactly three parts, handled in
			// the else branch below.
			try {
				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 3) {
					String alertSubAction = actionWords[2];
					if (alertSubAction != null && alertSubAction.equals("ShowMember")) {
						String alertNotificationMemberId;
						try {
							alertNotificationMemberId = actionWords[3];
						} catch (Exception e) {
							e.printStackTrace();
							alertNotificationMemberId = "-1";
						}
						if (!alertNotificationMemberId.equals("-1")) {
							showMemberDetail(alertNotificationMemberId, false);
						}
					} else if (alertSubAction != null && alertSubAction.equals("SetReminder")) {
						String alertNotificationMemberId;
						try {
							alertNotificationMemberId = actionWords[3];
						} catch (Exception e) {
							e.printStackTrace();
							alertNotificationMemberId = "-1";
						}
						if (!alertNotificationMemberId.equals("-1")) {
							showDatePickerForReminder(alertNotificationMemberId);
						}
					} else if (alertSubAction != null && alertSubAction.equals("SendSample")) {
						// Positional arguments: parts 3 and 4 must be non-empty, parts 5 and 6
						// default to "US" and "en", and parts 7 and 8 are optional. Values read
						// before a short URL runs out are kept, so with parts only up to 4 the
						// country and language stay at their defaults.
						String alertNotificationMemberId = "";
						String prefix = "";
						String country = "US";
						String language = "en";
						String city = "";
						String address1 = "";
						try {
							alertNotificationMemberId = actionWords[3];
							prefix = actionWords[4];
							country = actionWords[5];
							language = actionWords[6];
							try {
								city = actionWords[7];
								address1 = actionWords[8];
							} catch (Exception e) {
								// city and address are optional
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!alertNotificationMemberId.isEmpty() && !prefix.isEmpty()) {
							showSampleViewToSendSample(alertNotificationMemberId, prefix, country, language, city, address1);
						}
					} else if (alertSubAction != null && alertSubAction.equals("Delete")) {
						// A non-numeric id becomes -1 and nothing is sent. Otherwise
						// MSG_ALERT_DELETE is broadcast first so open lists drop the alert at
						// once, then the server is told, and its success pops the top fragment.
						int alertId;
						try {
							alertId = Integer.parseInt(actionWords[3]);
						} catch (Exception e) {
							e.printStackTrace();
							alertId = -1;
						}
						if (alertId != -1) {
							Intent refreshAlertsIntent = new Intent("MSG_ALERT_DELETE");
							refreshAlertsIntent.putExtra("MSG_ALERT_ID", alertId);
							LocalBroadcastManager.getInstance(this).sendBroadcast(refreshAlertsIntent);
							try {
								updateAlert(alertId, Types.AlertStatusType.DELETED.getValue());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (alertSubAction != null && alertSubAction.equals("Close")) {
						safeRemoveWebPage();
					}
				} else {
					// "pridalor:Alert:Close" splits into three words and is handled here. A bare
					// "pridalor:Alert:" splits into two words (trailing empties are dropped), so
					// index 2 throws and the outer catch absorbs it.
					String alertSubAction = actionWords[2];
					if (alertSubAction != null && alertSubAction.equals("Close")) {
						safeRemoveWebPage();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:Event:")) {
			try {
				// Event commands need a numeric id in part 3; the sub-action in part 2 picks
				// calendar, detail, attend or invite, and any other word is ignored.
				int referenceId = -1;
				String eventAction = "";
				
				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 3) {
					try {
						referenceId = Integer.parseInt(actionWords[3]);
					} catch (Exception e) {
						e.printStackTrace();
						referenceId = -1;
					}
				}
				
				if (referenceId != -1) {
					eventAction = actionWords[2];
					
					if (eventAction != null && eventAction.equals("AddEventToCalendar")) {
						addEventToCalendar(referenceId);
					} else if (eventAction != null && eventAction.equals("ViewEventDetail")) {
						showEventDetail(referenceId);
					} else if (eventAction != null && eventAction.equals("AttendEvent")) {
						attendToEvent(referenceId);
					} else if (eventAction != null && eventAction.equals("InviteEvent")) {
						inviteToEvent(referenceId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:GotoAction:")) {
			try {
				// Part 2 names the action, and the optional part 3 is a localization key for the
				// title, passed to goToAction in its title slot.
				String actionName = "";
				String actionTitle = "";

				String[] actionWords = actionUrl.split(":");
				if (actionWords.length > 2) {
					actionName = actionWords[2];

					if (actionWords.length > 3) {
						actionTitle = LocStringUtil.getString(this, actionWords[3]);
					}
				}

				if (actionName != null && actionName.length() > 0) {
					goToAction(actionName, null, null, actionTitle, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.equalsIgnoreCase("pridalor:GotoAlertList")) {
			// Clears back to the main view first, so the alert list opens directly above home.
			Lib.returnToMainView(this);
			
			FragmentUtil.add(this, new AlertListFragment(), true);
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:ExternalBrowserUrl".toLowerCase())) {
			// The cut at 28 drops "pridalor:ExternalBrowserUrl:". It assumes that prefix opens the
			// string, even though the match above is a case-insensitive contains.
			final String finalUrl = actionUrl.substring(28);
			// GetCalendarFileIfExists decides whether the URL serves a file. If it does, the file
			// is saved through the folder picker and then offered to calendar apps; if not, the
			// URL opens in a viewer, progress is removed and the page closes.
			Lib.ShowProgress(this);
			GetCalendarFileIfExists getCalendarFile = new GetCalendarFileIfExists(this, finalUrl, new GetCalendarFileIfExistsListener() {
				@Override
				public void onFileDownloaded(boolean downloaded, File file) {
					try {
						if (downloaded) {
							if (file != null) {
								saveInShareFolder(file);
							} else {
								onFailure();
							}
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(finalUrl));
							startActivity(intent);
							
							Lib.RemoveProgress();
							
							safeRemoveWebPage();
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure();
					}
				}
			});
			getCalendarFile.execute();
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:Share:Facebook:".toLowerCase())) {
			// The cut at 24 drops "pridalor:Share:Facebook:", so everything after the third colon
			// is passed on as the photo data.
			String photoBase64 = actionUrl.substring(24);
			
			// The page is closed after the share is handed off.
			ShareUtil.shareToFacebook(this, photoBase64, null);
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.toLowerCase().contains("pridalor:share:video")) {
			// Video shares are consumed without any action.
			return true;
		} else if (actionUrl.toLowerCase().endsWith(".pdf")) {
			// PDF links over http open in a browser. Other PDF URIs are opened with ACTION_VIEW
			// only when Lib.isIntentAvailable accepts the intent for the named package; otherwise
			// the user is asked to install a reader. The page closes in every case.
			if (actionUrl.contains("http")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Lib.ShowAlertDialog(this, "", LocStringUtil.getString(this, R.string.NO_BROWSER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG), null);
				}
			} else {
				final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(Uri.parse(actionUrl), "application/pdf");
				
				if (Lib.isIntentAvailable(this, pdfIntent, "com.google.android.apps.docs")) {
					pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(pdfIntent);
					} catch (Exception ex) {
						Lib.ShowSimpleAlertDialog(this, "", LocStringUtil.getString(this, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
					}
				} else {
					Lib.ShowSimpleAlertDialog(this, "", LocStringUtil.getString(this, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG));
				}
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:shareViaEmail:")) {
			// Consumed without any action.
			return true;
		} else if (actionUrl.startsWith("pridalor:shareViaText:")) {
			try {
				// Everything after the command is URL-decoded and offered to a share chooser with
				// an empty title; the page closes afterwards.
				String message = URLDecoder.decode(actionUrl.replaceFirst("pridalor:shareViaText:", ""), "UTF-8");
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			safeRemoveWebPage();
			return true;
		} else if (actionUrl.startsWith("pridalor:dialogAlert:")) {
			try {
				// Shows the decoded message; unlike most commands, the page stays open.
				String message = URLDecoder.decode(actionUrl.replaceFirst("pridalor:dialogAlert:", ""), "UTF-8");
				Lib.ShowSimpleAlertDialog(this, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		} else if (actionUrl.startsWith("pridalor:youtubeplayer:")) {
			// The remainder is passed as the video id. Request code 1 sends the result through
			// onActivityResult to the top fragment.
			String youTubeUrl = actionUrl.replaceFirst("pridalor:youtubeplayer:", "");
			Intent intent = new Intent(this, VideoViewActivity.class);
			intent.putExtra("YOUTUBE_VIDEO_ID", youTubeUrl);
			intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", false);
			intent.putExtra("YOUTUBE_ERROR_METHOD", Types.YouTubePlayerType.YOUTUBE_PLAYER_API.getString());
			startActivityForResult(intent, 1);
			return true;
		} else if (actionUrl.startsWith("pridalor:MediaGrid:")) {
			try {
				// The remainder becomes the media type of a new grid screen.
				FragmentUtil.add(this, MediaGridFragment.newInstance(actionUrl.replaceFirst("pridalor:MediaGrid:", ""), false, null, Globals.getTitleForUrlIcon(this, "media"), LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), null), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:sharemedia")) {
			try {
				// The whole URL is decoded before splitting on "&", so an encoded & inside a value
				// also splits. Parameters 1 to 11 are read by position and their key names are
				// ignored; parameters[4] is taken as the type whatever its key. Fewer than 12
				// parts, or a part without "=", throws and nothing is shared; a value containing
				// "=" keeps only the text before it.
				String params = URLDecoder.decode(actionUrl, "UTF-8");
				
				String[] parameters = params.split("&");
				String[] keyValueMode = parameters[1].split("=");
				String[] keyValueCountry = parameters[2].split("=");
				String[] keyValueLanguage = parameters[3].split("=");
				String[] keyValueType = parameters[4].split("=");
				String[] keyValueId = parameters[5].split("=");
				String[] keyValueFirstName = parameters[6].split("=");
				String[] keyValueLastName = parameters[7].split("=");
				String[] keyValueEmail = parameters[8].split("=");
				String[] keyValueTelephone = parameters[9].split("=");
				String[] keyValueState = parameters[10].split("=");
				String[] keyValuePhoto = parameters[11].split("=");
				
				// the first parameter is read but not used
				String modeStr = keyValueMode[1];
				String countryStr = keyValueCountry[1];
				String languageStr = keyValueLanguage[1];
				String typeStr = keyValueType[1];
				String idStr = keyValueId[1];
				String firstNameStr = keyValueFirstName[1];
				String lastNameStr = keyValueLastName[1];
				String emailStr = keyValueEmail[1];
				String telephoneStr = keyValueTelephone[1];
				String stateStr = keyValueState[1];
				String photoIvStr = keyValuePhoto[1];
				
				MemberItem member = new MemberItem();
				
				member.setFirstName(firstNameStr);
				member.setMemberId(idStr);
				member.setLastName(lastNameStr);
				
				if (emailStr != null && !emailStr.isEmpty()) {
					ArrayList<EmailsAndPhones> emails = new ArrayList<>();
					emails.add(new EmailsAndPhones(emailStr));
					member.setEmails(emails);
				}
				
				if (telephoneStr != null && !telephoneStr.isEmpty()) {
					ArrayList<EmailsAndPhones> phones = new ArrayList<>();
					phones.add(new EmailsAndPhones(telephoneStr));
					member.setTelephones(phones);
				}
				
				// A non-numeric state throws here and the share is abandoned.
				member.setState(Integer.valueOf(stateStr));
				member.setPhotoIVStr(photoIvStr);
				member.setCountry(countryStr);
				member.setLanguage(languageStr);
				
				// typeStr fills the link-or-file parameter of the single-item onShare, and hand
				// delivery 0 means no hand-delivery follow-up.
				onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), typeStr, member, false, false, null, false, 0, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (actionUrl.startsWith("pridalor:trainingprogram:")) {
			try {
				String params = URLDecoder.decode(actionUrl, "UTF-8");
				
				// With "pridalor:trainingprogram:12:x:Basics", mode is "trainingprogram", value
				// is "12" and category is "Basics". Index 3 is skipped. Fewer than five parts
				// throws and no action runs.
				String[] parameters = params.split(":");
				String actionMode = parameters[1];
				String actionValue = parameters[2];
				String actionCategory = parameters[4];
				
				goToAction(actionMode, actionValue, null, null, actionCategory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		// No branch matched; false tells the caller the URL was not consumed.
		return false;
	}

    /**
     * Pops the top fragment only when it is a web page or alert detail, so commands fired while
     * other screens are on top leave those screens in place.
     */
    private void safeRemoveWebPage() {
        if((FragmentUtil.getTop(this) instanceof WebPageFragment)
                || (FragmentUtil.getTop(this) instanceof AlertDetailFragment)) {
            FragmentUtil.remove(this);
        }
    }

    /**
     * Re-logs in with the stored session. On success it builds the main view when the stack is
     * empty, like checkSession's first-launch path but without setCardsConfigMenu, or otherwise
     * only handles the pending intent and prompts. A failure goes through onLoginFailure and
     * resets the session.
     */
    private void callAutoLogin() {
        startLoading();
        login(null, null, Globals.sessionId, null, false, new LoginListener() {
            @Override
            public void onSuccess() {
                if(FragmentUtil.getTop(StartupActivity.this) == null) {
                    redirectToMainView(new MainViewFragmentListener() {
                        @Override
                        public void onReady() {
                            setUpMenus();

                            checkTotalMessageSendBird();
                            handleIntent(getIntent());

                            shouldDisplayATip();
                            shouldDisplayStartUpAction();

                            if(Globals.initialAction != null && !Globals.alreadyShowedInitialAction) {
                                if(Globals.initialAction.startsWith("html")) {
                                    try {
                                        Globals.setAlreadyShowedInitialAction(StartupActivity.this, true);
                                        JSONObject json = new JSONObject();
                                        json.put("FullScreen", 1);
                                        goToAction(Globals.initialAction, null, json, null, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
        });
    }

    /**
     * Error alerts are turned off because failures are handled by onLoginFailure, and
     * isUpdateNeeded is passed straight to enqueue. onLogin runs before the listener, so the
     * listener sees the stored session, mode and EULA state.
     */
    public void login(String username, String password, String sessionId, String hash, boolean isUpdateNeeded, final LoginListener listener) {
        RequestObject request = new RequestObject(LoginMessage.create(username, password, sessionId, hash), Constants.MsgTypeLogin);
        this.serviceApiHelperLogin = ServiceApiHelper.getInstance(this);
        serviceApiHelperLogin.enableErrorAlerts(false);
        serviceApiHelperLogin.enqueue(request, isUpdateNeeded, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject json) {
                StartupActivity.this.onLogin(json);
                if(listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onMsgFailure(String error) {
                onLoginFailure();
            }

            @Override
            public void onHttpFailure() {
                onLoginFailure();
            }
        });
    }

    /**
     * Stores what the login response carries: the auto-login end date, required-login text, chat
     * id, session id, mode, subscription settings and any EULA to accept. top is read once at the
     * start, so the checks below see the fragment that was on top when the response arrived.
     */
    public void onLogin(JSONObject json) {
        Fragment top = FragmentUtil.getTop(this);

        InstagramUtil.cleanUp(this);
        PDFUtil.cleanUp(this);

        try {
            // Example: REQUIRE_LOGIN_DAYS 7 sets an end date seven days from now, which switches
            // checkSession to once-a-day logins until then; 0, a negative value or no key clears
            // it.
            if(json.has("REQUIRE_LOGIN_DAYS")) {
                int requireDays = json.getInt("REQUIRE_LOGIN_DAYS");
                if(requireDays > 0) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, requireDays);
                    Globals.setAutoLoginUntilDate(this, c);
                } else {
                    Globals.setAutoLoginUntilDate(this, null);
                }
            } else {
                Globals.setAutoLoginUntilDate(this, null);
            }

            if(json.has("REQUIRE_LOGIN_TEXT")) {
                Globals.setRequiredLoginText(this, json.getString("REQUIRE_LOGIN_TEXT"));
            } else {
                Globals.setRequiredLoginText(this, "");
            }

            // The chat id is stored before the chat SDK is initialized through NmApplication.
            if(json.has("ChatAppId")) {
                Globals.setServerApiUrl(this, json.getString("ChatAppId"));
                // set up sendbird
                NmApplication.initializeSendBird(this);
            }

            if (json.has("SessionId")) {
                Globals.setSessionId(this, json.getString("SessionId"));
            }

            if (json.has("AppMode")) {
                int appmode = json.getInt("AppMode");

                // The mode is written only when it differs from the current one.
                if (appmode != Globals.appMode.getValue()) {
                    Globals.setAppMode(this, appmode);
                }
            }

            if (json.has("EmailSubscribe")) {
                int subscribeEmail = json.getInt("EmailSubscribe");
                Globals.saveConfigSubscribeEmail(this, subscribeEmail);
            }

            if (json.has("PushNotificationSubscribe")) {
                int pushNotifSuscribe = json.getInt("PushNotificationSubscribe");
                Globals.saveConfigSubscribePushNotification(this, pushNotifSuscribe);
            }

            // A rebrand sends a session id, which is written to Globals and to the "Preferences"
            // file; then a second login runs without a listener, unless the activation screen is
            // on top, and its response passes through this method again.
            if (json.has("DidNewBrand") && json.has("SessionId")) {
                Globals.sessionId = json.getString("SessionId");
                SharedPreferences settings = this.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor preferences = settings.edit();
                preferences.putString("SessionId", Globals.sessionId);
                preferences.apply();

                if(!(top instanceof ActivationFragment)) {
                    this.login(null, null, Globals.sessionId, null, false, null);
                }
            }

            // An EULA block is stored and shown: a LoginFragment replaces the stack, or, when one
            // is already on top, switches to its EULA view. Without the block any stored EULA is
            // cleared.
            if (json.has("AcceptEULA")) {
                JSONObject object = json.getJSONObject("AcceptEULA");

                Globals.eulaDict = new HashMap<>();
                Globals.eulaDict.put("AcceptEULAVersion", object.getInt("Version"));
                Globals.eulaDict.put("AcceptEULAText", object.getString("Text"));
                Globals.eulaDict.put("AcceptEULALabel", object.getString("Label"));
                Globals.eulaDict.put("AcceptEULALabelTopOffset", object.getInt("LabelTopOffset"));
                Globals.eulaDict.put("AcceptEULAButtonLabel", object.getString("ButtonLabel"));

                Globals.setAcceptEula(this, Globals.eulaDict);

                if(!(top instanceof LoginFragment)) {
                    FragmentUtil.replace(this, new LoginFragment(), true);
                } else {
                    ((LoginFragment) top).changeToEULAView();
                }
            } else {
                Globals.eulaDict = null;
                Globals.clearAcceptEula(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Session reset after a failed login. The home-card configuration and login id are read before
     * clearAll and saved back afterwards, then branding and globals are reinitialized, caches
     * emptied, chat disconnected, and the activation screen shown unless it is already on top.
     */
    private void onLoginFailure() {
        LocStringUtil.getString(this, R.string.ERROR_MSG);

        ArrayList<Branding.MenuOption> menuOptions = new ArrayList<>();

        menuOptions = Globals.getConfigCardsHome(this);

        String loginId = Globals.loginId;

        Globals.clearAll(this);

        NmApplication.getPicassoCache().clear();


        Globals.init(this);
        Branding.init(this);

        Globals.saveConfigCardsHome(this, menuOptions, loginId);

        setCardsConfigMenu();

        CacheHelper.getInstance(this).deleteAll();

        try {
            SendBirdUIKit.disconnect(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if(!(FragmentUtil.getTop(this) instanceof ActivationFragment)) {
            FragmentUtil.replace(this, new ActivationFragment(), true);
        }
    }

    /**
     * The listener is attached before the fragment is placed, so its readiness callback cannot be
     * missed; the main view replaces the whole stack.
     */
    public void redirectToMainView(MainViewFragmentListener listener) {
        MainViewFragment fragment = MainViewFragment.newInstance();

        if(listener != null) {
            fragment.setListener(listener);
        }

        FragmentUtil.replace(this, fragment, true);
    }

    /**
     * No-argument form. Menus are built before the main view and again once it is ready, and the
     * ready steps match checkSession's first-launch flow.
     */
    public void redirectToMainView() {
        setUpMenus();

        setCardsConfigMenu();

        ArrayList<String> extras = new ArrayList<>();

        redirectToMainView(new MainViewFragmentListener() {
            @Override
            public void onReady() {
                setUpMenus();

                checkTotalMessageSendBird();
                handleIntent(getIntent());

                shouldDisplayATip();
                shouldDisplayStartUpAction();

                if(Globals.initialAction != null && !Globals.alreadyShowedInitialAction) {
                    if(Globals.initialAction.startsWith("html")) {
                        try {
                            Globals.setAlreadyShowedInitialAction(StartupActivity.this, true);
                            JSONObject json = new JSONObject();
                            json.put("FullScreen", 1);
                            goToAction(Globals.initialAction, null, json, null, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Globals.checkForUpdate(StartupActivity.this);
                stopLoading();
            }
        });
    }

    /**
     * Shows the progress only on the first call since the last stopLoading.
     */
    public void startLoading() {
        if (!isLoading) {
            Lib.ShowProgress(this);
        }

        isLoading = true;
    }

    public void stopLoading() {
        isLoading = false;
        Lib.RemoveProgress();
    }

    public void onFailure() {
        Lib.ShowErrorAlertDialog(this, null, false);
    }

    /**
     * Increments the branding counter in Globals and recolors the menus at once; while the
     * activation screen is on top the broadcast is ignored.
     */
    private void handleNewBranding() {
        Fragment top = FragmentUtil.getTop(this);
        if(top != null && top instanceof ActivationFragment) {
            return;
        }

        LogU.e("BRANDING", "new branding detected in StartupAcivity");

        Globals.newBranding++;

        updateBrandingMenus();
    }

    /**
     * Only increments the banner counter; the home banner is refreshed later in onViewRemoved,
     * when MainViewFragment.checkBannerVersion returns true.
     */
    private void handleNewBanner() {
        Fragment top = FragmentUtil.getTop(this);
        if(top != null && top instanceof ActivationFragment) {
            return;
        }

        LogU.e("BANNER","new banner detected in StartupAcivity");

        Globals.newBanner++;
    }

    /**
     * The home cards are requested with an empty list and fixed "US" and "en" before the dialog.
     * The response itself is not used here; only success leads to showNotification, so a failed
     * request shows the error dialog instead of the notification.
     */
    private void onNotificationReceived(final Intent intent) {
        RequestObject request = new
                RequestObject(CardsHomeMessage.create(new ArrayList<>(), "US", "en"), Constants.MsgTypeHomeCards);
        this.serviceApiHelperGetSendMethods = ServiceApiHelper.getInstance(getApplicationContext());
        this.serviceApiHelperGetSendMethods.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonArray) {
                showNotification(intent);
            }

            @Override
            public void onMsgFailure(String error) {
                StartupActivity.this.onFailure();
            }

            @Override
            public void onHttpFailure() {
                StartupActivity.this.onFailure();
            }
        });
    }

    // Shows a dialog with action buttons for an incoming notification
    private void showNotification(Intent intent) {
        // Nothing is shown without an intent, activation or session, or when the intent has no
        // extras.
        if (intent == null || !Globals.activationComplete || Globals.sessionId.length() == 0) return;

        Bundle extras = intent.getExtras();

        if (extras == null) return;

        final String title = extras.getString("TITLE", null);
        final boolean istask = extras.getBoolean("ISTASK", false);
        final String message = extras.getString("MESSAGE", "");
        final String alertIdString = extras.getString("ALERT_ID", "-1");
        // ALERT_ID arrives as a string; "-1" is used when it is absent.
        final long alertId = Long.valueOf(alertIdString);
        int unreadAlerts = extras.getInt("UNREAD_COUNT", 0);
        String unreadMessage;

        // UNREAD_COUNT includes this alert, so the line counts the others ("more unread alerts").
        // When there are none, the unread line is an empty string rather than null.
        if (unreadAlerts > 1) {
            // Example: UNREAD_COUNT 2 gives "1" with the singular text, and 5 gives "4" with the
            // plural text.
            if (unreadAlerts == 2) {
                unreadMessage = LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadAlerts - 1) + " " + LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART2_LBL_TAG);
            } else {
                unreadMessage = LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadAlerts - 1) + " " + LocStringUtil.getString(StartupActivity.this, R.string.YOU_HAVE_UNREAD_ALERTS_PART2_PLURAL_LBL_TAG);
            }
        } else {
            unreadMessage = "";
        }

        // Three kinds of notification: one with action buttons (ACTIONS and ACTION_INFO), a chat
        // message, and a plain alert.
        if (extras.containsKey("ACTIONS") && extras.containsKey("ACTION_INFO")) {

            // Update alerts dashboard when notification arrives
            updateAlertListWhenNotificationArrives();

            // actions and actionInfo; a failure leaves the rest null
            JSONArray actions = null;
            JSONObject actionInfo = null;
            // Each string is parsed only when non-empty. A parse failure leaves the remaining
            // value null, and with either one null no dialog is shown for this notification.
            try {
                String actionsStr = extras.getString("ACTIONS", "");
                if (actionsStr != null && !actionsStr.isEmpty()) {
                    actions = new JSONArray(actionsStr);
                }

                String actionInfoStr = extras.getString("ACTION_INFO", "");
                if (actionInfoStr != null && !actionInfoStr.isEmpty()) {
                    actionInfo = new JSONObject(actionInfoStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dynamic buttons for dialog
            final ActionButton viewButton = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), true, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View alert
                    if (!istask) {
                        showAlertDetail(alertId);
                    } else {
                        showTasksId(alertIdString);
                    }

                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            final ActionButton closeButton = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), false, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each recognized identifier fills one button slot; a later action with the same
            // identifier replaces the earlier button.
            ActionButton sendSampleButton;
            ActionButton memberDetailButton;
            ActionButton createNewMemberButton;
            ActionButton sendTemplate2Button;
            ActionButton sendTemplate3Button;
            ActionButton setReminderButton;
            ActionButton addEventToCalendarButton;
            ActionButton viewEventButton;
            ActionButton attendEventButton;
            ActionButton inviteEventButton;
            ActionButton openTrainingButton;

            final ArrayList<ActionButton> screenActions = new ArrayList<ActionButton>();

            if (actions != null && actionInfo != null) {


                // Buttons built from the actions
                sendSampleButton = null;
                memberDetailButton = null;
                createNewMemberButton = null;
                sendTemplate2Button = null;
                sendTemplate3Button = null;
                setReminderButton = null;
                addEventToCalendarButton = null;
                viewEventButton = null;
                attendEventButton = null;
                inviteEventButton = null;
                openTrainingButton = null;

                // Each action is handled in its own try, so one malformed entry drops only its own
                // button.
                for (int i = 0; i < actions.length(); i++) {
                    try {
                        JSONObject action = actions.getJSONObject(i);
                        String identifier = action.getString("identifier");
                        String btnLblTag = action.getString("btnLblTag");
                        // Translate button into language
                        int resId = getResources().getIdentifier(btnLblTag, "string", getPackageName());

                        if (resId >= 1) {
                            // Try to translate
                            String btnLblTagTransl = LocStringUtil.getString(btnLblTag);

                            if (!btnLblTagTransl.isEmpty()) {
                                // Recognized
                                btnLblTag = btnLblTagTransl;
                            } else {
                                // Unrecognized, fall back to the string resource
                                String btnLblTagObjectValue = getString(resId);
                                if (!btnLblTagObjectValue.equals(""))
                                    btnLblTag = btnLblTagObjectValue;
                            }
                        }

                        // If no identifier found, skip further processing
                        if (identifier.isEmpty() || actionInfo == null) {
                            continue;
                        }

                        if (identifier.equals("AddEventToCalendar") && actionInfo.has("eventId")) {
                            // Event ids arrive as strings; a non-numeric id throws and that button
                            // is dropped.
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener addEventToCalendarBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    addEventToCalendar(eventId);
                                }
                            };
                            addEventToCalendarButton = new ActionButton(btnLblTag, true, addEventToCalendarBtnClickListener);
                        } else if (identifier.equals("ViewEventDetail") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener viewEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showEventDetail(eventId);
                                }
                            };
                            viewEventButton = new ActionButton(btnLblTag, true, viewEventBtnClickListener);
                        } else if (identifier.equals("AttendEvent") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener attendEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    attendToEvent(eventId);
                                }
                            };
                            attendEventButton = new ActionButton(btnLblTag, true, attendEventBtnClickListener);
                        } else if (identifier.equals("InviteEvent") && actionInfo.has("eventId")) {
                            final int eventId = Integer.parseInt(actionInfo.getString("eventId"));
                            OnOneClickListener inviteToEventBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    inviteToEvent(eventId);
                                }
                            };
                            inviteEventButton = new ActionButton(btnLblTag, true, inviteToEventBtnClickListener);
                        } else if (identifier.equals("ViewTrainingProgram")) {
                            // Open training
                            final String trainingProgramId = actionInfo.getString("trainingProgramId");
                            // Neither training key is checked with has(), so an absent key throws
                            // and drops the button.
                            final String trainingProgramPageId = actionInfo.getString("trainingProgramPageId");

                            OnOneClickListener showTrainingProgramBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    goToAction("trainingprogram", trainingProgramId, null, null, trainingProgramPageId);
                                }
                            };

                            // Create a button to open training
                            openTrainingButton = new ActionButton(btnLblTag, true, showTrainingProgramBtnClickListener);

                        } else if (identifier.equals("SetReminder") && actionInfo.has("memberId")) {
                            final String memberId = actionInfo.getString("memberId");
                            OnOneClickListener setReminderBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showDatePickerForReminder(memberId);
                                }
                            };
                            // Create a button to set a reminder
                            setReminderButton = new ActionButton(btnLblTag, true, setReminderBtnClickListener);
                            verifyUpdateViewAfterReminderSet(memberId, null);

                        } else if (identifier.equals("SendSample") && actionInfo.has("sku") && actionInfo.has("country") && actionInfo.has("language") && actionInfo.has("memberId")) {
                            // Besides the four checked keys, memberEmailId and memberTelephoneId
                            // are read unchecked, so their absence also drops the button.
                            final String sku = actionInfo.getString("sku");
                            final String memberId = actionInfo.getString("memberId");
                            final String country = actionInfo.getString("country");
                            final String language = actionInfo.getString("language");
                            final String email = actionInfo.getString("memberEmailId");
                            final String telephone = actionInfo.getString("memberTelephoneId");

                            OnOneClickListener sendSampleBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showSampleViewToSendSample(sku, memberId, country, language, email, telephone);
                                }
                            };

                            // Create a button to send a sample
                            sendSampleButton = new ActionButton(btnLblTag, true, sendSampleBtnClickListener);
                        } else if (identifier.equals("ShowMember") && actionInfo.has("memberId")) {
                            // Fills the member-detail slot that several button layouts below
                            // include.
                            final String memberId = actionInfo.getString("memberId");

                            OnOneClickListener viewMemberDetailsBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showMemberDetail(memberId, false);
                                }
                            };

                            // Create a button to view member details
                            memberDetailButton = new ActionButton(btnLblTag, true, viewMemberDetailsBtnClickListener);


                        } else if (identifier.equals("SendAlert1") && actionInfo.has("templateId1")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            // SendAlert1, 2 and 3 build a member from the same actionInfo fields
                            // and differ only in the numbered template, country and language keys;
                            // this first one fills the createNewMemberButton slot. Each button
                            // opens the send view for its template with no hand-delivery
                            // follow-up.
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            String country = actionInfo.getString("country1");
                            String language = actionInfo.getString("language1");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId1 = actionInfo.getString("templateId1");
                            OnOneClickListener sendTemplate1MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId1, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            createNewMemberButton = new ActionButton(btnLblTag, true, sendTemplate1MessageBtnClickListener);
                        } else if (identifier.equals("SendAlert2") && actionInfo.has("templateId2")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            String country = actionInfo.getString("country2");
                            String language = actionInfo.getString("language2");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId2 = actionInfo.getString("templateId2");
                            OnOneClickListener sendTemplate2MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId2, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            sendTemplate2Button = new ActionButton(btnLblTag, true, sendTemplate2MessageBtnClickListener);
                        } else if (identifier.equals("SendAlert3") && actionInfo.has("templateId3")) {
                            // Send template message
                            final String memberId = actionInfo.getString("memberId");
                            final String firstName = actionInfo.getString("firstName");
                            final String lastName = actionInfo.getString("lastName");
                            final String email = actionInfo.getString("email");
                            final String telephone = actionInfo.getString("telephone");
                            final int state = Integer.parseInt(actionInfo.getString("prospectState"));
                            String urlProspectState = actionInfo.getString("urlProspectState");
                            String country = actionInfo.getString("country3");
                            String language = actionInfo.getString("language3");

                            // Set member details
                            final MemberItem member = new MemberItem();
                            member.setMemberId(memberId);
                            member.setFirstName(firstName);
                            member.setLastName(lastName);
                            if (email != null && !email.isEmpty()) {
                                ArrayList<EmailsAndPhones> emails = new ArrayList<EmailsAndPhones>();
                                emails.add(new EmailsAndPhones(email));
                                member.setEmails(emails);
                            }
                            if (telephone != null && !telephone.isEmpty()) {
                                ArrayList<EmailsAndPhones> telephones = new ArrayList<EmailsAndPhones>();
                                telephones.add(new EmailsAndPhones(telephone));
                                member.setTelephones(telephones);
                            }
                            member.setState(state);
                            member.setPhotoIVStr(urlProspectState);
                            member.setCountry(country);
                            member.setLanguage(language);

                            final String templateId3 = actionInfo.getString("templateId3");
                            OnOneClickListener sendTemplate2MessageBtnClickListener = new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Close dialog
                                    try {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Show share dialog
                                    onShare(LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), templateId3, member, false, false, null, false, 0, true);
                                }
                            };

                            // Create a button to send a template
                            sendTemplate3Button = new ActionButton(btnLblTag, true, sendTemplate2MessageBtnClickListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Build screen action
                if (sendSampleButton != null) {
                    // The first matching group sets the layout: sample, then templates, reminder,
                    // member, event, training, and finally View and Close alone. The sample layout
                    // has no Close button.
                    screenActions.add(sendSampleButton);
                    screenActions.add(viewButton);
                    screenActions.add(memberDetailButton);
                } else if (createNewMemberButton != null || sendTemplate2Button != null || sendTemplate3Button != null) {
                    if (createNewMemberButton != null)
                        screenActions.add(createNewMemberButton);
                    if (sendTemplate2Button != null) {
                        screenActions.add(sendTemplate2Button);
                    }
                    if (sendTemplate3Button != null) {
                        screenActions.add(sendTemplate3Button);
                    }
                    if (memberDetailButton != null)
                        screenActions.add(memberDetailButton);
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (setReminderButton != null) {
                    screenActions.add(setReminderButton);
                    screenActions.add(viewButton);
                    screenActions.add(memberDetailButton);
                    screenActions.add(closeButton);
                } else if (memberDetailButton != null) {
                    screenActions.add(memberDetailButton);
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (addEventToCalendarButton != null || viewEventButton != null || attendEventButton != null || inviteEventButton != null) {
                    if (addEventToCalendarButton != null) {
                        screenActions.add(addEventToCalendarButton);
                    }
                    if (viewEventButton != null) {
                        screenActions.add(viewEventButton);
                    }
                    if (attendEventButton != null) {
                        screenActions.add(attendEventButton);
                    }
                    if (inviteEventButton != null) {
                        screenActions.add(inviteEventButton);
                    }
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else if (openTrainingButton != null) {
                    screenActions.add(openTrainingButton);
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                } else {
                    screenActions.add(viewButton);
                    screenActions.add(closeButton);
                }

                // Title, body and the unread line go into one dialog with the chosen buttons in
                // list order.
                Lib.ShowNotificationAlertDialog(StartupActivity.this, title, message, unreadMessage, screenActions, null);
            }
        } else if (extras.containsKey("SENDBIRD_NOTIFICATION") && extras.getBoolean("SENDBIRD_NOTIFICATION")) {

            // SendBird message arrived
            final String sbUrl = extras.getString("SENDBIRD_URL", null);
            // Chat notifications use a two-button dialog with the message as its title; both
            // buttons also clear Globals.notificationDialog.
            Lib.ShowNotificationAlertDialog(StartupActivity.this, message, null, LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View: open the chat channel

                    if (sbUrl != null) {
                        // Opening the channel depends on the top screen: in another channel it
                        // pops back to the list; in chat settings it pops down to the list; on the
                        // list it opens directly; anywhere else it pushes a new list that opens
                        // the channel.
                        Fragment curFragment = FragmentUtil.getTop(StartupActivity.this);
                        if (curFragment instanceof ChatSendBirdWrapperFragment) {
                            if (!((ChatSendBirdWrapperFragment) curFragment).mChannelUrl.equals(sbUrl)) {
                                FragmentUtil.remove(StartupActivity.this);
                                curFragment = FragmentUtil.getTop(StartupActivity.this);
                                if (curFragment instanceof ChatListFragment) {
                                    ((ChatListFragment) curFragment).openChat(sbUrl);
                                }
                            }
                        } else if (curFragment instanceof ChatSettingsFragment || curFragment instanceof ChatSettingsMembersFragment) {
                            FragmentUtil.removeUntilClassName(StartupActivity.this, "ChatListFragment");

                            curFragment = FragmentUtil.getTop(StartupActivity.this);
                            if (curFragment instanceof ChatListFragment) {
                                ((ChatListFragment) curFragment).openChat(sbUrl);
                            }
                        } else {
                            if (curFragment instanceof ChatListFragment) {
                                ((ChatListFragment) curFragment).openChat(sbUrl);
                            } else {
                                ChatListFragment fragment = ChatListFragment.newInstance(sbUrl);
                                FragmentUtil.add(StartupActivity.this, fragment, true);
                            }
                        }
                    }

                    // Close dialog
                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                    Globals.notificationDialog = null;
                }
            }, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    Dialog dialog = (Dialog) v.getTag();
                    dialog.cancel();
                    Globals.notificationDialog = null;
                }
            });

        } else {
            // Update alerts dashboard when notification arrives
            updateAlertListWhenNotificationArrives();

            // Dynamic buttons for dialog
            final ActionButton viewBtn = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.VIEW_LBL), true, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // View alert
                    if (!istask) {
                        showAlertDetail(alertId);
                    } else {
                        showTasksId(alertIdString);
                    }

                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            final ActionButton closeBtn = new ActionButton(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG), false, new OnOneClickListener() {
                public void onOneClick(View v) {
                    // Close dialog
                    try {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ArrayList<ActionButton> screenActions = new ArrayList<ActionButton>();
            screenActions.add(viewBtn);
            screenActions.add(closeBtn);
            Lib.ShowNotificationAlertDialog(StartupActivity.this, title, message, unreadMessage, screenActions, null);

        }

        extras.clear();
    }

    /**
     * Handles an intent coming from a notification and opens the screen its action asks for.
     * @param intent
     */
    public void handleIntent(Intent intent)
    {
        // Acts on notification extras carried by the activity's intent. The intent is cleared at
        // the end even when handling fails, so a later resume does not act on it twice.
        if(intent != null)
        {
            try {
                Bundle extras = intent.getExtras();
                if (extras!=null)
                {
                    try
                    {

                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                        //We should have the activation done to open any point on the app
                        if(!Globals.activationComplete || Globals.sessionId.length() == 0)
                        {
                            // Not activated or no session: a please-log-in dialog replaces the
                            // action, and every notification posted by the app is removed.
                            Lib.ShowSimpleAlertDialog(StartupActivity.this,
                                    null,
                                    LocStringUtil.getString(StartupActivity.this, R.string.PLEASE_LOGIN_ALERT_LBL_TAG),
                                    LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG));
                            notificationManagerCompat.cancelAll();
                        }
                        else
                        {
                            // Action notifications need ACTION, ACTION_INFO and ALERT_ID. A
                            // non-numeric ALERT_ID throws before any action runs, and the
                            // notification stays in the tray.
                            if(extras.containsKey("ACTION") && extras.containsKey("ACTION_INFO") && extras.containsKey("ALERT_ID"))
                            {
                                String actionInfo = extras.getString("ACTION_INFO", "");
                                String action = extras.getString("ACTION", "");
                                int alertId = Integer.parseInt(extras.getString("ALERT_ID", "-1"));
                                boolean isTask = extras.getBoolean("ISTASK", false);
                                boolean isReminder = extras.getBoolean("IS_REMINDER_NOTIFICATION", false);

                                JSONObject jsonObject = null;
                                if(!actionInfo.isEmpty())
                                {
                                    jsonObject = new JSONObject(actionInfo);
                                }
                                // With an empty action or empty info the switch is skipped, but
                                // the notification is still cancelled.
                                if(!action.isEmpty() && jsonObject != null)
                                {

                                    switch (action)
                                    {
                                        // ViewMore goes through the same home-card request and
                                        // dialog as a live push.
                                        case "ViewMore":
                                            onNotificationReceived(intent);
                                            break;
                                        case "AddEventToCalendar":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                addEventToCalendar(eventId);
                                            }
                                            break;
                                        case "ViewEventDetail":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                showEventDetail(eventId);
                                            }
                                            break;
                                        case "AttendEvent":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                attendToEvent(eventId);
                                            }

                                            break;
                                        case "InviteEvent":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                inviteToEvent(eventId);
                                            }
                                            break;
                                        case "SetReminder":
                                            if(jsonObject.has("memberId"))
                                            {
                                                String memberId = jsonObject.getString("memberId");
                                                showDatePickerForReminder(memberId);
                                            }
                                            break;
                                        case "ShowMember":
                                            if(jsonObject.has("memberId"))
                                            {
                                                String memberId = jsonObject.getString("memberId");
                                                showMemberDetail(memberId, isReminder);
                                            }
                                            break;
                                        case "SendSample":
                                            if(jsonObject.has("sku") && jsonObject.has("memberId"))
                                            {
                                                // Country and language default to "US" and "en", and
                                                // email and telephone to empty strings.
                                                String country  = jsonObject.has("country") ? jsonObject.getString("country") : "US",
                                                        lang    = jsonObject.has("language") ? jsonObject.getString("language") : "en",
                                                        sku     = jsonObject.has("sku") ? jsonObject.getString("sku") : "",
                                                        memberId= jsonObject.has("memberId") ? jsonObject.getString("memberId") : "",
                                                        memberEmail= jsonObject.has("memberEmailId") ? jsonObject.getString("memberEmailId") : "";
                                                String memberTelephone = jsonObject.has("memberTelephoneId") ? jsonObject.getString("memberTelephoneId"): "";

                                                showSampleViewToSendSample(sku,memberId,country,lang,memberEmail,memberTelephone);
                                            }
                                            break;
                                        case "SendAlert2":
                                        {
                                            // The SendAlert cases read every key unchecked, so one
                                            // absent key ends the whole handling before the
                                            // notification is cancelled.
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId2"),
                                                    country    = jsonObject.getString("country2"),
                                                    lang       = jsonObject.getString("language2");
                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);
                                            break;
                                        }
                                        case "SendAlert1":
                                        {
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId1"),
                                                    country    = jsonObject.getString("country1"),
                                                    lang       = jsonObject.getString("language1");

                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);
                                            break;
                                        }
                                        case "SendAlert3":
                                        {
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId3"),
                                                    country    = jsonObject.getString("country3"),
                                                    lang       = jsonObject.getString("language3");
                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);

                                            break;
                                        }
                                        case "ViewTrainingProgram":
                                            goToAction("trainingprogram",jsonObject.getString("trainingProgramId"),null,null,
                                                    jsonObject.getString("trainingProgramPageId"));
                                            break;
                                    }
                                }
                                // The notification is cancelled using the alert id as its
                                // notification id.
                                notificationManagerCompat.cancel(alertId);
                            }
                            else if(extras.containsKey("SENDBIRD_NOTIFICATION") &&
                                    extras.getBoolean("SENDBIRD_NOTIFICATION"))
                            {
                                //It's a chat Sendbird notification
                                int groupId = -1;
                                // Chat notifications are cancelled by GROUP_ID, or by ALERT_ID
                                // when no group id is given; -1 is used when neither is present.
                                if(extras.containsKey("GROUP_ID"))
                                {
                                    groupId = extras.getInt("GROUP_ID", -1);
                                }
                                if(groupId == -1 && extras.containsKey("ALERT_ID"))
                                {
                                    groupId = Integer.parseInt(extras.getString("ALERT_ID", "-1"));
                                }
                                notificationManagerCompat.cancel(groupId);
                                if(extras.containsKey("SENDBIRD_URL"))
                                {
                                    String channelUrl = extras.getString("SENDBIRD_URL");
                                    Fragment topFragment = FragmentUtil.getTop(this);
                                    // Same channel routing as the chat dialog in showNotification.
                                    if(topFragment instanceof ChatSendBirdWrapperFragment)
                                    {
                                        ChatSendBirdWrapperFragment fragment = (ChatSendBirdWrapperFragment) topFragment;
                                        if(!fragment.mChannelUrl.equals(channelUrl))
                                        {
                                            FragmentUtil.remove(this);
                                            topFragment = FragmentUtil.getTop(this);
                                            if(topFragment instanceof ChatListFragment)
                                            {
                                                ((ChatListFragment) topFragment).openChat(channelUrl);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(topFragment instanceof ChatSettingsFragment
                                                || topFragment instanceof ChatSettingsMembersFragment)
                                        {
                                            FragmentUtil.removeUntilClassName(this, "ChatListFragment");
                                            topFragment = FragmentUtil.getTop(this);
                                            if(topFragment instanceof ChatListFragment)
                                            {
                                                ((ChatListFragment) topFragment).openChat(channelUrl);
                                            }
                                        }
                                        else if(topFragment instanceof ChatListFragment)
                                        {
                                            ((ChatListFragment) topFragment).openChat(channelUrl);
                                        }
                                        else
                                        {
                                            FragmentUtil.add(this, ChatListFragment.newInstance(channelUrl), true);
                                        }
                                    }
                                }
                            }
                            else if(extras.containsKey("ALERT_ID"))
                            {
                                //Plain alert: open its detail or its task and remove it from the notification bar
                                startLoading();
                                // Plain alerts open the alert detail or the task screen and remove
                                // their notification; progress is shown first while the detail
                                // loads.
                                boolean isTask = extras.getBoolean("ISTASK", false);
                                String alertId = extras.getString("ALERT_ID", "-1");
                                int alertIdInt = Integer.parseInt(alertId);
                                if(!isTask) {
                                    showAlertDetail(alertIdInt);

                                }else{
                                    showTasksId(alertId);


                                }
                                notificationManagerCompat.cancel(alertIdInt);
                            }
                        }

                    } catch (Exception wf) {
                        wf.printStackTrace();
                    }
                }
            } catch (Exception wf) {
                wf.printStackTrace();
            }
        }
        // Runs even for a null intent, after every branch.
        setIntent(null);
    }

    /**
     * Reuses an event list already on top; otherwise pushes a new list that opens the given event.
     */
    public void showEventDetail(int eventId)
    {
        closeLeftMenu();
        closeRightMenu();
        Fragment topFragment = FragmentUtil.getTop(this);
        if(topFragment instanceof EventListFragment)
        {
            ((EventListFragment) topFragment).displayEventDetails(eventId);
        }
        else
        {
            FragmentUtil.add(this, EventListFragment.newInstance(eventId), Boolean.TRUE);
        }
    }

    /**
     * A member list on top shows the member; a details screen on top is popped so the list beneath
     * can show it; otherwise a new list is pushed. isReminder only adds the reminder refresh
     * before showing.
     */
    public void showMemberDetail(String memberId, boolean isReminder)
    {
        closeLeftMenu();
        closeRightMenu();
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberListFragment) {
            if(isReminder)
            {
                verifyUpdateViewAfterReminderSet(memberId, null);
            }
            ((MemberListFragment) FragmentUtil.getTop(this)).displayMemberDetails(memberId);
        } else if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberDetailsFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberListFragment) {
                if(isReminder)
                {
                    verifyUpdateViewAfterReminderSet(memberId, null);
                }
                ((MemberListFragment) FragmentUtil.getTop(this)).displayMemberDetails(memberId);
            }
        } else {
            FragmentUtil.add(this, MemberListFragment.newInstance(memberId), Boolean.TRUE);
        }
    }

    /**
     * An open alert detail is popped so the list beneath loads the new alert; otherwise a new list
     * is pushed for that alert.
     */
    public void showAlertDetail(long alertId)
    {
        closeLeftMenu();
        closeRightMenu();

        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof AlertDetailFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof AlertListFragment) {
                ((AlertListFragment) FragmentUtil.getTop(this)).retrieveAlert(alertId);
            }
        } else {
            FragmentUtil.add(this, AlertListFragment.newInstance(alertId), Boolean.TRUE);
        }
    }

    /**
     * A MyDay screen on top receives the task id; otherwise a new one is pushed with it.
     */
    public void showTasksId(String taskId)
    {
        closeLeftMenu();
        closeRightMenu();

        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyDayFragment) {
            ((MyDayFragment) FragmentUtil.getTop(this)).alertsTask(taskId);
        } else {
            FragmentUtil.add(this, MyDayFragment.newInstance(taskId), Boolean.TRUE);
        }
    }

    /**
     * Same reuse pattern as showMemberDetail, applied to challenge projects.
     */
    public void showMyChallengeDetails(String projectName,String status,int projectId)
    {
        closeLeftMenu();
        closeRightMenu();

        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeFragment) {
            ((MyChallengeFragment) FragmentUtil.getTop(this)).disaplayMyChallengeDetails(projectId);
        } else if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeDetailFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeFragment) {
                ((MyChallengeFragment) FragmentUtil.getTop(this)).disaplayMyChallengeDetails(projectId);
            }
        } else {
            FragmentUtil.add(this, MyChallengeFragment.newInstance(status,projectName,projectId), Boolean.TRUE);
        }
    }

    /**
     * A samples screen already on top is popped first, so the new one replaces it instead of
     * stacking above it.
     */
    private void showSampleViewToSendSample(String sku, String memberId,String country,String language, String memberEmail, String memberTelephone)
    {

        closeLeftMenu();
        closeRightMenu();
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof SamplesFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
        }
        FragmentUtil.add(this, SamplesFragment.newInstance(sku,memberId,country,language,memberEmail,memberTelephone), Boolean.TRUE);
    }

    public void showDatePickerForReminder(final String memberId)
    {
        closeLeftMenu();
        closeRightMenu();
        // The default time is the next full hour: at 14:37 adding an hour gives 15:37, and
        // clearing minutes, seconds and milliseconds gives 15:00.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Lib.showDateTimePicker(this, calendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar calendar) {
                try{
                    Calendar actual = Calendar.getInstance();
                    // A time before now is rejected with a message and nothing is sent.
                    if(calendar.before(actual))
                    {
                        Lib.ShowSimpleAlertDialog(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG) );
                    }
                    else
                    {
                        setReminderToMember(memberId, calendar);
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onNothingSelected() {
                verifyUpdateViewAfterReminderSet(memberId, null);
            }
        });

    }

    private void setReminderToMember(final String memberId, final Calendar selectedDate)
    {
        final RequestObject requestObject = new RequestObject(MemberSetReminderMessage.create(
                memberId,
                selectedDate
        ), Constants.MsgTypeMemberSetReminder);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(StartupActivity.this);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                // Success is confirmed to the user only when the response has Text.
                if (msg.has("Text")) {
                    try
                    {
                        //Show the message
                        String msgSuccess = msg.getString("Text");
                        Lib.ShowSimpleAlertDialog(StartupActivity.this, msgSuccess);
                        verifyUpdateViewAfterReminderSet(memberId, selectedDate);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMsgFailure(String failMessage) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    public void onSentDemo(SentSample sample)
    {
        // The response is only logged; failures show the generic error.
        final RequestObject requestObject = new RequestObject(SendDemoSamplesMessage.create(sample.getSampleHistoryId()), Constants.MsgTypeDemoSampleMessageSequence);
        serviceApiHelperSendDemo = ServiceApiHelper.getInstance(StartupActivity.this);
        serviceApiHelperSendDemo.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                LogU.d("TAG", "onMsgReceive: ");
            }

            @Override
            public void onMsgFailure(String failMessage) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Fetches the event's calendar file and shares it, or opens its link in a viewer.
     * @param eventId
     */
    public void addEventToCalendar(int eventId)
    {
        closeLeftMenu();
        closeRightMenu();
        Lib.ShowProgress(this);
        // The id is an int, so the query needs no encoding. In the callback, true with a file
        // saves it through the folder picker and then offers calendar apps; false opens the link
        // in a viewer.
        String link = Branding.apiHostRelease + Branding.apiDistro + "/public/generate-ics.php?Id=" + eventId;

        GetCalendarFileIfExists checkFile = new GetCalendarFileIfExists(this, link, new GetCalendarFileIfExistsListener() {
            @Override
            public void onFileDownloaded(boolean isLink, File file) {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(isLink)
                    {
                        if(file != null)
                        {
                            saveInShareFolder(file);
                        }
                        else
                        {
                            onFailure();
                        }
                    }
                    else
                    {
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                        Lib.RemoveProgress();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onFailure();
                }
            }
        });
        checkFile.execute();

    }

    public void attendToEvent(int eventId) {
        closeLeftMenu();
        closeRightMenu();
        // Attending goes through an event screen on top when there is one; otherwise the request
        // is sent here and its Text shown.
        if (FragmentUtil.getTop(this) instanceof EventListFragment) {
            ((EventListFragment) FragmentUtil.getTop(this)).attendToEvent(eventId, true,true);
        } else if (FragmentUtil.getTop(this) instanceof EventDetailsFragment) {
            ((EventDetailsFragment) FragmentUtil.getTop(this)).attendToEvent(true, true);
        } else {
            RequestObject requestObject = new RequestObject(EventAttendMessage.create(eventId,true,true), Constants.MsgTypeEventAttend);
            serviceApiHelperAttendEvent = ServiceApiHelper.getInstance(this);
            serviceApiHelperAttendEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
                @Override
                public void onMsgReceive(EventCreateAttendResponse emailSenderMessage) {
                    try {
                        String text = emailSenderMessage.getText();
                        if (text != null) {
                            Lib.ShowSimpleAlertDialog(StartupActivity.this, null, text, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMsgFailure(String message) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        }
    }

    public void inviteToEvent(int eventId) {
        closeLeftMenu();
        closeRightMenu();
        if (FragmentUtil.getTop(this) instanceof EventListFragment) {
            ((EventListFragment) FragmentUtil.getTop(this)).inviteToEvent(eventId);
        } else if (FragmentUtil.getTop(this) instanceof EventDetailsFragment) {
            ((EventDetailsFragment) FragmentUtil.getTop(this)).inviteToEvent();
        } else {
            // Without an event screen on top, the event list is fetched first and an id not found
            // in it ends silently. The send view then collects the prospect, and the invite is
            // sent and its reply handled much like onShare's.
            RequestObject requestObject = new RequestObject(EventsMessage.create(null, 0), Constants.MsgTypeEventList);
            serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(this);
            serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventsListResponse>() {
                @Override
                public void onMsgReceive(EventsListResponse eventsListResponse) {
                    ArrayList<EventItem> items = null;
                    boolean prospectConsent = false;
                    try {
                        items = new ArrayList<>(eventsListResponse.getEvents());
                        if (eventsListResponse.getShowProspectConsent() == 1) {
                            prospectConsent = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean found = false;
                    if (items != null && items.size() > 0) {
                        for (EventItem eventItem : items) {
                            if (eventItem.eventId == eventId) {
                                found = true;
                                break;
                            }
                        }
                    }
                    // Also reached when the list response could not be read.
                    if (!found) return;

                    JSONObject m = new JSONObject();
                    try {
                        m.put("memberTemplateEventId", eventId);
                        m.put("memberTemplateViewType", Types.SendView.EVENT.getValue());
                        m.put("showProspectConsent", prospectConsent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The send view shows the prospect entry page followed by the confirmation
                    // page.
                    ArrayList<String> pages = new ArrayList<String>();
                    pages.add("prospect_entry_view");
                    pages.add("prospect_confirmation_view");

                    Lib.showSendView(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), pages, m, true, false, false, new SendViewListener() {
                        @Override
                        public void onSendReady(HashMap<String, Object> customParams, Fragment fragment) {
                            // The send view is popped only if it is still on top.
                            if (FragmentUtil.amITop(StartupActivity.this, fragment)) {
                                FragmentUtil.remove(StartupActivity.this);
                            }

                            Calendar reminderScheduleDateTime = null;
                            int methodApp = -1;
                            int method = -1;
                            InvitationItem invitationItem = null;
                            String prospectId = "-1";
                            String emailId = null;
                            String phoneNumber = null;
                            if (null != customParams) {
                                if (customParams.containsKey("reminderScheduleDateTime")) {
                                    Object obj = customParams.get("reminderScheduleDateTime");
                                    if (obj != null)
                                        reminderScheduleDateTime = (Calendar) obj;
                                }
                                if (customParams.containsKey("method")) {
                                    method = (Integer) customParams.get("method");
                                }
                                if (customParams.containsKey("methodApp")) {
                                    methodApp = (Integer) customParams.get("methodApp");
                                }
                                if (customParams.containsKey("invitationItem")) {
                                    invitationItem = (InvitationItem) customParams.get("invitationItem");
                                }
                                if (customParams.containsKey("memberId")) {
                                    prospectId = (String) customParams.get("memberId");
                                }
                                if (customParams.containsKey("emailId")) {
                                    emailId = (String) customParams.get("emailId");
                                }
                                if (customParams.containsKey("telephoneId")) {
                                    Object obj = customParams.get("telephoneId");
                                    if (obj != null)
                                        phoneNumber = (String) obj;
                                }
                            }
                            Lib.ShowProgress(StartupActivity.this);
                            RequestObject requestObject = new RequestObject(EventInviteMessage.create(eventId, invitationItem, prospectId, reminderScheduleDateTime, method, methodApp, emailId, phoneNumber), Constants.MsgTypeEventInvite);
                            serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(StartupActivity.this);
                            serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
                                @Override
                                public void onMsgReceive(JSONObject jo) {
                                    try {
                                        Intent svc = new Intent("MSG_CONTENT_CHANGED");
                                        LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(svc);

                                        String text = null;
                                        String onFinishedAction = null;
                                        if (jo.has("Text")) {
                                            text = jo.getString("Text");
                                        }
                                        if (jo.has("OnFinishedAction") && jo.getString("OnFinishedAction").length() > 0) {
                                            onFinishedAction = jo.getString("OnFinishedAction");
                                        }

                                        // Progress is removed before any dialog or sheet appears.
                                        Lib.RemoveProgress();
                                        if (jo.has("Sms")) {
                                            if (jo.has("MethodApp")) {
                                                JSONArray jArray = null;
                                                try {
                                                    jArray = jo.getJSONArray("Sms");
                                                    if (jArray.length() > 0) {
                                                        JSONObject jsonObjectSmsInfo = jArray.getJSONObject(0);
                                                        String baseSmsText = jsonObjectSmsInfo.getString("SmsText");
                                                        final String smsText;
                                                        // Same trailing-# trimming and newline handling as
                                                        // in onShare.
                                                        if (baseSmsText.charAt(baseSmsText.length() - 1) == '#') {
                                                            smsText = baseSmsText.substring(0, baseSmsText.length() - 1).replace("\\n", "\n");
                                                        } else {
                                                            smsText = baseSmsText.replace("\\n", "\n");
                                                        }
                                                        String smsPhoneNumber = jsonObjectSmsInfo.getString("SmsPhoneNumbers");
                                                        int methodApp = jo.getInt("MethodApp");

                                                        String sendToTagStr = SendFragment.getStringFromSendToMethodTag(StartupActivity.this, methodApp);

                                                        String shareToLblText = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SHARE_TO_LBL_MSG), sendToTagStr);
                                                        String startSendMethodLbl = LocStringUtil.getString(StartupActivity.this, R.string.START_LBL_TAG) + " " + sendToTagStr;
                                                        String sendToChatDialogMsgStr = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SEND_TO_CHAT_DIALOG_MSG), sendToTagStr);

                                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                        ClipData clip = ClipData.newPlainText("text", smsText);
                                                        if (clipboard != null) {
                                                            clipboard.setPrimaryClip(clip);
                                                        }

                                                        View view_send_to_chat = getLayoutInflater().inflate(R.layout.view_send_to_chat, null);
                                                        ((TextView) view_send_to_chat.findViewById(R.id.send_to_chat_msg_text)).setText(sendToChatDialogMsgStr);
                                                        ((TextView) view_send_to_chat.findViewById(R.id.send_to_chat_sms_text)).setText(smsText);
                                                        Button start_btn = view_send_to_chat.findViewById(R.id.send_to_chat_start_btn);
                                                        ViewCompat.setBackgroundTintList(start_btn, ColorStateList.valueOf(Branding.clientColor));
                                                        start_btn.setText(startSendMethodLbl);
                                                        start_btn.setOnClickListener(new OnOneClickListener() {
                                                            @Override
                                                            public void onOneClick(View v) {
                                                                try {
                                                                    for (JSONObject jo : Globals.methodsSequence) {
                                                                        int m = jo.getInt("MethodApp");
                                                                        if (methodApp == m) {
                                                                            IntentUtil.sendMessage(StartupActivity.this, jo, smsText, smsPhoneNumber);
                                                                            break;
                                                                        }
                                                                    }
                                                                    bottomSheetDialog.dismiss();
                                                                } catch (Exception e) {
                                                                    onFailure();
                                                                }
                                                            }
                                                        });
                                                        Button cancel_btn = view_send_to_chat.findViewById(R.id.send_to_chat_cancel_btn);
                                                        cancel_btn.setText(LocStringUtil.getString(StartupActivity.this, R.string.CANCEL_SHARING_LBL_TAG));
                                                        cancel_btn.setOnClickListener(new OnOneClickListener() {
                                                            @Override
                                                            public void onOneClick(View v) {
                                                                try {
                                                                    bottomSheetDialog.dismiss();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        bottomSheetDialog = new CustomBottomSheetGenericView(StartupActivity.this, shareToLblText, view_send_to_chat);
                                                        bottomSheetDialog.show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                JSONArray jArray;
                                                try {
                                                    jArray = jo.getJSONArray("Sms");
                                                    String smsFirstTimeMsg = jo.getString("SmsFirstTimeMsg");
                                                    final String smsText = jArray.getJSONObject(0).getString("SmsText").replace("\\n", "\n");
                                                    final String phoneNumber = jArray.getJSONObject(0).getString("SmsPhoneNumbers");
                                                    if (Globals.firstTimeSendSms) {
                                                        Lib.ShowAlertDialog(StartupActivity.this, "", smsFirstTimeMsg, LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG),
                                                                new OnOneClickListener() {
                                                                    @Override
                                                                    public void onOneClick(View clickedView) {
                                                                        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                                                                        prefs.edit().putBoolean("SharedPreferencesFirstTimeSendSmsStr", false).apply();
                                                                        Globals.firstTimeSendSms = false;

                                                                        SmsUtil.sendSmsMsg(StartupActivity.this, phoneNumber, smsText);

                                                                        ((Dialog) clickedView.getTag()).cancel();
                                                                    }
                                                                }
                                                                , new OnOneClickListener() {
                                                                    @Override
                                                                    public void onOneClick(View clickedView) {
                                                                        ((Dialog) clickedView.getTag()).cancel();
                                                                    }
                                                                });
                                                    } else {
                                                        SmsUtil.sendSmsMsg(StartupActivity.this, phoneNumber, smsText);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // isNull is also true for an absent key, so only a
                                            // present, non-null Email object is used.
                                            if (!jo.isNull("Email")) {
                                                try {
                                                    JSONObject emailObject = jo.getJSONObject("Email");
                                                    String emailSubject = "";
                                                    String emailAddress = "";
                                                    String emailText = "";
                                                    if (emailObject.has("EmailSubject")) {
                                                        emailSubject = emailObject.getString("EmailSubject");
                                                    }
                                                    if (emailObject.has("EmailAddress")) {
                                                        emailAddress = emailObject.getString("EmailAddress");
                                                    }
                                                    if (emailObject.has("EmailText")) {
                                                        emailText = emailObject.getString("EmailText").replace("\\n", "\n");
                                                    }
                                                    int methodApp = jo.getInt("MethodApp");
                                                    for (JSONObject method : Globals.methodsSequence) {
                                                        int methodEnabled = method.getInt("MethodApp");
                                                        if (methodApp == methodEnabled) {
                                                            if (method.getString("Type").equals("email")) {
                                                                Lib.sendEmailIntent(StartupActivity.this, emailAddress, emailSubject, emailText);
                                                            } else {
                                                                IntentUtil.sendMessage(StartupActivity.this, method, emailAddress, emailSubject, emailText);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (text != null && text.length() > 0 && onFinishedAction == null) {
                                                Lib.ShowAlertDialog(StartupActivity.this, "", text, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ((Dialog) view.getTag()).cancel();
                                                    }
                                                });
                                            }
                                        }
                                        // A follow-up action from the server runs after returning
                                        // home.
                                        if (onFinishedAction != null) {
                                            goHome();
                                            goToAction(onFinishedAction, null, null, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onMsgFailure(String message) {
                                    onFailure();
                                }

                                @Override
                                public void onHttpFailure() {
                                    onFailure();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onMsgFailure(String message) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        }
    }

    private void verifyUpdateViewAfterReminderSet(String ids, Calendar reminderScheduleDateTime) {
        Fragment top = FragmentUtil.getTop(this);
        // No view currently needs updating after a reminder is set.
        if (top instanceof MemberListFragment || top instanceof MemberEditFragment) {
        } else if (top instanceof MemberDetailsFragment) {
        }
    }

    public View getParentFrame() {
        return mainView;
    }

    public void showChatBadge() {
        // The chat badge is a plain dot without a number.
        if (Globals.unReadChatCount > 0) {
            chatBadge.setVisibility(View.VISIBLE);
        } else {
            chatBadge.setVisibility(View.GONE);
        }
    }

    public void showAlertBadgeCount() {
        if (mAlertBadge != null) {
            // "0" hides the badge while keeping its space. Above 99 it reads "99+" in smaller
            // text, so "150" shows "99+" at 10 dip.
            if (Globals.sUnreadAlerts.equals("0")) {
                mAlertBadge.setVisibility(View.INVISIBLE);
            } else {
                mAlertBadge.setVisibility(View.VISIBLE);
            }
            mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (!Globals.sUnreadAlerts.isEmpty() && Integer.parseInt(Globals.sUnreadAlerts) > 99) {
                mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                mAlertBadge.setText("99+");
            } else {
                mAlertBadge.setText(Globals.sUnreadAlerts);
            }
        }
    }

    /**
     * Refreshes the alert list shortly after a notification arrives, if it is on top.
     * @see AlertListFragment#applyFilterServer(boolean)
     */
    private void updateAlertListWhenNotificationArrives() {
        try {
            Fragment fragment = FragmentUtil.getTop(this);
            if (fragment instanceof AlertListFragment) {
                final AlertListFragment alertListFragment = (AlertListFragment) fragment;
                // Two-second delay before reloading; the fragment reference is kept and reloaded
                // even if it is no longer on top by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Actions to do after 2 seconds
                        alertListFragment.applyFilterServer(false);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dark mode needs both the system night setting and the branding flag.
     */
    public void checkForDefaultDarkMode() {
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES && Branding.isDarkModeEnabled && Branding.isDarkModeEnabled) {
            Globals.isDarkModeEnabled = true;
        } else {
            Globals.isDarkModeEnabled = false;
        }
    }

    /**
     * Only when branding allows dark mode: recolors images in the left menu and bottom menu and
     * restyles the alert badge.
     */
    private void setDarkMode() {
        if (Branding.isDarkModeEnabled) {
            Globals.isDarkModeEnabled = true;
            int darkModeConst = Branding.darkModePercentage;
            setColorToImages((ViewGroup) leftMenu);
            setColorToImages((ViewGroup) bottomMenuContent);
            changeAlertBadgeColor();
        }
    }

    /**
     * Light mode applies regardless of the branding flag.
     */
    private void setLightMode() {
        Globals.isDarkModeEnabled = false;
        setColorToImages((ViewGroup) leftMenu);
        setColorToImages((ViewGroup) bottomMenuContent);
        changeAlertBadgeColor();
    }

    /**
     * Rebuilds the side menus, toolbar and bottom menu from Branding. Views are hidden first and
     * shown only where branding supplies content, and both side menus are moved off screen once
     * measured.
     */
    public void setUpMenus() {
        selectedOptionMenu = "home";
        Lib.initColors(getApplicationContext());
        int round = Lib.converDpToPixel(StartupActivity.this, 15);

        // GradientDrawable radii come in corner pairs: top-left, top-right, bottom-right,
        // bottom-left. The right menu rounds its two left corners and the left menu, below, its
        // two right corners.
        float[] radii = {round, round, 0, 0, 0, 0, round,round};
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.WHITE);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadii(radii);
        rightMenu.setBackground(gradient);
        btnApply.setText(LocStringUtil.getString(StartupActivity.this, R.string.APPLY_LBL_TAG));
        btnClear.setText(LocStringUtil.getString(StartupActivity.this, R.string.CLOSE2_LBL_TAG));
        ColorStateList csl = ColorStateList.valueOf(Branding.clientColor);
        ViewCompat.setBackgroundTintList(btnApply, csl);
        ViewCompat.setBackgroundTintList(btnClear, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.ltGray13)));
        float[] radiusLeft = {0, 0, round, round, round, round,0,0};
        gradient = new GradientDrawable();
        gradient.setColor(Color.WHITE);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadii(radiusLeft);
        leftMenu.setBackground(gradient);
        TextView btnClose = findViewById(R.id.btn_close);
        ImageView btnSettings = findViewById(R.id.btn_settings);
        View rl_profile = findViewById(R.id.rl_profile);
        TextView tv_member_name = findViewById(R.id.tv_member_name);
        TextView tv_member_title = findViewById(R.id.tv_member_title);
        // Every optional part is hidden first and revealed only when branding provides it.
        rl_profile.setVisibility(View.GONE);
        tv_member_name.setVisibility(View.GONE);
        leftMenuItemsMainSection.setVisibility(View.GONE);
        leftMenuItemsBottomSection.setVisibility(View.GONE);
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                closeLeftMenu();
            }
        });
        btnSettings.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                goToAction("settings", null, null, null, null);
            }
        });
        if (Branding.leftMenu != null) {
            if (Branding.leftMenu.profile != null) {
                rl_profile.setVisibility(View.VISIBLE);
                // A stored picture URL hides this container.
                if(Globals.userProfilePicture != null && !Globals.userProfilePicture.isEmpty())
                    findViewById(R.id.fl_member_profile).setVisibility( View.GONE );
                if(Globals.userName != null && !Globals.userName.trim().isEmpty()) {
                    tv_member_name.setText(Globals.userName);
                    tv_member_name.setVisibility(View.VISIBLE);
                }
                String label = "";
                try {
                    // Label rule used by every menu entry: start from "en"; if the user's language
                    // is absent or null and "KEY" exists, translate the key, then try it as a
                    // resource name, else keep it raw. Example: {"en":"Home","KEY":"HOME_TAG"}
                    // shows the HOME_TAG translation for French and "Home" for English.
                    JSONObject jsonObjLabel = Branding.leftMenu.profile.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!label.isEmpty())
                    tv_member_title.setText(label);
                String finalLabel = label;

                // The profile picture and row run the profile action; a JSONObject options value
                // is preferred over the list, and the resolved label is passed as the title.
                leftMenuProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Branding.MenuOption menu = Branding.leftMenu.profile;
                        if (menu.options != null)
                            goToAction(menu.action, menu.subAction, menu.options, finalLabel, menu.arguments);
                        else if (menu.optionsArr != null)
                            goToAction(menu.action, menu.subAction, menu.optionsArr, finalLabel, menu.arguments);
                        else
                            goToAction(menu.action, menu.subAction, null, finalLabel, menu.arguments);
                    }
                });

                findViewById(R.id.profile_liner_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Branding.MenuOption menu = Branding.leftMenu.profile;
                        if (menu.options != null)
                            goToAction(menu.action, menu.subAction, menu.options, finalLabel, menu.arguments);
                        else if (menu.optionsArr != null)
                            goToAction(menu.action, menu.subAction, menu.optionsArr, finalLabel, menu.arguments);
                        else
                            goToAction(menu.action, menu.subAction, null, finalLabel, menu.arguments);
                    }
                });
            }
            if (Branding.leftMenu.mainSection != null) {
                leftMenuItemsMainSection.setVisibility(View.VISIBLE);
                leftMenuItemsMainSection.removeAllViews();
                // Sorting changes Branding's own list in place.
                Collections.sort(Branding.leftMenu.mainSection);
                for (Branding.MenuOption menuOption : Branding.leftMenu.mainSection) {
                    LayoutInflater inflater = getLayoutInflater();
                    View row = inflater.inflate(R.layout.row_item_left_menu, null);
                    TextView leftTV = row.findViewById(R.id.leftMenuTVId);
                    TextView chat_bubble = row.findViewById(R.id.chat_bubble);
                    String label = "";
                    try {
                        // Same label rule as the profile above.
                        JSONObject jsonObjLabel = menuOption.label;
                        //DEFAULT ENGLISH
                        if (jsonObjLabel.has("en")) {
                            label = jsonObjLabel.getString("en");
                        }
                        String userLanguage = Lib.getLanguage();
                        if (jsonObjLabel.isNull(userLanguage)) {
                            if (jsonObjLabel.has("KEY")) {
                                label = jsonObjLabel.getString("KEY");
                                String phrase = LocStringUtil.getString(label);
                                if (phrase.equals("")) {
                                    int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                    if (identifier != 0) {
                                        String descTag = getString(identifier);
                                        label = descTag;
                                    }
                                } else {
                                    label = phrase;
                                }
                            }
                        } else if (jsonObjLabel.has(userLanguage)) {
                            label = jsonObjLabel.getString(userLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String finalLabel = label;
                    if (!label.isEmpty())
                        leftTV.setText(finalLabel);
                    leftTV.setTextColor(ContextCompat.getColor(this, R.color.black_common));
                    // Chat rows get a fixed "0" bubble; other rows hide it.
                    if (menuOption.action.equals("chat")) {
                        chat_bubble.setText("0");
                        chat_bubble.setTextColor(Color.WHITE);
                        chat_bubble.setVisibility(View.VISIBLE);
                    } else {
                        chat_bubble.setVisibility(View.GONE);
                    }
                    leftMenuItemsMainSection.addView(row);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuOption.options != null)
                                goToAction(menuOption.action, menuOption.subAction, menuOption.options, finalLabel, menuOption.arguments);
                            else if (menuOption.optionsArr != null)
                                goToAction(menuOption.action, menuOption.subAction, menuOption.optionsArr, finalLabel, menuOption.arguments);
                            else
                                goToAction(menuOption.action, menuOption.subAction, null, finalLabel, menuOption.arguments);
                            // Choosing a side-menu item clears the bottom-menu highlight.
                            updateSelectedBottonOptionMenu(null);
                        }
                    });
                }
            }
            if (Branding.leftMenu.bottomSection != null) {
                // Bottom-section items are sorted but not added; the section and settings button
                // stay hidden.
                leftMenuItemsBottomSection.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                leftMenuItemsBottomSection.removeAllViews();
                Collections.sort(Branding.leftMenu.bottomSection);
            }
        }
        findViewById(R.id.rl_hamburger).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openLeftMenu();
            }
        });

        // The logo URL is the branding base URL followed by the logo file name.
        String topMenuLogoUrl = Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu;
        LogU.e("Picasso", "Top Menu Logo Image: " + topMenuLogoUrl);
        Lib.loadImage(logo, topMenuLogoUrl);
        View profileView = findViewById(R.id.fl_toolbar_profile);
        View chatView = findViewById(R.id.fl_toolbar_chat);
        // The toolbar profile shortcut is hidden when a picture URL is stored or no profile is
        // branded.
        if (Branding.leftMenu != null && Branding.leftMenu.profile != null) {
            if(Globals.userProfilePicture != null)
                profileView.setVisibility(View.GONE);
            profileView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    String label = "";
                    try {
                        JSONObject jsonObjLabel = Branding.leftMenu.profile.label;
                        //DEFAULT ENGLISH
                        if (jsonObjLabel.has("en")) {
                            label = jsonObjLabel.getString("en");
                        }
                        String userLanguage = Lib.getLanguage();
                        if (jsonObjLabel.isNull(userLanguage)) {
                            if (jsonObjLabel.has("KEY")) {
                                label = jsonObjLabel.getString("KEY");
                                String phrase = LocStringUtil.getString(label);
                                if (phrase.equals("")) {
                                    int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                    if (identifier != 0) {
                                        String descTag = getString(identifier);
                                        label = descTag;
                                    }
                                } else {
                                    label = phrase;
                                }
                            }
                        } else if (jsonObjLabel.has(userLanguage)) {
                            label = jsonObjLabel.getString(userLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Branding.MenuOption menu = Branding.leftMenu.profile;
                    if (menu.options != null)
                        goToAction(menu.action, menu.subAction, menu.options, label, menu.arguments);
                    else if (menu.optionsArr != null)
                        goToAction(menu.action, menu.subAction, menu.optionsArr, label, menu.arguments);
                    else
                        goToAction(menu.action, menu.subAction, null, label, menu.arguments);
                }
            });
        } else {
            profileView.setVisibility(View.GONE);
        }
        if (Branding.topRight != null) {
            Branding.MenuOption chatMenuOption = null;
            // The first top-right option whose action contains "chat" becomes the chat shortcut.
            for (Branding.MenuOption menu : Branding.topRight) {
                if (menu.action.contains("chat")) {
                    chatMenuOption = menu;
                    break;
                }
            }
            if (chatMenuOption != null) {
                chatView.setVisibility(View.VISIBLE);
                String label = "";
                try {
                    JSONObject jsonObjLabel = chatMenuOption.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Branding.MenuOption finalChatMenuOption = chatMenuOption;
                String finalLabel = label;
                chatView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Each tap asks the server for chat permission: CanChat 1 opens the chat
                        // action, anything else shows CanChatText.
                        JSONObject chatGroupPermissionMessage = GroupChatPermissionMessage.create();
                        RequestObject request = new RequestObject(chatGroupPermissionMessage, Constants.MsgTypeChatPermission);
                        serviceApiHelperVerifyChat = ServiceApiHelper.getInstance(StartupActivity.this);
                        serviceApiHelperVerifyChat.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
                            @Override
                            public void onMsgReceive(JSONObject data) {
                                try {
                                    if (data.has("CanChat") && data.getInt("CanChat") == 1) {
                                        if (finalChatMenuOption.options != null)
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, finalChatMenuOption.options, finalLabel, finalChatMenuOption.arguments);
                                        else if (finalChatMenuOption.optionsArr != null)
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, finalChatMenuOption.optionsArr, finalLabel, finalChatMenuOption.arguments);
                                        else
                                            goToAction(finalChatMenuOption.action, finalChatMenuOption.subAction, null, finalLabel, finalChatMenuOption.arguments);
                                    } else {
                                        String message = "";
                                        if (data.has("CanChatText")) {
                                            message = data.getString("CanChatText");
                                        }
                                        Lib.ShowAlertDialog(
                                                StartupActivity.this,
                                                null,
                                                message,
                                                LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG),
                                                null
                                        );
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    onFailure();
                                }
                            }

                            @Override
                            public void onMsgFailure(String errorMsg) {
                                onFailure();
                            }

                            @Override
                            public void onHttpFailure() {
                                onFailure();
                            }
                        });
                    }
                });
                showChatBadge();
            } else {
                chatView.setVisibility(View.GONE);
            }
        } else {
            chatView.setVisibility(View.GONE);
        }
        // The bottom menu is rebuilt from scratch; icon-map entries are overwritten by action, so
        // entries from earlier builds stay in the map.
        LinearLayout parentMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        parentMenu.removeAllViews();
        if (optionMenuIcons == null)
            optionMenuIcons = new HashMap<>();

        if (Branding.bottomMenu != null) {
            int bottomOptionNum = Branding.bottomMenu.size();
            int optionW = screenWidth / bottomOptionNum;
            Collections.sort(Branding.bottomMenu);
            for (Branding.MenuOption menuOption : Branding.bottomMenu) {
                String fullImageUrl = Branding.backgroundImgBaseUrl + menuOption.icon;
                LogU.e("Image", fullImageUrl);
                LayoutInflater inflater = getLayoutInflater();
                View row = inflater.inflate(R.layout.row_item_main_bottom_menu, null);
                CustomClientImageView img_tab = row.findViewById(R.id.img_icon);
                // Keeps system force-dark from recoloring client icons on API 29 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    img_tab.setForceDarkAllowed(false);
                }
                // Zero width with weight 1 gives each option an equal share.
                row.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // The badge of the last option whose action starts with "alert" becomes the alert
                // badge.
                if (menuOption.action.startsWith("alert")) {
                    TextView alertBadge = row.findViewById(R.id.alert_bubble_bottom);
                    alertBadge.setText("0");
                    mAlertBadge = alertBadge;
                    changeAlertBadgeColor();
                }
                parentMenu.addView(row);
                Lib.loadImage(img_tab, fullImageUrl);
                optionMenuIcons.put(menuOption.action, img_tab);
                String label = "";
                try {
                    JSONObject jsonObjLabel = menuOption.label;
                    //DEFAULT ENGLISH
                    if (jsonObjLabel.has("en")) {
                        label = jsonObjLabel.getString("en");
                    }
                    String userLanguage = Lib.getLanguage();
                    if (jsonObjLabel.isNull(userLanguage)) {
                        if (jsonObjLabel.has("KEY")) {
                            label = jsonObjLabel.getString("KEY");
                            String phrase = LocStringUtil.getString(label);
                            if (phrase.equals("")) {
                                int identifier = getResources().getIdentifier(label, "string", getPackageName());
                                if (identifier != 0) {
                                    String descTag = getString(identifier);
                                    label = descTag;
                                }
                            } else {
                                label = phrase;
                            }
                        }
                    } else if (jsonObjLabel.has(userLanguage)) {
                        label = jsonObjLabel.getString(userLanguage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String finalLabel = label;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuOption.options != null)
                            goToAction(menuOption.action, menuOption.subAction, menuOption.options, finalLabel, menuOption.arguments);
                        else if (menuOption.optionsArr != null)
                            goToAction(menuOption.action, menuOption.subAction, menuOption.optionsArr, finalLabel, menuOption.arguments);
                        else
                            goToAction(menuOption.action, menuOption.subAction, null, finalLabel, menuOption.arguments);
                        StartupActivity.this.updateSelectedBottonOptionMenu(menuOption.action);
                    }
                });
            }
            // Fills the new badge and reapplies the stored highlight.
            showAlertBadgeCount();
            updateSelectedBottonOptionMenu(selectedOptionMenu);
        }

        ViewTreeObserver vto = leftMenu.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each menu is made visible, measured after layout and moved off screen instantly
                // (duration 0) once its width is known; the listener then removes itself, and each
                // setUpMenus call adds a new one.
                leftMenu.setVisibility(View.VISIBLE);
                leftMenuWidht =leftMenu.getWidth();
                if (leftMenuWidht > 0) {
                    leftMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ObjectAnimator leftMenuAnimation = ObjectAnimator.ofFloat(leftMenu, View.X, new float[]{-leftMenuWidht});
                    animateTogether(0, null, leftMenuAnimation);
                }
            }
        });
        ViewTreeObserver vtoRightMenu = rightMenu.getViewTreeObserver();
        vtoRightMenu.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightMenu.setVisibility(View.VISIBLE);
                rightMenuWidht = rightMenu.getWidth();
                if (rightMenuWidht > 0) {
                    rightMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ObjectAnimator rightMenuAnimation = ObjectAnimator.ofFloat(rightMenu, View.X, new float[]{screenWidth});
                    animateTogether(0, null, rightMenuAnimation);
                }
            }
        });
    }

    /**
     * Reconciles branding cards with the saved configuration. Same user with a saved list:
     * differing cards take saved enabled flags by action and are saved. Different user or no saved
     * list: cards get ".png" icons and are saved.
     */
    public void setCardsConfigMenu() {
        ArrayList<Branding.MenuOption> data = Globals.getConfigCardsHome(this);

        if ((Globals.loginId.isEmpty() || Globals.loginIdLast.isEmpty() || Globals.loginIdLast.equals(Globals.loginId)) && data != null) {
            if (Branding.cards != null && !compareList(Branding.cards, data)) {
                JSONArray jArr = new JSONArray();
                for (Branding.MenuOption menuOption : Branding.cards) {
                    for (Branding.MenuOption menuOptionSaved : data ) {
                        if (menuOption.action.equals(menuOptionSaved.action))
                            menuOption.enabled = menuOptionSaved.enabled;
                        // In this branch the ".png" suffix is added to the saved entries, while
                        // the branding cards are what gets saved.
                        String iconName = menuOptionSaved.icon;
                        if(!iconName.contains(".png"))
                            menuOptionSaved.icon = iconName + ".png";
                    }
                }
                Globals.saveConfigCardsHome(this, Branding.cards, Globals.loginId);
            }
        } else {
            try {
                JSONArray jArr = new JSONArray();
                for (Branding.MenuOption menuOption : Branding.cards) {
                    String iconName = menuOption.icon;
                    if(!iconName.contains(".png"))
                        menuOption.icon = iconName + ".png";
                }
                Globals.saveConfigCardsHome(this, Branding.cards, Globals.loginId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when both lists have the same size and each left item matches the first right item with
     * the same action on label, icon, sub-action, arguments, options, option list and type. A null
     * left type counts as "".
     */
    private boolean compareList(ArrayList<Branding.MenuOption> lhsList, ArrayList<Branding.MenuOption> rhsList) {
        if (lhsList.size() != rhsList.size()) return false;

        int counter = 0;
        for (Branding.MenuOption lhsActionMap: lhsList) {
            for (Branding.MenuOption rhsActionMap : rhsList) {
                if (lhsActionMap.action.equals(rhsActionMap.action)) {
                    // Labels compare by their JSON text, so differing key order gives different
                    // text and no match.
                    boolean lhsLabel = new JsonPrimitive(lhsActionMap.label.toString()).equals(new JsonPrimitive(rhsActionMap.label.toString()));
                    boolean lhsIcon = lhsActionMap.icon != null && rhsActionMap.icon != null && lhsActionMap.icon.equals(rhsActionMap.icon) || rhsActionMap.icon == lhsActionMap.icon;
                    boolean lhsSubAction = lhsActionMap.subAction != null && rhsActionMap.subAction != null && lhsActionMap.subAction.equals(rhsActionMap.subAction) || rhsActionMap.subAction == lhsActionMap.subAction;
                    boolean lhsArguments = lhsActionMap.arguments != null && rhsActionMap.arguments != null && lhsActionMap.arguments.equals(rhsActionMap.arguments) || rhsActionMap.arguments == lhsActionMap.arguments;
                    boolean lhsOptions = lhsActionMap.options != null && rhsActionMap.options != null && lhsActionMap.options.equals(rhsActionMap.options) || rhsActionMap.options == lhsActionMap.options;
                    boolean lhsOptionsArr = lhsActionMap.optionsArr != null && rhsActionMap.optionsArr != null && lhsActionMap.optionsArr.equals(rhsActionMap.optionsArr) || rhsActionMap.optionsArr == lhsActionMap.optionsArr;
                    String lhsTypeStr = lhsActionMap.type == null ? "" : lhsActionMap.type;
                    boolean lhsType = lhsTypeStr != null && rhsActionMap.type != null && lhsTypeStr.equals(rhsActionMap.type) || rhsActionMap.type == lhsTypeStr;

                    if (lhsLabel && lhsIcon && lhsSubAction && lhsArguments && lhsOptions && lhsOptionsArr && lhsType) {
                        counter++;
                    }
                    break;
                }
            }
        }
        // Example: sizes 3 and 3 with two matches give 2, not 3, so false.
        return counter == lhsList.size();
    }

    /**
     * null clears every tint. A known action tints every key containing it, so "media" also tints
     * "media2"; an unknown action changes no tint but is still stored.
     */
    public void updateSelectedBottonOptionMenu(String uniqueAction) {
        selectedOptionMenu = uniqueAction;

        optionMenuIcons.entrySet().iterator();

        if (uniqueAction == null) {
            for (Map.Entry<String, CustomClientImageView> entry : optionMenuIcons.entrySet()) {
                CustomClientImageView icon = entry.getValue();
                icon.setUseClientColor(false);
            }
        } else if (optionMenuIcons.containsKey(uniqueAction)) {
            for (Map.Entry<String, CustomClientImageView> entry : optionMenuIcons.entrySet()) {
                String comparableId = entry.getKey();
                CustomClientImageView icon = entry.getValue();
                if (comparableId.contains(uniqueAction)) {
                    icon.setUseClientColor(true);
                } else {
                    icon.setUseClientColor(false);
                }
            }
        }
    }

    /**
     * Called after the top fragment changes: refreshes branding if needed, then sets the toolbar
     * title and bottom highlight.
     */
    public void onViewRemoved() {
        Fragment fragment = FragmentUtil.getTop(this);

        if (fragment instanceof ExtFragment) {
            ExtFragment extFragment = (ExtFragment) fragment;
            if (extFragment.checkBrandingVersion()) {
                extFragment.updateBranding();
            }
        }

        // Home shows the logo, refreshes the banner if needed and highlights home.
        if (fragment instanceof MainViewFragment) {
            MainViewFragment mainfrag = (MainViewFragment) fragment;
            changeTitleToolbar(null);
            if (mainfrag.checkBannerVersion()) mainfrag.updateOnlyBanner();
            updateSelectedBottonOptionMenu(getActionFrom(fragment));
            return;
        } else if (fragment instanceof AlertListFragment) {
            changeTitleToolbar(((AlertListFragment) fragment).titleStr);
        } else if (fragment instanceof MemberListFragment) {
            changeTitleToolbar(((MemberListFragment) fragment).titleStr);
        } else if (fragment instanceof MemberDetailsFragment) {
            changeTitleToolbar(((MemberDetailsFragment) fragment).titleStr);
        } else if (fragment instanceof MemberEditFragment) {
            changeTitleToolbar(((MemberEditFragment) fragment).titleStr);
        }else if (fragment instanceof HandlerDetailEditMemberFragment) {
            changeTitleToolbar(((HandlerDetailEditMemberFragment) fragment).titleStr);
        } else if (fragment instanceof NotificationsFragment) {
            changeTitleToolbar(((NotificationsFragment) fragment).titleStr);
        } else if (fragment instanceof ProfileFragment) {
            changeTitleToolbar(((ProfileFragment) fragment).titleStr);
        } else if (fragment instanceof ProfileOptionsFragment) {
            changeTitleToolbar(((ProfileOptionsFragment) fragment).titleStr);
        } else if (fragment instanceof AboutFragment) {
            changeTitleToolbar(((AboutFragment) fragment).titleStr);
        } else if (fragment instanceof MediaGridFragment) {
            changeTitleToolbar(((MediaGridFragment) fragment).getTitle());
        } else if (fragment instanceof ChatListFragment) {
            changeTitleToolbar(((ChatListFragment) fragment).title);
        } else if (fragment instanceof ContactsUsFragment) {
            changeTitleToolbar(((ContactsUsFragment) fragment).titleStr);
        } else if (fragment instanceof SamplesFragment) {
            // Samples set the title only when temptitle is empty.
            String temptitle = ((SamplesFragment) fragment).temptitle;
            if (temptitle.isEmpty()) {
                changeTitleToolbar(((SamplesFragment) fragment).titleStr);
            }
        } else if (fragment instanceof SamplesSentDetailFragment) {
            changeTitleToolbar(((SamplesSentDetailFragment) fragment).titleStr);
        } else if (fragment instanceof SamplesSentDetailEditFragment) {
            changeTitleToolbar(((SamplesSentDetailEditFragment) fragment).titleStr);
        } else if (fragment instanceof EventListFragment) {
            changeTitleToolbar(((EventListFragment) fragment).titleStr);
        } else if (fragment instanceof EventDetailsFragment) {
            changeTitleToolbar(((EventDetailsFragment) fragment).titleStr);
        } else if (fragment instanceof WebPageFragment) {
            changeTitleToolbar(((WebPageFragment) fragment).titleStr);
        } else if (fragment instanceof ThreeWayCallListFragment) {
            changeTitleToolbar(((ThreeWayCallListFragment) fragment).titleStr);
        } else if (fragment instanceof CampaignFragment) {
            changeTitleToolbar(((CampaignFragment) fragment).titleStr);
        } else if (fragment instanceof CampaignsTimeLineFragment) {
            changeTitleToolbar(((CampaignsTimeLineFragment) fragment).titleStr);
        }

        selectedOptionMenu = getActionFrom(fragment);
        updateSelectedBottonOptionMenu(null);

    }

    public void openLeftMenu() {
        try {
            if (!isLeftMenuOpen) {

                // The keyboard is hidden before the menu covers the screen.
                hideKeyboard();

                // Dim is made transparent instantly, then fades in over 400 ms while the menu
                // slides to X = 0.
                animateTogether(0, null, ObjectAnimator.ofFloat(dim, View.ALPHA, 0));
                dim.setVisibility(View.VISIBLE);
                animateTogether(400, null,
                        ObjectAnimator.ofFloat(dim, View.ALPHA, 1),
                        ObjectAnimator.ofFloat(leftMenu, View.X, 0));
                isLeftMenuOpen = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void closeLeftMenu() {
        try {
            if (isLeftMenuOpen) {

                // Dim turns GONE at the end so it stops catching taps; the open flag clears at
                // once.
                ObjectAnimator dimg = ObjectAnimator.ofFloat(dim, View.ALPHA, 0);
                ObjectAnimator move = ObjectAnimator.ofFloat(leftMenu, View.X, -leftMenuWidht);
                animateTogether(400, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dim.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }, dimg,
                        move);
                isLeftMenuOpen = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openRightMenu() {
        try {
            if (!isRightMenuOpen) {

                animateTogether(0, null, ObjectAnimator.ofFloat(dim, View.ALPHA, 0));
                dim.setVisibility(View.VISIBLE);
                // Opens right-aligned: X = screenWidth minus width, e.g. 1080 - 800 = 280.
                animateTogether(400, null,
                        ObjectAnimator.ofFloat(dim, View.ALPHA, 1),
                        ObjectAnimator.ofFloat(rightMenu, View.X, screenWidth - rightMenuWidht));
                isRightMenuOpen = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeRightMenu() {
        try {
            if (isRightMenuOpen) {

                ObjectAnimator dimg = ObjectAnimator.ofFloat(dim, View.ALPHA, 0);
                ObjectAnimator move = ObjectAnimator.ofFloat(rightMenu, View.X, screenWidth);
                animateTogether(400, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dim.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, dimg,
                    move);
                isRightMenuOpen = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setViewInRightMenu(View rightMenuContent, View.OnClickListener onClickListenerApply, View.OnClickListener onClickListenerClear) {
        setViewInRightMenu(rightMenuContent, onClickListenerApply, onClickListenerClear, false);
    }

    /**
     * Replaces the content; null listeners keep the previous ones, and the clear button is made
     * visible.
     */
    public void setViewInRightMenu(View rightMenuContent, View.OnClickListener onClickListenerApply, View.OnClickListener onClickListenerClear, Boolean hiddenClearBtn) {
        NestedScrollView actionContent = findViewById(R.id.ns_action_scroll);
        actionContent.removeAllViews();
        actionContent.addView(rightMenuContent);
        actionContent.setBackgroundColor(Color.WHITE);
        if (onClickListenerApply != null) btnApply.setOnClickListener(onClickListenerApply);
        if (onClickListenerClear != null) btnClear.setOnClickListener(onClickListenerClear);
        hideClearButton(false);
    }

    /**
     * Empties the content and detaches both handlers.
     */
    public void clearViewInRightMenu() {
        NestedScrollView actionContent = findViewById(R.id.ns_action_scroll);
        actionContent.removeAllViews();
        btnApply.setOnClickListener(null);

        btnClear.setOnClickListener(null);
    }

    public void setTextBtnClear(int textCode) {
        btnClear.setText(LocStringUtil.getString(this, textCode));
    }

    public void hideClearButton(boolean isHide) {
        View btn_clear = findViewById(R.id.rl_clear);
        if(isHide) {
            btn_clear.setVisibility(View.GONE);
        }
        else{
            btn_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both bars; enableNavigation shows them and refreshes badges.
     */
    public void disableNavigation() {
        bottomMenu.setVisibility(View.GONE);
        topToolbar.setVisibility(View.GONE);
    }

    public void enableNavigation() {
        bottomMenu.setVisibility(View.VISIBLE);
        topToolbar.setVisibility(View.VISIBLE);
        showAlertBadgeCount();
        showChatBadge();
    }

    public View getBottomMenu() {
        return bottomMenu;
    }

    /**
     * Maps the top fragment to its bottom-menu action key; media types are appended, e.g. "media"
     * + "2". Unknown fragments map to "".
     */
    private String getActionFrom(Fragment fragment) {
        String action = "";
        if (fragment instanceof EventListFragment) {
            action = "events";
        } else if (fragment instanceof MemberListFragment) {
            action = "members";
        } else if (fragment instanceof ThreeWayCallListFragment) {
            action = "threeWayCalls";
        } else if (fragment instanceof MainViewFragment) {
            action = "home";
        } else if (fragment instanceof WebPageFragment) {
            action = "html";
        } else if (fragment instanceof AlertListFragment) {
            action = "alerts";
        } else if (fragment instanceof MediaListFragment) {
            action = "medialist";
            try {
                action += ((MediaListFragment) fragment).getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fragment instanceof MediaGridFragment) {
            action = "media";
            try {
                action += ((MediaGridFragment) fragment).getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fragment instanceof SamplesFragment) {
            action = "samples";
        } else if (fragment instanceof ChatListFragment) {
            action = "chat1";
        }
        return action;
    }

    /**
     * Navigation by action name. arguments may be JSONObject or ArrayList, options is the title,
     * and type goes to training screens.
     */
    public void goToAction(String action, String subAction, Object arguments, String options, String type) {
        try {
            // appended to the fragment tag for actions that can open several instances
            String label = "";
            JSONObject argumentsMap = null;
            ArrayList<String> argumentsArr = null;
            if (arguments != null) {
                if (arguments instanceof JSONObject) {
                    argumentsMap = (JSONObject) arguments;
                } else if (arguments instanceof  ArrayList) {
                    argumentsArr = (ArrayList<String>) arguments;
                }
            }

            closeLeftMenu();
            Fragment f = null;
            // when true, the back stack is not cleared down to MainViewFragment
            boolean ignore = false;

            updateSelectedBottonOptionMenu(null);


            if (action.equals("events")) {
                f = new EventListFragment();
            } else if (action.equals("contactus")) {
                f = ContactsUsFragment.newInstance(options);
                ignore = true;
            } else if (action.equals("myday")) {
                f = MyDayFragment.newInstance();
            } else if (action.equals("profile")) {
                f = ProfileFragment.newInstance();
            } else if (action.equals("members")) {
                f = MemberListFragment.newInstance();
            } else if (action.equals("threeWayCalls")) {
                f = ThreeWayCallListFragment.newInstance(options);
            } else if (action.equals("aboutApp")) {
                f = new AboutFragment();
            } else if (action.startsWith("trainingprogram")) {
                String trainingProgramId;
                // "trainingprogram" uses subAction or "1"; "trainingprogram12" keeps its digits,
                // "12".
                if (action.equals("trainingprogram")) {
                    if (subAction.isEmpty()) {
                        trainingProgramId = "1";
                    } else {
                        trainingProgramId = subAction;
                    }
                } else {
                    trainingProgramId = action.replaceAll("[^0-9]", "");
                }
                f = TrainingProgramFragment.newInstance(trainingProgramId, options, type);
                // label makes numbered instances distinct in the fragment tag.
                label = action;
            } else if (action.startsWith("alerts")) {
                f = AlertListFragment.newInstance(options);
            } else if (action.startsWith("medialist")) {
                String mediaType;
                // Checked before "media" because startsWith("media") also matches "medialist".
                if (action.equals("medialist")) {
                    mediaType = "1";
                } else {
                    mediaType = action.replaceAll("[^0-9]", "");
                }
                f = MediaListFragment.newInstance(mediaType, options);
                label = action;
            } else if (action.startsWith("media")) {
                String mediaType;
                if (action.equals("media")) {
                    mediaType = "1";
                } else {
                    mediaType = action.replaceAll("[^0-9]", "");
                }
                f = MediaGridFragment.newInstance(mediaType, false, null, options, LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG), null);
                label = action;
            } else if (action.equals("samples") || action.equals("sample")) {
                f = SamplesFragment.newInstance();
            } else if (action.equals("startapp")) {
                // Launches an external app; no fragment.
                startApp(subAction);
            } else if (action.contains("chat")) {
                // Any action containing "chat" matches here, so more specific actions must be
                // tested earlier.
                f = ChatListFragment.newInstance();
            } else if (action.equals("settings")) {
                f = SettingsFragment.newInstance();
            } else if (action.equals("notifications")) {
                f = NotificationsFragment.newInstance(options);
                ignore = true;
            } else if (action.startsWith("challenge")) {
                String trainingProgramId;
                if (action.equals("challenge")) {
                    if (subAction.isEmpty()) {
                        trainingProgramId = "1";
                    } else {
                        trainingProgramId = subAction;
                    }
                } else {
                    trainingProgramId = action.replaceAll("[^0-9]", "");
                }
                f = MyChallengeFragment.newInstance(trainingProgramId, options, -1);
                label = action;
            } else if (action.equals("campaigns")) {
                f = CampaignFragment.newInstance(options);
            } else if (action.contains("html") && !action.contains("exthtml")) {
                // A URL subAction loads directly; otherwise the page named by the upper-cased
                // action, e.g. "html5" to "HTML5", is fetched.
                if (subAction != null && !(subAction.length() == 0) && Lib.isStringUrl(subAction)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("webScreenLoadUrl", subAction);
                    if (argumentsMap != null) {
                        if (arguments != null)
                            bundle.putSerializable("options", Lib.jsonObjectToStringArray(argumentsMap));
                    } else if (argumentsArr != null) {
                        for (String arg : argumentsArr) {
                            if (arg.equals("NOBACKBUTTON")) {
                                bundle.putBoolean("webViewDisableBack", false);
                                break;
                            }
                        }
                    }
                    if (options != null && !options.isEmpty()) {
                        bundle.putString("webViewTitle", options);
                    }
                    f = new WebPageFragment();
                    f.setArguments(bundle);
                    label = action;
                    ignore = true;
                } else {
                    getWebPage(action.toUpperCase(), options, true, false, argumentsArr, null);
                    return;
                }
            } else if (action.contains("exthtml")) {
                // A URL opens in a browser; otherwise the named page is fetched.
                if (subAction != null && subAction.length() > 0 && Lib.isStringUrl(subAction)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subAction));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Lib.ShowAlertDialog(this, "", LocStringUtil.getString(this, R.string.NO_BROWSER_LBL), LocStringUtil.getString(this, R.string.OK_LBL_TAG), null);
                    }
                } else {
                    getWebPage(action.toUpperCase(), options, true, false, argumentsArr, null);
                    return;
                }
            } else if (action.startsWith("quickpdf")) {
                // The download reports through MSG_PDF_LOCATION, which starts the folder picker.
                Lib.ShowProgress(this);
                Lib.DownloadPdfFromUrl(this, subAction, Lib.getPdfFilenameFromUrl(this, subAction), "MSG_PDF_LOCATION");
                return;
            } else if (action.equals("logout")) {
                showLogout();
                return;
            } else if (action.equals("closemenu") || action.equals("home")) {
                goHome();
                return;
            }

            if (f != null) {
                try {
                    // Tag example "MediaGridFragment_media2"; the same tag on top returns without
                    // adding a duplicate.
                    Fragment topF = FragmentUtil.getTop(this);
                    String tag = f.getClass().getSimpleName();
                    if (label != null && !label.isEmpty()) tag += "_" + label;
                    if (topF != null && topF.getTag() != null && topF.getTag().equals(tag)) return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!ignore) {
                    // Actions without ignore pop back to home first, so they do not stack.
                    FragmentUtil.removeUntilClassNameV2(this, "MainViewFragment");
                }
                if (!label.isEmpty()) {
                    FragmentUtil.add(this, f, label, true);
                } else {
                    FragmentUtil.add(this, f, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public void changeTitleToolbar(String title) {
		TextView tvTitle = findViewById(R.id.tv_toolbar_title);
		// null shows the logo, "" hides both, text shows trimmed.
		if (title != null) {
			if (!title.isEmpty()) {
				tvTitle.setText(title.trim());
				logo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
			}
		} else {
			logo.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		}
	}

	private void startApp(String packageName) {
		if(packageName != null && !(packageName.isEmpty())){
			// Example "x!android!com.example.app" gives "com.example.app"; no "android" element
			// passes "".
			String[] param = packageName.split("!");
			packageName ="";
			// The package name follows the element containing "android"
			for(int i = 0 ; i < param.length; i++){
				if(param[i].contains("android")){
					packageName = param[i+1];
					break;
				}
			}
			showAppWithPackage(packageName);
		}
	}

	public void openTrainingProgram(String id, String program, boolean mInflateToRoot) {
		Fragment newFragment;
		// Only digits form the id, "tp12" to "12"; the full id is the tag.
		newFragment = TrainingProgramFragment.newInstance(id.replaceAll("[^0-9]", ""), null, program);
		if (mInflateToRoot) {
			FragmentUtil.remove(this);
		}
		FragmentUtil.add(this, newFragment, id, true);
	}

	private void showAppWithPackage(String packageName) {
		String param = null;
		String nameParam = null;
		String type = null;

		// Check if package has a param
		if (packageName.contains("/")) {
			// Example "pkg/key/bool/true" adds extra key = true; only "bool" is applied.
			String[] splited = packageName.split("/");
			packageName = splited[0];
			param = splited[1];
			type = splited[2];
			nameParam = splited[3];
		}

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		// Not installed: opens the store page for the package.
		if (launchIntent == null) {
			launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse("market://details?id=" + packageName));
		}

		if (param != null) {
			if (type.equals("bool")) {
				launchIntent.putExtra(param, nameParam.equals("true"));
			}
		}

		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLogout() {
		Lib.ShowAlertDialog(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.LOGOUT2_TAG), LocStringUtil.getString(StartupActivity.this, R.string.LOGOUT_PROMPT_TAG), LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG), new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				((Dialog) v.getTag()).dismiss();
				logoutAction();
			}
		}, null);
	}

	/**
	 * Keeps cards and login id like onLoginFailure, plus the start-up action: "abc_tour" saves
	 * action "tour" for login id "abc". An action without "_" throws at option[1].
	 */
	private void logoutAction() {
		ArrayList<Branding.MenuOption> cardsConfiguration = new ArrayList<>();
		cardsConfiguration = Globals.getConfigCardsHome(StartupActivity.this);
		String email = Globals.loginId;
		String action = Globals.startUpAction;
		Globals.setServerApiHostRelease116(StartupActivity.this, null);
		Globals.clearAll(StartupActivity.this);
		NmApplication.getPicassoCache().clear();
		Branding.init(StartupActivity.this);
		Globals.init(StartupActivity.this);
		CacheHelper.getInstance(StartupActivity.this).deleteAll();
		Globals.saveConfigCardsHome(StartupActivity.this, cardsConfiguration, email);
		if(action != null){
			if(!action.isEmpty()){
				String[] option = action.split("_");
				Globals.saveConfigStartUp(StartupActivity.this, option[1], option[0]);
			}
		}
		setCardsConfigMenu();
		try {
			SendBirdUIKit.disconnect(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Fragment activationFragment = FragmentUtil.getTop(StartupActivity.this);
		if (!(activationFragment instanceof ActivationFragment)) {
			FragmentUtil.replace(StartupActivity.this, new ActivationFragment(), true);
		}
	}

	public void goHome() {
		// Keyboard hidden first, then back to the main view.
		InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (lInputMethodManager != null) {
			try {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					lInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Lib.returnToMainView(StartupActivity.this);
	}

	public void helpBtnCB(View v) {
		// Tag "12" or 12 opens page "VIEWHELP12", only if help exists.
		Object tag = v.getTag();
		if (tag != null) {
			Integer nTag;
			if (tag instanceof Integer) {
				nTag = (Integer) tag;
			} else {
				nTag = Integer.parseInt((String) tag);
			}
			if ( Globals.helpExistsForView( v.getContext(), nTag ) ) {
				Bundle b = new Bundle();
				b.putString("webViewPageName", "VIEWHELP" + nTag.toString());
				Fragment f = new WebPageFragment();
				f.setArguments(b);
				FragmentUtil.add(StartupActivity.this, f, true);
			}
		}
	}

	private void changeAlertBadgeColor() {
		// Red oval with a 1 dp white ring.
		if (mAlertBadge != null) {
			GradientDrawable lGDBadge = new GradientDrawable();
			lGDBadge.setColor(ContextCompat.getColor(StartupActivity.this, R.color.red_common));
			lGDBadge.setShape(GradientDrawable.OVAL);
			lGDBadge.setStroke(Lib.converDpToPixel(StartupActivity.this, 1), Color.WHITE);
			mAlertBadge.setBackgroundDrawable(lGDBadge);
			mAlertBadge.setTextColor( CustomColor.make(Color.WHITE).getWhiteColor() );
		}
	}

	private void animateTogether(int pDuration, Animator.AnimatorListener pListener, ObjectAnimator... pObjectAnimators) {
		try {
			// Shared duration and interpolator; 0 places views instantly.
			AnimatorSet lAnimatorSet = new AnimatorSet();
			lAnimatorSet.playTogether(pObjectAnimators);
			lAnimatorSet.setDuration(pDuration);
			lAnimatorSet.setInterpolator(new LinearOutSlowInInterpolator());
			if (pListener != null) {
				lAnimatorSet.addListener(pListener);
			}
			lAnimatorSet.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void changeDarkModeImagesAlpha(Context context) {
		// Alpha 127 of 255 roughly halves image opacity in dark mode; 255 restores it.
		if (context instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) context;
			ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
			if (Globals.isDarkModeEnabled) {
				setAlphaToImages(viewGroup, 127);
			} else {
				setAlphaToImages(viewGroup, 255);
			}
		}
	}

	public static void setAlphaToImages(ViewGroup vg) {
		if (Globals.isDarkModeEnabled) {
			setAlphaToImages(vg, 127);
		} else {
			setAlphaToImages(vg, 255);
		}
	}

	private static void setAlphaToImages(ViewGroup vg, int alpha) {
		try {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ViewGroup) {
					setAlphaToImages((ViewGroup) v, alpha);
				} else {
					setAlphaToImage(v, alpha);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAlphaToImage(View v) {
		if (v instanceof ImageView) {
			if (Globals.isDarkModeEnabled) {
				setAlphaToImage(v, 127);
			} else {
				setAlphaToImage(v, 255);
			}
		}
	}

	public static void setAlphaToImage(View v, int alpha) {
		if (v instanceof ImageView) {
			// Alpha changes only when branding enables dark mode.
			if (Branding.isDarkModeEnabled) {
				ImageView iv = (ImageView) v;
				iv.setImageAlpha(alpha);
			}
		}
	}

	public static void setColorToImages(ViewGroup vg) {
		try {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (v instanceof ViewGroup) {
					setColorToImages((ViewGroup) v);
				} else {
					setColorToImage(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setColorToImage(View v) {
		if (v instanceof ImageView) {
			// Filter from Lib.darkerColor on white with the branding percentage; cleared when not
			// dark.
			if (Branding.isDarkModeEnabled) {
				ImageView iv = (ImageView) v;
				int color = Color.WHITE;
				int lighterColor = Lib.darkerColor(color, 0.0f + Branding.darkModePercentage);
				if (Globals.isDarkModeEnabled) {
					iv.setColorFilter(lighterColor);
				} else {
					iv.setColorFilter(null);
				}
			}
		}
	}

	private enum LeftMenuSection {
		TOP, BOTTOM
	}

	public void onSelfieAdded(String clientVideoKey) {

		// Recorded without a callback; delete passes true.
		RequestObject requestObject = new RequestObject(SelfieVideoNewMessage.create(clientVideoKey, false), Constants.MsgTypeSelfieVideoNew);
		ServiceApiHelper.getInstance(this).enqueue(requestObject, false, null);
	}

	public void onSelfieEdited(String clientVideoKey) {

		RequestObject selfieEdit = new RequestObject(SelfieVideoEditMessage.create(clientVideoKey), Constants.MsgTypeSelfieVideoEdit);
		ServiceApiHelper.getInstance(this).enqueue(selfieEdit, false, null);
	}

	public void onSelfieDeleted(String clientVideoKey) {

		RequestObject selfieDelete = new RequestObject(SelfieVideoDeleteMessage.create(clientVideoKey), Constants.MsgTypeSelfieVideoDelete);
		ServiceApiHelper.getInstance(this).enqueue(selfieDelete, true, null);
	}

	public interface OnAnimationListener {
		public void onAnimationEnded();
	}

	public void deleteChat(String channelUrl) {
		RequestObject deleteChat = new RequestObject(GroupChatDeleteMessage.create(channelUrl), Constants.MsgTypeDeleteGroupChat);
		serviceApiHelperDeleteChat = ServiceApiHelper.getInstance(this);

		serviceApiHelperDeleteChat.enqueue(deleteChat, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject msg) {
				deleteGroupChatResponse(msg);
			}

			@Override
			public void onMsgFailure(String failMsg) {
				StartupActivity.this.onFailure();
			}

			@Override
			public void onHttpFailure() {
				StartupActivity.this.onFailure();
			}
		});

	}

	private void saveInShareFolder(File myFileCalendar) {
		// Calendar file pending, then the picker; the observer saves and opens it.
		fileCalendarUri = Uri.fromFile(myFileCalendar);

		observer.openDocumentTree();
	}

	private void openIntentCalendar(Uri pSharedUri) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(pSharedUri);
		// Read grant lets the chosen app open the saved document.
		myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(myIntent, LocStringUtil.getString(this, R.string.SELECT_CALENDAR_APP_TAG));
		Lib.RemoveProgress();
		try {
			startActivity(chooser);
		} catch (Exception ex) {
			onFailure();
		}
	}

	private void showSettings() {
	}

	private void updateBrandingMenus() {
		// Reapplies client color, logo and highlight; initColors runs last.
		StartupActivity.setColorToImages((ViewGroup) bottomMenuContent);
		CustomClientImageView ivHamburgerMenu = findViewById(R.id.iv_hamburger);
		ivHamburgerMenu.setColorFilter(Branding.clientColor);
		ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
		String urlLogo = Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu;
		LogU.e("Picasso","Top Menu Logo Image: " + urlLogo);

		Lib.loadImage(logo, urlLogo);

		//Update other options
		updateSelectedBottonOptionMenu(selectedOptionMenu);

		Lib.initColors(StartupActivity.this);
	}

	private void deleteGroupChatResponse(JSONObject msg) {

	}
}
