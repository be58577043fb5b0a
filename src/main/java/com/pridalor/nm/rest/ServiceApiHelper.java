package com.pridalor.nm.rest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.model.rest.response.EventDeleteResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperIdToNameResponse;
import com.pridalor.nm.model.rest.response.HelperListResponse;
import com.pridalor.nm.model.rest.response.HelperRequestResponse;
import com.pridalor.nm.model.rest.response.HelperRequestStatusResponse;
import com.pridalor.nm.model.rest.response.MemberHistoriesResponse;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.model.rest.response.MemberUpdatedHistoriesResponse;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.model.rest.response.PaymentInfoResponse;
import com.pridalor.nm.model.rest.response.VerifyAddressResponse;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.SuccessTipsUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance carries one request at a time. Every enqueue overwrites the callback, request and
 * flags, and retries live on the instance.
 */
public class ServiceApiHelper {

    private static final int NUMBER_OF_RETRIES = 6;
    private static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    private static final int MILLISECONDS_DELAY = 5000;
    private CacheHelper cacheHelper;
    private CallBack callBack;
    private RequestObject requestObject;
    private Context context;
    private boolean showProgress;
    /**
     * This is reset to 0 when retries are exhausted or a cached copy ends the resend cycle.
     */
    private int retries = 0;
    private boolean enableErrorAlerts = true;
    /**
     * 0 means the last failure had no HTTP reply. putResendJson then adds no Resend block.
     */
    private int httpStatusCode = 0;
    private String errorStr = "";
    private boolean shouldUseCacheKey = true;
    private boolean enableCache;
    private Call<JsonObject> callApi;

    private ServiceApiHelper(Context context) {
        this.context = context;
        cacheHelper = CacheHelper.getInstance(context);
    }

    public static ServiceApiHelper getInstance(Context context) {
        return new ServiceApiHelper(context);
    }

    /**
     * This affects only the caching enqueue overload. When false it skips the CacheKey lookup, but
     * responses are still saved when enableCache is set.
     */
    public void shouldUseCacheKey(boolean use) {
        shouldUseCacheKey = use;
    }

    public boolean isExecuted() {
        return (callApi != null && callApi.isExecuted());
    }

    /**
     * This overload leaves enableCache as it was, which is false on a new instance.
     */
    public void enqueue(RequestObject requestObjectNew,
                        boolean progress,
                        CallBack callBack) {
        this.callBack = callBack;
        this.showProgress = progress;
        this.requestObject = requestObjectNew;
        if (showProgress) Lib.ShowProgress(context);
        makeTheCall();
    }

    public void enableErrorAlerts(boolean val) {
        enableErrorAlerts = val;
    }

    public void enqueue(RequestObject requestObjectNew,
                        boolean progress,
                        CallBack callBack,
                        boolean enableCache) {
        this.callBack = callBack;
        this.showProgress = progress;
        this.requestObject = requestObjectNew;
        this.enableCache = enableCache;
        if (showProgress) Lib.ShowProgress(context);
        // A cached entry's CacheKey is written into pridaLorApi.Message before sending. Every
        // branch sends the request exactly once, so a missing entry or malformed JSON just sends
        // without a key.
        if (enableCache && shouldUseCacheKey) {
            String subTypeKey = null;
            // Subtype 0 means "no subtype": the key part is null. saveInCache uses the same rule,
            // so stored and looked-up entries line up.
            if (requestObject.getMessageSubType() != 0)
                subTypeKey = Integer.toString(requestObject.getMessageSubType());
            cacheHelper.getJsonFromCache(Integer.toString(requestObject.getMessageType()), subTypeKey, object -> {
                if (object != null) {
                    try {
                        String cacheKey = object.getString("CacheKey");
                        JSONObject jsonObjectHeader = requestObject.getJsonObjectHeader();
                        JSONObject jsonObject = jsonObjectHeader.getJSONObject("pridaLorApi");
                        jsonObject = jsonObject.getJSONObject("Message");
                        jsonObject.put("CacheKey", cacheKey);
                        makeTheCall();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        makeTheCall();
                    }
                } else {
                    makeTheCall();
                }
            });
        } else makeTheCall();
    }

