/*
 * Lays out sample option cells in a RecyclerView, setting each cell's root layout to a fixed width
 * and loading its icon through Lib.loadImage. The title's literal backslash-n sequences become
 * line breaks. A tap reads the option's button action and media grid id and passes them to
 * clickSendOrOfferView. That method maps the action string onto one of three listener callbacks,
 * and unknown actions do nothing. Failures while binding or tapping are printed and swallowed.
 */
package com.pridalor.nm.view.samples.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.SampleOption;

import java.util.ArrayList;

public class SamplesViewOptionsAdapter extends RecyclerView.Adapter<SamplesViewOptionsAdapter.ViewHolderSendOrOfferSample> {

    /**
     * Each callback is chosen by the action string in clickSendOrOfferView; the offer callback
     * also receives the cell's display title as its third argument.
     */
    public interface OnSamplesSendOrOfferListener{
        void onSendSampleSelected(String sendOrOfferKey);
        void onOfferSampleSelected(String mediaGridId, String sendOrOfferKey, String sendOrOfferKeyStr);
        void onPurchaseCreditsSelected();
    }

    /**
     * Held as passed, not copied; null yields zero cells.
     */
    private final ArrayList<SampleOption> data;
    /**
     * Width applied to every cell's root layout through Lib.setLayoutWidth, so all cells share one
     * width.
     */
    private final int cellWidth;
    private final OnSamplesSendOrOfferListener listener;

    public SamplesViewOptionsAdapter(ArrayList<SampleOption> sampleOptions, int cellWidth, OnSamplesSendOrOfferListener listener){
        this.data = sampleOptions;
        this.listener = listener;
        this.cellWidth = cellWidth;
    }


    @Override
    public ViewHolderSendOrOfferSample onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_samples_option, parent, false);
        return new ViewHolderSendOrOfferSample(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSendOrOfferSample holder, final int position) {
        try {
            final SampleOption item = data.get(position);

            // Set CellWidth
            Lib.setLayoutWidth(holder.rlMainView, this.cellWidth);

            // Load Logo
            String urlLogo = item.getImage();
            Lib.loadImage(holder.ivIcon, urlLogo);

            // The regex matches a literal backslash followed by n, so a title stored as
            // Send\nSample is shown on two lines; the replacement has no backslash or dollar sign,
            // so replaceAll treats it literally.
            final String title = item.getTitle().replaceAll("\\\\n", System.getProperty("line.separator"));
            holder.tvTitle.setText(title);

            // The action and id are read at tap time; a null action makes the string switch throw
            // a NullPointerException, which this catch prints, so the tap does nothing.
            holder.rlMainView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    try {
                        final String sendOrOfferKey = item.getButtonAction();
                        // A null media grid id is turned into an empty string, so the offer
                        // callback never receives null for it.
                        final String mediaGridId = item.getMediaGridId() != null ? item.getMediaGridId() : "";
                        clickSendOrOfferView(sendOrOfferKey, mediaGridId, title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }



    /**
     * Matching is exact and case-sensitive: "SEND-SAMPLE" and "SEND-COUPON" go to the send
     * callback, the four offer keys to the offer callback and "PURCHASE" to the purchase callback.
     * Any other value, or a null listener, does nothing.
     */
    private void clickSendOrOfferView(String sendOrOfferKey, String mediaGridId, String strPage){
        if(listener != null){
            switch(sendOrOfferKey){
                case "SEND-SAMPLE" :
                case "SEND-COUPON" :{
                    listener.onSendSampleSelected(sendOrOfferKey);
                    break;
                }

                case "OFFER_PAID_BY_DISTRIBUTOR" :
                case "OFFER_PAID_BY_PROSPECT" :
                case "HAND" :
                case "OFFER" :{
                    listener.onOfferSampleSelected(mediaGridId, sendOrOfferKey, strPage);
                    break;
                }

                case "PURCHASE" :{
                    listener.onPurchaseCreditsSelected();
                    break;
                }

                default:
                    break;
            }

        }

    }


    /**
     * Caches the cell's view lookups once per inflated cell.
     */
    static class ViewHolderSendOrOfferSample extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        RelativeLayout rlMainView;

        ViewHolderSendOrOfferSample(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.sendOrOfferRowIV);
            tvTitle = itemView.findViewById(R.id.sendOrOfferRowTV);
            rlMainView = itemView.findViewById(R.id.sendOrOfferRowRL);
        }
    }
}
