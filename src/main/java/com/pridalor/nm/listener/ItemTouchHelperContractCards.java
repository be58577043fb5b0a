/*
 * Callbacks that ItemMoveCallbackCards uses to report moves of settings cards, as adapter
 * positions, and when a card is picked up or released.
 */
package com.pridalor.nm.listener;

import com.pridalor.nm.view.home.cards.adapter.SettingsOptionsCardsListAdapter;

public interface ItemTouchHelperContractCards {
    void onRowMoved(int fromPosition, int toPosition);

    void onRowSelected(SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder);

    void onRowClear(SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder);

}
