/*
 * Callbacks that ItemMoveCallback uses to report moves, pick-ups and releases of
 * MediaItemDragAdapter rows.
 */
package com.pridalor.nm.listener;

import com.pridalor.nm.view.selfie.adapter.MediaItemDragAdapter;

public interface ItemTouchHelperContract {
    void onRowMoved(int fromPosition, int toPosition);

    void onRowSelected(MediaItemDragAdapter.MyViewHolder myViewHolder);

    void onRowClear(MediaItemDragAdapter.MyViewHolder myViewHolder);

}
