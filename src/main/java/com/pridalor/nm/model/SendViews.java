/*
 * Holds one view name, taken from a String or read as a single string from a Parcel.
 */
package com.pridalor.nm.model;

import android.os.Parcel;

public class SendViews {

    private String viewName;

    public SendViews(String viewName) {
        this.viewName = viewName;
    }

    protected SendViews(Parcel in) {
        viewName = in.readString();
    }
}
