/*
 * Lists history entries with their message and printable date, and offers a delete action on
 * entries marked editable. setHistoryItems copies the given entries into the adapter's own list
 * and redraws. A tap on delete hands the entry to the MemberHistoryListAdapterListener set through
 * setListener.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

public class MemberHistoryListAdapter extends RecyclerView.Adapter<MemberHistoryListAdapter.MemberHistoryViewHolder> {
    private final ArrayList<HistoryItem> historyItems = new ArrayList<>();
    /**
     * May be null; in that case editable entries still show the delete label, but no click
     * listener is attached on bind.
     */
    private MemberHistoryListAdapterListener listener;

    public void setListener(MemberHistoryListAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MemberHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_member_history, viewGroup, false);
        return new MemberHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHistoryViewHolder memberHistoryViewHolder, int i) {
        // The lookup sits outside the try, so an index outside the list throws instead of being
        // printed.
        HistoryItem historyItem = this.historyItems.get(i);
        try {
            // The action is hidden first on every bind, so a recycled row that showed delete does
            // not keep it for a non-editable entry.
            memberHistoryViewHolder.tvHistoryAction.setVisibility(View.GONE);
            memberHistoryViewHolder.tvHistoryMessage.setText(historyItem.getMessage());
            memberHistoryViewHolder.tvHistoryDate.setText(historyItem.getPrintableDate());
            // Only the value 1 marks an entry as editable; any other value leaves the action
            // hidden.
            if (historyItem.getIsEditable() == 1) {
                memberHistoryViewHolder.tvHistoryAction.setVisibility(View.VISIBLE);
                memberHistoryViewHolder.tvHistoryAction.setText(LocStringUtil.getString(memberHistoryViewHolder.itemView.getContext(), R.string.DELETE_LBL_TAG));
                if (listener != null) {
                    memberHistoryViewHolder.tvHistoryAction.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // The entry is passed as it is; removing it and calling
                            // setHistoryItems again is left to the listener.
                            listener.onDeleteHistory(historyItem);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show until this is called
     * again.
     */
    public void setHistoryItems(ArrayList<HistoryItem> historyItems) {
        this.historyItems.clear();
        this.historyItems.addAll(historyItems);
        notifyDataSetChanged();
    }

    static class MemberHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHistoryMessage;
        private final TextView tvHistoryDate;
        private final TextView tvHistoryAction;

        public MemberHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvHistoryMessage = itemView.findViewById(R.id.historyMessage);
            this.tvHistoryDate = itemView.findViewById(R.id.historyDate);
            this.tvHistoryAction = itemView.findViewById(R.id.historyAction);
        }
    }

    public interface MemberHistoryListAdapterListener {
        void onDeleteHistory(HistoryItem item);
    }

}
