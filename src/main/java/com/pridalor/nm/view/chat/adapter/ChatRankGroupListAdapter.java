/*
 * Lists rank groups as rows and lets the user narrow them with a text query. setChatList stores
 * the given groups twice: groupChatList is what the rows show, and groupChatListCopy is the full
 * set that filter rebuilds from, so a search can be widened again without reloading. Tapping a row
 * passes its group to onChatRankGroupSelected. When showTotal is on, each title carries its member
 * count and an arrow is shown.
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
import com.pridalor.nm.model.ChatRankGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatRankGroupListAdapter extends RecyclerView.Adapter<ChatRankGroupListAdapter.ViewHolderChat> {
    private final ArrayList<ChatRankGroup> groupChatList = new ArrayList<>();
    private final ArrayList<ChatRankGroup> groupChatListCopy = new ArrayList<>();
    private final ChatRankGroupListAdapterListener listener;
    /**
     * Defaults to true; only the two-argument constructor can turn the count and the arrow off.
     */
    private boolean showTotal = true;

    public ChatRankGroupListAdapter(ChatRankGroupListAdapterListener listener) {
        this.listener = listener;
    }

    public ChatRankGroupListAdapter(ChatRankGroupListAdapterListener listener, boolean showTotal) {
        this.listener = listener;
        this.showTotal = showTotal;
    }

    @NonNull
    @Override
    public ViewHolderChat onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_item_chat_rank_group, parent, false);
        return new ViewHolderChat(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderChat holder, int position) {
        try {
            final ChatRankGroup item = groupChatList.get(position);
            // The count is the size of the group's reps list, so a group titled Gold with three
            // reps is shown as "Gold (3)".
            String totalMembers = String.valueOf(item.getReps().size());
            String nameRank = item.getRank().getText();
            if (showTotal) {
                nameRank = nameRank + " (" + totalMembers + ")";
                holder.ivArrowIcon.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the arrow takes no space in the row.
                holder.ivArrowIcon.setVisibility(View.GONE);
            }
            holder.tvChatName.setText(nameRank);

            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onChatRankGroupSelected(item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return groupChatList.size();
    }

    public void setChatList(List<ChatRankGroup> chatList) {
        this.groupChatList.clear();
        this.groupChatList.addAll(chatList);

        this.groupChatListCopy.clear();
        this.groupChatListCopy.addAll(chatList);

        notifyDataSetChanged();
    }

    /**
     * Matches a case-insensitive substring of the rank text and always starts from the full copy,
     * so queries don't narrow each other: "ol" after "go" still finds "Gold". Empty text restores
     * every group, and text must not be null. Until setChatList is called the copy is empty, so no
     * query shows anything.
     */
    public void filter(String text) {
        groupChatList.clear();
        if (text.isEmpty()) {
            groupChatList.addAll(groupChatListCopy);
        } else {
            text = text.toLowerCase();
            for (ChatRankGroup item : groupChatListCopy) {
                if (item.getRank().getText().toLowerCase().contains(text)) {
                    groupChatList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface ChatRankGroupListAdapterListener {
        void onChatRankGroupSelected(ChatRankGroup chatRankGroup);
    }

    static class ViewHolderChat extends RecyclerView.ViewHolder {
        ImageView ivChatIcon;
        ImageView ivArrowIcon;
        TextView tvChatName;

        ViewHolderChat(@NonNull View itemView) {
            super(itemView);

            ivChatIcon = itemView.findViewById(R.id.iv_chat_group_icon);
            ivArrowIcon = itemView.findViewById(R.id.iv_arrow);
            tvChatName = itemView.findViewById(R.id.tv_chat_group_title);
        }
    }
}
