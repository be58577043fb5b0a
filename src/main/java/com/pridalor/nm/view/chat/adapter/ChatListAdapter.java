package com.pridalor.nm.view.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Lists group channels. The shown list can be narrowed by filterList and restored from the full
 * copy.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolderChat> {

    private final ArrayList<GroupChannel> groupChatList = new ArrayList<>();
    /**
     * This holds the last full list passed to setChatList. filterList always rebuilds the shown
     * list from it.
     */
    private final ArrayList<GroupChannel> copyGroupChatList = new ArrayList<>();
    private final ChatListAdapterListener listener;
    /**
     * This is set only by the two-argument setChatList. When true, cover images are loaded through
     * Lib.loadImage instead of Picasso. It stays in effect until the next two-argument call.
     */
    private boolean forceLoad = false;

    public ChatListAdapter(ChatListAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderChat onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_chat, parent, false);
        return new ViewHolderChat(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderChat holder, int position) {
        try {
            GroupChannel groupChannel = groupChatList.get(position);
            holder.tvChatName.setText(groupChannel.getName());

            // Super groups always show the channel name and cover, never a member.
            if (groupChannel.isSuper()) {
                //this is a super group chat

                if (!groupChannel.getCoverUrl().isEmpty()) {
                    if (forceLoad) {
                        Lib.loadImage(holder.ivChatIcon, groupChannel.getCoverUrl(), true);
                    } else {
                        Picasso.get()
                                .load(groupChannel.getCoverUrl())
                                .placeholder(R.drawable.ic_multiple_chat_icon)
                                .error(R.drawable.ic_multiple_chat_icon)
                                .into(holder.ivChatIcon);
                    }
                } else {
                    // The fallback also goes through Picasso, so the new request replaces any URL
                    // load still pending for this recycled view.
                    Picasso.get()
                            .load(R.drawable.ic_multiple_chat_icon)
                            .error(R.drawable.ic_multiple_chat_icon)
                            .into(holder.ivChatIcon);
                }

            } else {
                //this is not a super group; show the first member other than the logged-in user

                Member c = null;

                // This picks the first member whose id differs from Globals.loginId. If every
                // member is the logged-in user, c stays null and the row uses the channel name and
                // cover.
                if (groupChannel.getMembers().size() > 0) {
                    for (Member member : groupChannel.getMembers()) {
                        if (!member.getUserId().equals(Globals.loginId)) {
                            c = member;
                            break;
                        }
                    }
                }

                // Channels whose URL contains "private_announcement_chat" keep the channel name
                // and cover even when another member exists.
                if (!groupChannel.getUrl().contains("private_announcement_chat") && c != null) {
                    holder.tvChatName.setText(c.getNickname());

                    if (c.getProfileUrl() != null && !c.getProfileUrl().isEmpty()) {
                        Picasso.get()
                                .load(c.getProfileUrl())
                                .placeholder(R.drawable.ic_multiple_chat_icon)
                                .error(R.drawable.ic_multiple_chat_icon)
                                .into(holder.ivChatIcon);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ic_multiple_chat_icon)
                                .error(R.drawable.ic_multiple_chat_icon)
                                .into(holder.ivChatIcon);
                    }
                } else {
                    if (!groupChannel.getCoverUrl().isEmpty()) {

                        if (forceLoad) {
                            Lib.loadImage(holder.ivChatIcon, groupChannel.getCoverUrl(), true);
                        } else {
                            Picasso.get()
                                    .load(groupChannel.getCoverUrl())
                                    .placeholder(R.drawable.ic_multiple_chat_icon)
                                    .error(R.drawable.ic_multiple_chat_icon)
                                    .into(holder.ivChatIcon);
                        }
                    } else {
                        Picasso.get()
                                .load(R.drawable.ic_multiple_chat_icon)
                                .error(R.drawable.ic_multiple_chat_icon)
                                .into(holder.ivChatIcon);
                    }
                }
            }

            // INVISIBLE keeps the icon's space, so the row layout does not shift between read and
            // unread.
            if (groupChannel.getUnreadMessageCount() > 0) {
                holder.ivChatStatusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ivChatStatusIcon.setVisibility(View.INVISIBLE);
            }

            // A failure while reading the last message stays inside this block, so the click
            // listener below is still set.
            try {
                if (groupChannel.getLastMessage() != null &&
                        groupChannel.getLastMessage().getMessage() != null &&
                        !groupChannel.getLastMessage().getMessage().trim().isEmpty()) {
                    holder.tvChatContent.setText(groupChannel.getLastMessage().getMessage().trim());
                    holder.tvChatContent.setVisibility(View.VISIBLE);

                    //time
                    long createdAt = groupChannel.getLastMessage().getCreatedAt();
                    // A timestamp of zero or less leaves tvChatDate as it was.
                    if (createdAt > 0) {
                        // PrettyTime renders the time relative to now. For example, a message
                        // created five minutes ago shows as "5 minutes ago".
                        PrettyTime prettyTime = new PrettyTime();
                        holder.tvChatDate.setText(prettyTime.format(new Date(createdAt)));
                    }
                } else {
                    holder.tvChatContent.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The channel URL is reported rather than the position, so the right channel is
            // reported while a filter is active.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChatSelected(groupChannel.getUrl());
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

    /**
     * This leaves forceLoad at its current value.
     */
    public void setChatList(List<GroupChannel> chatList) {
        groupChatList.clear();
        groupChatList.addAll(chatList);

        copyGroupChatList.clear();
        copyGroupChatList.addAll(chatList);

        notifyDataSetChanged();
    }

    public void setChatList(List<GroupChannel> chatList, boolean forceLoad) {
        groupChatList.clear();
        groupChatList.addAll(chatList);

        this.forceLoad = forceLoad;

        copyGroupChatList.clear();
        copyGroupChatList.addAll(chatList);

        notifyDataSetChanged();
    }

    /**
     * An empty keyword restores the full list. Otherwise the match is a case-insensitive substring
     * test on the channel name for both super and other channels: "sales" matches "Team Sales". A
     * null keyword throws.
     */
    public void filterList(String keyword) {
        groupChatList.clear();

        if (keyword.isEmpty()) {
            groupChatList.addAll(copyGroupChatList);
        } else {
            keyword = keyword.toLowerCase();
            for (GroupChannel groupChannel : copyGroupChatList) {
                if (groupChannel.isSuper()) {
                    if (groupChannel.getName().toLowerCase().contains(keyword)) {
                        groupChatList.add(groupChannel);
                    }
                } else {
                    if (groupChannel.getName().toLowerCase().contains(keyword)) {
                        groupChatList.add(groupChannel);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    static class ViewHolderChat extends RecyclerView.ViewHolder {

        ImageView ivChatIcon;
        ImageView ivChatStatusIcon;
        ImageView ivArrowIcon;
        TextView tvChatName;
        TextView tvChatContent;
        TextView tvChatDate;

        ViewHolderChat(@NonNull View itemView) {
            super(itemView);

            ivChatIcon = itemView.findViewById(R.id.iv_chat_icon);
            ivChatStatusIcon = itemView.findViewById(R.id.iv_icon_status);
            ivArrowIcon = itemView.findViewById(R.id.iv_arrow);
            tvChatName = itemView.findViewById(R.id.tv_chat_title);
            tvChatContent = itemView.findViewById(R.id.tv_chat_content);
            tvChatDate = itemView.findViewById(R.id.tv_chat_date);
        }
    }

    public interface ChatListAdapterListener {
        void onChatSelected(String channelUrl);
    }
}
