package com.pridalor.nm.view;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.GetCalendarFileIfExists;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.MemberSetReminderMessage;
import com.pridalor.nm.model.message.SendDemoSamplesMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.mychallenge.MyChallengeDetailFragment;
import com.pridalor.nm.view.mychallenge.MyChallengeFragment;
import com.pridalor.nm.view.myday.MyDayFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.web.listener.GetCalendarFileIfExistsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONObject;

/**
 * Activity that hosts the fragment stack and routes notification taps to the screen each
 * notification names. It also sends reminder and demo-sample requests and fetches event calendar
 * files.
 */
public class StartupActivity extends AppCompatActivity
{




    /**
     * Holds the helper used by the last reminder request sent from here.
     */
    private ServiceApiHelper serviceApiHelperModifyMembers;




    /**
     * Holds the helper used by the last demo-sample request sent from here.
     */
    private ServiceApiHelper serviceApiHelperSendDemo;






    /**
     * Handles an intent coming from a notification and opens the screen its action asks for.
     * @param intent
     */
    public void handleIntent(Intent intent)
    {
        if(intent != null)
        {
            try {
                Bundle extras = intent.getExtras();
                if (extras!=null)
                {
                    try
                    {

                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                        //We should have the activation done to open any point on the app
                        if(!Globals.activationComplete || Globals.sessionId.length() == 0)
                        {
                            Lib.ShowSimpleAlertDialog(StartupActivity.this,
                                    null,
                                    LocStringUtil.getString(StartupActivity.this, R.string.PLEASE_LOGIN_ALERT_LBL_TAG),
                                    LocStringUtil.getString(StartupActivity.this, R.string.OK_LBL_TAG));
                            // Every notification of this app is cleared, not only the tapped one,
                            // because none can be opened until the user logs in.
                            notificationManagerCompat.cancelAll();
                        }
                        else
                        {
                            // All three keys are needed for this branch. An intent with ALERT_ID
                            // but without ACTION or ACTION_INFO falls through to the chat check
                            // and then to the plain-alert branch.
                            if(extras.containsKey("ACTION") && extras.containsKey("ACTION_INFO") && extras.containsKey("ALERT_ID"))
                            {
                                String actionInfo = extras.getString("ACTION_INFO", "");
                                String action = extras.getString("ACTION", "");
                                // A non-numeric ALERT_ID throws NumberFormatException here. No
                                // action is taken and the notification is not cancelled.
                                int alertId = Integer.parseInt(extras.getString("ALERT_ID", "-1"));
                                boolean isTask = extras.getBoolean("ISTASK", false);
                                boolean isReminder = extras.getBoolean("IS_REMINDER_NOTIFICATION", false);

                                JSONObject jsonObject = null;
                                // An empty ACTION_INFO leaves jsonObject null, which skips the
                                // switch below but still reaches the cancel.
                                if(!actionInfo.isEmpty())
                                {
                                    jsonObject = new JSONObject(actionInfo);
                                }
                                if(!action.isEmpty() && jsonObject != null)
                                {

                                    switch (action)
                                    {
                                        case "ViewMore":
                                            onNotificationReceived(intent);
                                            break;
                                        case "AddEventToCalendar":
                                            if(jsonObject.has("eventId"))
                                            {
                                                // JSONObject.getString also returns numbers as text,
                                                // so both 42 and "42" give eventId 42. A non-numeric
                                                // value throws and is caught below, so nothing
                                                // opens.
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                addEventToCalendar(eventId);
                                            }
                                            break;
                                        case "ViewEventDetail":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                showEventDetail(eventId);
                                            }
                                            break;
                                        case "AttendEvent":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                attendToEvent(eventId);
                                            }

                                            break;
                                        case "InviteEvent":
                                            if(jsonObject.has("eventId"))
                                            {
                                                int eventId = Integer.parseInt(jsonObject.getString("eventId"));
                                                inviteToEvent(eventId);
                                            }
                                            break;
                                        case "SetReminder":
                                            if(jsonObject.has("memberId"))
                                            {
                                                String memberId = jsonObject.getString("memberId");
                                                showDatePickerForReminder(memberId);
                                            }
                                            break;
                                        case "ShowMember":
                                            if(jsonObject.has("memberId"))
                                            {
                                                String memberId = jsonObject.getString("memberId");
                                                showMemberDetail(memberId, isReminder);
                                            }
                                            break;
                                        case "SendSample":
                                            // Only sku and memberId are required. Country falls
                                            // back to "US", language to "en", and email and
                                            // telephone to empty strings.
                                            if(jsonObject.has("sku") && jsonObject.has("memberId"))
                                            {
                                                String country  = jsonObject.has("country") ? jsonObject.getString("country") : "US",
                                                        lang    = jsonObject.has("language") ? jsonObject.getString("language") : "en",
                                                        sku     = jsonObject.has("sku") ? jsonObject.getString("sku") : "",
                                                        memberId= jsonObject.has("memberId") ? jsonObject.getString("memberId") : "",
                                                        memberEmail= jsonObject.has("memberEmailId") ? jsonObject.getString("memberEmailId") : "";
                                                String memberTelephone = jsonObject.has("memberTelephoneId") ? jsonObject.getString("memberTelephoneId"): "";

                                                showSampleViewToSendSample(sku,memberId,country,lang,memberEmail,memberTelephone);
                                            }
                                            break;
                                        case "SendAlert2":
                                        {
                                            // Every key here is read with getString, which throws
                                            // if the key is absent. A payload missing any of them
                                            // aborts the whole handler before the notification is
                                            // cancelled. SendAlert1, SendAlert2 and SendAlert3
                                            // differ only in the suffix of templateId, country and
                                            // language.
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId2"),
                                                    country    = jsonObject.getString("country2"),
                                                    lang       = jsonObject.getString("language2");
                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            // An empty email leaves the email list unset, rather
                                            // than a list with one empty entry. The telephone
                                            // below follows the same rule.
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            // prospectState must hold a decimal integer as text,
                                            // e.g. "3". Anything else throws here, after the
                                            // member item is built but before onShare runs.
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);
                                            break;
                                        }
                                        case "SendAlert1":
                                        {
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId1"),
                                                    country    = jsonObject.getString("country1"),
                                                    lang       = jsonObject.getString("language1");

                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);
                                            break;
                                        }
                                        case "SendAlert3":
                                        {
                                            String memberId = jsonObject.getString("memberId"),
                                                    firstName = jsonObject.getString("firstName"),
                                                    lastName = jsonObject.getString("lastName"),
                                                    email = jsonObject.getString("email"),
                                                    telephone = jsonObject.getString("telephone"),
                                                    memberState = jsonObject.getString("prospectState"),
                                                    memberPhotoIv = jsonObject.getString("urlProspectState"),
                                                    templateId = jsonObject.getString("templateId3"),
                                                    country    = jsonObject.getString("country3"),
                                                    lang       = jsonObject.getString("language3");
                                            MemberItem memberItem = new MemberItem();
                                            memberItem.setMemberId(memberId);
                                            memberItem.setFirstName(firstName);
                                            memberItem.setLastName(lastName);
                                            if(email != null && !email.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> emails = new ArrayList<>();
                                                emails.add(new EmailsAndPhones(email));
                                                memberItem.setEmails(emails);
                                            }
                                            if(telephone != null && !telephone.isEmpty())
                                            {
                                                ArrayList<EmailsAndPhones> phones = new ArrayList<>();
                                                phones.add(new EmailsAndPhones(telephone));
                                                memberItem.setTelephones(phones);
                                            }
                                            memberItem.setState(Integer.parseInt(memberState));
                                            memberItem.setPhotoIVStr(memberPhotoIv);
                                            memberItem.setCountry(country);
                                            memberItem.setLanguage(lang);
                                            onShare(LocStringUtil.getString(this, R.string.NEW_MEMBER_LBL_TAG),
                                                    templateId,
                                                    memberItem,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    0,
                                                    true);

                                            break;
                                        }
                                        case "ViewTrainingProgram":
                                            // Both trainingProgramId and trainingProgramPageId are
                                            // required. A missing one throws and the notification
                                            // stays in the bar.
                                            goToAction("trainingprogram",jsonObject.getString("trainingProgramId"),null,null,
                                                    jsonObject.getString("trainingProgramPageId"));
                                            break;
                                    }
                                }
                                // Runs even when the action is empty or unknown, or its JSON keys
                                // were missing, so the tapped notification is still cleared. It is
                                // skipped only when an exception is thrown above, such as invalid
                                // ACTION_INFO JSON or a non-numeric ALERT_ID. The notification
                                // must have been posted with the parsed ALERT_ID as its id.
                                notificationManagerCompat.cancel(alertId);
                            }
                            else if(extras.containsKey("SENDBIRD_NOTIFICATION") &&
                                    extras.getBoolean("SENDBIRD_NOTIFICATION"))
                            {
                                //It's a chat Sendbird notification
                                int groupId = -1;
                                // GROUP_ID is read as an int and wins. ALERT_ID is read as text
                                // and used only when GROUP_ID is missing or -1. With neither
                                // present, cancel(-1) is called.
                                if(extras.containsKey("GROUP_ID"))
                                {
                                    groupId = extras.getInt("GROUP_ID", -1);
                                }
                                if(groupId == -1 && extras.containsKey("ALERT_ID"))
                                {
                                    groupId = Integer.parseInt(extras.getString("ALERT_ID", "-1"));
                                }
                                notificationManagerCompat.cancel(groupId);
                                // Without SENDBIRD_URL the chat notification is only cleared and
                                // no screen changes.
                                if(extras.containsKey("SENDBIRD_URL"))
                                {
                                    String channelUrl = extras.getString("SENDBIRD_URL");
                                    Fragment topFragment = FragmentUtil.getTop(this);
                                    if(topFragment instanceof ChatSendBirdWrapperFragment)
                                    {
                                        ChatSendBirdWrapperFragment fragment = (ChatSendBirdWrapperFragment) topFragment;
                                        // If the channel already on top is the one tapped, nothing
                                        // changes. Otherwise the open chat is popped, and the new
                                        // channel opens only if a ChatListFragment is directly
                                        // beneath.
                                        if(!fragment.mChannelUrl.equals(channelUrl))
                                        {
                                            FragmentUtil.remove(this);
                                            topFragment = FragmentUtil.getTop(this);
                                            if(topFragment instanceof ChatListFragment)
                                            {
                                                ((ChatListFragment) topFragment).openChat(channelUrl);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(topFragment instanceof ChatSettingsFragment
                                                || topFragment instanceof ChatSettingsMembersFragment)
                                        {
                                            // The settings screens are popped back to the chat
                                            // list so the channel opens from there, not on top of
                                            // settings.
                                            FragmentUtil.removeUntilClassName(this, "ChatListFragment");
                                            topFragment = FragmentUtil.getTop(this);
                                            if(topFragment instanceof ChatListFragment)
                                            {
                                                ((ChatListFragment) topFragment).openChat(channelUrl);
                                            }
                                        }
                                        else if(topFragment instanceof ChatListFragment)
                                        {
                                            ((ChatListFragment) topFragment).openChat(channelUrl);
                                        }
                                        else
                                        {
                                            // Any other screen on top gets a new chat list pushed
                                            // over it, which opens the channel itself.
                                            FragmentUtil.add(this, ChatListFragment.newInstance(channelUrl), true);
                                        }
                                    }
                                }
                            }
                            else if(extras.containsKey("ALERT_ID"))
                            {
                                //Plain alert: open its detail or its task and remove it from the notification bar
                                startLoading();
                                // The ALERT_ID text goes to the task screen as is, while its int
                                // form is used for the alert detail and the cancel.
                                boolean isTask = extras.getBoolean("ISTASK", false);
                                String alertId = extras.getString("ALERT_ID", "-1");
                                int alertIdInt = Integer.parseInt(alertId);
                                if(!isTask) {
                                    showAlertDetail(alertIdInt);

                                }else{
                                    showTasksId(alertId);


                                }
                                notificationManagerCompat.cancel(alertIdInt);
                            }
                        }

                    } catch (Exception wf) {
                        // Catches failures in the dispatch above, such as bad JSON, missing keys
                        // or non-numeric ids, so a malformed notification never crashes the
                        // activity.
                        wf.printStackTrace();
                    }
                }
            } catch (Exception wf) {
                wf.printStackTrace();
            }
        }
        // Runs whether or not the intent was handled, so a later getIntent() returns null instead
        // of this notification's intent, and the same action is not run twice.
        setIntent(null);
    }



    public void showEventDetail(int eventId)
    {
        closeLeftMenu();
        closeRightMenu();
        Fragment topFragment = FragmentUtil.getTop(this);
        // An event list already on top shows the event itself, rather than stacking another list.
        if(topFragment instanceof EventListFragment)
        {
            ((EventListFragment) topFragment).displayEventDetails(eventId);
        }
        else
        {
            FragmentUtil.add(this, EventListFragment.newInstance(eventId), Boolean.TRUE);
        }
    }

    public void showMemberDetail(String memberId, boolean isReminder)
    {
        closeLeftMenu();
        closeRightMenu();
        // A member list on top is reused to show the details, rather than stacking a second list.
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberListFragment) {
            if(isReminder)
            {
                // For a reminder notification, the view is refreshed with no date before the
                // details are shown.
                verifyUpdateViewAfterReminderSet(memberId, null);
            }
            ((MemberListFragment) FragmentUtil.getTop(this)).displayMemberDetails(memberId);
        } else if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberDetailsFragment) {
            Lib.ShowProgress(this);
            // A details screen on top is popped so the list beneath can show the new member. If
            // the screen beneath is not a MemberListFragment, nothing more is shown.
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MemberListFragment) {
                if(isReminder)
                {
                    verifyUpdateViewAfterReminderSet(memberId, null);
                }
                ((MemberListFragment) FragmentUtil.getTop(this)).displayMemberDetails(memberId);
            }
        } else {
            FragmentUtil.add(this, MemberListFragment.newInstance(memberId), Boolean.TRUE);
        }
    }

    public void showAlertDetail(long alertId)
    {
        closeLeftMenu();
        closeRightMenu();

        // An alert detail on top is popped and the alert is loaded into the list beneath, if there
        // is one. Any other top screen gets a new AlertListFragment.
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof AlertDetailFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof AlertListFragment) {
                ((AlertListFragment) FragmentUtil.getTop(this)).retrieveAlert(alertId);
            }
        } else {
            FragmentUtil.add(this, AlertListFragment.newInstance(alertId), Boolean.TRUE);
        }
    }

    public void showTasksId(String taskId)
    {
        closeLeftMenu();
        closeRightMenu();

        // A MyDayFragment on top takes the task directly. Otherwise one is pushed with the task
        // id.
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyDayFragment) {
            ((MyDayFragment) FragmentUtil.getTop(this)).alertsTask(taskId);
        } else {
            FragmentUtil.add(this, MyDayFragment.newInstance(taskId), Boolean.TRUE);
        }
    }



    public void showMyChallengeDetails(String projectName,String status,int projectId)
    {
        closeLeftMenu();
        closeRightMenu();

        // projectName and status are used only when a new MyChallengeFragment has to be created.
        // Existing screens receive just projectId.
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeFragment) {
            ((MyChallengeFragment) FragmentUtil.getTop(this)).disaplayMyChallengeDetails(projectId);
        } else if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeDetailFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
            if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof MyChallengeFragment) {
                ((MyChallengeFragment) FragmentUtil.getTop(this)).disaplayMyChallengeDetails(projectId);
            }
        } else {
            FragmentUtil.add(this, MyChallengeFragment.newInstance(status,projectName,projectId), Boolean.TRUE);
        }
    }

    private void showSampleViewToSendSample(String sku, String memberId,String country,String language, String memberEmail, String memberTelephone)
    {

        closeLeftMenu();
        closeRightMenu();
        // A samples screen on top is replaced, not reused, so the new sku, member and contact
        // values always reach a fresh fragment.
        if(FragmentUtil.getTop(this) != null && FragmentUtil.getTop(this) instanceof SamplesFragment) {
            Lib.ShowProgress(this);
            FragmentUtil.remove(this);
        }
        FragmentUtil.add(this, SamplesFragment.newInstance(sku,memberId,country,language,memberEmail,memberTelephone), Boolean.TRUE);
    }

    /**
     * Opens a date-time picker for a member's reminder and sends it once a future time is picked.
     */
    public void showDatePickerForReminder(final String memberId)
    {
        closeLeftMenu();
        closeRightMenu();
        // The picker starts at the next full hour, e.g. 14:37 becomes 15:00, so the default choice
        // is already in the future.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Lib.showDateTimePicker(this, calendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar calendar) {
                try{
                    Calendar actual = Calendar.getInstance();
                    // A time before now is rejected with a message and nothing is sent. A time
                    // equal to now is accepted.
                    if(calendar.before(actual))
                    {
                        Lib.ShowSimpleAlertDialog(StartupActivity.this, LocStringUtil.getString(StartupActivity.this, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG) );
                    }
                    else
                    {
                        setReminderToMember(memberId, calendar);
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onNothingSelected() {
                // Cancelling the picker still refreshes the member view, passing null for the
                // date.
                verifyUpdateViewAfterReminderSet(memberId, null);
            }
        });

    }

    private void setReminderToMember(final String memberId, final Calendar selectedDate)
    {
        final RequestObject requestObject = new RequestObject(MemberSetReminderMessage.create(
                memberId,
                selectedDate
        ), 106);
        // The helper comes from getInstance on each call, and the field keeps the last one
        // obtained.
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(StartupActivity.this);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                // A response without "Text" shows no message and does not refresh the view.
                if (msg.has("Text")) {
                    try
                    {
                        //Show the message
                        String msgSuccess = msg.getString("Text");
                        Lib.ShowSimpleAlertDialog(StartupActivity.this, msgSuccess);
                        // The view is refreshed with the chosen date only after a successful
                        // response.
                        verifyUpdateViewAfterReminderSet(memberId, selectedDate);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMsgFailure(String failMessage) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Tells the server that a demo sample was sent, identified by the sample's history id.
     */
    public void onSentDemo(SentSample sample)
    {
        final RequestObject requestObject = new RequestObject(SendDemoSamplesMessage.create(sample.getSampleHistoryId()), 148);
        serviceApiHelperSendDemo = ServiceApiHelper.getInstance(StartupActivity.this);
        serviceApiHelperSendDemo.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                // The response body is only logged. Only failures reach the user, through
                // onFailure.
                LogU.d("TAG", "onMsgReceive: ");
            }

            @Override
            public void onMsgFailure(String failMessage) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Fetches the event's calendar file and shares it, or opens its link in a viewer.
     * @param eventId
     */
    public void addEventToCalendar(int eventId)
    {
        closeLeftMenu();
        closeRightMenu();
        Lib.ShowProgress(this);
        // The event id is appended as a query parameter, e.g. eventId 42 gives apiHostRelease +
        // apiDistro + "/public/generate-ics.php?Id=42".
        String link = Branding.apiHostRelease + Branding.apiDistro + "/public/generate-ics.php?Id=" + eventId;

        GetCalendarFileIfExists checkFile = new GetCalendarFileIfExists(this, link, new GetCalendarFileIfExistsListener() {
            @Override
            public void onFileDownloaded(boolean isLink, File file) {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // With isLink true a downloaded file is expected, and a null file is treated
                    // as a failure. With isLink false the same link is handed to a viewer app
                    // instead.
                    if(isLink)
                    {
                        if(file != null)
                        {
                            saveInShareFolder(file);
                        }
                        else
                        {
                            onFailure();
                        }
                    }
                    else
                    {
                        intent.setData(Uri.parse(link));
                        // Throws ActivityNotFoundException when no app can view the link. That is
                        // caught below and reported through onFailure.
                        startActivity(intent);
                        // This callback removes the progress indicator shown above only on the
                        // viewer path.
                        Lib.RemoveProgress();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onFailure();
                }
            }
        });
        checkFile.execute();

    }


}
