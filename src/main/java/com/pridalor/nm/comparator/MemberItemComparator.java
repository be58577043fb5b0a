/*
 * Orders members by case-insensitive last name, breaking ties by case-sensitive first name, and
 * pushes members without a history timestamp to the end. The timestamp decides nothing beyond
 * whether it is present.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparator implements Comparator<MemberItem> {

    @Override
    public int compare(MemberItem arg0, MemberItem arg1) {

        try {
            if (arg0.getMemberHistoryDateTime() == null && arg1.getMemberHistoryDateTime() == null) {
                return 0;
            } else {
                // A null timestamp on one side sorts that member after the other, and two nulls
                // count as equal without comparing names.
                if (arg0.getMemberHistoryDateTime() == null) {
                    return 1;
                }
                if (arg1.getMemberHistoryDateTime() == null) {
                    return -1;
                }

                if (arg0.getLastName().toLowerCase().equals(arg1.getLastName().toLowerCase())) {
                    return arg0.getFirstName().compareTo(arg1.getFirstName());
                } else {
                    return arg0.getLastName().toLowerCase().compareTo(arg1.getLastName().toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
