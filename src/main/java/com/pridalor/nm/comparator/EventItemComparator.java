/*
 * Orders events by date, earliest first, comparing millisecond times; an exception while
 * comparing, such as from a missing date, is printed and the pair is reported equal.
 */
package com.pridalor.nm.comparator;

import com.pridalor.nm.model.EventItem;

import java.util.Comparator;

public class EventItemComparator implements Comparator<EventItem> {

    @Override
    public int compare(EventItem o1, EventItem o2) {

        try {
            if (o1.getDate().getTimeInMillis() > o2.getDate().getTimeInMillis()) {
                return 1;
            } else if (o1.getDate().getTimeInMillis() < o2.getDate().getTimeInMillis()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
