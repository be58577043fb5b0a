package com.pridalor.nm.model.rest.response;

/**
 * The "Event" object of the member responses (types 9, 33, 164). The app reads none of its
 * fields; it is only held.
 */
public class Event {
}
