/*
 * Switch whose track is colored by checked state: Branding.clientColor when checked (or a fixed
 * hex color when the branding color is -1) and the same fixed color when unchecked. style sets the
 * custom track and thumb drawables on construction and on every onMeasure, and clears the
 * background and minimum sizes. The setChecked override recolors the track as soon as the state
 * changes, without waiting for a measure pass.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomClientSwitch extends SwitchCompat {

    public CustomClientSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public CustomClientSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        int trackColor = Color.parseColor("#182133");
        if (Branding.clientColor != -1) {
            trackColor = Branding.clientColor;
        }

        // The track resource is reset before filtering, so the color filter goes onto a freshly
        // loaded track drawable.
        setTrackResource(R.drawable.custom_switch_track);
        if (isChecked()) {
            getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
        }
        else {
            getTrackDrawable().setColorFilter(Color.parseColor("#182133"), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }

    private void style(Context context, AttributeSet attrs) {
        try {
            // The same fixed color is the fallback for the checked state and the constant
            // unchecked color, so with no branding color both states look alike.
            int trackColor = Color.parseColor("#182133");
            if (Branding.clientColor != -1) {
                trackColor = Branding.clientColor;
            }

            setTrackResource(R.drawable.custom_switch_track);
            setThumbResource(R.drawable.custom_switch_thumb);
            if (isChecked()) {
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
            }
            else {
                getTrackDrawable().setColorFilter(Color.parseColor("#182133"), PorterDuff.Mode.SRC_IN);
            }
            // Clearing the background and all minimum sizes lets the switch measure to its track
            // and thumb drawables alone.
            setBackground(null);
            setMinHeight(0);
            setMinWidth(0);
            setMinimumHeight(0);
            setMinimumWidth(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
