/*
 * Serializable holder for a text message plus an email subject and body.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

public class CustomMsg implements Serializable {
    public String textMsg;
    public String emailSubject;
    public String emailContent;
}
