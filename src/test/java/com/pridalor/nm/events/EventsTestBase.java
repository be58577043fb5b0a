package com.pridalor.nm.events;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Screen helpers shared by the events and three-way call tests: lists, dialogs, waiting. */
abstract class EventsTestBase extends AppTestBase {

    /** waitUntil that, on a time-out, prints the texts of the screen and of the dialog on top. */
    protected void await(String what, BooleanSupplier condition) {
        try {
            waitUntil(what, condition);
        } catch (AssertionError e) {
            if (currentFragment() != null && currentFragment().getView() != null) printTexts(currentFragment().getView(), "screen");
            if (topDialog() != null) printTexts(topDialog().getWindow().getDecorView(), "dialog");
            throw e;
        }
    }

    private static void printTexts(View v, String where) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) System.out.println(where + ": '" + ((TextView) v).getText() + "'");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), where);
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The dialog on top: the last shown one that still shows, else the last shown. */
    protected Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return ShadowDialog.getLatestDialog();
    }

    protected boolean dialogShows(String text) {
        Dialog d = topDialog();
        return d != null && d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null;
    }

    protected boolean dialogContains(String part) {
        Dialog d = topDialog();
        return d != null && d.isShowing() && containsText(d.getWindow().getDecorView(), part);
    }

    protected void clickInDialog(String label) {
        View b = findByText(topDialog().getWindow().getDecorView(), label);
        assertNotNull("dialog button " + label, b);
        b.performClick();
        idle();
    }

    protected boolean progressShowing() {
        Dialog d = topDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.lib_progress_bar) != null;
    }

    protected static boolean containsText(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (containsText(((ViewGroup) root).getChildAt(i), part)) return true;
        return false;
    }

    protected static String text(View root, int id) {
        TextView t = root.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    protected static List<RecyclerView> recyclerViews(View root) {
        List<RecyclerView> out = new ArrayList<>();
        if (root instanceof RecyclerView) out.add((RecyclerView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(recyclerViews(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The adapter position of the item showing this text, or null (each item is bound to read it). */
    @SuppressWarnings("unchecked")
    protected static Integer position(RecyclerView rv, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        if (adapter == null) return null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            if (findByText(vh.itemView, text) != null) return i;
        }
        return null;
    }

    /** The laid-out row showing this text, scrolled into view. */
    protected View row(RecyclerView rv, String text) {
        Integer pos = position(rv, text);
        assertNotNull("row " + text, pos);
        rv.scrollToPosition(pos);
        await("row " + text, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row of a bottom-sheet list (its card, cv_parent) showing this text. */
    protected void pickInSheet(String item) {
        await("sheet lists " + item, () -> topDialog() != null && topDialog().isShowing()
                && !recyclerViews(topDialog().getWindow().getDecorView()).isEmpty()
                && position(recyclerViews(topDialog().getWindow().getDecorView()).get(0), item) != null);
        row(recyclerViews(topDialog().getWindow().getDecorView()).get(0), item).findViewById(R.id.cv_parent).performClick();
        idleFor(300);
    }
}
