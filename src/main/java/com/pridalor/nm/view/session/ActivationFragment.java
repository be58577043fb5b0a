/*
 * Drives the server-defined activation and login screen: an activation request returns either
 * finished session data or a list of views whose JSON items become labels, text fields, lists,
 * radio and navigation buttons. Button handlers move between views by index and collect one list
 * of entered items per view. After the last view those lists are sent back in a new activation
 * request, optionally after an external login call that can replace the password with a token.
 * Web-based login variants load a page in a WebView and catch a redirect carrying a token instead.
 * A finished reply is stored in Globals and shared preferences before redirecting to the main
 * view.
 */
package com.pridalor.nm.view.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ActivateMessage;
import com.pridalor.nm.model.message.HostChangeMessage;
import com.pridalor.nm.model.message.HostChangeMessageByUser;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FCMUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.SuccessTipsUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.session.listener.VersionServerDialogListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VersionServerDialogListener so the server dialog can report the chosen entry through
 * onSelected and its closing through onDismiss.
 */
public class ActivationFragment extends ExtFragment implements VersionServerDialogListener{
    /**
     * Host activity captured in onAttach; it is the Context for every view, dialog, preference and
     * network helper in this class, so those calls assume the fragment is attached.
     */
    private FragmentActivity activity;
    /**
     * Most recent ServiceApiHelper used for a request, kept so onDestroyView can stop the
     * outstanding call.
     */
    private ServiceApiHelper serviceApiHelperActivate;
    /**
     * Role from AppMode in the last activation reply, NONE when absent; sent back with each
     * follow-up activation and copied to Globals on completion.
     */
    private Types.RoleType appMode;
    /**
     * ActivationId from the last reply, echoed in every follow-up activation request.
     */
    private int activationId;
    private AppCompatEditText mEtUserId;
    private AppCompatEditText mEtPassword;
    /**
     * Edit text that last gained focus on the current screen; displayView hides the soft keyboard
     * through it before switching screens.
     */
    private AppCompatEditText currentFocusET;
    /**
     * Views array from the activation reply: each entry is a JSONArray of item objects describing
     * one screen, addressed by index.
     */
    private JSONArray views;
    /**
     * Index into views of the screen being shown; navigation handlers overwrite it with a button
     * target before calling displayView.
     */
    private int currentViewIndex;
    /**
     * One list per view, rebuilt when view 0 is displayed, holding an ActivationItem for each
     * built item in display order, including placeholders and button markers; these lists are what
     * the final activation request sends.
     */
    private List<ArrayList<ActivationItem>> viewItems;
    private RelativeLayout parentRL;
    /**
     * Back-button container placed in the outer layout rather than in the screen's own layout, so
     * displayView must remove it explicitly before building the next screen.
     */
    private RelativeLayout backBtnRL;
    /**
     * Targets array of the most recent RadioButton item; the option index the user picks selects
     * the next view index from it.
     */
    private JSONArray currentRadioBtnTargets;
    /**
     * Last keyboard state seen by the global layout listener, so the version label is toggled only
     * when the state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    private TextView txtVersion;
    private TextView txtVersionSelected;
    private View parentVersion;
    private WebView webView;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvUserId;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvPassword,treeObserver;
    private TextView mTvUserId;
    private TextView mTvPassword;
    private View viewContainerLogin;
    private CountDownTimer countDownTimerVersionButton;
    /**
     * Action from the activation reply; 1 means a login screen is still needed, any other value
     * completes activation. It starts at 0 and keeps its previous value when a reply omits Action.
     */
    private int action;
    /**
     * Server versions from the last ChangeServersVersions array, cleared and refilled on each
     * activation reply that carries one.
     */
    private ArrayList<String> listVersions = new ArrayList<>();
    /**
     * Whether the version label may reappear when the keyboard closes; set only for screens with a
     * password field or when local bypass is allowed.
     */
    private boolean displayVersion;
    /**
     * Parameter descriptors from the item carrying LoginUrl; each one with Identifier and Name
     * maps the user ID or password to a request field of that name.
     */
    private ArrayList<JSONObject> loginUrlParameters = null;
    /**
     * SkipLoginIds patterns; a user ID that fully matches any of them skips the external login
     * call.
     */
    private ArrayList<String> loginUrlRegularExpressions = null;
    /**
     * Password item held apart from the view lists when loginUrl is set, so it is sent only when
     * the external login yields no token.
     */
    private ActivationItem fieldItemPass = null;
    /**
     * External login endpoint found in a view item; when non-null, finishing the screens first
     * sends the credentials there.
     */
    private String loginUrl = null;
    /**
     * Prompt of the login ID field before any host prefix, used in the message asking the user to
     * fill it before the server list can open.
     */
    private String promptId = null;
    /**
     * Measured label widths, 0 until a layout listener sees a positive width; verifyLargestInput
     * waits for both to be non-zero.
     */
    private int widthUserId = 0;
    private int widthPassword = 0;
    /**
     * 1 sends the login parameters as a JSON body; any other value sends them as query parameters.
     */
    private int postParameters = 0;
    /**
     * When true, field prompts are shown as hints inside the edit texts instead of as separate
     * labels.
     */
    private boolean useHints = false;
    /**
     * Guards against requesting a second server dialog while one is loading or shown; cleared on
     * request failure, on an empty list and on dismissal.
     */
    private boolean isDisplayingServerDialog = false;
    /**
     * Tick length in milliseconds for the hold timer; with secondsToDisplayServers at 4 the timer
     * spans 4 × 1000 = 4000 ms.
     */
    private int DELAY_MILLIS = 1000;
    private int secondsToDisplayServers = 4;
    /**
     * Set from LoginUrlAllowLocalBypass; while true, holding the version label sends an activation
     * with the OAuth-ignore message instead of opening the server list, and doing so clears the
     * flag.
     */
    private boolean loginUrlAllowLocalBypass = false;

    /**
     * Inflates the layout, starts the activation request, loads the branded header and lower
     * images, and installs the long-press handler on the version label and the keyboard detector.
     * The activation reply arrives asynchronously and later fills either the login container or
     * the web view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.parentView = inflater.inflate(R.layout.fragment_activation, container, false);

        disableNavigation();

        onProgress();

        // Resets navigation state so a recreated view starts from the first screen with no stale
        // focus or back button.
        this.currentViewIndex = 0;
        this.currentFocusET = null;
        this.backBtnRL = null;
        this.viewItems = new ArrayList<>();

        parentRL = parentView.findViewById(R.id.activationViewRL);
        txtVersion = parentView.findViewById(R.id.txtVersion);
        txtVersionSelected = parentView.findViewById(R.id.txtVersionSelected);
        parentVersion = parentView.findViewById(R.id.rl_version);
        parentView.setBackgroundColor(Color.WHITE);
        viewContainerLogin = parentView.findViewById(R.id.scroll);
        webView = parentView.findViewById(R.id.webView);

        // The request runs while the rest of the setup finishes; onActivate decides later what is
        // shown.
        activate();

        Lib.loadImage(parentView.findViewById(R.id.bkg_header), Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu);
        ImageView imageView = parentView.findViewById(R.id.bkg_lower);

        String urlImageBackgroundLower = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin;

        // Joins base URL and file name without a doubled slash, e.g. a base ending in img/ plus
        // /logo.png gives img/logo.png. Only the case of a slash on both sides is changed.
        if(Branding.backgroundImgBaseUrl.charAt(Branding.backgroundImgBaseUrl.length() -1) == '/' && Branding.appLogoLowerBackgroundLogin.charAt(0) == '/') {
            urlImageBackgroundLower = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin.substring(1);
        }

        LogU.e("Images","Lower Image: "+urlImageBackgroundLower);
        Lib.loadImage(imageView, urlImageBackgroundLower);

        txtVersion.setText(String.format("v%s", Globals.appVersion));

        parentVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This local action shadows the fragment's action field and refers only to the
                // touch event.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // holding the version label opens the server selection
                        if(countDownTimerVersionButton != null) {
                            countDownTimerVersionButton.cancel();
                        }
                        // Restarts a 4000 ms countdown ticking every 1000 ms; the server list
                        // opens on the first tick whose whole seconds left drop to 1 or less, so
                        // the label must be held for a few seconds. Lifting the finger or a
                        // cancelled gesture stops the timer before that.
                        countDownTimerVersionButton = new CountDownTimer(secondsToDisplayServers * DELAY_MILLIS, DELAY_MILLIS) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                long timeLeft = millisUntilFinished / DELAY_MILLIS;

                                if(timeLeft <= 1) {
                                    displayDialogServers();
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(countDownTimerVersionButton != null) {
                            countDownTimerVersionButton.cancel();
                        }
                        break;
                }
                // Consuming every event keeps this view receiving the matching ACTION_UP or
                // ACTION_CANCEL, which is what cancels the timer.
                return true;
            }
        });


        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(parentView != null) {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    parentView.getWindowVisibleDisplayFrame(r);

                        // Root view height minus the visible frame height; with the keyboard up
                        // this difference is roughly the keyboard's height.
                        int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 500) { // if more than 'x' pixels, its probably a keyboard...
                            if(!keyboardIsOpen) {
                               parentVersion.setVisibility(View.GONE);
                                keyboardIsOpen = true;
                            }
                        } else {
                            if(keyboardIsOpen) {
                               // The label comes back only if the current screen allows it, so
                               // closing the keyboard on a screen without a password field keeps
                               // it hidden.
                               if(displayVersion) {
                                   parentVersion.setVisibility(View.VISIBLE);
                               }
                                keyboardIsOpen = false;
                            }
                        }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removing the listener on detach stops it from firing for a view that has left the
        // window, even when the removal in onDestroyView does not run.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return this.parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {

        if (serviceApiHelperActivate != null){
            serviceApiHelperActivate.stopCall();
        }

        try {
            mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvUserId);
            mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvPassword);
            if(parentView != null) {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        this.viewItems = null;
        this.views = null;
        this.currentRadioBtnTargets = null;
        this.serviceApiHelperActivate = null;
        this.appMode = null;
        this.mEtUserId = null;
        this.mEtPassword = null;
        this.currentFocusET = null;
        this.parentRL = null;
        this.backBtnRL = null;
        this.parentView = null;
        this.txtVersion = null;
        this.txtVersionSelected = null;
        this.parentVersion = null;
        this.treeObserverMTvUserId = null;
        this.treeObserverMTvPassword = null;
        this.treeObserver = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity, but only when FragmentUtil.amITop reports this fragment
        // as the top one; otherwise the press is ignored here.
        if(FragmentUtil.amITop(this.activity, this)) {
            this.activity.finish();
        }
    }

    @Override
    public void onSelected(String version) {
        changeHost(version);
    }

    @Override
    public void onDismiss() {
        isDisplayingServerDialog = false;
    }

    /**
     * Runs from the hold timer. Without local bypass it needs a non-empty login ID because the
     * server list is fetched per user; with bypass it clears the flag and reactivates with the
     * OAuth-ignore message, so the bypass works once per activation reply.
     */
    private void displayDialogServers() {
        if(!this.loginUrlAllowLocalBypass) {
            if(mEtUserId == null || mEtUserId.getText().toString().isEmpty()) {
                Lib.ShowErrorAlertDialog(this.activity, LocStringUtil.getString(this.activity, R.string.TYPE_ID_LBL_TAG) + " " + promptId, false);
            }else {
                if(!isDisplayingServerDialog) {
                    isDisplayingServerDialog = true;
                    getListServerByUser();
                }
            }
        }else{
            this.loginUrlAllowLocalBypass = false;
            activateOAuthIgnore();
        }
    }

