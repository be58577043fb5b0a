/*
 * Orders members by first name ignoring case, then by case-sensitive last name when first names
 * match; an exception such as from a null name is printed and the pair is treated as equal.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparatorFirstName implements Comparator<MemberItem> {

    @Override
    public int compare(MemberItem arg0, MemberItem arg1) {

        try {
            if (arg0.getFirstName().toLowerCase().equals(arg1.getFirstName().toLowerCase())) {
                return arg0.getLastName().compareTo(arg1.getLastName());
            } else
                return arg0.getFirstName().toLowerCase().compareTo(arg1.getFirstName().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
