/*
 * Single-method callback that hands an updated EventItem to whoever implements it.
 */
package com.pridalor.nm.view.events.listener;

import com.pridalor.nm.model.EventItem;

public interface EventDetailsListener {
	void onEventUpdated(EventItem eventItem);
}
