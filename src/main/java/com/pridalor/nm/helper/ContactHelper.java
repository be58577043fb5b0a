/*
 * Returns a contact's photo URI, or null when the contact has no photo row in the contacts data
 * table, when the query gives no cursor, or when any exception is thrown.
 */
package com.pridalor.nm.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactHelper {

    public static Uri getPhotoUri(Context context, long contactId)
    {
        ContentResolver contentResolver = context.getContentResolver();
        try
        {
            final String selection = "contact_id=" + contactId +
                    " AND mimetype='vnd.android.cursor.item/photo'";
            // query the contact's photo row in the data table

            Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    selection,
                    null,
                    null) ;

            if (c != null)
            {


                // The cursor serves only as an existence check and is closed on both branches
                // before returning.
                if (!c.moveToFirst())
                {
                    c.close() ;
                    return  null; //if cursor is empty
                }
                else
                {
                    c.close() ;

                    // For example, contact 42 yields the contacts URI with '/42/photo' appended.
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                }

            }
            else
            {
                return  null; //if cursor is null
            }
        } catch (Exception e)
        {
            // Catches every exception, including the SecurityException the provider raises when
            // the app lacks contacts read access.
            e.printStackTrace();

            return  null;
        }
    }

}
