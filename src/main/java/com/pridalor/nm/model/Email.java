/*
 * Serializable pair of an email address and its type.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

public class Email implements Serializable {

    public String address;
    public String type;
}
