/*
 * Shows the members of a chat from raw JSONObjects, with each row showing "FirstName LastName" and
 * a profile picture. insertMemberList replaces all entries and redraws. A missing name key throws
 * a JSONException, which is caught and printed; that row then keeps whatever text and image its
 * recycled view last had.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListMemberSettingsAdapter extends RecyclerView.Adapter<ChatListMemberSettingsAdapter.MembersHolder> {

    /**
     * Filled only by insertMemberList, which copies the given references after clearing.
     */
    private final ArrayList<JSONObject> memberList;

    public ChatListMemberSettingsAdapter() {
        memberList = new ArrayList<>();
    }

    public void insertMemberList(ArrayList<JSONObject> list) {
        memberList.clear();
        memberList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MembersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_chat_rank_group, parent, false);
        return new MembersHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MembersHolder holder, int position) {
        // This lookup is outside the try, so only JSON reads are guarded here.
        JSONObject jsonMember = memberList.get(position);

        try {
            // Example: {"FirstName":"Ana","LastName":"Li"} gives "Ana Li". If either key is
            // absent, getString throws and the picture step below is skipped.
            String member = jsonMember.getString("FirstName") + " " + jsonMember.getString("LastName");
            holder.tvChatGroupTitle.setText(member);

            //set member profile picture on chat list
            boolean hasProfilePicture = jsonMember.has("ProfilePicture") &&
                    !jsonMember.isNull("ProfilePicture");

            // The key must be present and not JSON null; otherwise the default group icon is used.
            // The same icon also serves as placeholder and as the error image.
            if (hasProfilePicture) {
                Picasso.get()
                        .load(jsonMember.getString("ProfilePicture"))
                        .placeholder(R.drawable.ic_multiple_chat_icon)
                        .error(R.drawable.ic_multiple_chat_icon)
                        .into(holder.ivChatGroupIcon);
            } else {
                // Loading the drawable through Picasso, rather than setting it directly, replaces
                // any URL request still pending on this recycled view.
                Picasso.get()
                        .load(R.drawable.ic_multiple_chat_icon)
                        .error(R.drawable.ic_multiple_chat_icon)
                        .into(holder.ivChatGroupIcon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    static class MembersHolder extends RecyclerView.ViewHolder {

        ImageView ivChatGroupIcon;
        TextView tvChatGroupTitle;

        public MembersHolder(@NonNull View itemView) {
            super(itemView);

            ivChatGroupIcon = itemView.findViewById(R.id.iv_chat_group_icon);
            tvChatGroupTitle = itemView.findViewById(R.id.tv_chat_group_title);
        }
    }
}
