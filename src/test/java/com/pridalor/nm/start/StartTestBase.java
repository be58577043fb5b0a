package com.pridalor.nm.start;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Dialog and lifecycle helpers shared by the start and home tests. */
abstract class StartTestBase extends AppTestBase {

    /** The showing dialog holding this text, or null. */
    protected Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && textContains(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    protected Dialog waitForDialog(String text) {
        waitUntil("dialog with " + text, () -> dialogWith(text) != null);
        return dialogWith(text);
    }

    /** Clicks the view showing this text, or the nearest parent that takes clicks. */
    @Override
    protected void click(View root, String text) {
        View v = findByText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The app goes to the background and comes back. */
    protected void backgroundAndResume() {
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
    }

    protected SharedPreferences prefs() {
        return activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private static boolean textContains(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (textContains(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
