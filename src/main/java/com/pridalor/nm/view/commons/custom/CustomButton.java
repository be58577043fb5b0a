/*
 * Button that sets its own background drawable in each constructor. The context-only constructor
 * uses a purple button shape recolored white through Lib.setGradientDrawableColor. The XML
 * constructor reads two styled attributes into a flag, then applies a small rounded background and
 * Branding.clientColor as the text color.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

public class CustomButton extends AppCompatButton {
    public CustomButton(Context context) {
        super(context);

        setBackgroundResource(R.drawable.custombuttonshapemainpurple);
        Lib.setGradientDrawableColor(this, Color.WHITE);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        int n = typedArray.getIndexCount();
        boolean isLoadMoreButton = true;
        // Only attributes actually set in XML are visited. getIndex gives each one's position in
        // the styleable: position 0 reads a boolean (false if unreadable) and position 1 forces
        // the flag off.
        for (int i = 0; i < n; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    isLoadMoreButton = typedArray.getBoolean(attr, false);
                    break;
                case 1:
                    isLoadMoreButton = false;
                    break;
            }
        }
        // A TypedArray must be recycled once it has been read; none of its values are used after
        // this.
        typedArray.recycle();

        if (isLoadMoreButton) {
            this.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

            // set client branding text color here
            this.setTextColor(Branding.clientColor);
        }
        else {
            this.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

            // set client branding text color here
            this.setTextColor(Branding.clientColor);
        }
    }
}
