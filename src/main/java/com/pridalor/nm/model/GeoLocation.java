/*
 * Holds the latest device location, its provider and when it was obtained.
 */
package com.pridalor.nm.model;

import android.location.Location;

import com.pridalor.nm.helper.Globals;

import java.util.Calendar;

public class    GeoLocation {

    public Location location = null;
    public String provider = "";
    public Calendar dateSinceLastLocation = Calendar.getInstance();

    public GeoLocation() {
        this.location = null;
        this.provider = "";
        this.dateSinceLastLocation = Calendar.getInstance();
        // Backdates past the limit so a new instance reads as stale; with a limit of 60 the time
        // is set 61 seconds back.
        this.dateSinceLastLocation.add(Calendar.SECOND, -(Globals.maxDurationSinceLastLocationSec+1));
    }
}
