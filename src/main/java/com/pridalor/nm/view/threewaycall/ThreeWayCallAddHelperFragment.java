/*
 * Screen for adding a helper by ID, using two server requests. The add button checks that the ID
 * field is not empty, then sends an ID-to-name request. The reply fills helperToSend, and a yes/no
 * dialog asks the user to confirm the returned name. Yes sends a helper-add request with that
 * item; its reply goes to the registered listener, after which the fragment removes itself.
 * Failures of either request go through onFailure, and distributorLbl names the ID field in the
 * prompt and in the empty-field alert.
 */
package com.pridalor.nm.view.threewaycall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.message.HelperAddMessage;
import com.pridalor.nm.model.message.IdToNameMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperIdToNameResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomColor;
import org.json.JSONObject;

public class ThreeWayCallAddHelperFragment extends ExtFragment {
    private FragmentActivity activity;
    private ThreeWayCallAddHelperFragmentListener listener;
    private ServiceApiHelper serviceApiAddHelper;
    private ServiceApiHelper serviceApiIdToNameHelper;
    /**
     * Filled by onIdToName and read when the user taps Yes. It is reset to null at each view
     * creation and in onDestroyView.
     */
    private ThreeWayCallItem helperToSend;

    /**
     * Label for the ID field, taken from the DISTRIBUTOR_LBL argument. It stays empty when there
     * are no arguments.
     */
    private String distributorLbl = "";

    /**
     * The label is stored under DISTRIBUTOR_LBL, the key onCreateView reads back.
     */
    public static ThreeWayCallAddHelperFragment newInstance(String distributorLbl) {
        Bundle bundle = new Bundle();
        bundle.putString("DISTRIBUTOR_LBL", distributorLbl);
        ThreeWayCallAddHelperFragment threeWayCallAddHelperFragment = new ThreeWayCallAddHelperFragment();
        threeWayCallAddHelperFragment.setArguments(bundle);
        return threeWayCallAddHelperFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.view_add_three_way_call, container, false);
        onReady();
        Bundle args = getArguments();
        if (args != null) {
            // A missing key also falls back to the empty string.
            distributorLbl = args.getString("DISTRIBUTOR_LBL", "");
        }
        helperToSend = null;
        View viewToolbar = parentView.findViewById(R.id.toolbar);
        ImageView ivBack = parentView.findViewById(R.id.iv_back_icon);
        Button sendThreeWayButton = parentView.findViewById(R.id.sendThreeWayButtonAdd);

        viewToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList(ivBack, ColorStateList.valueOf(Branding.appNavigationFontColor));

        sendThreeWayButton.setTextColor(Color.WHITE);
        sendThreeWayButton.setText("+ " + LocStringUtil.getString(activity, R.string.ADD_LBL_TAG));
        ViewCompat.setBackgroundTintList(sendThreeWayButton, ColorStateList.valueOf(CustomColor.make(Branding.appAccentColor).getDarkColor()));

