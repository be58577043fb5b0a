/*
 * Orders alerts so pinned-to-top items come before unpinned ones, and items with the same pin
 * state come newest creation time first. Any failure during comparison is printed and the pair is
 * treated as equal.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.AlertItem;

import java.util.Comparator;

public class AlertItemComparator implements Comparator<AlertItem> {

    @Override
    public int compare(AlertItem o1, AlertItem o2) {

        try {
            if (o1.isPinToTopInApp() == o2.isPinToTopInApp()) {
                // A missing creation date on either side makes the pair equal, so such items get
                // no defined place within their group.
                if (o1.getCreateDate() == null || o2.getCreateDate() == null) {
                    return 0;
                }
                if (o1.getCreateDate().getTimeInMillis() > o2.getCreateDate().getTimeInMillis()) {
                    return -1;
                } else if (o1.getCreateDate().getTimeInMillis() < o2.getCreateDate().getTimeInMillis()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (o1.isPinToTopInApp()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
