/*
 * Four callbacks for an implementer: two carry no data, one passes a deleted MemberItem, one
 * passes updated CustomTags.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.rest.response.CustomTags;

public interface HandlerDetailEditMemberFragmentListener {
    void onBack();
    void updateList();
    void onMemberDeleted(MemberItem memberItem);
    void onCustomTagsUpdated(CustomTags customTags);
}
