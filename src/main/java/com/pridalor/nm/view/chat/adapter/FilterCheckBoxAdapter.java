/*
 * Draws a checkbox list of ranks for a filter, where the first entry stands for all ranks. The
 * adapter's list holds the same Rank objects it is given and flips their checked flags in place,
 * so the caller's objects carry every change; after each tap the rank is also passed to onChecked.
 * The all entry and the other ranks are kept consistent: toggling the all entry sets every rank to
 * its new state, and toggling any other rank rechecks whether all of them are now checked.
 */
package com.pridalor.nm.view.chat.adapter;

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
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.rest.response.Rank;

import java.util.ArrayList;

public class FilterCheckBoxAdapter extends RecyclerView.Adapter<FilterCheckBoxAdapter.FilterCheckBoxAdapterHolder> {
    private final ArrayList<Rank> copyRanks = new ArrayList<>();
    private final FilterCheckBoxAdapterListener listener;
    private final FragmentActivity activity;
    /**
     * This id marks the all entry when it is tapped. Elsewhere the code finds that entry at index
     * 0, so the list must put it first.
     */
    private static final int ALL_RANKS = -3;

    public FilterCheckBoxAdapter(ArrayList<Rank> repsRanks, FragmentActivity activity, FilterCheckBoxAdapterListener filterCheckBoxAdapterListener) {
        this.copyRanks.clear();
        this.copyRanks.addAll(repsRanks);
        this.activity = activity;
        this.listener = filterCheckBoxAdapterListener;

        ArrayList<Rank> ranksWithoutAll = new ArrayList<>(repsRanks);
        // The list must hold at least one entry, or this removal throws.
        ranksWithoutAll.remove(0);
        boolean isAllChecked = true;
        for (Rank rank : ranksWithoutAll) {
            if (!rank.isChecked()) {
                isAllChecked = false;
            }
        }

        // Entry 0 starts checked only when every other rank is. With A checked and B unchecked it
        // starts unchecked; a list holding only the all entry starts checked.
        repsRanks.get(0).setChecked(isAllChecked);
    }

    @NonNull
    @Override
    public FilterCheckBoxAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_item_chat_rank, parent, false);
        return new FilterCheckBoxAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterCheckBoxAdapterHolder holder, int position) {
        final Rank rank = copyRanks.get(position);
        holder.tvCheckboxFilter.setText(rank.getText());

        holder.itemView.setOnClickListener(view -> {
            // The rank is toggled before the listener is called, so onChecked sees its new state.
            // The listener has no null check.
            onRankSelected(rank, position);
            listener.onChecked(rank);
        });

        if (rank.isChecked()) {
            // A checked rank gets a box filled with the brand color, a 1dp gray border, 3dp
            // corners and a checkmark.
            final GradientDrawable gd = new GradientDrawable();
            gd.setColor(Branding.clientColor);
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(Lib.converDpToPixel(activity, 1), ContextCompat.getColor(activity, R.color.ltGray20));
            gd.setCornerRadius(Lib.converDpToPixel(activity, 3));
            holder.ivChatMemberRank.setBackground(gd);

            holder.ivChatMemberRank.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_active_checkmark));
        } else {
            final GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(Lib.converDpToPixel(activity, 1), ContextCompat.getColor(activity, R.color.ltGray20));
            gd.setCornerRadius(Lib.converDpToPixel(activity, 3));
            holder.ivChatMemberRank.setBackground(gd);

            // An unchecked rank keeps the same border with no fill. The checkmark must be cleared
            // because rows are recycled.
            holder.ivChatMemberRank.setImageDrawable(null);
        }
    }

    private void onRankSelected(Rank rank, int position) {
        if (rank.getId() == ALL_RANKS) {
            // The loop also visits the all entry, setting it to the state it already has.
            rank.setChecked(!rank.isChecked());
            for (Rank itemRank : copyRanks) {
                itemRank.setChecked(rank.isChecked());
            }
        } else {
            ArrayList<Rank> ranksWithoutAll = new ArrayList<>(copyRanks);
            ranksWithoutAll.remove(0);

            rank.setChecked(!rank.isChecked());
            boolean isAllChecked = true;
            for (Rank rankWR : ranksWithoutAll) {
                if (!rankWR.isChecked()) {
                    isAllChecked = false;
                }
            }

            // For example, with A checked, tapping B checks it; every other rank is now checked,
            // so entry 0 becomes checked. Tapping B again unchecks both B and entry 0.
            copyRanks.get(0).setChecked(isAllChecked);
        }

        // Every row is redrawn because entry 0, or every entry, may have changed along with the
        // tapped one.
        notifyDataSetChanged();
    }

    /**
     * Unchecks every rank, including the all entry, without calling onChecked.
     */
    public void resetRanked() {
        for (Rank itemRank : copyRanks) {
            itemRank.setChecked(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return copyRanks.size();
    }

    public interface FilterCheckBoxAdapterListener {
        void onChecked(Rank rank);
    }

    static class FilterCheckBoxAdapterHolder extends RecyclerView.ViewHolder {
        TextView tvCheckboxFilter;
        ImageView ivChatMemberRank;

        public FilterCheckBoxAdapterHolder(@NonNull View itemView) {
            super(itemView);

            ivChatMemberRank = itemView.findViewById(R.id.iv_chat_member_rank);
            tvCheckboxFilter = itemView.findViewById(R.id.tv_checkbox_filter);
        }
    }
}
