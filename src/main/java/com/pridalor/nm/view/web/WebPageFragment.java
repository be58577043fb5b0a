/*
 * Hosts a web view whose content is chosen from the fragment arguments: a direct URL, an HTML
 * string, a named page fetched through the hosting StartupActivity (or taken from a cached JSON
 * response), or an alert fetched by id through ServiceApiHelper. Page and alert responses arrive
 * in onGetWebPageResult and onDisplayAlert, which set loadUrl or loadHtml and call doLoad to
 * display them. File inputs in the page open a system content picker; onActivityResult copies a
 * content URI into a cache file and hands it back through the stored WebView callback. Camera and
 * microphone requests from the page are granted once both runtime permissions are held. A local
 * refresh broadcast re-fetches the named page, and onDestroyView unregisters it, stops pending
 * service calls and drops every held reference.
 */
package com.pridalor.nm.view.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.model.message.RetrieveAlertReceiptMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.commons.custom.CustomClientWebView;
import com.pridalor.nm.view.web.listener.SelfieMediaListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment built on ExtFragment; parentView, pendingPop, onProgress, onReady, changeTitleToolbar
 * and shouldHideBottomToolbar are inherited from that base class.
 */
public class WebPageFragment extends ExtFragment {

    /**
     * Passed to the host activity's startActivityForResult in openDefaultChooser and matched in
     * onActivityResult to recognise the picker's result.
     */
    private final int FILE_CHOOSER_REQUEST_CODE = 1001;

    private CustomClientWebView webView;

    private FragmentActivity activity;

    private BroadcastReceiver onPageRefresh;
    public String titleStr = null;

    /**
     * Pending WebView file-chooser callback, stored in onShowFileChooser and answered in
     * onActivityResult or handleResultAboveLollipop; once onShowFileChooser returns true, WebView
     * expects the callback to receive a value, null meaning no file.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Service helpers are kept in fields so that onDestroyView can stop their calls before the
     * references are dropped.
     */
    private ServiceApiHelper serviceApiHelperDeleteAlert;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperRetrieveAlertReceipt;
    private ServiceApiHelper serviceApiHelperGetAlerts;

    /**
     * Receives the selfie commands forwarded by the wrapper passed to initView; it must be set
     * before the page triggers such a command, because the wrapper calls it directly.
     */
    private SelfieMediaListener selfieMediaListener;

    /**
     * loadUrl wins over loadHtml in doLoad; a non-null loadPageMsg means the refresh receiver was
     * registered; webPageName is the page to fetch, and responses whose PageName differs from it
     * are ignored.
     */
    private String loadUrl = null;
    private String loadHtml = null;
    private String loadPageMsg = null;
    private String webPageName = null;

    /**
     * canGoBack allows stepping back through the web view history; when isBackEnabled is false,
     * onBackPressed does nothing at all.
     */
    private boolean canGoBack = true;
    private boolean isBackEnabled = true;

    /**
     * Read only when a URL or HTML is present; it makes showFooter run at creation and again each
     * time a page finishes loading.
     */
    boolean webViewShowFooter = false;

    public WebPageFragment() {
    }

