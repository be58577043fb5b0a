package com.pridalor.nm.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** Web pages by name, their pridalor: links, the calendar file, and the alert page. */
public class WebPagesTest extends PagesTestBase {

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        return Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
    }

    @Test
    public void menuPagesOpenInAppOrInBrowser() {
        activate();
        WebPageFragment page = openPage("html1101", "Company news", "<h2>Company news</h2>");
        assertEquals("HTML1101", server.state().lastMessage(41).get("PageName").getAsString());
        assertEquals("Company news", page.titleStr);

        activity.goToAction("exthtml1106", null, null, "Online store", null);
        waitUntil("store page asked", () -> "EXTHTML1106".equals(server.state().lastMessage(41).get("PageName").getAsString()));
        waitUntil("browser opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.com/store", store.getDataString());

        // A menu entry with its own URL for the browser.
        activity.goToAction("exthtml", "https://example.com/catalog", null, "Catalog", null);
        idle();
        Intent catalog = nextStarted();
        assertNotNull(catalog);
        assertEquals("https://example.com/catalog", catalog.getDataString());
    }

    @Test
    public void tipPageOpens() {
        activate();
        // The next day the app starts again: its heartbeat brings a success tip.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("SharedPreferenceDailyHeartBeatDate", "01-01-2020").commit();
        controller.pause().stop().destroy();
        launch();
        waitUntil("tip page", () -> currentFragment() instanceof WebPageFragment
                && loadedHtml((WebPageFragment) currentFragment()).contains("Tip of the day"));
        assertEquals(1, server.state().receivedCount(93));
        follow((WebPageFragment) currentFragment(), "pridalor:close");
        idle();
        assertFalse(currentFragment() instanceof WebPageFragment);
    }

    @Test
    public void pageLinksStartTheirIntents() throws Exception {
        activate();
        WebPageFragment page = openPage("html1101", "Company news", "Company news");

        assertTrue(follow(page, "pridalor:youtubeplayer:M7lc1UVf-VE"));
        Intent video = nextStarted();
        assertEquals("M7lc1UVf-VE", video.getStringExtra("YOUTUBE_VIDEO_ID"));

        assertTrue(follow(page, "pridalor:Vendoti:Link:https://example.com/join:Title:Join%20us"));
        Intent shared = chosen(nextStarted());
        assertEquals("https://example.com/join", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(follow(page, "pridalor:shareViaText:See%20you%20there"));
        assertEquals("See you there", chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertTrue(follow(page, "pridalor:Share:Facebook:" + Base64.encodeToString(png, Base64.NO_WRAP)));
        Intent facebook = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        Uri stream = facebook.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out through the app's file provider, which another app may read.
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(png, in.readAllBytes());
        }

        assertTrue(follow(page, "pridalor:dialogAlert:Saved%21"));
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();

        // A link that is no calendar file opens in the browser, and the page closes.
        String url = server.baseUrl() + "/demo/files/privacy.html";
        assertTrue(follow(page, "pridalor:ExternalBrowserUrl:" + url));
        waitUntil("browser opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(url, nextStarted().getDataString());

        page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "tel:+18015550100"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+18015550100", dial.getDataString());
        idle();
        assertFalse(currentFragment() instanceof WebPageFragment);
    }

    @Test
    public void pageLinksOpenScreens() {
        activate();
        WebPageFragment page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:GotoAction:members"));
        waitForFragment(MemberListFragment.class);

        page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:Event:AttendEvent:402"));
        waitUntil("attend sent", () -> server.state().lastMessage(22) != null);
        assertEquals(402, server.state().lastMessage(22).getAsJsonObject("Event").get("EventId").getAsInt());

        assertTrue(follow(page, "pridalor:MediaGrid:1"));
        waitForFragment(MediaGridFragment.class);

        page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:GotoAlertList"));
        waitForFragment(AlertListFragment.class);

        page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:Menu"));
        idle();
        assertFalse(currentFragment() instanceof WebPageFragment);

        page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:Alert:Delete:9003"));
        waitUntil("alert deleted", () -> status("9003") == 2);
    }

    @Test
    public void eventLinkOffersTheCalendarFile() throws Exception {
        activate();
        WebPageFragment page = openPage("html1101", "Company news", "Company news");
        assertTrue(follow(page, "pridalor:Event:AddEventToCalendar:401"));
        // The JVM's HttpURLConnection refuses the HEAD reply with doInput false (Android's gives it), so
        // the app takes its other branch: the calendar link goes to a viewer, which fetches the .ics.
        waitUntil("link opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/demo/public/generate-ics.php?Id=401", view.getDataString());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(view.getDataString()).openConnection();
        assertTrue(c.getContentType().startsWith("text/calendar"));
        String text = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(text, text.contains("SUMMARY:Product launch webinar"));
        assertTrue(text.contains("DTSTART:20300310T180000"));
    }

    @Test
    public void alertPageShowsAlertAndSendsReceipt() {
        activate();
        assertEquals(0, status("9001"));
        activity.showAlertDetail(9001);
        waitForFragment(AlertDetailFragment.class);
        waitUntil("alert page", () -> alertPage() != null && loadedHtml(alertPage()).contains("Welcome to the team"));
        waitUntil("receipt", () -> server.state().lastMessage(35) != null);
        assertEquals(9001, server.state().lastMessage(35).get("AlertId").getAsInt());
        waitUntil("alert read", () -> status("9001") == 1);
    }

    @Test
    public void unknownPageShowsTheError() {
        activate();
        activity.goToAction("html9999", null, null, "Old page", null);
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(currentFragment() instanceof WebPageFragment);
    }

    private WebPageFragment alertPage() {
        Fragment detail = currentFragment();
        if (!(detail instanceof AlertDetailFragment)) return null;
        for (Fragment f : detail.getChildFragmentManager().getFragments())
            if (f instanceof WebPageFragment && f.getView() != null) return (WebPageFragment) f;
        return null;
    }

    private int status(String alertId) {
        for (JsonElement e : server.state().seed.getAsJsonArray("alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("AlertId").getAsString().equals(alertId)) return a.get("Status").getAsInt();
        }
        return -1;
    }
}
