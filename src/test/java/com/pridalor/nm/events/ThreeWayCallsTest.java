package com.pridalor.nm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pridalor.nm.R;
import com.pridalor.nm.view.threewaycall.ThreeWayCallAddHelperFragment;
import com.pridalor.nm.view.threewaycall.ThreeWayCallListFragment;

import org.junit.Test;

/** The helpers list, adding one by id after the name look-up, deleting one, and a call request polled until answered. */
public class ThreeWayCallsTest extends EventsTestBase {

    private ThreeWayCallListFragment openHelpers() {
        activate();
        activity.goToAction("threeWayCalls", "", null, "{\"title\":\"Three-way calls\"}", null);
        ThreeWayCallListFragment list = waitForFragment(ThreeWayCallListFragment.class);
        await("helpers listed", () -> position(helpers(list), "Chris Parker") != null && position(helpers(list), "Morgan Blake") != null);
        return list;
    }

    private static RecyclerView helpers(ThreeWayCallListFragment list) {
        return list.getView().findViewById(R.id.rv_three_way_call);
    }

    private boolean isHelper(String distributorId) {
        JsonArray mine = server.state().seed.getAsJsonObject("helpers").getAsJsonObject("Helpers").getAsJsonArray(SEED_ID);
        for (JsonElement h : mine) if (h.getAsJsonObject().get("DistributorId").getAsString().equals(distributorId)) return true;
        return false;
    }

    private ThreeWayCallAddHelperFragment lookUp(ThreeWayCallListFragment list, String id) {
        list.getView().findViewById(R.id.btn_action).performClick();
        ThreeWayCallAddHelperFragment add = waitForFragment(ThreeWayCallAddHelperFragment.class);
        ((EditText) add.getView().findViewById(R.id.distributorIdTEId)).setText(id);
        add.getView().findViewById(R.id.sendThreeWayButtonAdd).performClick();
        return add;
    }

    @Test
    public void listAddAfterLookUpAndDelete() {
        ThreeWayCallListFragment list = openHelpers();

        lookUp(list, "200500");
        await("name confirmed", () -> dialogShows("Add this helper: Sam Ortiz?"));
        clickInDialog("Yes");
        await("helper added", () -> isHelper("200500"));
        waitForFragment(ThreeWayCallListFragment.class);
        await("added helper listed", () -> position(helpers(list), "Sam Ortiz") != null);
        clickInDialog("OK");

        row(helpers(list), "Morgan Blake").performLongClick();
        idle();
        clickInDialog("Yes");
        await("helper deleted", () -> !isHelper("200400"));
        assertNull(position(helpers(list), "Morgan Blake"));
        assertEquals("200400", server.state().lastMessage(15).getAsJsonArray("Helpers").get(0).getAsJsonObject().get("DistributorId").getAsString());
    }

    @Test
    public void leftMenuRowKeepsItsTitle() {
        activate();
        click(activity.findViewById(R.id.nv_left_menu), "Three-way calls");
        waitForFragment(ThreeWayCallListFragment.class);
        TextView title = activity.findViewById(R.id.tv_toolbar_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Three-way calls", title.getText().toString());
    }

    @Test
    public void unknownHelperIdIsRefused() {
        ThreeWayCallListFragment list = openHelpers();
        ThreeWayCallAddHelperFragment add = lookUp(list, "999999");
        await("refusal shown", () -> dialogShows("There is no distributor with the ID 999999."));
        assertTrue(dialogShows("Add helper"));
        assertEquals(0, server.state().receivedCount(14));
        assertTrue(add.isVisible());
    }

    @Test
    public void callRequestIsPolledUntilAnswered() {
        ThreeWayCallListFragment list = openHelpers();
        View chris = row(helpers(list), "Chris Parker");
        assertEquals("Request call", text(chris, R.id.requestBtn));
        chris.findViewById(R.id.requestBtn).performClick();
        await("call requested", () -> server.state().receivedCount(16) == 1);
        await("answered", () -> position(helpers(list), "Chris Parker accepted and will join the call.") != null);
        assertEquals(2, server.state().receivedCount(18));
        View answered = row(helpers(list), "Chris Parker");
        assertEquals("Your call request was sent Chris Parker", text(answered, R.id.threeWayCallListMsg1TV));
    }
}
