/*
 * Two callbacks: one hands over an ArrayList of Contact objects, the other carries no data.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.Contact;

import java.util.ArrayList;

public interface ContactBulkDialogListener {
    void addContacts(ArrayList<Contact> contactsSelected);
    void confirmSelectContact();
}