    /**
     * Reads the arguments to decide what to show, wires the web view listeners and chrome client,
     * then loads or starts fetching content; any exception during setup is printed and the
     * inflated view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();

        if(args != null) {
            ArrayList<ArrayList<String>> result = (ArrayList<ArrayList<String>>) args.getSerializable("options");
            if(result != null) {
                for (ArrayList<String> item : result) {
                    String option = item.get(0);
                    String value = item.get(1);

                    if (option.equals("FullScreen")) {
                        value.equals("1");
                    }
                }
            }
        }

        // The layout must be inflated before the web view can be looked up in it.
        parentView = inflater.inflate(R.layout.fragment_web_page, container, false);

        webView = (CustomClientWebView) parentView.findViewById(R.id.webView);

        try {
            onProgress();
            JSONObject cachedData = null;
            if (args != null) {
                String pageName = args.getString("webViewPageName", null);
                isBackEnabled = args.getBoolean("webViewDisableBack", true);
                titleStr = args.getString("webViewTitle", null);

                if (pageName != null) {
                    try {
                        if (pageName.startsWith("HTML")) {
                            Integer.parseInt(pageName.substring(4));
                        } else if (pageName.startsWith("EXTHTML")) {
                            // i.e. EXTHTML1106
                            Integer.parseInt(pageName.substring(7));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // activity is already set here, because onAttach runs before onCreateView in the
            // fragment lifecycle.
            Lib.ShowProgress(activity);

            Types.WebViewType type = Types.WebViewType.NO_TYPE;
            if (args != null) {
                canGoBack = args.getBoolean("webViewCanGoBack", true);
                loadUrl = args.getString("webScreenLoadUrl");

                // -1 is the sentinel for no alert; any other value is used only when no page name
                // is present.
                long alertId = args.getLong("webViewAlertId", -1);

                // Sources are tried in order: URL, then HTML string, then named page or alert. For
                // example, arguments that hold both a URL and a page name load the URL and never
                // fetch the page.
                if (loadUrl == null) {
                    loadHtml = args.getString("webPageViewHtmlStr");

                    if (loadHtml == null) {
                        type = Types.WebViewType.NO_TYPE;
                        // loadPageMsg and webPageName both come from the same key; loadPageMsg
                        // later decides whether the refresh receiver is registered.
                        loadPageMsg = args.getString("webViewPageName");
                        if (loadPageMsg != null) {
                            webPageName = args.getString("webViewPageName");
                        }

                        String cacheJsonString = null;
                        // A cached response avoids a fetch. If the string is not valid JSON, the
                        // constructor throws before cachedData is assigned, so it stays null and
                        // the page is fetched below instead.
                        if (args.containsKey("webViewResponseFromPageName")) {
                            cacheJsonString = args.getString("webViewResponseFromPageName");
                            try {
                                cachedData = new JSONObject(cacheJsonString);

                                onGetWebPageResult(cachedData);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A page fetch takes precedence over an alert. With page "HTML12" and no
                        // cache the page is fetched; with no page name and alertId 42,
                        // getAlert(42) runs; when a page name and a cache are both present,
                        // nothing is fetched.
                        if (webPageName != null && cachedData == null) {
                            getWebPage(webPageName);
                        } else if (alertId != -1) {
                            getAlert(alertId);
                        }
                    }
                }

                // This is also true when a cached page response has already set loadHtml through
                // onGetWebPageResult, so the type and footer flag are read then as well.
                if (loadUrl != null
                        || loadHtml != null) {
                    type = Types.WebViewType.of(args.getInt("webScreenType"));
                    webViewShowFooter = args.getBoolean("webViewFooter", false);
                }
            }

            if(titleStr!=null && !titleStr.isEmpty())
            {
                changeTitleToolbar(titleStr);
            }

            // The first wrapper reads selfieMediaListener only when a command arrives, so the
            // field may be set after the view is created; changePendingPop writes the inherited
            // pendingPop flag.
            webView.initView(activity, new SelfieMediaListener() {
                @Override
                public void onAddSelfie(String command) {
                    selfieMediaListener.onAddSelfie(command);
                }

                @Override
                public void onEditSelfie(String command) {
                    selfieMediaListener.onEditSelfie(command);
                }

                @Override
                public void onDeleteSelfie(String command) {
                    selfieMediaListener.onDeleteSelfie(command);
                }

                @Override
                public void changePendingPop(boolean desire) {
                    pendingPop = desire;
                }
            }, new CustomClientWebView.CustomClientWebViewListener() {
                // Clears the progress shown at creation and by the refresh receiver, then shows
                // the footer again if it was requested.
                @Override
                public void onPageFinished(WebView webView) {
                    try {
                        onReady();

                        Lib.RemoveProgress();

                        if (webViewShowFooter) {
                            showFooter();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Errors also clear the progress and call onReady, so a failed load finishes the
                // same way as a successful one.
                @Override
                public void onReceivedError(String errorMsg) {
                    LogU.e("WebPageFragment", errorMsg);
                    Lib.RemoveProgress();
                    onReady();
                }
            }, WebPageFragment.this);

            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        String mime = "*/*";
                        // double-check that you really got a FileChooserParams
                        if (fileChooserParams != null
                                && fileChooserParams.getAcceptTypes() != null
                                && fileChooserParams.getAcceptTypes().length > 0) {
                            if (!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                                mime = fileChooserParams.getAcceptTypes()[0];
                            }
                            // The callback is stored before the picker starts, so that
                            // onActivityResult can answer it.
                            WebPageFragment.this.filePathCallback = filePathCallback;
                        } else {
                            return false;
                        }

