package com.pridalor.nm.view.commons.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.helper.Lib;

/**
 * Spacing for horizontal media rows: a margin after every item and, unless turned off, before the
 * first one too.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private static final int MARGIN_DP = 10;

    private final int margin;
    private final boolean marginBeforeFirst;

    public MarginItemDecoration(FragmentActivity activity) {
        this(activity, true);
    }

    public MarginItemDecoration(FragmentActivity activity, boolean marginBeforeFirst) {
        this.margin = Lib.converDpToPixel(activity, MARGIN_DP);
        this.marginBeforeFirst = marginBeforeFirst;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0 && marginBeforeFirst) {
            outRect.left = margin;
        }
        outRect.right = margin;
    }
}
