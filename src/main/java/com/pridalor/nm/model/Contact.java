package com.pridalor.nm.model;

import java.util.ArrayList;

/**
 * A contact from the device's address book (or typed in) to be added as a prospect: names, its
 * phones and e-mails, the address-book id and whether it is checked in the import list
 * (1 = checked).
 */
public class Contact {

    private String name;
    private String lastName;
    private String telephone;
    private String email;
    private ArrayList<EmailsAndPhones> phones;
    private ArrayList<EmailsAndPhones> emails;
    private String idLocal;
    private int isChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<EmailsAndPhones> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<EmailsAndPhones> phones) {
        this.phones = phones;
    }

    public ArrayList<EmailsAndPhones> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<EmailsAndPhones> emails) {
        this.emails = emails;
    }

    public String getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(String idLocal) {
        this.idLocal = idLocal;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
