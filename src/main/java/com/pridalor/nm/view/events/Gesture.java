package com.pridalor.nm.view.events;

/**
 * Gesture made on an event item.
 */
public enum Gesture {

    /** Single click event type */
    SINGLE_CLICK,
    /** Long click event type */
    LONG_CLICK;

}
