/*
 * EditText styled in code: a dark text color, a light hint color, fixed 16 dp by 10 dp padding, an
 * optional rounded bordered background and the branding typeface and size. style runs only from
 * the attribute constructors. Unlike the button classes, it is not rerun on measure, so
 * setCustomSize applies the new size itself.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

public class CustomClientEditText extends AppCompatEditText {

    private boolean showBackground = true;
    /**
     * Offset added to the branding base size. It is read from styleable index 1, while
     * showBackground comes from index 0.
     */
    private int customSize;

    public CustomClientEditText(Context context) {
        super(context);
    }

    public CustomClientEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context,attrs);
    }

    public CustomClientEditText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context,attrs);
    }

    public void setCustomSize(int customSize) {
        this.customSize = customSize;
        // The size is applied directly here because nothing restyles this view during measure.
        if (Branding.clientFont != null) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + customSize);
        }
        requestLayout();
    }

    private void style(final Context context,final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomClientEditText);
            this.customSize = typedArray.getInteger(1, 0);
            this.showBackground = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }

        // Dp values are converted to pixels, and these paddings replace any padding given in XML.
        int horizontalPadding = Lib.converDpToPixel(context, 16);
        int verticalPadding = Lib.converDpToPixel(context, 10);

        this.setTextColor(ContextCompat.getColor(context, R.color.black2));
        this.setHintTextColor(ContextCompat.getColor(context, R.color.ltGray26));
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (showBackground) {
            this.setBackgroundResource(R.drawable.backgroud_gray_with_rounded_corners_with_border_spinner);
        }
        else{
            // Resource id 0 removes the background entirely.
            this.setBackgroundResource(0);
        }

        try {
            if (Branding.clientFont != null) {
                int finalSize = Branding.clientFont.baseFontSize + customSize;

                // A bold typeface maps to the branding bold font when one exists; otherwise the
                // normal branding font is used.
                if (getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                    setTypeface(Branding.clientFont.fontBold);
                }
                else if (Branding.clientFont.fontNormal != null) {
                    setTypeface(Branding.clientFont.fontNormal);
                }
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalSize);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }
}
