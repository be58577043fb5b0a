package com.pridalor.nm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventEditCreateFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.events.MapViewFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.junit.Test;

/** The events list and calendar, create/edit/delete, details with attend, invite, post, copy and map. */
public class EventsTest extends EventsTestBase {

    /** Opens Events from the menu action and waits for the list the stand-in sent. */
    private EventListFragment openEventsScreen() {
        activate();
        activity.goToAction("events", "", null, null, null);
        EventListFragment list = waitForFragment(EventListFragment.class);
        await("events loaded", () -> server.state().receivedCount(11) > 0 && !progressShowing());
        return list;
    }

    /** Opens Events and shows its list tab. */
    private EventListFragment openEvents() {
        EventListFragment list = openEventsScreen();
        showTab(list, 0);
        await("events listed", () -> listed(list, "Product launch webinar"));
        return list;
    }

    private void showTab(EventListFragment list, int position) {
        ((TabLayout) list.getView().findViewById(R.id.tab_layout_events)).getTabAt(position).select();
        idle();
    }

    /** The RecyclerView of the list page (the calendar page has its own, next to month_view). */
    private RecyclerView listPage(EventListFragment list) {
        for (RecyclerView rv : recyclerViews(list.getView().findViewById(R.id.pager_events)))
            if (rv.getId() == R.id.rv_events && ((View) rv.getParent()).findViewById(R.id.month_view) == null) return rv;
        return null;
    }

    private RecyclerView calendarDayList(EventListFragment list) {
        for (RecyclerView rv : recyclerViews(list.getView().findViewById(R.id.pager_events)))
            if (rv.getId() == R.id.rv_events && ((View) rv.getParent()).findViewById(R.id.month_view) != null) return rv;
        return null;
    }

    private boolean listed(EventListFragment list, String title) {
        RecyclerView rv = listPage(list);
        return rv != null && position(rv, title) != null;
    }

    private JsonObject storedEvent(String title) {
        for (JsonElement e : server.state().seed.getAsJsonArray("events"))
            if (e.getAsJsonObject().get("Title").getAsString().equals(title)) return e.getAsJsonObject();
        return null;
    }

    private EventDetailsFragment openDetails(EventListFragment list, String title) {
        row(listPage(list), title).performClick();
        return waitForFragment(EventDetailsFragment.class);
    }

    private EventEditCreateFragment openNewEvent(EventListFragment list) {
        list.getView().findViewById(R.id.eventButtonFooterRight).performClick();
        return waitForCountries();
    }

    private EventEditCreateFragment waitForCountries() {
        EventEditCreateFragment form = waitForFragment(EventEditCreateFragment.class);
        await("countries", () -> ((EditText) form.getView().findViewById(R.id.countryETId)).getText().toString().equals("United States"));
        return form;
    }

    private static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void listAndCalendarShowTheEvents() {
        EventListFragment list = openEventsScreen();

        // The month tab: browse to March 2030 and pick the 10th.
        showTab(list, 1);
        await("calendar shown", () -> list.getView().findViewById(R.id.month_view) != null);
        View month = list.getView().findViewById(R.id.month_view);
        for (int i = 0; i < 240 && !(text(month, R.id.txtYear).equals("2030") && text(month, R.id.txtDay).equals("March")); i++) {
            month.findViewById(R.id.imgRightHelperBtn).performClick();
            idle();
        }
        ((View) findByText(month, "10").getParent().getParent()).performClick();
        idle();
        RecyclerView days = calendarDayList(list);
        await("the 10th lists the webinar", () -> position(days, "Product launch webinar") != null);
        assertNull(position(days, "Team meeting"));

        // The list tab shows every event.
        showTab(list, 0);
        await("events listed", () -> listed(list, "Product launch webinar") && listed(list, "Team meeting"));
    }

