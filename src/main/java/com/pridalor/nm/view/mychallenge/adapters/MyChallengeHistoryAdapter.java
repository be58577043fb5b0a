/*
 * Lists challenge history entries, one row each, showing the raw message and a date formatted for
 * local display. setList replaces the whole list with a copy and redraws every row.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class MyChallengeHistoryAdapter extends RecyclerView.Adapter<MyChallengeHistoryAdapter.CustomViewHolder> {

    private final ArrayList<HistoryItem> list = new ArrayList<>();

    @Override
    public MyChallengeHistoryAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_challenge_history_tab, parent, false);
        return new MyChallengeHistoryAdapter.CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyChallengeHistoryAdapter.CustomViewHolder holder, int position) {
        // If a bind fails, for example while formatting the date, the error is printed and
        // swallowed. A date that cannot be formatted is left blank.
        try {
            // An out-of-range position also lands in the catch below, leaving the row as it was
            // before.
            HistoryItem challenge = list.get(position);
            holder.tvDescription.setText(challenge.getRawMessage());
            // Clearing the date first means a recycled row never shows the previous entry's date
            // if formatting fails.
            holder.tvDate.setText("");
            holder.tvDate.setText(Lib.DateTimeStringToLocalPrintable5(challenge.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the entries, so later changes to the caller's list have no effect until setList is
     * called again.
     */
    public void setList(List<HistoryItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDescription, tvDate;

        CustomViewHolder(View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tv_history_description);
            tvDate = itemView.findViewById(R.id.tv_history_date);
        }
    }

}
