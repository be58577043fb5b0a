/*
 * Text view that restyles itself with the app's branding. It reads a size offset and a
 * client-color flag from XML, then applies the branded color, typeface and a text size of base
 * font plus offset. Styling runs at construction and again after every measure pass, so later
 * changes to the offset or to the shared branding state take effect on the next layout.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomClientTextView extends AppCompatTextView {

    private boolean useClientColor;
    /**
     * Offset in dp added to the branded base font size, read from the first styleable attribute,
     * default 0.
     */
    private float customSize;

    public CustomClientTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        style(context, attributeSet);
    }

    public CustomClientTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        style(context, attributeSet);
    }

    public void setCustomSize(float size) {
        customSize = size;
        // The layout request leads to onMeasure, which reapplies style with the new offset.
        requestLayout();
    }

    public float getCustomSize() {
        return customSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Passing null skips the attribute read, so the stored offset and flag are reused rather
        // than reset.
        style(getContext(), null);
    }

    private void style(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomClientTextView);
            customSize = typedArray.getFloat(0, 0);
            useClientColor = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        try {
            getCurrentTextColor();
            // A text color equal to this fixed value is replaced with the black2 resource color.
            if (getCurrentTextColor() == -0x76000000) {
                setTextColor(ContextCompat.getColor(context, R.color.black2));
            }

            if (useClientColor && Branding.clientColor != -1) {
                setTextColor(Branding.clientColor);
            }

            if (Branding.clientFont != null) {
                // Example: a base size of 14 with a customSize of 2 gives 16 dp; a negative offset
                // shrinks the text.
                float sizeDp = Branding.clientFont.baseFontSize + customSize;
                if (this.getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                    setTypeface(Branding.clientFont.fontBold);
                } else {
                    if (Branding.clientFont.fontNormal != null) {
                        setTypeface(Branding.clientFont.fontNormal);
                    }
                }
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
