package com.pridalor.nm.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.medias.deprecated.UrlImageActivity;
import com.pridalor.nm.view.medias.deprecated.VideoViewActivity;
import com.pridalor.nm.view.medias.deprecated.VimeoVideoPlayerActivity;
import com.pridalor.nm.view.medias.deprecated.YoukuVideoPlayerActivity;
import com.pridalor.nm.view.trainingprogram.DialogInfoButtonFragment;
import com.pridalor.nm.view.trainingprogram.PageFragment;
import com.pridalor.nm.view.trainingprogram.components.ImageComponent;
import com.pridalor.nm.view.trainingprogram.components.InfoButtonComponent;
import com.pridalor.nm.view.trainingprogram.components.MediaComponent;
import com.pridalor.nm.view.trainingprogram.components.QuizComponent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** From the start: the menu opens the program, its pages are navigated and its components do their work. */
public class TrainingProgramTest extends TrainingTestBase {

    @Test
    public void menuOpensProgramWithEveryComponentAndRecordsTheVisit() {
        PageFragment page = openFromMenu();
        View v = page.getView();
        JsonObject asked = server.state().lastMessage(134);
        assertEquals("1", asked.get("ProgramUID").getAsString());

        assertNotNull(findByText(v, "Welcome to Getting started"));
        assertNotNull(findByText(v, "Four short steps to your first week."));
        assertEquals(1, count(v, ImageComponent.class));
        assertNotNull(findByText(v, "Next"));
        InfoButtonComponent info = firstOf(v, InfoButtonComponent.class);
        assertNotNull(findByText(info, "Tips"));
        assertEquals("the info button's views once, after many layout passes", 2, info.getChildCount());
        assertEquals(4, ((ViewGroup) program.getView().findViewById(R.id.indicator)).getChildCount());

        waitUntil("page visit recorded", () -> intOf(item(101), "Visited") == 1);
        assertEquals(1, intOf(seededProgram(), "Started"));
        assertEquals(1, intOf(item(10), "Started"));
    }

    @Test
    public void pagesAreNavigatedByButtonArrowsAndDots() {
        PageFragment page = openFromMenu();
        tap(page.getView(), "Next");
        page = page(102, "2 / 4");
        assertEquals(1, count(page.getView(), MediaComponent.class));
        assertEquals(1, editTexts(page.getView()).size());

        page.getView().findViewWithTag("back").performClick();
        page = page(101, "1 / 4");

        ((ViewGroup) program.getView().findViewById(R.id.indicator)).getChildAt(2).performClick();
        page = page(201, "3 / 4");
        assertEquals(1, count(page.getView(), QuizComponent.class));
        waitUntil("section 20 started", () -> intOf(item(20), "Started") == 1);

        page.getView().findViewWithTag("next").performClick();
        page(202, "4 / 4");
    }

    @Test
    public void infoButtonAndMediaOpenTheirContentAndAreRecorded() {
        PageFragment page = openFromMenu();
        shown(page, InfoButtonComponent.class).performClick();
        idle();
        DialogInfoButtonFragment dialog = (DialogInfoButtonFragment) page.getChildFragmentManager()
                .findFragmentByTag("DialogInfoButtonFragment");
        assertNotNull(findByText(dialog.getView(), "Ask your sponsor for help at any time."));
        waitUntil("info viewed", () -> intOf(item(1006), "Viewed") == 1);
        tap(dialog.getView(), "Got it");
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());

