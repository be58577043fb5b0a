package com.pridalor.nm.prospects;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.view.prospects.HandlerDetailEditMemberFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.prospects.adapter.MemberListAdapter;

import org.robolectric.shadows.ShadowDialog;


/** Opens the prospects the way the user does and reads the stand-in's prospects. */
public abstract class ProspectsTestBase extends AppTestBase {

    /** Activates, then opens the prospect list from the Members menu action, and waits for its rows. */
    protected MemberListFragment openList() {
        activate();
        activity.goToAction("members", "", null, null, null);
        MemberListFragment list = waitForFragment(MemberListFragment.class);
        waitUntil("members listed", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    protected RecyclerView rows(MemberListFragment list) {
        return list.getView().findViewById(R.id.rv_prospects);
    }

    /** The names of the prospects the list holds, in order. */
    protected String names(MemberListFragment list) {
        idle();
        StringBuilder sb = new StringBuilder();
        try {
            java.lang.reflect.Field f = MemberListAdapter.class.getDeclaredField("memberList");
            f.setAccessible(true);
            for (Object o : (java.util.List<?>) f.get(rows(list).getAdapter())) {
                MemberItem m = (MemberItem) o;
                sb.append(sb.length() > 0 ? ", " : "").append(m.getFirstName()).append(" ").append(m.getLastName());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /** The list row of the named prospect. */
    protected View row(MemberListFragment list, String name) {
        RecyclerView rv = rows(list);
        rv.scrollToPosition(java.util.Arrays.asList(names(list).split(", ")).indexOf(name));
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (findByText(rv.getChildAt(i), name) != null) return rv.getChildAt(i);
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** Clicks as a user would, some time after any earlier click (so the app's OnOneClickListener guard lets it through). */
    protected void click(View v) {
        idle();
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object li = info.get(v);
            if (li != null) {
                java.lang.reflect.Field l = li.getClass().getDeclaredField("mOnClickListener");
                l.setAccessible(true);
                Object listener = l.get(li);
                if (listener instanceof OnOneClickListener) {
                    java.lang.reflect.Field t = OnOneClickListener.class.getDeclaredField("clickTime");
                    t.setAccessible(true);
                    ((java.util.Calendar) t.get(listener)).setTimeInMillis(0);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        idle();
    }

    /** Clicks the view showing this text under root: in a list, its row's view with a click listener. */
    protected void clickText(View root, String text) {
        layout(root);
        View v = clickableWithText(root, text);
        if (v == null) v = findByText(root, text);
        if (v == null) throw new AssertionError("no view with text " + text);
        View row = v;
        while (row != root && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        View target = row.getParent() instanceof RecyclerView ? withListener(row) : null;
        if (target == null) {
            target = v;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        }
        click(target);
    }

    private static View clickableWithText(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View withListener(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withListener(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    protected String text(int id) {
        return LocStringUtil.getString(activity, id);
    }

    /** Lays the view out at its current size (or the screen's) so that lists bind their rows. */
    protected void layout(View v) {
        idle();
        if (v.getWidth() == 0 || v.getHeight() == 0 || v.isLayoutRequested()) {
            int w = v.getWidth() > 0 ? v.getWidth() : 720, h = v.getHeight() > 0 ? v.getHeight() : 1280;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
        }
    }

    /** The stand-in's prospect with this id, or null. */
    protected JsonObject member(String id) {
        for (JsonElement e : server.state().seed.getAsJsonArray("members"))
            if (e.getAsJsonObject().get("MemberId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    protected JsonObject memberNamed(String first, String last) {
        for (JsonElement e : server.state().seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("FirstName").getAsString().equals(first) && m.get("LastName").getAsString().equals(last)) return m;
        }
        return null;
    }

    /** Taps the row and waits for the prospect's details (HandlerDetailEditMemberFragment's child) to show it. */
    protected MemberDetailsFragment openDetails(MemberListFragment list, String name) {
        click(row(list, name));
        waitUntil("details of " + name, () -> details() != null && details().getView() != null
                && name.equals(((TextView) details().getView().findViewById(R.id.prospect_name)).getText().toString()));
        return details();
    }

    protected MemberDetailsFragment details() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HandlerDetailEditMemberFragment && f.isAdded())
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof MemberDetailsFragment && c.isVisible()) return (MemberDetailsFragment) c;
        return null;
    }

    protected boolean detailsOpen() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HandlerDetailEditMemberFragment) return true;
        return false;
    }

    /** Accepts the date and then the time the picker offers (the next full hour when nothing was set). */
    protected void pickOfferedDateAndTime() {
        waitUntil("date picker", () -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil("time picker", () -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing());
        ((TimePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the alert with the server's answer to a prospect's update, which the app shows on top, and closes it. */
    protected void closeUpdateAlert() {
        waitUntil("update answered", () -> latestDialog() != null && latestDialog().isShowing() && dialogTexts().contains("was updated"));
        clickText(dialogView(), text(R.string.OK_LBL_TAG));
    }

    /** The text of the latest dialog's message views, joined. */
    protected String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        collect(dialogView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
