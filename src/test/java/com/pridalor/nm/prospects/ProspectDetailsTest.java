package com.pridalor.nm.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.prospects.ChangeStatusProspectDialog;
import com.pridalor.nm.view.prospects.CongratulationsAddHistoryFragment;
import com.pridalor.nm.view.prospects.HandlerDetailEditMemberFragment;
import com.pridalor.nm.view.prospects.MemberDetailsFragment;
import com.pridalor.nm.view.prospects.MemberEditFragment;
import com.pridalor.nm.view.prospects.MemberHistoryFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.prospects.MemberTagsFragment;

import org.junit.Test;

/** A prospect's details, edit, history and reminders. */
public class ProspectDetailsTest extends ProspectsTestBase {

    @Test
    public void detailsChangeStateReminderAndNotes() {
        MemberListFragment list = openList();
        MemberDetailsFragment details = openDetails(list, "Casey Brooks");
        View v = details.getView();
        assertEquals("United States", ((TextView) v.findViewById(R.id.tv_country)).getText().toString());

        changeState(details, "Warm");
        waitUntil("state saved", () -> member("3003").get("ProspectState").getAsInt() == 0);

        click(details().getView().findViewById(R.id.container_reminder));
        pickOfferedDateAndTime();
        closeUpdateAlert();
        waitUntil("reminder saved", () -> member("3003").has("ReminderScheduleDateTime"));
        assertEquals(0, member("3003").get("ProspectState").getAsInt());

        // notes typed for a prospect who had none are saved on leaving the details
        ((EditText) details().getView().findViewById(R.id.etMemberDetailNotes)).setText("Prefers e-mail.");
        click(details().getView().findViewById(R.id.view_back));
        waitForFragment(MemberListFragment.class);
        waitUntil("notes saved", () -> member("3003").has("Notes"));
        assertEquals("Prefers e-mail.", member("3003").get("Notes").getAsString());
    }

    @Test
    public void tagsAreAssignedCreatedAndDeleted() {
        MemberTagsFragment tags = assignGymToAlexMorgan();
        assertEquals("[1,2]", member("3001").getAsJsonArray("CustomTags").toString());

        ((EditText) tags.getView().findViewById(R.id.etTagName)).setText("Book club");
        click(tags.getView().findViewById(R.id.btnAddTag));
        waitUntil("tag created", () -> findByText(tags.getView().findViewById(R.id.flexboxAvailable), "Book club") != null);
        assertEquals("Book club", server.state().lastMessage(159).getAsJsonObject("CustomTag").get("Title").getAsString());

        View chip = findByText(tags.getView().findViewById(R.id.flexboxAvailable), "Book club");
        click(((View) chip.getParent()).findViewById(R.id.parentAction));
        click(tags.getView().findViewById(R.id.btnDeleteTag));
        clickText(dialogView(), text(R.string.OK_LBL_TAG));
        waitUntil("tag deleted", () -> findByText(tags.getView().findViewById(R.id.flexboxAvailable), "Book club") == null);
        assertEquals(1, server.state().receivedCount(160));
    }

    @Test
    public void aTagTakenOffStaysOffWhenTheStateChangesAfterward() {
        MemberTagsFragment tags = assignGymToAlexMorgan();
        waitUntil("Gym shown assigned", () -> findByText(tags.getView().findViewById(R.id.flexboxAssigned), "Gym") != null);
        clickText(tags.getView().findViewById(R.id.flexboxAssigned), "Gym");
        waitUntil("tag taken off", () -> member("3001").getAsJsonArray("CustomTags").size() == 1);
        click(tags.getView().findViewById(R.id.view_back));
        waitUntil("details again", () -> details() != null && details().getView() != null);

        changeState(details(), "Hot");
        waitUntil("state saved", () -> member("3001").get("ProspectState").getAsInt() == 1);
        assertEquals("[1]", member("3001").getAsJsonArray("CustomTags").toString());
    }

    /** Opens Alex Morgan's tags and assigns Gym; returns the tags screen. */
    private MemberTagsFragment assignGymToAlexMorgan() {
        MemberListFragment list = openList();
        MemberDetailsFragment details = openDetails(list, "Alex Morgan");
        click(details.getView().findViewById(R.id.container_tags));
        MemberTagsFragment tags = waitForFragment(MemberTagsFragment.class);
        clickText(tags.getView().findViewById(R.id.flexboxAvailable), "Gym");
        waitUntil("tag assigned", () -> member("3001").getAsJsonArray("CustomTags").size() == 2);
        return tags;
    }

    /** Picks the state in the details' state dialog and saves it. */
    private void changeState(MemberDetailsFragment details, String state) {
        click(details.getView().findViewById(R.id.parent_prospect_state));
        ChangeStatusProspectDialog dialog = (ChangeStatusProspectDialog) details.getChildFragmentManager().findFragmentByTag("ChangeStatusProspectDialog");
        clickText(dialog.getView().findViewById(R.id.rv_update_status_prospects), state);
        click(dialog.getView().findViewById(R.id.btn_save_update_status_prospects));
        closeUpdateAlert();
    }

