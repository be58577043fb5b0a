package com.pridalor.nm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.deprecated.MediaListFragment;
import com.pridalor.nm.view.medias.deprecated.VideoViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older media list (112), its rows and language filter, and the viewers opened by commands. */
public class OlderMediaTest extends MediaTestBase {

    private MediaListFragment openList() {
        activate();
        click(activity.findViewById(R.id.nv_left_menu), "Media list");
        MediaListFragment list = waitForFragment(MediaListFragment.class);
        waitUntil("rows", () -> list.getView() != null && findByText(list.getView(), "Library") != null);
        return list;
    }

    /** Where a finger on this view lands: the nearest view up the tree that takes clicks. */
    private void tap(View v) {
        while (!v.hasOnClickListeners() && !(v instanceof RecyclerView) && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    @Test
    public void rowOpensTheGridOfItsTypeAndCommandsOpenViewers() {
        MediaListFragment list = openList();
        assertEquals("1", server.state().lastMessage(112).get("ViewType").getAsString());
        assertNotNull(findByText(list.getView(), "Presentations"));

        click(list.getView(), "Presentations");
        MediaGridFragment grid = waitForFragment(MediaGridFragment.class);
        assertEquals("2", grid.getType());
        waitUntil("presentations", () -> shown(grid, "Opportunity deck"));
        assertEquals("2", server.state().lastMessage(72).get("ViewType").getAsString());

        // A page's YouTube command opens the player activity.
        activity.onProcessActionUrl("pridalor:youtubeplayer:M7lc1UVf-VE", null);
        Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, player).setup().get();
        assertNotNull(video.findViewById(R.id.youtube_view));

        // A quick-PDF menu action fetches the file and asks for the folder to keep it in.
        activity.goToAction("quickpdf", server.baseUrl() + "/demo/files/sample.pdf", null, "Price list", null);
        waitUntil("folder picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void languageListCollapsesAndItsRowTakesATapOnTheLabel() {
        MediaListFragment list = openList();
        list.getView().findViewById(R.id.right_action).performClick();
        idle();
        View header = activity.findViewById(R.id.rl_selected_language);
        RecyclerView languages = activity.findViewById(R.id.rv_language);
        header.performClick();
        idle();
        assertEquals(View.VISIBLE, languages.getVisibility());
        header.performClick();
        idle();
        assertEquals(View.GONE, languages.getVisibility());

        header.performClick();
        waitUntil("language rows", () -> findByText(languages, "Spanish") != null);
        tap(findByText(languages, "Spanish"));
        activity.findViewById(R.id.btn_apply).performClick();
        waitUntil("Spanish list", () -> findByText(list.getView(), "Biblioteca") != null);
        // The pair is taken from the list already received (no new request on this path).
        assertNull(findByText(list.getView(), "Library"));
        assertTrue(((TextView) list.getView().findViewById(R.id.tv_right_action)).getText().toString().endsWith("| Spanish"));
    }
}
