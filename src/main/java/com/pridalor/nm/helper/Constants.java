/*
 * Declares only public static final values and no methods: string keys and names, default numbers
 * that pair with some of those keys, numeric message-type and send-method codes, page labels and a
 * few unit factors. Because the String and primitive fields are compile-time constants, javac
 * copies their values into every class that reads them, so a changed value takes effect only in
 * classes that are recompiled. For the string keys, the value is what gets matched at run time,
 * not the field name. Editing a value therefore makes anything saved under the old string
 * unreachable.
 */
package com.pridalor.nm.helper;

/**
 * Has only the implicit public no-argument constructor, so it can be instantiated even though it
 * holds no instance state; every member is reached through the class name.
 */
public class Constants {
    // Host and protocol definition
    public static final String host_str_prod = "https://prod.example";
    public static final String host_str_test = "https://staging.example";
    /**
     * Neither host string ends with a slash and this path has no leading slash, so concatenating a
     * host straight onto it would run the host name into the path; a '/' has to go between them.
     */
    public static final String hostUrlStr = "api/api.php";
    /**
     * Carries three %s slots that String.format fills in order: client, then country, then
     * language. Passing fewer than three arguments throws MissingFormatArgumentException, and any
     * extra arguments are ignored.
     */
    public static final String app_privacy_link = "http://support.example/privacy.php?client=%s&Country=%s&Language=%s";

    public static final String SharedPreferencesCache = "Cache";
    public static final String SharedPreferencesName = "Preferences";
    public static final String SharedPreferencesAppMode = "AppMode";
    public static final int appModeDist = 1;
    public static final String appType = "DISTRIBUTOR";

    public static final String SharedPreferencesConnectRetryWaitSec = "SharedPreferencesConnectRetryWaitSec";
    public static final String SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt = "SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt";
    public static final String SharedPreferencesMaxConnectTotalRetryCnt = "SharedPreferencesMaxConnectTotalRetryCnt";
    public static final String SharedPreferencesAlertPollingTimeOut = "SharedPreferencesAlertPollingTimeOut";
	
    /**
     * Defaults for the four keys above, in the same order. The 3 retries allowed without cancel
     * sit below the total of 10, and if all 10 retries waited the default 3 seconds, the waits
     * would add up to 30 seconds.
     */
    public static final int defaultConnectRetryWaitSec = 3; // in sec
    public static final int defaultMaxConnectAllowRetryWithoutCancelCnt = 3;
    public static final int defaultMaxConnectTotalRetryCnt = 10;
    /**
     * Unlike the retry wait, this default has no unit marker; at 60000 it is a thousand times the
     * 60 used for the location wait further down, so check the unit the reader expects before
     * reusing it.
     */
    public static final int defaultAlertPollingTimeOut = 60000;
    
    public static final String SharedPreferencesServerHost116 = "SharedPreferencesServerHost116";
    public static final String SharedPreferencesFolderUri = "SharedPreferencesFolderUri";

    /**
     * The stored string appends 'Str' to the field name, so searching saved data for the field
     * name itself will not find this entry.
     */
    public static final String SharedPreferencesFirstTimeSendSms = "SharedPreferencesFirstTimeSendSmsStr";
    public static final String SharedPreferencesIsTester = "SharedPreferencesIsTester";
    public static final String SharedPreferencesEventListViewIndex = "SharedPreferencesEventListViewIndex";
    public static final String SharedPreferencesUnReadChatCount = "SharedPreferencesUnReadChatCount";
    public static final String SharedPreferencesAutoLoginDate = "SharedPreferencesAutoLoginDate";
    public static final String SharedPreferencesCampaignsCountries = "SharedPreferencesCampaignsCountries";
    public static final String SharedPreferencesMediasCountries = "SharedPreferencesMediasCountries";
    public static final String SharedPreferencesChallengesCountries = "SharedPreferencesChallengesCountries";
    public static final String SharedPreferencesMediasCountriesList = "SharedPreferencesMediasCountriesList";
    public static final String SharedPreferencesDefaultStatusProspect = "SharedPreferencesDefaultStatusProspect";
    
