package com.pridalor.nm.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.campaign.CampaignTimeLineDetailFragment;
import com.pridalor.nm.view.campaign.CampaignsTimeLineFragment;

import org.junit.Test;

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
}
