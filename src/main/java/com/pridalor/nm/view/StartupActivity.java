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

/**
 * Single host activity: it owns the side menus, the toolbar badges, the local broadcast receivers
 * and every in-flight ServiceApiHelper call, and shows screens as fragments through FragmentUtil.
 */
public class StartupActivity extends AppCompatActivity {

    public final static int DURATION_MENU_ANIM = 400;

    private View mainView;
    private CoordinatorLayout fullMainView;
    private View leftMenu;
    private View rightMenu;
    private View dim;
    private View topToolbar;
    private TextView mAlertBadge;
    private View chatBadge;
    private View viewstatus;
    private View memberProfileStatusleftMenu;
    private ImageView logo;
    private ImageView leftMenuProfilePicture;
    private ImageView toolbarProfilePicture;
    private CustomBottomSheetGenericView bottomSheetDialog;
    private View bottomMenu;
    private View bottomMenuContent;
    private View actionButtonsView;
    private Button btnApply;
    private Button btnClear;
    private LinearLayout leftMenuItemsMainSection;
    private LinearLayout leftMenuItemsBottomSection;

    private int screenWidth = 0;
    private int leftMenuWidht;
    private int rightMenuWidht;

    private boolean firstLaunch = false;
    private boolean preloadView = false;
    private boolean isLoading = false;
    private boolean isLeftMenuOpen = false;
    private boolean isRightMenuOpen = false;
    private boolean isHideNavigation = false;
    public boolean isAlertHand = false;

