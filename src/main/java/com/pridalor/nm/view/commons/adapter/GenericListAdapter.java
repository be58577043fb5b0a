/*
 * Shows a list of strings in a RecyclerView, one text row per entry, and reports taps to a
 * listener with the string and its index. The list is stored as given rather than copied, so its
 * size at each getItemCount call sets the row count.
 */
package com.pridalor.nm.view.commons.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;

import java.util.ArrayList;

public class GenericListAdapter extends RecyclerView.Adapter<GenericListAdapter.ViewHolderServersList> {
    private final ArrayList<String> stringArr;
    private final GenericListListener listener;

    /**
     * Receives the tapped row's string and its adapter position.
     */
    public interface GenericListListener {
        void onOptionSelected(String option, int position);
    }

    public GenericListAdapter(ArrayList<String> stringArr, GenericListListener listener) {
        this.stringArr = stringArr;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderServersList onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ViewHolderServersList(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_list, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderServersList holder, final int position) {
        holder.tvServersName.setText(stringArr.get(position));
        // The click reports the position this row was bound at, and reads the string from the list
        // at click time.
        holder.ctLayoutMain.setOnClickListener(v -> listener.onOptionSelected(stringArr.get(position), position));
    }

    @Override
    public int getItemCount() {
        return stringArr.size();
    }

    /**
     * Looks up the row's label and its clickable container once for each inflated row.
     */
    static class ViewHolderServersList extends RecyclerView.ViewHolder {
        TextView tvServersName;
        View ctLayoutMain;

        public ViewHolderServersList(@NonNull View v) {
            super(v);
            tvServersName = v.findViewById(R.id.text_servers_list);
            ctLayoutMain = v.findViewById(R.id.layout_versions_list);
        }
    }
}
