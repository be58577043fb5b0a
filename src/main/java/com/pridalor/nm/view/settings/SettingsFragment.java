/*
 * Settings screen with an email switch, a phone alerts switch and a logout row. The switches start
 * from the subscription values in Globals. Each change, whether from a switch or from tapping its
 * row, sends one profile update carrying both current switch values. A reply saves both values
 * through Globals and into the confirmedEmail and confirmedPush fields. A message error or HTTP
 * failure calls onFailure and then puts both switches back to those confirmed values. Switch track
 * colors and switch titles follow Branding.clientColor, and updateBranding applies them again.
 */
package com.pridalor.nm.view.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class SettingsFragment extends ExtFragment {
    public String titleStr;
    private FragmentActivity activity;
    private View lcEmailMessage, lcPhoneAlerts, llLogoutSettings;
    private SwitchMaterial scSettingsEmailMessage, scSettingsPhoneAlerts;
    private ServiceApiHelper serviceApiHelperActivate;
    /**
     * These are the last values the server accepted, or the Globals values read at view creation.
     * onFailureSwitch resets the switches to them.
     */
    private boolean confirmedEmail, confirmedPush;

    /**
     * The arguments bundle is empty; the switch state comes from Globals, not from arguments.
     */
    public static SettingsFragment newInstance() {
        Bundle bundle = new Bundle();
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_settings, container, false);
        TextView tvNotificationsTitle = parentView.findViewById(R.id.tv_notifications_title_settings);
        lcEmailMessage = parentView.findViewById(R.id.layout_constraint_email_message);
        scSettingsEmailMessage = parentView.findViewById(R.id.sc_settings_email_message);
        TextView tvEmailTitle = parentView.findViewById(R.id.tv_title_switch_email_notification);
        TextView tvEmailDescription = parentView.findViewById(R.id.tv_description_email_sw);
        lcPhoneAlerts = parentView.findViewById(R.id.layout_constraint_phone_alerts);
        scSettingsPhoneAlerts = parentView.findViewById(R.id.sc_settings_phone_alerts);
        TextView tvPhoneTitle = parentView.findViewById(R.id.tv_title_switch_phone_alerts);
        TextView tvPhoneDescription = parentView.findViewById(R.id.tv_description_phone_sw);
        llLogoutSettings = parentView.findViewById(R.id.layout_logout_settings);
        TextView tvLogoutTitle = parentView.findViewById(R.id.tv_log_out_title);

        // Only the value 1 counts as subscribed; 0 or any other number leaves the switch off.
        confirmedEmail = Globals.emailSubscribe == 1;
        confirmedPush = Globals.pushNotificationSubscribe == 1;
        // Checked states are set before setEvents attaches the change listeners, so filling in the
        // stored values sends no request.
        scSettingsEmailMessage.setChecked(confirmedEmail);
        scSettingsPhoneAlerts.setChecked(confirmedPush);

        titleStr = LocStringUtil.getString(activity, R.string.SETTINGS_LBL_TAG);
        changeTitleToolbar(titleStr);

        tvNotificationsTitle.setText(LocStringUtil.getString(activity, R.string.NOTIFICATION_SETTINGS_CHAT_LBL_TAG));
        tvLogoutTitle.setText(LocStringUtil.getString(activity, R.string.LOGOUT2_TAG));
        tvEmailTitle.setText(LocStringUtil.getString(activity, R.string.TITLE_EMAIL_SETTINGS_LBL_TAG));
        tvEmailDescription.setText(LocStringUtil.getString(activity, R.string.DESCRIPTION_EMAIL_SETTINGS_LBL_TAG));
        tvPhoneTitle.setText(LocStringUtil.getString(activity, R.string.TITLE_PHONE_ALERTS_SETTINGS_LBL_TAG));
        tvPhoneDescription.setText(LocStringUtil.getString(activity, R.string.DESCRIPTION_PHONE_ALERTS_SETTINGS_LBL_TAG));

        // Both calls use the views looked up above, so they must stay after the findViewById
        // calls.
        initBranding();
        setEvents();

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is set only for a FragmentActivity host, and every later string
        // lookup, request and dialog here passes that field.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by removing this fragment through FragmentUtil with the host activity.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onDestroy() {
        // The pending profile request is stopped before the switch fields are cleared, because its
        // failure path calls onFailureSwitch, which uses those switches.
        if (serviceApiHelperActivate != null) {
            serviceApiHelperActivate.stopCall();
        }
        lcEmailMessage = null;
        scSettingsEmailMessage = null;
        lcPhoneAlerts = null;
        scSettingsPhoneAlerts = null;
        llLogoutSettings = null;
        titleStr = null;
        parentView = null;
        serviceApiHelperActivate = null;

        super.onDestroy();
    }

    /**
     * Sends one profile update with both flags; for example, email on and phone off gives (1, 0).
     * A reply goes to onChangedSwitch. A message error and an HTTP failure are handled the same
     * way: onFailure first, then the switch rollback.
     */
    private void switchNotifications(final int subscribeEmail, final int subscribePushNotification) {
        int requestID = Constants.MsgTypeProfileUpdate;
        JSONObject tmpStr = UpdateMemberInfoMessage.create(subscribeEmail, subscribePushNotification);
        RequestObject ro = new RequestObject(tmpStr, requestID);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        // Error alerts are switched off on this helper; the error dialog on failure comes from
        // this fragment's onFailure.
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(ro, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onChangedSwitch(response, subscribeEmail, subscribePushNotification);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
                // The rollback runs after onFailure whether the error dialog was shown or only
                // pendingPop was set.
                onFailureSwitch();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
                onFailureSwitch();
            }
        });
    }

    /**
     * Restores both switches to the last confirmed values with the change listeners detached, then
     * registers them again through setEvents.
     */
    private void onFailureSwitch() {
        // Listeners are detached first because setChecked would otherwise fire them and send
        // another update for the restored values. setEvents then attaches them again along with
        // the click listeners.
        scSettingsEmailMessage.setOnCheckedChangeListener(null);
        scSettingsPhoneAlerts.setOnCheckedChangeListener(null);
        scSettingsEmailMessage.setChecked(confirmedEmail);
        scSettingsPhoneAlerts.setChecked(confirmedPush);
        setEvents();
    }

    private void onChangedSwitch(JSONObject responseObject, int subscribeEmail, int subscribePushNotification) {
        // Only the values that were sent are used: they are saved through Globals and become the
        // new rollback point for onFailureSwitch.
        Globals.saveConfigSubscribeEmail(activity, subscribeEmail);
        Globals.saveConfigSubscribePushNotification(activity, subscribePushNotification);
        confirmedEmail = subscribeEmail == 1;
        confirmedPush = subscribePushNotification == 1;
    }

    /**
     * When the app's activity is visible, this marks the fragment ready, removes any progress
     * indicator and shows the generic error dialog. Otherwise it only sets the inherited
     * pendingPop flag. Exceptions from these steps are swallowed.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            //empty catch block
        }
    }

    /**
     * Runs from onCreateView and again from onFailureSwitch. Each run replaces the earlier
     * listeners rather than adding more, because a View keeps one click listener and a
     * CompoundButton keeps one checked-change listener.
     */
    void setEvents() {
        lcEmailMessage.setOnClickListener(view -> {
            // Tapping the row flips its switch and then sends both current values.
            scSettingsEmailMessage.setChecked(!scSettingsEmailMessage.isChecked());
            eventSwitchValidateAndSendConfig();
        });
        lcPhoneAlerts.setOnClickListener(view -> {
            scSettingsPhoneAlerts.setChecked(!scSettingsPhoneAlerts.isChecked());
            eventSwitchValidateAndSendConfig();
        });
        scSettingsPhoneAlerts.setOnCheckedChangeListener((buttonView, isChecked) -> eventSwitchValidateAndSendConfig());
        scSettingsEmailMessage.setOnCheckedChangeListener((buttonView, isChecked) -> eventSwitchValidateAndSendConfig());
        // Logout casts the host to StartupActivity, so any other host throws ClassCastException on
        // tap.
        llLogoutSettings.setOnClickListener(view -> ((StartupActivity) activity).showLogout());
    }

    private void eventSwitchValidateAndSendConfig() {
        // Both switches are read at call time, so changing one switch also resends the other's
        // current state.
        switchNotifications(scSettingsEmailMessage.isChecked() ? 1 : 0, scSettingsPhoneAlerts.isChecked() ? 1 : 0);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding() {
        // The two states exclude each other. Unchecked (negated state_checked) takes the first
        // color, ltGray12, and checked takes the second, Branding.clientColor, by matching index.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] thumbColors = new int[]{
                ContextCompat.getColor(activity, R.color.ltGray12),
                Branding.clientColor
        };
        ColorStateList colorStateList = new ColorStateList(states, thumbColors);
        scSettingsEmailMessage.setTrackTintList(colorStateList);
        scSettingsPhoneAlerts.setTrackTintList(colorStateList);

        ((TextView) parentView.findViewById(R.id.tv_title_switch_email_notification)).setTextColor(Branding.clientColor);
        ((TextView) parentView.findViewById(R.id.tv_title_switch_phone_alerts)).setTextColor(Branding.clientColor);
    }
}