	/**
	 * These ten values are short words without the prefix used above; two keys collide only when
	 * their strings are equal, so a new key in the same store must not reuse any of these words.
	 */
	public static final String SharedPreferencesLoginId = "LoginId";
	public static final String SharedPreferencesSessionId = "SessionId";
	public static final String SharedPreferencesUserId = "UserId";
	public static final String SharedPreferencesUserName = "UserName";
	public static final String SharedPreferencesUserSignature = "UserSignature";
	public static final String SharedPreferencesUserProfilePicture = "UserProfilePicture";
	public static final String SharedPreferencesActivationComplete = "ActivationComplete";
	public static final String SharedPreferencesEmailSubscribe = "EmailSubscribe";
	public static final String SharedPreferencesPushNotificationSubscribe = "PushNotificationSubscribe";
	public static final String SharedPreferencesHideInfoPage = "HideInfoPage";
	
	public static final String SharedPreferenceFlipPhoto = "SharedPreferenceFlipPhoto";
	public static final String SharedPreferenceServerApiUrl = "SharedPreferenceServerApiUrl";
	public static final String SharedPreferenceVersion = "SharedPreferenceVersion";
	public static final String SharedPreferenceFirstTimeYouTubeUpdateAlert = "SharedPreferenceFirstTimeYouTubeUpdateAlert";
	public static final String SharedPreferenceCreditPurchaseDoNotShow = "SharedPreferenceCreditPurchaseDoNotShow";
	public static final String SharedPreferenceShareToInstagramDoNotShow = "SharedPreferenceShareToInstagramDoNotShow";
	/**
	 * Both stored strings drop the 'SharedPreference' prefix of the field name, and the second
	 * also drops the trailing 'Str'.
	 */
	public static final String SharedPreferenceGetLocationDurationDefaultInSecStr = "GetLocationDurationDefaultInSecStr";
	public static final String SharedPreferenceMaxTimeWaitForLocationServicesSecStr = "MaxTimeWaitForLocationServicesSec";
	public final static int getLocationDurationDefaultInSec = 10 * 60; // 10 minutes
	/**
	 * Holds 60 seconds, one tenth of the 600-second default duration on the line above.
	 */
	public final static int DefaultMaxTimeWaitForlocationServicesSec = 60;
	
	public final static String SharedPreferenceBannerArrayStr = "SharedPreferenceBannerArrayStr";
	public final static String SharedPreferenceHelpBitArrayStr = "SharedPreferenceHelpBitArrayStr";
	public final static String SharedPreferenceVerifiedBannerArrayStr = "SharedPreferenceVerifiedBannerArrayStr";
	public final static String helpBitArrayDefault = "00000000000000000000000000000000000000000000000000000000000000000000";
	
	/**
	 * The value ends in 'DefaultTag' and leaves out the 'Server' that appears in the field name.
	 */
	public final static String SharedPreferenceInviteReminderDefaultServerTag = "SharedPreferenceInviteReminderDefaultTag";
	public final static String SharedPreferenceInviteSendToKeyDefaultServerTag = "SharedPreferenceInviteSendToKeyDefaultServerTag";
	public final static String SharedPreferenceMediaGridCellCacheSize = "SharedPreferenceMediaGridCellCacheSize";
	public final static String SharedPreferenceEnrollByServer = "SharedPreferenceEnrollByServer";
	public final static String SharedPreferenceBranding = "SharedPreferenceBranding";
	public final static String SharedPreferenceChatSoundNo = "SharedPreferenceChatSoundNo";
	public final static String SharedPreferenceUnreadAlertCount = "SharedPreferenceUnreadAlertCount";
	public final static String SharedPreferenceDailyHeartBeatDate = "SharedPreferenceDailyHeartBeatDate";
	public final static String SharedQuickVideoId = "QuickVideoId";
	public final static String SharedQuickVideoVideoId = "QuickVideoVideoId";
	
