/*
 * Lists campaigns, each with a name, a member count, a detail icon and an action icon. setList
 * replaces the adapter's copy of the campaigns, stores an id and rebinds every row.
 * onBindViewHolder compares each campaign's id with that id: a match gets a highlight in the
 * client color and a delete icon, while any other campaign gets a white row and an add icon. Taps
 * on the icons go to the ListCampaignAdapterListener, and the action icon's callback is chosen by
 * the same comparison.
 */
package com.pridalor.nm.view.campaign.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.campaign.listener.ListCampaignAdapterListener;

import java.util.ArrayList;

public class ListCampaignAdapter extends RecyclerView.Adapter<ListCampaignAdapter.ListCampaignAdapterHolder> {

    private final FragmentActivity activity;
    private ListCampaignAdapterListener listener;
    private ArrayList<CampaignItem> campaignItemsList;
    /**
     * Id of the campaign drawn as selected; rows are compared with it only while it is non-null
     * and non-empty.
     */
    private String campaignIdToSkip = "";

    public ListCampaignAdapter(FragmentActivity _activity, ListCampaignAdapterListener _listener) {
        this.campaignItemsList = new ArrayList<>();
        this.activity = _activity;
        this.listener = _listener;
    }

    /**
     * The items and the id are set together so that one full rebind shows both.
     */
    public void setList(ArrayList<CampaignItem> list, String campaignIdToSkip) {
        campaignItemsList.clear();
        campaignItemsList.addAll(list);
        this.campaignIdToSkip = campaignIdToSkip;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ListCampaignAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_campaign_list, parent, false);
        return new ListCampaignAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListCampaignAdapterHolder holder, int position) {
        final CampaignItem item = campaignItemsList.get(position);

        // A null, empty or differing id leaves the row unselected, so with the default value no
        // row is highlighted.
        final boolean isSelected = campaignIdToSkip != null && !campaignIdToSkip.isEmpty() && campaignIdToSkip.equals(item.getId());

        // Both branches set every color, icon and tint because a recycled holder keeps whatever
        // its previous row set.
        if(isSelected){
            holder.addMemberCampaign.setImageResource( R.drawable.ic_trash_red);
            holder.itemView.setBackgroundColor(Branding.clientColor);
            holder.titleCampaign.setTextColor(Color.WHITE);
            holder.membersCampaign.setTextColor(Color.WHITE);
            // -1 is the int for opaque white, the same value as Color.WHITE used for the texts.
            ImageViewCompat.setImageTintList(holder.addMemberCampaign, ColorStateList.valueOf(-1));
            ImageViewCompat.setImageTintList(holder.iconDetailCampaign, ColorStateList.valueOf(-1));
        }else{
            holder.addMemberCampaign.setImageResource( R.drawable.ic_add_rounded);
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.titleCampaign.setTextColor( ContextCompat.getColor(this.activity, R.color.black1));
            holder.membersCampaign.setTextColor(ContextCompat.getColor(this.activity, R.color.memberListListTextColor));
            ImageViewCompat.setImageTintList(holder.addMemberCampaign, ColorStateList.valueOf(Branding.clientColor));
            ImageViewCompat.setImageTintList(holder.iconDetailCampaign, ColorStateList.valueOf(Branding.clientColor));
        }

        holder.titleCampaign.setText(item.getName());
        // The localized template is filled with the member count by String.format, so it needs a
        // placeholder matching the type getCountMembers returns.
        holder.membersCampaign.setText( String.format(LocStringUtil.getString(this.activity, R.string.COUNT_MEMBERS_CAMPAIGN_LBL_TAG), item.getCountMembers()));
        // isSelected is fixed at bind time: a tap on a highlighted row asks for deletion, and on
        // any other row for addition.
        holder.addMemberCampaign.setOnClickListener(v -> {
            if(isSelected) {
                listener.onCampaignSelectedDelete(item);
            }else{
                listener.onCampaignSelectedAdd(item);
            }
        });
        // The detail callback's isForAdd flag is the inverse of the selection, so it is true for
        // plain rows.
        holder.iconDetailCampaign.setOnClickListener(v -> listener.onCampaignSelectedDetail(item, !isSelected));
    }

    @Override
    public int getItemCount() {
        return campaignItemsList.size();
    }

    static class ListCampaignAdapterHolder extends RecyclerView.ViewHolder{
        TextView titleCampaign;
        TextView membersCampaign;
        ImageView iconDetailCampaign;
        ImageView addMemberCampaign;
        public ListCampaignAdapterHolder(@NonNull View itemView) {
            super(itemView);
            titleCampaign = itemView.findViewById(R.id.title_campaign);
            membersCampaign = itemView.findViewById(R.id.campaigns_members);
            iconDetailCampaign = itemView.findViewById(R.id.icon_detail_campaign);
            addMemberCampaign = itemView.findViewById(R.id.add_member_campaign);
        }

    }
}
