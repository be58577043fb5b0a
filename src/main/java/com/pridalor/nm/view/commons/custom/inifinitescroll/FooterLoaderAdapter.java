package com.pridalor.nm.view.commons.custom.inifinitescroll;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

/**
 * Adapter base for lists loaded page by page. Subclasses bind their own rows and report their row
 * count with setItems(int). While showLoading(true) is on, one footer row with a progress bar
 * follows the last row.
 */
public abstract class FooterLoaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int VIEWTYPE_ITEM = 1;
    protected static final int VIEWTYPE_LOADER = 2;

    protected LayoutInflater mInflater;
    protected boolean showLoader = false;

    private int itemsCount = 0;
    private RecyclerView recyclerView;

    public FooterLoaderAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public abstract long getYourItemId(int position);

    public abstract RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent);

    public abstract void bindYourViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The number of data rows, without the footer. Subclasses call it after replacing their list
     * and notify the change themselves.
     */
    public void setItems(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    /**
     * Adds or removes the footer row. The footer is only shown below at least one row. Inside a
     * layout pass the change is posted to the list, which refuses changes while it lays out.
     */
    public void showLoading(final boolean status) {
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(() -> showLoading(status));
            return;
        }
        if (showLoader == status) {
            return;
        }
        showLoader = status;
        if (itemsCount > 0) {
            if (status) {
                notifyItemInserted(itemsCount);
            } else {
                notifyItemRemoved(itemsCount);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    private boolean isLoaderPosition(int position) {
        return showLoader && itemsCount > 0 && position == itemsCount;
    }

    @Override
    public int getItemCount() {
        return (showLoader && itemsCount > 0) ? itemsCount + 1 : itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoaderPosition(position) ? VIEWTYPE_LOADER : VIEWTYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return isLoaderPosition(position) ? RecyclerView.NO_ID : getYourItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_LOADER) {
            return new LoaderViewHolder(mInflater.inflate(R.layout.row_footer_loader, parent, false));
        }
        return getYourItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoaderViewHolder) {
            ((LoaderViewHolder) holder).progressBar.setIndeterminateTintList(ColorStateList.valueOf(Branding.clientColor));
            return;
        }
        bindYourViewHolder(holder, position);
    }

    static class LoaderViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoaderViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_footer_loader);
        }
    }
}
