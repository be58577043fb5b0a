/*
 * Oval button with white text whose typeface and size come from Branding.clientFont. style runs
 * from each constructor with the XML attributes and again with null attributes on every onMeasure,
 * so the branding font and size are reapplied on every measure pass. The text size in dip is
 * baseFontSize plus customSize; for example, base 14 plus customSize 2 gives 16.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomClientButton extends AppCompatButton {

    /**
     * Offset added to the branding base size. It is read from styleable index 0 and defaults to 0.
     */
    private int customSize;

    public CustomClientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context,attrs);
    }

    public CustomClientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context,attrs);
    }

    /**
     * requestLayout leads to onMeasure, which reruns style with the new offset.
     */
    public void setCustomSize(int customSize) {
        this.customSize = customSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // attrs is null here, so customSize keeps its current value instead of being reread from
        // XML.
        style(getContext(), null);
    }

    private void style(final Context context,final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomClientButton);
            this.customSize = typedArray.getInteger(0, 0);
            typedArray.recycle();
        }

        this.setBackgroundResource(R.drawable.background_oval_button);
        this.setTextColor(Color.WHITE);
        this.setIncludeFontPadding(false);

        try {
            if (Branding.clientFont != null) {
                int finalSize = Branding.clientFont.baseFontSize + customSize;

                // A bold typeface picks the branding bold font when one exists; otherwise the
                // normal branding font is used if present.
                if (getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                    setTypeface(Branding.clientFont.fontBold);
                }
                else if (Branding.clientFont.fontNormal != null) {
                    setTypeface(Branding.clientFont.fontNormal);
                }
                // The size is only set when a branding font exists; otherwise the size from XML or
                // the theme stays.
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalSize);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