	public final static String CONFIG_FIRST_START_UP = "CONFIG_FIRST_START_UP";
	public final static String CONFIG_STATUS_CHAT_USER = "CONFIG_STATUS_CHAT_USER";
	public final static String CONFIG_FIRST_CHANGE_STATUS_PROSPECT = "CONFIG_FIRST_CHANGE_STATUS_PROSPECT";
	public final static String CONFIG_FIRST_ADD_HISTORY_PROSPECT = "CONFIG_FIRST_ADD_HISTORY_PROSPECT";
	public final static String ALREADY_SHOWED_INITIAL_ACTION = "ALREADY_SHOWED_INITIAL_ACTION";
	public final static String CONFIG_SATTINGS_CARDS_HOME = "CONFIG_SATTINGS_CARDS_HOME";
	
	public final static String IMAGE_CACHE_CLEAR = "IMAGE_CACHE_CLEAR";

	public final static String BUCKET_NAME_KEY = "BUCKET_NAME_KEY";
	public final static String BUCKET_NAME = "YOUR_BUCKET_NAME";
	public final static String BUCKET_REGION_KEY = "BUCKET_REGION_KEY";
	public final static String BUCKET_REGION = "us-east-1";
	public final static String COGNITO_POOL_ID_KEY = "COGNITO_POOL_ID_KEY";
	public final static String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
	public final static String COGNITO_POOL_REGION_KEY = "COGNITO_POOL_REGION_KEY";
	public final static String COGNITO_POOL_REGION = "us-east-1";

    public final static String FULL_SCREEN_HTML = "FULL_SCREEN_HTML";
	public static final String IntentContentImageDownload = "downloadImagen";
	public static final String BANNER_ID = "BANNER_ID";
	public static final String SHARE_APP_PACKAGE_NAMES = "SHARE_APP_PACKAGE_NAMES";
	public static final String BRANDING_ID = "BRANDING_ID";
	public static final String AUTO_LOGGED_DATE = "AUTO_LOGGED_DATE";
	public static final String AUTO_LOGIN_UNTIL_DATE = "AUTO_LOGIN_UNTIL_DATE";
	public static final String REQUIRE_LOGIN_TEXT = "REQUIRE_LOGIN_TEXT";
	public static final String GOOGLE_APP_STORE_URL = "GOOGLE_APP_STORE_URL";
	public static final String ERROR_OAUTH_KEY = "NowError";
	public static final String TOKEN_OAUTH_KEY = "NowToken";
	
	public static final String memberTemplateViewType = "memberTemplateViewType";
	public static final String memberTemplateViewRemindersEnabled = "memberTemplateViewRemindersEnabled";
	public static final String memberTemplateEventId = "memberTemplateEventId";
	public static final String memberTemplateTemplateId = "memberTemplateTemplateId";
	public static final String memberTemplateTemplateIds = "memberTemplateTemplateIds";
	public final static String memberSendMembers = "memberSendMembers";
	public final static String memberSendCampaign = "memberSendCampaign";


	/**
	 * Three values differ from their field names: webViewType is stored as 'webScreenType',
	 * webViewLoadUrl as 'webScreenLoadUrl', and webViewBackEnabled as 'webViewDisableBack'. Code
	 * that writes and code that reads an entry both have to use these fields rather than literals
	 * built from the field names, or the strings will not match.
	 */
	public static final String webViewPageName = "webViewPageName";
	public static final String webViewResponseFromPageName = "webViewResponseFromPageName";
	public static final String webViewAlertId = "webViewAlertId";
	public static final String webViewTitle = "webViewTitle";
	public static final String webViewFooter = "webViewFooter";
	public static final String webViewType = "webScreenType";
	public static final String webViewBackEnabled = "webViewDisableBack";
	public static final String webViewLoadUrl = "webScreenLoadUrl";
	public static final String webViewCanGoBack = "webViewCanGoBack";
	public static final String webPageViewHtmlStr = "webPageViewHtmlStr";
	