                        openDefaultChooser(mime);
                    } else {
                        openDefaultChooser("*/*");
                    }

                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (activity != null) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                Dexter.withContext(activity)
                                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                        .withListener(new MultiplePermissionsListener() {
                                            @Override
                                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                                if (report.areAllPermissionsGranted()) {
                                                    request.grant(request.getResources());
                                                }
                                            }

                                            @Override
                                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                                // Continues straight to the system permission dialog
                                                // without showing a custom rationale.
                                                token.continuePermissionRequest();
                                            }
                                        }).check();
                            } else {
                                request.grant(request.getResources());
                            }
                        }
                    }
                }
            };

            webView.setWebChromeClient(webChromeClient);

            if (webViewShowFooter) {
                showFooter();
            }

            // Re-fetches the named page with progress shown; it is registered below only when a
            // page name was given.
            onPageRefresh = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (webPageName != null) {
                        Lib.ShowProgress(activity);
                        getWebPage(webPageName);
                    }
                }
            };

            // Loads whatever URL or HTML is known now; for a page or alert being fetched, the
            // content loads later from the response handlers.
            doLoad();

            if (loadPageMsg != null) {
                // Listens for this action on the local broadcast manager; the same condition in
                // onDestroyView unregisters it.
                IntentFilter intentFilter = new IntentFilter("MSG_WEB_PAGE_REFRESH");
                LocalBroadcastManager.getInstance(activity).registerReceiver((onPageRefresh),
                        intentFilter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return parentView;
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // WebView.onPause and onResume pause and resume extra processing such as timers in the
            // page; the try blocks keep a failure there from reaching the fragment lifecycle.
            webView.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            // activity stays null if the host is not a FragmentActivity, and many methods below
            // check for that before using it.
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            webView.onPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if(webView!=null) {
            // Writes the web view's back/forward history into the saved-state bundle.
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {

        // Must run before loadPageMsg is cleared below, because it uses the same condition as the
        // registration in onCreateView.
        if (loadPageMsg != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver((onPageRefresh));
        }

        // Pending requests are cancelled before the helper references are dropped.
        if (serviceApiHelperDeleteAlert != null) {
            serviceApiHelperDeleteAlert.stopCall();
        }

        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        if (serviceApiHelperGetAlerts != null) {
            serviceApiHelperGetAlerts.stopCall();
        }

        if (serviceApiHelperRetrieveAlertReceipt != null) {
            serviceApiHelperRetrieveAlertReceipt.stopCall();
        }

        // Clearing the activity makes any late callbacks see a detached fragment, which the null
        // checks in getWebPage, getAlert and openDefaultChooser guard against.
        loadUrl = null;
        loadHtml = null;
        loadPageMsg = null;
        webPageName = null;
        webView = null;
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperRetrieveAlertReceipt = null;
        serviceApiHelperGetAlerts = null;
        activity = null;
        onPageRefresh = null;
        parentView = null;
        selfieMediaListener = null;

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For an OK result with a content URI, the data is copied into a temp file in the external
        // cache (or the internal cache when the external one is unavailable), then handed to the
        // page. Result codes other than OK and CANCELED leave the callback untouched.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri result = null;
            File fileToUpload = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    result = intent.getData();
                }

                if (result != null) {
                    File cacheDir = activity.getCacheDir();
                    File externalCacheDir = activity.getExternalCacheDir();

                    File targetCacheDir;
                    if (externalCacheDir != null) {
                        targetCacheDir = externalCacheDir;
                    } else {
                        targetCacheDir = cacheDir;
                    }

                    fileToUpload = getFileFromUri(activity.getContentResolver(), result, targetCacheDir);
                    handleResultAboveLollipop(fileToUpload);
                    // Clears the callback once it has been answered, so a later result cannot
                    // answer it a second time.
                    cleanCacheUri();
                } else {
                    // An OK result with no data URI answers the page with no file.
                    handleResultAboveLollipop(null);
                    cleanCacheUri();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reads the current resource configuration rather than newConfig; both night values lead
        // to handleDarkMode, while UI_MODE_NIGHT_UNDEFINED skips it.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
            {
                handleDarkMode();
                break;
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Steps back inside the web view when it has history and in-page back is allowed;
        // otherwise the fragment is removed, but only if it is on top of the stack.
        if (isBackEnabled) {
            if (webView != null
                    && webView.canGoBack()
                    && canGoBack) {
                webView.goBack();
            } else {
                if (FragmentUtil.amITop(activity, this)) {
                    safeRemove();
                }
            }
        }
    }

    private void initBranding() {
    }

    /**
     * A URL always wins over HTML. The HTML is loaded with a null base URL, which WebView treats
     * as about:blank, so relative links in the string have no base to resolve against.
     */
    private void doLoad() {
        if (loadUrl != null) {
            LogU.d("WebPageFragment", "URL: " + loadUrl);
            webView.loadUrl(loadUrl);
        } else {
            if (loadHtml != null) {
                try {
                    LogU.d("WebPageFragment", "HTML: " + loadHtml);

                    String customHtml = loadHtml;

                    webView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void handleDarkMode() {
    }

    private void cleanCacheUri() {
        filePathCallback = null;
    }

    /**
     * A null or missing file answers the page with no file. On API 24+ the file URI is replaced by
     * a content URI from the app's FileProvider authority. getUriForFile throws
     * IllegalArgumentException when the file lies outside the provider's configured paths, and the
     * catch then answers null.
     */
    private void handleResultAboveLollipop(@Nullable File fileToUpload) {

        if (filePathCallback == null) {
            return;
        }

        if (fileToUpload == null
                || !fileToUpload.exists()) {
            filePathCallback.onReceiveValue(null);
        } else {
            LogU.e("File to upload path", fileToUpload.getAbsolutePath());

            try {
                Uri fileToUpload_ = Uri.fromFile(fileToUpload);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileToUpload_ = FileProvider.getUriForFile(activity, getString(R.string.file_provider_authority), fileToUpload);
                }

                filePathCallback.onReceiveValue(new Uri[]{fileToUpload_});

            } catch (Exception e) {
                LogU.e("File to upload path", "Failed", e);

                filePathCallback.onReceiveValue(null);
            }
        }
    }

    @Nullable
    private File getFileFromUri(@NonNull ContentResolver cr, @NonNull Uri uri, @NonNull File cacheDir) {

        File fileToUpload = null;
        OutputStream out = null;
        InputStream is = null;

        try {

            if (uri.getPath() == null
                    || uri.getPath().isEmpty()) {
                return null;
            }
            fileToUpload = new File(uri.getPath());

            String scheme = uri.getScheme();
            if (fileToUpload.exists()) {
                LogU.e("File to upload path", "It's a file");
            } else if (scheme == null) {
                return null;
            } else if (!scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                LogU.e("File to upload path", "It's a file");
            } else {
                LogU.e("File to upload path", "It's a content file");
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension comes from the resolver's MIME type: "image/jpeg" gives "jpg" and
                // a name like temp_<random>.jpg. An unknown type gives a null ext, and the suffix
                // then becomes ".null".
                String ext = mime.getExtensionFromMimeType(cr.getType(uri));

                LogU.e("File to upload path", "Ext: " + ext);
                // fileToUpload is replaced before copying; if the copy throws, null is returned
                // instead of the partly written temp file.
                fileToUpload = File.createTempFile("temp_", "." + ext, cacheDir);
                is = cr.openInputStream(uri);
                out = new FileOutputStream(fileToUpload);

                // Copies in 1 KB chunks until read returns -1; if openInputStream returns null,
                // the empty temp file is returned.
                byte[] buf = new byte[1024];
                int len;
                if (is != null) {
                    while ((len = is.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // out is set only after the temp file has been opened for writing, so the delete runs
            // only once copying may have started.
            if (out != null) {
                fileToUpload.delete();
            }
            fileToUpload = null;
        } finally {
            // Both streams are closed whatever the outcome; a failure while closing is printed and
            // does not change the returned file.
            try {
                if (out != null) {
                    out.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return fileToUpload;
    }

    /**
     * Opens a GET_CONTENT picker filtered by the given MIME type, inside a system chooser with an
     * empty title; nothing happens while the fragment is detached.
     */
    private void openDefaultChooser(@NonNull String mimeType) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType(mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "");
            activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
        }
    }

    /**
     * Pops the top fragment only when it is a WebPageFragment or AlertDetailFragment, so a late
     * failure or back press cannot remove an unrelated screen.
     */
    private void safeRemove() {
        if (FragmentUtil.getTop(activity) instanceof WebPageFragment
                || FragmentUtil.getTop(activity) instanceof AlertDetailFragment) {
            FragmentUtil.remove(activity);
        }
    }

    /**
     * Only a StartupActivity host can fetch pages; the response comes back through
     * onGetWebPageResult, and any other host does nothing.
     */
    private void getWebPage(String page) {

        if (activity != null) {
            if (activity instanceof StartupActivity) {

                StartupActivity startupActivity = (StartupActivity) activity;

                startupActivity.getWebPage(page, titleStr, true, false, null, new StartupActivity.WebPageListener() {
                    @Override
                    public void onGetWebPage(JSONObject response) {
                        onGetWebPageResult(response);
                    }
                });
            }
        }
    }

    /**
     * Built-in error alerts are turned off, so both failure paths are handled here. A message
     * failure also logs the missing alert id to the server; both report onFailure to a
     * StartupActivity host and then remove this fragment.
     */
    private void getAlert(final long getAlertId) {
        RequestObject requestObject = new RequestObject(RetrieveAlertMessage.create(getAlertId, true), Constants.MsgTypeRetrieveAlert);
        serviceApiHelperGetAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetAlerts.enableErrorAlerts(false);
        serviceApiHelperGetAlerts.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onDisplayAlert(response);
            }

            @Override
            public void onMsgFailure(String message) {
                if (activity != null) {
                    if (activity instanceof StartupActivity) {
                        String logMsg = "FCM: cannot find AlertId " + getAlertId;
                        StartupActivity startupActivity = (StartupActivity) activity;

                        startupActivity.sendServerLog(logMsg, null);

                        startupActivity.onFailure();
                    }
                }

                safeRemove();
            }

            @Override
            public void onHttpFailure() {
                if (activity != null) {
                    if (activity instanceof StartupActivity) {
                        StartupActivity startupActivity = (StartupActivity) activity;

                        startupActivity.onFailure();
                    }
                }

                safeRemove();
            }
        });
    }

    /**
     * HideBottomToolbar "0" or absent shows the toolbar and "1" hides it; other values leave it
     * unchanged. This happens before the PageName check, so even an ignored response adjusts the
     * toolbar.
     */
    private void onGetWebPageResult(JSONObject result) {
        try {
            String hidden = "0";
            if (result.has("HideBottomToolbar")) {
                hidden = result.getString("HideBottomToolbar");
            }

            boolean show = hidden.equals("0");
            if (show) {
                shouldHideBottomToolbar(false, false);
            } else {
                if (hidden.equals("1")) {
                    shouldHideBottomToolbar(true, false);
                }
            }

            // is correct message received?
            String pageName = "";
            if (result.has("PageName")) {
                pageName = result.getString("PageName");
            }

            // A response is ignored when its PageName differs from the requested page. For
            // example, a response for "HTML13" arriving while "HTML12" is shown returns here.
            if (!webPageName.equals(pageName)) {
                return;
            }

            // Only a value of 1 switches to single-column layout with overview mode and wide
            // viewport; the settings are never reset afterwards.
            if (result.has("UseAndroidViewPortSettings")) {
                int useViewport = result.getInt("UseAndroidViewPortSettings");
                if (useViewport == 1) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }
            }

            // Html and PageName are required; getString throws JSONException when either is
            // missing, which ends in the catch below.
            loadHtml = result.getString("Html");

            String newPage = result.getString("PageName");

            // The link is read from "Url" first and then from "URL"; it stays null when both are
            // absent.
            String url = null;
            try {
                url = result.getString("Url");
            } catch (JSONException jex) {
                jex.printStackTrace();
            }

            if (url == null) {
                try {
                    url = result.getString("URL");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
            }

            int external = 0;
            try {
                external = result.getInt("ExternalWeb");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if ((newPage.startsWith("EXTHTML")
                    || (external == 1)) && url != null) {
                if (url.startsWith("http")) {
                    Lib.RemoveProgress();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    safeRemove();
                } else {
                    // Links containing WithSessionIdReplace get the current session id appended as
                    // a SessionId query parameter.
                    if (url.contains("WithSessionIdReplace")) {
                        loadUrl = "file:///android_asset/html/" + url + "?SessionId=" + Globals.sessionId;
                    } else {
                        loadUrl = "file:///android_asset/html/" + url;
                    }
                    doLoad();
                }
            } else {
                // Otherwise the Html string from the response is shown; loadUrl is not touched
                // here, so any URL set earlier still wins in doLoad.
                if (result.has("Button")) {
                    showFooter();
                }
                doLoad();
            }
        } catch (Exception ex) {

            // Any parse or load failure still calls onReady, as a finished page load does.
            onReady();

            ex.printStackTrace();
        }
    }

    private void showFooter() {
    }

    /**
     * Content is shown only when Status is 1 and AlertFlag is 1; any other combination returns
     * without loading anything.
     */
    private void onDisplayAlert(JSONObject result) {
        try {
            int status = -1;
            String content = null;

            if (result.has("Status")) {
                status = result.getInt("Status");
            }

            if (result.has("Text")) {
                content = result.getString("Text");
            }

            if (status == 1) {

                int alertFlag = 0;
                if (result.has("AlertFlag")) {
                    alertFlag = result.getInt("AlertFlag");
                }

                int alertId = -1;
                if (result.has("AlertId")) {
                    alertId = result.getInt("AlertId");
                }

                if (alertFlag == 1) {
                    if (content != null) {
                        loadHtml = content;
                        doLoad();

                        // Announces locally that this alert id was read, then sends a receipt for
                        // it with marked set to false.
                        Intent intent = new Intent("MSG_ALERT_READ");

                        intent.putExtra("MSG_ALERT_ID", alertId);
                        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);

                        retrieveAlertReceipt(alertId, false);
                    } else {
                        // An alert that has no Text is reported as a failure to a StartupActivity
                        // host, and the fragment is removed.
                        if (activity != null) {
                            if (activity instanceof StartupActivity) {
                                ((StartupActivity) activity).onFailure();
                            }
                        }

                        safeRemove();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // A parse failure reports an error, then runs the normal back handling, which removes
            // this fragment when it is on top.
            onFailure();
            onBackPressed();
        }
    }

    /**
     * Sent without a callback, so its outcome is not observed here; the helper is kept only so
     * onDestroyView can stop the call.
     */
    private void retrieveAlertReceipt(final int alertId, final boolean marked) {

        RequestObject requestObject = new RequestObject(RetrieveAlertReceiptMessage.create(alertId, marked), Constants.MsgTypeRetrieveAlertReceipt);

        serviceApiHelperRetrieveAlertReceipt = ServiceApiHelper.getInstance(activity);

        serviceApiHelperRetrieveAlertReceipt.enqueue(requestObject, false, null);
    }

    private void onFailure() {
        try {
            // The error dialog is shown only while the app is visible; otherwise the inherited
            // pendingPop flag is set.
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called before the page sends selfie commands, because the wrapper in onCreateView
     * forwards to this field.
     */
    public void setSelfieMediaListener(SelfieMediaListener mediaListener) {
        this.selfieMediaListener = mediaListener;
    }

    @Override
    public void updateBranding() {

        super.updateBranding();

        initBranding();
    }
}
