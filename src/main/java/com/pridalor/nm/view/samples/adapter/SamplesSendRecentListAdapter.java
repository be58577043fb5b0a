/*
 * Shows recently sent samples in a RecyclerView, keeping its own copy of the SentSample list that
 * the constructor and setData fill. Each row shows the parsed date as relative time, "prospect -
 * title", and the trimmed status tinted with Branding.clientColor or hidden. A row becomes
 * clickable toward onSentSampleViewEdit only when both its button label and its history id are
 * non-empty. A demo button appears only when the message sequence is 1, the adapter is not in card
 * mode and showDemo is true. The listener is attached separately through setListener.
 */
package com.pridalor.nm.view.samples.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;

import java.util.ArrayList;
import java.util.Calendar;

public class SamplesSendRecentListAdapter extends RecyclerView.Adapter<SamplesSendRecentListAdapter.ViewHolderRecentSamplesSent> {

    /**
     * Set after construction through setListener and possibly null; the row click checks for null
     * before calling it.
     */
    private SamplesSendRecentListAdapterListener listener;
    private boolean showDemo = false;
    /**
     * Entries are copied in, so changes the caller later makes to its own list do not reach the
     * adapter until setData is called.
     */
    private final ArrayList<SentSample> data = new ArrayList<>();
    /**
     * When true, the demo button stays hidden whatever the other conditions are.
     */
    private boolean isCard = false;

    public interface SamplesSendRecentListAdapterListener{
        void onSentDemo(SentSample sentSample);
        void onSentSampleViewEdit(SentSample sentSample);
    }

    /**
     * Copies the entries rather than keeping the caller's list; a null list makes ArrayList.addAll
     * throw a NullPointerException.
     */
    public SamplesSendRecentListAdapter(ArrayList<SentSample> ProspectsSentSamples, boolean isCard) {
        data.clear();
        data.addAll(ProspectsSentSamples);
        this.isCard = isCard;
    }

    public void setListener(SamplesSendRecentListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all entries, then redraws every row, because notifyDataSetChanged carries no
     * per-item change information.
     */
    public void setData(ArrayList<SentSample> ProspectsSentSamples){
        data.clear();
        data.addAll(ProspectsSentSamples);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderRecentSamplesSent onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_recent_sent, parent, false);
        return new ViewHolderRecentSamplesSent(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderRecentSamplesSent holder, int position) {
        try {
            final SentSample item = data.get(position);
            String strDate = item.getDate();

            // A null result means the string was not a valid API date; the date view's text is
            // then left untouched.
            Calendar date = Lib.apiStringToDateIfValid(strDate);
            if(date != null){
                holder.tvRecentDate.setText(Lib.dateToPrettyTime(holder.tvRecentDate.getContext(),date));
            }

            // A prospect name X and title Y give "X - Y"; a null value prints as "null" through
            // %s.
            holder.tvRecentName.setText(String.format("%s - %s",item.getProspectName(), item.getTitle()));
            // A null or whitespace-only status hides the view with GONE, so it takes no space;
            // otherwise the trimmed text is shown.
            if(item.getStatus() != null && !item.getStatus().trim().isEmpty()) {
                holder.tvRecentStatus.setText(item.getStatus().trim());
                holder.tvRecentStatus.setTextColor(Branding.clientColor);
                holder.tvRecentStatus.setVisibility(View.VISIBLE);
            }else{
                holder.tvRecentStatus.setVisibility(View.GONE);
            }

            // The handler is cleared in the else branch because row views are reused, and an
            // earlier item's handler would otherwise stay attached.
            if(!item.getButtonLbl().isEmpty() && !item.getSampleHistoryId().isEmpty()){
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSentSampleViewEdit(item);
                    }
                });
            }else{
                holder.itemView.setOnClickListener(null);
            }

            // The null check comes first because the sequence is a boxed Integer and comparing it
            // to 1 unboxes it; all four conditions must hold, for example sequence 1 with isCard
            // false and showDemo true.
            if(item.getAppDemoSampleMessageSequence() != null && item.getAppDemoSampleMessageSequence() == 1 && !isCard && showDemo){
                holder.btnSendDemo.setVisibility(View.VISIBLE);
                holder.btnSendDemo.setText(LocStringUtil.getString(holder.btnSendDemo.getContext(), R.string.DEMO_LBL_TAG));
                holder.btnSendDemo.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        listener.onSentDemo(item);
                    }
                });
            }else{
                holder.btnSendDemo.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's view lookups once per inflated row.
     */
    static class ViewHolderRecentSamplesSent extends RecyclerView.ViewHolder {
        CustomClientTextView tvRecentDate;
        CustomClientTextView tvRecentName;
        CustomClientTextView tvRecentStatus;
        CustomClientImageView ivArrow;
        CustomClientButton btnSendDemo;

        ViewHolderRecentSamplesSent(@NonNull View itemView) {
            super(itemView);
            tvRecentDate = itemView.findViewById(R.id.sendSampleRecentDateTV);
            tvRecentName = itemView.findViewById(R.id.sendSampleRecentNameTV);
            tvRecentStatus = itemView.findViewById(R.id.sendSampleRecentStatusTV);
            ivArrow = itemView.findViewById(R.id.customClientImageView);
            btnSendDemo = itemView.findViewById(R.id.sendDemo);
        }
    }
}
