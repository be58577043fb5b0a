/*
 * Holds the settings and view references for one send-by method option and makes options sortable
 * by their sequence number. init resets the flags to false and the views to null, then copies in
 * the given identifiers, label, images and type strings, so it is called to set an object up
 * before use.
 */
package com.pridalor.nm.comparator;

import android.widget.Button;
import android.widget.ImageView;

public class SendByMethodType implements Comparable<SendByMethodType> {

    public String btnImg;
    public int method;
    public int methodApp;
    public int checkImg;
    public String label;
    public int tag;
    public Boolean exists, askFor, enabled;
    public Button btn;
    public int sequence;
    public int serverTag;
    public ImageView checkIV;
    public ImageView btnIV;
    public String packageString;
    public String typeMessage;
    public String type;

    public void init(int tag, String label, String btnImg, int checkImg, int serverTag, int method, int methodApp, int sequence, String pString, String typeMessage, String type) {
        exists = false;
        askFor = false;
        enabled = false;
        btn = null;
        this.tag = tag;
        this.btnImg = btnImg;
        this.sequence = sequence;
        this.serverTag = serverTag;
        this.label = label;
        this.checkImg = checkImg;
        this.method = method;
        this.methodApp = methodApp;
        checkIV = null;
        btnIV = null;
        packageString = pString;
        this.typeMessage = typeMessage;
        this.type = type;
    }

    // Distinct entries with equal sequences are ordered by identity, so sorted sets keep them
    @Override
    public int compareTo(SendByMethodType arg0) {
        // Comparing an entry with itself returns 0 before the tie-breaker runs, keeping the
        // ordering reflexive.
        if (this == arg0)
            return 0;
        // Equal sequences go to the identity-hash tie-breaker; otherwise the difference orders
        // ascending, e.g. sequence 2 against 5 yields -3, so 2 comes first.
        if (sequence == arg0.sequence) {
            int a = System.identityHashCode(this);
            int b = System.identityHashCode(arg0);
            return a < b ? -1 : (a == b ? 0 : 1);
        }
        else
            return sequence - arg0.sequence;
    }
}
