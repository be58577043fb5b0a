/*
 * Draws a row of color swatches from ColorTag objects, and after a tap exactly one of them is
 * marked selected. The adapter copies the tags into its own list, but the ColorTag objects are
 * shared, so whoever holds them sees the selection flags it sets. A tap updates every flag, passes
 * the tapped tag's colorId to ColorTagListAdapterListener, then redraws all rows.
 */
package com.pridalor.nm.view.prospects.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.rest.response.ColorTag;

import java.util.ArrayList;

public class ColorTagListAdapter extends RecyclerView.Adapter<ColorTagListAdapter.ViewHolderColorsTag> {
    private ArrayList<ColorTag> colors = new ArrayList<>();
    private FragmentActivity activity;
    private ColorTagListAdapterListener listener;

    public ColorTagListAdapter(ArrayList<ColorTag> colors, FragmentActivity activity, ColorTagListAdapterListener listener) {
        this.colors.clear();
        this.colors.addAll(colors);
        this.activity = activity;
        this.listener = listener;
    }

    public interface ColorTagListAdapterListener {
        void clickColor(int colorId);
    }

    @NonNull
    @Override
    public ViewHolderColorsTag onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderColorsTag(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_colors_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderColorsTag holder, int position) {
        final ColorTag colorTag = colors.get(position);

        // getColor must return a string that Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB; any other value throws IllegalArgumentException while the row is bound.
        ViewCompat.setBackgroundTintList(holder.vCircleColorTag, ColorStateList.valueOf(Color.parseColor(colorTag.getColor())));
        // The outer ring takes the tag's own color when selected and white otherwise; both
        // branches set it so that a recycled row never keeps the previous ring.
        if (colorTag.isSelected()) {
            ViewCompat.setBackgroundTintList(holder.lLselectedCircleColorTag, ColorStateList.valueOf(Color.parseColor(colorTag.getColor())));
        } else {
            ViewCompat.setBackgroundTintList(holder.lLselectedCircleColorTag, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
        }
        holder.containeerLayoutColor.setOnClickListener(view -> {
            // The check compares references, so only the tapped object becomes selected even when
            // two tags hold the same color string.
            for (ColorTag color : colors) color.setSelected(colorTag == color);
            listener.clickColor(colorTag.getColorId());
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class ViewHolderColorsTag extends RecyclerView.ViewHolder {
        LinearLayoutCompat lLselectedCircleColorTag;
        View containeerLayoutColor;
        View vCircleColorTag;

        ViewHolderColorsTag(@NonNull View itemView) {
            super(itemView);
            this.lLselectedCircleColorTag = itemView.findViewById(R.id.selected_circle_color_tag);
            this.vCircleColorTag = itemView.findViewById(R.id.circle_color_tag);
            this.containeerLayoutColor = itemView.findViewById(R.id.containeer_layout_color);
        }
    }
}
