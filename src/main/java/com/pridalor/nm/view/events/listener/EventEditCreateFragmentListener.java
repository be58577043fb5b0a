/*
 * Single-method callback receiving an EventCreateAttendResponse together with an
 * EventEditCreateFragmentType value that tells the implementer which case applies.
 */
package com.pridalor.nm.view.events.listener;

import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.view.events.EventEditCreateFragmentType;

public interface EventEditCreateFragmentListener {
	void onEvent(EventCreateAttendResponse item, EventEditCreateFragmentType eventEditCreateFragmentType);
}
