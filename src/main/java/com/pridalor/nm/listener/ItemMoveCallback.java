/*
 * Drives drag reordering of MediaItemDragAdapter rows for an ItemTouchHelper. Rows may move only
 * up and down, swiping is off, and long press does not start a drag, so a drag begins only when
 * code calls startDrag on the helper. Each move, pick-up and release of a MyViewHolder is
 * forwarded to the ItemTouchHelperContract.
 */
package com.pridalor.nm.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.view.selfie.adapter.MediaItemDragAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove( @NonNull RecyclerView recyclerView,    @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Receives adapter positions as they are at the time of the move. Returning true makes
        // ItemTouchHelper treat the swap as done, and it calls this again each time the row passes
        // another.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped( @NonNull RecyclerView.ViewHolder viewHolder, int i) {}

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder myViewHolder, int actionById) {
        // The type check runs only while a drag is active. When the state returns to idle,
        // ItemTouchHelper passes a null holder, so only the base call runs.
        if (actionById != ItemTouchHelper.ACTION_STATE_IDLE)
        if( myViewHolder instanceof MediaItemDragAdapter.MyViewHolder)
        {
            MediaItemDragAdapter.MyViewHolder myViewHolder1 = (MediaItemDragAdapter.MyViewHolder) myViewHolder;
            mAdapter.onRowSelected(myViewHolder1);
        }
        super.onSelectedChanged(myViewHolder, actionById);
    }

    @Override
    public void clearView( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the dragged row is released and its view is restored, letting the contract
        // undo whatever onRowSelected changed on that holder.
        if(viewHolder instanceof MediaItemDragAdapter.MyViewHolder) {
            MediaItemDragAdapter.MyViewHolder myViewHolder = (MediaItemDragAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowClear(myViewHolder);
        }
    }



}
