/*
 * Holds the contact, address, campaign and state data of one invitation and converts objects to
 * and from byte arrays with Java serialization. memberId defaults to the string -1 and state to
 * -1.
 */
package com.pridalor.nm.model;

import com.pridalor.nm.model.campaign.CampaignItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class InvitationItem implements Serializable {
    /**
     * Fixed at 1, so adding or removing fields keeps earlier byte arrays readable, while changing
     * it makes them fail to load.
     */
    private static final long serialVersionUID = 1L;

    public String firstName;
    public String lastName;
    public String email;
    public ShippingAddress address;
    public String country;
    public String telephone;
    public Calendar date;
    public String memberId = "-1";
    public int state = -1;
    public CampaignItem campaign;
    public boolean isProspect = false;
    public String stateUrl;
    public String language;
    public String reminderScheduleDate;
    public boolean confirmChangeCampaign = true;
    public int status;


    /**
     * Any IOException, such as a NotSerializableException from a field whose class is not
     * Serializable, yields null instead of an exception.
     */
    public static byte[] serializeObject(Object o) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null on a bad stream or unknown class; callers must check for null and cast the
     * result.
     */
    public static Object deserializeObject(byte[] b) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object o = in.readObject();
            in.close();
            return o;
        } catch (ClassNotFoundException|IOException e) {
            return null;
        }
    }


}