	public static final String TRAINING_PROGRAM_UNLOCK_DISABLED_MESSAGE = "TRAINING_PROGRAM_UNLOCK_DISABLED_MESSAGE";
	public static final String TRAINING_PROGRAM_SELECTED_COUNTRY = "TRAINING_PROGRAM_SELECTED_COUNTRY";
	public static final String TRAINING_PROGRAM_SELECTED_LANGUAGE = "TRAINING_PROGRAM_SELECTED_LANGUAGE";
	public static final String MY_CHALLENGE_SELECTED_COUNTRY = "MY_CHALLENGE_SELECTED_COUNTRY";
	public static final String MY_CHALLENGE_SELECTED_LANGUAGE = "MY_CHALLENGE_SELECTED_LANGUAGE";
	public static final String CAMPAIGN_SELECTED_COUNTRY = "CAMPAIGN_SELECTED_COUNTRY";
	public static final String CAMPAIGN_SELECTED_LANGUAGE = "CAMPAIGN_SELECTED_LANGUAGE";

	/**
	 * The value leaves out the 'STORED_' prefix of the field name.
	 */
	public static final String STORED_SORT_PROSPECT_OPTION_SELECT = "SORT_PROSPECT_OPTION_SELECT";
	public static final String STORED_DEVICE_LANGUAGE_MEDIAS = "STORED_DEVICE_LANGUAGE_MEDIAS";
	public static final String STORED_DEVICE_LANGUAGE_MEDIA_LIST = "STORED_DEVICE_LANGUAGE_MEDIA_LIST";
	public static final String STORED_DEVICE_LANGUAGE_CAMPAIGN = "STORED_DEVICE_LANGUAGE_CAMPAIGN";
	public static final String STORED_DEVICE_LANGUAGE_CHALlENGES = "STORED_DEVICE_LANGUAGE_CHALlENGES";
	public static final String STORED_DEVICE_LANGUAGE_MEDIAS_HOME = "STORED_DEVICE_LANGUAGE_MEDIAS_HOME";

	/**
	 * Unlike the keys above, each of these values ends in an underscore. That underscore is part
	 * of the exact string any lookup must match, so it has to be kept.
	 */
	public static final String MEDIA_SELECTED_COUNTRY_MEDIA_LIST = "MEDIA_SELECTED_COUNTRY_MEDIA_LIST_";
	public static final String MEDIA_SELECTED_LANGUAGE_MEDIA_LIST = "MEDIA_SELECTED_LANGUAGE_MEDIA_LIST_";
	public static final String MEDIA_SELECTED_COUNTRY = "MEDIA_SELECTED_COUNTRY_";
	public static final String MEDIA_SELECTED_LANGUAGE = "MEDIA_SELECTED_LANGUAGE_";
	public static final String MEDIA_SELECTED_COUNTRY_HOME = "MEDIA_SELECTED_COUNTRY_HOME_";
	public static final String MEDIA_SELECTED_LANGUAGE_HOME = "MEDIA_SELECTED_LANGUAGE_HOME_";

	/**
	 * Equals 7/15 to double precision. For example, 1080 multiplied by it gives 504 (1080 × 7 /
	 * 15).
	 */
	public static final double bannerRatio = 0.4666666666666667;
	
	public static final String STORED_LANGUAGE = "STORED_LANGUAGE";
	public static final String SAMPLE_SELECTED_COUNTRY = "SAMPLE_SELECTED_COUNTRY";
	public static final String SAMPLE_SELECTED_LANGUAGE = "SAMPLE_SELECTED_LANGUAGE";
	public final static String DeviceType = "Android";

