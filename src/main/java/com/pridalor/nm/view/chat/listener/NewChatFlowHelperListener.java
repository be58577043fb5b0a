/*
 * Declares two selection callbacks: one passes a single ChatMember with a title, the other a
 * ChatRankGroup list, a title and a rank-group flag.
 */
package com.pridalor.nm.view.chat.listener;

import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;

import java.util.ArrayList;

public interface NewChatFlowHelperListener {
    void onSelectedRep(ChatMember chatMember, String childTitle);
    void onSelectedReps(ArrayList<ChatRankGroup> chatRanks, String childTitle, boolean isRankGroup);
}
