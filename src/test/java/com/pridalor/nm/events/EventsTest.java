package com.pridalor.nm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.events.EventDetailsFragment;
import com.pridalor.nm.view.events.EventEditCreateFragment;
import com.pridalor.nm.view.events.EventListFragment;
import com.pridalor.nm.view.events.MapViewFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs E1-E3: the events list and calendar, create/edit/delete, details with attend, invite, post, copy and map. */
public class EventsTest extends AppTestBase {

    /** Opens Events from the menu action and shows its list tab. */
    private EventListFragment openEvents() {
        activate();
        activity.goToAction("events", "", null, null, null);
        EventListFragment list = waitForFragment(EventListFragment.class);
        await("events loaded", () -> server.state().receivedCount(11) > 0 && !progressShowing());
        showTab(list, 0);
        await("events listed", () -> listedTitle(list, "Product launch webinar") != null);
        return list;
    }

    private boolean progressShowing() {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.lib_progress_bar) != null;
    }

    private void showTab(EventListFragment list, int position) {
        com.google.android.material.tabs.TabLayout tabs = list.getView().findViewById(R.id.tab_layout_events);
        tabs.getTabAt(position).select();
        idle();
    }

    /** The position of the list page's item showing this title, or null (each item is bound to read it). */
    private Integer listedTitle(EventListFragment list, String title) {
        RecyclerView rv = listPage(list);
        return rv == null ? null : position(rv, title);
    }

    @SuppressWarnings("unchecked")
    private static Integer position(RecyclerView rv, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        if (adapter == null) return null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            if (findByText(vh.itemView, text) != null) return i;
        }
        return null;
    }

    /** The laid-out row showing this text, scrolled into view. */
    private View row(RecyclerView rv, String text) {
        Integer pos = position(rv, text);
        assertNotNull("row " + text, pos);
        rv.scrollToPosition(pos);
        await("row " + text, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private RecyclerView listPage(EventListFragment list) {
        View pager = list.getView().findViewById(R.id.pager_events);
        for (RecyclerView rv : recyclerViews(pager)) if (rv.getParent() != null && rv.getId() == R.id.rv_events && !inCalendar(rv)) return rv;
        return null;
    }

    private static boolean inCalendar(View v) {
        View root = v;
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
            if (root.findViewById(R.id.month_view) != null) return true;
            if (root.getId() == R.id.pager_events) break;
        }
        return false;
    }

    private static java.util.List<RecyclerView> recyclerViews(View root) {
        java.util.List<RecyclerView> out = new java.util.ArrayList<>();
        if (root instanceof RecyclerView) out.add((RecyclerView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(recyclerViews(((ViewGroup) root).getChildAt(i)));
        return out;
    }


    /** waitUntil that, on a time-out, prints the screen and the latest dialog. */
    private void await(String what, java.util.function.BooleanSupplier condition) {
        try {
            waitUntil(what, condition);
        } catch (AssertionError e) {
            if (currentFragment() != null && currentFragment().getView() != null) dump(currentFragment().getView(), "SCREEN ");
            if (latestDialog() != null) dump(latestDialog().getWindow().getDecorView(), "DIALOG " + latestDialog().isShowing() + " ");
            throw e;
        }
    }

    private static void dump(View v, String ind) {
        System.out.println("DEBUG " + ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private boolean dialogShows(String text) {
        Dialog d = latestDialog();
        return d != null && d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null;
    }

    private void clickInDialog(String label) {
        View b = findByText(latestDialog().getWindow().getDecorView(), label);
        assertNotNull("dialog button " + label, b);
        b.performClick();
        idle();
    }

    private static boolean containsText(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (containsText(((ViewGroup) root).getChildAt(i), part)) return true;
        return false;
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

    @Test
    public void listAndCalendarShowTheEvents() {
        activate();
        activity.goToAction("events", "", null, null, null);
        EventListFragment list = waitForFragment(EventListFragment.class);
        await("events loaded", () -> server.state().receivedCount(11) > 0 && !progressShowing());

        // The month tab: browse to March 2030 and pick the 10th.
        showTab(list, 1);
        await("calendar shown", () -> list.getView().findViewById(R.id.month_view) != null);
        View month = list.getView().findViewById(R.id.month_view);
        for (int i = 0; i < 240 && !(text(month, R.id.txtYear).equals("2030") && text(month, R.id.txtDay).equals("March")); i++) {
            month.findViewById(R.id.imgRightHelperBtn).performClick();
            idle();
        }
        View day10 = findByText(month, "10");
        ((View) day10.getParent().getParent()).performClick();
        idle();
        RecyclerView dayList = null;
        for (RecyclerView rv : recyclerViews(list.getView())) if (inCalendar(rv)) dayList = rv;
        RecyclerView days = dayList;
        await("the 10th lists the webinar", () -> findByText(days, "Product launch webinar") != null);
        assertNull(findByText(dayList, "Team meeting"));

        // The list tab shows every event.
        showTab(list, 0);
        await("events listed", () -> listedTitle(list, "Product launch webinar") != null && listedTitle(list, "Team meeting") != null);
    }

    private static String text(View root, int id) {
        TextView t = root.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void createEditAndDeleteChangeTheEvents() {
        EventListFragment list = openEvents();
        list.getView().findViewById(R.id.eventButtonFooterRight).performClick();
        EventEditCreateFragment form = waitForFragment(EventEditCreateFragment.class);
        View v = form.getView();
        await("countries", () -> ((EditText) v.findViewById(R.id.countryETId)).getText().toString().equals("United States"));
        ((EditText) v.findViewById(R.id.titleTEId)).setText("Spring kickoff");
        ((EditText) v.findViewById(R.id.descTEId)).setText("Plans for the season.");
        ((EditText) v.findViewById(R.id.cityTEId)).setText("Salt Lake City");
        ((EditText) v.findViewById(R.id.zipCodeTEId)).setText("84101");
        pickFromSheet(v.findViewById(R.id.categoryETId), "Meeting");
        pickFromSheet(v.findViewById(R.id.stateETId), "Utah");
        v.findViewById(R.id.btn_save_add_event).performClick();
        await("created", () -> storedEvent("Spring kickoff") != null);
        JsonObject created = storedEvent("Spring kickoff");
        assertEquals("Meeting", created.get("Category").getAsString());
        assertEquals("UT", created.get("State").getAsString());
        assertEquals("100200", created.get("OwnerLoginId").getAsString());
        // The reply lists prospects, so the app offers to invite them: not now.
        await("invite offer", () -> dialogShows("No"));
        clickInDialog("No");
        await("new event listed", () -> listedTitle(list, "Spring kickoff") != null);

        // Edit it from its details.
        EventDetailsFragment details = openDetails(list, "Spring kickoff");
        details.getView().findViewById(R.id.view_action).performClick();
        EventEditCreateFragment edit = waitForFragment(EventEditCreateFragment.class);
        await("countries", () -> ((EditText) edit.getView().findViewById(R.id.countryETId)).getText().toString().equals("United States"));
        ((EditText) edit.getView().findViewById(R.id.titleTEId)).setText("Spring kickoff party");
        edit.getView().findViewById(R.id.btn_save_add_event).performClick();
        await("saved", () -> storedEvent("Spring kickoff party") != null);
        waitForFragment(EventDetailsFragment.class);
        await("detail redrawn", () -> text(details.getView(), R.id.titleTEId).equals("Spring kickoff party"));
        if (dialogShows("OK")) clickInDialog("OK");
        details.getView().findViewById(R.id.view_back).performClick();
        idle();
        waitForFragment(EventListFragment.class);
        await("edited event listed", () -> listedTitle(list, "Spring kickoff party") != null);

        // Delete it with a long press.
        row(listPage(list), "Spring kickoff party").performLongClick();
        idle();
        clickInDialog("Yes");
        await("deleted", () -> storedEvent("Spring kickoff party") == null);
        await("gone from the list", () -> listedTitle(list, "Spring kickoff party") == null);
        assertNotNull(listedTitle(list, "Team meeting"));
    }

    /** Opens a bottom-sheet picker from its field and taps the row with this text (its card, cv_parent). */
    private void pickFromSheet(View field, String item) {
        field.performClick();
        idle();
        View label = findByText(latestDialog().getWindow().getDecorView(), item);
        assertNotNull("picker row " + item, label);
        View rowView = label;
        while (!(rowView.getParent() instanceof RecyclerView)) rowView = (View) rowView.getParent();
        rowView.findViewById(R.id.cv_parent).performClick();
        idleFor(300);
    }

    @Test
    public void eventWithoutTitleIsNotSent() {
        EventListFragment list = openEvents();
        list.getView().findViewById(R.id.eventButtonFooterRight).performClick();
        EventEditCreateFragment form = waitForFragment(EventEditCreateFragment.class);
        await("countries", () -> ((EditText) form.getView().findViewById(R.id.countryETId)).getText().length() > 0);
        pickFromSheet(form.getView().findViewById(R.id.categoryETId), "Meeting");
        form.getView().findViewById(R.id.btn_save_add_event).performClick();
        idle();
        assertTrue(dialogShows("Error"));
        assertTrue(containsText(latestDialog().getWindow().getDecorView(), "Title is required"));
        assertEquals(0, server.state().receivedCount(12));
    }

    @Test
    public void detailsAttendPostCopyAndMap() {
        EventListFragment list = openEvents();
        EventDetailsFragment details = openDetails(list, "Product launch webinar");
        View v = details.getView();
        assertEquals("Attend", text(v, R.id.eventAttendButtonTV));

        v.findViewById(R.id.eventAttendButtonB).performClick();
        idle();
        clickInDialog("Yes");
        await("attending", () -> text(v, R.id.eventAttendButtonTV).equals("Cancel attendance"));
        JsonObject stored = storedEvent("Product launch webinar");
        assertTrue(stored.getAsJsonArray("Attendees").toString().contains("100200"));
        assertTrue(stored.getAsJsonArray("Reminders").toString().contains("100200"));
        clickInDialog("OK");

        // Post: a chooser for the post text and link.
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

        // Map: the event has a location, so the map screen opens.
        v.findViewById(R.id.eventViewMapRL).performClick();
        waitForFragment(MapViewFragment.class);
    }
}