    @Test
    public void askForInfoCallTextAndEmail() {
        MemberListFragment list = openList();
        MemberDetailsFragment details = openDetails(list, "Alex Morgan");
        View v = details.getView();
        click(v.findViewById(R.id.tv_send_info_to_prospect));
        waitUntil("info asked", () -> server.state().receivedCount(98) == 1 && dialogTexts().contains("alex.morgan@example.com"));
        assertEquals("801", server.state().lastMessage(98).get("MemberEmailId").getAsString());

        clickText(v.findViewById(R.id.rv_phones), "+1 801 555 0101");
        clickText(dialogView(), text(R.string.CALL_LBL));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+1 801 555 0101", call.getData().getSchemeSpecificPart());

        clickText(v.findViewById(R.id.rv_phones), "+1 801 555 0101");
        clickText(dialogView(), text(R.string.TEXT_LBL2_TAG));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());

        clickText(v.findViewById(R.id.rv_emails), "alex.morgan@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("alex.morgan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void editSavesChangesAndDeletes() {
        MemberListFragment list = openList();
        MemberDetailsFragment details = openDetails(list, "Jamie Lee");
        click(details.getView().findViewById(R.id.view_action));
        waitUntil("edit form", () -> edit() != null && edit().getView() != null);
        View form = edit().getView();
        ((EditText) form.findViewById(R.id.memberDetailFirstNameET)).setText("Jaime");
        click(form.findViewById(R.id.view_action));
        waitUntil("saved", () -> member("3002").get("FirstName").getAsString().equals("Jaime"));
        waitUntil("details again", () -> details() != null && details().getView() != null
                && ((TextView) details().getView().findViewById(R.id.prospect_name)).getText().toString().equals("Jaime Lee"));
        assertEquals("MX", member("3002").get("Country").getAsString());
        assertEquals("es", member("3002").get("Language").getAsString());
        waitUntil("list updated", () -> names(list).contains("Jaime Lee"));

        click(details().getView().findViewById(R.id.view_action));
        waitUntil("edit form", () -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.memberDetailFirstNameET)).setText("");
        ((EditText) edit().getView().findViewById(R.id.memberDetailLastNameET)).setText("");
        click(edit().getView().findViewById(R.id.view_action));
        assertTrue(dialogTexts().contains(text(R.string.FIRST_OR_LAST_NAME_LBL_TAG)));
        assertEquals("Jaime", member("3002").get("FirstName").getAsString());
        clickText(dialogView(), text(R.string.OK_LBL_TAG));

        click(edit().getView().findViewById(R.id.memberDetailEditDeleteBtn));
        clickText(dialogView(), text(R.string.YES_LBL_TAG));
        waitUntil("deleted", () -> member("3002") == null);
        waitForFragment(MemberListFragment.class);
        waitUntil("list reloaded", () -> !names(list).contains("Jaime Lee"));
    }

    @Test
    public void historyEntriesAreAddedAndRemoved() {
        MemberListFragment list = openList();
        MemberDetailsFragment details = openDetails(list, "Alex Morgan");
        click(details.getView().findViewById(R.id.container_history));
        MemberHistoryFragment history = waitForFragment(MemberHistoryFragment.class);
        RecyclerView rv = history.getView().findViewById(R.id.rv_history);
        assertNotNull(findByTextAfterLayout(rv, "Called"));

        click(history.getView().findViewById(R.id.view_action));
        clickText(dialogView(), "Left a message");
        waitUntil("added", () -> member("3001").getAsJsonArray("MemberHistories").size() == 2);
        waitForFragment(CongratulationsAddHistoryFragment.class);
        waitUntil("listed", () -> findByTextAfterLayout(rv, "Left a message") != null);

        View called = findByTextAfterLayout(rv, "Called");
        click(((View) called.getParent()).findViewById(R.id.historyAction));
        waitUntil("removed", () -> member("3001").getAsJsonArray("MemberHistories").size() == 1);
        waitUntil("gone from the list", () -> findByTextAfterLayout(rv, "Called") == null);
        assertEquals(1, rv.getItemDecorationCount());
    }

    @Test
    public void aReminderFromANotificationIsStored() {
        activate();
        activity.showDatePickerForReminder("3002");
        pickOfferedDateAndTime();
        waitUntil("reminder stored", () -> member("3002").has("ReminderScheduleDateTime"));
        waitUntil("confirmed", () -> dialogTexts().contains("Jamie Lee"));
        assertEquals(server.state().lastMessage(106).get("ReminderScheduleDateTime"), member("3002").get("ReminderScheduleDateTime"));

        // a prospect the server no longer has is refused with its text
        activity.showDatePickerForReminder("9999");
        pickOfferedDateAndTime();
        waitUntil("refused", () -> dialogTexts().contains("There is no prospect 9999."));
    }

    @Test
    public void aProspectGoneFromTheServerIsRefused() {
        MemberListFragment list = openList();
        server.state().seed.getAsJsonArray("members").remove(member("3004"));
        click(row(list, "Robin Adams"));
        waitUntil("refused", () -> dialogTexts().contains("There is no prospect 3004."));
        waitUntil("back on the list", () -> !detailsOpen());
    }

    private MemberEditFragment edit() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HandlerDetailEditMemberFragment && f.isAdded())
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof MemberEditFragment && c.isVisible()) return (MemberEditFragment) c;
        return null;
    }

    private View findByTextAfterLayout(View root, String text) {
        layout(root);
        return findByText(root, text);
    }
}