	// Message Handler Constants
	public final static String MSG_ALERTS_CHANGED_RECEIVE = "MSG_ALERTS_CHANGED_RECEIVE";
	/**
	 * Most of these values repeat their field names exactly; MSG_PDF_FILE_READY is the exception,
	 * with the value 'msgPdfFileReady', so any code that matches on the literal must use that
	 * spelling.
	 */
	public final static String MSG_CONTENT_CHANGED = "MSG_CONTENT_CHANGED";
	public final static String MSG_NEW_BANNER = "MSG_NEW_BANNER";
	public final static String MSG_NEW_BRANDING = "MSG_NEW_BRANDING";
	public final static String MSG_PROFILE_CHANGED = "MSG_PROFILE_CHANGED";
	public final static String MSG_FCM_RECEIVE = "MSG_FCM_RECEIVE";
	/**
	 * This is the platform's own broadcast action for an installed package being replaced, not a
	 * name made up here, so it must stay exactly this string to match the system broadcast.
	 */
	public static final String MSG_APP_UPDATED = "android.intent.action.PACKAGE_REPLACED";
	public final static String MSG_ALERT_DELETE = "MSG_ALERT_DELETE";
	public final static String MSG_ALERT_READ = "MSG_ALERT_READ";
	public final static String MSG_ALERT_ID = "MSG_ALERT_ID";
	public final static String MSG_DOWNLOAD_RECORD = "MSG_DOWNLOAD_RECORD";
	public final static String MSG_WEB_PAGE_REFRESH = "MSG_WEB_PAGE_REFRESH";
	public final static String MSG_PDF_FILE_READY = "msgPdfFileReady";
	public final static String MSG_PDF_LOCATION = "MSG_PDF_LOCATION";
	public final static String MSG_PDF_READY_FILENAME_ARG = "MSG_PDF_READY_FILENAME_ARG";
    public static final String MSG_INSTAGRAM_ACTIVITY_STARTED = "MSG_INSTAGRAM_ACTIVITY_STARTED";
	public static final String MSG_DELETE_DATA_INTENT = "MSG_DELETE_DATA_INTENT";
	public static final String MSG_SUCCESS_TIPS_HTML = "MSG_SUCCESS_TIPS_HTML";
	public static final String MSG_FIRST_TIME_HELP_HTML = "MSG_FIRST_TIME_HELP_HTML";
	public static final String MSG_CHAT_BADGE_CHANGE = "MSG_CHAT_BADGE_CHANGE";
	public static final String MSG_ALERT_BADGE_CHANGE = "MSG_ALERT_BADGE_CHANGE";

	/**
	 * At 12345 this code lies well above every MsgType value below, the largest of which is 166,
	 * so it can never equal one of them.
	 */
	public final static int PICK_CONTACT=12345;
	public final static String highlight = "highlight";
	public final static int HELPER_CALL_STATUS_DEFAULT_DELAY = 10;
	/**
	 * The MsgType codes are not declared in numeric order and skip many numbers. Every value in
	 * this class is distinct, so a new code has to be checked against the whole list, not just its
	 * neighbours.
	 */
	public final static int MsgTypeSamples = 89;
	public final static int MsgTypeSendSample = 91;
	public final static int MsgTypeDailyHeartBeat = 93;
	public final static int MsgVerifyAddress = 96;
	public final static int MsgTypeHelpViewFirstTime = 94;
	public final static int MsgTypeServerLog = 95;
	public static final int MsgTypeGDPR = 146;
	public static final int MsgTypeApiTrainingUpdate = 145;