    private JSONArray menusTop = new JSONArray();
    private JSONArray menusBottom = new JSONArray();
    private String selectedOptionMenu;
    private HashMap<String, CustomClientImageView> optionMenuIcons = new HashMap<>();
    public static VideoEnabledWebView webView;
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
    private FileLocationHelper observer;
    private Uri fileImageUri;
    private Uri fileCalendarUri;
    private Uri filePdfUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set theme to dark mode
        try {
            // The theme must be set before super.onCreate and setContentView, otherwise the
            // inflated layout keeps the default theme.
            if (Branding.isDarkModeEnabled) {
                this.setTheme(R.style.CommonThemeDarkModeEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Call super
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // Draw behind the status bar and the navigation bar
        try {
            Window window = getWindow();
            // Every branch sets isHideNavigation to true. It stays false only if an exception is
            // thrown before the assignment, and then the menus get no inset padding below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
                final WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    // This runs only when an insets controller exists, but isHideNavigation is
                    // still set after it, so the menu padding is applied either way.
                    window.setDecorFitsSystemWindows(false);
                    // The value and the mask are the same flag, which turns it on: dark status-bar
                    // icons for a light background.
                    insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                }
                isHideNavigation = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+
                isHideNavigation = true;
                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, which is why this branch
                // starts at O and the M branch leaves it out.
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
                // ARGB 0x50 alpha is 80/255, about 31% black. The bar is tinted rather than
                // transparent because its icons cannot be switched to dark on this API level.
                window.setNavigationBarColor(Color.parseColor("#50000000"));
            } else { // Android LOLLYPOP
                isHideNavigation = true;
                // Neither light-bar flag exists before API 23, so both bars get the translucent
                // tint instead of full transparency.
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
            // The window draws behind the system bars, so the menus are padded by the bar heights
            // to keep their items out from under them.
            int statusBarHeightFinal = getStatusBarHeight();
            int navigationBarHeightFinal = getNavigationBarHeight();
            leftMenu.setPadding(0, statusBarHeightFinal, 0, navigationBarHeightFinal);
            rightMenu.setPadding(0, statusBarHeightFinal, 0, navigationBarHeightFinal);
        }
        // Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        try {
            // The NoSuchMethodError fallback uses the deprecated Display.getWidth on the display
            // fetched above.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        } catch (NoSuchMethodError e) {
            screenWidth = display.getWidth();
        }
        // Mark first launch
        firstLaunch = true;
        observer = new FileLocationHelper(this, getActivityResultRegistry());
        getLifecycle().addObserver(observer);
        // Save the pending file into the chosen location, then open it
        observer.getUriLocationFileString().observe(this, fileEncoded -> {
            if (fileEncoded.isEmpty()) return;
            try {
                // The pending Uri is cleared only after saveFile returns. If saveFile throws, the
                // field stays set and the next picker result is applied to it again.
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
                    // An empty or null room Uri means the save produced nothing, so no
                    // confirmation is shown.
                    if (roomUri != null && !roomUri.isEmpty()) {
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
            // The badge is cleared to zero first, so a failure in the second call leaves zero
            // rather than a stale count.
            ShortcutBadger.applyCount(this, 0);
            ShortcutBadger.applyCount(this, Integer.valueOf(Globals.sUnreadAlerts));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Define listeners
        onFCMReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNotificationReceived(intent);
            }
        };
        onDownloadReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // An intent without extras is ignored. Missing keys become empty strings, never
                // null.
                if(bundle!=null) {
                    String mediaId = bundle.getString("MEDIAID", "");
                    String type = bundle.getString("TYPE", "");
                    dataUI(mediaId, type);
                }
            }
        };
        onFullScreenHTMLReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String htmlData = null;
                // If both extras are present, the success tip takes precedence. The tip or help is
                // marked as shown when the broadcast arrives, even if adding the fragment then
                // fails.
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
                        // Options are passed as a list of [key, value] pairs. Here the single pair
                        // is FullScreen = "1".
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
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutAction();
            }
        };
        onMsgAlertBadgeChange = new BroadcastReceiver() {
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
        // The dim covers the content whenever either menu is open, so a tap closes both.
        dim.setOnClickListener(new OnOneClickListener() {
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
            @Override
            public void onReceive(Context context, Intent intent) {
                String fileLocationPdf = intent.getStringExtra("message");
                // This stores the PDF to save and then opens the folder picker. The save itself
                // happens in the observer callback registered above.
                filePdfUri = Uri.parse(fileLocationPdf);
                observer.openDocumentTree();
            }
        };
        // Remove all Fragments
        FragmentUtil.removeAll(this);
        // Init color utility and Start Loading fragment
        Lib.initColors(getApplicationContext());
        setupNotificationChannel();
        checkForDefaultDarkMode();
        startLoading();
        // Register receivers
        IntentFilter filter = new IntentFilter("MSG_DOWNLOAD_RECORD");
        LocalBroadcastManager.getInstance(this).registerReceiver(onDownloadReceived, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register receivers
        IntentFilter filterFullScreen = new IntentFilter("FULL_SCREEN_HTML");
        LocalBroadcastManager.getInstance(this).registerReceiver(onFullScreenHTMLReceived, filterFullScreen);
        IntentFilter filterDeleteData = new IntentFilter("MSG_DELETE_DATA_INTENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(onDeleteDataReceive, filterDeleteData);
        IntentFilter filterDownloadData = new IntentFilter("MSG_DELETE_DATA_INTENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(onDeleteDataReceive, filterDownloadData);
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

    @Override
    public void onResume() {
        super.onResume();
        // activityResumed is paired with activityPaused in onPause.
        NmApplication.activityResumed();
        // checkSession runs while firstLaunch is still true, so on the first resume it sees the
        // launch state before the flag is cleared.
        checkSession();
        firstLaunch = false;
        // The chat unread check is skipped while the activation screen is on top.
        if(!(FragmentUtil.getTop(this) instanceof ActivationFragment)) {
            checkTotalMessageSendBird();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NmApplication.activityPaused();
    }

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
        // Every pending request is cancelled on stop, so no response from these helpers arrives
        // while the activity is stopped.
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
        // This matches the onCreate registration of onDownloadReceived.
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
            // setIntent keeps the new intent available through getIntent. It is handled at once
            // only when the activation fragment is on top. Otherwise it is just stored.
            if(FragmentUtil.getTop(this) instanceof ActivationFragment) {
                handleIntent(getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
