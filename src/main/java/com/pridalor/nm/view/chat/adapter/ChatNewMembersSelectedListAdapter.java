/*
 * Shows the chat members picked so far as removable rows, each with a photo, a name and a close
 * button. setMemberList replaces the whole contents of the adapter's own list and redraws every
 * row. Tapping a row's close button removes that member from the list, updates the rows in place
 * and then reports the member through onMemberUnSelected, so the owner can clear its own
 * selection.
 */
package com.pridalor.nm.view.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatNewMembersSelectedListAdapter extends RecyclerView.Adapter<ChatNewMembersSelectedListAdapter.ViewHolderSelectedChatMember> {
    /**
     * The adapter owns this list: setMemberList copies into it rather than keeping the caller's
     * list, so removals here do not change the caller's list object.
     */
    private final ArrayList<ChatMember> membersSelected = new ArrayList<>();
    private FragmentActivity activity;
    private final ChatNewMembersSelectedListAdapterListener listener;

    public ChatNewMembersSelectedListAdapter(FragmentActivity activity, ChatNewMembersSelectedListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderSelectedChatMember onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_item_chat_member_selected, parent, false);
        return new ViewHolderSelectedChatMember(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSelectedChatMember holder, int position) {
        // A failure while binding is only printed, so the rest of that row stays unbound.
        try {
            final ChatMember chatMember = membersSelected.get(position);
            if (chatMember.getImage() != null) {
                Picasso.get().load(chatMember.getImage()).into(holder.ivMemberIcon);
            } else {
                // Rows are recycled, so a member without an image must cancel any pending load and
                // clear the view; otherwise the previous member's photo could still appear.
                Picasso.get().cancelRequest(holder.ivMemberIcon);
                holder.ivMemberIcon.setImageDrawable(null);
            }
            // A null name part is left out, so a member with only a first name reads "<first>".
            String firstName = chatMember.getFirstName() != null ? chatMember.getFirstName() : "";
            String lastName = chatMember.getLastName() != null ? chatMember.getLastName() : "";
            String fullName = String.format("%s %s", firstName, lastName).trim();
            holder.tvMemberName.setText(fullName);
            holder.ivClose.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    onRemoveMember(chatMember, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRemoveMember(ChatMember member, int position) {
        // Removes by the index captured when the row was bound. Only setMemberList otherwise
        // changes the list, and it redraws every row, so that index stays current.
        membersSelected.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed index on, so their close buttons capture the new
        // indexes. For example, removing index 1 of four rows makes the old row 2 rebind as 1.
        notifyItemRangeChanged(position, getItemCount());
        // The listener is told only after the row is gone; a null listener just skips the report.
        if (this.listener != null) {
            this.listener.onMemberUnSelected(member);
        }
    }

    @Override
    public int getItemCount() {
        return membersSelected != null ? membersSelected.size() : 0;
    }

    public void setMemberList(ArrayList<ChatMember> membersSelected) {
        this.membersSelected.clear();
        this.membersSelected.addAll(membersSelected);
        notifyDataSetChanged();
    }

    public interface ChatNewMembersSelectedListAdapterListener {
        void onMemberUnSelected(ChatMember member);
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
}
