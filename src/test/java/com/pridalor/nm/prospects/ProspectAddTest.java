package com.pridalor.nm.prospects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.view.prospects.MemberAddFragment;
import com.pridalor.nm.view.prospects.MemberListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A prospect added by hand, and prospects imported from the device's contacts. */
public class ProspectAddTest extends ProspectsTestBase {

    @Test
    public void aProspectAddedByHandShowsInItsDetailsAndTheList() {
        MemberListFragment list = openList();
        click(list.getView().findViewById(R.id.btn_contacts_prospects));
        clickText(dialogView(), text(R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY));
        MemberAddFragment add = waitForFragment(MemberAddFragment.class);
        View form = add.getView();
        ((EditText) form.findViewById(R.id.firstNameTEId)).setText("Sam");
        ((EditText) form.findViewById(R.id.lastNameTEId)).setText("Rivera");
        ((EditText) form.findViewById(R.id.telephoneTEId)).setText("+1 801 555 0199");
        ((EditText) form.findViewById(R.id.emailTEId)).setText("sam.rivera@example.com");
        click(form.findViewById(R.id.btn_continue));

        openedDetailsOf("Sam Rivera");
        JsonObject added = memberNamed("Sam", "Rivera");
        assertEquals("+1 801 555 0199", added.getAsJsonArray("Telephones").get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals("sam.rivera@example.com", added.getAsJsonArray("Emails").get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals(added.get("MemberId").getAsString(), server.state().lastMessage(164).get("MemberId").getAsString());
        waitUntil("listed", () -> names(list).contains("Sam Rivera"));
    }

    @Test
    public void continueStaysOffWithoutAName() {
        MemberListFragment list = openList();
        click(list.getView().findViewById(R.id.btn_contacts_prospects));
        clickText(dialogView(), text(R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY));
        View form = waitForFragment(MemberAddFragment.class).getView();
        Button next = form.findViewById(R.id.btn_continue);
        EditText first = form.findViewById(R.id.firstNameTEId);
        first.setText("S");
        assertTrue(next.isEnabled());
        first.setText("");
        ((EditText) form.findViewById(R.id.emailTEId)).setText("someone@example.com");
        assertFalse(next.isEnabled());
        assertEquals(0, server.state().receivedCount(10));
    }

    @Test
    public void contactsFromTheDeviceAreImported() {
        DeviceContactsProvider contacts = Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact(1, "Taylor Quinn", "Taylor", "Quinn", "+1 801 555 0111", "taylor.quinn@example.com");
        contacts.addContact(2, "Pat", null, null, "+1 801 555 0122", null);
        contacts.addContact(3, "Morgan Blake", "Morgan", "Blake", null, "morgan.blake@example.com");
        MemberListFragment list = openList();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(list.getView().findViewById(R.id.btn_contacts_prospects));
        clickText(dialogView(), text(R.string.SEND_VIEW_ADDRESS_BOOK_LBL_TAG));
        waitUntil("contacts shown", () -> latestDialog().isShowing() && latestDialog().findViewById(R.id.rv_contacts) != null);
        RecyclerView rv = latestDialog().findViewById(R.id.rv_contacts);
        clickText(rv, "Taylor Quinn");
        clickText(rv, "Pat ");
        clickText(latestDialog().findViewById(R.id.tv_next).getRootView(), text(R.string.NEXT_LBL2_TAG));
        clickText(dialogView(), text(R.string.ADD_CONTACTS_LBL_TAG));
        waitUntil("imported", () -> memberNamed("Taylor", "Quinn") != null && memberNamed("Pat", "") != null);
        JsonObject taylor = memberNamed("Taylor", "Quinn");
        assertEquals("1", taylor.get("AddressBookIdAndroid").getAsString());
        assertEquals("+1 801 555 0111", taylor.getAsJsonArray("Telephones").get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals("taylor.quinn@example.com", taylor.getAsJsonArray("Emails").get(0).getAsJsonObject().get("Value").getAsString());
        assertNull(memberNamed("Morgan", "Blake"));
        waitUntil("listed", () -> names(list).contains("Taylor Quinn"));
    }

    private void openedDetailsOf(String name) {
        waitUntil("details of " + name, () -> details() != null && details().getView() != null
                && name.equals(((android.widget.TextView) details().getView().findViewById(R.id.prospect_name)).getText().toString()));
    }
}
