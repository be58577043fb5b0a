package com.pridalor.nm.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.myday.MyDayFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;

/** My Day lists the stand-in's tasks page by page, searches, filters, and completes, restores and deletes tasks. */
public class MyDayTest extends AppTestBase {

    private RecyclerView rv;

    static int taskStatus(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonObject("tasks").getAsJsonArray("Tasks"))
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject().get("Status").getAsInt();
        throw new AssertionError("no task " + id);
    }

    private MyDayFragment openMyDay() {
        activate();
        activity.goToAction("myday", null, null, null, null);
        MyDayFragment myDay = waitForFragment(MyDayFragment.class);
        rv = myDay.getView().findViewById(R.id.rv_myday);
        // Five open tasks, in pages of four: the second page follows once the first is shown.
        waitUntil("five open tasks", () -> rv.getAdapter().getItemCount() == 5
                && rv.getAdapter().getItemViewType(4) == rv.getAdapter().getItemViewType(0));
        return myDay;
    }

    /** The row of the task with this header, or null when it isn't listed. */
    private View row(String header) {
        View text = findByText(rv, header);
        return text == null ? null : rv.findContainingItemView(text);
    }

    @Test
    public void listsSearchesCompletesFiltersAndRestores() {
        MyDayFragment myDay = openMyDay();
        assertNull(row("Follow up with Fay Moss"));

        EditText search = myDay.getView().findViewById(R.id.et_search_list);
        myDay.getView().findViewById(R.id.img_icon_search).performClick();
        search.setText("carla");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the one task found", () -> rv.getAdapter().getItemCount() == 1 && row("Call Carla Diaz") != null);

        row("Call Carla Diaz").findViewById(R.id.ll_complete).performClick();
        waitUntil("task 7003 completed", () -> taskStatus(server.state().seed, "7003") == 5);
        waitUntil("no open task found", () -> rv.getAdapter().getItemCount() == 0
                && myDay.getView().findViewById(R.id.rl_card_empty).getVisibility() == View.VISIBLE);

        myDay.getView().findViewById(R.id.img_icon_search_check).performClick();
        waitUntil("search closed", () -> rv.getAdapter().getItemCount() == 4 && search.getText().length() == 0);

        // Filter: show me the completed tasks.
        myDay.getView().findViewById(R.id.ll_filter).performClick();
        idle();
        RecyclerView statuses = activity.findViewById(R.id.rv_show_me);
        waitUntil("status filters", () -> findByText(statuses, "Completed") != null);
        statuses.findContainingItemView(findByText(statuses, "Completed")).findViewById(R.id.cv_parent).performClick();
        activity.findViewById(R.id.btn_apply).performClick();
        waitUntil("completed tasks", () -> row("Call Carla Diaz") != null && row("Follow up with Fay Moss") != null
                && rv.getAdapter().getItemCount() == 2);
        assertEquals(5, server.state().lastMessage(19).getAsJsonArray("Task").get(0).getAsJsonObject().get("Status").getAsInt());

        row("Call Carla Diaz").findViewById(R.id.ll_restore).performClick();
        waitUntil("task 7003 open again", () -> taskStatus(server.state().seed, "7003") == 0);
        waitUntil("one completed task left", () -> rv.getAdapter().getItemCount() == 1 && row("Call Carla Diaz") == null);
    }

    @Test
    public void aTaskDeletedInAPageAboveLeavesTheList() throws InterruptedException {
        MyDayFragment myDay = openMyDay();
        activity.goToAction("html1101", null, null, "Company news", null);
        WebPageFragment page = waitForFragment(WebPageFragment.class);
        WebView web = page.getView().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pridalor:Alert:Delete:7003");
        // The app's broadcast is handled only after the server has the task deleted.
        long end = System.currentTimeMillis() + 30000;
        while (taskStatus(server.state().seed, "7003") != 2 && System.currentTimeMillis() < end) Thread.sleep(10);
        waitUntil("My Day without task 7003", () -> currentFragment() == myDay
                && rv.getAdapter().getItemCount() == 4 && row("Call Carla Diaz") == null);
    }

    @Test
    public void editModeDeletesAllListedTasks() {
        MyDayFragment myDay = openMyDay();

        myDay.getView().findViewById(R.id.view_action).performClick();
        idle();
        myDay.getView().findViewById(R.id.ll_all).performClick();
        idle();
        myDay.getView().findViewById(R.id.my_day_delete).performClick();
        waitUntil("the five tasks deleted", () -> {
            for (String id : new String[]{"7001", "7002", "7003", "7004", "7005"})
                if (taskStatus(server.state().seed, id) != 2) return false;
            return true;
        });
        assertEquals(5, taskStatus(server.state().seed, "7006"));
        waitUntil("empty My Day", () -> myDay.getView().findViewById(R.id.rl_myday_empty).getVisibility() == View.VISIBLE);
        assertNotNull(findByText(myDay.getView(), "Nothing to do today."));
    }
}
