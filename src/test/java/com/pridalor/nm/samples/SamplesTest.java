package com.pridalor.nm.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.samples.PurchaseSampleFragment;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailEditFragment;
import com.pridalor.nm.view.samples.SamplesSentDetailFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SamplesTest extends AppTestBase {

    private JsonObject samplesState() {
        return server.state().seed.getAsJsonObject("samples");
    }

    private SamplesFragment openSamples() {
        activate();
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("the recent list", () -> findByText(samples.getView(), "Jamie Lee - Starter sample") != null);
        return samples;
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the button with this text in the dialog shown last. */
    private void clickInDialog(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        click(d.getWindow().getDecorView(), text);
    }

    private static android.app.Dialog shownDialogWith(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null) return d;
        return null;
    }

    private String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The next started activity's intent that views a URL. */
    private String nextViewedUrl() {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null) return i.getData().toString();
        return null;
    }

    private SendFragment enterProspect(SamplesFragment samples) {
        click(samples.getView(), "Send\nsample");
        waitUntil("the samples to choose", () -> findByText(samples.getView(), "Starter sample") != null);
        click(samples.getView(), "Starter sample");
        SendFragment send = waitForFragment(SendFragment.class);
        View root = send.getView();
        type(root, R.id.firstNameTEId, "Pat");
        type(root, R.id.lastNameTEId, "Kim");
        type(root, R.id.telephoneTEId, "5550199");
        type(root, R.id.emailTEId, "pat@example.com");
        root.findViewById(R.id.btn_continue).performClick();
        idle();
        return send;
    }

    /** From the catalogue: choose the sample, enter a new prospect and the shipping address up to the confirm step. */
    private SendFragment enterProspectAndAddress(SamplesFragment samples, String state) {
        SendFragment send = enterProspect(samples);
        View root = send.getView();
        waitUntil("the address form", () -> root.findViewById(R.id.memberAddressLine1ET) != null);
        type(root, R.id.memberAddressLine1ET, "1 Main St");
        type(root, R.id.memberAddressCityET, "Austin");
        type(root, R.id.memberAddressStateET, state);
        type(root, R.id.memberAddressZipET, "73301");
        root.findViewById(R.id.btn_continue).performClick();
        return send;
    }

    @Test
    public void menuShowsCatalogue() {
        SamplesFragment samples = openSamples();
        View root = samples.getView();
        assertNotNull(findByText(root, "3"));
        assertNotNull(findByText(root, "Send\ncoupon"));
        assertEquals(1, server.state().receivedCount(89));
    }

    @Test
    public void sendSampleChecksAddressSpendsCreditAndListsIt() {
        SamplesFragment samples = openSamples();
        SendFragment send = enterProspectAndAddress(samples, "Texas");
        waitUntil("the confirm step", () -> send.getView().findViewById(R.id.sendSampleConfirmProspectTitleTV) != null);
        send.getView().findViewById(R.id.btn_continue).performClick();
        waitForFragment(PurchaseSampleFragment.class);
        JsonObject sent = server.state().lastMessage(91);
        assertEquals("S-100", sent.get("SampleSKU").getAsString());
        assertEquals("TX", sent.get("AddressState").getAsString());
        assertEquals(2, samplesState().get("Credits").getAsInt());
        assertTrue(server.state().receivedCount(96) > 0);

        currentFragment().getView().findViewById(R.id.btn_done).performClick();
        waitForFragment(MainViewFragment.class);
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment again = waitForFragment(SamplesFragment.class);
        waitUntil("the sent sample", () -> findByText(again.getView(), "Pat Kim - Starter sample") != null);
        assertNotNull(findByText(again.getView(), "2"));
    }

    @Test
    public void addressTheStandInRefusesIsShownAndNothingIsSpent() {
        SamplesFragment samples = openSamples();
        SendFragment send = enterProspectAndAddress(samples, "Ontario");
        waitUntil("the confirm step", () -> send.getView().findViewById(R.id.sendSampleConfirmProspectTitleTV) != null);
        send.getView().findViewById(R.id.btn_continue).performClick();
        waitUntil("the refusal", () -> server.state().receivedCount(91) == 1 && ShadowDialog.getLatestDialog() != null
                && dialogTexts().contains("is not a state of US"));
        assertEquals(3, samplesState().get("Credits").getAsInt());
        assertEquals(2, samplesState().getAsJsonArray("Sent").size());
    }

    @Test
    public void noCreditsCustomerSendOpensThePaymentPage() {
        activate();
        samplesState().addProperty("NoCredits", 1);
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("the catalogue", () -> findByText(samples.getView(), "Send\nsample") != null);
        SendFragment send = enterProspectAndAddress(samples, "Texas");
        waitUntil("the confirm step", () -> send.getView().findViewById(R.id.sendSampleConfirmProspectTitleTV) != null);
        send.getView().findViewById(R.id.btn_continue).performClick();
        waitForFragment(PurchaseSampleFragment.class);
        assertTrue(nextViewedUrl().endsWith("/buy-credits.html?sample=503"));
        assertEquals(3, samplesState().get("Credits").getAsInt());
        assertEquals(3, samplesState().getAsJsonArray("Sent").size());
    }

    @Test
    public void noCreditsInTheCatalogueOffersToBuyThem() {
        activate();
        samplesState().addProperty("Credits", 0);
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("the catalogue", () -> findByText(samples.getView(), "Send\nsample") != null);
        click(samples.getView(), "Send\nsample");
        assertTrue(dialogTexts().contains("You have no credits left."));
        clickInDialog("Buy credits");
        assertTrue(dialogTexts().contains("Credits are bought in the back office."));
        clickInDialog("Go to the back office");
        assertTrue(nextViewedUrl().endsWith("/buy-credits.html"));
    }

    @Test
    public void byWebSendOpensTheOrderPage() {
        activate();
        samplesState().addProperty("SendSampleByWeb", 1);
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("the catalogue", () -> findByText(samples.getView(), "Send\nsample") != null);
        enterProspect(samples);
        waitUntil("the order page", () -> server.state().receivedCount(91) == 1 && currentFragment() instanceof MainViewFragment);
        assertTrue(nextViewedUrl().endsWith("/sample-order.html?sku=S-100"));
        assertEquals(3, samplesState().get("Credits").getAsInt());
    }

    @Test
    public void sentSampleDetailCancelsIt() {
        SamplesFragment samples = openSamples();
        click(samples.getView(), "Jamie Lee - Starter sample");
        SamplesSentDetailFragment detail = waitForFragment(SamplesSentDetailFragment.class);
        detail.getView().findViewById(R.id.btn_action_cancel_sample).performClick();
        idle();
        clickInDialog("Yes");
        waitUntil("the cancellation", () -> server.state().receivedCount(108) == 1 && dialogTexts().contains("The sample was cancelled."));
        assertEquals("Cancelled", ((TextView) detail.getView().findViewById(R.id.tv_sample_status)).getText().toString());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btn_action_cancel_sample).getVisibility());
        assertEquals(4, samplesState().get("Credits").getAsInt());
        assertEquals("C", samplesState().getAsJsonArray("Sent").get(0).getAsJsonObject().get("StatusCode").getAsString());
    }

    @Test
    public void sentSampleDetailEditsTheAddress() {
        SamplesFragment samples = openSamples();
        click(samples.getView(), "Jamie Lee - Starter sample");
        SamplesSentDetailFragment detail = waitForFragment(SamplesSentDetailFragment.class);
        detail.getView().findViewById(R.id.btn_action_edit_shipping_address).performClick();
        SamplesSentDetailEditFragment edit = waitForFragment(SamplesSentDetailEditFragment.class);
        type(edit.getView(), R.id.memberAddressLine1ET, "99 Elm St");
        edit.getView().findViewById(R.id.btn_action_save).performClick();
        idle();
        clickInDialog("Yes");
        waitUntil("the update", () -> server.state().receivedCount(109) == 1 && dialogTexts().contains("The shipping address was updated."));
        clickInDialog("OK");
        waitForFragment(SamplesSentDetailFragment.class);
        assertEquals("99 Elm St", ((TextView) detail.getView().findViewById(R.id.tv_sample_street_1)).getText().toString());
        assertEquals("99 Elm St", samplesState().getAsJsonArray("Sent").get(0).getAsJsonObject().get("Street").getAsString());
    }

    @Test
    public void handDeliveredSampleShowsItsDeliveryDetails() {
        SamplesFragment samples = openSamples();
        click(samples.getView(), "Alex Morgan - Starter sample");
        SamplesSentDetailFragment detail = waitForFragment(SamplesSentDetailFragment.class);
        assertNotNull(findByText(detail.getView(), "Delivered by hand"));
        assertNotNull(findByText(detail.getView(), "alex@example.com"));
    }

    @Test
    public void couponGoesOutAsAnInviteWithItsTemplate() {
        SamplesFragment samples = openSamples();
        click(samples.getView(), "Send\ncoupon");
        waitUntil("the coupons", () -> findByText(samples.getView(), "Ten percent off") != null);
        click(samples.getView(), "Ten percent off");
        View root = waitForFragment(SendFragment.class).getView();
        type(root, R.id.firstNameTEId, "Pat");
        type(root, R.id.lastNameTEId, "Kim");
        type(root, R.id.emailTEId, "pat@example.com");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("the send methods", () -> findByText(root, "E-mail") != null);
        click(root, "E-mail");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("the invite", () -> server.state().receivedCount(5) == 1);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals("7001", invite.get("TemplateId").getAsString());
        JsonObject to = invite.getAsJsonArray("Recipients").get(0).getAsJsonObject();
        assertEquals("pat@example.com", to.get("Email").getAsString());
        assertEquals(0, to.get("Method").getAsInt());
        waitForFragment(com.pridalor.nm.view.prospects.MemberListFragment.class);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("pat@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ten percent off"));
        assertEquals(2, samplesState().get("Credits").getAsInt());
    }

    @Test
    public void couponCostingMoreThanTheCreditsIsRefused() {
        activate();
        samplesState().getAsJsonArray("Coupons").get(0).getAsJsonObject().addProperty("Credits", 5);
        activity.goToAction("samples", null, null, null, null);
        SamplesFragment samples = waitForFragment(SamplesFragment.class);
        waitUntil("the catalogue", () -> findByText(samples.getView(), "Send\ncoupon") != null);
        click(samples.getView(), "Send\ncoupon");
        waitUntil("the coupons", () -> findByText(samples.getView(), "Ten percent off") != null);
        click(samples.getView(), "Ten percent off");
        assertTrue(dialogTexts().contains("Not enough credits for a coupon"));
        assertTrue(currentFragment() instanceof SamplesFragment);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1000dp-h3000dp")
    public void handDeliveryGoesOutAsAnInviteAndShowsTheDelivery() {
        SamplesFragment samples = openSamples();
        click(samples.getView(), "Hand\ndeliver");
        com.pridalor.nm.view.medias.MediaGridFragment grid = waitForFragment(com.pridalor.nm.view.medias.MediaGridFragment.class);
        waitUntil("the media", () -> findByText(grid.getView(), "Product overview") != null);
        click(grid.getView(), "Product overview");
        waitUntil("the sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btnMediaShare).performClick();
        View root = waitForFragment(SendFragment.class).getView();
        root.findViewById(R.id.ViewSendButtonMemberListRL).performClick();
        waitUntil("the prospects", () -> shownDialogWith("Alex Morgan") != null);
        click(shownDialogWith("Alex Morgan").getWindow().getDecorView(), "Alex Morgan");
        waitUntil("the send methods", () -> findByText(root, "E-mail") != null);
        click(root, "E-mail");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("the invite", () -> server.state().receivedCount(5) == 1);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals(1, invite.get("IsHandDelivered").getAsInt());
        assertEquals("3001", invite.getAsJsonArray("Recipients").get(0).getAsJsonObject().get("MemberId").getAsString());
        assertEquals("T601", invite.get("TemplateId").getAsString());
        SamplesSentDetailFragment detail = waitForFragment(SamplesSentDetailFragment.class);
        assertNotNull(findByText(detail.getView(), "Hand delivered"));
        assertNotNull(findByText(detail.getView(), "alex.morgan@example.com"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alertSendsItsSampleToItsProspect() {
        activate();
        com.google.firebase.messaging.RemoteMessage push = new com.google.firebase.messaging.RemoteMessage.Builder("device")
                .addData("AlertId", "9401")
                .addData("actions", "[{\"identifier\":\"SendSample\",\"btnLblTag\":\"Send the sample\",\"priority\":1},"
                        + "{\"identifier\":\"ShowMember\",\"btnLblTag\":\"Show Jamie\",\"priority\":2}]")
                .addData("actionInfo", "{\"sku\":\"S-100\",\"memberId\":\"3002\",\"country\":\"US\",\"language\":\"en\","
                        + "\"memberEmailId\":\"\",\"memberTelephoneId\":\"702\"}")
                .setNotification("Jamie is waiting", "Send Jamie a sample.").build();
        org.robolectric.Robolectric.buildService(com.pridalor.nm.service.FCMService.class).create().get().onMessageReceived(push);
        waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Send the sample"));
        clickInDialog("Send the sample");
        SendFragment send = waitForFragment(SendFragment.class);
        JsonObject asked = server.state().lastMessage(107);
        assertEquals("S-100", asked.get("SampleSKU").getAsString());
        assertEquals("702", asked.get("MemberTelephoneId").getAsString());
        waitUntil("the confirm step", () -> send.getView().findViewById(R.id.sendSampleConfirmProspectTitleTV) != null);
        assertNotNull(findByText(send.getView(), "Starter sample"));
        send.getView().findViewById(R.id.btn_continue).performClick();
        waitForFragment(PurchaseSampleFragment.class);
        JsonObject sent = server.state().lastMessage(91);
        assertEquals("3002", sent.get("MemberId").getAsString());
        assertEquals("+52 55 5555 0102", sent.get("Phone").getAsString());
        assertEquals("12 Oak St", sent.get("AddressStreet1").getAsString());
        assertEquals("TX", sent.get("AddressState").getAsString());
        assertEquals(2, samplesState().get("Credits").getAsInt());
    }

    @Test
    public void handDeliveredAlertGoesOutAsAnInviteAndShowsTheDelivery() {
        activate();
        samplesState().addProperty("OnlyHandDelivered", 1);
        com.google.firebase.messaging.RemoteMessage push = new com.google.firebase.messaging.RemoteMessage.Builder("device")
                .addData("AlertId", "9402")
                .addData("actions", "[{\"identifier\":\"SendSample\",\"btnLblTag\":\"Hand it over\",\"priority\":1}]")
                .addData("actionInfo", "{\"sku\":\"S-100\",\"memberId\":\"3002\",\"country\":\"US\",\"language\":\"en\","
                        + "\"memberEmailId\":\"\",\"memberTelephoneId\":\"702\"}")
                .setNotification("Jamie is waiting", "Hand Jamie a sample.").build();
        org.robolectric.Robolectric.buildService(com.pridalor.nm.service.FCMService.class).create().get().onMessageReceived(push);
        waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Hand it over"));
        clickInDialog("Hand it over");
        SendFragment send = waitForFragment(SendFragment.class);
        waitUntil("the send methods", () -> findByText(send.getView(), "Text message") != null);
        click(send.getView(), "Text message");
        send.getView().findViewById(R.id.btn_continue).performClick();
        waitUntil("the invite", () -> server.state().receivedCount(5) == 1);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals(1, invite.get("IsHandDelivered").getAsInt());
        assertEquals("7101", invite.get("TemplateId").getAsString());
        assertEquals("3002", invite.getAsJsonArray("Recipients").get(0).getAsJsonObject().get("MemberId").getAsString());
        waitUntil("the text message's question", () -> dialogTexts().contains("Send it from there?"));
        clickInDialog("Yes");
        SamplesSentDetailFragment detail = waitForFragment(SamplesSentDetailFragment.class);
        assertNotNull(findByText(detail.getView(), "Hand delivered"));
        assertNotNull(findByText(detail.getView(), "Starter sample"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, server.state().receivedCount(91));
        assertEquals(3, samplesState().get("Credits").getAsInt());
        JsonArray sent = samplesState().getAsJsonArray("Sent");
        assertEquals("3002", sent.get(sent.size() - 1).getAsJsonObject().get("ProspectMemberId").getAsString());
    }
}
