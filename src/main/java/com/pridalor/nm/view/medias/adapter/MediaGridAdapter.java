/*
 * Shows a vertical list of media category rows, where each row holds its own nested RecyclerView
 * run by a MediaGridRowAdapter. Each bind builds a new row adapter and stores it in a map keyed by
 * row position. setMultiselectMode and onMediaSelected later reach existing rows through that map.
 * Clicks inside a row reach the listener as a pair: the row position and the item position. Cell
 * width is fixed once at construction. setMediaList swaps the data and rebinds everything.
 */
package com.pridalor.nm.view.medias.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.CustomViewHolder> {

    /**
     * Used for layout managers, colours and dp conversion, and handed to every row adapter.
     */
    private final FragmentActivity activity;

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<MediasItem> mediaList;

    /**
     * Picks the layout: true gives vertical rows with screen-wide cells, false gives horizontal
     * rows with fixed-width cells and a margin decoration.
     */
    private final boolean oneColumnGrid;

    /**
     * May be null; the row click callback checks it at click time, not at bind time.
     */
    private MediaGridAdapterListener listener;

    /**
     * Pixel width passed to every row adapter; it never changes after construction.
     */
    private final int cellWidth;

    /**
     * Copied into each row adapter built in onBindViewHolder, so a row bound later starts in the
     * current mode.
     */
    private boolean multiselectMode = false;

    /**
     * Maps a row position to the row adapter last bound there. A rebind at the same position
     * replaces the entry, and nothing in this class removes entries.
     */
    private HashMap<Integer, MediaGridRowAdapter> mediaGridRowAdapterM = new HashMap<>();

    public MediaGridAdapter(FragmentActivity activity, ArrayList<MediasItem> mediaList, boolean oneColumnGrid, MediaGridAdapterListener listener) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.oneColumnGrid = oneColumnGrid;
        this.listener = listener;

        // The screen width is read on every construction but only used in one-column mode.
        int screenWith = Lib.getWidth(activity.getWindowManager().getDefaultDisplay());
        // Horizontal rows get 186 dp cells converted by Lib.converDpToPixel; one-column rows take
        // the full screen width.
        if (!oneColumnGrid) {
            cellWidth = Lib.converDpToPixel(activity, 186);
        } else {
            cellWidth = screenWith;
        }
    }

    /**
     * Each inflated row gets its own horizontal LinearLayoutManager; onBindViewHolder resets its
     * orientation on every bind.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_media_grid, parent, false);

        CustomViewHolder viewHolder = new CustomViewHolder(v);


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        // On every scroll step of the nested list, the captured layout manager is asked to lay out
        // again.
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.requestLayout();
            }
        });

        // The nested list is wrap_content, so its size can change with its content and must not be
        // treated as fixed.
        viewHolder.recyclerView.setHasFixedSize(false);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    public void setListener(MediaGridAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, int pos) {
        // The absolute position, not pos, is captured. It keys the row adapter map and is sent as
        // rowPosition on clicks.
        final int itemPosition = viewHolder.getAbsoluteAdapterPosition();
        final MediasItem mediaCategory = mediaList.get(itemPosition);

        //prevent multiple rows
        if(viewHolder.recyclerView.getItemDecorationCount() > 0)
            viewHolder.recyclerView.removeItemDecorationAt(0);

        // The decoration index 0 is removed before a new one may be added below, so repeated binds
        // of one holder leave at most one decoration from this adapter.
        if (oneColumnGrid) {
            ((LinearLayoutManager) viewHolder.recyclerView.getLayoutManager()).setOrientation(RecyclerView.VERTICAL);
        } else {
            ((LinearLayoutManager) viewHolder.recyclerView.getLayoutManager()).setOrientation(RecyclerView.HORIZONTAL);
            viewHolder.recyclerView.addItemDecoration(new MarginItemDecoration(activity,false));
        }

        // Both labels are hidden and recoloured first, because a reused holder may still show
        // another row's labels.
        viewHolder.subCategoryNameTV.setVisibility(View.GONE);
        viewHolder.masterCategoryNameTV.setVisibility(View.GONE);
        viewHolder.masterCategoryNameTV.setTextColor(ContextCompat.getColor(activity, R.color.black2));
        viewHolder.subCategoryNameTV.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));

        // mediaCategories must not be null. Blank titles and categoryId 0 are skipped.
        // masterCategoryId 0 fills the master label, any other value fills the sub label, and a
        // later match overwrites an earlier one. Example: {5, master 0, "News"} then {7, master 5,
        // "Local"} shows "News" over "Local".
        for (MediaCategoryItem mediaCategory2 : mediaCategory.mediaCategories) {
            String name = mediaCategory2.title;
            if (name != null && !name.trim().equals("")) {
                if (mediaCategory2.categoryId != 0 && mediaCategory2.masterCategoryId == 0) {
                    viewHolder.masterCategoryNameTV.setText(name);
                    viewHolder.masterCategoryNameTV.setVisibility(View.VISIBLE);
                } else if (mediaCategory2.categoryId != 0) {
                    viewHolder.subCategoryNameTV.setText(name);
                    viewHolder.subCategoryNameTV.setVisibility(View.VISIBLE);
                }
            }
        }

        //make sure the recycler view has wrap_content height
        Lib.setLayoutHeight(viewHolder.recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);

        //adapter
        MediaGridRowAdapter mediaGridRowAdapter = new MediaGridRowAdapter(activity, null, cellWidth, oneColumnGrid, multiselectMode, mediaList.get(itemPosition).mediasArray);
        // The outer listener field is read at click time, so a later setListener also applies to
        // rows already bound.
        mediaGridRowAdapter.setListener(new MediaGridRowAdapter.MediaGridRowAdapterListener() {
            @Override
            public void onMediaClicked(int position) {
                if (listener != null) {
                    listener.onMediaClicked(itemPosition, position);
                }
            }
        });

        viewHolder.recyclerView.setAdapter(mediaGridRowAdapter);
        // Stored after the adapter is attached; this lets onMediaSelected find the row by the same
        // position the click reported.
        mediaGridRowAdapterM.put(itemPosition, mediaGridRowAdapter);
    }

    /**
     * IDs equal positions, so an ID follows the position and not the item when rows move.
     */
    @Override
    public long getItemId(int pos) {
        return Integer.toUnsignedLong(pos);
    }

    /**
     * Returning the position gives each row its own view type, so a pooled holder is only reused
     * at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the two category labels and the nested list for one row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        CustomClientTextView masterCategoryNameTV;
        CustomClientTextView subCategoryNameTV;

        CustomViewHolder(View v) {
            super(v);
            masterCategoryNameTV = v.findViewById(R.id.masterCategoryNameTV);
            // subCategoryNameTV is bound to the categoryNameTV view.
            subCategoryNameTV = v.findViewById(R.id.categoryNameTV);
            recyclerView = v.findViewById(R.id.mediaRowRV);
        }
    }

    /**
     * rowPosition is the outer adapter position; position is the index inside that row's media
     * array.
     */
    public interface MediaGridAdapterListener {
        void onMediaClicked(int rowPosition, int position);
    }

    /**
     * Stores the mode for future binds and pushes it to every cached row adapter. No redraw is
     * requested here, so visible highlights change only when cells rebind.
     */
    public void setMultiselectMode(boolean multiselectMode) {
        this.multiselectMode = multiselectMode;
        for (Map.Entry<Integer, MediaGridRowAdapter> entry: mediaGridRowAdapterM.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().setMultiselectMode(multiselectMode);
            }
        }
    }

    /**
     * Replaces the list reference and rebinds all rows; cached row adapters stay in the map until
     * their positions are bound again.
     */
    public void setMediaList(ArrayList<MediasItem> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Updates the stored mode and redraws a single cell of one cached row. If that row is not
     * cached, only the stored mode changes, and other rows keep their previous mode.
     */
    public void onMediaSelected(int rowPosition, int position, boolean multiselectMode) {
        this.multiselectMode = multiselectMode;
        MediaGridRowAdapter itemAdapter = mediaGridRowAdapterM.get(rowPosition);
        if (itemAdapter != null) {
            itemAdapter.setMultiselectMode(multiselectMode);
            itemAdapter.notifyItemChanged(position);
        }
    }

}
