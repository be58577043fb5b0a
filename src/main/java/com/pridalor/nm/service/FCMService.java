/*
 * Receives Firebase Cloud Messaging pushes and turns each one into an in-app broadcast or a system
 * notification. onMessageReceived reads the data payload in one of two ways: as a chat message,
 * which is JSON under the "sendbird" key, or as an alert that may carry action buttons. It stores
 * the results in instance fields, drops ids it has already seen and broadcasts the rest locally.
 * Only when no local receiver takes the broadcast does displayNotification read those same fields
 * to build the notification, so it must run after the parsing. Seen ids, chat group ids and the
 * group counter are static, so they persist across messages for the life of the process.
 */
package com.pridalor.nm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CircularArray;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FCMUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.StartupActivity;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private final static String TAG = "FCMService";
    /**
     * Alert id, later parsed as an int to serve as the notification id and as the PendingIntent
     * request code.
     */
    private String alertId = "";
    private String title = "";
    private String body = "";
    private String sendbird_channel_url = "";
    private String sendbird_channel_name = null;
    private String channel_id = "";
    private String android_channel_id = "";
    private String sound = "";
    private String msg = "";
    private boolean isReminderNotification = false;
    private boolean isSendBirdNotification = false;
    private boolean isTask = false;
    /**
     * -1 means no count arrived; the count is only stored in Globals when it differs from -1.
     */
    private int unreadCount = -1;
    /**
     * Action list from the "actions" payload, reordered by ascending "priority" before it is
     * broadcast or turned into buttons.
     */
    private JSONArray action = null;
    private JSONObject actionInfo = null;
    private NotificationManagerCompat notificationManager;
    /**
     * Static, so ids recorded by one service instance are still found by the next; created lazily
     * by initCircularArray.
     */
    private static CircularArray<String> alertIds;
    /**
     * Last group id handed out: the first chat channel gets 1, the next 2, and so on.
     */
    private static int notificationSummaryId = 0 ;
    /**
     * Maps a chat channel url to its group id, so later messages from the same channel reuse the
     * id of the summary notification already posted.
     */
    private static HashMap<String, Integer> notificationsSummary;
