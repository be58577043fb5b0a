/*
 * Shows share options as selectable rounded cards in a RecyclerView, each with a label and an
 * optional icon. The constructor turns the labels and matching icons into ListItem objects and
 * marks the one at selectedPos as selected. onBindViewHolder then draws each row from that list. A
 * tap first asks ListOptionsShareAdapterListener.onSelected, and only when it returns true does
 * the adapter move the selection to the tapped item and redraw every row. The FragmentActivity is
 * kept to resolve colors and convert dp sizes while rows are bound.
 */
package com.pridalor.nm.view.send.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.send.ListItem;
import com.pridalor.nm.view.send.listener.ListOptionsShareAdapterListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListOptionsShareAdapter extends RecyclerView.Adapter<ListOptionsShareAdapter.ListOptionsShareAdapterViewHolder> {


    /**
     * Backing list for binding and counting; each entry keeps its original index and its selected
     * flag.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Gets the same ListItem entries as items when the constructor receives a non-null label list.
     */
    private ArrayList<ListItem> itemsCopy = new ArrayList<>();
    private int selectedPos;
    private ListOptionsShareAdapterListener listener;
    private FragmentActivity activity;


    /**
     * A null label list leaves both lists empty. Icons are attached only when drawables is
     * non-null, non-empty and exactly as long as the labels, so 3 labels with 2 icons give every
     * item a null icon. A selectedPos outside 0..size-1 marks nothing as selected.
     */
    public ListOptionsShareAdapter(ArrayList<String> items, ArrayList<SelectableListAdapter.ListItemIcons> drawables, FragmentActivity activity, int selectedPos, ListOptionsShareAdapterListener listener) {
        this.selectedPos = selectedPos;
        this.listener = listener;
        this.activity = activity;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String label = items.get(i);
                SelectableListAdapter.ListItemIcons drawable = null;
                if (drawables != null && drawables.size() > 0 && drawables.size() == items.size()) {
                    drawable = drawables.get(i);
                }
                if (selectedPos == i) {
                    this.items.add(new ListItem(label, null, drawable, i, true));
                } else {
                    this.items.add(new ListItem(label, null, drawable, i, false));
                }
            }
            itemsCopy.addAll(this.items);
        }
    }

    @NonNull
    @Override
    public ListOptionsShareAdapter.ListOptionsShareAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        view = inflater.inflate(R.layout.row_list_options_share, viewGroup, false);
        return new ListOptionsShareAdapter.ListOptionsShareAdapterViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ListOptionsShareAdapter.ListOptionsShareAdapterViewHolder holder, int position) {
        ListItem listItem = items.get(position);
        SelectableListAdapter.ListItemIcons listItemIcon = items.get(position).getDrawable();

        holder.tvTitleOptionsShareList.setText(listItem.getLabel());
        // An icon of -1 means no resource, so the image shows only when there is a resource or a
        // URL and is hidden otherwise; both branches set visibility because a recycled row keeps
        // its last state.
        if (listItemIcon != null && (listItemIcon.getIcon() != -1 || listItemIcon.getIconURL() != null)) {
            holder.ivTypeShareList.setVisibility(View.VISIBLE);
            if (listItemIcon.getIcon() != -1) {
                // Vector resources are set directly, and other resource ids are loaded through
                // Picasso.
                if (listItemIcon.isVector()) {
                    holder.ivTypeShareList.setImageResource(listItemIcon.getIcon());
                } else {
                    Picasso.get().load(listItemIcon.getIcon()).into(holder.ivTypeShareList);
                }
                // A color of -2 means no tint; any other value is applied as the tint.
                if (listItemIcon.getColor() != -2) {
                    ImageViewCompat.setImageTintList(holder.ivTypeShareList, ColorStateList.valueOf(listItemIcon.getColor()));
                }
            } else {
                if (listItemIcon.getIconURL() != null) {
                    Picasso.get().load(listItemIcon.getIconURL()).into(holder.ivTypeShareList);
                }
            }
        } else {
            holder.ivTypeShareList.setVisibility(View.GONE);
        }
        // The background is rebuilt in both branches on every bind so a recycled row never keeps
        // another row's look: selected rows get a 2dp stroke in the client color and others a
        // light gray stroke, both with a white fill and 8dp corners.
        if (listItem.isSelected()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(activity, R.color.white));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(Lib.converDpToPixel(activity, 2), Branding.clientColor);
            shape.setCornerRadius(Lib.converDpToPixel(activity, 8));
            ViewCompat.setBackground(holder.layoutBackgroundOptionsShare, shape);

            holder.tvTitleOptionsShareList.setTextColor(Branding.clientColor);
            holder.ivTypeShareList.setUseClientColor(true);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(activity, R.color.white));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(Lib.converDpToPixel(activity, 2), ContextCompat.getColor(activity, R.color.ltGray1));
            shape.setCornerRadius(Lib.converDpToPixel(activity, 8));
            ViewCompat.setBackground(holder.layoutBackgroundOptionsShare, shape);

            holder.tvTitleOptionsShareList.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            holder.ivTypeShareList.setUseClientColor(false);
        }


        // The listener can refuse the change; when it returns true, the item at the bound position
        // becomes the only selected one (matched with equals), and notifyDataSetChanged redraws
        // all rows so the old selection loses its highlight.
        holder.itemView.setOnClickListener(v -> {
            if (listener.onSelected(position, listItem)) {
                for (ListItem item : items) {
                    if (items.get(position).equals(item)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                ListOptionsShareAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setSelectedPos(int selectedPos) {
    }

    //	===========================================
    //		LIST VIEW HOLDER
    //	===========================================
    static class ListOptionsShareAdapterViewHolder extends RecyclerView.ViewHolder {

        private CustomClientImageView ivTypeShareList;
        private CustomClientTextView tvTitleOptionsShareList;
        private View layoutBackgroundOptionsShare;

        /**
         * Looks up the three row views once, so binding does not repeat findViewById.
         */
        public ListOptionsShareAdapterViewHolder(View itemView) {
            super(itemView);
            ivTypeShareList = itemView.findViewById(R.id.iv_type_share_list);
            tvTitleOptionsShareList = itemView.findViewById(R.id.tv_title_options_share_list);
            layoutBackgroundOptionsShare = itemView.findViewById(R.id.layout_background_options_share);
        }
    }

}
