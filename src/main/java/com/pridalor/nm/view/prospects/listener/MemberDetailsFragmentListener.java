/*
 * Four callbacks: two take no arguments, one hands over a MemberResponse and one hands over
 * updated CustomTags.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.rest.response.CustomTags;
import com.pridalor.nm.model.rest.response.MemberResponse;

public interface MemberDetailsFragmentListener {
    void onBack();
    void onNotifyChanges();
    void onMemberEdit(MemberResponse memberResponse);
    void onCustomTagsUpdated(CustomTags customTags);
}
