package com.pridalor.nm.view.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.NotificationSettingsMessage;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomClientSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This Fragment handles the Notifications Display
 */
public class NotificationsFragment extends ExtFragment implements CompoundButton.OnCheckedChangeListener  {

    // Fields
    public String titleStr = null;//For retrieving the value from arguments we toke from menu click
    // Local Fields
    private FragmentActivity activity = null;
    private LinearLayout parentArray;
    private ServiceApiHelper serviceApiHelperCall;

    /**
     * @param titleStr Is a string determinate from the correct menu item that we press (stored under the key "TITLE")
     * @return Will return the instance of the NotificationsFragment with the corresponded parameters
     */
    public static NotificationsFragment newInstance(String titleStr) {
        Bundle args = new Bundle();
        NotificationsFragment f = new NotificationsFragment();
        // The "TITLE" key must match the one read in onCreate.
        args.putString("TITLE", titleStr);
        f.setArguments(args);
        return f;
    }

    /**
     * Will retrieve the title from the arguments
     * @param savedInstanceState Is the state of saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            titleStr = args.getString("TITLE", null);
        }
    }

    /**
     * Will init the view
     * @param inflater Is used to inflate the content of the view
     * @param container Is the main fragment container
     * @param savedInstanceState Is the state of the fragment
     * @return The instance of the parentView that contains all the view we want to display
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The progress stays visible until onReady runs from onGetSettings or onFailure.
        onProgress();

        // linear view
        parentArray = (LinearLayout) parentView.findViewById(R.id.notificationsParent);
        // back button setup
        View viewBack = parentView.findViewById(R.id.view_back);
        TextView title = (TextView) parentView.findViewById(R.id.tv_back);
        title.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        viewBack.setVisibility(View.VISIBLE);
        viewBack.setOnClickListener(v -> onBackPressed());

        if (titleStr != null && !titleStr.isEmpty()){
            // Removes hyphenated line breaks from the menu label. For example, "Notifi-" followed
            // by a newline and "cations" becomes "Notifications".
            titleStr = titleStr.replaceAll("-\n", "");
        }else {
            // A missing or empty title falls back to the localized notification settings label.
            titleStr = LocStringUtil.getString(activity, R.string.NOTIFICATION_SETTINGS_CHAT_LBL_TAG);
        }
        changeTitleToolbar(titleStr);
        getNotificationSettings();

        return parentView;
    }

    /**
     * Initiate the context and analysis it
     * @param context  Is the main context of the caller parent
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            // If the context is not a FragmentActivity, activity stays null and is passed as null
            // to the helpers below.
            activity = (FragmentActivity) context;
        }
    }

    /**
     * When on back button it will remove the fragment from the container
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Will release the resources and null the pointers
     */
    @Override
    public void onDestroy() {
        // switchNotifications reassigns this field, so only the most recently started request is
        // reachable here to be stopped.
        if (serviceApiHelperCall != null) {
            serviceApiHelperCall.stopCall();
        }
        titleStr = null;
        parentView = null;
        serviceApiHelperCall = null;
        super.onDestroy();
    }

