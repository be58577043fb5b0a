package com.pridalor.nm.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.contactus.ContactsUsFragment;
import com.pridalor.nm.view.notifications.NotificationsFragment;
import com.pridalor.nm.view.profile.ProfileFragment;
import com.pridalor.nm.view.profile.ProfileOptionsFragment;
import com.pridalor.nm.view.settings.SettingsFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile (picture, GDPR options), settings, about, contact us and the notification settings. */
public class ProfileScreensTest extends PagesTestBase {

    /** The list row (the RecyclerView's child) that shows the text. */
    private static View row(View root, String text) {
        View v = findByText(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private JsonObject profile() {
        return server.state().account(SEED_ID).data.getAsJsonObject("Profile");
    }

    @Test
    public void profileShowsUserChangesPictureAndSendsDataRequest() throws Exception {
        activate();
        activity.goToAction("profile", null, null, "My profile", null);
        ProfileFragment profile = waitForFragment(ProfileFragment.class);
        waitUntil("profile fields", () -> "Dana Reyes".equals(((TextView) profile.getView().findViewById(R.id.tvName)).getText().toString()));
        assertEquals("84101", ((TextView) profile.getView().findViewById(R.id.tvPostalCode)).getText().toString());

        // The picture: the user picks one from the gallery; it is stored in the bucket and sent by type 120.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.getView().findViewById(R.id.parent_photo).performClick();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil("picture sent", () -> server.state().lastMessage(120) != null);
        String url = server.state().lastMessage(120).get("ProfilePicture").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl() + "/s3/nm-media/profile/5001_"));
        String key = url.substring((server.baseUrl() + "/s3/nm-media/").length());
        assertNotNull(server.state().bucketObject("nm-media", key));
        waitUntil("profile picture changed", () -> url.equals(profile().getAsJsonObject("ProfileImage").get("Value").getAsString()));
        waitUntil("picture saved in the app", () -> url.equals(Globals.userProfilePicture));

        // Profile options: "My data" → "Send me a copy of my data" (GDPR action 146, answered by an alert).
        RecyclerView options = profile.getView().findViewById(R.id.rv_data_options);
        waitUntil("options", () -> row(options, "My data") != null);
        row(options, "My data").performClick();
        ProfileOptionsFragment sub = waitForFragment(ProfileOptionsFragment.class);
        RecyclerView subOptions = sub.getView().findViewById(R.id.rv_data_options);
        // The list gets no layout pass here under Robolectric: it is laid out as the screen would.
        subOptions.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        subOptions.layout(0, 0, 720, subOptions.getMeasuredHeight());
        waitUntil("data options", () -> row(subOptions, "Send me a copy of my data") != null);
        row(subOptions, "Send me a copy of my data").performClick();
        waitUntil("request sent", () -> server.state().lastMessage(146) != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(android.app.Dialog::isShowing));
        assertEquals("EXPORT_MY_DATA", server.state().lastMessage(146).get("Action").getAsString());
        waitUntil("answer alert", () -> alertTitled("Send me a copy of my data"));
    }

    @Test
    public void settingsSwitchEmailAndAboutOpensPrivacyPolicy() throws Exception {
        activate();
        activity.goToAction("settings", null, null, null, null);
        SettingsFragment settings = waitForFragment(SettingsFragment.class);
        CompoundButton email = settings.getView().findViewById(R.id.sc_settings_email_message);
        assertTrue(email.isChecked());
        settings.getView().findViewById(R.id.layout_constraint_email_message).performClick();
        waitUntil("e-mail unsubscribed", () -> server.state().account(SEED_ID).data.get("EmailSubscribe").getAsInt() == 0);
        waitUntil("saved in the app", () -> Globals.emailSubscribe == 0);
        assertEquals(1, server.state().account(SEED_ID).data.get("PushNotificationSubscribe").getAsInt());
        assertFalse(email.isChecked());

        activity.goToAction("aboutApp", null, null, "About", null);
        AboutFragment about = waitForFragment(AboutFragment.class);
        assertEquals("NM Demo", ((TextView) about.getView().findViewById(R.id.tv_app_name)).getText().toString());
        about.getView().findViewById(R.id.btn_link).performClick();
        WebPageFragment policy = waitForFragment(WebPageFragment.class);
        String url = server.baseUrl() + "/demo/files/privacy.html";
        assertEquals(url, shadowOf(webView(policy)).getLastLoadedUrl());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void contactUsWritesToSupport() {
        activate();
        activity.goToAction("contactus", null, null, "Contact us", null);
        ContactsUsFragment contact = waitForFragment(ContactsUsFragment.class);
        View v = contact.getView();
        waitUntil("contact details", () -> "Application support".equals(((TextView) v.findViewById(R.id.tv_title_application_support)).getText().toString()));
        assertEquals(1, server.state().receivedCount(117));

        v.findViewById(R.id.content_call_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        EditText issue = v.findViewById(R.id.et_issue_application_description);
        issue.setText("The app closes when I open Media");
        v.findViewById(R.id.btn_submit_report_application_support).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"app-support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("What happened?\nThe app closes when I open Media"));
        assertTrue(body, body.contains(SEED_ID + " - Dana Reyes"));
        assertEquals("", issue.getText().toString());

        // An empty description: the code has no check for it; the composer opens with the bare form.
        v.findViewById(R.id.btn_submit_report_application_support).performClick();
        String empty = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(empty, empty.startsWith("What happened?\n\n"));
    }

    @Test
    public void notificationSettingsShowAndChange() {
        activate();
        activity.goToAction("notifications", null, null, "Notifications", null);
        NotificationsFragment notifications = waitForFragment(NotificationsFragment.class);
        ViewGroup rows = notifications.getView().findViewById(R.id.notificationsParent);
        waitUntil("settings", () -> rows.getChildCount() == 3);
        assertEquals("Event reminders", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title_switch)).getText().toString());
        assertEquals("New prospects", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title_switch)).getText().toString());
        CompoundButton reminders = rows.getChildAt(0).findViewById(R.id.sm_settings);
        assertFalse(reminders.isChecked());
        assertTrue(((CompoundButton) rows.getChildAt(1).findViewById(R.id.sm_settings)).isChecked());

        reminders.performClick();
        waitUntil("change sent", () -> server.state().lastMessage(120) != null);
        JsonObject change = server.state().lastMessage(120);
        assertEquals("EventReminderNotify", change.get("Action").getAsString());
        assertEquals(1, change.get("Value").getAsInt());

        notifications.onBackPressed();
        idle();
        activity.goToAction("notifications", null, null, "Notifications", null);
        NotificationsFragment again = waitForFragment(NotificationsFragment.class);
        ViewGroup rows2 = again.getView().findViewById(R.id.notificationsParent);
        waitUntil("settings again", () -> rows2.getChildCount() == 3);
        assertTrue(((CompoundButton) rows2.getChildAt(0).findViewById(R.id.sm_settings)).isChecked());
    }

    private boolean alertTitled(String title) {
        for (JsonElement e : server.state().seed.getAsJsonArray("alerts"))
            if (e.getAsJsonObject().get("Title").getAsString().equals(title)) return true;
        return false;
    }
}
