package com.pridalor.nm.model;

import java.io.Serializable;

/**
 * Telephone holds telephone number details
 */
public class Telephone implements Serializable {
    /**
     * Both fields are public and unchecked, so either may be null.
     */
    public String description;
    public String number;
}
