package com.pridalor.nm.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.prospects.ChangeStatusProspectDialog;
import com.pridalor.nm.view.prospects.CongratulationProspectFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

/** The prospect list, its search, filter, sort, tag filter and paging. */
public class ProspectListTest extends ProspectsTestBase {

    @Test
    public void searchFilterSortAndTagsNarrowTheList() throws Exception {
        MemberListFragment list = openList();
        assertEquals("Robin Adams, Casey Brooks, Jamie Lee, Alex Morgan", names(list));

        // search
        View root = list.getView();
        root.findViewById(R.id.img_icon_search).performClick();
        EditText search = root.findViewById(R.id.et_search_list);
        search.setText("lee");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search reply", () -> "LEE".equals(str(server.state().lastMessage(9), "Search")));
        waitUntil("one row", () -> names(list).equals("Jamie Lee"));
        root.findViewById(R.id.img_icon_search_check).performClick();
        waitUntil("all rows again", () -> names(list).split(", ").length == 4);

        // filter by state Hot, sort by first name
        click(root.findViewById(R.id.ll_filter));
        View menu = activity.findViewById(R.id.ns_action_scroll);
        click(menu.findViewById(R.id.ll_filter));
        clickText(menu.findViewById(R.id.rv_filter), "Hot");
        click(menu.findViewById(R.id.ll_sort));
        clickText(menu.findViewById(R.id.rv_sort), text(R.string.FIRST_NAME_LBL_TAG));
        click(activity.findViewById(R.id.btn_apply));
        waitUntil("filtered", () -> names(list).equals("Jamie Lee, Robin Adams"));
        JsonObject sent = server.state().lastMessage(9);
        assertEquals("1", str(sent, "Filter"));
        assertEquals(2, sent.get("Sort").getAsInt());

        // a state picked and cancelled: the next opening shows the applied state again
        click(root.findViewById(R.id.ll_filter));
        click(menu.findViewById(R.id.ll_filter));
        clickText(menu.findViewById(R.id.rv_filter), "Parked");
        RecyclerView rvFilter = menu.findViewById(R.id.rv_filter);
        click(activity.findViewById(R.id.btn_clear));
        click(root.findViewById(R.id.ll_filter));
        assertEquals("Hot row (row 0 is 'no filter')", 2, selectedPos((SelectableListAdapter) rvFilter.getAdapter()));
        int sentBefore = server.state().receivedCount(9);
        click(activity.findViewById(R.id.btn_apply));
        waitUntil("applied again", () -> server.state().receivedCount(9) > sentBefore);
        assertEquals("the state shown is the state applied", "1", str(server.state().lastMessage(9), "Filter"));

        // tag filter, with no state filter
        click(root.findViewById(R.id.ll_filter));
        click(menu.findViewById(R.id.ll_filter));
        clickText(menu.findViewById(R.id.rv_filter), text(R.string.NO_FILTER_LBL_TAG).toUpperCase());
        click(menu.findViewById(R.id.ll_tags));
        clickText(menu.findViewById(R.id.flexbox), "Friends (2)");
        click(activity.findViewById(R.id.btn_apply));
        waitUntil("tag filtered", () -> names(list).equals("Alex Morgan, Jamie Lee"));
        assertEquals("[1]", server.state().lastMessage(9).get("FilterCustomTags").toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        JsonArray members = server.state().seed.getAsJsonArray("members");
        for (int i = 0; i < 21; i++) {
            JsonObject m = members.get(0).getAsJsonObject().deepCopy();
            m.addProperty("MemberId", String.valueOf(4000 + i));
            m.addProperty("LastName", "Zed" + (char) ('a' + i));
            members.add(m);
        }
        MemberListFragment list = openList();
        RecyclerView rv = rows(list);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() >= 20);
        assertEquals(0, server.state().lastMessage(9).get("StartIndex").getAsInt());
        rv.scrollBy(0, 100000);
        idle();
        waitUntil("second page", () -> server.state().lastMessage(9).get("StartIndex").getAsInt() == 1);
        waitUntil("all 25 rows", () -> rv.getAdapter().getItemCount() >= 25);
        rv.scrollToPosition(24);
        assertNotNull(row(list, "Alex Zedu"));
    }

    @Test
    public void aRowChangesStateSetsAFollowUpAndIsDeleted() {
        MemberListFragment list = openList();
        click(row(list, "Casey Brooks").findViewById(R.id.memberListPhotoIV));
        ChangeStatusProspectDialog dialog = (ChangeStatusProspectDialog) list.getChildFragmentManager().findFragmentByTag("ChangeStatusProspectDialog");
        clickText(dialog.getView().findViewById(R.id.rv_update_status_prospects), "Hot");
        click(dialog.getView().findViewById(R.id.btn_save_update_status_prospects));
        waitUntil("state saved", () -> member("3003").get("ProspectState").getAsInt() == 1);
        waitForFragment(CongratulationProspectFragment.class);

        click(row(list, "Casey Brooks").findViewById(R.id.memberListMoreIV));
        pickOfferedDateAndTime();
        closeUpdateAlert();
        waitUntil("follow-up saved", () -> member("3003").has("ReminderScheduleDateTime"));
        assertEquals(1, member("3003").get("ProspectState").getAsInt());

        // a long press (held, then released) asks to delete and opens nothing else
        View row = row(list, "Robin Adams");
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse("no details under the delete question", detailsOpen());
        clickText(dialogView(), text(R.string.YES_LBL_TAG));
        waitUntil("deleted", () -> member("3004") == null);
        waitUntil("list reloaded", () -> !names(list).contains("Robin Adams"));
    }

    private static int selectedPos(SelectableListAdapter adapter) throws Exception {
        Field f = SelectableListAdapter.class.getDeclaredField("selectedPos");
        f.setAccessible(true);
        return f.getInt(adapter);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) ? null : o.get(key).getAsString();
    }
}
