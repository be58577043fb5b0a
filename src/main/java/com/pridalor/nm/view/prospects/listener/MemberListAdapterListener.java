/*
 * Single callback that passes a MemberItem, its row index and a MemberActions value.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.view.prospects.MemberActions;

public interface MemberListAdapterListener {
    void onMember (MemberItem memberItem, int row, MemberActions actions);
}
