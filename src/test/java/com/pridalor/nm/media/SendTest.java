package com.pridalor.nm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.prospects.DeviceContactsProvider;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Share from the media sheet opens the send screen, which sends the invite (5) and leaves through the SMS, e-mail or chat app. */
public class SendTest extends MediaTestBase {

    private SendFragment share(MediaGridFragment grid, String title) {
        click(grid.getView(), title);
        // An error alert of a picture that did not load may already stand over the sheet.
        waitUntil("sheet", () -> dialogWith(title) != null);
        dialogWith(title).getWindow().getDecorView().findViewById(R.id.btnMediaShare).performClick();
        return waitForFragment(SendFragment.class);
    }

    /** Picks Alex Morgan from the prospect list, the method, and continues; returns the invite's (5) recipient. */
    private JsonObject sendToAlexMorganBy(View root, String method) {
        root.findViewById(R.id.ViewSendButtonMemberListRL).performClick();
        waitUntil("prospects listed", () -> dialogWith("Alex Morgan") != null);
        click(dialogWith("Alex Morgan").getWindow().getDecorView(), "Alex Morgan");
        waitUntil("confirmation step", () -> findByText(root, method) != null);
        click(root, method);
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("invite sent", () -> server.state().receivedCount(5) > 0);
        return server.state().lastMessage(5).getAsJsonArray("Recipients").get(0).getAsJsonObject();
    }

    @Test
    public void shareToANewPersonByText() {
        MediaGridFragment grid = openGrid();
        SendFragment send = share(grid, "Product overview");
        View root = send.getView();

        // Nobody chosen: the screen says what is missing and stays.
        root.findViewById(R.id.btn_continue).performClick();
        idle();
        Dialog alert = dialogWith("First or last name is required\n");
        assertNotNull(alert);
        alert.dismiss();
        assertEquals(0, server.state().receivedCount(5));

        ((EditText) root.findViewById(R.id.firstNameTEId)).setText("Dana");
        ((EditText) root.findViewById(R.id.lastNameTEId)).setText("Reyes");
        ((EditText) root.findViewById(R.id.telephoneTEId)).setText("+1 801 555 0199");
        root.findViewById(R.id.btn_continue).performClick();
        idle();
        waitUntil("confirmation step", () -> findByText(root, "Text message") != null);
        click(root, "1 day");
        click(root, "Text message");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("invite sent", () -> server.state().receivedCount(5) > 0);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals("T601", invite.get("TemplateId").getAsString());
        JsonObject to = invite.getAsJsonArray("Recipients").get(0).getAsJsonObject();
        assertEquals("Dana", to.get("FirstName").getAsString());
        assertEquals(1, to.get("Method").getAsInt());
        assertTrue(to.has("ReminderScheduleDateTime"));

        // First SMS: the stand-in's question, then the phone's SMS app with the text, and the receipt (60).
        waitUntil("sms question", () -> dialogWith("Yes") != null);
        findByText(dialogWith("Yes").getWindow().getDecorView(), "Yes").performClick();
        idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        while (sms != null && !Intent.ACTION_SENDTO.equals(sms.getAction())) sms = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals("smsto:+1 801 555 0199", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("Product overview"));
        waitUntil("receipt", () -> server.state().receivedCount(60) > 0);
        assertEquals("+1 801 555 0199", server.state().lastMessage(60).get("Telephone").getAsString());

        // The new person is now a prospect, and OnFinishedAction opens the prospects.
        boolean added = false;
        for (JsonElement m : server.state().seed.getAsJsonArray("members"))
            added |= m.getAsJsonObject().get("FirstName").getAsString().equals("Dana");
        assertTrue(added);
        waitForFragment(MemberListFragment.class);
    }

