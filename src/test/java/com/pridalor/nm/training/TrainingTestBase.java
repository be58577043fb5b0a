package com.pridalor.nm.training;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.trainingprogram.PageFragment;
import com.pridalor.nm.view.trainingprogram.TrainingProgramFragment;

import org.robolectric.shadows.ShadowDialog;

/** Opens the seeded training program the way a user does and reads the pages it shows and the stand-in's progress. */
abstract class TrainingTestBase extends AppTestBase {

    protected TrainingProgramFragment program;

    /** Activates, then taps the left menu's "Training" row; the program's first page (101) is shown. */
    protected PageFragment openFromMenu() {
        activate();
        return openMenuRow();
    }

    protected PageFragment openMenuRow() {
        activity.openLeftMenu();
        idle();
        View menu = activity.findViewById(R.id.ll_left_menu_main_section);
        View label = findByText(menu, "Training");
        ((View) label.getParent()).performClick();
        idle();
        program = waitForFragment(TrainingProgramFragment.class);
        return page(101, "1 / 4");
    }

    /** Waits until page pageId is shown with its views built (its progress bar reads step). */
    protected PageFragment page(int pageId, String step) {
        waitUntil("page " + pageId, () -> {
            PageFragment p = shownPage();
            return p != null && p.getView() != null && p.getPage().getPageId() == pageId
                    && findByText(p.getView(), step) != null;
        });
        for (int i = 0; i < 5; i++) idle();
        return shownPage();
    }

    protected PageFragment shownPage() {
        PageFragment shown = null;
        for (Fragment f : program.getChildFragmentManager().getFragments())
            if (f instanceof PageFragment && f.isAdded()) shown = (PageFragment) f;
        return shown;
    }

    protected void tap(View root, String text) {
        View v = findByText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
        idle();
    }

    /** Waits until the stand-in has answered every 145 the app sent so far. */
    protected void waitForUpdates(int count) {
        waitUntil(count + " updates (145)", () -> server.state().receivedCount(145) >= count);
        for (int i = 0; i < 5; i++) idle();
    }

    protected static String dialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null ? text : null;
    }

    protected JsonObject seededProgram() {
        return server.state().seed.getAsJsonArray("trainingPrograms").get(0).getAsJsonObject();
    }

    /** The stand-in's copy of a page, a component (any depth) or a quiz answer, by its id. */
    protected JsonObject item(int uid) {
        return find(seededProgram(), uid);
    }

    private static JsonObject find(JsonElement e, int uid) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject found = find(c, uid);
                if (found != null) return found;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new String[]{"PageUID", "ComponentUID", "ComponentQuizQuestionAnswerUID", "SectionUID"})
                if (o.has(key) && o.get(key).getAsInt() == uid) return o;
            for (String key : o.keySet()) {
                JsonObject found = find(o.get(key), uid);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : -1;
    }

    protected static int count(View root, Class<?> type) {
        int n = type.isInstance(root) ? 1 : 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), type);
        return n;
    }

    /** The page's components are built on a worker thread: waits until one of this type is on the page. */
    protected <T extends View> T shown(PageFragment page, Class<T> type) {
        waitUntil(type.getSimpleName() + " on page", () -> firstOf(page.getView(), type) != null);
        return firstOf(page.getView(), type);
    }

    protected static <T extends View> T firstOf(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