//    called when a new FCM registration token is issued
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogU.d(TAG, "FCM token: " + token);
        // Tokens issued before Globals.activationComplete is set are only logged and not passed to
        // FCMUtil.handleToken.
        if(Globals.activationComplete)
            FCMUtil.handleToken(getApplicationContext(), null, token);
    }

    //    handle an incoming FCM message
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Fields live on the service and are reused for each message, so they are cleared first.
        // isTask is reset here too.
        isReminderNotification = false;
        isTask = false;
        isSendBirdNotification = false;

        alertId = "";
        title = "";
        body = "";
        // Null rather than "" here, so the SENDBIRD_URL extra is only added to the broadcast when
        // a chat payload supplied a channel.
        sendbird_channel_url = null;
        sendbird_channel_name = null;
        channel_id = "";
        android_channel_id = "";
        sound = "";
        msg = "";
        unreadCount = -1;
        action = null;
        actionInfo = null;

        try {
            Map<String, String> data = message.getData();
            String fullMessageId = null;

            // With an empty data map alertId stays empty, so the message is dropped at the seen-id
            // check below even if it has a notification payload.
            if (data.size() > 0) {
                LogU.d(TAG, "FCM message: data -> " + data.toString());

                if (data.containsKey("sendbird")) {
                    String sendbirdMsg = data.get("sendbird");
                    // A "sendbird" key mapped to null ends handling with no broadcast and no
                    // notification.
                    if (sendbirdMsg == null)
                        return;
                    JSONObject sendBird = new JSONObject(sendbirdMsg);
                    if (sendBird.has("channel")) {
                        JSONObject channel = (JSONObject) sendBird.get("channel");
                        sendbird_channel_url = (String) channel.get("channel_url");
                        sendbird_channel_name = (String) channel.get("name");
                    }
                    if (sendBird.has("message_id")) {
                        // The full id goes to fullMessageId for duplicate checks, while alertId
                        // keeps only the last four digits; for example, message_id 1234567890
                        // gives alertId "7890".
                        alertId = Long.toString(sendBird.getLong("message_id"));
                        fullMessageId = alertId;
                        if(alertId.length() > 4)
                            alertId = alertId.substring(alertId.length() - 4);
                    }
                    if (sendBird.has("sender")) {
                        JSONObject sender = (JSONObject) sendBird.get("sender");
                        title = (String) sender.get("name");
                    }
                    if (sendBird.has("unread_message_count")) {
                        unreadCount = sendBird.getInt("unread_message_count");
                    }
                    if (sendBird.has("message")) {
                        body = (String) sendBird.get("message");
                    }

                    // The chat and reminder flags exclude each other; the alert branch below may
                    // set the reminder flag but always clears the chat flag.
                    isSendBirdNotification = true;
                    isReminderNotification = false;
                } else {
                    if (data.containsKey("AlertId"))
                        alertId = data.get("AlertId");

                    // Any value other than "1" clears isTask.
                    if (data.containsKey("IsTask")) {
                        if (data.get("IsTask").equals("1"))
                            isTask = true;
                        else
                            isTask = false;
                    }

                    if (data.containsKey("badge")) {
                        // A blank badge leaves unreadCount at -1, and a non-numeric one is logged
                        // and also leaves -1, so no count is stored.
                        try {
                            String bContent = data.get("badge");
                            if (bContent != null && !bContent.trim().isEmpty())
                                unreadCount = Integer.parseInt(bContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (data.containsKey("title"))
                        title = data.get("title");
                    if (data.containsKey("body"))
                        body = data.get("body");
                    if (data.containsKey("channel_id"))
                        channel_id = data.get("channel_id");
                    if (data.containsKey("android_channel_id"))
                        android_channel_id = data.get("android_channel_id");
                    if (data.containsKey("sound"))
                        sound = data.get("sound");

                    if (data.containsKey("actions")) {
                        try {
                            String actionContent = data.get("actions");
                            if (actionContent != null && !actionContent.isEmpty()) {
                                action = new JSONArray(actionContent);

                                // collect the actions so they can be sorted by priority
                                ArrayList<JSONObject> aList;
                                aList = new ArrayList<JSONObject>();

                                // Every action is kept; one whose identifier is "SetReminder" also
                                // marks the message as a reminder, which StartupActivity receives
                                // through IS_REMINDER_NOTIFICATION.
                                for (int i = 0; i < action.length(); i++) {
                                    JSONObject a = action.getJSONObject(i);
                                    if (a.has("identifier") && a.getString("identifier").equals("SetReminder")) {
                                        isReminderNotification = true;
                                        isSendBirdNotification = false;
                                    }
                                    aList.add(a);
                                }

                                // Orders by ascending integer "priority"; if either object lacks a
                                // numeric priority, the pair compares as equal.
                                Comparator<JSONObject> c = new Comparator<JSONObject>() {
                                    @Override
                                    public int compare(JSONObject json1, JSONObject json2) {
                                        try {
                                            int value1 = json1.getInt("priority");
                                            int value2 = json2.getInt("priority");

                                            if (value1 > value2) {
                                                return 1;
                                            } else if (value1 < value2) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return 0;
                                        }
                                    }
                                };

                                // Collections.sort is stable, so actions with equal priority keep
                                // their payload order; for example, priorities 3, 1, 2 come out as
                                // 1, 2, 3.
                                Collections.sort(aList, c);

                                JSONArray aj = new JSONArray();
                                for (JSONObject json : aList) {
                                    aj.put(json);
                                }
                                // The sorted array replaces the parsed one, so the broadcast and
                                // the buttons both see the sorted order; if an element fails to
                                // read as an object, action keeps the unsorted parsed array.
                                action = aj;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A malformed actionInfo is logged and left null, which later suppresses every
                    // action button.
                    if (data.containsKey("actionInfo")) {
                        try {
                            String actionInfoContent = data.get("actionInfo");
                            if (actionInfoContent != null && !actionInfoContent.isEmpty()) {
                                actionInfo = new JSONObject(actionInfoContent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    isSendBirdNotification = false;
                }
            }

            // A notification payload overrides any title and body taken from data, for chat and
            // alert messages alike.
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                title = notification.getTitle();
                body = notification.getBody();
                LogU.d(TAG, "FCM message: notification -> " + notification.toString());
            }

            initCircularArray();

            // Chat messages are checked by their full message id and alerts by AlertId; a message
            // without an id, or one whose id was already recorded, ends here with no broadcast and
            // no notification.
            String seenId = (fullMessageId != null ? fullMessageId : alertId);
            if (alertId == null || alertId.trim().isEmpty() || alertIds.find(seenId))
                return;

            // The id is recorded before anything is shown, so a later failure in this method still
            // counts it as seen.
            alertIds.add(seenId);

            // When the body is exactly a timestamp in uuuu-MM-dd HH:mm:ss, it is read as UTC,
            // moved to the device time zone and shown with a 12-hour clock, month first when
            // Lib.isLanguageEN() is true and day first otherwise; any other body fails to parse
            // and is kept unchanged.
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
                DateTimeFormatter formatDate = (Lib.isLanguageEN() ? DateTimeFormatter.ofPattern("MM/dd/uuuu h:mm a") : DateTimeFormatter.ofPattern("dd/MM/uuuu h:mm a"));
                OffsetDateTime parsed = LocalDateTime.parse(body, formatter).atOffset(ZoneOffset.UTC);
                body = parsed.atZoneSameInstant(ZoneId.systemDefault()).format(formatDate);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only alerts are stored as the last notification; chat messages leave the previous
            // one in place.
            if (!isSendBirdNotification) {
                JSONObject lastNotification = new JSONObject();
                lastNotification.put("title", title);
                lastNotification.put("alert_id", alertId);
                Globals.setLastNotification(lastNotification);
            }
            // msg becomes null when title and body are identical, so the receiver gets only the
            // title; displayNotification still uses body.
            msg = body;
            if (title != null && title.equals(body))
                msg = null;


            // Local broadcast for in-app receivers registered for MSG_FCM_RECEIVE; ACTIONS and
            // ACTION_INFO carry their JSON as strings.
            Intent intent = new Intent("MSG_FCM_RECEIVE");
            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", msg);
            intent.putExtra("ISTASK", isTask);
            intent.putExtra("ALERT_ID", alertId);
            intent.putExtra("UNREAD_COUNT", unreadCount);
            intent.putExtra("SENDBIRD_NOTIFICATION", isSendBirdNotification);

            if (sendbird_channel_url != null)
                intent.putExtra("SENDBIRD_URL", sendbird_channel_url);
            if (action != null)
                intent.putExtra("ACTIONS", action.toString());
            if (actionInfo != null)
                intent.putExtra("ACTION_INFO", actionInfo.toString());

            try {
                // Counts go to Globals as an int for chat messages and as a string for alerts; a
                // failure there is logged and does not stop the broadcast.
                if (unreadCount != -1) {
                    if (isSendBirdNotification) {
                        Globals.setUnReadChatCount(this, unreadCount);
                    } else {
                        Globals.setUnreadAlertCount(this, Integer.toString(unreadCount));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // LocalBroadcastManager.sendBroadcast returns false when no receiver matched, so the
            // system notification is posted only when nothing in the app took the message.
            if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
                displayNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts the system notification from the fields set by onMessageReceived; chat
     * messages also get a per-channel summary notification, and alerts with both actions and
     * actionInfo get buttons.
     */
    private void displayNotification() {

        // Created lazily and shared with createNotificationChannel.
        if (notificationManager == null)
            notificationManager = NotificationManagerCompat.from(this);

        Intent i = new Intent(this, StartupActivity.class);
        i.putExtra("ALERT_ID", alertId);
        i.putExtra("IS_REMINDER_NOTIFICATION", isReminderNotification);
        i.putExtra("SENDBIRD_NOTIFICATION", isSendBirdNotification);
        i.putExtra("ISTASK", isTask);
        i.putExtra("SENDBIRD_URL", sendbird_channel_url);

        // Before Android O this is "", and NotificationCompat does not use the channel id there.
        String notification_channel_id = createNotificationChannel(sound, android_channel_id, channel_id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notification_channel_id)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(title)
                .setColor(Color.GRAY)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        //Group chat notifications per SendBird channel
        if (isSendBirdNotification && sendbird_channel_url != null && !sendbird_channel_url.isEmpty()) {
                // Each channel url keeps the group id it got first, so its summary notification is
                // updated rather than duplicated; a null map value becomes -1.
                if (notificationsSummary == null)
                    notificationsSummary = new HashMap<String, Integer>();

                Intent iGroup = new Intent(this, StartupActivity.class);
                int groupId;
                if (!notificationsSummary.containsKey(sendbird_channel_url)) {
                    // The counter is static and only grows: the first url seen gets 1, the second
                    // 2, and ids start again at 1 when the process is recreated.
                    groupId = ++notificationSummaryId;
                    notificationsSummary.put(sendbird_channel_url, groupId);
                } else {
                    Integer id;
                    try {
                        id = notificationsSummary.get(sendbird_channel_url);
                        groupId = (id != null ? id : -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        groupId = -1;
                    }
                }
                iGroup.putExtra("GROUP_ID",groupId);
                // The ContentGroup action keeps this PendingIntent apart from the individual
                // Content intent, since PendingIntents whose intents differ only in extras are
                // treated as the same.
                iGroup.setAction("ContentGroup");
                iGroup.putExtra("IS_REMINDER_NOTIFICATION", isReminderNotification);
                iGroup.putExtra("SENDBIRD_NOTIFICATION", isSendBirdNotification);
                iGroup.putExtra("SENDBIRD_URL", sendbird_channel_url);

            PendingIntent groupContentIntent;
            // From Android S a PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE, so this
            // branch passes FLAG_MUTABLE.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // This group intent has no FLAG_UPDATE_CURRENT, so an existing PendingIntent with
                // the same action and group id keeps the extras it was first created with.
                groupContentIntent = PendingIntent.getActivity(this, groupId, iGroup, PendingIntent.FLAG_MUTABLE);
            } else {
                groupContentIntent = PendingIntent.getActivity(this, groupId, iGroup, 0);
            }

                // group summary notification that the individual notifications are based on.
            Notification groupNotification = new NotificationCompat.Builder(this, notification_channel_id)
                    .setGroup(sendbird_channel_url)

                    // Set this notification as the summary for the group
                    .setGroupSummary(true)
                    .setContentIntent(groupContentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(sendbird_channel_name)
                    .setStyle(new NotificationCompat.InboxStyle().setSummaryText(sendbird_channel_name))
                    .setColor(Color.GRAY)
                    .build();

                // The summary is posted under the group id, and the child notification joins it
                // through the same group key, the channel url.
                notificationManager.notify(groupId, groupNotification);
                i.putExtra("GROUP_ID",groupId);
                mBuilder.setGroup(sendbird_channel_url);
        }
        else
            mBuilder.setAutoCancel(true);


        // The Content action separates this intent from the group intent and from the button
        // intents, which reuse StartupActivity and the same request code.
        i.setAction("Content");
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Each content intent uses its notification id (the alert id) as request code, so
            // FLAG_UPDATE_CURRENT replaces only the extras of a repeat of the same notification.
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.setContentIntent(pendingIntent);

        // Buttons need both the action list and actionInfo; with more than three actions only the
        // first two sorted ones are shown, plus View more. For example, five actions give two
        // buttons and View more, while exactly three actions are all shown.
        if (action != null && actionInfo != null) {
            int loopLength = action.length();
            boolean addViewMore = false;
            if (action.length() > 3) {
                loopLength = 2;
                addViewMore = true;
            }

            for (int j = 0; j < loopLength; j++) {
                try {

                    JSONObject actionObj = action.getJSONObject(j);
                    String actionMsg = actionObj.getString("identifier");
                    String btnLblName = actionObj.getString("btnLblTag");
                    // getIdentifier returns 0 when no string resource has that name, which leaves
                    // the raw btnLblTag as the label; otherwise LocStringUtil's text is preferred,
                    // and the resource string is used when that text is empty.
                    int nameID = getResources().getIdentifier(btnLblName, "string", getPackageName());

                    String btnLblActual = btnLblName;
                    if (nameID >= 1) {
                        btnLblActual = LocStringUtil.getString(btnLblActual);
                        if (!btnLblActual.equals(""))
                            btnLblName = btnLblActual;
                        else {
                            String btnLblById = getString(nameID);
                            if (!btnLblById.equals(""))
                                btnLblName = btnLblById;
                        }
                    }

                    Intent actionIntent = new Intent(this, StartupActivity.class);
                    // The identifier is also the intent action, so each button gets its own
                    // PendingIntent even though all of them share the alert id as request code.
                    actionIntent.setAction(actionMsg);
                    actionIntent.putExtra("ACTION", actionMsg);
                    actionIntent.putExtra("ACTION_LABEL", btnLblName);
                    actionIntent.putExtra("ACTION_INFO", actionInfo.toString());
                    actionIntent.putExtra("ALERT_ID", alertId);
                    actionIntent.putExtra("IS_REMINDER_NOTIFICATION", isReminderNotification);


                    PendingIntent actionPendingIntent;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        actionPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), actionIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        actionPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    mBuilder.addAction(new NotificationCompat.Action.Builder(0, btnLblName, actionPendingIntent).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (addViewMore) {
                // View more carries the whole message, including every action, so StartupActivity
                // can offer the buttons left out of the notification.
                Intent actionIntent = new Intent(this, StartupActivity.class);
                actionIntent.setAction("ViewMore");
                actionIntent.putExtra("ACTION", "ViewMore");
                actionIntent.putExtra("TITLE", title);
                actionIntent.putExtra("MESSAGE", msg);
                actionIntent.putExtra("ALERT_ID", alertId);
                actionIntent.putExtra("UNREAD_COUNT", unreadCount);
                if (action != null)
                    actionIntent.putExtra("ACTIONS", action.toString());
                if (actionInfo != null)
                    actionIntent.putExtra("ACTION_INFO", actionInfo.toString());

                PendingIntent actionPendingIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    actionPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), actionIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    actionPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(alertId), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.addAction(new NotificationCompat.Action.Builder(0, LocStringUtil.getString(this, R.string.VIEW_MORE_TAG), actionPendingIntent).build());
            }
        }
        // The notification id is the numeric alert id, so a later notification with the same id
        // replaces the one already shown; for chat messages that id is the last four digits of the
        // message id.
        int notificationId = 0;
        if (alertId != null && !alertId.trim().isEmpty())
            notificationId = Integer.parseInt(alertId);

        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Returns the channel to post on: the custom channel, which plays the buzz raw sound, when the
     * payload names it, and otherwise the default channel; before Android O, or when setup throws,
     * it returns "".
     */
    private String createNotificationChannel(String sound, String notChannelID, String data_notChannelID) {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                channelId = getString(R.string.default_notification_channel_id);

                CharSequence name = getString(R.string.custom_notification_channel_name, Branding.aboutAppName);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                boolean useCustomSound = false;

                // Either android_channel_id or channel_id from the payload may select the custom
                // channel; any other value, including "", uses the default id.
                if (notChannelID.equals(getString(R.string.custom_notification_channel_id)) || data_notChannelID.equals(getString(R.string.custom_notification_channel_id))) {
                    channelId = getString(R.string.custom_notification_channel_id);
                    useCustomSound = true;
                }

                // Creating a channel that already exists does not replace settings such as its
                // sound, so the sound set here only takes effect when the channel is first
                // created.
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                if (useCustomSound) {
                    // The sound is addressed by its raw resource id inside this package.
                    Uri soundUri = Uri.parse("android.resource://"
                            + getApplicationContext().getPackageName() + "/" + R.raw.buzz);
                    channel.setSound(soundUri, new AudioAttributes.Builder().
                            setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
                            setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                if (notificationManager == null)
                    notificationManager = NotificationManagerCompat.from(this);
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
                channelId = "";
            }
        }
        return channelId;
    }

    /**
     * Creates the shared seen-id store once, sized 100; later calls reuse it.
     */
    public void initCircularArray(){
        if(alertIds == null) {
            alertIds = new CircularArray<String>(100);
        }
    }
}
