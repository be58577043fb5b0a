/*
 * Scales the red, green and blue channels of a packed ARGB color by a fraction, keeping alpha
 * unchanged. lighten adds that share of each channel and darken subtracts it, and each result is
 * clamped to 0–255.
 */
package com.pridalor.nm.util;

import android.graphics.Color;

public class ColorUtil {
    /**
     * Each channel grows by its own value times fraction, so 128 per channel with fraction 0.5
     * becomes 192. Black stays black for any fraction.
     */
    public static int lighten(final int color, final double fraction) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final int red1 = lightenColor(red, fraction);
        final int green1 = lightenColor(green, fraction);
        final int blue1 = lightenColor(blue, fraction);
        final int alpha = Color.alpha(color);
        return Color.argb(alpha, red1, green1, blue1);
    }

    public static int darken(final int color, final double fraction) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final int red1 = darkenColor(red, fraction);
        final int green1 = darkenColor(green, fraction);
        final int blue1 = darkenColor(blue, fraction);
        final int alpha = Color.alpha(color);
        return Color.argb(alpha, red1, green1, blue1);
    }

    /**
     * The result is truncated toward zero, and any fraction of 1 or more gives 0.
     */
    private static int darkenColor(final int color, final double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }

    private static int lightenColor(final int color, final double fraction) {
        return (int) Math.min(color + (color * fraction), 255);
    }
}
