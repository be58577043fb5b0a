/*
 * Builds an oval GradientDrawable filled with one solid color, with the given intrinsic width and
 * height in pixels.
 */
package com.pridalor.nm.view.commons.custom;

import android.graphics.drawable.GradientDrawable;

public class CustomDrawable extends GradientDrawable {

    public CustomDrawable(int color, int cornerRadius, int newWidth, int newHeight) {
        this.setShape(GradientDrawable.OVAL);
        this.setCornerRadius(cornerRadius);
        this.setColor(color);
        this.setSize(newWidth, newHeight);
    }

}
