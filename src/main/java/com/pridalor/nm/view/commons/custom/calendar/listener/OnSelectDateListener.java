package com.pridalor.nm.view.commons.custom.calendar.listener;

/**
 * Told by MonthView when the selected date changes.
 */
public interface OnSelectDateListener {
    /**
     * @param monthChanged true when the month was changed (no day tapped), false on a day tap.
     */
    void onSelectDate(boolean monthChanged);
}
