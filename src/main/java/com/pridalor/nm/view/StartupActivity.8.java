package com.pridalor.nm.view;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.IntentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberEditFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.send.listener.SendViewListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class StartupActivity extends AppCompatActivity {

    /**
     * Each of these fields is reassigned from getInstance on every call.
     */
    private ServiceApiHelper serviceApiHelperInviteToEvent;

    private ServiceApiHelper serviceApiHelperAttendEvent;

    private View bottomMenuContent;
    private View chatBadge;
    private View leftMenu;
    private View mainView;
    private CustomBottomSheetGenericView bottomSheetDialog;
    private TextView mAlertBadge;

    /**
     * This closes both menus first. If an event fragment is on top, it handles the attend request.
     * Otherwise the request is sent here, and any returned text is shown in an alert.
     */
    public void attendToEvent(int eventId) {
        closeLeftMenu();
        closeRightMenu();
        if (FragmentUtil.getTop(this) instanceof EventListFragment) {
            ((EventListFragment) FragmentUtil.getTop(this)).attendToEvent(eventId, true,true);
        } else if (FragmentUtil.getTop(this) instanceof EventDetailsFragment) {
            ((EventDetailsFragment) FragmentUtil.getTop(this)).attendToEvent(true, true);
        } else {
            RequestObject requestObject = new RequestObject(EventAttendMessage.create(eventId,true,true), 22);
            serviceApiHelperAttendEvent = ServiceApiHelper.getInstance(this);
            serviceApiHelperAttendEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
                @Override
                public void onMsgReceive(EventCreateAttendResponse emailSenderMessage) {
                    // Errors while reading the reply or showing the alert are printed only. They
                    // do not reach onFailure.
                    try {
                        String text = emailSenderMessage.getText();
                        // A null text means the success is silent.
                        if (text != null) {
                            Lib.ShowSimpleAlertDialog(StartupActivity.this, null, text, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMsgFailure(String message) {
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
     * This closes both menus first. If an event list or event details fragment is on top, the
     * invite is handed to it. Otherwise the event list is fetched to check the id before the send
     * view opens.
     */
    public void inviteToEvent(int eventId) {
        closeLeftMenu();
        closeRightMenu();
        if (FragmentUtil.getTop(this) instanceof EventListFragment) {
            ((EventListFragment) FragmentUtil.getTop(this)).inviteToEvent(eventId);
        } else if (FragmentUtil.getTop(this) instanceof EventDetailsFragment) {
            ((EventDetailsFragment) FragmentUtil.getTop(this)).inviteToEvent();
        } else {
            RequestObject requestObject = new RequestObject(EventsMessage.create(null, 0), 11);
            serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(this);
            serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventsListResponse>() {
                @Override
                public void onMsgReceive(EventsListResponse eventsListResponse) {
                    ArrayList<EventItem> items = null;
                    boolean prospectConsent = false;
                    // A null event list makes the ArrayList copy throw, and the catch then leaves
                    // items null. The consent flag is read after the copy, so it also stays false.
                    // In that case the invite view never opens.
                    try {
                        items = new ArrayList<>(eventsListResponse.getEvents());
                        // Only the exact value 1 enables prospect consent.
                        if (eventsListResponse.getShowProspectConsent() == 1) {
                            prospectConsent = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean found = false;
                    if (items != null && items.size() > 0) {
                        for (EventItem eventItem : items) {
                            if (eventItem.eventId == eventId) {
                                found = true;
                                break;
                            }
                        }
                    }
                    // The send view opens only if eventId is in the fetched list. An empty list or
                    // a missing id returns without any message to the user.
                    if (!found) return;

                    // If a put fails, the error is printed and the send view opens with whatever
                    // keys were already set.
                    JSONObject m = new JSONObject();
                    try {
                        m.put("memberTemplateEventId", eventId);
                        m.put("memberTemplateViewType", Types.SendView.EVENT.getValue());
                        m.put("showProspectConsent", prospectConsent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The pages are shown in list order: entry first, then confirmation.
                    ArrayList<String> pages = new ArrayList<String>();
                    pages.add("prospect_entry_view");
                    pages.add("prospect_confirmation_view");

                    Lib.showSendView(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.NEW_MEMBER_LBL_TAG), pages, m, true, false, false, new SendViewListener() {
                        @Override
                        public void onSendReady(HashMap<String, Object> customParams, Fragment fragment) {
                            // The send view fragment is removed only while it is the top fragment.
                            if (FragmentUtil.amITop(StartupActivity.this, fragment)) {
                                FragmentUtil.remove(StartupActivity.this);
                            }

                            // These defaults are sent when a key is absent from customParams: -1
                            // for both methods, "-1" for the prospect id, and null for the rest.
                            Calendar reminderScheduleDateTime = null;
                            int methodApp = -1;
                            int method = -1;
                            InvitationItem invitationItem = null;
                            String prospectId = "-1";
                            String emailId = null;
                            String phoneNumber = null;
                            if (null != customParams) {
                                if (customParams.containsKey("reminderScheduleDateTime")) {
                                    Object obj = customParams.get("reminderScheduleDateTime");
                                    if (obj != null)
                                        reminderScheduleDateTime = (Calendar) obj;
                                }
                                // method and methodApp are unboxed directly. If either key is
                                // present, it must map to a non-null Integer.
                                if (customParams.containsKey("method")) {
                                    method = (Integer) customParams.get("method");
                                }
                                if (customParams.containsKey("methodApp")) {
                                    methodApp = (Integer) customParams.get("methodApp");
                                }
                                if (customParams.containsKey("invitationItem")) {
                                    invitationItem = (InvitationItem) customParams.get("invitationItem");
                                }
                                if (customParams.containsKey("memberId")) {
                                    prospectId = (String) customParams.get("memberId");
                                }
                                if (customParams.containsKey("emailId")) {
                                    emailId = (String) customParams.get("emailId");
                                }
                                if (customParams.containsKey("telephoneId")) {
                                    Object obj = customParams.get("telephoneId");
                                    if (obj != null)
                                        phoneNumber = (String) obj;
                                }
                            }
                            Lib.ShowProgress(StartupActivity.this);
                            RequestObject requestObject = new RequestObject(EventInviteMessage.create(eventId, invitationItem, prospectId, reminderScheduleDateTime, method, methodApp, emailId, phoneNumber), 32);
                            serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(StartupActivity.this);
                            serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
                                @Override
                                public void onMsgReceive(JSONObject jo) {
                                    try {
                                        // The content-changed broadcast goes out before the
                                        // response is parsed. Listeners are therefore told even if
                                        // the parsing below throws.
                                        Intent svc = new Intent("MSG_CONTENT_CHANGED");
                                        LocalBroadcastManager.getInstance(StartupActivity.this).sendBroadcast(svc);

                                        String text = null;
                                        String onFinishedAction = null;
                                        if (jo.has("Text")) {
                                            text = jo.getString("Text");
                                        }
                                        // An empty OnFinishedAction is treated the same as a
                                        // missing one.
                                        if (jo.has("OnFinishedAction") && jo.getString("OnFinishedAction").length() > 0) {
                                            onFinishedAction = jo.getString("OnFinishedAction");
                                        }

                                        // The progress indicator is removed only after Text and
                                        // OnFinishedAction have been read.
                                        Lib.RemoveProgress();
                                        // There are three outcomes. Sms with MethodApp shares
                                        // through a chat app from a bottom sheet. Sms without
                                        // MethodApp sends a native SMS. No Sms falls back to the
                                        // email path or a plain text alert.
                                        if (jo.has("Sms")) {
                                            if (jo.has("MethodApp")) {
                                                JSONArray jArray = null;
                                                try {
                                                    jArray = jo.getJSONArray("Sms");
                                                    // Only the first Sms entry is used. An empty array
                                                    // shows nothing.
                                                    if (jArray.length() > 0) {
                                                        JSONObject jsonObjectSmsInfo = jArray.getJSONObject(0);
                                                        String baseSmsText = jsonObjectSmsInfo.getString("SmsText");
                                                        final String smsText;
                                                        // SmsText loses one trailing '#', and each literal
                                                        // backslash-n pair becomes a newline. For example,
                                                        // "Hi\\nthere#" becomes "Hi", a line break, then
                                                        // "there". An empty SmsText makes charAt(-1) throw,
                                                        // which the catch below absorbs, so no sheet is
                                                        // shown.
                                                        if (baseSmsText.charAt(baseSmsText.length() - 1) == '#') {
                                                            smsText = baseSmsText.substring(0, baseSmsText.length() - 1).replace("\\n", "\n");
                                                        } else {
                                                            smsText = baseSmsText.replace("\\n", "\n");
                                                        }
                                                        String smsPhoneNumber = jsonObjectSmsInfo.getString("SmsPhoneNumbers");
                                                        // This methodApp comes from the response and shadows
                                                        // the one read from customParams. The start button's
                                                        // listener captures this value.
                                                        int methodApp = jo.getInt("MethodApp");

                                                        String sendToTagStr = SendFragment.getStringFromSendToMethodTag(StartupActivity.this, methodApp);

                                                        String shareToLblText = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SHARE_TO_LBL_MSG), sendToTagStr);
                                                        String startSendMethodLbl = LocStringUtil.getString(StartupActivity.this, R.string.START_LBL_TAG) + " " + sendToTagStr;
                                                        String sendToChatDialogMsgStr = String.format(LocStringUtil.getString(StartupActivity.this, R.string.SEND_TO_CHAT_DIALOG_MSG), sendToTagStr);

                                                        // The SMS text goes on the clipboard before the
                                                        // sheet opens. The sheet displays the same text.
                                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                        ClipData clip = ClipData.newPlainText("text", smsText);
                                                        if (clipboard != null) {
                                                            clipboard.setPrimaryClip(clip);
                                                        }

                                                        View view_send_to_chat = getLayoutInflater().inflate(R.layout.view_send_to_chat, null);
                                                        ((TextView) view_send_to_chat.findViewById(R.id.send_to_chat_msg_text)).setText(sendToChatDialogMsgStr);
                                                        ((TextView) view_send_to_chat.findViewById(R.id.send_to_chat_sms_text)).setText(smsText);
                                                        Button start_btn = view_send_to_chat.findViewById(R.id.send_to_chat_start_btn);
                                                        ViewCompat.setBackgroundTintList(start_btn, ColorStateList.valueOf(Branding.clientColor));
                                                        start_btn.setText(startSendMethodLbl);
                                                        start_btn.setOnClickListener(new OnOneClickListener() {
                                                            @Override
                                                            public void onOneClick(View v) {
                                                                try {
                                                                    // The first methodsSequence entry whose MethodApp
                                                                    // matches decides how the message is sent. If no
                                                                    // entry matches, nothing is sent, but the sheet is
                                                                    // still dismissed. If an exception occurs, onFailure
                                                                    // runs and the sheet stays open.
                                                                    for (JSONObject jo : Globals.methodsSequence) {
                                                                        int m = jo.getInt("MethodApp");
                                                                        if (methodApp == m) {
                                                                            IntentUtil.sendMessage(StartupActivity.this, jo, smsText, smsPhoneNumber);
                                                                            break;
                                                                        }
                                                                    }
                                                                    bottomSheetDialog.dismiss();
                                                                } catch (Exception e) {
                                                                    onFailure();
                                                                }
                                                            }
                                                        });
                                                        Button cancel_btn = view_send_to_chat.findViewById(R.id.send_to_chat_cancel_btn);
                                                        cancel_btn.setText(LocStringUtil.getString(StartupActivity.this, R.string.CANCEL_SHARING_LBL_TAG));
                                                        cancel_btn.setOnClickListener(new OnOneClickListener() {
                                                            @Override
                                                            public void onOneClick(View v) {
                                                                try {
                                                                    bottomSheetDialog.dismiss();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        // The click handlers read this field when a button
                                                        // is clicked. It must therefore be assigned before
                                                        // show() makes the buttons reachable.
                                                        bottomSheetDialog = new CustomBottomSheetGenericView(StartupActivity.this, shareToLblText, view_send_to_chat);
                                                        bottomSheetDialog.show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                JSONArray jArray;
                                                try {
                                                    jArray = jo.getJSONArray("Sms");
                                                    // SmsFirstTimeMsg must be present even when the
                                                    // first-time prompt is not shown. Without it, or
                                                    // with an empty Sms array, nothing is sent.
                                                    String smsFirstTimeMsg = jo.getString("SmsFirstTimeMsg");
                                                    final String smsText = jArray.getJSONObject(0).getString("SmsText").replace("\\n", "\n");
                                                    final String phoneNumber = jArray.getJSONObject(0).getString("SmsPhoneNumbers");
                                                    // On the first send the user is asked to confirm.
                                                    // Yes stores false in both the preferences and
                                                    // Globals, then sends. No leaves the flag set, so
                                                    // the question is asked again next time.
                                                    if (Globals.firstTimeSendSms) {
                                                        Lib.ShowAlertDialog(StartupActivity.this, "", smsFirstTimeMsg, LocStringUtil.getString(StartupActivity.this, R.string.YES_LBL_TAG), LocStringUtil.getString(StartupActivity.this, R.string.NO_LBL_TAG),
                                                                new OnOneClickListener() {
                                                                    @Override
                                                                    public void onOneClick(View clickedView) {
                                                                        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                                                                        prefs.edit().putBoolean("SharedPreferencesFirstTimeSendSmsStr", false).apply();
                                                                        Globals.firstTimeSendSms = false;

                                                                        SmsUtil.sendSmsMsg(StartupActivity.this, phoneNumber, smsText);

                                                                        ((Dialog) clickedView.getTag()).cancel();
                                                                    }
                                                                }
                                                                , new OnOneClickListener() {
                                                                    @Override
                                                                    public void onOneClick(View clickedView) {
                                                                        ((Dialog) clickedView.getTag()).cancel();
                                                                    }
                                                                });
                                                    } else {
                                                        SmsUtil.sendSmsMsg(StartupActivity.this, phoneNumber, smsText);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // Missing email fields default to empty strings.
                                            // MethodApp is required here. A matching entry of Type
                                            // "email" opens an email intent, and any other type
                                            // goes through a messaging app. If no entry matches,
                                            // nothing is sent.
                                            if (!jo.isNull("Email")) {
                                                try {
                                                    JSONObject emailObject = jo.getJSONObject("Email");
                                                    String emailSubject = "";
                                                    String emailAddress = "";
                                                    String emailText = "";
                                                    if (emailObject.has("EmailSubject")) {
                                                        emailSubject = emailObject.getString("EmailSubject");
                                                    }
                                                    if (emailObject.has("EmailAddress")) {
                                                        emailAddress = emailObject.getString("EmailAddress");
                                                    }
                                                    if (emailObject.has("EmailText")) {
                                                        emailText = emailObject.getString("EmailText").replace("\\n", "\n");
                                                    }
                                                    int methodApp = jo.getInt("MethodApp");
                                                    for (JSONObject method : Globals.methodsSequence) {
                                                        int methodEnabled = method.getInt("MethodApp");
                                                        if (methodApp == methodEnabled) {
                                                            if (method.getString("Type").equals("email")) {
                                                                Lib.sendEmailIntent(StartupActivity.this, emailAddress, emailSubject, emailText);
                                                            } else {
                                                                IntentUtil.sendMessage(StartupActivity.this, method, emailAddress, emailSubject, emailText);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (text != null && text.length() > 0 && onFinishedAction == null) {
                                                Lib.ShowAlertDialog(StartupActivity.this, "", text, LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ((Dialog) view.getTag()).cancel();
                                                    }
                                                });
                                            }
                                        }
                                        // This runs after whichever branch ran above, including
                                        // after the share sheet has been shown.
                                        if (onFinishedAction != null) {
                                            goHome();
                                            goToAction(onFinishedAction, null, null, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onMsgFailure(String message) {
                                    onFailure();
                                }

                                @Override
                                public void onHttpFailure() {
                                    onFailure();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onMsgFailure(String message) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });
        }
    }

    private void verifyUpdateViewAfterReminderSet(String ids, Calendar reminderScheduleDateTime) {
        Fragment top = FragmentUtil.getTop(this);
        // No view currently needs updating after a reminder is set.
        if (top instanceof MemberListFragment || top instanceof MemberEditFragment) {
        } else if (top instanceof MemberDetailsFragment) {
        }
    }

    /**
     * This returns the main view.
     */
    public View getParentFrame() {
        return mainView;
    }

    public void showChatBadge() {
        // The badge is shown only for a positive unread count.
        if (Globals.unReadChatCount > 0) {
            chatBadge.setVisibility(View.VISIBLE);
        } else {
            chatBadge.setVisibility(View.GONE);
        }
    }

    /**
     * A value of "0" hides the badge but keeps its layout space. Values above 99 show "99+" in a
     * smaller font. An empty string skips the number check and shows an empty visible badge. Any
     * non-numeric value makes parseInt throw.
     */
    public void showAlertBadgeCount() {
        if (mAlertBadge != null) {
            if (Globals.sUnreadAlerts.equals("0")) {
                mAlertBadge.setVisibility(View.INVISIBLE);
            } else {
                mAlertBadge.setVisibility(View.VISIBLE);
            }
            // The size is reset on every call, so the smaller "99+" size does not stick once the
            // count drops.
            mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (!Globals.sUnreadAlerts.isEmpty() && Integer.parseInt(Globals.sUnreadAlerts) > 99) {
                mAlertBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                mAlertBadge.setText("99+");
            } else {
                mAlertBadge.setText(Globals.sUnreadAlerts);
            }
        }
    }

    /**
     * Refreshes the alert list shortly after a notification arrives, if it is on top.
     * @see AlertListFragment#applyFilterServer(boolean)
     */
    private void updateAlertListWhenNotificationArrives() {
        try {
            Fragment fragment = FragmentUtil.getTop(this);
            if (fragment instanceof AlertListFragment) {
                final AlertListFragment alertListFragment = (AlertListFragment) fragment;
                // The Handler uses the calling thread's Looper. After 2000 ms the captured
                // fragment refreshes, even if it is no longer on top by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Actions to do after 2 seconds
                        alertListFragment.applyFilterServer(false);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkForDefaultDarkMode() {
        // Only the night bits of uiMode are kept before the comparison.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Dark mode is set only when the system is in night mode and branding allows it. In every
        // other case the flag is cleared.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES && Branding.isDarkModeEnabled && Branding.isDarkModeEnabled) {
            Globals.isDarkModeEnabled = true;
        } else {
            Globals.isDarkModeEnabled = false;
        }
    }

    /**
     * When branding disables dark mode, nothing changes here, including the global flag.
     */
    private void setDarkMode() {
        if (Branding.isDarkModeEnabled) {
            Globals.isDarkModeEnabled = true;
            int darkModeConst = Branding.darkModePercentage;
            setColorToImages((ViewGroup) leftMenu);
            setColorToImages((ViewGroup) bottomMenuContent);
            changeAlertBadgeColor();
        }
    }

    /**
     * Unlike setDarkMode, this always applies, whatever the branding says.
     */
    private void setLightMode() {
        Globals.isDarkModeEnabled = false;
        setColorToImages((ViewGroup) leftMenu);
        setColorToImages((ViewGroup) bottomMenuContent);
        changeAlertBadgeColor();
    }

}
