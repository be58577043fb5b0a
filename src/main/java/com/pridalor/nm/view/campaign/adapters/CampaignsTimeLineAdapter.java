/*
 * Shows campaign timeline entries as a vertical list in which each row has a dot in the client
 * color, line segments joining it to its neighbours, a title and a description. setList replaces
 * the adapter's own copy of the entries and rebinds every row. onBindViewHolder styles each
 * recycled row by its position in that copy. A tap on a row hands its entry to the listener given
 * at construction.
 */
package com.pridalor.nm.view.campaign.adapters;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.campaign.CampaignTimeLine;
import com.pridalor.nm.view.campaign.listener.CampaignsTimeLineListener;

import java.util.ArrayList;
import java.util.List;

public class CampaignsTimeLineAdapter extends RecyclerView.Adapter<CampaignsTimeLineAdapter.ViewHolderTimeLine> {

    private final ArrayList<CampaignTimeLine> list = new ArrayList<>();
    private final CampaignsTimeLineListener listener;
    private final FragmentActivity activity;

    public CampaignsTimeLineAdapter(FragmentActivity activity, CampaignsTimeLineListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ViewHolderTimeLine onCreateViewHolder(@NonNull ViewGroup viewGroup, int checkList) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_time_line, viewGroup, false);
        return new ViewHolderTimeLine(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderTimeLine holder, int holderPosition) {
        try {
            final CampaignTimeLine timeLine = list.get(holderPosition);

            // A new shape is built on each bind, filled and stroked in the client color; all eight
            // corner radii (x and y for four corners) take the value Lib.converDpToPixel returns
            // for 12.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Branding.clientColor);
            drawable.setStroke(Lib.converDpToPixel(activity, 1), Branding.clientColor);
            int radius = Lib.converDpToPixel(activity, 12);
            drawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});

            holder.dot.setBackground(drawable);
            holder.lineTop.setBackgroundColor(Branding.clientColor);
            holder.lineBottom.setBackgroundColor(Branding.clientColor);
            // Rows are recycled, so the divider is made visible again here and hidden below only
            // for the last row; each branch also sets both line segments for the same reason.
            holder.divider.setVisibility(VISIBLE);

            // A single entry (position 0 of size 1) shows no segment, the first row hides its top
            // one and the last hides its bottom one. A middle row, such as position 2 of 5, shows
            // both.
            if (holderPosition == list.size() - 1 && holderPosition == 0) {
                holder.lineTop.setVisibility(GONE);
                holder.lineBottom.setVisibility(GONE);
            } else if (holderPosition == 0) {
                holder.lineTop.setVisibility(GONE);
                holder.lineBottom.setVisibility(VISIBLE);
            } else if (holderPosition == list.size() - 1) {
                holder.lineTop.setVisibility(VISIBLE);
                holder.lineBottom.setVisibility(GONE);
            } else {
                holder.lineTop.setVisibility(VISIBLE);
                holder.lineBottom.setVisibility(VISIBLE);
            }

            if (holderPosition == list.size() - 1) {
                holder.divider.setVisibility(GONE);
            }

            holder.tvTitle.setText(timeLine.getTitle());

            holder.tvDescription.setText(timeLine.getSubtitle());

            // The lambda captures this bind's entry, so a tap reports what the row showed when it
            // was last bound.
            holder.itemView.setOnClickListener((View view) -> listener.onItemTimeLineSelected(timeLine));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolderTimeLine extends RecyclerView.ViewHolder {

        View mainView;
        View dot;
        TextView tvTitle;
        TextView tvDescription;
        View lineTop;
        View lineBottom;
        View divider;

        ViewHolderTimeLine(View layoutView) {
            super(layoutView);

            this.dot = layoutView.findViewById(R.id.dot_line);
            this.lineTop = layoutView.findViewById(R.id.line_up);
            this.lineBottom = layoutView.findViewById(R.id.line_bottom);
            this.divider = layoutView.findViewById(R.id.divider);
            this.tvTitle = layoutView.findViewById(R.id.tv_title);
            this.tvDescription = layoutView.findViewById(R.id.tv_description);
            this.mainView = layoutView;
        }
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list reach
     * the rows only through another setList call.
     */
    public void setList(List<CampaignTimeLine> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();

    }

}