        // The ID is read from the field when tapped and sent without trimming. Any exception in
        // validation or in queuing the request is logged, and the tap has no further effect.
        sendThreeWayButton.setOnClickListener(v -> {
            try {
                String id = ((EditText) parentView.findViewById(R.id.distributorIdTEId)).getText().toString();

                if (!errorsExist(id)) {
                    getIdToName(id);
                    Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        View viewBack = parentView.findViewById(R.id.view_back);
        // The back arrow hides the keyboard and then goes through onBackPressed, which removes the
        // fragment.
        viewBack.setOnClickListener(v -> {
            try {
                Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        viewBack.setVisibility(View.VISIBLE);
        // The action view is hidden but keeps its space. The prompt below replaces @LOGINFIELD
        // with distributorLbl; for example, a label of Member ID puts Member ID into the message.
        parentView.findViewById(R.id.view_action).setVisibility(View.INVISIBLE);
        ((TextView) parentView.findViewById(R.id.sendThreeWayTVId)).setText(LocStringUtil.getString(activity, R.string.THREEWAYCALL_ADD_HELPER_MSG2_TAG).replace("@LOGINFIELD", distributorLbl));
        ((TextView) parentView.findViewById(R.id.tv_add_helper)).setText(LocStringUtil.getString(activity, R.string.ADD_HELPER_LBL_TAG));
        // This tint replaces the darker accent tint applied earlier, so the button ends up in
        // Branding.clientColor.
        ViewCompat.setBackgroundTintList(sendThreeWayButton, ColorStateList.valueOf(Branding.clientColor));

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar images are recolored on every resume through StartupActivity.setColorToImages.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        // Both pending requests are stopped before the fields their callbacks use, such as
        // activity, are cleared.
        if (serviceApiAddHelper != null)
            serviceApiAddHelper.stopCall();
        if (serviceApiIdToNameHelper != null)
            serviceApiIdToNameHelper.stopCall();

        distributorLbl = null;
        serviceApiAddHelper = null;
        serviceApiIdToNameHelper = null;
        activity = null;
        helperToSend = null;
        parentView = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The mode is read from the fragment's resources, not from newConfig. Night-yes falls
        // through to the night-no case, so both reach handleDarkMode, while an undefined night
        // mode skips it.
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * If no listener is set, a successful add is not reported and the fragment stays open (see
     * onAddHelper).
     */
    public void setListener(ThreeWayCallAddHelperFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Only the exact empty string counts as an error, so whitespace such as "  " passes. The alert
     * text is the label, a space, the required-field text and a trailing space.
     */
    private boolean errorsExist(String id) {
        boolean errors = false;
        StringBuilder dialogMessage = new StringBuilder();
        if (id.equals("")) {
            errors = true;
            dialogMessage.append(distributorLbl).append(" ").append(LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG)).append(" ");
        }
        if (errors) {
            Lib.ShowSimpleAlertDialog(activity, null, dialogMessage.toString(), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }
        return errors;
    }

    /**
     * Second request: sends the confirmed item built by HelperAddMessage. The reply goes to
     * onAddHelper, and both kinds of failure go to onFailure.
     */
    private void addHelper(ThreeWayCallItem helper) {
        int requestID = Constants.MsgTypeHelper;
        JSONObject tmpStr = HelperAddMessage.create(helper);
        RequestObject ro = new RequestObject(tmpStr, requestID);
        serviceApiAddHelper = ServiceApiHelper.getInstance(activity);
        serviceApiAddHelper.enqueue(ro, true, new ServiceApiHelper.CallBack<HelperAddResponse>() {
            @Override
            public void onMsgReceive(HelperAddResponse response) {
                onAddHelper(response);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * First request: resolves the typed ID. On reply, onIdToName builds the item and asks for
     * confirmation. Each request keeps its helper in its own field so onDestroyView can stop it.
     */
    private void getIdToName(String id) {
        int requestID = Constants.MsgTypeIdToName;
        JSONObject tmpStr = IdToNameMessage.create(id);
        RequestObject ro = new RequestObject(tmpStr, requestID);
        serviceApiIdToNameHelper = ServiceApiHelper.getInstance(activity);
        serviceApiIdToNameHelper.enqueue(ro, true, new ServiceApiHelper.CallBack<HelperIdToNameResponse>() {
            @Override
            public void onMsgReceive(HelperIdToNameResponse response) {
                onIdToName(response);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void onAddHelper(HelperAddResponse helperAddResponse) {
        // Both the notification and the removal of the fragment happen only when a listener is
        // set.
        if (listener != null) {
            listener.onNewHelperAdded(helperAddResponse);
            onBackPressed();
        }
    }

    /**
     * The stored distributorId is the one returned in the response, not the text typed into the
     * field.
     */
    private void onIdToName(HelperIdToNameResponse idToNameResponse) {
        try {
            helperToSend = new ThreeWayCallItem();
            helperToSend.firstName = idToNameResponse.getFirstName();
            helperToSend.lastName = idToNameResponse.getLastName();
            helperToSend.distributorId = idToNameResponse.getId();

            // The message is the localized prefix, a space, the first name, a space, the last name
            // and "?". For example, the names First and Last give "<prefix> First Last?".
            String dialogMessage = LocStringUtil.getString(activity, R.string.MSG_HELPER_REQUEST_ID_CONFIRM_PREFIX_TAG) +
                    " " +
                    helperToSend.firstName +
                    " " +
                    helperToSend.lastName +
                    "?";
            // Yes and No each cancel the Dialog taken from the clicked view's tag. Only Yes
            // continues to addHelper, so No leaves helperToSend filled but unsent.
            Lib.ShowAlertDialog(activity, "", dialogMessage, LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            ((Dialog) v.getTag()).cancel();
                            // helperToSend is read when Yes is tapped, not when the dialog is
                            // built.
                            addHelper(helperToSend);
                        }
                    }, new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            ((Dialog) v.getTag()).cancel();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both requests share this handling. When the activity is visible, it marks the fragment
     * ready, removes progress and shows the generic error. Otherwise it sets the inherited
     * pendingPop flag. Exceptions are logged.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDarkMode() {
    }

    /**
     * Receives the helper-add response after each successful add, provided it was registered
     * through setListener.
     */
    public interface ThreeWayCallAddHelperFragmentListener {
        void onNewHelperAdded(HelperAddResponse helperAddResponse);
    }
}
