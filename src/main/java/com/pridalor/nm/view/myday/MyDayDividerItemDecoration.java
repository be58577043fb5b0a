/*
 * Draws a horizontal divider under each visible child of a RecyclerView, over the items, inset
 * 20dp on both sides beyond the list's padding. One constructor takes the theme's listDivider and
 * never draws under the last child; the other uses R.drawable.divider and lets the caller choose.
 */
package com.pridalor.nm.view.myday;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

public class MyDayDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    private boolean showLast;

    /**
     * showLast stays false here, so the last visible child gets no divider.
     */
    public MyDayDividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read.
        styledAttributes.recycle();
    }

    public MyDayDividerItemDecoration(Context context, boolean showLast) {
        divider = ContextCompat.getDrawable(context, R.drawable.divider);
        this.showLast = showLast;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getPaddingLeft() + Lib.converDpToPixel(parent.getContext(), 20);
        final int right = parent.getWidth() - parent.getPaddingRight() - Lib.converDpToPixel(parent.getContext(), 20);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // When showLast is false, the loop stops at the last visible child; with five
            // children, four dividers are drawn.
            if (i == childCount - 1 && !showLast) {
                return;
            }
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
