/*
 * Three callbacks: one with no arguments, one passing a MemberItem, one passing a MemberResponse.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.rest.response.MemberResponse;

public interface MemberEditFragmentListener {
    void onBack();
    void onMemberDeleted(MemberItem memberItem);
    void onMemberEdited(MemberResponse memberResponse);
}
