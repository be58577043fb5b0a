/*
 * Orders three-way call entries by last name, then by first name, both case-sensitive; nothing is
 * caught, so a null name throws to the caller.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.ThreeWayCallItem;

import java.util.Comparator;

public class ThreeWayCallItemComparator implements Comparator<ThreeWayCallItem> {

    @Override
    public int compare(ThreeWayCallItem arg0, ThreeWayCallItem arg1) {

        if (arg0.lastName.equals(arg1.lastName)) {
            return arg0.firstName.compareTo(arg1.firstName);
        } else
            return arg0.lastName.compareTo(arg1.lastName);
    }
}
