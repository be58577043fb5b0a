/*
 * Holds the app's process-wide state in static fields and mirrors most of it to one private
 * SharedPreferences file named "Preferences". init restores the fields from that file at startup.
 * It also moves an older media-countries format to per-type keys, seeds defaults such as
 * share-target package names and branding values, and writes a few derived values back, so it has
 * to run before other code reads these fields. Most setters update the field first and then
 * persist it with apply or commit, while the per-screen country and language getters read the file
 * directly. Other helpers clamp the alert badge count, detect an install or upgrade, resolve
 * branding menu entries by app mode, and wipe everything in clearAll.
 */
package com.pridalor.nm.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.GeoLocation;
import com.pridalor.nm.model.StatusChatItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.UpgradeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one copy of this state is shared by all callers in the process.
 */
public class Globals
  {
  // Data that goes with the logged in user

  //  Session Id returned by server to be put in each communication

  public static String sessionId = "";
  /**
   * Restored by init from "UserSignature" and reset to empty by clearAll.
   */
  public static String userSignature = "";
  public static String userName      = "";
  public static String userProfilePicture      = "";
  /**
   * Restored by init from the "LoginId" key, defaulting to an empty string.
   */
  public static String loginId       = "";
  /**
   * Set as a side effect of getConfigCardsHome to the text before the first tilde of the stored
   * home-cards value, which is the type passed to saveConfigCardsHome.
   */
  public static String loginIdLast       = "";

  /**
   * Filled by init from the secure ANDROID_ID setting and forced to an empty string when that
   * lookup returns null, so callers get a non-null string.
   */
  public static String deviceId = "";

  /**
   * Restored by init from "QuickVideoId" and empty when never stored.
   */
  public static String quickVideoId = "";

  /**
   * Null means no limit is stored: init maps a stored 0 or an absent value to null, and
   * setAutoLoginUntilDate writes 0 for null, so the round trip keeps null.
   */
  public static Calendar autoLoginUntilDate;
  /**
   * When loaded from a stored value it is truncated to midnight of that day; when nothing is
   * stored, init sets it to the current time without truncating.
   */
  public static Calendar autoLoggedDate;
  /**
   * Restored by init from "REQUIRE_LOGIN_TEXT" and updated through setRequiredLoginText.
   */
  public static String requireLoginText;

  // Number of unread alerts
  public static String          sUnreadAlerts         = "0";

  // Branding lookup keys and the values stored for them

  public static String str1 = "BF5C2ADD087F39DED11A16C3E2062EC6";
  /**
   * Filled by init from preferences under the key held in str1; when not yet stored, it is read
   * from the branding XML resource and then cached under that key.
   */
  public static String str2 = "";

  public static String str3 = "0C0F207F9CD53803C6DB82E728EAE099";
  /**
   * Filled the same way as str2, using str3 as both the preference key and the lookup key in the
   * branding resource map.
   */
  public static String str4 = "";

  /**
   * Restored by init from the key of the same name and empty when never stored.
   */
  public static String VERSION_STRING_EXTENDED = "";
  public static String VERSION_DATABASE_NAME = "";

  public static int newBranding = 0;

  /**
   * Kept as a string with "0" as its default; setBannerId persists it and clearAll puts it back to
   * "0".
   */
  public static String bannerId             = "0";
  public static int newBanner = 0;
  /**
   * Kept as a string with "0" as its default; setBrandingId persists it and clearAll resets it to
   * "0".
   */
  public static String brandingId           = "0";
  /**
   * Restored by init from "GOOGLE_APP_STORE_URL" and changed through setGoogleAppStoreUrl.
   */
  public static String googleAppStoreUrl = "";


  /**
   * Holds digit-only view type strings whose country tables are stored. It is persisted as a JSON
   * list under "SharedPreferencesMediasCountriesList", and init uses it to find each per-type key.
   */
  public static ArrayList<String> viewTypesList;

  /**
   * Kept in memory only; setLastNotification assigns it and nothing here persists it.
   */
  public static JSONObject lastNotification;

  /**
   * Raw banner text restored by init. init checks it for the substring "Files" to decide whether
   * banner sizes still need verifying.
   */
  public static String bannersArrayStr;
  /**
   * Null means the banners have not been verified yet, and init then calls
   * Banner.verifyBannersSizes. setVerifiedBannersArrayStr(null) removes the key so that this
   * happens again.
   */
  public static String verifiedBannersArrayStr;

  public static int bannerPosition  = -1;
  public static int bannerWidth = 0;
  public static int bannerHeight = 0;

  public static final int REQUEST_SHARE_FACEBOOK = 2;

  /**
   * Null until a host is stored through setServerApiHostRelease116; init restores it with a null
   * default.
   */
  public static String serverApiHostRelease116 = null;
  /**
   * Restored by init with an empty-string default, so after init it is empty rather than null when
   * nothing was stored.
   */
  public static String serverApiUrl            = null;

  /**
   * Holds text shaped as action + "_" + title, built by saveConfigStartUp and restored from
   * "CONFIG_FIRST_START_UP"; null when never saved.
   */
  public static String startUpAction  = null;
  public static String starUpActionTemp  = null;


  // Is current user a tester
  public static int isTester  = -1; // Default unknown


  // Maximum duration to allow use of previous location result
  public static int maxDurationSinceLastLocationSec = 600;
  public static int helperCallStatusDelay = 10;

  public static int quickVideoVideoId = 0;


  /**
   * init overwrites this field with the "MaxTimeWaitForLocationServicesSec" preference, using the
   * same 60-second default.
   */
  public static int maxTimeWaitForlocationServicesSec = 60;


  /**
   * Mirrors "SharedPreferencesUnReadChatCount"; setUnReadChatCount keeps the field and the stored
   * value in step and notifies listeners.
   */
  public static int unReadChatCount = 0;

  // Key : media view type
  // Value : the countries for that type
  public static HashMap<String, JSONObject> mediasCountries;

  /**
   * init overwrites this field from a long preference that has the same 60000 ms default.
   */
  public static long alertPollingTimeOutInMs = 60000; // Polling interval for new alerts

  /**
   * Stored as ints under "EmailSubscribe" and "PushNotificationSubscribe" through the two
   * saveConfigSubscribe setters.
   */
  public static int  emailSubscribe             = 0;
  public static int  pushNotificationSubscribe  = 0;
  public static boolean SHOW_PROSPECT_CONSENT = false;
  public static boolean firstTimeSendSms = true;
  public static boolean firstTimeYouTubeUpdateAlert = true;
  /**
   * Restored by init from the preference key "SharedPreferenceFlipPhoto", defaulting to true.
   */
  public static boolean enrollByServerB         = true;
  public static boolean activationComplete      = false;
  public static boolean hideInfoPage            = false;
  public static boolean chatSoundNo = false;
  /**
   * Rebuilt by each init call so it holds exactly one entry, Constants.MsgTypeSendSample.
   */
  public static ArrayList<Integer>        doNotResendMsg = null;

  /**
   * Stays null when no "BrandChanges" value is stored; otherwise it holds the comma-separated
   * entries sorted in natural string order.
   */
  public static ArrayList<String>         brandChanges            = null;
  /**
   * After init this is never null: it falls back to an empty list when nothing is stored.
   */
  public static ArrayList<String>         availableLanguages      = null;
  public static String                    initialAction;
  /**
   * JSON objects ordered by their numeric "Sequence" field, replaced only through
   * setMethodsSequence.
   */
  public static ArrayList<JSONObject> methodsSequence;

  public static GeneralCards generalCards = null;

  public static GeoLocation currentLocation         = new GeoLocation();

  /**
   * init restores this from the int at "SharedPreferencesEventListViewIndex" (default 1), and
   * setEventListView persists it with commit.
   */
  public static Types.ViewType eventListViewType = Types.ViewType.VIEW_MONTH;

  public static AppCompatDialog notificationDialog = null;

  public static boolean isDarkModeEnabled = false;

  /**
   * The app-menus lookups compare this value with each branding entry's "appmode" to pick the
   * matching entry.
   */
  public static Types.RoleType appMode = Types.RoleType.NONE;

  /**
   * The package versionName read in init. It stays null if the package lookup throws, and
   * checkForUpdate compares it with the last recorded version.
   */
  public static String    appVersion;
  /**
   * The English locale keeps the digits and the pattern independent of the device locale.
   * dateToString and stringToDate both use this format for the HOURLY_SERVER_LOG value.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
  public static boolean           alreadyShowedInitialAction = false;
  public static boolean           continuousLoop           = false;
  /**
   * Holds one character per help view index, where '1' means help exists for that index; init's
   * default is all zeros, so no view has help.
   */
  public static String            helpBitArray;
  public static boolean           displayShareInMembers    = false;
  public static boolean           isOtherActivityInFront   = false;
  public static boolean           isFlowCoupons            = false;
  /**
   * Null when no hourly log time is stored or the stored text fails to parse; setHourlyServerLog
   * stamps it with the current time.
   */
  public static Calendar          hourlyServerLogTime = null;
  //Used to keep track of when to autoLogin
  public static Calendar autoLoginDate;
  public static ArrayList<Integer> reminderButtonToDays = new ArrayList<>(Arrays.asList(1, 3, 7, 0));
  /**
   * Each key is a share-target id written as a decimal string and maps to the package names for
   * that target. init loads it from preferences or, if nothing is stored, from the built-in
   * defaults.
   */
  public static HashMap<String,ArrayList<String>> shareAppPackageNames = new HashMap<>();
  /**
   * These four defaults apply until setAWSConfiguration stores values; init reloads them with the
   * same defaults.
   */
  public static String COGNITO_POOL_ID            = "us-east-1:00000000-0000-0000-0000-000000000000";
  public static String COGNITO_POOL_REGION        = "us-east-1";
  public static String BUCKET_NAME                = "example-media";
  public static String BUCKET_REGION              = "us-east-1";

  /**
   * Holds -1 only before init runs; init and clearAll both use 0 when no id is known.
   */
  public static int userId = -1;
  public static String sWeightCurrentPhotoPath;

  public static final int MAX_VALUES_PER_LIST_IN_CARD 			 = 3;
  public static final int MAX_VALUES_PER_LIST_IN_CARD_MY_CHALLENGE = 2;

  /**
   * Caches the measured status bar height, with 0 meaning not measured yet, so getStatusBarHeight
   * measures again while the result is 0.
   */
  private static int statusBarHeight = 0;

  /**
   * The three retry settings are filled only by init, with defaults of 3 seconds, 3 retries and 10
   * total retries.
   */
  public static int connectRetryWaitSec;
  public static int maxConnectAllowRetryWithoutCancelCnt;
  public static int maxConnectTotalRetryCnt;

  /**
   * Null until a language is stored through setStoredLan.
   */
  public static String storedLan;

  /**
   * Built by init from the five AcceptEULA* keys when a version is stored, and null otherwise;
   * setAcceptEula does not touch it.
   */
  public static Map<String, Object> eulaDict;

  /**
   * Holds -1 when nothing is stored; init reads it with that sentinel default.
   */
  public static int inviteSendToKeyDefaultServerTag;
  public static int inviteReminderDefaultServerTag = 0;

  public static boolean  shareToInstagramDoNotShowDialogB = false;
  public static boolean  creditPurchaseTextDoNotShowDialogB = false;

  /**
   * Restored by init and persisted by setMediaGridCellCacheSize.
   */
  private static int mediaGridCellCacheSize = 0;

  /**
   * Parsed by init from stored JSON text; each field keeps its earlier value, null on a first
   * launch, when the stored text is missing or not a JSON object.
   */
  public static JSONObject challengesCountries;
  public static JSONObject campaignsCountries;

  /**
   * Restores every persisted field in a fixed order: device facts, session and user values,
   * media-country tables, the banner check, server and UI settings, branding values, and login
   * dates. Blocks that parse stored data have their own try/catch, so one corrupt value leaves the
   * others loaded. Writes made here go out through apply.
   */
  public static void init(Context appContext)
    {
    // Get the app version and other device fixed information

    try
      {
      // getPackageInfo can throw NameNotFoundException. That lands in the catch before deviceId is
      // read, so a failed lookup leaves both appVersion and deviceId at their previous values.
      String packageName = appContext.getPackageManager()
                                     .getPackageInfo(appContext.getPackageName(), 0).versionName;
      appVersion = packageName;

      deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }

    // Settings.Secure.getString returns null when the setting is absent, so the value is
    // normalized to an empty string here.
    if (deviceId == null)
      {
      deviceId = "";
      }

    // Restore the session and user data

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    // Absent string keys fall back to empty strings here, so these fields are non-null after init.
    // Keys read further down with a null default may still be null.
    sessionId         = appData.getString("SessionId", "");
    userName          = appData.getString("UserName", "");
    userProfilePicture          = appData.getString("UserProfilePicture", "");
    loginId           = appData.getString("LoginId", "");
    // The stored int is mapped back through Types.RoleType.of, and NONE's value is used when
    // nothing is stored.
    appMode           = Types.RoleType.of(appData.getInt("AppMode", Types.RoleType.NONE.getValue()));
    userSignature     = appData.getString("UserSignature", "");
    // Uses 0, not the field's initial -1, when no user id has been stored.
    userId            = appData.getInt("UserId", 0);
    activationComplete = appData.getBoolean("ActivationComplete", false);
    firstTimeSendSms = appData.getBoolean("SharedPreferencesFirstTimeSendSmsStr", true);
    firstTimeYouTubeUpdateAlert = appData.getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true);
    // The default marks every help index as absent, which helpExistsForView reads as false.
    helpBitArray = appData.getString("SharedPreferenceHelpBitArrayStr", "00000000000000000000000000000000000000000000000000000000000000000000");
    bannersArrayStr = appData.getString("SharedPreferenceBannerArrayStr", "");
    // The null default tells "never verified" apart from a stored verified list, and the banner
    // check below depends on that difference.
    verifiedBannersArrayStr = appData.getString("SharedPreferenceVerifiedBannerArrayStr", null);
    serverApiUrl = appData.getString("SharedPreferenceServerApiUrl", "");
    unReadChatCount = appData.getInt("SharedPreferencesUnReadChatCount", 0);
    startUpAction = appData.getString("CONFIG_FIRST_START_UP",null);
    // The stored default is 0, so after init the field's initial -1 ("unknown") is replaced.
    isTester = appData.getInt("SharedPreferencesIsTester", 0); // Default to 0
    emailSubscribe = appData.getInt("EmailSubscribe", 0); 
    pushNotificationSubscribe = appData.getInt("PushNotificationSubscribe", 0); 

      Gson gson = new Gson();
      try {
          // Both collections are created fresh, so each init fills them from empty in whichever
          // branch runs.
          mediasCountries = new HashMap<>();
          viewTypesList = new ArrayList<>();

          String countriesListString = appData.getString("SharedPreferencesMediasCountriesList", "");
          // A present list key means migration already happened; otherwise the older single-array
          // format is tried.
          if (countriesListString == null || countriesListString.isEmpty()) {
              String mediasCountriesLegacy = appData.getString("SharedPreferencesMediasCountries", "");
              if (mediasCountriesLegacy != null && !mediasCountriesLegacy.isEmpty()) {
                  // The older format is a JSON array of objects, each with a "ViewType" text and a
                  // "MediasCountries" object.
                  JSONArray jsonArray = new JSONArray(mediasCountriesLegacy);
                  SharedPreferences.Editor editor = appData.edit();
                  for (int i=0;i<jsonArray.length();i++) {
                      JSONObject jsonObject= jsonArray.getJSONObject(i);

                      // Only the digits are kept, so a ViewType of "Type12" becomes "12", which
                      // then serves as the per-type key suffix and the map key.
                      String viewType = jsonObject.getString("ViewType").replaceAll("[^0-9]","");
                      jsonObject = jsonObject.getJSONObject("MediasCountries");

                      // Each type gets its own key, for example
                      // "SharedPreferencesMediasCountries_12". The older key is left in place, but
                      // the list key written below sends later launches into the else branch.
                      editor.putString("SharedPreferencesMediasCountries_" + viewType, jsonObject.toString());
                      mediasCountries.put(viewType, jsonObject);
                      viewTypesList.add(viewType);
                  }
                  String viewTypesListString = new Gson().toJson(viewTypesList);
                  editor.putString("SharedPreferencesMediasCountriesList", viewTypesListString);
                  editor.apply();
              }
          } else {
              // Gson rebuilds the list of types. Any listed type whose per-type key is missing or
              // empty is skipped, so mediasCountries can hold fewer entries than viewTypesList.
              viewTypesList = gson.fromJson(countriesListString, new TypeToken<ArrayList<String>>(){}.getType());
              if (viewTypesList.size() > 0) {
                  for (String viewType : viewTypesList) {
                      String mediaCountries = appData.getString("SharedPreferencesMediasCountries_" + viewType, "");
                      if (mediaCountries != null && !mediaCountries.isEmpty()) {
                          mediasCountries.put(viewType, new JSONObject(mediaCountries));
                      }
                  }
              }
          }


      } catch (Exception e) {
          // A parse error ends the whole block: entries already put stay in the map, and the rest
          // are missing for this run.
          e.printStackTrace();
      }

      try {
          // A missing key gives null text, which does not parse as a JSON object, so the catch
          // leaves challengesCountries unchanged.
          String MediasChallengesList = appData.getString("SharedPreferencesChallengesCountries", null);
          challengesCountries = new JSONObject(MediasChallengesList);

      } catch (Exception e) {
          e.printStackTrace();
      }

      try {
          // Same handling as for the challenges table: missing or malformed text leaves
          // campaignsCountries unchanged.
          String MediasCampaignsList = appData.getString("SharedPreferencesCampaignsCountries", null);
          campaignsCountries = new JSONObject(MediasCampaignsList);

      } catch (Exception e) {
          e.printStackTrace();
      }

    // This runs only when the banners include a "Files" entry and no verified list is stored yet.
    if (Globals.bannersArrayStr.contains("Files") && Globals.verifiedBannersArrayStr == null) {
      // Make sure all banners are within the size allowed
      Banner.verifyBannersSizes(appContext, Globals.bannersArrayStr);
    }

    enrollByServerB = appData.getBoolean("SharedPreferenceFlipPhoto", true);

    chatSoundNo = appData.getBoolean("SharedPreferenceChatSoundNo", false);

    // Rebuilt rather than appended to, so repeated init calls do not add duplicate entries.
    doNotResendMsg = new ArrayList<>();

    doNotResendMsg.add(Constants.MsgTypeSendSample);

    // These four values are the ones persisted by setAWSConfiguration, each falling back to the
    // field defaults.
    COGNITO_POOL_ID = appData.getString("COGNITO_POOL_ID_KEY","us-east-1:00000000-0000-0000-0000-000000000000");
    COGNITO_POOL_REGION = appData.getString("COGNITO_POOL_REGION_KEY","us-east-1");
    BUCKET_NAME = appData.getString("BUCKET_NAME_KEY","example-media");
    BUCKET_REGION = appData.getString("BUCKET_REGION_KEY","us-east-1");
    bannerId = appData.getString("BANNER_ID", "0");
    brandingId = appData.getString("BRANDING_ID", "0");
    googleAppStoreUrl = appData.getString("GOOGLE_APP_STORE_URL", "");
    // An empty string means no hourly log time was ever stored, and the field then stays null.
    String logTime = appData.getString("HOURLY_SERVER_LOG", "");
    hourlyServerLogTime = null;
    if (!logTime.isEmpty())
      hourlyServerLogTime = stringToDate(logTime);
    shareToInstagramDoNotShowDialogB = appData.getBoolean("SharedPreferenceShareToInstagramDoNotShow", false);
    creditPurchaseTextDoNotShowDialogB = appData.getBoolean("SharedPreferenceCreditPurchaseDoNotShow", false);

    // The -1 default marks "no stored tag"; setInviteSendToKeyDefaultMethod writes this key.
    inviteSendToKeyDefaultServerTag = appData.getInt("SharedPreferenceInviteSendToKeyDefaultServerTag", -1);
    inviteReminderDefaultServerTag = appData.getInt("SharedPreferenceInviteReminderDefaultTag", 0);

    mediaGridCellCacheSize = appData.getInt("SharedPreferenceMediaGridCellCacheSize", 0);

    alreadyShowedInitialAction = appData.getBoolean("ALREADY_SHOWED_INITIAL_ACTION", false);

    VERSION_STRING_EXTENDED = appData.getString("VERSION_STRING_EXTENDED", "");
    VERSION_DATABASE_NAME = appData.getString("VERSION_DATABASE_NAME", "");

    // Replaces the field's empty initial map with the stored map or with the built-in defaults.
    shareAppPackageNames = getAppPackageNames(appContext);

    try
      {
      // Going through setUnreadAlertCount clamps the stored text, writes it back, and refreshes
      // the launcher badge and badge listeners on every start.
      String unreadAlertCount = appData.getString("SharedPreferenceUnreadAlertCount", "0");

      setUnreadAlertCount(appContext, unreadAlertCount);
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }

    // -1 means no EULA is stored. clearAcceptEula removes this key, which leads back to the null
    // branch.
    int versionEULA = appData.getInt("AcceptEULAVersion", -1);

    // Initialize the EULA
    if (versionEULA != -1) {
      // Each of the five values has its own default, so a partly stored EULA still yields a
      // complete map.
      String acceptEULAText = appData.getString("AcceptEULAText", "");
      String acceptEULALabel = appData.getString("AcceptEULALabel", "");
      int acceptEULALabelTopOffset = appData.getInt("AcceptEULALabelTopOffset", -1);
      String acceptEULAButtonLabel = appData.getString("AcceptEULAButtonLabel", "");

      eulaDict = new HashMap<>();
      eulaDict.put("AcceptEULAVersion", versionEULA);
      eulaDict.put("AcceptEULAText", acceptEULAText);
      eulaDict.put("AcceptEULALabel", acceptEULALabel);
      eulaDict.put("AcceptEULALabelTopOffset", acceptEULALabelTopOffset);
      eulaDict.put("AcceptEULAButtonLabel", acceptEULAButtonLabel);
    } else {
      eulaDict = null;
    }

    maxDurationSinceLastLocationSec = appData.getInt("GetLocationDurationDefaultInSecStr", 600);
    maxConnectAllowRetryWithoutCancelCnt = appData.getInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", 3);
    maxConnectTotalRetryCnt = appData.getInt("SharedPreferencesMaxConnectTotalRetryCnt", 10);
    connectRetryWaitSec = appData.getInt("SharedPreferencesConnectRetryWaitSec", 3);
    // The stored index defaults to 1 and is mapped through Types.ViewType.of, overwriting the
    // field's VIEW_MONTH initializer.
    eventListViewType = Types.ViewType.of(appData.getInt("SharedPreferencesEventListViewIndex", 1));
    hideInfoPage = appData.getBoolean("HideInfoPage", false);
    maxTimeWaitForlocationServicesSec = appData.getInt("MaxTimeWaitForLocationServicesSec", 60); 
    alertPollingTimeOutInMs = appData.getLong("SharedPreferencesAlertPollingTimeOut", 60000);
    quickVideoId = appData.getString("QuickVideoId", "");
    quickVideoVideoId = appData.getInt("QuickVideoVideoId", 0);
    storedLan = appData.getString("STORED_LANGUAGE", null);
    serverApiHostRelease116 = appData.getString("SharedPreferencesServerHost116", null);

    String mergedBrandChanges = appData.getString("BrandChanges", null);
    if (mergedBrandChanges != null) {
      // TextUtils.split returns an empty array for empty text. For example, "b,a" becomes
      // ["a","b"] after the sort below.
      String[] arrs = TextUtils.split(mergedBrandChanges, ",");
      brandChanges = new ArrayList<>(Arrays.asList(arrs));
      Collections.sort(brandChanges);
    }

    String mergedAvailableLanguages = appData.getString("AvailableLanguages", null);
    if (mergedAvailableLanguages != null) {
      String[] arrs = TextUtils.split(mergedAvailableLanguages, ",");
      availableLanguages = new ArrayList<>(Arrays.asList(arrs));
    } else {
      // An empty list rather than null, so callers can iterate without a null check.
      availableLanguages = new ArrayList<>();
    }

    initialAction = appData.getString("InitialAction", null);


    // One editor collects the branding values and the auto-login date, and it is applied once at
    // the end of init.
    SharedPreferences.Editor editor = appData.edit();

    // The branding value is cached in preferences after the first read from R.xml.branding, so
    // later launches skip parsing that resource.
    str2 = appData.getString(str1, null);
    if (str2 == null) {
      Map<String, Object> eCFG = Branding.getHashMapResource(appContext, R.xml.branding);
      // An empty resource map leaves str2 null with nothing stored, so the next init tries the
      // resource again.
      if (eCFG.size() > 0) {
        str2 = (String)(eCFG.get(str1));
        editor.putString(str1, str2);
      }
    }

    // Same read-then-cache path as for str2, using str3 as the key.
    str4 = appData.getString(str3, null);
    if (str4 == null) {
      Map<String, Object> eCFG = Branding.getHashMapResource(appContext, R.xml.branding);
      if (eCFG.size() > 0) {
        str4 = (String)(eCFG.get(str3));
        editor.putString(str3, str4);
      }
    }


    // The default is now plus 86,400,000 ms, one day. Writing it back below fixes that default on
    // the first launch, so later launches read the same instant instead of a new one.
    long autoLoginDateMs = appData.getLong("SharedPreferencesAutoLoginDate", System.currentTimeMillis() + 86400 * 1000);
    autoLoginDate = Calendar.getInstance();
    autoLoginDate.setTimeInMillis(autoLoginDateMs);
    editor.putLong("SharedPreferencesAutoLoginDate", autoLoginDate.getTimeInMillis());

    // A stored 0, or an absent key read with a 0 default, means "not set" for both dates.
    long dateMs = appData.getLong("AUTO_LOGIN_UNTIL_DATE", 0);
    long autoLoggedDateMs = appData.getLong("AUTO_LOGGED_DATE", 0);

    if (dateMs > 0) {
      autoLoginUntilDate = Calendar.getInstance();
      autoLoginUntilDate.setTimeInMillis(dateMs);
    } else {
      autoLoginUntilDate = null;
    }

    // Starts at the current time and keeps it when no date is stored.
    autoLoggedDate = Calendar.getInstance();
    if (autoLoggedDateMs != 0) {
      autoLoggedDate.setTimeInMillis(autoLoggedDateMs);
      // Zeroing the time fields keeps only the day. For example, a stored 15:30 becomes 00:00 of
      // the same date.
      autoLoggedDate.set(Calendar.HOUR_OF_DAY, 0);
      autoLoggedDate.set(Calendar.MINUTE, 0);
      autoLoggedDate.set(Calendar.SECOND, 0);
      autoLoggedDate.set(Calendar.MILLISECOND, 0);
    }

    requireLoginText = appData.getString("REQUIRE_LOGIN_TEXT", "");

    // Persists the branding values and the auto-login date queued on this editor above.
    editor.apply();
    }

    /**
     * Merges server-sent lists into a copy of the current map. For each key already present, every
     * package in that key's JSON array is appended; unknown keys are ignored and duplicates are
     * not filtered. For example, {"3":[a]} merged with {"3":[b],"7":[c]} gives {"3":[a,b]}. The
     * copy is shallow, so the existing inner lists are the ones extended.
     */
    public static void saveAppPackageNames(Context appContext, JSONObject packageNames){
        HashMap<String, ArrayList<String>> pNames = new HashMap<>(shareAppPackageNames);
        try {
            Iterator<?> keys = packageNames.keys();
            while (keys.hasNext()){
                String key = (String)keys.next();
                if (pNames.containsKey(key)){
                    ArrayList<String> previousPackageNames = pNames.get(key);
                    JSONArray packages = packageNames.getJSONArray(key);
                    for (int i=0;i<packages.length();i++){
                        previousPackageNames.add(packages.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            // A JSON error stops the merge, but whatever was appended before it is still saved
            // below.
            e.printStackTrace();
        }

        saveAppPackageNames(appContext, pNames);
    }

    /**
     * Null is ignored. Otherwise the field is replaced and the map is written as Gson JSON under
     * "SHARE_APP_PACKAGE_NAMES", which getAppPackageNames reads back.
     */
    private static void saveAppPackageNames(Context appContext, HashMap<String, ArrayList<String>> packageNames){
        if (packageNames != null) {
            shareAppPackageNames = packageNames;
            SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appData.edit();
            Gson gson = new Gson();
            String jsonToSave = gson.toJson(packageNames);
            editor.putString("SHARE_APP_PACKAGE_NAMES", jsonToSave);
            editor.apply();
        }
    }

    /**
     * Returns the stored map, or the built-in defaults when nothing is stored. The defaults are
     * not persisted here.
     */
    private static HashMap<String, ArrayList<String>> getAppPackageNames(Context appContext){
        SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = appData.getString("SHARE_APP_PACKAGE_NAMES", "");
        if ((json == null) || json.isEmpty()){
            return getAppPackageNamesLocal();
        }else{
            Type typeToken = new TypeToken<HashMap<String, ArrayList<String>>>(){}.getType();
            return gson.fromJson(json, typeToken);
        }
    }

  /**
   * Stores the cards as type + "~" + JSON; for example, type "42" gives "42~[...]".
   * getConfigCardsHome strips that prefix again.
   */
  public static void saveConfigCardsHome(Context appContext,ArrayList<Branding.MenuOption> settings, String type) {

    Gson gson = new Gson();

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                             .edit();

    String json = gson.toJson(settings);
    json = type + "~" + json;
    appData.putString("CONFIG_SATTINGS_CARDS_HOME", json);
    appData.apply();

  }

  /**
   * Builds action + "_" + title; for example, action "open" with title "Home" gives "open_Home".
   * The result goes both into the field and into the key that init and getConfigStartUp read.
   */
  public static void saveConfigStartUp(Context appContext,String titlePage, String action) {

    startUpAction = action + "_" + titlePage;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                             .edit();

    appData.putString("CONFIG_FIRST_START_UP", startUpAction);
    appData.apply();

  }

  /**
   * Returns null when no start-up action was ever saved.
   */
  public static String getConfigStartUp(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String actionStartUp = appData.getString("CONFIG_FIRST_START_UP",null);
    return actionStartUp;

  }

  /**
   * Updates the field first, so the stored value and the field stay equal.
   */
  public static void saveProfilePicture(Context appContext,String profilePicture) {

    userProfilePicture = profilePicture;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("UserProfilePicture", Globals.userProfilePicture);

    appData.apply();

  }

  public static void saveConfigSubscribePushNotification(Context appContext, int subscribePushNotification) {

    pushNotificationSubscribe = subscribePushNotification;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putInt("PushNotificationSubscribe", pushNotificationSubscribe);

    appData.apply();

  }

  public static void saveConfigSubscribeEmail(Context appContext, int subscribeEmail) {

    emailSubscribe = subscribeEmail;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putInt("EmailSubscribe", emailSubscribe);

    appData.apply();

  }

  /**
   * arrayStates must be non-null, because its toString output is what gets stored.
   */
  public static void saveDefaultStatusProspect(Context appContext, JSONArray arrayStates) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("SharedPreferencesDefaultStatusProspect", arrayStates.toString());

    appData.apply();

  }

  public static void saveFirstChangeStateProspect(Context appContext) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putBoolean("CONFIG_FIRST_CHANGE_STATUS_PROSPECT", true);

    appData.apply();

  }

  /**
   * Returns null when nothing is stored or when the stored text is not a valid JSON array.
   */
  public static JSONArray getDefaultStatusProspect(Context appContext) {

    JSONArray arrayStates = null;

    try {
      SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

      String json = appData.getString("SharedPreferencesDefaultStatusProspect", "");

      if (!json.isEmpty()) {
        arrayStates = new JSONArray(json);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return arrayStates;
  }

  public static void saveFirstAddHistoryProspect(Context appContext) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putBoolean("CONFIG_FIRST_ADD_HISTORY_PROSPECT", true);

    appData.apply();

  }

  /**
   * false when never set; saveFirstAddHistoryProspect only ever writes true.
   */
  public static boolean getFirstAddHistoryProspect(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    boolean firstAddHistoryProspect = appData.getBoolean("CONFIG_FIRST_ADD_HISTORY_PROSPECT",false);

    return firstAddHistoryProspect;
  }

  public static boolean getFirstChangeStateProspect(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    boolean firstChangeStateProspect = appData.getBoolean("CONFIG_FIRST_CHANGE_STATUS_PROSPECT",false);

    return firstChangeStateProspect;
  }

  /**
   * Reverses saveConfigCardsHome and records the prefix in loginIdLast. If nothing is stored, Gson
   * parses an empty string to null, so the method returns null.
   */
  public static ArrayList<Branding.MenuOption> getConfigCardsHome(Context appContext) {

    Gson gson = new Gson();

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String json = appData.getString("CONFIG_SATTINGS_CARDS_HOME", "");

    // Strip the leading "type~" prefix
    if (!json.isEmpty()) {
      // Only element 0 is used. split also cuts at tildes inside the JSON, so the prefix is
      // checked and removed from the original text instead of rejoining the parts.
      String[] arrStr = json.split("~");

      loginIdLast = arrStr[0];

      // For example, "42~[...]" gives loginIdLast "42" and JSON "[...]". Text with no tilde fails
      // this test and is parsed whole, while loginIdLast still takes the whole text.
      if (loginIdLast != null && json.startsWith(loginIdLast + "~")) {
        json = json.substring(loginIdLast.length() + 1);
      }
    }

    Type listType = new TypeToken<ArrayList<Branding.MenuOption>>() {
    }.getType();

    ArrayList<Branding.MenuOption> settings = gson.fromJson(json, listType);

    return settings;

  }

  public static void saveStatusChatUser(Context appContext, ArrayList<StatusChatItem> statusUser) {

    Gson gson = new Gson();

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    String json = gson.toJson(statusUser);
    appData.putString("CONFIG_STATUS_CHAT_USER", json);
    appData.apply();
  }

  /**
   * Returns null when nothing is stored, because Gson parses an empty string to null.
   */
  public static ArrayList<StatusChatItem> getStatusChatUser(Context appContext) {

    Gson gson = new Gson();

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String json = appData.getString("CONFIG_STATUS_CHAT_USER", "");

    Type listType = new TypeToken<ArrayList<StatusChatItem>>() {
    }.getType();

    ArrayList<StatusChatItem> statusUser = gson.fromJson(json, listType);

    return statusUser;
  }

  /**
   * Built-in defaults used when no map is stored: eleven keys, 3 to 14 except 7, each mapped to a
   * one-element list of package names.
   */
  private static HashMap<String, ArrayList<String>> getAppPackageNamesLocal(){
        HashMap<String, ArrayList<String>> pNames = new HashMap<>();
        ArrayList<String> pNameWhatsapp = new ArrayList<>();
        pNameWhatsapp.add("com.whatsapp");
        ArrayList<String> pNameMessenger = new ArrayList<>();
        pNameMessenger.add("com.facebook.orca");
        ArrayList<String> pNameLine = new ArrayList<>();
        pNameLine.add("jp.naver.line.android");
        ArrayList<String> pNameWechat = new ArrayList<>();
        pNameWechat.add("com.tencent.mm");
        ArrayList<String> pNameKakaotalk = new ArrayList<>();
        pNameKakaotalk.add("com.kakao.talk");
        ArrayList<String> pNameGoogleVoice = new ArrayList<>();
        pNameGoogleVoice.add("com.google.android.apps.googlevoice");
        ArrayList<String> pNameInstagram = new ArrayList<>();
        pNameInstagram.add("com.instagram.android");
        ArrayList<String> pNameTelegram = new ArrayList<>();
        pNameTelegram.add("org.telegram.messenger");
        ArrayList<String> pNameViber = new ArrayList<>();
        pNameViber.add("com.viber.voip");
        ArrayList<String> pNameYahoo = new ArrayList<>();
        pNameYahoo.add("com.yahoo.mobile.client.android.mail");
        ArrayList<String> pNameGmail = new ArrayList<>();
        pNameGmail.add("com.google.android.gm");

        pNames.put(Integer.toString(3), pNameWhatsapp);
        pNames.put(Integer.toString(4), pNameMessenger);
        pNames.put(Integer.toString(5), pNameLine);
        pNames.put(Integer.toString(6), pNameWechat);
        pNames.put(Integer.toString(8), pNameKakaotalk);
        pNames.put(Integer.toString(9), pNameGoogleVoice);
        pNames.put(Integer.toString(11), pNameInstagram);
        pNames.put(Integer.toString(10), pNameTelegram);
        pNames.put(Integer.toString(12), pNameViber);
        pNames.put(Integer.toString(13), pNameYahoo);
        pNames.put(Integer.toString(14), pNameGmail);

        return pNames;
    }

  // Stores the methods sequence sorted by its "Sequence" value
  public static void setMethodsSequence(JSONArray methodSequences){
    try{
      // methodsSequence is replaced only when the input is empty or its first element has a "Type"
      // field; otherwise the previous list stays.
      if (methodSequences.length() == 0 || methodSequences.getJSONObject(0).has("Type")) {
        methodsSequence = Lib.copyToJsonArrayList(methodSequences);

        // Collections.sort is stable, so equal Sequence values keep their input order. For
        // example, "2", missing and "1" sort to "1", "2", missing.
        Collections.sort(Globals.methodsSequence, new Comparator<JSONObject>() {

          private static final String KEY_NAME = "Sequence";

          @Override
          public int compare(JSONObject a, JSONObject b) {
            // A missing or non-numeric "Sequence" sorts after all numeric ones. Such elements keep
            // their order among themselves.
            int valA = Integer.MAX_VALUE;
            int valB = Integer.MAX_VALUE;
            try {
              // getString throws when the key is missing, and parseInt throws on non-numeric text;
              // either way the value stays at MAX_VALUE.
              valA = Integer.parseInt(a.getString(KEY_NAME));
            } catch (Exception e) {
              e.printStackTrace();
            }
            try {
              valB = Integer.parseInt(b.getString(KEY_NAME));
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Integer.compare is used because subtracting values near MAX_VALUE could overflow.
            return Integer.compare(valA, valB);
          }
        });
      }
    }catch(Exception ex){
        ex.printStackTrace();
    }

  }

  /**
   * Updates all four fields and persists them under the *_KEY names that init reads back.
   */
  public static void setAWSConfiguration(Context appContext,String poolId, String poolRegion, String bucketName, String bucketRegion){
    COGNITO_POOL_ID = poolId;
    COGNITO_POOL_REGION = poolRegion;
    BUCKET_NAME = bucketName;
    BUCKET_REGION = bucketRegion;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("COGNITO_POOL_ID_KEY",COGNITO_POOL_ID);
    appData.putString("COGNITO_POOL_REGION_KEY", COGNITO_POOL_REGION);
    appData.putString("BUCKET_NAME_KEY", BUCKET_NAME);
    appData.putString("BUCKET_REGION_KEY",BUCKET_REGION);
    appData.apply();

  }

  /**
   * Stamps the current time into both the field and "HOURLY_SERVER_LOG", formatted with
   * DATE_FORMAT.
   */
  public static void setHourlyServerLog(Context appContext) {
    hourlyServerLogTime = Calendar.getInstance();
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("HOURLY_SERVER_LOG", dateToString(hourlyServerLogTime));
    appData.apply();
  }

  /**
   * Returns an empty string if formatting fails, for example when the calendar is null; an empty
   * stored string then makes init leave hourlyServerLogTime null.
   */
  private static String dateToString(Calendar calendar) {
    String out = "";
    try {
      out = DATE_FORMAT.format(calendar.getTime());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return out;
  }

  /**
   * Returns null for null, empty or unparseable text. A successful parse gives a Calendar set to
   * the parsed instant in the default time zone.
   */
  private static Calendar stringToDate(String str) {
    if (str != null) {
      if (!str.isEmpty()) {
        Calendar c = Calendar.getInstance();
        try {
          Date date = DATE_FORMAT.parse(str);
          if (date != null) {
            c.setTime(date);
          }
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
        return c;
      }
    }

    return null;
  }

  /**
   * Updates the field, persists the count and sends a local "MSG_CHAT_BADGE_CHANGE" broadcast so
   * that in-process receivers can refresh. Any exception is only logged.
   */
  public static void setUnReadChatCount( final Context appContext, int count) {

    try {

      unReadChatCount = count;

      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();

      appData.putInt("SharedPreferencesUnReadChatCount", count);
      appData.apply();

      Intent intent = new Intent("MSG_CHAT_BADGE_CHANGE");
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    } catch(Exception exp){
      exp.printStackTrace();
    }
  }

  /**
   * The field is set before the write, so readers in this process see the new value at once.
   */
  public static void setIsTester( final Context appContext, int isTester) {

    Globals.isTester = isTester;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putInt("SharedPreferencesIsTester", Globals.isTester);
    appData.apply();
  }

  public static void setGoogleAppStoreUrl( final Context appContext, String googleAppStoreUrl) {

    Globals.googleAppStoreUrl = googleAppStoreUrl;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();
    appData.putString("GOOGLE_APP_STORE_URL", Globals.googleAppStoreUrl);
    appData.apply();
  }

  public static void setServerApiHostRelease116(final Context appContext, String hostServer) {
    Globals.serverApiHostRelease116 = hostServer;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("SharedPreferencesServerHost116", Globals.serverApiHostRelease116);
    appData.apply();
  }

  public static void setBrandingId(Context appContext, String id) {
    brandingId = id;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("BRANDING_ID",brandingId);
    appData.apply();
  }

  public static void setBannerId(Context appContext, String id) {
    bannerId = id;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("BANNER_ID",bannerId);
    appData.apply();
  }

  /**
   * Null removes the key instead of storing null, which makes the next init run the banner size
   * check again.
   */
  public static void setVerifiedBannersArrayStr(Context appContext, String verifiedBanners) {
    Globals.verifiedBannersArrayStr = verifiedBanners;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    if (verifiedBanners == null) {
      appData.remove("SharedPreferenceVerifiedBannerArrayStr");
    } else {
      appData.putString("SharedPreferenceVerifiedBannerArrayStr", verifiedBanners);
    }

    appData.apply();
  }

  /**
   * Memory only: the value does not survive a restart.
   */
  public static void setLastNotification(JSONObject notification) {
      lastNotification = notification;
  }

  public static void setServerApiUrl(Context appContext, String urlWebService) {
    Globals.serverApiUrl = urlWebService;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("SharedPreferenceServerApiUrl",serverApiUrl);
    appData.apply();
  }

  public static void setStoredLan(Context appContext, String lan) {
    storedLan = lan;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("STORED_LANGUAGE", storedLan);

    appData.apply();

  }

  /**
   * The key is the prefix with viewType appended and no separator; for example, viewType "12"
   * gives "STORED_DEVICE_LANGUAGE_MEDIAS12".
   */
  public static void setStoredDeviceLanMedias(Context appContext, String viewType, String langCode) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("STORED_DEVICE_LANGUAGE_MEDIAS" + viewType, langCode);
    appData.apply();
  }

  /**
   * Returns null when no language was stored for this view type.
   */
  public static String getStoredDeviceLanguageMedias(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String langCode =
            appData.getString("STORED_DEVICE_LANGUAGE_MEDIAS" + viewType, null);

    return langCode;
  }

  public static void setStoredDeviceLanChallenges(Context appContext, String langCode) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    // The setter and getter share this exact key text, case included, so both must change
    // together.
    appData.putString("STORED_DEVICE_LANGUAGE_CHALlENGES", langCode);
    appData.apply();
  }

  public static String getStoredDeviceLanguageChallenges(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String langCode =
            appData.getString("STORED_DEVICE_LANGUAGE_CHALlENGES", null);

    return langCode;
  }

  public static void setStoredDeviceLanCampaign(Context appContext, String langCode) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("STORED_DEVICE_LANGUAGE_CAMPAIGN", langCode);
    appData.apply();
  }

  public static String getStoredDeviceLanguageCampaign(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String langCode =
            appData.getString("STORED_DEVICE_LANGUAGE_CAMPAIGN", null);

    return langCode;
  }

  /**
   * The "_HOME" suffix keeps these keys apart from the plain medias keys for the same view type.
   */
  public static void setStoredDeviceLanMediasHome(Context appContext, String viewType, String langCode) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("STORED_DEVICE_LANGUAGE_MEDIAS_HOME" + viewType, langCode);
    appData.apply();
  }

  public static String getStoredDeviceLanguageMediasHome(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String langCode =
            appData.getString("STORED_DEVICE_LANGUAGE_MEDIAS_HOME" + viewType, null);

    return langCode;
  }

  public static void setStoredDeviceLanMediaList(Context appContext, String viewType, String langCode) {

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putString("STORED_DEVICE_LANGUAGE_MEDIA_LIST" + viewType, langCode);
    appData.apply();
  }

  /**
   * Reads the same key as setStoredDeviceLanMediaList and returns null when it is unset.
   */
  public static String getStoredDeviceLanMediaList(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String codeCountryCode =
            appData.getString("STORED_DEVICE_LANGUAGE_MEDIA_LIST" + viewType, null);

    return codeCountryCode;
  }

  /**
   * The key is "MEDIA_SELECTED_COUNTRY_" plus viewType, so each view type keeps its own country
   * choice.
   */
  public static void setSelectedCountryByType(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("MEDIA_SELECTED_COUNTRY_" + viewType, code);

    appData.apply();
  }

  /**
   * Returns null when no country was chosen for this view type.
   */
  public static String getSelectedCountryByType(Context appContext, String viewType) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_COUNTRY_" + viewType, null);

    return annotation;
  }

  public static void setSelectedLanguageByType(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("MEDIA_SELECTED_LANGUAGE_" + viewType, code);

    appData.apply();
  }

  public static String getSelectedLanguageByType(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_LANGUAGE_" + viewType, null);

    return annotation;
  }

  /**
   * The "HOME_" part keeps the home screen's choice apart from the plain per-type choice.
   */
  public static void setSelectedCountryByTypeHome(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("MEDIA_SELECTED_COUNTRY_HOME_" + viewType, code);

    appData.apply();
  }

  public static String getSelectedCountryByTypeHome(Context appContext, String viewType) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_COUNTRY_HOME_" + viewType, null);

    return annotation;
  }

  public static void setSelectedLanguageByTypeHome(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("MEDIA_SELECTED_LANGUAGE_HOME_" + viewType, code);

    appData.apply();
  }

  public static String getSelectedLanguageByTypeHome(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_LANGUAGE_HOME_" + viewType, null);

    return annotation;
  }

  /**
   * A separate key family from the plain and home language choices for the same view type.
   */
  public static void setSelectedLanguageMediaListByType(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_" + viewType, code);

    appData.apply();
  }

  public static String getSelectedLanguageMediaListByType(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_" + viewType, null);

    return annotation;
  }

  public static void setSelectedCountryMediaListByType(Context appContext, String viewType, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("MEDIA_SELECTED_COUNTRY_MEDIA_LIST_" + viewType, code);

    appData.apply();
  }

  public static String getSelectedCountryMediaListByType(Context appContext, String viewType) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String annotation =
            appData.getString("MEDIA_SELECTED_COUNTRY_MEDIA_LIST_" + viewType, null);

    return annotation;
  }


  /**
   * A single key, with no view type, for the training program's country choice.
   */
  public static void setSelectedCountryTrainingProgram(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("TRAINING_PROGRAM_SELECTED_COUNTRY", code);

    appData.apply();
  }

  public static String getSelectedCountryTrainingProgram(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String country =
            appData.getString("TRAINING_PROGRAM_SELECTED_COUNTRY", null);

    return country;
  }

  public static void setSelectedLanguageTrainingProgram(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("TRAINING_PROGRAM_SELECTED_LANGUAGE", code);

    appData.apply();
  }

  public static String getSelectedLanguageTrainingProgram(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String language =
            appData.getString("TRAINING_PROGRAM_SELECTED_LANGUAGE", null);

    return language;
  }

    /**
     * A single key for the challenge screen's country choice; the getter returns null when it is
     * unset.
     */
    public static void setSelectedCountryChallenge(Context appContext, String code) {
        SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit();

        appData.putString("MY_CHALLENGE_SELECTED_COUNTRY", code);

        appData.apply();
    }

    public static String getSelectedCountryChallenge(Context appContext) {

        SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String country =
                appData.getString("MY_CHALLENGE_SELECTED_COUNTRY", null);

        return country;
    }

    public static void setSelectedLanguageChallenge(Context appContext, String code) {
        SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit();

        appData.putString("MY_CHALLENGE_SELECTED_LANGUAGE", code);

        appData.apply();
    }

    public static String getSelectedLanguageChallenge(Context appContext) {
        SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        String language =
                appData.getString("MY_CHALLENGE_SELECTED_LANGUAGE", null);

        return language;
    }

  /**
   * A single key for the campaign country choice, read back by getSelectedCountryCampaign.
   */
  public static void setSelectedCountryCampaign(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("CAMPAIGN_SELECTED_COUNTRY", code);

    appData.apply();
  }

  public static String getSelectedCountryCampaign(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String country =
            appData.getString("CAMPAIGN_SELECTED_COUNTRY", null);

    return country;
  }

  public static void setSelectedLanguageCampaign(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("CAMPAIGN_SELECTED_LANGUAGE", code);

    appData.apply();
  }

  public static String getSelectedLanguageCampaign(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String language =
            appData.getString("CAMPAIGN_SELECTED_LANGUAGE", null);

    return language;
  }

  /**
   * A null context makes the call do nothing and store nothing.
   */
  public static void setTrainingProgramMessageDisable(Context appContext, Boolean enable) {

    if(appContext != null) {

      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();

      appData.putBoolean("TRAINING_PROGRAM_UNLOCK_DISABLED_MESSAGE", enable);

      appData.apply();
    }
  }

  /**
   * Returns false when the flag was never written.
   */
  public static Boolean getTrainingProgramMessageDisable(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    return appData.getBoolean("TRAINING_PROGRAM_UNLOCK_DISABLED_MESSAGE", false);
  }

  /**
   * A single key for the sample screen's country choice; the getter returns null when it is unset.
   */
  public static void setSelectedCountrySample(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("SAMPLE_SELECTED_COUNTRY", code);

    appData.apply();
  }

  public static String getSelectedCountrySample(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String country =
            appData.getString("SAMPLE_SELECTED_COUNTRY", null);

    return country;
  }

  public static void setSelectedLanguageSample(Context appContext, String code) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("SAMPLE_SELECTED_LANGUAGE", code);

    appData.apply();
  }

  public static String getSelectedLanguageSample(Context appContext) {
    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    String language =
            appData.getString("SAMPLE_SELECTED_LANGUAGE", null);

    return language;
  }

  /**
   * Writes "APP_VERSION_NAME", a different key from the "SharedPreferenceVersion" that
   * checkForUpdate compares.
   */
  public static void setAppVersionName(Context appContext, String versionName) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("APP_VERSION_NAME", versionName);

    appData.apply();
  }

  /**
   * Null is stored as 0, which init turns back into null.
   */
  public static void setAutoLoginUntilDate(Context appContext, Calendar value) {
    autoLoginUntilDate = value;

    long dateMs = 0;
    if (autoLoginUntilDate != null) {
      dateMs = autoLoginUntilDate.getTimeInMillis();
    }

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putLong("AUTO_LOGIN_UNTIL_DATE", dateMs);
    appData.apply();
  }

  /**
   * Zeroes the time fields of the caller's own Calendar object before storing it, so the caller
   * sees the change. Null stores 0, which makes the next init use the current time.
   */
  public static void setAutoLoggedDate(Context appContext, Calendar value) {

    long dateMs = 0;
    if (value != null) {
      value.set(Calendar.HOUR_OF_DAY, 0);
      value.set(Calendar.MINUTE, 0);
      value.set(Calendar.SECOND, 0);
      value.set(Calendar.MILLISECOND, 0);

      dateMs = value.getTimeInMillis();
    }

    autoLoggedDate = value;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putLong("AUTO_LOGGED_DATE", dateMs);
    appData.apply();
  }

  public static void setRequiredLoginText(Context appContext, String value) {
    Globals.requireLoginText = value;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putString("REQUIRE_LOGIN_TEXT", requireLoginText);
    appData.apply();
  }

  /**
   * Updates the in-memory session id and persists it under "SessionId" for init to restore.
   */
  public static void setSessionId(Context appContext, String value) {
    Globals.sessionId = value;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();

    appData.putString("SessionId", sessionId);

    appData.apply();
  }

  /**
   * Stores the raw int and keeps the field as the enum produced by Types.RoleType.of.
   */
  public static void setAppMode(Context appContext, int appValue) {

      Globals.appMode = Types.RoleType.of(appValue);

      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                               .edit();

      appData.putInt("AppMode", appValue);

      appData.apply();
  }

  public static void setAlreadyShowedInitialAction(Context appContext, boolean value) {
    Globals.alreadyShowedInitialAction = value;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putBoolean("ALREADY_SHOWED_INITIAL_ACTION", alreadyShowedInitialAction);

    appData.apply();
  }

  /**
   * Writes only when value differs from the current field; the field itself gets the stored value
   * on the next init.
   */
  public static void setInviteSendToKeyDefaultMethod(Context appContext, int value) {
    if(inviteSendToKeyDefaultServerTag == -1 || inviteSendToKeyDefaultServerTag != value){
      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();
      appData.putInt("SharedPreferenceInviteSendToKeyDefaultServerTag", value);
      appData.apply();
    }
  }

  /**
   * Writes and updates the field only when value differs from the current field.
   */
  public static void setInviteReminderDefaultTag(Context appContext, int value) {
    if(inviteReminderDefaultServerTag == -1 || inviteReminderDefaultServerTag != value){
      Globals.inviteReminderDefaultServerTag = value;
      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();
      appData.putInt("SharedPreferenceInviteReminderDefaultTag", value);
      appData.apply();
    }
  }

  /**
   * commit writes synchronously, and the field changes only after that write returns.
   */
  public static void setShareToInstagramDoNotShowDialog(Context appContext, boolean shareToInstagramDoNotShowDialog) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
     appData.putBoolean("SharedPreferenceShareToInstagramDoNotShow", shareToInstagramDoNotShowDialog);
     appData.commit();
     shareToInstagramDoNotShowDialogB = shareToInstagramDoNotShowDialog;
  }

  /**
   * Same pattern: a synchronous commit first, then the field update.
   */
  public static void setCreditPurchaseTextDoNotShowDialog(Context appContext, boolean value) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    appData.putBoolean("SharedPreferenceCreditPurchaseDoNotShow", value);
    appData.commit();
    creditPurchaseTextDoNotShowDialogB = value;
  }


  /**
   * Measures lazily and caches the result. A 0 result is not cached, so later calls measure again.
   */
  public static int getStatusBarHeight(Activity avtivity) {
    if (statusBarHeight == 0) {
      statusBarHeight = Lib.getStatusBarHeight(avtivity);
    }

    return statusBarHeight;
  }



  /**
   * Persists the enum's int value with commit and then updates the field.
   */
  public static void setEventListView(Context appContext, Types.ViewType listViewType) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                                                 .edit();
    appData.putInt("SharedPreferencesEventListViewIndex", listViewType.getValue());
    appData.commit();
    Globals.eventListViewType = listViewType;
  }

  /**
   * date must be non-null, because its millis are stored immediately.
   */
  public static void setAutoLoginDate(Context appContext, Calendar date) {
    autoLoginDate = date;
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putLong("SharedPreferencesAutoLoginDate", autoLoginDate.getTimeInMillis());
    appData.apply();
  }

  /**
   * All five entries must be present with the cast types. Integer entries are unboxed, so a
   * missing one throws. eulaDict is rebuilt from these keys on the next init.
   */
  public static void setAcceptEula(Context appContext, Map<String, Object> eula) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putInt("AcceptEULAVersion", (Integer)eula.get("AcceptEULAVersion"));
    appData.putString("AcceptEULAText", (String)eula.get("AcceptEULAText"));
    appData.putString("AcceptEULALabel", (String)eula.get("AcceptEULALabel"));
    appData.putInt("AcceptEULALabelTopOffset", (Integer)eula.get("AcceptEULALabelTopOffset"));
    appData.putString("AcceptEULAButtonLabel", (String)eula.get("AcceptEULAButtonLabel"));
    appData.commit();
  }

  /**
   * Removes all five EULA keys; with the version key gone, the next init sets eulaDict to null.
   */
  public static void clearAcceptEula(Context appContext) {
      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();
      appData.remove("AcceptEULAVersion");
      appData.remove("AcceptEULAText");
      appData.remove("AcceptEULALabel");
      appData.remove("AcceptEULALabelTopOffset");
      appData.remove("AcceptEULAButtonLabel");
      appData.apply();
  }

  /**
   * Updates the field and stores the size that init restores on the next launch.
   */
  public static void setMediaGridCellCacheSize(Context appContext, int value) {
    Globals.mediaGridCellCacheSize = value;

    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.putInt("SharedPreferenceMediaGridCellCacheSize", mediaGridCellCacheSize);
    appData.apply();
  }

  /**
   * Clamps the count to 0..99: "150" becomes "99" and "-3" becomes "0". Text that does not parse
   * as an int throws at the first parse and changes nothing.
   */
  public static void setUnreadAlertCount(Context appContext, String statusChange) {
    try {
      int count = Integer.parseInt(statusChange);

      if (count > 99) {
        statusChange = String.valueOf(99);
      } else if (count < 0) {
        statusChange = String.valueOf(0);
      }

      Globals.sUnreadAlerts = statusChange;

      SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
              .edit();
      appData.putString("SharedPreferenceUnreadAlertCount", statusChange);
      appData.apply();

      try {
        // Launcher badge errors are logged only, so the local broadcast below is still sent.
        ShortcutBadger.applyCount(appContext, Integer.parseInt(statusChange));
      }catch (Exception e){
        e.printStackTrace();
      }

      // Local broadcast so that in-process receivers can refresh the alert badge.
      Intent intent = new Intent("MSG_ALERT_BADGE_CHANGE");
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setSortProspectSelected(Context appContext, int sort) {
    SharedPreferences.Editor appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();

    appData.putInt("SORT_PROSPECT_OPTION_SELECT",sort);

    appData.apply();
  }

  /**
   * Defaults to sorting by last name when no choice is stored.
   */
  public static Types.MemberSortType getSortProspectSelected(Context appContext) {

    SharedPreferences appData = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    int sortId = appData.getInt("SORT_PROSPECT_OPTION_SELECT", Types.MemberSortType.MEMBER_SORT_LAST_NAME.getValue());

    return Types.MemberSortType.of(sortId);
  }

  /**
   * Reads helpBitArray at the index for viewType. Indices above the offset are reduced modulo the
   * offset; with an offset of N, a view type of N + 5 checks index 5. A value equal to the offset
   * is not reduced.
   */
  public static Boolean helpExistsForView(Context appContext, Integer viewType) {
    // Strip out anything over the high point
    if (viewType > appContext.getResources().getInteger(R.integer.HELP_PAGE_INDEX_OFFSET)) {
      viewType = viewType % appContext.getResources().getInteger(R.integer.HELP_PAGE_INDEX_OFFSET);
    }

    // An index past the end of the string counts as no help.
    if (helpBitArray.length() > viewType) {
      return helpBitArray.charAt(viewType) == '1';
    } else {
      return false;
    }
  }

  /**
   * Compares the stored "SharedPreferenceVersion" with appVersion, so it must run after init. A
   * first run or a version change records the new version, clears the image cache and CacheHelper,
   * and queues an install or upgrade message; an unchanged version does nothing.
   */
  public static void checkForUpdate(Context appContext) {
    SharedPreferences appData         = appContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String            prevVersion = appData.getString("SharedPreferenceVersion", null);
    String            currVersion = Globals.appVersion;

    if (prevVersion == null) {
      // First usage
      SharedPreferences.Editor editor = appData.edit();

      editor.putString("SharedPreferenceVersion", currVersion);
      // commit writes the version synchronously before the caches are wiped and the message is
      // queued.
      editor.commit();
      NmApplication.getPicassoCache().clear();
      CacheHelper.getInstance(appContext).deleteAll();
      // send to message server
      upgrade(appContext, currVersion, Types.UpgradeType.UPGRADE_TYPE_INSTALL);
    } else if (!currVersion.equals(prevVersion)) {
      SharedPreferences.Editor editor = appData.edit();

      editor.putString("SharedPreferenceVersion", currVersion);
      editor.commit();
      NmApplication.getPicassoCache().clear();
      CacheHelper.getInstance(appContext).deleteAll();
      // send to message server
      upgrade(appContext, currVersion, Types.UpgradeType.UPGRADE_TYPE_UPGRADE);
    }
  }

  /**
   * Builds an UpgradeMessage for the new version and type, wraps it with Constants.MsgTypeUpgrade,
   * and hands it to ServiceApiHelper's queue.
   */
  private static void upgrade(Context appContext, String newVersion, Types.UpgradeType upgradeType){
    JSONObject upgradeMessage = UpgradeMessage.create(newVersion, upgradeType);
    RequestObject request = new RequestObject(upgradeMessage, Constants.MsgTypeUpgrade);
    ServiceApiHelper.getInstance(appContext).enqueue(request, false, null);
  }

  /**
   * Searches the "main" menus (an array of arrays) for the first object whose "action" equals
   * value and whose "label" has a "KEY". It resolves that key as a string resource name and
   * returns it. Returns an empty string when menus are absent or nothing matches.
   */
  public static String getTitleForUrlIcon(Context appContext, String value) {
    String titleForUrlIcon = "";
    try {
      if (Branding.appMenus != null) {
        JSONArray appMenusArray = getAppMenusArrayForKey("main");
        if (appMenusArray != null) {
          for (int i = 0; i < appMenusArray.length(); i++) {
            try {
              JSONArray innerArray = appMenusArray.getJSONArray(i);
              for (int j = 0; j < innerArray.length(); j++) {
                JSONObject iconPropertiesObject = innerArray.getJSONObject(j);
                if (iconPropertiesObject.has("action")) {

                  if (iconPropertiesObject.getString("action").equals(value)) {

                    if (iconPropertiesObject.has("label")) {
                      JSONObject labelObject4TitleIc = iconPropertiesObject.getJSONObject("label");

                      if (labelObject4TitleIc.has("KEY")) {
                        String key = labelObject4TitleIc.getString("KEY");

                        int resId = appContext.getResources().getIdentifier(key, "string", appContext.getPackageName());
                        titleForUrlIcon = LocStringUtil.getString(appContext, resId);
                        return titleForUrlIcon;
                      }
                    }
                  }
                }
              }
            } catch (JSONException e) {
              // A bad inner array skips only that row; the search continues with the next one.
              e.printStackTrace();
            }
          }

        }
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
    return titleForUrlIcon;
  }

  /**
   * Tells whether the app-mode entry selected for the current appMode has the key; returns false
   * when menus are absent or malformed.
   */
  public static Boolean hasAppMenusObjectForKey(String key) {
    if (Branding.appMenus == null) {
      return false;
    }

    try {
      JSONArray appArrayTemp = Branding.appMenus.getJSONArray("app");

      JSONObject appObject4Key = null;

      for (int i = 0; i < appArrayTemp.length(); i++) {
        JSONObject appObjectTemp = appArrayTemp.getJSONObject(i);
        int app_mode_value = appObjectTemp.getInt("appmode");

        // The first entry whose appmode matches wins, even when it lacks the key; the fallback is
        // then not consulted.
        if (app_mode_value == appMode.getValue()) {
          return appObjectTemp.has(key);
        }

        // Each appmode-1 entry overwrites the previous one, so the fallback is the last such entry
        // in the array.
        if (app_mode_value == 1) {
          appObject4Key = appObjectTemp;
        }
      }

      // Fall back to the entry for app mode 1, if there is one
      return appObject4Key != null && appObject4Key.has(key);

    } catch (JSONException e) {
      // Malformed menus: treat as not present
    }

    return false;
  }

  /**
   * Uses the same entry selection as hasAppMenusObjectForKey, but returns the key's object.
   * Exceptions are caught, so a null Branding.appMenus, a missing key, or no match and no
   * appmode-1 entry all give null.
   */
  public static JSONObject getAppMenusObjectForKey(String key) {
    JSONObject menuTitleObject = null;
    try {
      JSONArray appArrayTemp = Branding.appMenus.getJSONArray("app");

      JSONObject appObject4Key = null;

      for (int i = 0; i < appArrayTemp.length(); i++) {
        JSONObject appObjectTemp = appArrayTemp.getJSONObject(i);
        int app_mode_value = appObjectTemp.getInt("appmode");

        if (app_mode_value == appMode.getValue()){
         return appObjectTemp.getJSONObject(key);
        }

        if (app_mode_value == 1) {
          appObject4Key = appObjectTemp;
        }
      }
      menuTitleObject = appObject4Key.getJSONObject(key);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return menuTitleObject;
  }

  /**
   * The array counterpart of getAppMenusObjectForKey: same entry selection, with null returned on
   * any failure.
   */
  public static JSONArray getAppMenusArrayForKey(String key) {
    JSONArray menuArray = null;

    try {
      JSONArray appArrayTemp = Branding.appMenus.getJSONArray("app");

      JSONObject appObject4Key = null;

      for (int i = 0; i < appArrayTemp.length(); i++) {
        JSONObject appObjectTemp = appArrayTemp.getJSONObject(i);
        int app_mode_value = appObjectTemp.getInt("appmode");

        if (app_mode_value == appMode.getValue()){
          return appObjectTemp.getJSONArray(key);
        }

        if (app_mode_value == 1) {
          appObject4Key = appObjectTemp;
        }
      }

      menuArray = appObject4Key.getJSONArray(key);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return menuArray;
  }

  /**
   * Clears every key in "Preferences", then resets a few in-memory fields.
   */
  public static void clearAll(Context appContext) {
    SharedPreferences.Editor appData = appContext
            .getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            .edit();
    appData.clear();
    appData.apply();

    clearVariables();
  }

  /**
   * Resets only these six fields. Every other field keeps its in-memory value until init runs
   * again; userId becomes 0, matching init's default.
   */
  private static void clearVariables() {
    bannerId = "0";
    brandingId = "0";
    userId = 0;
    userSignature = "";
    sessionId = "";
    mediasCountries = null;
  }
}
