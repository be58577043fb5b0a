package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;

import org.junit.Test;


/** The alert list, an alert's detail, and deleting it (type 19, 20; the badge follows the stand-in's state). */
public class AlertsTest extends AppTestBase {

    static JsonObject alert(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonArray("alerts"))
            if (e.getAsJsonObject().get("AlertId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static int status(JsonObject seed, String id) {
        return alert(seed, id).get("Status").getAsInt();
    }

    /** The number the bottom menu's alert badge shows (each menu row has a bubble; the "alerts" row's holds the count). */
    String badge() {
        ViewGroup menu = activity.findViewById(R.id.ll_bottom_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView bubble = menu.getChildAt(i).findViewById(R.id.alert_bubble_bottom);
            String text = bubble.getText().toString();
            if (bubble.getVisibility() == View.VISIBLE && text.matches("[0-9+]+")) return text;
        }
        return null;
    }

    @Test
    public void alertMenuListsOpensAndDeletesAlert() {
        activate();
        waitUntil("badge of two unread alerts", () -> "2".equals(badge()));

        activity.goToAction("alerts", null, null, null, null);
        AlertListFragment list = waitForFragment(AlertListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.rv_alert_list);
        waitUntil("three alerts listed", () -> rv.getAdapter().getItemCount() >= 3);
        idle();
        // Newest first: 9002 (Jan 16), 9001 (Jan 15), 9003 (Jan 10).
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("New training module", ((TextView) first.findViewById(R.id.alertListTitleTV)).getText().toString());
        assertEquals(3, rv.getAdapter().getItemCount());

        first.performClick();
        AlertDetailFragment detail = waitForFragment(AlertDetailFragment.class);
        waitUntil("alert 9002 retrieved", () -> server.state().lastMessage(8) != null);
        assertEquals(9002, server.state().lastMessage(8).get("AlertId").getAsInt());

        detail.getView().findViewById(R.id.view_action).performClick();
        waitUntil("alert 9002 deleted", () -> status(server.state().seed, "9002") == 2);
        waitForFragment(AlertListFragment.class);
        waitUntil("list without it", () -> findByText(rv, "New training module") == null && rv.getAdapter().getItemCount() >= 2);
        waitUntil("badge of one unread alert", () -> "1".equals(badge()));
        assertNull(findByText(rv, "New training module"));
    }

    @Test
    public void eachAlertRowShowsItsDateInTheDateField() {
        activate();
        activity.goToAction("alerts", null, null, null, null);
        AlertListFragment list = waitForFragment(AlertListFragment.class);
        RecyclerView rv = list.getView().findViewById(R.id.rv_alert_list);
        waitUntil("three alerts listed", () -> rv.getAdapter().getItemCount() >= 3);
        idle();
        TextView date = rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.alertListDateTV);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertFalse(date.getText().toString().isEmpty());
    }
}
