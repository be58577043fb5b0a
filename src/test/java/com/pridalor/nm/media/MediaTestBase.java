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

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opens the media grid from the start and clicks through it the way a user does. */
@Config(qualifiers = "w1000dp-h3000dp")
public abstract class MediaTestBase extends AppTestBase {

    /** The media menu's action opens the grid with the media of the state. */
    protected MediaGridFragment openGrid() {
        activate();
        activity.goToAction("media1", "", null, null, null);
        MediaGridFragment grid = waitForFragment(MediaGridFragment.class);
        waitUntil("media shown", () -> shown(grid, "Product overview"));
        return grid;
    }

    protected boolean shown(MediaGridFragment grid, String text) {
        View v = grid.getView() == null ? null : findByText(grid.getView(), text);
        return v != null && v.isShown();
    }

    /** Clicks the view showing this text, or the nearest parent that takes clicks. */
    @Override
    protected void click(View root, String text) {
        View v = findByText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            View row = v.findViewById(R.id.cv_parent);
            if (row != null && row.hasOnClickListeners()) {
                v = row;
                break;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Lets the one-click guard (OnOneClickListener, 2 s) pass before the same button is pressed again. */
    protected void later() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
    }

    /** The showing dialog with this text in it, or null. */
    protected static Dialog dialogWith(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && findByText(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    /** The button with this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", d);
        View v = findByText(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView && v.isShown()) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

}
