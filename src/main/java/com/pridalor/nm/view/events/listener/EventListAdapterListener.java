/*
 * Single-method callback that passes a selected EventItem along with a Gesture value.
 */
package com.pridalor.nm.view.events.listener;

import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.view.events.Gesture;

public interface EventListAdapterListener {
	void onEventSelected(EventItem eventItem, Gesture gesture);
}
