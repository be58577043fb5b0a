/*
 * Lists phone numbers or emails as underlined text in the client link color. A tap passes the item
 * at the holder's current adapter position to PhoneOrEmailListener. The caller's list is held by
 * reference, and unlike the button variant, this adapter never touches the divider.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.view.prospects.listener.PhoneOrEmailListener;

import java.util.ArrayList;

public class PhoneOrEmailListAdapter extends RecyclerView.Adapter<PhoneOrEmailListAdapter.ViewHolderServersList> {

    private final ArrayList<EmailsAndPhones> emailsAndPhones;
    private final PhoneOrEmailListener listener;

    public PhoneOrEmailListAdapter(ArrayList<EmailsAndPhones> emailsAndPhones, PhoneOrEmailListener listener) {
        this.emailsAndPhones = emailsAndPhones;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhoneOrEmailListAdapter.ViewHolderServersList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderServersList(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_telephone_or_email_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneOrEmailListAdapter.ViewHolderServersList holder, int position) {
        String emailOrPhone = emailsAndPhones.get(position).getValue();
        holder.tvPhoneEmail.setText(emailOrPhone);
        // Uses the link font color without any check, whereas the button variant skips a client
        // color of -1.
        holder.tvPhoneEmail.setTextColor(Branding.clientColorLinkFont);
        // Underlining is applied on every bind, so a recycled holder always shows it.
        Lib.setUnderlineInTextView(holder.tvPhoneEmail);
        holder.tvPhoneEmail.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The adapter position is read at click time, so the item matches the row's
                // current place in the list.
                listener.selectItem(emailsAndPhones.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return emailsAndPhones.size();
    }

    static class ViewHolderServersList extends RecyclerView.ViewHolder {
        TextView tvPhoneEmail;
        View ctLayoutMain, divider;

        public ViewHolderServersList(@NonNull View itemView) {
            super(itemView);

            tvPhoneEmail = itemView.findViewById(R.id.btn_phone_email);
            ctLayoutMain = itemView.findViewById(R.id.layout_versions_list);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
