/*
 * Shows rank groups given as JSON objects, each titled with its name and member count.
 * setRankMembers copies the objects into the adapter's list and redraws every row. Rows react to
 * taps only when the adapter is built for a group and for its owner, passing their JSON object to
 * onClickGroupSelected; only then is the arrow shown.
 */
package com.pridalor.nm.view.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MembersChatListRanksAdapter extends RecyclerView.Adapter<MembersChatListRanksAdapter.ViewHolderMembersChatListRanks> {
    private Context context;
    private MembersChatListRanksAdapterListener listener;
    private ArrayList<JSONObject> mRankMembers = new ArrayList<>();
    /**
     * isOwner and isGroup are fixed at construction, so every row of one adapter gets the same
     * arrow and tap handling.
     */
    private boolean isOwner = false;
    private boolean isGroup = false;

    public MembersChatListRanksAdapter(Context context, MembersChatListRanksAdapterListener listener, boolean isOwner, boolean isGroup) {
        this.context = context;
        this.listener = listener;
        this.isOwner = isOwner;
        this.isGroup = isGroup;
    }

    /**
     * Only the contents are copied, so later changes to the caller's list object show only once it
     * is passed in again.
     */
    public void setRankMembers(ArrayList<JSONObject> mMembers) {
        this.mRankMembers.clear();
        this.mRankMembers.addAll(mMembers);

        notifyDataSetChanged();
    }

    public interface MembersChatListRanksAdapterListener {
        void onClickGroupSelected(JSONObject objRank);
    }

    @NonNull
    @Override
    public ViewHolderMembersChatListRanks onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_item_chat_rank_group, parent, false);
        return new ViewHolderMembersChatListRanks(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMembersChatListRanks holder, int position) {
        final JSONObject item = mRankMembers.get(position);
        try {
            // Reads "Name" and "Members" and shows the member count. A missing key throws, and the
            // exception is only logged below.
            String jsonTitle = item.getString("Name") + " (" + item.getJSONArray("Members").length() + ")";
            // For example, a "Name" of Sales with four entries in "Members" reads "Sales (4)".
            holder.tvChatGroupTitle.setText(jsonTitle);

            if (isGroup) {
                // The listener is called without a null check, so an owner group adapter needs a
                // non-null listener.
                if (isOwner) {
                    // arrow icon
                    holder.itemView.setOnClickListener(v -> listener.onClickGroupSelected(item));
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the arrow's space in the row even though nothing is drawn
                    // there.
                    holder.ivArrow.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.ivArrow.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mRankMembers.size();
    }

    static class ViewHolderMembersChatListRanks extends RecyclerView.ViewHolder {
        private ImageView ivChatGroupIcon;
        private TextView tvChatGroupTitle;
        private ImageView ivArrow;

        public ViewHolderMembersChatListRanks(@NonNull View itemView) {
            super(itemView);

            ivChatGroupIcon = itemView.findViewById(R.id.iv_chat_group_icon);
            tvChatGroupTitle = itemView.findViewById(R.id.tv_chat_group_title);
            ivArrow = itemView.findViewById(R.id.iv_arrow);

            // Every row starts with a tap handler that does nothing; binding replaces it only in
            // the owner group case.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
