/*
 * Shows each phone number or email value as a button, tinted with the client color when one is
 * set. A tap reports the item to PhoneOrEmailListener, and the divider is hidden after the last
 * row. The list is held by reference, so changes the caller makes to it show up in getItemCount,
 * but the caller must notify the adapter.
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
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.view.prospects.listener.PhoneOrEmailListener;

import java.util.ArrayList;

public class PhoneOrEmailAdapter extends RecyclerView.Adapter<PhoneOrEmailAdapter.ViewHolderServersList> {

    private final ArrayList<EmailsAndPhones> emailsAndPhones;
    private final PhoneOrEmailListener listener;

    public PhoneOrEmailAdapter(ArrayList<EmailsAndPhones> emailsAndPhones, PhoneOrEmailListener listener) {
        this.emailsAndPhones = emailsAndPhones;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhoneOrEmailAdapter.ViewHolderServersList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderServersList(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_telephone_or_email, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneOrEmailAdapter.ViewHolderServersList holder, int position) {
        EmailsAndPhones emailsAndPhones = this.emailsAndPhones.get(position);
        String emailOrPhone = emailsAndPhones.getValue();
        holder.tvPhoneEmail.setText(emailOrPhone);
        // -1 means no client color is set, so the button keeps its default text color.
        if (Branding.clientColor != -1) {
            holder.tvPhoneEmail.setTextColor(Branding.clientColor);
        }
        holder.tvPhoneEmail.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Reads the holder's adapter position at click time rather than the bound
                // position, so the reported item follows the row if items move.
                listener.selectItem(PhoneOrEmailAdapter.this.emailsAndPhones.get(holder.getAdapterPosition()));
            }
        });
        // The divider is made visible first so a recycled holder that was last hides it again only
        // if it is still last: with 3 items, only position 2 hides it.
        holder.divider.setVisibility(View.VISIBLE);
        if ((position + 1) == this.emailsAndPhones.size()) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return emailsAndPhones.size();
    }

    static class ViewHolderServersList extends RecyclerView.ViewHolder {
        MaterialButton tvPhoneEmail;
        View ctLayoutMain, divider;

        public ViewHolderServersList(@NonNull View itemView) {
            super(itemView);

            tvPhoneEmail = itemView.findViewById(R.id.btn_phone_email);
            ctLayoutMain = itemView.findViewById(R.id.layout_versions_list);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
