/*
 * Round image button with a white-tinted icon on an oval background filled with
 * Branding.clientColor, or gray when that color is -1. The attribute constructors read an optional
 * icon resource and style the view. The context-only constructor skips styling. setIsEnabled
 * rebuilds the background, turning it gray when disabled, and setCustomIcon swaps the icon.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

public class CustomClientCircleButton extends AppCompatImageButton {

    /**
     * -1 means no icon resource; only other values are passed to setImageResource.
     */
    private int customIcon = -1;

    public CustomClientCircleButton(Context context) {
        super(context);
    }

    public CustomClientCircleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public CustomClientCircleButton(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    public void setCustomIcon(int customIcon) {
        this.customIcon =customIcon;
        // Passing -1 stores it but leaves the current image unchanged.
        if (customIcon != -1) {
            setImageResource(customIcon);
        }
        requestLayout();
    }

    public void setIsEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        try {
            // A new drawable is built on every call, so the fill always matches the current
            // enabled state.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setCornerRadius(Lib.converDpToPixel(this.getContext(), 3));
            // Gray is used when the button is disabled or when the branding color is the -1
            // sentinel.
            if (isEnabled && Branding.clientColor != -1) {
                gradientDrawable.setColor(Branding.clientColor);
            }
            else {
                gradientDrawable.setColor(android.graphics.Color.GRAY);
            }
            setBackground(gradientDrawable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void style(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomClientCircleButton);
            // getResourceId returns -1 when the icon attribute is missing.
            this.customIcon = typedArray.getResourceId(0, -1);
            typedArray.recycle();
        }

        // The icon is tinted white so it stands out against the filled circle.
        this.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setCornerRadius(Lib.converDpToPixel(context, 3));
            if (Branding.clientColor != -1) {
                gradientDrawable.setColor(Branding.clientColor);
            }
            else {
                gradientDrawable.setColor(android.graphics.Color.GRAY);
            }
            setBackground(gradientDrawable);
            if (customIcon != -1) {
                setImageResource(customIcon);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