	public final static int MsgTypeSamplesAlertSendSample = 107;
	public final static int MsgTypeSamplesCancel = 108;
	public final static int MsgTypeSamplesEditInfo = 109;
	public final static int MsgTypeSelfieVideoNew = 100;
	public final static int MsgTypeSelfieVideoDelete = 101;
	public final static int MsgTypeSelfieVideoEdit = 102;
	public final static int MsgTypeSelfieVideoOrder = 103;
    public final static int MsgTypeMemberAskForInfo = 98;
    public final static int MsgTypePaymentInfo = 97;
	public final static int MsgTypeMemberSetReminder = 106;
	public final static int MsgTypeHelper = 14;
	public final static int MsgTypeHelperList = 13;
	public final static int MsgTypeHelperDelete = 15;
	public final static int MsgTypeHelperCallRequest = 16;
	public final static int MsgTypeHelperRequestStatus = 18;
	public final static int MsgTypeAlertList = 19;
	public final static int MsgTypeAlertUpdate = 20;
	public final static int MsgTypeMemberList = 9;
	public final static int MsgTypeMemberHistory = 57;
	public final static int MsgTypeMemberHistoryAdd = 87;
	public final static int MsgTypeMemberHistoryDelete = 88;
	public final static int MsgTypeEventAttend = 22;
	public final static int MsgTypeEULAUpdateAccept = 62;
	public final static int MsgTypeMemberDelete = 63;
	public final static int MsgTypeMemberModify = 42;
	public final static int MsgTypeLogin = 26;
	public final static int MsgTypeActivate = 1;
	public final static int MsgTypeEventList = 11;
	public final static int MsgTypeEventModify = 23;
	public final static int MsgTypeEventDelete = 31;
	public final static int MsgTypeEventInvitees = 33;
	public final static int MsgTypeEventInvite = 32;
	public final static int MsgTypeProfileFields = 24;
	public final static int MsgTypeIdToName = 36;
	public final static int MsgTypeForgotPassword = 43;
	public final static int MsgTypeSmsReceipt = 60;
	public final static int MsgTypePushData = 6;
	public final static int MsgTypeRetrieveAlert = 8;
	public final static int MsgTypeRetrieveAlertReceipt = 35;
	public final static int MsgTypeRetrieveAlertBackground = 30;
	public static final int MsgTypeInvite = 5;
	public static final int MsgTypeWebPage = 41;
	public final static int MsgTypeNewEvent = 12;
	public static final int MsgTypeAddContactsProspects = 10;
	public final static int MsgTypeMedias = 72;
	public static final int MsgTypeMediasList = 112;
	public final static int MsgTypeVendotiShareCorporateVideo = 113;
	public static final int MsgTypeChatMembers = 114;
	public final static int MsgTypeHomeCards = 115;
	public static final int MsgTypeChangeHost = 116;
	public final static int MsgTypeContactUs = 117;
	public final static int MsgTypeContactUsSend = 118;
	public final static int MsgTypeAddMembersChat = 119;
	public final static int MsgTypeGetMemberChat = 121;
	public final static int MsgTypeDeleteGroupChat = 122;
	public final static int MsgTypeProfileUpdate = 120;
	public final static int MsgTypeChatPermission = 123;
	public final static int MsgTypeRemoveMemberGroupChat = 124;
	public final static int MsgTypeCountry = 73;
	public final static int MsgTypeUpgrade = 70;
	public static final int MsgTypeTemplatePreview = 45;
	public static final int MsgTypeMediaRecord = 152;
	public final static int MsgTypeAddMedia = 150;
	public final static int MsgTypeRemoveMedia = 151;
	public static final int MsgTypeTrainingProgram = 134;
	public static final int MsgTypeMyChallenge = 155;
	public static final int MsgTypeMyChallengeDetail = 158;
	public static final int MsgTypeAddTag = 159;
	public static final int MsgTypeDeleteTag = 160;
	public static final int MsgTypeListCampaign = 161;
	public static final int MsgTypeTimeLineCampaign = 162;
	public static final int MsgTypeGetProspectDetail = 164;
	public static final int MsgTypeGetNotificationSettings = 165;
	public static final int MsgTypeDeleteProspectFromCampaign = 166;

	/**
	 * Declared apart from the main list, but 147 and 148 still fall between values used above (146
	 * and 150), so the same uniqueness check applies.
	 */
	public final static int MsgTypeGetServersByUser = 147;
	public static final int MsgTypeDemoSampleMessageSequence = 148;