        tap(page.getView(), "Next");
        page = page(102, "2 / 4");
        shown(page, MediaComponent.class).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("intro-video", started.getStringExtra("YOUTUBE_VIDEO_ID"));
        waitUntil("media viewed", () -> intOf(item(1012), "Viewed") == 1);
    }

    @Test
    public void imageOpensTheFullScreenViewerWithItsPicture() {
        PageFragment page = openFromMenu();
        shown(page, ImageComponent.class).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(item(1003).get("ThumbnailUrl").getAsString(), started.getStringExtra("ImageUrl"));
        assertTrue(started.getStringExtra("ImageName").startsWith("IMG_"));

        UrlImageActivity viewer = Robolectric.buildActivity(UrlImageActivity.class, started).setup().get();
        android.widget.ImageView photo = viewer.findViewById(R.id.photo_view);
        waitUntil("picture loaded", () -> photo.getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void vimeoMediaOpensItsPlayerPage() {
        PageFragment page = openFromMenu();
        page.getView().findViewWithTag("1081").performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VimeoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("HTML").startsWith("<iframe src=\"https://player.vimeo.com/video/76979871?autoplay=1\""));
        waitUntil("media viewed", () -> intOf(item(1081), "Viewed") == 1);

        VimeoVideoPlayerActivity player = Robolectric.buildActivity(VimeoVideoPlayerActivity.class, started).setup().get();
        android.webkit.WebView web = player.findViewById(R.id.vimeo_webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("https://player.vimeo.com/video/76979871?autoplay=1")
                && html.contains("https://player.vimeo.com/api/player.js"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        backFromPlayer();
    }

    /** The user comes back from a player; the home cards clear the flag the player set (else later tests skip a load). */
    private void backFromPlayer() {
        controller.pause().resume();
        idle();
        assertFalse(com.pridalor.nm.helper.Globals.isOtherActivityInFront);
    }

    @Test
    public void youkuMediaOpensItsPlayerPage() {
        PageFragment page = openFromMenu();
        page.getView().findViewWithTag("1082").performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoukuVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("XNDc0MjU2MTU2", started.getStringExtra("HTML"));

        YoukuVideoPlayerActivity player = Robolectric.buildActivity(YoukuVideoPlayerActivity.class, started).setup().get();
        android.webkit.WebView web = player.findViewById(R.id.vimeo_webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<iframe src=\"https://player.youku.com/embed/XNDc0MjU2MTU2\""));
        backFromPlayer();
    }

    @Test
    public void typedTextStaysAndReachesTheStandIn() {
        PageFragment page = openFromMenu();
        tap(page.getView(), "Next");
        page = page(102, "2 / 4");
        EditText field = editTexts(page.getView()).get(0);
        field.setText("Meet three new people");
        field.requestLayout();
        for (int i = 0; i < 5; i++) idle();
        assertEquals("typed text survives a layout pass", "Meet three new people", field.getText().toString());

        tap(page.getView(), "Continue");
        page(201, "3 / 4");
        waitUntil("text saved", () -> "Meet three new people".equals(item(1013).get("TextFieldMember").getAsString()));
    }

    @Test
    public void homeCardFollowsTheProgressAndOpensWhereTheUserLeftOff() {
        View home = activate().getView();
        View card = trainingCard(home, "(1 / 4)");
        assertNotNull(findByText(card, "Welcome"));
        assertEquals("the card's progress bar once, after many layout passes", 1, countText(card, "(1 / 4)"));

        openMenuRow();
        waitUntil("page visit recorded", () -> intOf(item(101), "Visited") == 1);
        program.onBackPressed();
        idle();
        controller.pause();
        controller.resume();
        card = trainingCard(home, "(2 / 4)");
        assertNotNull(findByText(card, "Watch"));

        card.findViewById(R.id.layout_see_all_parent).performClick();
        idle();
        program = waitForFragment(com.pridalor.nm.view.trainingprogram.TrainingProgramFragment.class);
        page(102, "2 / 4");
    }

    /** Scrolls the home cards until the training card shows step text; returns that card. */
    private View trainingCard(View home, String step) {
        waitUntil("training card at " + step, () -> {
            androidx.recyclerview.widget.RecyclerView rv = firstOf(home, androidx.recyclerview.widget.RecyclerView.class);
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                idle();
                if (findByText(rv, step) != null) return true;
            }
            return false;
        });
        for (int i = 0; i < 5; i++) idle();
        View v = findByText(home, step);
        while (v.findViewById(R.id.layout_see_all_parent) == null) v = (View) v.getParent();
        return v;
    }

    private static int countText(View root, String text) {
        int n = root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()) ? 1 : 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += countText(((ViewGroup) root).getChildAt(i), text);
        return n;
    }
}
