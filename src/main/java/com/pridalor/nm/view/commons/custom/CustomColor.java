/*
 * Wraps one color int and returns variants adjusted for dark mode through Lib's light and dark
 * transforms. While dark mode is off, every getter returns the wrapped color unchanged.
 */
package com.pridalor.nm.view.commons.custom;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

public class CustomColor {
    private int colorInt;

    public static CustomColor make(int colorInt){
        return new CustomColor(colorInt);
    }

    private CustomColor(int colorInt) {
        this.colorInt = colorInt;
    }

    public int getLightColor() {
        if (Globals.isDarkModeEnabled)
            return Lib.makeLightColor(colorInt);
        return colorInt;
    }

    public int getDarkColor() {
        if (Globals.isDarkModeEnabled)
            return Lib.makeDarkColor(colorInt);
        return colorInt;
    }

    /**
     * In dark mode the result derives from white, not from the wrapped color; outside dark mode
     * the wrapped color is returned.
     */
    public int getWhiteColor() {
        if (Globals.isDarkModeEnabled)
            return Lib.makeDarkColor(0xFFFFFFFF);
        return colorInt;
    }

    public int getBlackColor() {
        if (Globals.isDarkModeEnabled)
            return Lib.makeLightColor(0xFF000000);
        return colorInt;
    }
}