    @Test
    public void multiShareToAProspectByEmail() {
        MediaGridFragment grid = openGrid();
        grid.getView().findViewById(R.id.btnMultiSelect).performClick();
        idle();
        click(grid.getView(), "Product overview");
        click(grid.getView(), "Price list");
        grid.getView().findViewById(R.id.btnMultiShare).performClick();
        SendFragment send = waitForFragment(SendFragment.class);
        View root = send.getView();

        // The prospect comes from the list (type 9).
        root.findViewById(R.id.ViewSendButtonMemberListRL).performClick();
        waitUntil("prospects listed", () -> dialogWith("Alex Morgan") != null);
        click(dialogWith("Alex Morgan").getWindow().getDecorView(), "Alex Morgan");
        waitUntil("confirmation step", () -> findByText(root, "E-mail") != null);
        click(root, "3 days");
        click(root, "E-mail");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("invite sent", () -> server.state().receivedCount(5) > 0);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals("[\"T601\",\"T605\"]", invite.get("TemplateIds").toString());
        JsonObject to = invite.getAsJsonArray("Recipients").get(0).getAsJsonObject();
        assertEquals("3001", to.get("MemberId").getAsString());
        assertEquals(0, to.get("Method").getAsInt());

        // The reply's Email{} leaves through the e-mail app.
        waitUntil("mail app", () -> {
            Intent i = shadowOf(activity).peekNextStartedActivity();
            return i != null;
        });
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertTrue(mail.toString(), String.valueOf(mail.getData()).contains("alex.morgan@example.com")
                || String.valueOf(mail.getStringArrayExtra(Intent.EXTRA_EMAIL) == null ? "" : mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]).contains("alex.morgan@example.com")
                || mail.toString().contains("alex.morgan@example.com"));
    }

    @Test
    public void shareToAProspectThroughAChatApp() {
        MediaGridFragment grid = openGrid();
        // A chat app is offered only when it is installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        JsonObject to = sendToAlexMorganBy(share(grid, "Product overview").getView(), "WhatsApp");
        assertEquals(1, to.get("Method").getAsInt());
        assertEquals(3, to.get("MethodApp").getAsInt());

        // The reply's Sms[] with MethodApp: the text is copied and the sheet's Start opens the chat app with it.
        waitUntil("chat sheet", () -> dialogWith("Start WhatsApp") != null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("Product overview"));
        dialogWith("Start WhatsApp").getWindow().getDecorView().findViewById(R.id.send_to_chat_start_btn).performClick();
        idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals(text, chat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceContactsNumberIsTakenWhole() {
        DeviceContactsProvider contacts = Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact(7, "Jamie Lee", "Jamie", "Lee", "+1 385 555 0178", null);
        View root = share(openGrid(), "Product overview").getView();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        root.findViewById(R.id.ViewSendButtonAddressBookRL).performClick();
        waitUntil("contact picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        idle();
        click(dialogWith("MOBILE: +1 385 555 0178").getWindow().getDecorView(), "MOBILE: +1 385 555 0178");
        waitUntil("confirmation step", () -> findByText(root, "1 day") != null);
        click(root, "1 day");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("invite sent", () -> server.state().receivedCount(5) > 0);
        JsonObject to = server.state().lastMessage(5).getAsJsonArray("Recipients").get(0).getAsJsonObject();
        assertEquals("+1 385 555 0178", to.get("Telephone").getAsString());
    }

    @Test
    public void serverEmailEndsInTheTextDialog() {
        JsonObject to = sendToAlexMorganBy(share(openGrid(), "Product overview").getView(), "Server e-mail");
        waitUntil("text dialog", () -> dialogWith("The e-mail with Product overview is on its way to alex.morgan@example.com.") != null);
        assertEquals("1", to.get("MethodEmailServer").getAsString());
        assertEquals(0, to.get("Method").getAsInt());
    }

    @Test
    public void addressTheStandInRefusesIsShownAndTheStepStays() {
        // Only the sample send asks the send screen for an address.
        activate();
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("catalogue", () -> findByText(samples.getView(), "Send\nsample") != null);
        click(samples.getView(), "Send\nsample");
        waitUntil("samples to choose", () -> findByText(samples.getView(), "Starter sample") != null);
        click(samples.getView(), "Starter sample");
        View root = waitForFragment(SendFragment.class).getView();
        ((EditText) root.findViewById(R.id.firstNameTEId)).setText("Pat");
        ((EditText) root.findViewById(R.id.lastNameTEId)).setText("Kim");
        ((EditText) root.findViewById(R.id.telephoneTEId)).setText("5550199");
        ((EditText) root.findViewById(R.id.emailTEId)).setText("pat@example.com");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("address form", () -> root.findViewById(R.id.memberAddressLine1ET) != null);
        ((EditText) root.findViewById(R.id.memberAddressLine1ET)).setText("1 Main St");
        ((EditText) root.findViewById(R.id.memberAddressCityET)).setText("Austin");
        ((EditText) root.findViewById(R.id.memberAddressStateET)).setText("Texas");
        ((EditText) root.findViewById(R.id.memberAddressZipET)).setText("7330");
        root.findViewById(R.id.btn_continue).performClick();

        waitUntil("refusal", () -> dialogWith("The zip code 7330 is not a US zip code.") != null);
        Dialog refusal = dialogWith("The zip code 7330 is not a US zip code.");
        assertNotNull(findByText(refusal.getWindow().getDecorView(), "1 Main St\nAustin, TX 7330 US"));
        findByText(refusal.getWindow().getDecorView(), "Edit the address").performClick();
        idle();
        assertTrue(!refusal.isShowing() && root.findViewById(R.id.memberAddressLine1ET) != null);
        assertEquals(0, server.state().receivedCount(91));
    }
}
