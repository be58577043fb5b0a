/*
 * Receives Firebase Cloud Messaging pushes and turns each into an Android notification, handling
 * two payload kinds: Sendbird chat messages carried as a JSON string under the "sendbird" key, and
 * app alerts carried as flat data keys. onMessageReceived resets the per-message instance fields,
 * fills them from the payload, drops messages with no id or an id already in the static
 * processedAlertIds store, and rewrites a timestamp body into local time. It then sends a local
 * MSG_FCM_RECEIVE broadcast and calls showNotification only when no receiver takes it or the app
 * is in the background. showNotification reads the same instance fields, so it relies on
 * onMessageReceived having filled them first; it picks a channel, groups Sendbird messages per
 * channel URL under a summary notification, and adds up to three action buttons that open
 * MainActivity.
 */
package com.example.flutter_now_tech_in_apps.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.flutter_now_tech_in_apps.MainActivity;
import com.example.flutter_now_tech_in_apps.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import alerts.AlertIdStore;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lifecycle.AppLifecycle;

import localization.Localizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService {


    /**
     * Static, so seen ids survive across messages and service instances for as long as the process
     * lives; onMessageReceived creates it on first use.
     */
    public static AlertIdStore processedAlertIds;
    /**
     * Raw map from a Sendbird channel URL to the Integer used as that channel's summary
     * notification id and summary PendingIntent request code.
     */
    public static HashMap groupIds;
    /**
     * Last group id handed out; the first channel seen gets 1, the next 2, and so on until the
     * process ends.
     */
    public static int groupCounter = 0;
    /**
     * The instance fields below hold the message currently being handled: onMessageReceived writes
     * them and showNotification reads them.
     */
    public NotificationManagerCompat notificationHelper;
    public String alertId = "";
    public String title = "";
    public String body = "";
    public String sendbirdUrl = "";
    public String channelName = null;
    public String channelId = "";
    public String androidChannelId = "";
    public String messageText = "";
    public boolean sendbirdNotification = false;
    public boolean isTask = false;
    public int unreadCount = -1;
    public JSONArray actions = null;
    public JSONObject actionInfo = null;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Every field is reset because the service instance keeps them between messages; without
        // this, a plain alert could inherit the previous Sendbird URL and be grouped under it.
        // sendbirdUrl goes back to null, not "", so for alerts String.valueOf later stores the
        // text "null".
        sendbirdNotification = false;
        isTask = false;
        alertId = "";
        title = "";
        body = "";
        sendbirdUrl = null;
        channelName = null;
        channelId = "";
        androidChannelId = "";
        messageText = "";
        unreadCount = -1;
        actions = null;
        actionInfo = null;


        String sound = "";

        try {

            Map data = remoteMessage.getData();
            String fullMessageId = null;

            Log.d("NotificationService", "onMessageReceived: " + data);

            if (data.size() > 0) {


                // The has checks below only cover top-level keys; a missing nested key such as
                // channel_url or sender name makes get throw, and the outer catch drops the whole
                // message.
                if (data.containsKey("sendbird")) {

                    //this is notification from sendbird

                    //get the sendbird data and convert it to json object
                    String jsonString = (String) data.getOrDefault("sendbird", null);

                    // This is reached only when the key is present but mapped to null.
                    if (jsonString == null) {
                        return;
                    }

                    JSONObject messageJson = new JSONObject(jsonString);


                    if (messageJson.has("channel")) {
                        JSONObject channelJson = (JSONObject) messageJson.get("channel");
                        sendbirdUrl = (String) channelJson.get("channel_url");
                        channelName = (String) channelJson.get("name");
                    }

                    // Only the last four digits of the message id are kept, so 123456789 becomes
                    // "6789" and 100045 becomes "0045". This keeps the id small enough for
                    // Integer.parseInt when it becomes the notification id, where "0045" gives 45.
                    // Two Sendbird messages whose ids end in the same four digits share one
                    // notification id; the duplicate check uses the full id.
                    if (messageJson.has("message_id")) {
                        alertId = Long.toString(messageJson.getLong("message_id"));
                        fullMessageId = alertId;
                        if (alertId.length() > 4) {
                            alertId = alertId.substring(alertId.length() - 4);
                        }
                    }

                    if (messageJson.has("sender")) {
                        JSONObject senderJson = (JSONObject) messageJson.get("sender");
                        title = (String) senderJson.get("name");
                    }

                    if (messageJson.has("unread_message_count")) {
                        unreadCount = messageJson.getInt("unread_message_count");
                    }

                    if (messageJson.has("message")) {
                        body = (String) messageJson.get("message");
                    }

                    // Sendbird messages never set channelId, androidChannelId or actions, so they
                    // always use the default channel and get no action buttons.
                    sendbirdNotification = true;

                } else {
                    // this is a regular alert notification


                    if (data.containsKey("AlertId"))
                        alertId = (String) data.getOrDefault("AlertId", null);

                    // Any value other than "1" leaves isTask false.
                    if (data.containsKey("IsTask")) {
                        String isTaskString = (String) data.getOrDefault("IsTask", null);
                        if (isTaskString.equals("1"))
                            isTask = true;
                        else isTask = false;
                    }


                    // The inner try keeps a malformed badge such as "abc" from dropping the
                    // message; unreadCount then stays -1.
                    if (data.containsKey("badge")) {
                        try {
                            String badgeString = (String) data.getOrDefault("badge", null);
                            if (badgeString != null && !badgeString.trim().isEmpty()) {
                                unreadCount = Integer.parseInt(badgeString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    if (data.containsKey("title"))
                        title = (String) data.getOrDefault("title", null);

                    if (data.containsKey("body"))
                        body = (String) data.getOrDefault("body", null);

                    if (data.containsKey("channel_id")) {
                        channelId = (String) data.getOrDefault("channel_id", null);
                    }

                    if (data.containsKey("android_channel_id")) {
                        androidChannelId = (String) data.getOrDefault("android_channel_id", null);
                    }

                    if (data.containsKey("sound")) {
                        sound = (String) data.getOrDefault("sound", null);
                    }

                    // Unlike badge and actionInfo, a malformed actions string is not caught here;
                    // the JSONException reaches the outer catch and no notification is shown.
                    if (data.containsKey("actions")) {
                        String actionsJson = (String) data.getOrDefault("actions", null);
                        JSONArray actionsArray = new JSONArray(actionsJson);

                        if (actionsArray.length() > 0) {
                            // convert the actions array to a list of objects for easier sorting
                            ArrayList<JSONObject> actionList = new ArrayList<>();
                            for (int i = 0; i < actionsArray.length(); i++) {
                                actionList.add(actionsArray.getJSONObject(i));
                            }

                            // sort the list of objects by the "order" field
                            Collections.sort(actionList, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject o1, JSONObject o2) {
                                    // An action without "order" counts as 0, and Collections.sort
                                    // is stable, so equal orders keep their input order: A(order
                                    // 2), B(no order), C(order 1) sorts to B, C, A.
                                    int order1 = o1.optInt("order", 0);
                                    int order2 = o2.optInt("order", 0);
                                    return Integer.compare(order1, order2);
                                }
                            });

                            // convert the sorted list of objects back to a JSONArray
                            JSONArray sortedActionsArray = new JSONArray();
                            for (JSONObject action : actionList) {
                                sortedActionsArray.put(action);
                            }

                            // The sorted string replaces the original in data so that the
                            // actionInfo fallback below, built from data, carries actions in the
                            // same order as the buttons.
                            actions = sortedActionsArray;
                            // put it back in data
                            data.put("actions", sortedActionsArray.toString());
                        }

                    }

                    if (data.containsKey("actionInfo")) {
                        try {
                            String actionInfoString = (String) data.getOrDefault("actionInfo", null);
                            if (actionInfoString != null && !actionInfoString.isEmpty()) {
                                actionInfo = new JSONObject(actionInfoString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no actionInfo key, every data entry becomes the action info, so the
                        // buttons receive the whole payload.
                        try {
                            // put all the data as actioninfo
                            JSONObject actionInfoJson = new JSONObject(data);
                            actionInfo = actionInfoJson;
                        } catch (Exception e) {

                        }
                    }


                    sendbirdNotification = false;
                }

            }

            // check if remote message has title and body
            RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
            if (remoteNotification != null) {
                title = remoteNotification.getTitle();
                body = remoteNotification.getBody();
            }

            if(processedAlertIds== null) {
                processedAlertIds = new AlertIdStore();
            }

            // Stops a Sendbird message with no message_id or an alert with no AlertId before it is
            // recorded or shown.
            if(alertId == null || alertId.trim().isEmpty()) {
                return;
            }

            // if the alert id is already processed, return
            String seenId = (fullMessageId != null ? fullMessageId : alertId);
            for (Object processedId : processedAlertIds.ids) {
                if (processedId != null && processedId.equals(seenId)) {
                    return;
                }
            }

            // add the alert id to the list of processed alerts
            processedAlertIds.add(seenId);

            // convert a UTC timestamp body to local time in the locale's date format
            try {
                // A body that parses as uuuu-MM-dd HH:mm:ss is read as UTC and shown in the device
                // zone, with month first for English locales and day first otherwise: 14:30:00 UTC
                // on a UTC+2 device becomes 4:30 PM. Any other body, including null, makes parse
                // throw, and the catch leaves the body unchanged.
                final DateTimeFormatter currentFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
                DateTimeFormatter formatter;
                if (Locale.getDefault().getLanguage().startsWith("en")) {
                    formatter = DateTimeFormatter.ofPattern("MM/dd/uuuu h:mm a");
                } else {
                    formatter = DateTimeFormatter.ofPattern("dd/MM/uuuu h:mm a");
                }
                LocalDateTime dateTime = LocalDateTime.parse(
                        body,
                        currentFormatter
                );
                body = dateTime
                        .atOffset(ZoneOffset.UTC)
                        .atZoneSameInstant(ZoneId.systemDefault())
                        .format(formatter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // messageText is what the View More action passes as MESSAGE; the notification itself
            // still shows body.
            messageText = body;

            // if the title and message are the same
            if (title != null && title.equals(messageText)) {
                // Null here means the View More screen receives no message when it would only
                // repeat the title.
                messageText = null;
            }


            // The broadcast carries only its action name and no extras.
            Intent intent = new Intent("MSG_FCM_RECEIVE");

            // a listener in the app handles the message unless the app is in the background
            if (LocalBroadcastManager.getInstance(this).sendBroadcast(intent) && !AppLifecycle.state.equals("Background")) {
                return;
            }

            showNotification();


        } catch (Exception e) {
            // Any failure above, including a malformed Sendbird JSON or a non-numeric alert id in
            // showNotification, ends here, and the message is dropped without a notification.
            e.printStackTrace();
        }
    }

    public final void showNotification() {

        // Created lazily because the service Context is needed, and reused for later messages on
        // this instance.
        if(notificationHelper ==null)
            notificationHelper = NotificationManagerCompat.from(this);


        Intent intent = new Intent(NotificationService.this, MainActivity.class);

        intent.putExtra("ALERT_ID", alertId);

        // DATA travels as a Serializable HashMap extra whose values are all Strings; for alerts
        // SENDBIRD_URL holds the text "null".
        HashMap data = new HashMap();
        data.put("IS_DAREMINDER_NOTIFICATION", String.valueOf(false));
        data.put("SENDBIRD_NOTIFICATION", String.valueOf( sendbirdNotification));
        data.put("IsTask", String.valueOf( isTask?1:0));
        data.put("ALERT_ID", String.valueOf(alertId));
        data.put("SENDBIRD_URL", String.valueOf(sendbirdUrl));

        intent.putExtra("DATA", data);

        String channelIdTemp = "";
        boolean isLiteChannel = false;

        try {
            channelIdTemp = getString(R.string.default_notification_channel_id);
            String description = getString(R.string.default_notification_channel_description, "");

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Either channel field naming the lite channel switches to it; anything else,
            // including an empty value, falls back to the default channel.
            if (androidChannelId.equals(getString(R.string.lite_notification_channel_id)) || channelId.equals(getString(R.string.lite_notification_channel_id))) {
                channelIdTemp = getString(R.string.lite_notification_channel_id);
                isLiteChannel = true;
            }


            // Creating a channel whose id already exists does not change its sound or importance,
            // so the lite sound and these settings take effect only the first time each id is
            // registered.
            NotificationChannel mChannel = new NotificationChannel(
                    channelIdTemp, description, importance);


            mChannel.enableLights(true);

            mChannel.enableVibration(true);

            if (isLiteChannel) {
                mChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.lite_notification_sound), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }

            if (notificationHelper == null)
                notificationHelper = NotificationManagerCompat.from(this);

            notificationHelper.createNotificationChannel(mChannel);

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as NotificationChannel being unavailable on the running
            // platform, the builder gets an empty channel id.
            channelIdTemp = "";
        }

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, channelIdTemp);

        builder.setSmallIcon(R.drawable.daremind_notification_icon);
        // The same drawable serves as both the small and the large icon.
        Bitmap mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daremind_notification_icon);

        builder.setLargeIcon(mIconBitmap);
        builder.setContentTitle(title);

        //set notification color

        builder.setColor(Color.GRAY);


        builder.setContentText(body);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // check if it is sendbird and URL is not null nor empty then call setGroup()
        if (sendbirdNotification && sendbirdUrl != null && !sendbirdUrl.isEmpty()){

            int groupId = -1;

            if(groupIds == null){
                groupIds = new HashMap();
            }

            Intent groupIntent = new Intent(NotificationService.this, MainActivity.class);

            // A new URL takes the next counter value and keeps it for later messages in that
            // channel, so all of a channel's messages share one summary id.
            if(!groupIds.containsKey(sendbirdUrl)) {
                groupCounter++;
                groupId = groupCounter;
                groupIds.put(sendbirdUrl, groupId);
            } else {
                try {
                    Integer groupIdInt = (Integer) groupIds.get(sendbirdUrl);
                    if(groupIdInt!=null)
                        groupId = groupIdInt;
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // The summary's PendingIntent uses groupId as its request code, so each channel's
            // summary tap carries its own extras.
            groupIntent.putExtra("GROUP_ID", groupId);
            groupIntent.setAction("ContentGroup");
            groupIntent.putExtra("IS_REMINDER_NOTIFICATION", false);
            groupIntent.putExtra("SENDBIRD_NOTIFICATION", sendbirdNotification);
            groupIntent.putExtra("SENDBIRD_URL", sendbirdUrl);


            PendingIntent pendingIntentG;
            int iflags = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                iflags = PendingIntent.FLAG_MUTABLE;
                pendingIntentG = PendingIntent.getActivity(this, groupId, groupIntent, iflags);
            } else {
                iflags = PendingIntent.FLAG_MUTABLE;
                pendingIntentG = PendingIntent.getActivity(this, groupId, groupIntent, iflags);
            }

            NotificationCompat.Builder builderG = null;

            //add summary notification for group
            builderG = new NotificationCompat.Builder(this, channelIdTemp);
            builderG
                    .setGroup(sendbirdUrl)
                    .setGroupSummary(true)
                    .setContentIntent(pendingIntentG)
            .setAutoCancel(true);

            builderG.setSmallIcon(R.drawable.daremind_notification_icon);
            builderG.setContentTitle(channelName);
            NotificationCompat.InboxStyle summaryStyle = new NotificationCompat.InboxStyle();

            summaryStyle.setSummaryText(channelName);

            builderG.setStyle(summaryStyle);

            builderG.setColor(Color.GRAY);
            Notification summaryNotification =   builderG.build();

            // This permission check exists only on the Sendbird path; when it fails, neither the
            // summary nor the message is posted, while plain alerts skip the check.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                return;
            }

            notificationHelper.notify(groupId, summaryNotification);

            // GROUP_ID is added only to the content intent of grouped messages, so MainActivity
            // can tell which group was opened.
            intent.putExtra("GROUP_ID", groupId);

            builder.setGroup(sendbirdUrl);


        } else {
            // Only ungrouped notifications auto-cancel on tap; in a group, the summary
            // auto-cancels.
            builder.setAutoCancel(true);
        }
        // The content tap uses the action "Content", which keeps its PendingIntent apart from the
        // action buttons that share the same request code.
        intent.setAction("Content");

        PendingIntent pendingIntent;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // The request code is the alert id's hash, and FLAG_UPDATE_CURRENT replaces the extras
            // of an existing matching PendingIntent, so the newest DATA wins for a repeated id.
            pendingIntent =
                    PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT  );
        } else
        {
            pendingIntent =
                    PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        builder.setContentIntent(pendingIntent);

        boolean hasViewMore = false;

        if (actions != null){
            int maxLength = actions.length();
            // At most three buttons appear: with more than three actions only the first two sorted
            // actions are shown, plus View More. For example, five actions give two buttons plus
            // View More, while exactly three give three buttons.
            if(actions.length() > 3) {
                maxLength = 2;
                hasViewMore = true;
            }
            for (int i = 0; i < maxLength; i++) {
                // A failure on one action, such as a missing identifier or btnLblTag, skips only
                // that button; the loop goes on to the next.
                try {
                    JSONObject action = actions.getJSONObject(i);
                    String identifier = action.getString("identifier");
                    String btnLblTag = action.getString("btnLblTag");
                    String btnLbl = Localizer.translate(this, btnLblTag);
                    Intent intentNew;
                    intentNew = new Intent(this, MainActivity.class);
                    // Each PendingIntent here uses a request code taken from the alert id, so within
                    // one alert the Intent action is what tells the buttons apart. Two actions with
                    // the same identifier in one alert resolve to one PendingIntent, and
                    // FLAG_UPDATE_CURRENT lets the later extras win.
                    intentNew.setAction(identifier);
                    intentNew.putExtra("ALERT_ID", alertId);

                    HashMap dataNew = new HashMap();

                    dataNew.put("ACTION", identifier);
                    dataNew.put("ACTION_LABEL", btnLbl);
                    // When there is no action info, String.valueOf stores the text "null" rather
                    // than leaving the key out, unlike the View More data below.
                    dataNew.put("ACTION_INFO", String.valueOf(actionInfo));

                    dataNew.put("ALERT_ID", String.valueOf(alertId));

                    dataNew.put("IS_DAREMINDER_NOTIFICATION", String.valueOf(false));

                    intentNew.putExtra("DATA", dataNew);


                    PendingIntent pIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pIntent =
                                PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intentNew, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pIntent =
                                PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // Build the action
                    NotificationCompat.Action action2 = new NotificationCompat.Action.Builder((IconCompat) null,
                            btnLbl,
                            pIntent).build();

                    // Add the action to the notification builder
                    builder.addAction(action2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // add a View More action when not all actions fit
            if (hasViewMore) {
                // The label comes from translating this tag through Localizer, the same way the
                // other buttons are labelled.
                String btnLblTag = "VIEW_MORE_TAG";
                String btnLbl = Localizer.translate(this, btnLblTag);
                Intent intentNew;
                intentNew = new Intent(this, MainActivity.class);
                intentNew.putExtra("ALERT_ID", alertId);
                intentNew.setAction("ViewMore");

                // View More carries everything needed to list all actions elsewhere: the full
                // sorted actions JSON, not just the two shown, plus the title, message and unread
                // count.
                HashMap dataNew = new HashMap();

                dataNew.put("ACTION", "ViewMore");

                dataNew.put("TITLE", title);

                dataNew.put("MESSAGE", messageText);

                dataNew.put("ALERT_ID", String.valueOf(alertId));

                // Stays -1 when no count arrived or the badge failed to parse.
                dataNew.put("UNREAD_COUNT", String.valueOf(unreadCount));

                if (actions != null)
                    dataNew.put("ACTIONS", actions.toString());

                if (actionInfo != null)
                    dataNew.put("ACTION_INFO", actionInfo.toString());

                intentNew.putExtra("DATA", dataNew);

                PendingIntent pIntent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pIntent =
                            PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intentNew, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pIntent =
                            PendingIntent.getActivity(this, String.valueOf(alertId).hashCode(), intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Build the action

                NotificationCompat.Action action2 = new NotificationCompat.Action.Builder((IconCompat) null,
                        btnLbl,
                        pIntent).build();

                // Add the action to the notification builder
                builder.addAction(action2);
            }


        }


        // Alert ids must be decimal text that fits in an int: "12345" gives 12345, while "abc" or
        // a longer number throws NumberFormatException and no message notification appears,
        // although the Sendbird summary may already have been posted. The value 0 is used only
        // when showNotification runs with an empty id.
        int notificationId = 0;

        if (alertId != null && !alertId.trim().isEmpty())
            notificationId = Integer.parseInt(alertId);

        // Reusing a notification id replaces the earlier notification, so Sendbird messages whose
        // ids share their last four digits replace each other.
        notificationHelper.notify(notificationId, builder.build());

    }

    /**
     * The new registration token is ignored here; nothing is stored or forwarded.
     */
    @Override
    public final void onNewToken(String token) {
    }

}
