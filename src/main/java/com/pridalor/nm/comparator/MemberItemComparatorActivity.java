/*
 * Orders members by history timestamp, newest first, with members lacking a timestamp placed last.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.MemberItem;

import java.util.Comparator;

public class MemberItemComparatorActivity implements Comparator<MemberItem> {

    @Override
    public int compare(MemberItem arg0, MemberItem arg1) {
        if (arg0.getMemberHistoryDateTime() == null && arg1.getMemberHistoryDateTime() == null) {
            return 0;
        } else {
            if (arg0.getMemberHistoryDateTime() == null) {
                return 1;
            }
            if (arg1.getMemberHistoryDateTime() == null) {
                return -1;
            }

            // The arguments are swapped so later timestamps come first; nothing is caught here, so
            // an exception reaches whoever is sorting.
            return arg1.getMemberHistoryDateTime().compareTo(arg0.getMemberHistoryDateTime());
        }
    }
}
