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

    /** The contacts, one picked contact (its Uri from the picker), or the data rows of one contact. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/contacts")) {
            List<Object[]> sorted = new ArrayList<>();
            for (Object[] row : contacts)
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI) || uri.getLastPathSegment().equals(String.valueOf(row[0]))) sorted.add(row);
            sorted.sort((a, b) -> ((String) a[1]).compareToIgnoreCase((String) b[1]));
            return cursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, sorted, projection);
        }
        String mimeType;
        String contactId;
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            contactId = args[0];
        } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
            mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            contactId = args[0];
        } else if (uri.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI)) {
            mimeType = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            contactId = args[0];
        } else {
            mimeType = args[0];
            contactId = args[1];
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : data)
            if (row[2].equals(mimeType) && String.valueOf(row[1]).equals(contactId)) rows.add(row);
        return cursor(new String[]{ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3}, rows, projection);
    }

    /** The rows with the columns asked for, in the order asked (all of them when projection is null). */
    private static Cursor cursor(String[] columns, List<Object[]> rows, String[] projection) {
        String[] names = projection == null ? columns : projection;
        List<String> all = java.util.Arrays.asList(columns);
        MatrixCursor c = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] out = new Object[names.length];
            for (int i = 0; i < names.length; i++) out[i] = all.contains(names[i]) ? row[all.indexOf(names[i])] : null;
            c.addRow(out);
        }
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
