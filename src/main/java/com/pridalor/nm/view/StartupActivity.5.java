package com.pridalor.nm.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.CardsHomeMessage;
import com.pridalor.nm.model.message.LoginMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.InstagramUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.home.listener.MainViewFragmentListener;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.session.LoginFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.sendbird.uikit.SendBirdUIKit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the app's fragments. It logs in with the stored session, then shows the main view, or the
 * activation screen if login fails.
 */
public class StartupActivity extends AppCompatActivity {

    private ServiceApiHelper serviceApiHelperLogin;
    private ServiceApiHelper serviceApiHelperGetSendMethods;

    /**
     * Pops the top fragment only when it is a web page or an alert detail. Any other top fragment
     * is left in place.
     */
    private void safeRemoveWebPage() {
        if((FragmentUtil.getTop(this) instanceof WebPageFragment)
                || (FragmentUtil.getTop(this) instanceof AlertDetailFragment)) {
            FragmentUtil.remove(this);
        }
    }

    /**
     * Auto-login uses only the stored session id. The spinner is started here and stopped by
     * whichever success branch runs.
     */
    private void callAutoLogin() {
        startLoading();
        login(null, null, Globals.sessionId, null, false, new LoginListener() {
            @Override
            public void onSuccess() {
                // With no fragment on screen yet, the main view is built first. Otherwise the
                // current stack is kept and only the intent, tips and startup action are handled.
                if(FragmentUtil.getTop(StartupActivity.this) == null) {
                    redirectToMainView(new MainViewFragmentListener() {
                        @Override
                        public void onReady() {
                            setUpMenus();

                            checkTotalMessageSendBird();
                            handleIntent(getIntent());

                            shouldDisplayATip();
                            shouldDisplayStartUpAction();

                            // The initial action runs once, and only when it starts with "html".
                            // The flag is saved before navigating, so a JSON error still counts as
                            // shown.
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

    public interface LoginListener{
        void onSuccess();
    }

    /**
     * Username, password and hash may be null when a session id is given. Error alerts are off
     * because failures go to onLoginFailure. The listener is optional and is called only after
     * onLogin has applied the response. It is never called on failure.
     */
    public void login(String username, String password, String sessionId, String hash, boolean isUpdateNeeded, final LoginListener listener) {
        RequestObject request = new RequestObject(LoginMessage.create(username, password, sessionId, hash), 26);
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
     * The top fragment is read before any changes, so later choices refer to what was on screen
     * when the response arrived. Any missing or mistyped field throws to the catch at the end.
     * That skips the remaining steps but keeps the ones already applied.
     */
    public void onLogin(JSONObject json) {
        Fragment top = FragmentUtil.getTop(this);

        InstagramUtil.cleanUp(this);
        PDFUtil.cleanUp(this);

        try {
            // With a value of 7, auto-login is allowed until now plus 7 days. Zero, a negative
            // value or a missing key clears the limit.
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
                // A missing text is stored as an empty string, not left at its previous value.
                Globals.setRequiredLoginText(this, "");
            }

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

                // The app mode is written only when it differs from the current one.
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

            // The new session id goes to both Globals and the "Preferences" store. The app then
            // logs in again with it, unless activation is showing. That nested login passes no
            // listener, so only onLogin runs for its response.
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

            // All five EULA fields are required. If any is missing, the exception skips both
            // storing and the login screen. Without the key, any stored EULA is cleared.
            if (json.has("AcceptEULA")) {
                JSONObject object = json.getJSONObject("AcceptEULA");

                Globals.eulaDict = new HashMap<>();
                Globals.eulaDict.put("AcceptEULAVersion", object.getInt("Version"));
                Globals.eulaDict.put("AcceptEULAText", object.getString("Text"));
                Globals.eulaDict.put("AcceptEULALabel", object.getString("Label"));
                Globals.eulaDict.put("AcceptEULALabelTopOffset", object.getInt("LabelTopOffset"));
                Globals.eulaDict.put("AcceptEULAButtonLabel", object.getString("ButtonLabel"));

                Globals.setAcceptEula(this, Globals.eulaDict);

                // The login screen is not pushed twice. An existing one is switched to its EULA
                // view.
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

    private void onLoginFailure() {
        LocStringUtil.getString(this, R.string.ERROR_MSG);

        ArrayList<Branding.MenuOption> menuOptions = new ArrayList<>();

        // The cards-home menu and login id are read before clearAll erases them. They are written
        // back after Globals and Branding are re-initialised.
        menuOptions = Globals.getConfigCardsHome(this);

        String loginId = Globals.loginId;

        Globals.clearAll(this);

        NmApplication.getPicassoCache().clear();


        Globals.init(this);
        Branding.init(this);

        Globals.saveConfigCardsHome(this, menuOptions, loginId);

        setCardsConfigMenu();

        CacheHelper.getInstance(this).deleteAll();

        // The disconnect is wrapped so that a chat failure cannot stop the move to activation.
        try {
            SendBirdUIKit.disconnect(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps a second activation screen from stacking on an existing one.
        if(!(FragmentUtil.getTop(this) instanceof ActivationFragment)) {
            FragmentUtil.replace(this, new ActivationFragment(), true);
        }
    }

    public void redirectToMainView(MainViewFragmentListener listener) {
        MainViewFragment fragment = MainViewFragment.newInstance();

        if(listener != null) {
            fragment.setListener(listener);
        }

        FragmentUtil.replace(this, fragment, true);
    }

    /**
     * Menus are set up before navigating and again once the main view reports ready.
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
     * Stops repeated startLoading calls from stacking progress dialogs. stopLoading always removes
     * the dialog and resets the flag.
     */
    private boolean isLoading = false;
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

    private void handleNewBranding() {
        // Branding changes are ignored while activation is showing. Otherwise each detection
        // raises the counter and refreshes the menus.
        Fragment top = FragmentUtil.getTop(this);
        if(top != null && top instanceof ActivationFragment) {
            return;
        }

        LogU.e("BRANDING", "new branding detected in StartupAcivity");

        Globals.newBranding++;

        updateBrandingMenus();
    }

    private void handleNewBanner() {
        Fragment top = FragmentUtil.getTop(this);
        if(top != null && top instanceof ActivationFragment) {
            return;
        }

        LogU.e("BANNER","new banner detected in StartupAcivity");

        Globals.newBanner++;
    }

    /**
     * The notification is shown only after this request succeeds. The response body itself is not
     * used.
     */
    private void onNotificationReceived(final Intent intent) {
        RequestObject request = new
                RequestObject(CardsHomeMessage.create(new ArrayList<>(), "US", "en"), 115);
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

}