    @Test
    public void categoryPickedButNotAppliedIsDroppedWhenTheFilterReopens() {
        EventListFragment list = openEvents();

        // Pick Meeting, close the drawer without Apply, reopen it and Apply: All still holds.
        list.getView().findViewById(R.id.view_action).performClick();
        idle();
        RecyclerView categories = activity.findViewById(R.id.ns_action_scroll).findViewById(R.id.rv_filter_category);
        row(categories, "Meeting").findViewById(R.id.cv_parent).performClick();
        idle();
        activity.closeRightMenu();
        idleFor(500);
        list.getView().findViewById(R.id.view_action).performClick();
        idle();
        activity.findViewById(R.id.btn_apply).performClick();
        idleFor(500);
        await("events listed", () -> !progressShowing() && listed(list, "Team meeting"));
        assertTrue(listed(list, "Product launch webinar"));
    }

    @Test
    public void createEditAndDeleteChangeTheEvents() {
        EventListFragment list = openEvents();

        // Back from a new event left untouched closes it without asking to save.
        EventEditCreateFragment untouched = openNewEvent(list);
        untouched.getView().findViewById(R.id.view_back).performClick();
        idle();
        assertFalse(dialogShows("Yes"));
        waitForFragment(EventListFragment.class);

        EventEditCreateFragment form = openNewEvent(list);
        View v = form.getView();
        type(v, R.id.titleTEId, "Spring kickoff");
        type(v, R.id.descTEId, "Plans for the season.");
        type(v, R.id.cityTEId, "Salt Lake City");
        type(v, R.id.zipCodeTEId, "84101");
        v.findViewById(R.id.categoryETId).performClick();
        pickInSheet("Meeting");
        v.findViewById(R.id.stateETId).performClick();
        pickInSheet("Utah");
        v.findViewById(R.id.btn_save_add_event).performClick();
        await("created", () -> storedEvent("Spring kickoff") != null);
        JsonObject created = storedEvent("Spring kickoff");
        assertEquals("Meeting", created.get("Category").getAsString());
        assertEquals("UT", created.get("State").getAsString());
        assertEquals("100200", created.get("OwnerLoginId").getAsString());
        // The reply lists prospects, so the app offers to invite them: not now.
        await("invite offer", () -> dialogShows("No"));
        clickInDialog("No");
        await("new event listed", () -> listed(list, "Spring kickoff"));

        // Edit it from its details.
        EventDetailsFragment details = openDetails(list, "Spring kickoff");
        details.getView().findViewById(R.id.view_action).performClick();
        EventEditCreateFragment edit = waitForCountries();
        type(edit.getView(), R.id.titleTEId, "Spring kickoff party");
        edit.getView().findViewById(R.id.btn_save_add_event).performClick();
        await("saved", () -> storedEvent("Spring kickoff party") != null);
        waitForFragment(EventDetailsFragment.class);
        await("details redrawn", () -> text(details.getView(), R.id.titleTEId).equals("Spring kickoff party"));
        clickInDialog("OK");
        details.getView().findViewById(R.id.view_back).performClick();
        waitForFragment(EventListFragment.class);
        await("edited event listed", () -> listed(list, "Spring kickoff party"));

        // Delete it with a long press.
        row(listPage(list), "Spring kickoff party").performLongClick();
        idle();
        clickInDialog("Yes");
        await("deleted", () -> storedEvent("Spring kickoff party") == null);
        await("gone from the list", () -> !listed(list, "Spring kickoff party"));
        assertTrue(listed(list, "Team meeting"));
    }

    @Test
    public void eventWithoutTitleIsNotSent() {
        EventListFragment list = openEvents();
        EventEditCreateFragment form = openNewEvent(list);
        form.getView().findViewById(R.id.categoryETId).performClick();
        pickInSheet("Meeting");
        form.getView().findViewById(R.id.btn_save_add_event).performClick();
        idle();
        assertTrue(dialogShows("Error"));
        assertTrue(dialogContains("Title is required"));
        assertEquals(0, server.state().receivedCount(12));
    }

