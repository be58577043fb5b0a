/*
 * Builds one request that uploads many address-book contacts at once. Each Contact becomes one
 * Members entry. First and last name are always written; a single phone and email, the extra phone
 * and email lists, and the local address-book id are added only when present and non-empty. The
 * whole list goes in the standard pridaLorApi envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.Contact;
import com.pridalor.nm.model.EmailsAndPhones;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BulkcontactsMessage Class
 *
 */
public class BulkcontactsMessage {

    /**
     * Members keeps the order of data. An empty list sends an empty Members array.
     */
    public static JSONObject create(ArrayList<Contact> data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject wrap = new JSONObject();
            wrap.put("Id", new MessageWrapper().create());
            JSONObject msg = new JSONObject();
            msg.put("Type", Constants.MsgTypeAddContactsProspects);
            JSONArray members = new JSONArray();
            for (Contact memberContact : data) {
                JSONObject member = new JSONObject();
                // FirstName is taken from getName, LastName from getLastName.
                member.put("FirstName", memberContact.getName());
                member.put("LastName", memberContact.getLastName());
                // Each optional field is skipped when null or empty, so the server never gets
                // blank strings for it.
                if (memberContact.getTelephone() != null && !memberContact.getTelephone().isEmpty()) {
                    member.put("Telephone", memberContact.getTelephone());
                }
                if (memberContact.getEmail() != null && !memberContact.getEmail().isEmpty()) {
                    member.put("Email", memberContact.getEmail());
                }
                // Extra phones are sent as {Name, Value} pairs under Telephones, apart from the
                // single Telephone field. Extra emails use the same layout under Emails.
                if (memberContact.getPhones() != null && !memberContact.getPhones().isEmpty()) {
                    JSONArray phones = new JSONArray();
                    for (EmailsAndPhones extraPhone : memberContact.getPhones()) {
                        JSONObject phone = new JSONObject();
                        phone.put("Name", extraPhone.getName());
                        phone.put("Value", extraPhone.getValue());
                        phones.put(phone);
                    }
                    member.put("Telephones", phones);
                }
                if (memberContact.getEmails() != null && !memberContact.getEmails().isEmpty()) {
                    JSONArray emails = new JSONArray();
                    for (EmailsAndPhones extraEmail : memberContact.getEmails()) {
                        JSONObject email = new JSONObject();
                        email.put("Name", extraEmail.getName());
                        email.put("Value", extraEmail.getValue());
                        emails.put(email);
                    }
                    member.put("Emails", emails);
                }
                // The device's local contact id is sent as AddressBookIdAndroid when it is set.
                if (memberContact.getIdLocal() != null && !memberContact.getIdLocal().isEmpty()) {
                    member.put("AddressBookIdAndroid", memberContact.getIdLocal());
                }
                members.put(member);
            }
            msg.put("Members", members);
            wrap.put("Message", msg);
            json.put("pridaLorApi", wrap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
