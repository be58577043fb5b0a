/*
 * Image view whose icon tint is either a common black color or Branding.clientColor. The choice
 * comes from an XML flag or from setUseClientColor. style reruns on every onMeasure with null
 * attributes, so the tint follows the current flag and branding color.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomClientImageView extends AppCompatImageView {

    /**
     * Read from styleable index 0; false keeps the black tint.
     */
    private boolean useClientColor = false;

    public CustomClientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context,attrs);
    }

    public CustomClientImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }

    public void setUseClientColor(boolean useClientColor) {
        // requestLayout triggers onMeasure, which reruns style and applies the new tint.
        this.useClientColor = useClientColor;
        requestLayout();
    }

    private void style(final Context context,final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomClientImageView);
            this.useClientColor = typedArray.getBoolean(0,false);
            typedArray.recycle();
        }

        try {
            int color = ContextCompat.getColor(context, R.color.black_common);
            // Here the branding color is skipped only when it equals -100. The fallback stays the
            // black color resolved just above.
            if (useClientColor && Branding.clientColor != -100) {
                color = Branding.clientColor;
            }

            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }
}