    /**
     * These labels are upper case and some contain spaces. String.equals is case- and
     * space-sensitive, so a mixed-case form such as 'Shake Recipes' would not equal
     * webViewPageNameRecipes.
     */
    public static final String webViewPageNameRecipes = "SHAKE RECIPES";
    public static final String webViewPageNameEnroll = "ENROLL";
    public static final String webViewPageNameShop = "PRODUCTS";
    public static final String webViewPageNameTestimonials = "TESTIMONIALS";
    public static final String webViewPageNameMemberBenefit = "MEMBER BENEFITS";
    public static final String webViewPageNameReport = "REPORTS";
    public static final String webViewPageNameFoodChart = "FOOD CHART";
    public static final String webViewPageNameDailyMealPlanner = "DAILY MEAL PLANNER";
    public static final String webViewPageNameAboutUs = "ABOUT US";
    public static final String webViewPageNameContact = "CONTACT US";
    public static final String webViewPageNameHelp = "VIEWHELP";
	
	/**
	 * The first half ends with a slash and the second begins with one, so text concatenated
	 * between them becomes a single path segment.
	 */
	public final static String youTubeThumbnailURL_1 = "http://img.youtube.com/vi/";
	public final static String youTubeThumbnailURL_2 = "/maxresdefault.jpg";
	public static final String sendToMethodType = "sendToMethodType";
	
	/**
	 * Together with the two tags declared below, these values are 1 to 14 with 7 unused, plus 22.
	 * All fourteen are distinct, so a new tag must avoid every one of them, including 11 and 22.
	 */
	public final static int sendToMethodTypeTextTag = 1;
	public final static int sendToMethodTypeEmailTag = 2;
	public final static int sendToMethodTypeWhatsAppTag = 3;
	public final static int sendToMethodTypeFacebookMessengerTag = 4;
	public final static int sendToMethodTypeLineChatTag = 5;
	public final static int sendToMethodTypeWeChatTag = 6;
	public final static int sendToMethodTypeKakaoTalkTag = 8;
	public final static int sendToMethodTypeGoogleVoiceTag = 9;
	public final static int sendToMethodTypeTelegramTag = 10;
	public final static int sendToMethodTypeViberTag = 12;
	public final static int sendToMethodTypeYahooTag = 13;
	public final static int sendToMethodTypeGmailTag = 14;

	public final static int sendToMethodTypeEmailServerTag = 22;
    /**
     * Named without the sendTo prefix but numbered in the same series, where it takes the 11 left
     * unused between the Telegram and Viber tags.
     */
    public final static int methodTypeInstagramTag = 11;
	
	/**
	 * 24 × 60 × 60 × 1000 = 86400000. The value is 84375 × 1024, so it is exact as a float. For
	 * example, a difference of 172800000 milliseconds divided by it gives 2.0 days.
	 */
	public static final float MILLISECONDS_IN_DAY = 86400000;
	/**
	 * At -1 it cannot equal any MsgType code above, since all of those are positive.
	 */
	public static final int EVENTLIST_MSG_NOT_SET = -1;
	/**
	 * Multiplying a distance in kilometres by this factor gives miles: 10 km × 0.621371 ≈ 6.21
	 * miles. Dividing a mile figure by it goes the other way.
	 */
	public static final float KILOMETERS_IN_MILES = (float) 0.621371;
	public static final int eventViewMonthViewId = 0x7FFFFFF9;

	/**
	 * Unlike app_privacy_link, these are plain '@' tokens rather than format specifiers, so
	 * String.format leaves them untouched; they can only be replaced by plain text substitution.
	 */
	public static final String webFieldPrivacyPoliceAppName = "@CLIENT_NAME";
	public static final String webFieldPrivacyPoliceCountry = "@COUNTRY";
	public static final String webFieldPrivacyPoliceLanguage = "@LANGUAGE";

	public static final String DRIP_CAMPAIGN = "DRIP_CAMPAIGN";
	public static final String HOURLY_SERVER_LOG = "HOURLY_SERVER_LOG";
	public static final String VERSION_DATABASE_NAME = "VERSION_DATABASE_NAME";
	public static final String APP_VERSION_NAME = "APP_VERSION_NAME";
	public static final String VERSION_STRING_EXTENDED = "VERSION_STRING_EXTENDED";
}
