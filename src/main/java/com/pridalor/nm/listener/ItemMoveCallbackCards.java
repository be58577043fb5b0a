/*
 * Supplies drag reordering for the settings card list: vertical moves only, no swipe and no
 * long-press start, so a drag must be started in code through startDrag. Moves are reported as a
 * pair of adapter positions, and pick-up and release of a SettingsOptionsCardsListViewHolder are
 * reported to the ItemTouchHelperContractCards implementation, which applies them to its rows.
 */
package com.pridalor.nm.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.view.home.cards.adapter.SettingsOptionsCardsListAdapter;

public class ItemMoveCallbackCards extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContractCards mAdapter;

    public ItemMoveCallbackCards(ItemTouchHelperContractCards adapter) {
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
        // The row's current and target adapter positions are passed on unchanged. Returning true
        // tells ItemTouchHelper that the move is done, so it keeps calling onMove as the card
        // passes more rows.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press is off, so a card is picked up only when code calls startDrag on the
        // ItemTouchHelper.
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
        // The nested if has no braces, so the holder check is skipped when the state goes back to
        // idle; a holder of any other type is ignored.
        if (actionById != ItemTouchHelper.ACTION_STATE_IDLE)
            if( myViewHolder instanceof SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder)
            {
                SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder1 = (SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) myViewHolder;
                mAdapter.onRowSelected(myViewHolder1);
            }
        super.onSelectedChanged(myViewHolder, actionById);
    }

    @Override
    public void clearView( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called once the dragged card has been dropped and its view reset; the contract can then
        // restore the card's normal look.
        if(viewHolder instanceof SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) {
            SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder = (SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }



}
