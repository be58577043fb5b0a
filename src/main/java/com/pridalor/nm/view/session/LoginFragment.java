/*
 * Shows the login screen, or a EULA acceptance screen, and passes credentials to StartupActivity.
 * onCreateView picks one layout. If a EULA is pending and a session id exists, it shows the EULA
 * view at once. Otherwise it shows the login form, where a tap on login either logs in or swaps in
 * the EULA view through changeToEULAView. Accepting the EULA sends a request through
 * ServiceApiHelper, and onAcceptEULA then logs in or opens the main view. The shared static state
 * in Globals (eulaDict, loginId, sessionId) decides which path is taken, and onAcceptEULA clears
 * eulaDict so the EULA is not shown again.
 */
package com.pridalor.nm.view.session;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.listener.OnOneTouchListener;
import com.pridalor.nm.model.message.EULAUpdateAcceptMessage;
import com.pridalor.nm.model.message.ForgotPasswordMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.home.MainViewFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class LoginFragment extends ExtFragment {

    /**
     * Set in onAttach only when the context is a FragmentActivity, and used for dialogs, strings,
     * the window and the StartupActivity login call.
     */
    private FragmentActivity activity;
    private Button loginB;
    /**
     * Trimmed password captured on the login tap and kept so onAcceptEULA can log in after the
     * EULA is accepted; it stays null on the direct EULA path.
     */
    private String passwordS;
    private Boolean acceptedEULA;
    private ServiceApiHelper serviceApiHelperAcceptEULA;
    private ServiceApiHelper serviceApiHelperForgotPassword;
    /**
     * Held so onDestroyView can unregister it and clear the reference.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_login, parent, false);

        handleBackBtn = false;
        acceptedEULA = false;
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // This branch is taken only when a EULA dictionary exists and sessionId is non-null and
        // non-empty. In that case the login form is skipped and the EULA layout becomes the whole
        // view.
        if (Globals.eulaDict != null && Globals.sessionId != null && !Globals.sessionId.isEmpty()) {
            parentView = inflater.inflate(R.layout.view_login_eula, parent, false);
            ImageView headerImage = parentView.findViewById(R.id.bkg_header);
            Picasso.get().load(Branding.backgroundImgBaseUrl + Branding.appLogoMain).into(headerImage);
            ImageView bkg_lower = parentView.findViewById(R.id.bkg_lower);
            String imageUrlLoginBackground = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin;

            // If the login-specific lower background fails to load, the generic lower background
            // URL is loaded into the same view.
            Picasso.get().load(imageUrlLoginBackground).into(bkg_lower, new Callback() {
                @Override
                public void onSuccess() {
                    // Image loaded successfully
                }

                @Override
                public void onError(Exception e) {
                    // Error loading image, fall back to the default lower background
                    String imageUrl = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackground;
                    Picasso.get().load(imageUrl).into(bkg_lower);
                }
            });

            TextView label = parentView.findViewById(R.id.loginEulaLabelTV);
            label.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            label.setText(Globals.eulaDict.get("AcceptEULALabel").toString());
            TextView text = parentView.findViewById(R.id.loginEulaTV);
            text.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            text.setText(Globals.eulaDict.get("AcceptEULAText").toString());
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            Button button = parentView.findViewById(R.id.loginAcceptEulaB);
            Lib.setGradientDrawableColor(button, Branding.clientColor);
            button.setText(Globals.eulaDict.get("AcceptEULAButtonLabel").toString());
            button.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    try {
                        // Stays -1 if the value is missing or unreadable in both forms below. For
                        // example, the string "3" parses to 3 here. An Integer 3 fails the String
                        // cast, is caught, and is read by the second block.
                        int eulaVersion = -1;
                        try {
                            String eulaVersionStr = (String) Globals.eulaDict.get("AcceptEULAVersion");
                            if (eulaVersionStr != null) {
                                eulaVersion = Integer.parseInt(eulaVersionStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The version may also be delivered as a number instead of a string
                        if (eulaVersion == -1) {
                            try {
                                Object eulaVersionObj = Globals.eulaDict.get("AcceptEULAVersion");
                                if (eulaVersionObj != null) {
                                    eulaVersion = (Integer) eulaVersionObj;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whatever version was resolved, including -1 when neither branch
                        // succeeded.
                        acceptEULA(eulaVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            parentView = inflater.inflate(R.layout.fragment_login, parent, false);
            ImageView headerImage = parentView.findViewById(R.id.bkg_header);
            Picasso.get().load(Branding.backgroundImgBaseUrl + Branding.appLogoMain).into(headerImage);
            ImageView bkg_lower = parentView.findViewById(R.id.bkg_lower);
            String imageUrl = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackground;

            String finalImageUrl = imageUrl;
            // UseLoginBackgroundView selects the login-specific lower image; otherwise the generic
            // lower background URL is used.
            String imageUrl1 = Branding.UseLoginBackgroundView ? (Branding.backgroundImgBaseUrl
                    + Branding.appLogoLowerBackgroundLogin) : finalImageUrl;
            Picasso.get().load(imageUrl1).into(bkg_lower);
            EditText distET = parentView.findViewById(R.id.DistIdET);
            // Pre-fills the id field from Globals.loginId. The login tap later reads
            // Globals.loginId again, not this field's text.
            distET.setText(Globals.loginId);

            TextView passwordTF = parentView.findViewById(R.id.passwordTF);
            // A non-empty requireLoginText is shown as a visible message; otherwise the passwordTF
            // label is hidden instead.
            if (!Globals.requireLoginText.isEmpty()) {
                TextView txt_message = parentView.findViewById(R.id.txt_message);
                txt_message.setVisibility(View.VISIBLE);
                txt_message.setText(Globals.requireLoginText);
            } else {
                passwordTF.setVisibility(View.GONE);
            }

            final ScrollView LoginViewSV = parentView.findViewById(R.id.LoginViewSV);
            // Both callbacks return true. The scroll position is set by the keyboard layout
            // listener below rather than by the user dragging.
            LoginViewSV.setOnTouchListener(new OnOneTouchListener() {

                @Override
                public boolean onOneTouchDown(View v, MotionEvent event) {
                    return true;
                }

                @Override
                public boolean onOneTouchUp(View v, MotionEvent event) {
                    return true;
                }
            });


            loginB = parentView.findViewById(R.id.loginB);
            loginB.setTextColor(Color.WHITE);
            loginB.setText(LocStringUtil.getString(activity, R.string.LOGIN2_LBL_TAG));
            ViewCompat.setBackgroundTintList(loginB, ColorStateList.valueOf(Branding.clientColor));
            loginB.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    EditText passwordET = parentView.findViewById(R.id.PasswordET);
                    if (passwordET != null) {
                        passwordS = passwordET.getText().toString().trim();
                    }
                    // Whitespace-only input is trimmed to empty and rejected by validateInput,
                    // which shows an alert.
                    if (validateInput(R.string.PASSWORD_LBL_TAG, passwordS)) {
                        String dist = Globals.loginId;
                        // With a pending, not yet accepted EULA, the login is deferred. The EULA
                        // view replaces the form, and passwordS is reused in onAcceptEULA.
                        if (Globals.eulaDict != null && !acceptedEULA) {
                            changeToEULAView();
                        } else {
                            login(dist, passwordS, null, null);
                        }
                    }
                }
            });

            Button forgotPasswordButton = parentView.findViewById(R.id.forgotPasswordB);
            forgotPasswordButton.setTextColor(Color.WHITE);
            forgotPasswordButton.setText(LocStringUtil.getString(activity, R.string.FORGOT_PASSWORD_LBL_TAG));
            ViewCompat.setBackgroundTintList(forgotPasswordButton, ColorStateList.valueOf(Branding.clientColor));
            if (Branding.USE_FORGET_PASSWORD) {
                forgotPasswordButton.setVisibility(View.VISIBLE);
                forgotPasswordButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        forgotPassword();
                    }
                });
            }

            View activityRootView = parentView.findViewById(R.id.loginViewParentRL);
            // Treats the gap between the root view height and the bottom of the visible window
            // frame as the keyboard height, and scrolls so loginB stays above it.
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    activityRootView.getWindowVisibleDisplayFrame(r);

                    int  height = activityRootView.getRootView().getHeight();
                    int keypadHeight = height - r.bottom;
                    // Gaps of 50 px or less count as no keyboard, and so does a gap equal to the
                    // full height. For example, height 2000 with r.bottom 1200 gives keypadHeight
                    // 800, so the keyboard is taken as shown.
                    boolean displayScrollView = keypadHeight > 50 && keypadHeight < height;
                    if (displayScrollView) {
                        if (loginB != null) {
                            int loginButtonBottom = loginB.getBottom();
                            int statusBarHeight = Globals.getStatusBarHeight(activity);
                            // This scrolls only when the visible height is below the button bottom
                            // plus status bar plus a 5 px margin. For example, with height 2000,
                            // keypad 800, button bottom 1400 and status bar 60: 1200 < 1465, so it
                            // scrolls to 1400 - 800 - 60 - 5 = 535.
                            if (height - keypadHeight < loginButtonBottom + statusBarHeight + 5)
                                LoginViewSV.scrollTo(0, loginButtonBottom - keypadHeight - statusBarHeight - 5);
                        }
                    } else {
                        // With the keyboard gone, the form returns to the top.
                        LoginViewSV.scrollTo(0, 0);
                    }
                }
            };
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        }
        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is not a FragmentActivity leaves activity null, and the null checks on
        // activity elsewhere rely on that.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // stopCall is invoked on each helper that this fragment started a request with.
        if (serviceApiHelperForgotPassword != null) {
            serviceApiHelperForgotPassword.stopCall();
        }
        if(serviceApiHelperAcceptEULA != null){
            serviceApiHelperAcceptEULA.stopCall();
        }
        if (keyboardLayoutListener != null && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            // Cleared so a second onDestroyView does not try the removal again.
            keyboardLayoutListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The process is ended only when FragmentUtil reports this fragment as the top one.
        // Otherwise back does nothing here, since handleBackBtn is set false in onCreateView.
        if (FragmentUtil.amITop(activity, this)) {
            System.exit(0);
        }
    }

    /**
     * Returns false for null or empty values and shows an alert built from the field label and the
     * required-field text.
     */
    private boolean validateInput(int textId, String value) {
        if (value == null || value.length() == 0) {
            Lib.ShowSimpleAlertDialog(activity, null,
                    getString(textId) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG),
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            return false;
        }
        return true;
    }

    /**
     * Replaces every child of the login container with the EULA layout in place, so no fragment
     * transaction happens.
     */
    public void changeToEULAView() {
        try {
            // A failure to hide the keyboard, for example with no focused view, is caught so the
            // view swap still runs.
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout rl = parentView.findViewById(R.id.loginViewParentRL);
        rl.removeAllViews();

        LayoutInflater inflater = activity.getLayoutInflater();
        View eulaView = inflater.inflate(R.layout.view_login_eula, null);
        rl.addView(eulaView);

        TextView label = eulaView.findViewById(R.id.loginEulaLabelTV);
        label.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        label.setText(Globals.eulaDict.get("AcceptEULALabel").toString());

        Button button = eulaView.findViewById(R.id.loginAcceptEulaB);
        Lib.setGradientDrawableColor(button, Branding.clientColor);
        button.setText(Globals.eulaDict.get("AcceptEULAButtonLabel").toString());
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Here the version defaults to 0. It is stored as an Integer (onLogin) or a String.
                Object eulaVersionObj = Globals.eulaDict.get("AcceptEULAVersion");
                // Defaults to 0 here, not -1. toString lets both Integer and String values go
                // through the same parseInt.
                int eulaVersion = 0;
                if (eulaVersionObj != null) {
                    eulaVersion = Integer.parseInt(eulaVersionObj.toString());
                }
                acceptEULA(eulaVersion);
            }
        });

        TextView text = eulaView.findViewById(R.id.loginEulaTV);
        text.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        text.setText(Globals.eulaDict.get("AcceptEULAText").toString());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    /**
     * Delegates only when the host is a StartupActivity; any other host makes this a no-op. The
     * token and account type are passed as null by every caller shown.
     */
    private void login(String login, String password, String token, String accountType) {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).login(login, password, token, accountType, true, null);
        }
    }

    private void forgotPassword() {
        // The response is handled by onForgotPassword; an error reply or an HTTP failure goes to
        // onFailure.
        RequestObject request = new RequestObject(ForgotPasswordMessage.create(), Constants.MsgTypeForgotPassword);
        ServiceApiHelper s = ServiceApiHelper.getInstance(getActivity());
        serviceApiHelperForgotPassword = s;
        s.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onForgotPassword(response);
            }

            @Override
            public void onMsgFailure(String description) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void acceptEULA(int version) {
        // Sent with message type 62 rather than a Constants value. Success goes to onAcceptEULA;
        // either failure callback goes to onFailure.
        RequestObject request = new RequestObject(EULAUpdateAcceptMessage.create(version), 62);
        ServiceApiHelper s = ServiceApiHelper.getInstance(getActivity());
        serviceApiHelperAcceptEULA = s;
        s.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onAcceptEULA();
            }

            @Override
            public void onMsgFailure(String description) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * A response without "Text" still shows the dialog with null text. A parsing exception returns
     * without any dialog.
     */
    private void onForgotPassword(JSONObject response) {
        String text = null;
        try {
            if (response.has("Text")) {
                text = response.getString("Text");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Lib.ShowSimpleAlertDialog(activity, text);
    }

    /**
     * Clears the pending EULA both in memory and through clearAcceptEula, so it is not asked
     * again, then logs in with the entered password, or opens the main view when none was entered.
     */
    private void onAcceptEULA() {
        acceptedEULA = true;
        Globals.eulaDict = null;
        Globals.clearAcceptEula(activity);

        // On the direct EULA path no password was ever entered, so this falls through to opening
        // MainViewFragment.
        if (passwordS != null && !passwordS.isEmpty()) {
            login(Globals.loginId, passwordS, null, null);
            return;
        }

        MainViewFragment fragment = MainViewFragment.newInstance();
        FragmentUtil.replace(activity, fragment, true);
    }

    /**
     * While the app is visible, a generic error dialog is shown. Otherwise the inherited
     * pendingPop flag is set in place of the dialog.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