    @Test
    public void detailsAttendPostCopyAndMap() {
        EventListFragment list = openEvents();
        EventDetailsFragment details = openDetails(list, "Product launch webinar");
        View v = details.getView();
        assertEquals("Attend", text(v, R.id.eventAttendButtonTV));
        assertFalse(v.findViewById(R.id.tv_label).isShown());

        v.findViewById(R.id.eventAttendButtonB).performClick();
        idle();
        clickInDialog("Yes");
        await("attending", () -> text(v, R.id.eventAttendButtonTV).equals("Cancel attendance"));
        JsonObject stored = storedEvent("Product launch webinar");
        assertTrue(stored.getAsJsonArray("Attendees").toString().contains("100200"));
        assertTrue(stored.getAsJsonArray("Reminders").toString().contains("100200"));
        clickInDialog("OK");

        // Post: a chooser for the post message and link.
        v.findViewById(R.id.rl_post).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent post = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me at the product launch webinar.\n"));
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).endsWith("/demo/public/generate-ics.php?Id=401"));

        // Copy: the event's copy text on the clipboard.
        v.findViewById(R.id.rl_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(stored.get("Copy").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Map: the event has a location, so the map screen opens with Google's map fragment (it cannot draw here:
        // no Google Play services, so onMapReady never runs). Directions go to the Maps app with the event's point.
        v.findViewById(R.id.eventViewMapRL).performClick();
        MapViewFragment map = waitForFragment(MapViewFragment.class);
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(activity.getPackageManager()).installPackage(maps);
        map.getView().findViewById(R.id.view_action_2).performClick();
        assertEquals("google.navigation:q=40.7608,-111.891", nextStarted(Intent.ACTION_VIEW).getData().toString());
    }

    /** From the event's Invite: picks the prospect in the send screen, the method, a reminder, and continues. */
    private void invite(EventDetailsFragment details, String prospect, String method) {
        await("details shown", details::isVisible);
        details.getView().findViewById(R.id.rl_share).performClick();
        SendFragment send = waitForFragment(SendFragment.class);
        send.getView().findViewById(R.id.ViewSendButtonMemberListRL).performClick();
        pickInSheet(prospect);
        await("methods offered", () -> send.getView().findViewById(R.id.rv_method) != null
                && findByText(send.getView().findViewById(R.id.rv_method), method) != null);
        View option = findByText(send.getView().findViewById(R.id.rv_method), method);
        while (!option.hasOnClickListeners()) option = (View) option.getParent();
        option.performClick();
        send.getView().findViewById(R.id.btn_reminder_opt_1).performClick();
        send.getView().findViewById(R.id.btn_continue).performClick();
        idle();
    }

    private Intent nextStarted(String action) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        while (i != null && !action.equals(i.getAction())) i = shadowOf(activity).getNextStartedActivity();
        return i;
    }

    @Test
    public void inviteAProspectBySmsEmailAndChatApp() {
        EventListFragment list = openEvents();
        EventDetailsFragment details = openDetails(list, "Product launch webinar");

        // Text message: the phone's SMS app gets the stand-in's text for Alex's number.
        invite(details, "Alex Morgan", "Text message");
        await("invited", () -> server.state().receivedCount(32) == 1 && !progressShowing());
        if (dialogShows("Yes")) clickInDialog("Yes");
        Intent sms = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("smsto:+1 801 555 0101", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Alex, Dana Reyes invites you to Product launch webinar on 2030-03-10 18:00."));
        JsonObject invitee = server.state().lastMessage(32).getAsJsonObject("Event").getAsJsonArray("Invitees").get(0).getAsJsonObject();
        assertEquals("3001", invitee.get("MemberId").getAsString());

        // E-mail: the mail composer gets the subject and text for Alex's address.
        invite(details, "Alex Morgan", "E-mail");
        await("invited by e-mail", () -> server.state().receivedCount(32) == 2 && !progressShowing());
        Intent mail = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("alex.morgan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Dana Reyes invites you to Product launch webinar", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A chat app on the phone: the text is copied and the app is started with it.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        invite(details, "Alex Morgan", "WhatsApp");
        await("invited by chat app", () -> server.state().receivedCount(32) == 3 && !progressShowing());
        assertEquals(3, server.state().lastMessage(32).getAsJsonObject("Event").get("MethodApp").getAsInt());
        await("chat sheet", () -> dialogShows("Start WhatsApp"));
        clickInDialog("Start WhatsApp");
        Intent chat = nextStarted(Intent.ACTION_SEND);
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Alex, Dana Reyes invites you to Product launch webinar"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(chat.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, storedEvent("Product launch webinar").getAsJsonArray("Invitees").size());
    }
}
