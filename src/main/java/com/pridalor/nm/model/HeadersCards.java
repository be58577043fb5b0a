package com.pridalor.nm.model;

/**
 * The "Header" of the My Day card. The app reads none of its fields; it is only held.
 */
public class HeadersCards {
}
