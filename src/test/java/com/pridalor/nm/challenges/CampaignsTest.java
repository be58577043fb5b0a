package com.pridalor.nm.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.campaign.CampaignTimeLineDetailFragment;
import com.pridalor.nm.view.campaign.CampaignsTimeLineFragment;
import com.pridalor.nm.view.prospects.HandlerDetailEditMemberFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.send.SendFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CampaignsTest extends AppTestBase {

    private CampaignFragment openCampaigns() {
        activate();
        activity.goToAction("campaigns", null, null, "Campaigns", null);
        CampaignFragment list = waitForFragment(CampaignFragment.class);
        waitUntil("the campaigns", () -> findByText(list.getView(), "Spring campaign") != null);
        return list;
    }

    @Test
    public void listSearchesAndOpensTheTimelineAndAMessage() {
        CampaignFragment list = openCampaigns();
        View root = list.getView();
        RecyclerView campaigns = root.findViewById(R.id.rv_campaigns);
        assertEquals(2, campaigns.getAdapter().getItemCount());

        EditText search = root.findViewById(R.id.et_search_list);
        search.setText("welcome");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the search result", () -> findByText(root, "Welcome series") != null && campaigns.getAdapter().getItemCount() == 1);
        assertEquals("WELCOME", server.state().lastMessage(161).get("Search").getAsString());
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the whole list", () -> findByText(root, "Spring campaign") != null);

        View row = findByText(root, "Spring campaign");
        while (row.findViewById(R.id.icon_detail_campaign) == null) row = (View) row.getParent();
        row.findViewById(R.id.icon_detail_campaign).performClick();
        CampaignsTimeLineFragment timeline = waitForFragment(CampaignsTimeLineFragment.class);
        waitUntil("the messages", () -> findByText(timeline.getView(), "Your first order") != null);
        View message = findByText(timeline.getView(), "Welcome");
        while (!message.isClickable()) message = (View) message.getParent();
        message.performClick();
        waitForFragment(CampaignTimeLineDetailFragment.class);
        assertEquals("1", server.state().lastMessage(162).get("CampaignId").getAsString());
    }

    /** The row's view with this id, for the campaign row showing name. */
    private static View inRow(View root, String name, int id) {
        View row = findByText(root, name);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private static Dialog dialogWith(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && findByText(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    @Override
    protected void click(View root, String text) {
        View v = findByText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            View row = v.findViewById(R.id.cv_parent);
            if (row != null && row.hasOnClickListeners()) v = row;
            else v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The prospect's detail, shown inside the prospect screen's holder. */
    private MemberDetailsFragment details() {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HandlerDetailEditMemberFragment && f.isAdded())
                for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof MemberDetailsFragment && c.isVisible()) return (MemberDetailsFragment) c;
        return null;
    }

    private JsonObject member(String id) {
        for (JsonElement e : server.state().seed.getAsJsonArray("members"))
            if (e.getAsJsonObject().get("MemberId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The campaigns list, opened again from the menu, showing the count of the named campaign. */
    private void seeCount(String name, String count) {
        activity.goToAction("campaigns", null, null, "Campaigns", null);
        waitUntil(name + " with " + count, () -> {
            View root = currentFragment() instanceof CampaignFragment ? currentFragment().getView() : null;
            return root != null && findByText(root, name) != null
                    && ((android.widget.TextView) inRow(root, name, R.id.campaigns_members)).getText().toString().equals(count);
        });
    }

    @Test
    public void addsAProspectThroughTheSendScreenAndRemovesIt() {
        CampaignFragment list = openCampaigns();
        inRow(list.getView(), "Welcome series", R.id.add_member_campaign).performClick();
        SendFragment send = waitForFragment(SendFragment.class);
        View root = send.getView();
        root.findViewById(R.id.ViewSendButtonMemberListRL).performClick();
        waitUntil("prospects listed", () -> dialogWith("Casey Brooks") != null);
        click(dialogWith("Casey Brooks").getWindow().getDecorView(), "Casey Brooks");
        waitUntil("confirmation step", () -> findByText(root, "E-mail") != null);
        click(root, "E-mail");
        root.findViewById(R.id.btn_continue).performClick();
        waitUntil("invite sent", () -> server.state().receivedCount(5) > 0);
        JsonObject invite = server.state().lastMessage(5);
        assertEquals("9102", invite.get("TemplateId").getAsString());
        assertEquals("3003", invite.getAsJsonArray("Recipients").get(0).getAsJsonObject().get("MemberId").getAsString());
        assertEquals("2", member("3003").getAsJsonObject("Campaign").get("CampaignId").getAsString());
        seeCount("Welcome series", "1 prospects");

        // Taken out from the prospect's campaign choice: the campaign it is in shows the trash button.
        activity.goToAction("members", "", null, null, null);
        MemberListFragment prospects = waitForFragment(MemberListFragment.class);
        waitUntil("prospects", () -> findByText(prospects.getView(), "Casey Brooks") != null);
        View prospect = findByText(prospects.getView(), "Casey Brooks");
        while (!(prospect.getParent() instanceof RecyclerView)) prospect = (View) prospect.getParent();
        prospect.performClick();
        waitUntil("details", () -> details() != null);
        MemberDetailsFragment details = details();
        waitUntil("details", () -> details.getView().findViewById(R.id.container_campaigns).hasOnClickListeners());
        details.getView().findViewById(R.id.container_campaigns).performClick();
        CampaignFragment mine = waitForFragment(CampaignFragment.class);
        waitUntil("the campaigns", () -> findByText(mine.getView(), "Welcome series") != null);
        inRow(mine.getView(), "Welcome series", R.id.add_member_campaign).performClick();
        waitUntil("confirm", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        waitUntil("removed", () -> server.state().receivedCount(166) > 0);
        assertEquals("2", server.state().lastMessage(166).get("CampaignId").getAsString());
        assertEquals(null, member("3003").get("Campaign"));
        seeCount("Welcome series", "0 prospects");
    }
}
