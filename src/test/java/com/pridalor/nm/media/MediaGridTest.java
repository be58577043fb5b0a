package com.pridalor.nm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.android.material.textfield.TextInputLayout;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.AddMediaFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The media grid (type 72), its tabs, country/language filter, search, refresh and content codes (150/151). */
public class MediaGridTest extends MediaTestBase {

    @Test
    public void gridShowsTabsFiltersSearchesAndRefreshes() throws Exception {
        MediaGridFragment grid = openGrid();
        View root = grid.getView();
        assertTrue(shown(grid, "Price list"));
        assertTrue(shown(grid, "How it works"));
        assertTrue(shown(grid, "Presentations"));
        assertEquals("1", server.state().lastMessage(72).get("ViewType").getAsString());

        // Search filters the titles on the device.
        ((EditText) root.findViewById(R.id.etSearch)).setText("price");
        root.findViewById(R.id.btn_right).performClick();
        idle();
        assertTrue(shown(grid, "Price list"));
        assertTrue(!shown(grid, "Product overview"));
        root.findViewById(R.id.btn_left).performClick();
        idle();
        assertTrue(shown(grid, "Product overview"));

        // Refresh asks again and shows what the state holds now.
        JsonObject added = server.state().seed.getAsJsonObject("media").getAsJsonArray("Items").get(0).getAsJsonObject().deepCopy();
        added.addProperty("MediaId", "699");
        added.addProperty("Title", "Fresh arrival");
        server.state().seed.getAsJsonObject("media").getAsJsonArray("Items").add(added);
        int before = server.state().receivedCount(72);
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.swipe_refresh))).onRefresh();
        waitUntil("refreshed", () -> shown(grid, "Fresh arrival"));
        assertTrue(server.state().receivedCount(72) > before);
        assertTrue("cached copy's key sent back", server.state().lastMessage(72).has("CacheKey"));

        // Country filter: Mexico has its own media.
        root.findViewById(R.id.btnFilter).performClick();
        idle();
        View menu = activity.findViewById(R.id.ns_action_scroll);
        menu.findViewById(R.id.rl_selected_country).performClick();
        idle();
        click(menu, "Mexico");
        activity.findViewById(R.id.btn_apply).performClick();
        waitUntil("Mexican media", () -> shown(grid, "Producto en Mexico"));
        assertEquals("MX", server.state().lastMessage(72).get("MediaCountry").getAsString());
        assertEquals("es", server.state().lastMessage(72).get("MediaLanguage").getAsString());
        assertTrue(!shown(grid, "Product overview"));

        // Another tab asks for its own view type.
        click(root, "Presentations");
        waitUntil("presentations", () -> shown(grid, "Opportunity deck"));
        assertEquals("2", server.state().lastMessage(72).get("ViewType").getAsString());
    }

    @Test
    public void contentCodesAddAndRemoveTabs() {
        MediaGridFragment grid = openGrid();
        assertTrue(!shown(grid, "Spring promo"));

        click(grid.getView(), "+ Code");
        AddMediaFragment add = waitForFragment(AddMediaFragment.class);
        // A code the stand-in doesn't know is refused on the field.
        ((EditText) add.getView().findViewById(R.id.et_codes_input)).setText("BOGUS");
        add.getView().findViewById(R.id.btn_add_media).performClick();
        TextInputLayout input = add.getView().findViewById(R.id.input_code_layout);
        waitUntil("refused", () -> input.getError() != null);
        assertEquals("The code BOGUS is not valid.", input.getError().toString());

        later();
        ((EditText) add.getView().findViewById(R.id.et_codes_input)).setText("SPRING24");
        add.getView().findViewById(R.id.btn_add_media).performClick();
        waitUntil("added", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SPRING24") != null);
        clickInDialog("CONTINUE");
        MediaGridFragment back = waitForFragment(MediaGridFragment.class);
        waitUntil("new tab's media", () -> shown(back, "Spring offer"));
        assertTrue(shown(back, "Spring promo"));
        assertEquals("12", server.state().lastMessage(72).get("ViewType").getAsString());

        click(back.getView(), "+ Code");
        AddMediaFragment remove = waitForFragment(AddMediaFragment.class);
        remove.getView().findViewById(R.id.tv_remove).performClick();
        idle();
        clickInDialog("Remove");
        waitUntil("removed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Spring promo") != null);
        clickInDialog("CONTINUE");
        MediaGridFragment after = waitForFragment(MediaGridFragment.class);
        waitUntil("first tab again", () -> shown(after, "Product overview"));
        assertTrue(!shown(after, "Spring promo"));
        assertEquals("SPRING24", server.state().lastMessage(151).get("Code").getAsString());
    }
}