    private void makeTheCall() {
        try {
            final ServiceApiInterface apiService = ServiceClient.getClient().create(ServiceApiInterface.class);

            RequestBody body;
            body = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8),
                    requestObject.getJsonObjectHeader().toString());
            callApi = apiService.getMessage(Branding.apiDistro.replace("/", ""), body);
            // A Retrofit Call can be executed only once. The clone is the call that is enqueued,
            // checked by isExecuted() and cancelled by stopCall().
            callApi = callApi.clone();
            callApi.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        httpStatusCode = response.code();
                        int status;
                        String text;
                        int useCache = -1;
                        // This only means an HTTP 2xx status. Application success is
                        // Response.Status == 1; a missing Status counts as -1, a failure.
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String jsonInString = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonInString);
                            jsonObject = jsonObject.getJSONObject("pridaLorApi");
                            jsonObject = jsonObject.getJSONObject("Response");

                            status = jsonObject.has("Status") ? jsonObject.getInt("Status")
                                    : -1;
                            text = LocStringUtil.getString(context, R.string.ERROR_MSG);
                            if (jsonObject.has("Text")) text = jsonObject.getString("Text");
                            if (jsonObject.has("UseCache")) useCache = jsonObject.getInt("UseCache");

                            // Server-pushed settings are applied from every HTTP-successful
                            // response, whatever its Status, before progress is removed. If this
                            // throws, the outer catch reports the exception message and the
                            // response is not parsed.
                            lookForKeys(jsonObject);

                            if (showProgress) Lib.RemoveProgress();

                            if (status == 1) {
                                parseResponse(jsonObject, useCache);
                            } else {
                                // A Status other than 1 on message type 36 always shows the helper
                                // alert, even when error alerts are disabled, and never calls
                                // back. For other types the callback gets onMsgFailure only when
                                // alerts are disabled. An alert and a failure callback never both
                                // happen.
                                if (requestObject.getMessageType() == Constants.MsgTypeIdToName) {
                                    // The dialog is skipped while the hosting Activity is
                                    // finishing. Non-Activity contexts still try to show it.
                                    if (!(context instanceof Activity) || !((Activity) context).isFinishing())
                                        Lib.ShowSimpleAlertDialog(context,
                                                LocStringUtil.getString(context, R.string.THREEWAYCALL_ADD_HELPER_LBL_TAG),
                                                text,
                                                LocStringUtil.getString(context, R.string.OK_LBL_TAG));
                                } else if (enableErrorAlerts) {
                                    if (!(context instanceof Activity) || !((Activity) context).isFinishing())
                                        Lib.ShowSimpleAlertDialog(context,
                                                LocStringUtil.getString(context, R.string.ERROR_LBL_TAG),
                                                text,
                                                LocStringUtil.getString(context, R.string.OK_LBL_TAG));
                                } else if (callBack != null) callBack.onMsgFailure(text);
                            }
                        } else {
                            // A non-2xx HTTP reply on message type 26 fails at once with an empty
                            // message and is never resent. Every other type keeps the HTTP reason
                            // phrase for the Resend block.
                            if (requestObject.getMessageType() == Constants.MsgTypeLogin) {
                                if (callBack != null)
                                    callBack.onMsgFailure("");
                            } else {
                                errorStr = response.raw().message();
                                doRetries();
                            }
                        }
                    } catch (Exception ex) {
                        httpStatusCode = 0;
                        errorStr = "";
                        if (callBack != null) callBack.onMsgFailure(ex.getMessage());
                        if (callApi != null) callApi.cancel();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    httpStatusCode = 0;
                    errorStr = "";
                    doRetries();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            httpStatusCode = 0;
            errorStr = "";
            if (callBack != null) callBack.onMsgFailure(ex.getMessage());
            if (callApi != null) callApi.cancel();
        }

    }

    private void parseResponse(JSONObject jsonObject, int useCache) {
        try {
            Gson gson = new Gson();

            switch (requestObject.getMessageType()) {
                case Constants.MsgTypeAlertList:
                case Constants.MsgTypeAlertUpdate:
                    try {
                        // The server may send the count as a possibly blank string. It is
                        // normalised to an int before Gson maps it, e.g. " 4 " becomes 4 and ""
                        // becomes 0. If parsing fails, the field is left as received.
                        if (jsonObject.has("UnreadAlertCount")) {
                            int unreadAlertCount = 0;
                            if (jsonObject.get("UnreadAlertCount") instanceof String) {
                                String count = jsonObject.getString("UnreadAlertCount").trim();
                                if (!count.isEmpty())
                                    unreadAlertCount = Integer.parseInt(count);
                            } else
                                unreadAlertCount = jsonObject.getInt("UnreadAlertCount");
                            jsonObject.put("UnreadAlertCount", unreadAlertCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AlertsResponse alertsResponse = gson.fromJson(jsonObject.toString(), AlertsResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(alertsResponse);
                    }
                    break;
                case Constants.MsgTypeMemberList:
                case Constants.MsgTypeEventInvitees:
                    MembersResponse membersResponse = gson.fromJson(jsonObject.toString(), MembersResponse.class);
                    // Only the presence of Campaign is kept. The parsed value is replaced by a new
                    // CampaignItem, or by null when absent.
                    if (jsonObject.has("Campaign")) membersResponse.setCampaign(new CampaignItem());
                    else membersResponse.setCampaign(null);
                    if (callBack != null) {
                        callBack.onMsgReceive(membersResponse);
                    }
                    break;
                case Constants.MsgTypeEventList:
                    EventsListResponse eventsListResponse = gson.fromJson(jsonObject.toString(), EventsListResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(eventsListResponse);
                    }
                    break;
                case Constants.MsgTypeGetProspectDetail:
                    // A string Campaign is swapped for an empty object, because Gson cannot read a
                    // string where the response class expects an object.
                    if (jsonObject.has("Member") && jsonObject.getJSONObject("Member").has("Campaign") &&
                            (jsonObject.getJSONObject("Member").get("Campaign") instanceof String)) {
                        jsonObject.getJSONObject("Member").put("Campaign", new JSONObject());
                    }
                    MemberResponse memberResponse = gson.fromJson(jsonObject.toString(), MemberResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(memberResponse);
                    }
                    break;
                case Constants.MsgTypeHelperCallRequest:
                    HelperRequestResponse helperRequestResponse = gson.fromJson(jsonObject.toString(), HelperRequestResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(helperRequestResponse);
                    }
                    break;
                case Constants.MsgTypeHelperList:
                    HelperListResponse helperListResponse = gson.fromJson(jsonObject.toString(), HelperListResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(helperListResponse);
                    }
                    break;
                case Constants.MsgTypeHelper:
                    HelperAddResponse helperAddResponse = gson.fromJson(jsonObject.toString(), HelperAddResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(helperAddResponse);
                    }
                    break;
                case Constants.MsgTypeHelperRequestStatus:
                    HelperRequestStatusResponse helperRequestStatusResponse = gson.fromJson(jsonObject.toString(), HelperRequestStatusResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(helperRequestStatusResponse);
                    }
                    break;
                case Constants.MsgTypeNewEvent:
                case Constants.MsgTypeEventAttend:
                case Constants.MsgTypeEventModify:
                    EventCreateAttendResponse createAttendResponse = gson.fromJson(jsonObject.toString(), EventCreateAttendResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(createAttendResponse);
                    }
                    break;
                case 97:
                    PaymentInfoResponse paymentInfoResponse = gson.fromJson(jsonObject.toString(), PaymentInfoResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(paymentInfoResponse);
                    }
                    break;
                case Constants.MsgTypeEventDelete:
                    EventDeleteResponse eventDeleteResponse = gson.fromJson(jsonObject.toString(), EventDeleteResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(eventDeleteResponse);
                    }
                    break;
                case Constants.MsgTypeIdToName:
                    HelperIdToNameResponse helperIdToNameResponse = gson.fromJson(jsonObject.toString(), HelperIdToNameResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(helperIdToNameResponse);
                    }
                    break;
                case Constants.MsgTypeMemberHistoryAdd:
                case Constants.MsgTypeMemberHistoryDelete:
                    MemberUpdatedHistoriesResponse memberUpdatedHistoriesResponse = gson.fromJson(jsonObject.toString(), MemberUpdatedHistoriesResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(memberUpdatedHistoriesResponse);
                    }
                    break;
                case Constants.MsgTypeMemberHistory:
                    MemberHistoriesResponse memberHistoriesResponse = gson.fromJson(jsonObject.toString(), MemberHistoriesResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(memberHistoriesResponse);
                    }
                    break;
                case 96:
                    VerifyAddressResponse verifyAddressResponse = gson.fromJson(jsonObject.toString(), VerifyAddressResponse.class);
                    if (callBack != null) {
                        callBack.onMsgReceive(verifyAddressResponse);
                    }
                    break;
                default:
                    if (jsonObject != null) {
                        verifyIfCacheResponse(jsonObject, useCache);
                    } else {
                        if (callBack != null) {
                            callBack.onMsgFailure(null);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            if (callBack != null) {
                callBack.onMsgFailure(ex.getMessage());
            }
        }
    }

    /**
     * Only the default switch branch gets here. With caching on, UseCache 0 or any unknown value
     * is reported as a failure with a null message. UseCache 1 makes no callback at all. A missing
     * UseCache (-1) saves the response and delivers it. With caching off the raw JSON is always
     * delivered.
     */
    private void verifyIfCacheResponse(JSONObject jsonObject, int useCache) {
        try {
            if (enableCache) {
                switch (useCache) {
                    case 0:
                        if (callBack != null) {
                            callBack.onMsgFailure(null);
                        }
                        break;
                    case 1:
                        break;
                    case -1:
                        saveInCache(jsonObject);
                        if (callBack != null) {
                            callBack.onMsgReceive(jsonObject);
                        }
                        break;
                    default:
                        if (callBack != null) {
                            callBack.onMsgFailure(null);
                        }
                        break;
                }
            } else if (callBack != null) {
                callBack.onMsgReceive(jsonObject);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onMsgFailure(e.getMessage());
            }
        }
    }

    /**
     * The key is the message type, plus the subtype as a string, or null when the subtype is 0.
     */
    private void saveInCache(JSONObject jsonObject) {
        String subTypeKey = null;
        if (requestObject.getMessageSubType() != 0)
            subTypeKey = Integer.toString(requestObject.getMessageSubType());
        cacheHelper.saveJsonToCache(jsonObject, Integer.toString(requestObject.getMessageType()), subTypeKey);
    }

    /**
     * Does nothing until a call has been enqueued. Afterwards the callback and context are
     * cleared, so no callback is delivered through this instance.
     */
    public void stopCall() {
        if (callApi != null && callApi.isExecuted()) {
            callApi.cancel();
            callBack = null;
            callApi = null;
            context = null;
        }
    }

    /**
     * Resend path. Message types listed in Globals.doNotResendMsg fail at once with the generic
     * error text. If a cached copy exists, the call is dropped and no callback fires. Otherwise
     * the call is retried after MILLISECONDS_DELAY, up to NUMBER_OF_RETRIES times.
     */
    private void doRetries() {
        Integer msgType = requestObject.getMessageType();
        if (Globals.doNotResendMsg != null && Globals.doNotResendMsg.contains(msgType)) {
            httpStatusCode = 0;
            errorStr = "";
            if (callBack != null) {
                callBack.onMsgFailure(
                        LocStringUtil.getString(context, R.string.ERROR_MSG));
            }
            if (callApi != null) callApi.cancel();
            return;
        }
        if (!cacheHelper.isCached(Integer.toString(requestObject.getMessageType()), Integer.toString(requestObject.getMessageSubType()))) {
            // Handler() binds to the calling thread's Looper. Retrofit on Android delivers
            // callbacks on the main thread, so the delayed resend runs there.
            Handler h = new Handler();
            h.postDelayed(() -> {
                // Each check waits 5000 ms first, including the one that gives up. One original
                // call plus 6 resends means 7 waits, about 35 s, before onHttpFailure is called.
                // retries is reset so the instance can be enqueued again.
                if (retries < NUMBER_OF_RETRIES) {
                    if (showProgress) Lib.ShowProgress(context);
                    // retries is incremented before putResendJson, so the first resend reports
                    // Count "1" and the last reports "6".
                    retries++;
                    putResendJson();
                    makeTheCall();
                } else {
                    retries = 0;
                    if (showProgress) Lib.RemoveProgress();
                    if (callBack != null) {
                        callBack.onHttpFailure();
                    }
                }
            }, MILLISECONDS_DELAY);
        } else {
            retries = 0;
            if (showProgress) Lib.RemoveProgress();
            if (callApi != null) callApi.cancel();
        }
    }

    /**
     * Adds pridaLorApi.Id.Resend, with every value as a string, e.g.
     * {"Count":"2","HttpErrorNumber":"503","HttpErrorText":"Service Unavailable"}. This happens
     * only when the last failure had an HTTP status. Transport failures set httpStatusCode to 0,
     * so no block is added for them. A header without Id is resent unchanged.
     */
    private void putResendJson() {
        if (httpStatusCode != 0) {
            try {
                JSONObject jsonObjectHeader = requestObject.getJsonObjectHeader();
                JSONObject jsonObject = jsonObjectHeader.getJSONObject("pridaLorApi");
                JSONObject jsonId = jsonObject.getJSONObject("Id");
                JSONObject ereso = new JSONObject();
                ereso.put("Count", Integer.toString(retries));
                ereso.put("HttpErrorNumber", Integer.toString(httpStatusCode));
                ereso.put("HttpErrorText", errorStr);
                jsonId.put("Resend", ereso);
                jsonObject.put("Id", jsonId);
                jsonObjectHeader.put("pridaLorApi", jsonObject);
                requestObject.setJsonObjectHeader(jsonObjectHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void lookForKeys(JSONObject response) throws Exception {
        final SharedPreferences prefs = context.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        boolean newBanner = false, newBranding = false;
        final SharedPreferences.Editor editor = prefs.edit();

        if (response.has("Branding")) {
            JSONObject branding = response.getJSONObject("Branding");
            // Branding is re-applied only when it differs. The saved JSON takes ApiHostRelease
            // from serverApiHostRelease116 when that is set, and that host also becomes live.
            // Otherwise it takes the current host when it contains "staging" or "prod-clone".
            if (!Branding.areBrandingEqual(context, branding)) {
                Branding.initWithJson(context, branding);
                if (Globals.serverApiHostRelease116 != null) {
                    branding.put("ApiHostRelease", Globals.serverApiHostRelease116);
                    Branding.apiHostRelease = Globals.serverApiHostRelease116;
                    Branding.hostStr = Globals.serverApiHostRelease116;
                } else if (Branding.apiHostRelease.contains("staging") || Branding.apiHostRelease.contains("prod-clone")) {
                    branding.put("ApiHostRelease", Branding.apiHostRelease);
                }

                editor.putString("SharedPreferenceBranding", branding.toString());
                newBranding = true;
            }
            // BrandingId is stored even when the branding itself is unchanged.
            if (branding.has("BrandingId")) {
                Globals.setBrandingId(context, branding.getString("BrandingId"));
            }
        }
        // BannerSizes wins over Banners, and only BannerSizes goes through size verification. A
        // literal "null" string is ignored. The value is stored when it differs from either the
        // in-memory copy or the saved copy. Message type 93 never raises the new-banner broadcast.
        if (response.has("BannerSizes") || response.has("Banners")) {
            boolean useBannerSizes = false;
            String bannerSizes = null;
            if (response.has("BannerSizes")) {
                bannerSizes = response.getString("BannerSizes");
                useBannerSizes = true;
            } else if (response.has("Banners")) {
                bannerSizes = response.getString("Banners");
            }
            String previousBannerArrayStr = prefs.getString("SharedPreferenceBannerArrayStr", "");
            if (bannerSizes != null && !bannerSizes.equals("null") && (!Globals.bannersArrayStr.equals(bannerSizes) || !previousBannerArrayStr.equals(bannerSizes))) {
                Globals.bannersArrayStr = bannerSizes;
                editor.putString("SharedPreferenceBannerArrayStr", Globals.bannersArrayStr);
                // This apply() also commits anything put on the editor before it, such as the
                // branding JSON.
                editor.apply();
                if (useBannerSizes) Banner.verifyBannersSizes(context, bannerSizes);
                else Globals.setVerifiedBannersArrayStr(context, null);
                if (requestObject.getMessageType() != Constants.MsgTypeDailyHeartBeat) newBanner = true;
            }
        }
        // At most one broadcast is sent; a branding change takes precedence over a banner change.
        if (newBranding) {
            Intent intent = new Intent("MSG_NEW_BRANDING");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (newBanner) {
            Intent intent = new Intent("MSG_NEW_BANNER");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (response.has("BannerId")) Globals.setBannerId(context, response.getString("BannerId"));

        // This is reset to false on every response that lacks the key or carries anything but "1".
        Globals.continuousLoop = response.has("VideoContinuousLoop") && response.getString("VideoContinuousLoop").equals("1");

        // UnreadAlertCount takes precedence over UnreadCount. A blank or unparsable value is
        // stored as "0", e.g. " 7 " gives "7" and "" gives "0".
        if (response.has("UnreadAlertCount")) {
            int count = 0;
            try {
                if (!(response.get("UnreadAlertCount") instanceof String))
                    count = response.getInt("UnreadAlertCount");
                else {
                    String countStr = response.getString("UnreadAlertCount").trim();
                    if (!countStr.isEmpty())
                        count = Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Globals.setUnreadAlertCount(context, String.valueOf(count));
        }
        else if (response.has("UnreadCount")) {
            int count = 0;
            try {
                if (!(response.get("UnreadCount") instanceof String))
                    count = response.getInt("UnreadCount");
                else {
                    String countStr = response.getString("UnreadCount").trim();
                    if (!countStr.isEmpty())
                        count = Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Globals.setUnreadAlertCount(context, String.valueOf(count));
        }

        if (response.has("UserProfilePicture")) {
            Globals.userProfilePicture = response.getString("UserProfilePicture");
            editor.putString("UserProfilePicture", Globals.userProfilePicture);
        }
        if (response.has("AwsConfiguration")) {
            JSONObject awsConfig = response.getJSONObject("AwsConfiguration");

            String cognitoPoolId = "", cognitoPoolRegion = "", bucketName = "", bucketRegion = "";
            if (awsConfig.has("CognitoPoolID")) {
                cognitoPoolId = awsConfig.getString("CognitoPoolID");
            }
            if (awsConfig.has("CognitoPoolRegion")) {
                cognitoPoolRegion = awsConfig.getString("CognitoPoolRegion");
            }
            if (awsConfig.has("BucketName")) {
                bucketName = awsConfig.getString("BucketName");
            }
            if (awsConfig.has("BucketRegion")) {
                bucketRegion = awsConfig.getString("BucketRegion");
            }
            Globals.setAWSConfiguration(context, cognitoPoolId, cognitoPoolRegion, bucketName, bucketRegion);
        }
        if (response.has("SHARED_METHOD_SEQUENCE")) {
            Globals.setMethodsSequence(response.getJSONArray("SHARED_METHOD_SEQUENCE"));
        }

        if (response.has("GoogleAppStoreUrl")) {
            Globals.setGoogleAppStoreUrl(context, response.getString("GoogleAppStoreUrl"));
        }

        if (response.has("UpgradeNeeded")) {
            int upgradeNeeded = response.getInt("UpgradeNeeded");
            String upgradeMsg = null;
            if (response.has("UpgradeMessage"))
                upgradeMsg = response.getString("UpgradeMessage");
            if (!(context instanceof Activity) || !((Activity) context).isFinishing())
                Lib.upgradeApp(context, upgradeNeeded, upgradeMsg);
        }

        if (response.has("HelpBitmap")) {
            String helpBitmap = response.getString("HelpBitmap");
            if (!helpBitmap.equals(Globals.helpBitArray)) {
                Globals.helpBitArray = helpBitmap;
                editor.putString("SharedPreferenceHelpBitArrayStr", Globals.helpBitArray);
            }
        }

        // SuccessTipsHtml takes precedence over FirstTimeViewHelpHtml. One FULL_SCREEN_HTML
        // broadcast carries the html under an extra named after the source.
        if (response.has("SuccessTipsHtml") || response.has("FirstTimeViewHelpHtml")) {
            String html;
            String broadCastString;
            if (response.has("SuccessTipsHtml")) {
                html = response.getString("SuccessTipsHtml");
                broadCastString = "MSG_SUCCESS_TIPS_HTML";
            } else {
                html = response.getString("FirstTimeViewHelpHtml");
                broadCastString = "MSG_FIRST_TIME_HELP_HTML";
            }
            Intent intent = new Intent("FULL_SCREEN_HTML");
            intent.putExtra(broadCastString, html);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (requestObject.getMessageType() == Constants.MsgTypeDailyHeartBeat) {
            SuccessTipsUtil.tipHasBeenDisplayed(context);
        }
        if (response.has("MaxDurationSinceLastLocationSec")) {
            Globals.maxDurationSinceLastLocationSec = response.getInt("MaxDurationSinceLastLocationSec");
            editor.putInt("GetLocationDurationDefaultInSecStr",
                    Globals.maxDurationSinceLastLocationSec);
        }
        // These retry settings are written only when they differ from the in-memory values.
        if (response.has("MaxConnectAllowRetryWithoutCancelCnt")) {
            int maxConnectAllowRetryWithoutCancelCnt = response.getInt("MaxConnectAllowRetryWithoutCancelCnt");
            if (maxConnectAllowRetryWithoutCancelCnt != Globals.maxConnectAllowRetryWithoutCancelCnt) {
                Globals.maxConnectAllowRetryWithoutCancelCnt = maxConnectAllowRetryWithoutCancelCnt;
                editor.putInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt",
                        Globals.maxConnectAllowRetryWithoutCancelCnt);
            }
        }
        if (response.has("MaxConnectTotalRetryCnt")) {
            int maxConnectTotalRetryCnt = response.getInt("MaxConnectTotalRetryCnt");
            if (maxConnectTotalRetryCnt != Globals.maxConnectTotalRetryCnt) {
                Globals.maxConnectTotalRetryCnt = maxConnectTotalRetryCnt;
                editor.putInt("SharedPreferencesMaxConnectTotalRetryCnt",
                        Globals.maxConnectTotalRetryCnt);
            }
        }
        if (response.has("ConnectRetryWaitSec")) {
            int connectRetryWaitSec = response.getInt("ConnectRetryWaitSec");
            if (connectRetryWaitSec != Globals.connectRetryWaitSec) {
                Globals.connectRetryWaitSec = connectRetryWaitSec;
                editor.putInt("SharedPreferencesConnectRetryWaitSec",
                        Globals.connectRetryWaitSec);
            }
        }
        if (response.has("MaxTimeWaitForLocationServicesSec")) {
            Globals.maxTimeWaitForlocationServicesSec = response.getInt("MaxTimeWaitForLocationServicesSec");
            editor.putInt("MaxTimeWaitForLocationServicesSec",
                    Globals.maxTimeWaitForlocationServicesSec);
        }

        if (response.has("AlertPollingTimeOutInMs")) {
            long pollingTimeOutMs = response.getInt("AlertPollingTimeOutInMs");
            if (pollingTimeOutMs != Globals.alertPollingTimeOutInMs) {
                Globals.alertPollingTimeOutInMs = pollingTimeOutMs;
                editor.putLong("SharedPreferencesAlertPollingTimeOut", Globals.alertPollingTimeOutInMs);
            }
        }

        // Any non-zero value enables server enrollment.
        if (response.has("EnrolLByServer")) {
            int enroll = response.getInt("EnrolLByServer");
            LogU.i("enrollByServer", response.toString());
            LogU.i("enrollByServer", "" + enroll);
            Globals.enrollByServerB = enroll != 0;
            editor.putBoolean("SharedPreferenceEnrollByServer", Globals.enrollByServerB);
        }

        // A role change from any role other than NONE ends the process. With AppModeMsg it waits
        // for OK on a dialog; without it, it ends at once. A change from NONE is only stored.
        if (response.has("AppMode")) {

            Types.RoleType newRole = Types.RoleType.of(response.getInt("AppMode"));

            if (newRole != Globals.appMode) {
                Types.RoleType oldRole = Globals.appMode;
                Globals.appMode = newRole;
                editor.putInt("AppMode", Globals.appMode.getValue());

                if (oldRole != Types.RoleType.NONE) {
                    // On the dialog path this method keeps running, so the final apply() commits
                    // before the user taps OK.
                    if (response.has("AppModeMsg")) {

                        String message = response.getString("AppModeMsg");
                        if (!(context instanceof Activity) || !((Activity) context).isFinishing())
                            Lib.ShowAlertDialog(context,
                                    "",
                                    message,
                                    LocStringUtil.getString(context, R.string.OK_LBL_TAG),
                                    new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View view) {
                                            // This relies on the button view's tag holding the
                                            // Dialog to cancel.
                                            Dialog dialog = (Dialog) view.getTag();
                                            dialog.cancel();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(1);
                                        }
                                    });
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }
            }
        }

        // Both keys must be present; one without the other is ignored.
        if (response.has("QuickVideoId") && response.has("QuickVideoVideoId")) {
            Globals.quickVideoId = response.getString("QuickVideoId");
            Globals.quickVideoVideoId = response.getInt("QuickVideoVideoId");

            editor.putString("QuickVideoId", Globals.quickVideoId);
            editor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
        }

        // Only the presence of these keys matters; their values are ignored.
        if (response.has("DELETE_MY_DATA")) {
            Intent intent = new Intent("MSG_DELETE_DATA_INTENT");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (response.has("CLEAR_IMAGE_CACHE")) {
            NmApplication.getPicassoCache().clear();
        }

        if (response.has("VERSION_STRING_EXTENDED")) {
            Globals.VERSION_STRING_EXTENDED = response.getString("VERSION_STRING_EXTENDED");
            editor.putString("VERSION_STRING_EXTENDED",
                    Globals.VERSION_STRING_EXTENDED);
        }

        if (response.has("VERSION_DATABASE_NAME")) {
            Globals.VERSION_DATABASE_NAME = response.getString("VERSION_DATABASE_NAME");
            editor.putString("VERSION_DATABASE_NAME",
                    Globals.VERSION_DATABASE_NAME);
        }

        if (response.has("MobileAppPackageNames")) {
            Globals.saveAppPackageNames(context, response.getJSONObject("MobileAppPackageNames"));
        }

        // Installed apps are sent only when the value is 1 and UserId is present. userId is set
        // before the send.
        if (response.has("SendAllInstalledApps") && response.has("UserId")) {
            int sendAllInstalledApps = response.getInt("SendAllInstalledApps");
            if (sendAllInstalledApps == 1) {
                Globals.userId = response.getInt("UserId");

                Lib.sendInstalledApps(context);
            }
        }

        // One apply() commits the remaining edits. If an earlier line throws, edits put after the
        // banner apply() are dropped. Edits put before that apply(), such as branding, were
        // already committed.
        editor.apply();
    }

    /**
     * onMsgReceive gets a typed response for mapped message types, otherwise the raw JSONObject.
     * onMsgFailure's message may be null, empty, server text or an exception message.
     * onHttpFailure fires only after all resends fail.
     */
    public interface CallBack<T> {
        void onMsgReceive(T jsonObject);

        void onMsgFailure(String msg);

        void onHttpFailure();
    }
}
