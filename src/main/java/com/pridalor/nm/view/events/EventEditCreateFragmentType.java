package com.pridalor.nm.view.events;

/**
 * Event edit create fragment type.
 */
public enum EventEditCreateFragmentType {
    /** Edit fragment type */
    EDIT,
    /** Create fragment type */
    CREATE,
}
