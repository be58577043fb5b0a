package com.pridalor.nm.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.mychallenge.MyChallengeDetailFragment;
import com.pridalor.nm.view.mychallenge.MyChallengeFragment;

import org.junit.Test;

public class ChallengesTest extends AppTestBase {

    private MyChallengeFragment openChallenges() {
        activate();
        activity.goToAction("challenge1", null, null, null, null);
        MyChallengeFragment list = waitForFragment(MyChallengeFragment.class);
        waitUntil("the badges", () -> findByText(list.getView(), "First ten contacts") != null);
        return list;
    }

    private JsonObject task(String id) {
        for (com.google.gson.JsonElement c : server.state().seed.getAsJsonObject("challenges").getAsJsonArray("Challenges"))
            if (c.getAsJsonObject().has("Tasks"))
                for (com.google.gson.JsonElement t : c.getAsJsonObject().getAsJsonArray("Tasks"))
                    if (t.getAsJsonObject().get("Id").getAsString().equals(id)) return t.getAsJsonObject();
        return null;
    }

    @Test
    public void listFiltersBySearchAndCountry() {
        MyChallengeFragment list = openChallenges();
        View root = list.getView();
        assertNotNull(findByText(root, "Prospecting"));
        assertNotNull(findByText(root, "Team leader"));

        EditText search = root.findViewById(R.id.et_search_list);
        search.setText("team");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        waitUntil("the search result", () -> findByText(root, "First ten contacts") == null);
        assertNotNull(findByText(root, "Team leader"));
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        root.findViewById(R.id.ll_filter).performClick();
        idle();
        View menu = activity.findViewById(R.id.ns_action_scroll);
        menu.findViewById(R.id.rl_selected_country).performClick();
        androidx.recyclerview.widget.RecyclerView countries = menu.findViewById(R.id.rv_country);
        waitUntil("the countries", () -> findByText(countries, "Mexico") != null);
        // The row's click target is its cv_parent.
        for (int i = 0; i < countries.getChildCount(); i++)
            if (findByText(countries.getChildAt(i), "Mexico") != null) countries.getChildAt(i).findViewById(R.id.cv_parent).performClick();
        idle();
        activity.findViewById(R.id.btn_apply).performClick();
        waitUntil("the Mexican challenges", () -> findByText(root, "Primeros pasos") != null);
        JsonObject asked = server.state().lastMessage(155);
        assertEquals("MX", asked.get("ChallengeCountry").getAsString());
        assertNull(findByText(root, "First ten contacts"));
    }

    @Test
    public void completingTheLastTaskEarnsTheBadgeAndItCanBePosted() {
        MyChallengeFragment list = openChallenges();
        click(list.getView(), "First ten contacts");
        MyChallengeDetailFragment detail = waitForFragment(MyChallengeDetailFragment.class);
        waitUntil("the open task", () -> findByText(detail.getView(), "Add three prospects") != null);
        View row = findByText(detail.getView(), "Add three prospects");
        while (row.findViewById(R.id.ll_complete) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_complete).performClick();
        waitUntil("the task status", () -> task("8101").get("Status").getAsInt() == 5);
        waitUntil("the earned badge", () -> currentFragment() instanceof MyChallengeDetailFragment && currentFragment() != detail
                && currentFragment().getView().findViewById(R.id.ll_post_share_parent).getVisibility() == View.VISIBLE);
        MyChallengeDetailFragment earned = (MyChallengeDetailFragment) currentFragment();
        assertNull(findByText(earned.getView(), "Add three prospects"));

        earned.getView().findViewById(R.id.rl_post).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/demo/public/badge/1"));

        earned.getView().findViewById(R.id.iv_back_detail).performClick();
        waitForFragment(MyChallengeFragment.class);
    }

    @Test
    public void leaderboardAndHistoryShow() {
        MyChallengeFragment list = openChallenges();
        click(list.getView(), "Team leader");
        MyChallengeDetailFragment detail = waitForFragment(MyChallengeDetailFragment.class);
        waitUntil("the leaderboard", () -> findByText(detail.getView(), "Robin Diaz") != null);
        TabLayout tabs = detail.getView().findViewById(R.id.tab_task_history);
        tabs.getTabAt(1).select();
        // The pager scrolls to the page over some frames.
        for (int i = 0; i < 20; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertNotNull(findByText(detail.getView(), "You reached rank 2."));
    }
}
