/*
 * Callback set for an events screen: opening details, switching to calendar or list, deleting an
 * event by id, and reporting a chosen Calendar date.
 */
package com.pridalor.nm.view.events.listener;

import com.pridalor.nm.model.EventItem;

import java.util.Calendar;

public interface EventsListener {
	void onEventDetails(EventItem eventItem);
	void onCalendarVisible();
	void onListVisible();
	void onEventDelete(int eventId);
	void onSelectedDate(Calendar calendar);
}