    private void getListServerByUser() {
        // Sends the typed login ID with the get-servers-by-user message type; error alerts are
        // turned off, so a message failure only releases the dialog guard, while an HTTP failure
        // also goes through onFailure.
        RequestObject requestObject = new RequestObject(HostChangeMessageByUser.create(this.mEtUserId.getText().toString()), Constants.MsgTypeGetServersByUser);

        serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);

        serviceApiHelperActivate.enableErrorAlerts(false);

        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                processListHostByUser(jsonObject);
            }

            @Override
            public void onMsgFailure(String s) {
                isDisplayingServerDialog = false;
            }

            @Override
            public void onHttpFailure() {
                onFailure();
                isDisplayingServerDialog = false;
            }
        });
    }

    /**
     * Collects ChangeServersProdVersions entries first and ChangeServersVersions entries after
     * them, each only when present as an array, then shows VersionsServerDialog with this fragment
     * as listener. A JSON error keeps whatever was collected before it. With nothing collected the
     * guard is released so the user can try again.
     */
    private void processListHostByUser(JSONObject jsonObject) {

        ArrayList<String> versions = new ArrayList<>();
        try {
            if(jsonObject != null) {
                if(jsonObject.has("ChangeServersProdVersions") && jsonObject.get("ChangeServersProdVersions") instanceof JSONArray) {

                    JSONArray changeServers = jsonObject.getJSONArray("ChangeServersProdVersions");
                    for(int i=0; i<changeServers.length(); i++) {
                        versions.add(changeServers.get(i).toString());
                    }
                }
            }
            if(jsonObject != null) {
                if(jsonObject.has("ChangeServersVersions") && jsonObject.get("ChangeServersVersions") instanceof JSONArray) {
                    JSONArray changeServers = jsonObject.getJSONArray("ChangeServersVersions");
                    for(int i=0; i<changeServers.length(); i++) {
                        versions.add(changeServers.get(i).toString());
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if(versions.size() > 0) {

            VersionsServerDialog versionsServerDialog = new VersionsServerDialog();

            versionsServerDialog.setListenerAndList(this, versions);

            versionsServerDialog.show(getFragmentManager(), VersionsServerDialog.class.getSimpleName());
        }else {
            isDisplayingServerDialog = false;
        }
    }

    private void verifyLargestInput() {
        // Makes both field labels equally wide by raising the narrower one's minimum width, e.g.
        // user ID 240 px and password 180 px give the password label a 240 px minimum. Does
        // nothing until both labels exist and both widths are non-zero, so it acts on the call
        // from whichever listener measures second.
        if(this.widthUserId != 0 && this.widthPassword != 0 && this.mTvUserId != null && this.mTvPassword != null) {
            if(this.widthUserId > this.widthPassword){
                this.mTvPassword.setMinWidth(this.widthUserId);
            }else{
                this.mTvUserId.setMinWidth(this.widthPassword);
            }
        }
    }

    /**
     * Switches to a view index. Index 0 rebuilds viewItems with one empty list per view; another
     * valid index clears only its own list, so revisiting a screen does not duplicate its items.
     * An index of -1 or past the last view ends the flow and submits; any other index builds that
     * screen. The keyboard is hidden and the back button removed first because both belong to the
     * screen being left.
     */
    public void displayView(int viewIndex) {
        this.currentViewIndex = viewIndex;
        this.currentRadioBtnTargets = null;

        if(this.currentFocusET != null) {
            Lib.hideSoftKeyboard(this.activity, this.currentFocusET);
        }

        this.currentFocusET = null;

        if(this.backBtnRL != null) {
            RelativeLayout parentParentRL = parentView.findViewById(R.id.activationViewParentParentRL);
            parentParentRL.removeView(this.backBtnRL);
            this.backBtnRL = null;
        }

        if(viewIndex == 0) {
            this.viewItems.clear();

            for(int i = 0; i < this.views.length(); i++) {
                this.viewItems.add(new ArrayList<ActivationItem>());
            }
        }else if(viewIndex > 0 && viewIndex < this.viewItems.size()) {
            this.viewItems.get(viewIndex).clear();
        }

        if(viewIndex == -1 || viewIndex >= this.views.length()) {

            // With an external login URL the credentials go there first; its reply decides whether
            // a Token item or the held-back password item is appended before activation.
            if(this.loginUrl != null) {

                String userId = this.mEtUserId.getText().toString().trim();
                String password = this.mEtPassword.getText().toString().trim();
                // IDs matching a SkipLoginIds pattern skip the external call and send the password
                // item directly.
                if(matchRegularExpressions(userId) == false) {
                    HttpUrl.Builder httpBuider = HttpUrl.parse(this.loginUrl).newBuilder();
                    JSONObject postData = new JSONObject();
                    if (this.loginUrlParameters != null) {
                        try {
                            // Only parameters with both Identifier and Name are used, and only the
                            // identifiers IsLoginIdText and IsPasswordText add anything; e.g.
                            // Identifier IsLoginIdText with Name user adds a field named user
                            // holding the trimmed typed ID, in the JSON body or in the query
                            // string.
                            for (JSONObject param : this.loginUrlParameters) {
                                if (param.has("Identifier") && param.has("Name")) {
                                    String identifier = param.getString("Identifier");
                                    String name = param.getString("Name");

                                    if (this.postParameters == 1) {
                                        if (identifier.equals("IsLoginIdText")) {
                                            postData.put(name, userId);
                                        } else if (identifier.equals("IsPasswordText")) {
                                            postData.put(name, password);
                                        }
                                    } else {
                                        if (identifier.equals("IsLoginIdText")) {
                                            httpBuider.addQueryParameter(name, userId);
                                        } else if (identifier.equals("IsPasswordText")) {
                                            httpBuider.addQueryParameter(name, password);
                                        }
                                    }
                                }
                            }
                            String url = httpBuider.build().toString();

                            // A JSON reply with a token field sends an item named Token in place
                            // of the password; a reply without it, text that is not JSON, or a
                            // failed request all fall back to the held-back password item.
                            HttpRequestListener requestListener = new HttpRequestListener() {
                                @Override
                                public void onSuccess(String message) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        if (jsonObject.has("token")) {
                                            String token = jsonObject.getString("token");

                                            ActivationItem item = new ActivationItem();
                                            item.name = "Token";
                                            item.value = token;

                                            addViewItemToListAndcallActivate(item);
                                        } else {
                                            addViewItemToListAndcallActivate(fieldItemPass);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        addViewItemToListAndcallActivate(fieldItemPass);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    addViewItemToListAndcallActivate(fieldItemPass);
                                }
                            };

                            Lib.ShowProgress(this.activity);
                            // Both modes use POST; in query mode the body argument is null, which
                            // makes HttpRequest send only text/plain and charset headers and no
                            // body.
                            if (this.postParameters == 1) {
                                new HttpRequest(this.activity, url, "POST", postData.toString(), requestListener).execute();
                            } else {
                                new HttpRequest(this.activity, url, "POST", null, requestListener).execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            addViewItemToListAndcallActivate(fieldItemPass);
                        }
                    } else {
                        addViewItemToListAndcallActivate(fieldItemPass);
                    }
                }else{
                    addViewItemToListAndcallActivate(fieldItemPass);
                }
            } else {
                // Without an external login URL all collected view lists go straight into the
                // activation request.
                this.activate(this.appMode, this.activationId, this.viewItems, true);
            }
        }else{
            try {
                // A JSONException, e.g. an entry that is not an array, is only logged and leaves
                // the screen unchanged.
                JSONArray items = views.getJSONArray(viewIndex);
                if(items != null) {
                    this.displayView(items);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends to view 0's list whichever screen collected the credentials, then sends every list;
     * when no password field was seen, fieldItemPass is null and that null is what gets appended.
     */
    private void addViewItemToListAndcallActivate(ActivationItem item) {
        this.viewItems.get(0).add(item);
        this.activate(this.appMode, this.activationId, this.viewItems, true);
    }

    /**
     * Returns true on the first pattern that matches the whole ID, false when there are no
     * patterns or none match. Each pattern is compiled on every call, and a pattern with invalid
     * syntax throws out of this method.
     */
    private boolean matchRegularExpressions(String user) {
        boolean match=false;
        if(this.loginUrlRegularExpressions == null) {
            return false;
        }
        for(String regex: this.loginUrlRegularExpressions){
           match = Pattern.compile(regex).matcher(user).matches();
           if(match) {
               return  match;
           }
        }

      return match;
    }

    /**
     * Hides the native form and version label, shows the web view, then asynchronously requests an
     * access token from url. A reply containing access_token loads url2 with that token added as a
     * query parameter; a failed request or a reply without the token is only logged, leaving the
     * empty web view visible.
     */
    private void getTokenForWebView(final Types.RoleType appMode, String url, String url2, String loginUrlRedirectSuccess, String loginUrlRedirectFailure) {

            viewContainerLogin.setVisibility(View.GONE);
            parentVersion.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            try {
                OkHttpRequestListener requestListener = new OkHttpRequestListener() {
                    @Override
                    public void onSuccess(String message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                                if(jsonObject.has("access_token")) {
                                    String token = jsonObject.getString("access_token");
                                    // E.g. url2 ending in /login with token abc gives
                                    // /login?access_token=abc; the token is inserted as it is,
                                    // without URL encoding.
                                    String urlLogin = String.format("%s?access_token=%s", url2, token);
                                    configWebView(ActivationFragment.this.appMode,urlLogin);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogU.d("TAG", "onFailure: " + error);
                    }
                };

                new OkHttpAsync(this.activity, url, requestListener).execute();
            }catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Prepares the web view for a fresh login: cache, history and cookies are cleared so no
     * earlier session carries over, JavaScript and DOM storage are enabled, and navigations are
     * watched for the redirect that ends the login.
     */
    private void configWebView(final Types.RoleType appMode, String urlLogin) {
        try {
            webView.getSettings();
            webView.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.clearCache(true);
        webView.clearHistory();
        Lib.clearCookies();

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!url.isEmpty()) {
                    LogU.d("TAG", "shouldOverrideUrlLoading: "+url);

                    if(url.contains("NowToken")) {
                        Uri uri = Uri.parse(url);
                        String userToken = uri.getQueryParameter("NowToken");

                        // An empty token lets the page load normally instead of activating.
                        if(!userToken.isEmpty()) {
                            webView.setVisibility(View.GONE);
                            viewContainerLogin.setVisibility(View.GONE);
                            parentVersion.setVisibility(View.GONE);
                            activate(appMode, activationId, userToken, "", true);
                            return true;
                        }else {
                            return false;
                        }
                    }else if(url.contains("NowError")) {

                        webView.setVisibility(View.GONE);
                        viewContainerLogin.setVisibility(View.GONE);
                        parentVersion.setVisibility(View.GONE);
                        Uri uri = Uri.parse(url);
                        String error = uri.getQueryParameter("NowError");

                        Lib.ShowSimpleAlertDialog(activity,"", error,LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

                        // Restarting with the plain activation request fetches the login
                        // definition again, which may show the web view once more.
                        activate();
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl(urlLogin);
    }

    /**
     * Builds one screen: a new vertical LinearLayout is added to parentRL and each item of the
     * view becomes a widget in it according to Type. Most types append an ActivationItem to the
     * current view's list in display order, labels adding empty placeholders. Earlier screens stay
     * in parentRL and are only hidden by the navigation handlers. An item whose fields throw is
     * skipped and the loop continues; unknown types produce nothing.
     */
    private void displayView(JSONArray items) {
        ArrayList<ActivationItem> tmpViewItems = this.viewItems.get(this.currentViewIndex);
        // The version label is hidden for every screen and re-enabled only when a password field
        // is built below.
        parentVersion.setVisibility(View.GONE);
        displayVersion = false;

        LinearLayout lL = new LinearLayout(this.activity);
        lL.setOrientation(LinearLayout.VERTICAL);
        this.parentRL.addView(lL);

        TableLayout tableLayout = null;
        TableLayout.LayoutParams tableLayoutParams = null;
        TableRow.LayoutParams trParams = null;
        TableRow.LayoutParams trtParams = null;

        for(int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);

                if(item.has("Type")) {
                    String type = item.getString("Type");

                    switch (type) {
                        case "Label":
                        case "HtmlLabel":
                        {
                            tmpViewItems.add(new ActivationItem());

                            LinearLayout.LayoutParams tvl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvl.setMargins(Lib.convertDpToPixel(activity,20), Lib.convertDpToPixel(activity,10), Lib.convertDpToPixel(activity,20), Lib.convertDpToPixel(activity,10));

                            CustomClientTextView lbl = new CustomClientTextView(this.activity, null);
                            lbl.setGravity(Gravity.START);

                            String prompt = item.getString("Prompt");

                            // FontSize is read relative to 16: below 16 the custom size is the
                            // negative gap, e.g. 12 gives -4, and exactly 16 sets nothing. Without
                            // FontSize the size is lowered by 1 and prompts containing http are
                            // centred.
                            if (item.has("FontSize")) {
                                int fontSize = item.getInt("FontSize");
                                float difference = 16.0f - fontSize;

                                if(fontSize < 16) {
                                    lbl.setCustomSize(-difference);
                                }else if(fontSize > 16) {
                                    lbl.setCustomSize(difference);
                                }
                            } else {
                                lbl.setCustomSize(-1.0f);

                                if(prompt.contains("http")) {
                                    lbl.setGravity(Gravity.CENTER);
                                }
                            }

                            lbl.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));

                            // The prompt is parsed as HTML for both label types, then web URLs in
                            // it are linked; the movement method is what makes those links respond
                            // to taps.
                            lbl.setText(Html.fromHtml(prompt));

                            if(type.equals("HtmlLabel")) {
                                Linkify.addLinks(lbl, Linkify.WEB_URLS);
                            }else {
                                Linkify.addLinks(lbl, Linkify.WEB_URLS);
                            }

                            lbl.setMovementMethod(LinkMovementMethod.getInstance());


                            lL.addView(lbl, tvl);
                        }
                        break;
                        case "TextView":
                        {
                            CustomClientTextView lbl = new CustomClientTextView(this.activity, null);
                            lbl.setGravity(Gravity.START);
                            tmpViewItems.add(new ActivationItem());

                            LinearLayout.LayoutParams tvl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvl.setMargins(Lib.convertDpToPixel(activity,20), Lib.convertDpToPixel(activity,10), Lib.convertDpToPixel(activity,20), Lib.convertDpToPixel(activity,10));

                            if (item.has("FontSize")) {
                                int fontSize = item.getInt("FontSize");
                                float difference = 16.0f - fontSize;

                                if(fontSize < 16) {
                                    lbl.setCustomSize(-difference);
                                }else if(fontSize > 16) {
                                    lbl.setCustomSize(difference);
                                }
                            } else {
                                lbl.setCustomSize(-1.0f);
                            }

                            lbl.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));
                            // Unlike Label, the prompt here is set as plain text, with no HTML
                            // parsing or linking.
                            lbl.setText(item.getString("Prompt"));
                            lL.addView(lbl, tvl);
                        }
                        break;
                        case "Text":
                        case "Email":
                        {
                            View v = View.inflate(this.getActivity(), R.layout.row_activation_text, null);
                            lL.addView(v);

                            ActivationItem actItem = new ActivationItem();

                            if(type.equals("Email")) {
                                actItem.isEmail = true;
                            }

                            CustomClientTextView lblTitle = v.findViewById(R.id.tv_activation_text_label);

                            lblTitle.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));

                            String prompt = item.getString("Prompt");

                            lblTitle.setGravity(Gravity.START);

                            // promptId keeps the prompt before any prefix is added. When the host
                            // string contains the hard-coded production-clone or staging host, the
                            // label gets a prod or test prefix so it shows which of those hosts is
                            // selected.
                            if(item.has("IsLoginIdText") && (item.getInt("IsLoginIdText") == 1)) {
                                this.promptId = prompt;

                                if(Branding.hostStr.contains("https://prod-clone.backend.example") ){
                                    prompt = "prod "+ prompt;
                                }else if(Branding.hostStr.contains("https://staging.backend.example")) {
                                    prompt = "test "+ prompt;
                                }
                            }

                            lblTitle.setText(prompt);

                            actItem.prompt = prompt;

                            CustomClientEditText editText = v.findViewById(R.id.et_activation_text_label);
                            actItem.et = editText;

                            editText.setSingleLine();
                            editText.setWidth(0);

                            // Readonly is tested with isNull here and with has further down; both
                            // need the value 1, one for the text colour and the other for
                            // disabling the field.
                            if(!item.isNull("Readonly") && item.getInt("Readonly") == 1) {
                                editText.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));
                            }

                            // The login ID and password fields are remembered for the hidden host
                            // switch, the external login and the server list. With loginUrl set,
                            // the password item stays out of the view list in fieldItemPass, so it
                            // is validated separately and sent only if the external login gives no
                            // token.
                            if(item.has("IsLoginIdText") && (item.getInt("IsLoginIdText") == 1)) {
                                this.mEtUserId = editText;
                                this.mTvUserId = lblTitle;
                                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                                tmpViewItems.add(actItem);
                            } else if(item.has("IsPasswordText") && (item.getInt("IsPasswordText") == 1)) {
                                this.mEtPassword = editText;
                                this.mTvPassword = lblTitle;
                                // A KeyboardType further down replaces this input type, except the
                                // Password value, which adds only a masking transformation and
                                // keeps this type.
                                editText.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                                if(this.loginUrl != null) {
                                    this.fieldItemPass = actItem;
                                }else{
                                    tmpViewItems.add(actItem);
                                }
                                // Only screens with a password field allow the version label, and
                                // with it the long press that opens the server list.
                                parentVersion.setVisibility(View.VISIBLE);
                                displayVersion = true;
                            } else {
                                tmpViewItems.add(actItem);
                            }

                            if(item.has("Value")) {
                                String value = item.getString("Value");
                                editText.setText(value);
                            }

                            if(item.has("MaxLength")) {
                                int maxLength = item.getInt("MaxLength");
                                // LengthFilter caps typed and pasted text at MaxLength characters
                                // and replaces any filters the layout had set.
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(maxLength);

                                editText.setFilters(filterArray);
                            }

                            if(item.has("Readonly") && item.getInt("Readonly") == 1) {
                                editText.setEnabled(false);
                            }

                            // Required must be exactly 1; any other value or a missing key leaves
                            // the field optional for validate.
                            if(item.has("Required")) {
                                boolean required = item.getInt("Required") == 1;
                                actItem.required = required;
                            }else {
                                actItem.required = false;
                            }

                            if(item.has("Name")) {
                                String name = item.getString("Name");
                                actItem.name = name;
                            }

                            if(item.has("KeyboardType")) {
                                String keyboardType = item.getString("KeyboardType");

                                // Unknown KeyboardType values fall to the default, which sets the
                                // no-suggestions flag with the visible-password variation.
                                switch (keyboardType) {
                                    case "Number": {
                                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    }
                                    break;
                                    case "Password": {
                                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    }
                                    break;
                                    case "Email": {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    }
                                    break;
                                    case "Url": {
                                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                                    }
                                    break;
                                    default: {
                                        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                    }
                                    break;
                                }
                            }

                            // Remembers the focused field so displayView can hide the keyboard
                            // from it when the screen changes.
                            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if(hasFocus) {
                                        currentFocusET = (AppCompatEditText) v;
                                    }
                                }
                            });

                            // With hints the label is emptied and hidden and the prompt shows
                            // inside the field, so no label-width matching is set up.
                            if(useHints) {
                                lblTitle.setText("");
                                lblTitle.setVisibility(View.GONE);
                                editText.setHint(prompt);
                            }else {
                                // Once both labels exist, one-shot layout listeners measure them;
                                // each removes itself after a positive width or on an exception,
                                // and the widths feed verifyLargestInput. The listeners are kept
                                // in fields so onDestroyView can remove them if they never fired.
                                if (mTvUserId != null && mTvPassword != null) {

                                    treeObserverMTvUserId = new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                widthUserId = mTvUserId.getMeasuredWidth();
                                                if(widthUserId > 0) {
                                                    verifyLargestInput();
                                                    mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    };

                                    treeObserverMTvPassword = new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                widthPassword = mTvPassword.getMeasuredWidth();
                                                if(widthPassword > 0) {
                                                    verifyLargestInput();
                                                    mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    };

                                    mTvUserId.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvUserId);
                                    mTvPassword.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvPassword);
                                }
                            }
                        }
                        break;
                        case "SelectList":
                        {
                            // All SelectList items on one screen share a single TableLayout
                            // created for the first of them; each item adds a row with its prompt
                            // and a spinner that takes the remaining weight.
                            if(tableLayout == null) {
                                TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                                tableLayoutParams.setMargins(Lib.convertDpToPixel(activity,10),Lib.convertDpToPixel(activity,3),Lib.convertDpToPixel(activity,10),0);
                                trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                                trParams.setMargins(0, Lib.convertDpToPixel(activity,3), 0, 0);
                                trtParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                trtParams.setMargins(Lib.convertDpToPixel(activity,10), Lib.convertDpToPixel(activity,3), 0,0);

                                tableLayout = new TableLayout(this.activity);
                                tableLayout.setLayoutParams(tableParams);
                                lL.addView(tableLayout);
                            }

                            ActivationItem actItem = new ActivationItem();

                            tmpViewItems.add(actItem);

                            TableRow tr = new TableRow(this.activity);

                            CustomClientTextView tvl = new CustomClientTextView(this.activity, null);
                            tvl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            tvl.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));

                            String prompt = item.getString("Prompt");
                            tvl.setText(prompt);

                            tr.addView(tvl, trParams);

                            actItem.prompt = prompt;

                            if(item.has("Name")) {
                                String name = item.getString("Name");
                                actItem.name = name;
                            }

                            // Missing Values leaves an empty list and an empty spinner; a Value,
                            // when present, picks the initial selection through
                            // Lib.getIndexFromArray, otherwise position 0 is selected.
                            ArrayList<String> values = new ArrayList<>();

                            try {
                                JSONArray valuesStr = item.getJSONArray("Values");
                                if(valuesStr != null) {
                                    values = (ArrayList<String>) Lib.convertJsonArrayToListString(valuesStr);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int index = 0;

                            try {
                                String value = item.getString("Value");
                                if(value != null) {
                                    index = Lib.getIndexFromArray(values, value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Spinner spinner = new Spinner(this.activity);
                            actItem.sp = spinner;
                            // The spinner width is a fixed 500 pixels, not converted from dp.
                            spinner.setLayoutParams(new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, values);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);

                            spinner.setSelection(index);

                            tr.addView(spinner, trtParams);
                            tableLayout.addView(tr, tableLayoutParams);
                        }
                        break;
                        case "RadioButton": {
                            ActivationItem actItem = new ActivationItem();
                            tmpViewItems.add(actItem);

                            // Each option becomes a button in a centred vertical column; the
                            // chosen index is stored on the item and also picks the next view from
                            // the item's Targets.
                            actItem.radioBtns = new ArrayList<>();

                            JSONArray array = item.getJSONArray("Values");

                            // Stored per screen, so with several RadioButton items on one screen
                            // the last one's Targets are used by all of their buttons.
                            this.currentRadioBtnTargets = item.getJSONArray("Targets");

                            RelativeLayout rlContainerOuter = new RelativeLayout(this.activity);
                            RelativeLayout.LayoutParams rlCOuterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            RelativeLayout rlContainerInner = new RelativeLayout(this.activity);
                            RelativeLayout.LayoutParams rlCInnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlCInnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                            LinearLayout ll = new LinearLayout(this.activity);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams btnLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                            for(int j = 0; j < array.length(); j++) {
                                CustomClientButton btn = new CustomClientButton(this.activity, null);
                                actItem.radioBtns.add(btn);

                                String txt = array.getString(j);
                                btn.setText(txt);
                                btn.setCustomSize(2);
                                btn.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));
                                btn.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.background_oval_button));
                                btn.setGravity(Gravity.CENTER);
                                btn.setMinimumWidth((Lib.convertDpToPixel(this.activity, 100)));

                                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(this.activity, 40));
                                btnParams.setMargins(0,0,0,Lib.convertDpToPixel(this.activity,10));
                                ll.addView(btn, btnParams);

                                // tag encodes the item position and the chosen option
                                btn.setTag(((tmpViewItems.indexOf(actItem) * 100) + j));
                                btn.setOnClickListener(new OnOneClickListener() {
                                    @Override
                                    public void onOneClick(View v) {
                                        // The current screen's text fields must pass validation
                                        // first; on failure validate shows its alert and nothing
                                        // changes.
                                        if(validate(currentViewIndex)) {
                                            lL.setVisibility(View.INVISIBLE);

                                            // Decodes the tag, e.g. 203 gives item position 2 and
                                            // option 3; this relies on each item having fewer than
                                            // 100 options.
                                            int iTag = (int) v.getTag();
                                            int tIndex = iTag / 100;

                                            int selectedIndex = iTag - (tIndex * 100);

                                            ActivationItem aItem = tmpViewItems.get(tIndex);
                                            aItem.selectedIndex = selectedIndex;

                                            try {
                                                // A Targets entry that is missing or not an int
                                                // falls back to the next view in order.
                                                currentViewIndex = currentRadioBtnTargets.getInt(aItem.selectedIndex);
                                            } catch (JSONException e) {
                                                currentViewIndex++;
                                            }

                                            displayView(currentViewIndex);
                                        }


                                    }
                                });
                            }

                            rlContainerInner.addView(ll, btnLLParams);

                            rlContainerOuter.addView(rlContainerInner, rlCInnerParams);

                            lL.addView(rlContainerOuter, rlCOuterParams);

                            if(item.has("Name")) {
                                String name = item.getString("Name");
                                actItem.name = name;
                            }
                        }
                        break;
                        case "ContinueButton": {
                            View view = activity.getLayoutInflater().inflate(R.layout.view_button, null);

                            CustomClientButton btn = view.findViewById(R.id.btn_item);

                            ((ConstraintLayout.LayoutParams) btn.getLayoutParams()).leftMargin = Lib.converDpToPixel(activity, 20);
                            ((ConstraintLayout.LayoutParams) btn.getLayoutParams()).rightMargin = Lib.converDpToPixel(activity,20);

                            btn.setText(item.getString("Prompt"));
                            ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(Color.BLACK));

                            lL.addView(view);

                            // The default target is the following view, e.g. on view 2 with no
                            // Target the button leads to view 3; on the last view it leads past
                            // the end, which submits. The target is kept as the button's tag.
                            int target = this.currentViewIndex + 1;

                            if(item.has("Target")) {
                                target = item.getInt("Target");
                            }

                            btn.setTag(target);
                            btn.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Preferences is the same shared-preferences file that
                                    // onActivate writes.
                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    if(mEtUserId != null && mEtPassword != null) {
                                        String userId = mEtUserId.getText().toString();
                                        String password = mEtPassword.getText().toString();

                                        // A login ID of *prod or *test with an empty password
                                        // switches Branding to the hard-coded production-clone or
                                        // staging host, persists it and the Branding map in
                                        // Preferences, clears both fields and requests a fresh
                                        // activation from the new host instead of advancing.
                                        if (userId.trim().equals("*prod") && password.trim().equals("")) {
                                            Branding.hostStr = "https://prod-clone.backend.example";
                                            Branding.apiHostRelease = "https://prod-clone.backend.example";

                                            editor.putString("ServerUrl", Branding.hostStr);
                                            editor.apply();

                                            activate();

                                            mEtUserId.setText("");
                                            mEtPassword.setText("");

                                            lL.setVisibility(View.GONE);

                                            Map<String, Object> sharedPreferenceBranding = Branding.toMap();
                                            editor.putString("SharedPreferenceBranding", new Gson().toJson(sharedPreferenceBranding));
                                            editor.commit();
                                        }else if(userId.trim().equals("*test") && password.trim().equals("")) {
                                            Branding.hostStr = "https://staging.backend.example";
                                            Branding.apiHostRelease = "https://staging.backend.example";

                                            editor.putString("ServerUrl", Branding.hostStr);
                                            editor.commit();

                                            activate();

                                            mEtUserId.setText("");
                                            mEtPassword.setText("");

                                            lL.setVisibility(View.GONE);

                                            Map<String, Object> sharedPreferenceBranding = Branding.toMap();
                                            editor.putString("SharedPreferenceBranding", new Gson().toJson(sharedPreferenceBranding));
                                            editor.apply();
                                        }else {
                                            // Normal path: the screen must validate, and when the
                                            // password is held in fieldItemPass it is validated on
                                            // its own because it is not in the screen's list. A
                                            // ContinueButton marker item is recorded before
                                            // leaving the screen.
                                            if (validate(currentViewIndex)) {
                                                if (loginUrl != null) {
                                                    if (validate(fieldItemPass)) {
                                                    }else{
                                                        return;
                                                    }
                                                }

                                                ActivationItem aItem = new ActivationItem();
                                                tmpViewItems.add(aItem);

                                                aItem.name = "ContinueButton";

                                                currentViewIndex = (int) v.getTag();

                                                lL.setVisibility(View.GONE);

                                                displayView(currentViewIndex);
                                            }
                                        }
                                    }else {
                                        // Screens without both login fields skip the host switch
                                        // and only validate and advance.
                                        if(validate(currentViewIndex)) {
                                            ActivationItem aItem = new ActivationItem();
                                            tmpViewItems.add(aItem);

                                            aItem.name = "ContinueButton";

                                            currentViewIndex = (int) v.getTag();

                                            lL.setVisibility(View.GONE);

                                            displayView(currentViewIndex);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                        case "BackButton": {
                            // The back button goes into the outer layout anchored to the bottom
                            // rather than into the screen's own layout, which is why displayView
                            // removes backBtnRL before drawing the next screen.
                            this.backBtnRL = new RelativeLayout(this.activity);
                            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlParams.setMargins(Lib.convertDpToPixel(this.activity, 10),Lib.convertDpToPixel(this.activity, 10),Lib.convertDpToPixel(this.activity, 10), Lib.convertDpToPixel(this.activity, 35));
                            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);

                            CustomClientButton btn = new CustomClientButton(this.activity, null);
                            btn.setText(item.getString("Prompt"));
                            btn.setCustomSize(2);
                            btn.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.background_oval_button));
                            btn.setTextColor(ContextCompat.getColor(this.activity, R.color.black_common));
                            btn.setMinimumWidth((Lib.convertDpToPixel(this.activity, 100)));

                            RelativeLayout.LayoutParams rlBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(this.activity, 40));
                            rlBtnParams.setMargins(Lib.convertDpToPixel(this.activity, 10), Lib.convertDpToPixel(this.activity, 10), Lib.convertDpToPixel(this.activity, 10), Lib.convertDpToPixel(this.activity, 10));

                            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
                            this.backBtnRL.addView(btn, rlBtnParams);

                            RelativeLayout parentParentRL = parentView.findViewById(R.id.activationViewParentParentRL);
                            parentParentRL.addView(this.backBtnRL, rlParams);

                            // The default target is the previous view, kept when Target is absent
                            // or null; on view 0 this gives -1, which displayView handles as the
                            // end of the flow. No validation runs before going back, and a
                            // BackButton marker is recorded.
                            int target = this.currentViewIndex - 1;

                            if(!item.isNull("Target")) {
                                target = item.getInt("Target");
                            }

                            btn.setTag(target);
                            btn.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    ActivationItem aItem = new ActivationItem();
                                    tmpViewItems.add(aItem);

                                    aItem.name = "BackButton";

                                    currentViewIndex = (int) v.getTag();

                                    lL.setVisibility(View.INVISIBLE);

                                    displayView(currentViewIndex);
                                }
                            });
                        }
                        break;
                        case "SimpleList": {
                            // Shows the Prompt of each Values entry in a selectable RecyclerView;
                            // the item's value starts as the first entry's Value and changes to
                            // the clicked entry's Value.
                            final ArrayList<String> choicesLL=new ArrayList<>();

                            final ActivationItem actItem = new ActivationItem();
                            tmpViewItems.add(actItem);

                            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                            if(item.has("Name")) {
                                String name = item.getString("Name");
                                actItem.name = name;
                            }

                            try {
                                final JSONArray array = item.getJSONArray("Values");
                                if(array != null) {
                                    for(int j = 0; j < array.length(); j++) {
                                        try {
                                            JSONObject obj = array.getJSONObject(j);
                                            String it = obj.getString("Prompt");
                                            choicesLL.add(it);
                                        } catch (Exception e) {
                                            // entries without a prompt are skipped
                                        }
                                    }

                                    try {
                                        // An empty Values array throws here, so the catch below
                                        // skips building the list and the item keeps its initial
                                        // value.
                                        actItem.value = array.getJSONObject(0).getString("Value");

                                        SelectableListAdapter selectableListAdapter = new SelectableListAdapter(choicesLL, null, null, 0);
                                        selectableListAdapter.setListener(new SelectableListAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClicked(int tag, int position) {
                                                selectableListAdapter.setSelectedPos(position);

                                                try {
                                                    actItem.value = array.getJSONObject(position).getString("Value");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        RecyclerView recyclerView = new RecyclerView(this.activity);
                                        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                        LinearLayoutManager llm = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
                                        recyclerView.setLayoutManager(llm);

                                        recyclerView.setHasFixedSize(false);

                                        recyclerView.setAdapter(selectableListAdapter);

                                        lL.addView(recyclerView, rlParams);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the text items of one screen in order and stops at the first problem with a single
     * alert: an empty required field, or a required Email field whose trimmed text
     * Lib.IsEmailValid rejects. Optional fields are not checked, not even for email format. Any
     * exception, such as an index with no list, is logged and the screen counts as valid.
     */
    public boolean validate(int viewIndex) {
        try {
            ArrayList<ActivationItem> tmpViewItems = this.viewItems.get(viewIndex);

            for (ActivationItem item : tmpViewItems) {
                if (item.et != null && item.required) {
                    if (item.et.getText().toString().trim().length() == 0) {

                        String message = item.prompt + " " + LocStringUtil.getString(this.activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                        Lib.ShowSimpleAlertDialog(this.activity,"", message,LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                        return false;
                    }else if(item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())){
                            String message = item.prompt + LocStringUtil.getString(this.activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                            Lib.ShowSimpleAlertDialog(this.activity,"", message,LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                            return false;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies the same rules to one item, used for the password held outside the view lists; a
     * null item throws inside the try and therefore passes.
     */
    public boolean validate(ActivationItem item) {
        try {
            if (item.et != null && item.required) {
                if (item.et.getText().toString().trim().length() == 0) {

                    String message = item.prompt + " " + LocStringUtil.getString(this.activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                    Lib.ShowSimpleAlertDialog(this.activity,"", message,LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                    return false;
                }else if(item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())){
                    String message = item.prompt + LocStringUtil.getString(this.activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                    Lib.ShowSimpleAlertDialog(this.activity,"", message,LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG));
                    return false;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies a host object with a Url: Globals stores it, Branding's API and host strings are
     * then read back from Globals.serverApiHostRelease116, and the selected-version text shows the
     * label. A reply without Url changes nothing.
     */
    private void onChangeHost(JSONObject jsonObject, String label) {
        try {
            if(jsonObject.has("Url")){
                String serverUrl = jsonObject.getString("Url");

                Globals.setServerApiHostRelease116(this.activity, serverUrl);

                Branding.apiHostRelease = Globals.serverApiHostRelease116;
                Branding.hostStr = Globals.serverApiHostRelease116;

                txtVersionSelected.setText(label);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry starting with { is a host object parsed here, and a Url without a trailing slash
     * gets one added before it is applied. Any other entry is a version label sent to the server
     * with the typed login ID, and the reply is applied with that label.
     */
    private void changeHost(final String label) {

        if(label.startsWith("{")) {
            try {
                JSONObject jsonHost = new JSONObject(label);

                String url = jsonHost.getString("Url");
                String labelStr = jsonHost.getString("Label");

                if(!url.endsWith("/")) {
                    jsonHost.put("Url", url+"/");
                }

                onChangeHost(jsonHost,labelStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {

            RequestObject requestObject = new RequestObject(HostChangeMessage.create(this.mEtUserId.getText().toString(), label), Constants.MsgTypeChangeHost);

            this.serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);

            serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
                @Override
                public void onMsgReceive(JSONObject jsonObject) {
                   onChangeHost(jsonObject, label);
                }

                @Override
                public void onMsgFailure(String s) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        }
    }

    /**
     * Starts activation with the default message; used on first display, after the hidden host
     * switch, after a web login error and after an activation error dialog. Every failure goes to
     * onFailure.
     */
    private void activate() {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(), Constants.MsgTypeActivate);

        this.serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onActivate(jsonObject);
            }

            @Override
            public void onMsgFailure(String s) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Same as activate() but with the OAuth-ignore message, sent when local bypass is allowed and
     * the version label is held.
     */
    private void activateOAuthIgnore() {
        RequestObject requestObject = new RequestObject(ActivateMessage.createOAuthIgnore(), Constants.MsgTypeActivate);

        this.serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onActivate(jsonObject);
            }

            @Override
            public void onMsgFailure(String s) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Completes a web login by sending the token caught from the redirect with the current role
     * and activation ID. Error alerts are off, so a server message goes to onFailureActivate,
     * which shows it and restarts activation.
     */
    private void activate(Types.RoleType appMode, int activationId, String userToken, String redirectUrl, boolean displayLoading) {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(appMode, activationId, userToken, redirectUrl), Constants.MsgTypeActivate);

        this.serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, displayLoading, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onActivate(jsonObject);
            }

            @Override
            public void onMsgFailure(String s) {
                onFailureActivate(s);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Submits the collected screens: every view list, including placeholders and button markers,
     * goes to ActivateMessage.create in view order.
     */
    private void activate(Types.RoleType appMode, int activationId, List<ArrayList<ActivationItem>> viewItems, boolean displayLoading) {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(appMode, activationId, viewItems), Constants.MsgTypeActivate);

        this.serviceApiHelperActivate = ServiceApiHelper.getInstance(this.activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, displayLoading, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onActivate(jsonObject);
            }

            @Override
            public void onMsgFailure(String s) {
                onFailureActivate(s);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Shows the server's error text and, once the dialog is dismissed, restarts activation so the
     * login screens are rebuilt from scratch. When the activity is not visible only pendingPop is
     * set. Exceptions here are swallowed.
     */
    private void onFailureActivate(String s) {
        try {
            if(NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();

                Lib.ShowAlertDialog(this.activity,
                        LocStringUtil.getString(this.activity, R.string.ERROR_LBL_TAG), s,
                        LocStringUtil.getString(this.activity, R.string.OK_LBL_TAG), null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activate();
                            }
                });
            }else{
                pendingPop = true;
            }
        }catch (Exception e) {

        }
    }

    /**
     * Generic failure: when visible it calls onReady, removes the progress indicator and shows the
     * standard error alert without restarting; otherwise it only sets pendingPop.
     */
    public void onFailure() {
        try {
            if(NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(this.activity, null, false);
            }else{
                pendingPop = true;
            }
        }catch (Exception e) {
        }
    }

    /**
     * Handles every activation reply. Settings shared by both outcomes are stored first, then
     * Action picks the outcome: 1 shows a login screen, any other value saves the session into
     * Globals and Preferences and redirects. An exception anywhere is logged and ends the method,
     * keeping whatever was already applied.
     */
    private void onActivate(JSONObject jsonObject) {
        try {

            if(jsonObject.has("REQUIRE_LOGIN_DAYS")) {
                int requireLoginDays = jsonObject.getInt("REQUIRE_LOGIN_DAYS");

                // E.g. 30 stores today plus 30 days as the auto-login limit; 0, a negative value
                // or a missing key clears it.
                if(requireLoginDays > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, requireLoginDays);
                    Globals.setAutoLoginUntilDate(this.activity, cal);
                }else{
                    Globals.setAutoLoginUntilDate(this.activity, null);
                }
            }else {
                Globals.setAutoLoginUntilDate(this.activity, null);
            }

            if(jsonObject.has("ChangeServersVersions") && jsonObject.get("ChangeServersVersions") instanceof JSONArray) {
                listVersions.clear();
                JSONArray arrayVersions = jsonObject.getJSONArray("ChangeServersVersions");
                for(int i=0; i<arrayVersions.length(); i++) {
                    listVersions.add(arrayVersions.get(i).toString());
                }
            }

            if(jsonObject.has("ChatAppId")) {
                Globals.setServerApiUrl(this.activity, jsonObject.getString("ChatAppId"));
                NmApplication.initializeSendBird(this.activity);
            }

            if(jsonObject.has("REQUIRE_LOGIN_TEXT")) {
                Globals.setRequiredLoginText(this.activity, jsonObject.getString("REQUIRE_LOGIN_TEXT"));
            }else {
                Globals.setRequiredLoginText(this.activity, "");
            }

            if(jsonObject.has("Action")) {
                this.action = jsonObject.getInt("Action");
            }

            try {
                if(jsonObject.has("IsTester")) {
                    Globals.setIsTester(this.activity, jsonObject.getInt("IsTester"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(jsonObject.has("Views") && jsonObject.get("Views") instanceof JSONArray) {
                this.views = jsonObject.getJSONArray("Views");

                // Scans each view's items for one with LoginUrl and takes SkipLoginIds, Parameters
                // and PostParameters from that same item. The break ends only the current view's
                // scan, so a LoginUrl in a later view replaces an earlier one; the pattern and
                // parameter lists are replaced only when their key is present.
                for(int i = 0; i < views.length(); i++) {
                    JSONArray viewType = views.getJSONArray(i);

                    for(int j=0; j < viewType.length(); j++) {
                        JSONObject item = viewType.getJSONObject(j);

                        if(item.has("LoginUrl")) {
                            this.loginUrl = item.getString("LoginUrl");
                        } else {
                            continue;
                        }

                        if(item.has("SkipLoginIds")) {
                            this.loginUrlRegularExpressions = new ArrayList<>();

                            JSONArray skipLoginIdsArray = item.getJSONArray("SkipLoginIds");

                            for(int c=0; c<skipLoginIdsArray.length(); c++) {
                                String regexp = skipLoginIdsArray.getString(c);
                                this.loginUrlRegularExpressions.add(regexp);
                            }
                        }

                        if(item.has("Parameters")) {
                            this.loginUrlParameters = new ArrayList<>();

                            JSONArray parametersArray = item.getJSONArray("Parameters");

                            for(int c=0; c<parametersArray.length(); c++) {
                                JSONObject parameterItem = parametersArray.getJSONObject(c);
                                this.loginUrlParameters.add(parameterItem);
                            }
                        }

                        if(item.has("PostParameters")) {
                            this.postParameters = item.getInt("PostParameters");
                        } else {
                            this.postParameters = 0;
                        }
                        break;
                    }
                }


            }

            // getString turns either a number or a string into text, so both 1 and "1" enable
            // hints and anything else disables them.
            if(jsonObject.has("UseHint") && jsonObject.getString("UseHint").equals("1")) {
                this.useHints = true;
            }else{
                this.useHints = false;
            }

            if(jsonObject.has("ActivationId")) {
                this.activationId = jsonObject.getInt("ActivationId");
            }

            if(jsonObject.has("AppMode")) {
                this.appMode =  Types.RoleType.of(jsonObject.getInt("AppMode"));
            } else {
                this.appMode = Types.RoleType.NONE;
            }

            // Login still needed: LoginUrlToken together with LoginUrl2 and both redirect URLs
            // uses the token-then-web-view flow, LoginUrl2 alone loads that page directly, and
            // otherwise the native screens start at view 0.
            if(this.action == 1) {
                if(jsonObject.has("LoginUrlToken") && jsonObject.has("LoginUrl2") && jsonObject.has("LoginUrlRedirectSuccess") && jsonObject.has("LoginUrlRedirectFailure")) {
                    String url = jsonObject.getString("LoginUrlToken");
                    String url2 = jsonObject.getString("LoginUrl2");
                    String loginUrlRedirectSuccess = jsonObject.getString("LoginUrlRedirectSuccess");
                    String loginUrlRedirectFailure = jsonObject.getString("LoginUrlRedirectFailure");

                    getTokenForWebView(this.appMode, url, url2, loginUrlRedirectSuccess, loginUrlRedirectFailure);

                }else if(jsonObject.has("LoginUrl2")) {
                    // The page URL arrives URL-encoded and is decoded before loading.
                    String urlLogin = URLDecoder.decode(jsonObject.getString("LoginUrl2"));

                    viewContainerLogin.setVisibility(View.GONE);

                    // Local bypass keeps the version label visible over the web login, so holding
                    // it can trigger the OAuth-ignore activation.
                    if(jsonObject.has("LoginUrlAllowLocalBypass") && jsonObject.getString("LoginUrlAllowLocalBypass").equals("1")) {
                        parentVersion.setVisibility(View.VISIBLE);
                        loginUrlAllowLocalBypass = true;
                        displayVersion = true;
                    }else {
                        parentVersion.setVisibility(View.GONE);
                    }

                    webView.setVisibility(View.VISIBLE);

                    configWebView(this.appMode, urlLogin);
                }else{
                    webView.setVisibility(View.GONE);
                    viewContainerLogin.setVisibility(View.VISIBLE);
                    parentVersion.setVisibility(View.VISIBLE);
                    Lib.RemoveProgress();
                    this.displayView(0);
                }
                onReady();
            }else {

                // Activation finished: session fields present in the reply overwrite the Globals
                // values, absent ones keep what Globals already held, and both kinds are written
                // to Preferences below.
                Globals.appMode = this.appMode;

                if (jsonObject.has("UserName")) {
                    Globals.userName = jsonObject.getString("UserName");
                }

                if (jsonObject.has("SessionId")) {
                    Globals.sessionId = jsonObject.getString("SessionId");
                }

                if (jsonObject.has("UserId")) {
                    Globals.userId = jsonObject.getInt("UserId");
                }

                if (jsonObject.has("UserSignature")) {
                    Globals.userSignature = jsonObject.getString("UserSignature");
                }

                if (jsonObject.has("QuickVideoId")) {
                    Globals.quickVideoId = jsonObject.getString("QuickVideoId");
                }

                if (jsonObject.has("QuickVideoVideoId")) {
                    Globals.quickVideoVideoId = jsonObject.getInt("QuickVideoVideoId");
                }

                if (jsonObject.has("LoginId")) {
                    Globals.loginId = jsonObject.getString("LoginId");
                }

                // A Branding object is required here; without one getJSONObject throws and the
                // outer catch ends the method before anything is saved or the redirect happens.
                if (jsonObject.getJSONObject("Branding").has("StartUp")) {
                    Globals.starUpActionTemp = jsonObject.getJSONObject("Branding").getString("StartUp");
                }

                if (jsonObject.has("HideInfoPage")) {
                    Globals.hideInfoPage = jsonObject.getInt("HideInfoPage") > 0;
                } else {
                    Globals.hideInfoPage = false;
                }

                if(jsonObject.has("BrandChanges")) {
                    JSONArray brandsJsonArray = jsonObject.getJSONArray("BrandChanges");
                    Type type = new TypeToken<List<String>>() {
                    }.getType();

                    Globals.brandChanges = new Gson().fromJson(String.valueOf(brandsJsonArray), type);
                    // Brand changes are sorted before being kept and are later saved as one
                    // comma-joined string.
                    Collections.sort(Globals.brandChanges);
                }

                if(jsonObject.has("AvailableLanguages")) {
                    JSONArray availableLanguagesJsonArray = jsonObject.getJSONArray("AvailableLanguages");
                    Type type = new TypeToken<List<String>>() {
                    }.getType();

                    Globals.availableLanguages = new Gson().fromJson(String.valueOf(availableLanguagesJsonArray), type);
                }

                if(jsonObject.has("ChatSoundNo")) {
                    Globals.chatSoundNo = jsonObject.getBoolean("ChatSoundNo");
                }

                if(jsonObject.has("InitialAction")) {
                    Globals.initialAction = jsonObject.getString("InitialAction");
                }

                // MediasCountries is read now but processed only after the editor exists, because
                // each entry is also written to Preferences.
                JSONArray mediaCountries = null;
                if(jsonObject.has("MediasCountries")) {
                    mediaCountries = jsonObject.getJSONArray("MediasCountries");
                }

                if(jsonObject.has("ChallengeCountries")) {
                    Globals.challengesCountries = jsonObject.getJSONObject("ChallengeCountries");
                }

                if(jsonObject.has("CampaignsCountries")) {
                    Globals.campaignsCountries = jsonObject.getJSONObject("CampaignsCountries");
                }

                // Set before saving so the ActivationComplete preference written below is true.
                Globals.activationComplete = true;

                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if(jsonObject.has("EmailSubscribe")) {
                    Globals.emailSubscribe = jsonObject.getInt("EmailSubscribe");
                    editor.putInt("EmailSubscribe", Globals.emailSubscribe);
                }

                if(jsonObject.has("PushNotificationSubscribe")) {
                    Globals.pushNotificationSubscribe = jsonObject.getInt("PushNotificationSubscribe");
                    editor.putInt("PushNotificationSubscribe", Globals.pushNotificationSubscribe);
                }

                editor.putInt("AppMode", Globals.appMode.getValue());
                editor.putString("SessionId", Globals.sessionId);
                editor.putInt("UserId", Globals.userId);
                editor.putString("UserSignature", Globals.userSignature);
                editor.putString("UserName", Globals.userName);
                editor.putBoolean("ActivationComplete", Globals.activationComplete);
                editor.putBoolean("HideInfoPage", Globals.hideInfoPage);
                editor.putString("QuickVideoId", Globals.quickVideoId);
                editor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
                editor.putString("LoginId", Globals.loginId);
                editor.putBoolean("SharedPreferenceChatSoundNo", Globals.chatSoundNo);

                if(mediaCountries != null) {
                    Globals.mediasCountries = new HashMap<>();
                    Globals.viewTypesList = new ArrayList<>();

                    for (int i = 0; i < mediaCountries.length(); i++) {
                        JSONObject mediaCountriesByViewTypeJson = mediaCountries.getJSONObject(i);

                        String viewType = mediaCountriesByViewTypeJson.getString("ViewType");
                        // Only the digits of ViewType are kept as the key, e.g. Type12 becomes 12;
                        // an entry without a MediasCountries object is logged and skipped.
                        viewType = viewType.replaceAll("[^0-9]","");

                        try {
                            JSONObject mediaCountriesJson = mediaCountriesByViewTypeJson.getJSONObject("MediasCountries");

                            editor.putString("SharedPreferencesMediasCountries_" + viewType, mediaCountriesJson.toString());
                            Globals.mediasCountries.put(viewType, mediaCountriesJson);
                            Globals.viewTypesList.add(viewType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    editor.putString("SharedPreferencesMediasCountriesList", new Gson().toJson(Globals.viewTypesList));
                }

                if(Globals.challengesCountries != null) {
                    editor.putString("SharedPreferencesChallengesCountries", Globals.challengesCountries.toString());
                }

                if(Globals.campaignsCountries != null) {
                    editor.putString("SharedPreferencesCampaignsCountries", Globals.campaignsCountries.toString());
                }

                if(Globals.initialAction != null) {
                    editor.putString("InitialAction", Globals.initialAction);
                }

                if(Globals.brandChanges != null && Globals.brandChanges.toArray() != null) {
                    editor.putString("BrandChanges", TextUtils.join(",", Globals.brandChanges.toArray()));
                }

                if(Globals.availableLanguages != null && Globals.availableLanguages.toArray() != null) {
                    editor.putString("AvailableLanguages", TextUtils.join(",", Globals.availableLanguages.toArray()));
                }

                // ServerUrl in the reply only triggers saving; the value saved is the current
                // Branding.hostStr, not the reply's.
                if(jsonObject.has("ServerUrl")) {
                    editor.putString("ServerUrl", Branding.hostStr);
                }

                // apply writes in the background; the cache step and redirect below do not wait
                // for it.
                editor.apply();

                if (jsonObject.has("MsgCache") && jsonObject.get("MsgCache") instanceof JSONObject) {
                    saveInCache(jsonObject.getJSONObject("MsgCache"));
                }

                // Before redirecting, the tip is marked as shown, the keyboard hidden, progress
                // shown for the transition and a token request started.
                SuccessTipsUtil.tipHasBeenDisplayed(this.activity);
                Lib.hideSoftKeyboard(this.activity, parentView);
                Lib.ShowProgress(this.activity);

                FCMUtil.getToken(this.activity.getApplicationContext(), null);

                removeView();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each MsgCache entry's pridaLorApi Response object in CacheHelper under the entry's
     * key. For key 72 with a member named 1, that member is used instead and saved with user type
     * 1; entries lacking the expected nesting are skipped silently.
     */
    private void saveInCache(JSONObject jsonCache) {
        Iterator<String> iterator = jsonCache.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                JSONObject jsonObject = jsonCache.getJSONObject(key);
                String userType = null;

                if(key.equals("72")) {
                    if(jsonObject.has("1")) {
                        jsonObject = jsonObject.getJSONObject("1");
                        userType = "1";
                    }
                }

                JSONObject jsonObject2 = jsonObject.getJSONObject("pridaLorApi");
                jsonObject2 = jsonObject2.getJSONObject("Response");

                CacheHelper.getInstance(this.activity.getApplicationContext()).saveJsonToCache(jsonObject2, key, userType);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hands over to the main view only when hosted by StartupActivity; in any other activity
     * nothing happens.
     */
    private void removeView() {
        if(this.activity instanceof StartupActivity) {
            ((StartupActivity) this.activity).redirectToMainView();
        }
    }

    /**
     * Runs one HTTP request on a background thread and reports on the UI thread: onSuccess with
     * the full body for status 200, onFailure otherwise. A non-200 status gives an empty error
     * string; an exception gives its message, which can be null.
     */
    static class HttpRequest extends AsyncTask<Void, Void, Void> {
        private String url;
        private String requestMethod;
        private String jsonParams;
        private HttpRequestListener listener;

        private String error;
        private String response;

        private final WeakReference<FragmentActivity> weakActivity;

        HttpRequest(FragmentActivity activity, String url, String requestMethod, String jsonParams, HttpRequestListener listener) {
            this.url = url;
            this.listener = listener;
            this.requestMethod = requestMethod;
            this.jsonParams = jsonParams;
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url2 = new URL(this.url);

                String responseStrBuilder = null;

                connection = (HttpURLConnection) url2.openConnection();

                connection.setRequestMethod(this.requestMethod);

                ArrayList<String> headers = new ArrayList<>();

                connection.setRequestProperty("Accept", "application/json");
                headers.add("Accept: application/json");

                // A non-null jsonParams is written as a UTF-8 JSON body; without it no body is
                // written and only text/plain and charset headers are set.
                if(this.jsonParams != null) {
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    headers.add("Content-Type: application/json");

                    byte[] outputInBytes = this.jsonParams.toString().getBytes("UTF-8");
                    OutputStream os = connection.getOutputStream();
                    os.write( outputInBytes );
                    os.close();
                }else{
                    connection.setRequestProperty("Content-Type", "text/plain");
                    headers.add("Content-Type: text/plain");

                    connection.setRequestProperty( "charset", "UTF-8");
                    headers.add("charset: UTF-8");
                }

                // getResponseCode performs the request, so the logging below records a request
                // that has already been sent.
                int responseCode = connection.getResponseCode();

                // the query string may carry the credentials, so it is not logged
                String logUrl = this.url.split("\\?")[0];

                LogU.d("Http", "--> " + this.requestMethod + " " + logUrl);
                for(String header : headers) {
                    LogU.d("Http", header);
                }
                LogU.d("Http", "--> END " + this.requestMethod);

                LogU.d("Http", "--> " + responseCode + " " + logUrl);
                Map<String,List<String>> map = connection.getHeaderFields();
                Iterator iterator = map.keySet().iterator();

                while( iterator.hasNext() ){
                    String theKey = (String)iterator.next();
                    LogU.d("Http", theKey + ": " + connection.getHeaderField(theKey));
                }

                if(responseCode == 200) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( connection.getInputStream(), "UTF-8"));
                    int cp;
                    StringBuilder stringBuilder = new StringBuilder();

                    // Reads the body one character at a time until end of stream, so line breaks
                    // are kept.
                    while ( (cp = bufferedReader.read()) >= 0 ) {
                        stringBuilder.append((char)cp);
                    }
                    bufferedReader.close();

                    responseStrBuilder = stringBuilder.toString();
                    this.response = responseStrBuilder;
                    this.error = null;
                }else{
                    this.response = null;
                    this.error = "";
                }

                LogU.d("Http", "--> END HTTP");

            } catch (Exception e) {
                this.response = null;
                this.error = e.getMessage();
                e.printStackTrace();
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        protected void onPostExecute(Void v) {
            if (listener != null) {
                if (this.response != null) {
                    listener.onSuccess(this.response);
                } else {
                    listener.onFailure(this.error);
                }
            }
        }

        /**
         * Joins the lines without their line breaks.
         */
        private String readStream(InputStream inputStream) {
            StringBuffer sb = new StringBuffer();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Requests a client-credentials token from url with OkHttp on a background thread and reports
     * like HttpRequest: the body for status 200, otherwise an empty error or the exception's
     * message.
     */
    static class OkHttpAsync extends AsyncTask<String, Void, Void> {
        private String error;
        private String response;
        private String url;
        private OkHttpRequestListener listener;
        OkHttpClient client = new OkHttpClient();

        private final WeakReference<FragmentActivity> weakActivity;

        OkHttpAsync(FragmentActivity activity, String url, OkHttpRequestListener listener) {
            this.url = url;
            this.listener = listener;

            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The client ID is Branding.apiDistro without its first character; together with
                // Globals.str4 it forms the Basic Authorization header value.
                String newClientId = Branding.apiDistro.substring(1);

                OkHttpClient client = new OkHttpClient().newBuilder().build();

                MediaType mediaType = MediaType.parse("application/json");

                String creds = Credentials.basic(newClientId,Globals.str4);

                RequestBody body = RequestBody.create(mediaType, "{\"grant_type\":\"client_credentials\"}");

                Request request;

                    request = new Request.Builder()
                            .url(this.url)
                            .method("POST", body)
                            .addHeader("Authorization", creds)
                            .addHeader("Content-Type", "application/json")
                            .build();

                // try-with-resources closes the response and its body once reading is done.
                try (Response response = client.newCall(request).execute()) {

                if(response.code() == 200) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( response.body().byteStream(), "UTF-8"));
                    int cp;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (cp = bufferedReader.read()) >= 0 ) {
                        stringBuilder.append((char)cp);
                    }

                    this.response = stringBuilder.toString();
                    this.error = null;
                }else{
                    this.response = null;
                    this.error = "";
                }
                }
            } catch (Exception e) {
                this.response = null;
                this.error = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

                /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        protected void onPostExecute(Void v) {
            if (listener != null) {
                if (this.response != null) {
                    listener.onSuccess(this.response);
                } else {
                    listener.onFailure(this.error);
                }
            }
        }

        /**
         * Same line-joining reader as in HttpRequest, dropping line breaks.
         */
        private String readStream(InputStream inputStream) {
            StringBuffer sb = new StringBuffer();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Callback for HttpRequest, invoked once on the UI thread with either the body or the error.
     */
    public interface HttpRequestListener {
        void onSuccess(String message);
        void onFailure(String error);
    }

    /**
     * Callback for OkHttpAsync, with the same single-call contract as HttpRequestListener.
     */
    public interface OkHttpRequestListener {
        void onSuccess(String message);
        void onFailure(String error);
    }
}
