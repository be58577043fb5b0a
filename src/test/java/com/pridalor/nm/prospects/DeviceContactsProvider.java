package com.pridalor.nm.prospects;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The device's address book for the import tests: contacts and their name, phone and e-mail data rows. */
public class DeviceContactsProvider extends ContentProvider {

    private final List<Object[]> contacts = new ArrayList<>();
    private final List<Object[]> data = new ArrayList<>();
    private long nextDataId = 1;

    /** A contact; a null given and family name leaves out its structured-name row. */
    public void addContact(long id, String displayName, String given, String family, String phone, String email) {
        contacts.add(new Object[]{id, displayName});
        if (given != null || family != null)
            data.add(new Object[]{nextDataId++, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, displayName, given, family});
        if (phone != null)
            data.add(new Object[]{nextDataId++, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
        if (email != null)
            data.add(new Object[]{nextDataId++, id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email,
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            List<Object[]> sorted = new ArrayList<>(contacts);
            sorted.sort((a, b) -> ((String) a[1]).compareToIgnoreCase((String) b[1]));
            for (Object[] row : sorted) c.addRow(row);
            return c;
        }
        String mimeType;
        String contactId;
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            contactId = args[0];
        } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
            mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            contactId = args[0];
        } else {
            mimeType = args[0];
            contactId = args[1];
        }
        MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3});
        for (Object[] row : data)
            if (row[2].equals(mimeType) && String.valueOf(row[1]).equals(contactId)) c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
