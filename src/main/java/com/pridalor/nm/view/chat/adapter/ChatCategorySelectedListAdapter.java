/*
 * Shows a list of rank groups. Each row has the first rep's picture, the rank text and a mirrored
 * share icon, and tapping a row passes that group to the listener. setChatRankGroupList replaces
 * the whole list and redraws every row. Exceptions while binding are caught and printed, so a bad
 * group leaves its row only partly bound instead of crashing the list.
 */
package com.pridalor.nm.view.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatCategorySelectedListAdapter extends
        RecyclerView.Adapter<ChatCategorySelectedListAdapter.ViewHolderSelectedChatMember> {

    /**
     * Holds the adapter's own list of group references. setChatRankGroupList clears it and refills
     * it, so later adds or removes on the caller's list do not reach the adapter.
     */
    private final ArrayList<ChatRankGroup> rankGroups = new ArrayList<>();
    /**
     * May be null; onChatRankGroupSelected checks it before each call.
     */
    private final ChatChatRankGroupSelectedListener listener;


    public ChatCategorySelectedListAdapter(ChatChatRankGroupSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderSelectedChatMember onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_chat_member_selected, parent, false);
        return new ViewHolderSelectedChatMember(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSelectedChatMember holder, int position) {
        try {
            ChatRankGroup rankGroup = rankGroups.get(position);



            // Inner try: getReps().get(0) throws when a group has no reps. Catching it here still
            // lets the name and click handler be bound.
            try {
                // Cancel any pending load and clear the drawable first. A recycled row then never
                // shows the previous group's picture, and when the first rep has no image the icon
                // stays empty.
                Picasso.get().cancelRequest(holder.ivMemberIcon);
                holder.ivMemberIcon.setImageDrawable(null);
                if (rankGroup.getReps().get(0).getImage() != null) {
                    Picasso.get()
                        .load(rankGroup.getReps().get(0).getImage())
                        .into(holder.ivMemberIcon);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            holder.tvMemberName.setText(rankGroup.getRank().getText());

            // The close icon is reused to show the share drawable, flipped horizontally by scaleX
            // -1. Both are set on every bind because holders are recycled.
            holder.ivClose.setImageResource(R.drawable.ic_share_chat);
            holder.ivClose.setScaleX(-1);

            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    onChatRankGroupSelected(rankGroup);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onChatRankGroupSelected(ChatRankGroup rankGroup) {
        if (listener != null) {
            listener.onChatRankGroupSelected(rankGroup);
        }
    }


    @Override
    public int getItemCount() {
        return rankGroups != null ? rankGroups.size() : 0;
    }

    /**
     * The list must not be null, since addAll on null throws. The full-list refresh redraws every
     * row.
     */
    public void setChatRankGroupList(ArrayList<ChatRankGroup> chatRankGroupList) {
        rankGroups.clear();
        rankGroups.addAll(chatRankGroupList);
        notifyDataSetChanged();
    }

    static class ViewHolderSelectedChatMember extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        ImageView ivClose;
        ImageView ivMemberIcon;


        ViewHolderSelectedChatMember(@NonNull View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tv_chat_member_name);
            ivClose = itemView.findViewById(R.id.iv_close);
            ivMemberIcon = itemView.findViewById(R.id.iv_chat_member_profile);
        }
    }

    public interface ChatChatRankGroupSelectedListener {
        void onChatRankGroupSelected(ChatRankGroup member);
    }
}
