/*
 * Lists chat statuses, each with a color swatch tinted in its status color, a name, and a
 * checkmark box shown only for selected ones. Selection is held in each StatusChatItem, and the
 * adapter never changes it: it only reports the tapped index through Selectedoption. A tap
 * therefore shows up only once the caller updates the items and passes them back through
 * setListChatStatus, which redraws every row.
 */
package com.pridalor.nm.view.chat.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.StatusChatItem;

import java.util.ArrayList;

public class StatusChatListAdapter extends RecyclerView.Adapter<StatusChatListAdapter.StatusChatListAdapterHolder> {
    private final FragmentActivity activity;
    private final ArrayList<StatusChatItem> listChatStatus = new ArrayList<>();
    private final StatusChatListAdapterListener listener;

    public StatusChatListAdapter(FragmentActivity activity, StatusChatListAdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setListChatStatus(ArrayList<StatusChatItem> statusList) {
        listChatStatus.clear();
        listChatStatus.addAll(statusList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StatusChatListAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_status_chat_selected, parent, false);
        return new StatusChatListAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusChatListAdapterHolder holder, int position) {
        final StatusChatItem item = listChatStatus.get(position);

        // When an item is selected, its check box is filled with the item's own status color, gets
        // 2dp corners and shows a checkmark.
        if (item.isSelected()) {
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(item.getColorStatus());
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(Lib.converDpToPixel(activity, 2));
            holder.ivCheckStatusChat.setBackground(drawable);

            holder.ivCheckStatusChat.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_active_checkmark));
            holder.ivCheckStatusChat.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the box's space in the row whether or not it is
            // selected.
            holder.ivCheckStatusChat.setVisibility(View.INVISIBLE);
        }

        // The swatch is tinted on every row, selected or not.
        holder.ivColorStatus.setImageTintList(ColorStateList.valueOf(item.getColorStatus()));

        holder.tvStatusName.setText(item.getName());
        // The index is the one from bind time. It stays current because the list changes only
        // through setListChatStatus, which rebinds every row. The listener is called without a
        // null check.
        holder.lCheckStatusUser.setOnClickListener(view ->
                listener.Selectedoption(position));
    }

    @Override
    public int getItemCount() {
        return listChatStatus.size();
    }

    public interface StatusChatListAdapterListener {
        void Selectedoption(int pos);
    }

    static class StatusChatListAdapterHolder extends RecyclerView.ViewHolder {
        private final TextView tvStatusName;
        private final ImageView ivColorStatus, ivCheckStatusChat;
        private final View lCheckStatusUser;

        public StatusChatListAdapterHolder(@NonNull View itemView) {
            super(itemView);

            tvStatusName = itemView.findViewById(R.id.tv_status_name);
            ivColorStatus = itemView.findViewById(R.id.iv_color_status);
            ivCheckStatusChat = itemView.findViewById(R.id.iv_check_status_chat);
            lCheckStatusUser = itemView.findViewById(R.id.layout_check_status_user);
        }
    }
}
