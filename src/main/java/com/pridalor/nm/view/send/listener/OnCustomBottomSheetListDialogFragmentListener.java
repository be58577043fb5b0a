/*
 * Two callbacks: one receives a LazyModel, the other a clicked MemberSendItem.
 */
package com.pridalor.nm.view.send.listener;

import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberSendItem;

public interface OnCustomBottomSheetListDialogFragmentListener {

    void onFilter(LazyModel lazyModel);

    void onItemClicked(MemberSendItem item);
}
