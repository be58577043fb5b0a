/*
 * Shows a list of option strings as buttons, one per row, and reports a tap to the
 * CallOrTextListener with the tapped text and its row index. The adapter keeps the caller's list
 * itself rather than a copy. Buttons use Branding.clientColor as their text color when one is set.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.view.prospects.listener.CallOrTextListener;

import java.util.ArrayList;

public class CallOrTextAdapter extends RecyclerView.Adapter<CallOrTextAdapter.ViewHolderCallOrTextAdapter> {
    private ArrayList<String> listOptions = new ArrayList<>();
    private final CallOrTextListener listener;

    public CallOrTextAdapter(ArrayList<String> listOptions, CallOrTextListener listener) {
        this.listOptions = listOptions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolderCallOrTextAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderCallOrTextAdapter(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_options_send, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCallOrTextAdapter holder, int position) {
        String item = listOptions.get(position);
        holder.button.setText(item);
        // -1 is treated as no client color, which leaves the layout's own text color.
        if (Branding.clientColor != -1)
            holder.button.setTextColor(Branding.clientColor);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured when the row was bound; it is not read again when
                // the click happens.
                listener.selectedItem(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listOptions.size();
    }

    static class ViewHolderCallOrTextAdapter extends RecyclerView.ViewHolder {
        MaterialButton button;

        public ViewHolderCallOrTextAdapter(@NonNull View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.btn_phone_email);
        }
    }


}
