/*
 * Shows challenges grouped by category: each outer row has a category title and a nested
 * three-column grid of that category's challenges, filled by a new MyChallengeAdapter on every
 * bind. setListChallange replaces the category list, stores the card settings and the expanded
 * flag, then redraws every row. The expanded flag applies to all rows at once, showing either the
 * nested grid or the collapse label. The adapter is the listener of every nested grid, so tapping
 * any challenge comes back here and is sent to StartupActivity by challenge id.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.challenge.CategoriesItem;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyChallengeGridAdapter extends RecyclerView.Adapter<MyChallengeGridAdapter.CustomViewHolder> implements MyChallengeAdapter.MyChallengeListAdapterListener {

    private final FragmentActivity activity;
    private final HashMap<Integer, MyChallengeAdapter> myChallengeGridRowAdapterM;

    private final ArrayList<CustomViewHolder> views;
    private final int plusButtonWidth;
    private ArrayList<CategoriesItem> filteredChallengesList = new ArrayList<>();
    private GeneralCards generalCards;
    private boolean areMediasExpanded = true;

    public MyChallengeGridAdapter(FragmentActivity activity) {
        this.activity = activity;
        myChallengeGridRowAdapterM = new HashMap<>();
        views = new ArrayList<>();
        plusButtonWidth = Lib.converDpToPixel(activity, 12);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list do
     * not show until the next call. Only the first non-null generalCards is kept; later values are
     * ignored while one is held.
     */
    public void setListChallange(ArrayList<CategoriesItem> list, GeneralCards generalCards, boolean areMediasExpanded) {
        this.filteredChallengesList.clear();
        this.filteredChallengesList.addAll(list);
        if (this.generalCards == null) {
            this.generalCards = generalCards;
        }
        this.areMediasExpanded = areMediasExpanded;
        notifyDataSetChanged();
    }

    @Override
    public MyChallengeGridAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_my_challenge_grid, parent, false);
        MyChallengeGridAdapter.CustomViewHolder sampleViewHolder = new MyChallengeGridAdapter.CustomViewHolder(v);
        // Each holder gets its own three-column layout manager when it is created, and recycled
        // holders keep it.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // With the measurement cache off and a layout requested on every scroll event, cell sizes
        // are measured again instead of reused.
        layoutManager.setMeasurementCacheEnabled(false);
        sampleViewHolder.recyclerView.setLayoutManager(layoutManager);
        sampleViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.requestLayout();
            }
        });
        sampleViewHolder.recyclerView.setHasFixedSize(false);
        return sampleViewHolder;
    }

    @Override
    public int getItemCount() {
        return filteredChallengesList.size();
    }

    @Override
    public void onBindViewHolder(MyChallengeGridAdapter.CustomViewHolder holder, int position) {
        CategoriesItem categoriesItem = filteredChallengesList.get(position);
        // A recycled nested list may still carry a decoration; at most one, the first, is removed
        // here.
        if (holder.recyclerView.getItemDecorationCount() > 0) {
            holder.recyclerView.removeItemDecorationAt(0);
        }
        holder.masterCategoryNameTV.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        holder.ivCollapseCategory.setTextColor(Branding.clientColor);
        // Resets the nested grid to wrap its content, so its height follows the number of
        // challenges in the category being bound.
        Lib.setLayoutHeight(holder.recyclerView, RecyclerView.LayoutParams.WRAP_CONTENT);

        // The header is hidden and then shown again after the title is set, so it is always
        // visible once bind finishes.
        holder.masterCategoryNameRL.setVisibility(View.GONE);

        holder.masterCategoryNameTV.setText(categoriesItem.getTitle());
        holder.masterCategoryNameRL.setVisibility(View.VISIBLE);


        // A fresh nested adapter is made on every bind, with this adapter as its listener;
        // progress opacity comes from the stored generalCards.
        MyChallengeAdapter myChallengeGridRowArticlesAdapter = new MyChallengeAdapter(activity, this);
        myChallengeGridRowArticlesAdapter.setListChallenges(categoriesItem.getChallenges(), generalCards.getProgressOpacity());
        holder.recyclerView.setAdapter(myChallengeGridRowArticlesAdapter);

        // Keyed by position, so rebinding a position replaces the adapter stored for it; a holder
        // already in the list is not added a second time.
        myChallengeGridRowAdapterM.put(position, myChallengeGridRowArticlesAdapter);
        if (!views.contains(holder)) views.add(holder);

        if(areMediasExpanded) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.ivCollapseCategory.setVisibility(View.GONE);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.ivCollapseCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the challenge id is passed on; position and gesture are ignored. The activity must be a
     * StartupActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onMyChallengeSelected(ChallengesItem challengesItem, int position, MyChallengeAdapter.Gesture gesture) {
        ((StartupActivity)activity).showMyChallengeDetails(null, null, challengesItem.getChallengeId());
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        CustomClientTextView masterCategoryNameTV, ivCollapseCategory;
        RelativeLayout masterCategoryNameRL, rl;
        View headersView;

        CustomViewHolder(View itemView) {
            super(itemView);
            masterCategoryNameTV = itemView.findViewById(R.id.masterCategoryNameTV);
            rl = itemView.findViewById(R.id.mediaListRowRL);
            recyclerView = itemView.findViewById(R.id.mediaRowRV);
            masterCategoryNameRL = itemView.findViewById(R.id.masterCategoryNameRL);
            headersView = itemView.findViewById(R.id.mediaListHeaderRowRL);
            ivCollapseCategory = itemView.findViewById(R.id.iv_collapse_category);
        }
    }
}
