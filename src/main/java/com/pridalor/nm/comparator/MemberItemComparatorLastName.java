/*
 * Orders members by last name ignoring case, then by case-sensitive first name when last names
 * match; an exception such as from a null name is printed and the pair is treated as equal.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparatorLastName implements Comparator<MemberItem> {

    @Override
    public int compare(MemberItem arg0, MemberItem arg1) {

        try {
            if (arg0.getLastName().toLowerCase().equals(arg1.getLastName().toLowerCase())) {
                return arg0.getFirstName().compareTo(arg1.getFirstName());
            } else
                return arg0.getLastName().toLowerCase().compareTo(arg1.getLastName().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
