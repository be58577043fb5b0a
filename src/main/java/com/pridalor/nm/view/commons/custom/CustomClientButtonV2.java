/*
 * Pill-shaped client button with white text, no caps, a 52 dp minimum height and a font and size
 * taken from Branding.clientFont. style runs from both constructors and again on every onMeasure
 * with null attributes, so stored values are reused rather than reread. When enabled, the
 * background is also tinted with Branding.clientColor.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

public class CustomClientButtonV2 extends AppCompatButton {

    private int customSize;
    /**
     * Read from styleable index 1 and defaults to true; false keeps the drawable's own color.
     */
    private boolean applyClientTint = true;

    public CustomClientButtonV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context,attrs);
    }

    public CustomClientButtonV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context,attrs);
    }

    public void setCustomSize(int customSize) {
        this.customSize = customSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }

    private void style(final Context context,final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomClientButtonV2);
            this.customSize = typedArray.getInteger(0, 0);
            this.applyClientTint = typedArray.getBoolean(1, true);
            typedArray.recycle();
        }

        this.setBackgroundResource(R.drawable.background_oval_button_v2);
        this.setTextColor(Color.WHITE);
        this.setIncludeFontPadding(false);
        // TextView and View each keep their own minimum height. Setting both makes the 52 dp floor
        // hold whichever one measurement uses.
        this.setMinHeight(Lib.converDpToPixel(context, 52));
        this.setMinimumHeight(Lib.converDpToPixel(context, 52));
        this.setAllCaps(false);

        try {
            if (Branding.clientFont != null) {
                // For example, a base size of 16 plus customSize -2 gives 14 dip.
                int finalSize = Branding.clientFont.baseFontSize + customSize;

                if (getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                    setTypeface(Branding.clientFont.fontBold);
                }
                else if (Branding.clientFont.fontNormal != null) {
                    setTypeface(Branding.clientFont.fontNormal);
                }

                // The tint is applied only inside the branding-font block, so without
                // Branding.clientFont the background keeps its drawable color even when
                // applyClientTint is true.
                if(applyClientTint == true) {
                    ViewCompat.setBackgroundTintList(
                            this, ColorStateList.valueOf(Branding.clientColor));
                }

                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalSize);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
