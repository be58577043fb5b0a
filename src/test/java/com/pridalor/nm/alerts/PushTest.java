package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.service.FCMService;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.view.myday.MyDayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pushes handed to FCMService (the host's part) reach the screen: the in-app dialog while the activity listens,
 * else a system notification whose taps StartupActivity.handleIntent runs; a new token reaches the stand-in.
 * FCMService keeps the ids it has seen for the whole process, so each test uses its own alert ids.
 */
public class PushTest extends AppTestBase {

    private FCMService service() {
        return Robolectric.buildService(FCMService.class).create().get();
    }

    private static RemoteMessage push(String alertId, String title, String body, String... data) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("device");
        if (alertId != null) b.addData("AlertId", alertId);
        for (int i = 0; i < data.length; i += 2) b.addData(data[i], data[i + 1]);
        return b.setNotification(title, body).build();
    }

    private static String action(String identifier, int priority) {
        return "{\"identifier\":\"" + identifier + "\",\"btnLblTag\":\"" + identifier + "\",\"priority\":" + priority + "}";
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Fragment top() {
        return FragmentUtil.getTop(activity);
    }

    /** The user taps a notification (or one of its buttons) while the app is in the background. */
    private void tap(PendingIntent pi) {
        Intent intent = shadowOf(pi).getSavedIntent();
        controller.newIntent(intent);
        controller.restart().resume();
        idle();
    }

    /** The screen the tap opened is on top of the stack. */
    private void assertTop(String... names) {
        String top = top() == null ? null : top().getClass().getSimpleName();
        assertTrue("top is " + top, java.util.Arrays.asList(names).contains(top));
    }

    private void toBackground() {
        controller.pause().stop();
        idle();
    }

    @Test
    public void pushWhileListeningShowsDialogThenAlert() {
        activate();
        int homeCards = server.state().receivedCount(115);
        service().onMessageReceived(push("9001", "Welcome to the team", "Your account is ready.", "badge", "2"));
        waitUntil("in-app dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Welcome to the team") != null);
        assertTrue(server.state().receivedCount(115) > homeCards);
        assertEquals(0, server.state().lastMessage(115).getAsJsonArray("Views").size());
        assertNull(shadowOf(notifications()).getNotification(9001));

        Dialog dialog = ShadowDialog.getLatestDialog();
        findByText(dialog.getWindow().getDecorView(), "View").performClick();
        waitForFragment(AlertDetailFragment.class);
        waitUntil("alert 9001 retrieved", () -> server.state().lastMessage(8) != null
                && server.state().lastMessage(8).get("AlertId").getAsInt() == 9001);
        assertFalse(dialog.isShowing());

        // The same alert again, and a push without an alert id: both dropped.
        Dialog shown = ShadowDialog.getLatestDialog();
        service().onMessageReceived(push("9001", "Welcome to the team", "Your account is ready."));
        service().onMessageReceived(push(null, "No id", "A push without an alert id."));
        idle();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushInBackgroundPostsNotificationWhoseTapsRunTheirActions() {
        activate();
        toBackground();
        String info = "{\"eventId\":\"401\",\"memberId\":\"3001\",\"sku\":\"SKU-1\",\"country\":\"US\",\"language\":\"en\","
                + "\"memberEmailId\":\"\",\"memberTelephoneId\":\"\",\"trainingProgramId\":\"1\",\"trainingProgramPageId\":\"1\"}";
        FCMService fcm = service();
        fcm.onMessageReceived(push("9301", "Product launch webinar", "Join us on Friday.",
                "actions", "[" + action("AttendEvent", 2) + "," + action("ViewEventDetail", 1) + "," + action("InviteEvent", 3) + "]",
                "actionInfo", info));
        fcm.onMessageReceived(push("9302", "Alex is waiting", "Send Alex a sample.",
                "actions", "[" + action("SendSample", 1) + "," + action("ShowMember", 2) + "," + action("SetReminder", 3) + "]",
                "actionInfo", info));
        fcm.onMessageReceived(push("9303", "New training step", "Step two is open.",
                "actions", "[" + action("ViewTrainingProgram", 1) + "]", "actionInfo", info));

        Notification event = shadowOf(notifications()).getNotification(9301);
        assertNotNull(event);
        assertEquals("Product launch webinar", event.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, event.actions.length);
        assertEquals("ViewEventDetail", event.actions[0].title.toString());
        Notification member = shadowOf(notifications()).getNotification(9302);
        Notification training = shadowOf(notifications()).getNotification(9303);

        int attends = server.state().receivedCount(22), invites = server.state().receivedCount(11);
        tap(event.actions[0].actionIntent);
        assertTop("EventListFragment", "EventDetailsFragment");
        assertNull(shadowOf(notifications()).getNotification(9301));
        toBackground();
        tap(event.actions[1].actionIntent);
        waitUntil("attend sent", () -> server.state().receivedCount(22) > attends);
        assertEquals(401, server.state().lastMessage(22).getAsJsonObject("Event").get("EventId").getAsInt());
        toBackground();
        tap(event.actions[2].actionIntent);
        waitUntil("events asked for the invitation", () -> server.state().receivedCount(11) > invites);
        toBackground();

        tap(member.actions[0].actionIntent);
        assertTop("SamplesFragment");
        toBackground();
        tap(member.actions[1].actionIntent);
        assertTop("MemberListFragment", "MemberDetailsFragment", "HandlerDetailEditMemberFragment");
        toBackground();
        tap(member.actions[2].actionIntent);
        Dialog picker = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DatePickerDialog && d.isShowing()) picker = d;
        assertNotNull(picker);
        picker.dismiss();
        toBackground();

        tap(training.actions[0].actionIntent);
        assertTop("TrainingProgramFragment");
        toBackground();

        // Content taps: a plain alert, a task, a chat message.
        fcm.onMessageReceived(push("9003", "Monthly update", "Read this month's company update."));
        PendingIntent plain = shadowOf(notifications()).getNotification(9003).contentIntent;
        tap(plain);
        waitForFragment(AlertDetailFragment.class);
        waitUntil("alert 9003 retrieved", () -> server.state().lastMessage(8) != null
                && server.state().lastMessage(8).get("AlertId").getAsInt() == 9003);
        toBackground();

        fcm.onMessageReceived(push("7002", "A task for today", "Follow up with Bob Stone.", "IsTask", "1"));
        tap(shadowOf(notifications()).getNotification(7002).contentIntent);
        MyDayFragment myDay = waitForFragment(MyDayFragment.class);
        RecyclerView tasks = myDay.getView().findViewById(R.id.rv_myday);
        waitUntil("the pushed task first", () -> tasks.getLayoutManager().findViewByPosition(0) != null
                && findByText(tasks.getLayoutManager().findViewByPosition(0), "Follow up with Bob Stone") != null);
        toBackground();

        fcm.onMessageReceived(new RemoteMessage.Builder("device").addData("sendbird",
                "{\"channel\":{\"channel_url\":\"sb_channel_1\",\"name\":\"Team\"},\"message_id\":55501,"
                        + "\"sender\":{\"name\":\"Jamie\"},\"message\":\"Hello\"}").build());
        tap(shadowOf(notifications()).getNotification(5501).contentIntent);
        assertTop("ChatListFragment");
    }

    @Test
    public void tapOnOlderNotificationOpensItsOwnAlert() {
        activate();
        toBackground();
        FCMService fcm = service();
        fcm.onMessageReceived(push("9002", "New training module", "A new module is available in Training."));
        fcm.onMessageReceived(push("7001", "A task for today", "Call Ann Lee.", "IsTask", "1"));
        tap(shadowOf(notifications()).getNotification(9002).contentIntent);
        waitForFragment(AlertDetailFragment.class);
        waitUntil("alert 9002 retrieved", () -> server.state().lastMessage(8) != null
                && server.state().lastMessage(8).get("AlertId").getAsInt() == 9002);
        assertNotNull(shadowOf(notifications()).getNotification(7001));
    }

    @Test
    public void alertAfterATaskOpensAsAnAlert() {
        activate();
        JsonObject alert = server.state().seed.getAsJsonArray("alerts").get(1).getAsJsonObject().deepCopy();
        alert.addProperty("AlertId", "9004");
        server.state().seed.getAsJsonArray("alerts").add(alert);
        toBackground();
        FCMService fcm = service();
        fcm.onMessageReceived(push("7003", "A task for today", "Call Sam Park.", "IsTask", "1"));
        fcm.onMessageReceived(push("9004", "New training module", "A new module is available in Training."));
        tap(shadowOf(notifications()).getNotification(9004).contentIntent);
        waitForFragment(AlertDetailFragment.class);
        waitUntil("alert 9004 retrieved", () -> server.state().lastMessage(8) != null
                && server.state().lastMessage(8).get("AlertId").getAsInt() == 9004);
    }

    @Test
    public void pushWithoutATitleIsStillShown() {
        activate();
        toBackground();
        service().onMessageReceived(push("9005", null, "Your order has shipped."));
        Notification shown = shadowOf(notifications()).getNotification(9005);
        assertNotNull(shown);
        assertEquals("Your order has shipped.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenReachesTheStandIn() {
        activate();
        waitUntil("first token", () -> server.state().account(SEED_ID).pushToken != null);
        service().onNewToken("renewed-token-1");
        waitUntil("renewed token", () -> "renewed-token-1".equals(server.state().account(SEED_ID).pushToken));
    }
}