    /**
     * The interface that will control the setOnCheckedChangeListener
     * @param buttonView Is the reference of the button pressed
     * @param isChecked Is the parameter of the state of the button isChecked >> (true/false)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row's Action string set in onGetSettings, and it is empty when the server
        // sent no Action. A checked switch sends 1 and an unchecked one sends 0.
        switchNotifications(buttonView.getTag().toString(), isChecked ? 1 : 0);
    }

    /**
     * Will make the http request to retrieve all the notification settings
     */
    private void getNotificationSettings(){
        RequestObject requestObject = new RequestObject(NotificationSettingsMessage.create(), Constants.MsgTypeGetNotificationSettings);
        serviceApiHelperCall = ServiceApiHelper.getInstance(activity);
        serviceApiHelperCall.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onGetSettings(jsonObject);
            }
            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }
            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * This method will handle the GetNotificationSettings JSONObject
     *   * expected response format:
     *  {
     *     "Notifications":[
     *                   {
     *                      "Action": "PayrollNotify",
     *                      "Description": "notify me of payslips",
     *                      "Label": "Receive Payroll Info",
     *                      "Sequence": 1,
     *                      "Value": 1
     *                   },
     *                   {
     *                      "Action": "ExpenseNotify",
     *                      "Description": "notify me of expense statements",
     *                      "Label": "Receive Expense Info",
     *                      "Sequence": 2,
     *                      "Value": 1
     *                   },
     *           ]
     *  }
     *  @param resJsonObj  In the http response we have a JSONObject that contains a whole array, but additional fields.
     */
    private void onGetSettings(JSONObject resJsonObj){
        try {
            // all the notifications are in an Array, sort them by sequence
            if (resJsonObj.has("Notifications")) {
                JSONArray notificationsArray = resJsonObj.getJSONArray("Notifications");
                ArrayList<JSONObject> notificationArrayList = new ArrayList<>();

                // this array will be used for sorting
                for (int i = 0; i < notificationsArray.length(); i++) {
                    JSONObject obj = notificationsArray.getJSONObject(i);
                    notificationArrayList.add(obj);
                }
                //sorting the notifications
                Collections.sort(notificationArrayList, Comparator.comparingInt(obj -> {
                    try {
                        if (obj.has("Sequence")) {
                            return obj.getInt("Sequence");
                        } else {
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }));

                // inflate each element (from JSONObject)
                for (JSONObject secondObj : notificationArrayList) {
                    int value =0;
                    String label = "";
                    String action = "";

                    if(secondObj.has("Value")){
                        value=secondObj.getInt("Value");
                    }
                    if(secondObj.has("Label")){
                        label=secondObj.getString("Label");
                    }
                    if(secondObj.has("Action")){
                        action=secondObj.getString("Action");
                    }
                    // setup sub-view
                    View view = View.inflate(activity, R.layout.row_item_notification, null);
                    CustomClientSwitch ccs = view.findViewById(R.id.sm_settings);
                    TextView tvLabel = view.findViewById(R.id.tv_title_switch);
                    tvLabel.setText(label);
                    // Only a Value of exactly 1 shows the switch on. A 0, or any other number,
                    // shows it off.
                    ccs.setChecked(value == 1);
                    ccs.setTag(action);
                    // The listener is set after setChecked, so filling in the initial state does
                    // not send an update request.
                    ccs.setOnCheckedChangeListener(this);

                    parentArray.addView(view);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            onFailure();
        }
        // This runs on every path, including after onFailure, which has already called onReady
        // once. If parsing fails midway, rows added before the error stay on screen. A response
        // without "Notifications" shows no rows.
        onReady();
    }

    /**
     * Controller that will handle the switch and send the new state to the server
     * @param action Will dictinate the label of the switch pressed
     * @param value Is determinated by the state of the button   isChecked >> (true/false) << it will be sent as integer a 1/0
     */
    private void switchNotifications(String action, int value) {
        // Success needs no handling because the switch already shows the new state. A failure
        // shows this fragment's own alert through onFailure and then flips the switch back.
        RequestObject requestObj = new RequestObject(UpdateMemberInfoMessage.create(action, value), Constants.MsgTypeProfileUpdate);
        serviceApiHelperCall = ServiceApiHelper.getInstance(activity);
        serviceApiHelperCall.enableErrorAlerts(false);
        serviceApiHelperCall.enqueue(requestObj, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                //nothing to do with the response if we manage to get success just leave the switch as it is
            }
            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
                onFailureSwitch(action);
            }
            @Override
            public void onHttpFailure() {
                onFailure();
                onFailureSwitch(action);
            }
        });
    }

    /**
     *  This method will remove the listener, revert the state of the switch and set the listener back
     *  If the request failed, the switch displays the old state again
     *  @param tag The tag of the clicked switch
     */
    private void onFailureSwitch(String tag) {
        // Rows are found by their Action tag. If two rows share an Action, the first one in the
        // layout is the one flipped back.
        CustomClientSwitch ccs = parentArray.findViewWithTag(tag);
        if (ccs != null) {
            // The listener is detached while toggling, so reverting the switch does not call
            // onCheckedChanged and send a second update for the old state.
            ccs.setOnCheckedChangeListener(null);
            ccs.toggle();
            ccs.setOnCheckedChangeListener(this);
        }
    }

    /**
     * This method will be called when we got an error from the http response (show the alert, remove progress)
     */
    public void onFailure() {
        try {
            Lib.RemoveProgress();
            onReady();
            Lib.ShowErrorAlertDialog(activity, null, false);
        }catch (Exception ignored){}
    }
}
