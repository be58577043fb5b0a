/*
 * Serializable contact with public fields, whose name getters split the full name at its first
 * space.
 */
package com.pridalor.nm.model;

import java.io.Serializable;
import java.util.List;

public class Person implements Serializable{

    public String name = null;
    public List<Telephone> telephones = null;
    public List<Email> emails = null;
    public List<Address> addresses = null;

    public String getFirstName() {
        if (name == null) {
            return null;
        } else {
            // Only the first space counts: for name "a b c" the first name is "a", and a name
            // without a space is returned whole.
            int posSpace = name.indexOf(" ");
            if (posSpace == -1) {
                return name;
            } else {
                return name.substring(0, posSpace);
            }
        }
    }

    public String getLastName() {
        if (name == null) {
            return null;
        } else {
            int posSpace = name.indexOf(" ");
            if (posSpace == -1) {
                return null;
            } else {
                // substring(posSpace) keeps the space itself, so for "a b c" the result is " b c";
                // a name without a space gives null.
                return name.substring(posSpace);
            }
        }
    }
}
