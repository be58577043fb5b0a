/*
 * Single callback that hands one MemberItem to its implementer.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;

public interface MemberAddListener {
    void onMemberAdd(MemberItem  memberItem);
}
