/*
 * Draws a horizontal divider under each attached RecyclerView child, on top of the item content,
 * inset 20dp inside the list's side padding. The drawable comes from the theme's listDivider or
 * from R.drawable.divider, depending on the constructor. The last child gets a divider only when
 * showLast is true.
 */
package com.pridalor.nm.view.threewaycall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

public class ThreeWayDividerItemDecoration extends RecyclerView.ItemDecoration {
	
	private static final int[] ATTRS = new int[] {
		android.R.attr.listDivider
	};
	private final Drawable divider;

	private boolean showLast = false;


	public ThreeWayDividerItemDecoration(Context context) {
		// The theme constructor uses android:listDivider and leaves showLast false, so it never
		// draws under the last child.
		TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
		divider = typedArray.getDrawable(0);
		typedArray.recycle();
	}

	public ThreeWayDividerItemDecoration(Context context, boolean showLast) {
		// This constructor uses the app's divider drawable and lets the caller choose whether the
		// last child gets one.
		divider = ContextCompat.getDrawable(context, R.drawable.divider);
		this.showLast = showLast;
	}
	
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		
		// Example: on a 1080px-wide list with no padding, if 20dp converts to 60px, then left is
		// 60 and right is 1020.
		int left = parent.getPaddingLeft() + Lib.converDpToPixel(parent.getContext(), 20);
		int right = parent.getWidth() - (parent.getPaddingRight() + Lib.converDpToPixel(parent.getContext(), 20));
		int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are visited, so rows that are not
        // laid out get no divider.
        for (int i = 0; i < childCount; i++) {

			// Skip the divider under the last child unless requested
			if( i == childCount - 1 && !showLast) return;

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
		
			divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
