/*
 * Draws a horizontal divider under each visible RecyclerView child, inset 20 dp from both padded
 * edges. It uses either the theme's list divider or the app's divider drawable. Because it draws
 * in onDrawOver and reserves no item offsets, dividers paint over item content rather than in
 * added space.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    /**
     * When false, the last visible child gets no divider; the one-argument constructor leaves it
     * false.
     */
    private boolean showLast;


    /**
     * Default divider will be used
     */
    public CustomDividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public CustomDividerItemDecoration(Context context, boolean showLast) {
        divider = ContextCompat.getDrawable(context,R.drawable.divider);
        this.showLast = showLast;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + Lib.converDpToPixel(parent.getContext(),20);
        // If 20 dp converts to 40 px, a 400 px wide list without padding gives left 40 and right
        // 360.
        final int right = parent.getWidth() - parent.getPaddingRight() + -Lib.converDpToPixel(parent.getContext(),20);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Returning at the last index skips only that child, since every earlier one is
            // already drawn.
            if(i== childCount -1 && !showLast){
                return;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
