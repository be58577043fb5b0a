/*
 * Serializable holder of one postal address as public strings, each null until assigned, plus a
 * description and a type.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

public class Address implements Serializable {
    public String description = null;
    public String street = null;
    public String street2 = null;
    public String city = null;
    public String state = null;
    public String zipCode = null;
    public String country = null;
    public String type = null;
}
