/*
 * Shows leaderboard rows with rank, name and points text. A top entry gets a filled oval in the
 * client color behind a white rank, and the owner's row has its name and points in the client
 * color. Every other row falls back to no background and black text. setList swaps in a copy of
 * the data and redraws every row.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.LeaderBoard;
import com.pridalor.nm.util.LocStringUtil;

import java.util.ArrayList;

public class MyChallengeLeaderBoardsAdapter extends RecyclerView.Adapter<MyChallengeLeaderBoardsAdapter.CustomViewHolder> {

    private ArrayList<LeaderBoard> list = new ArrayList<>();

    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_challenge_leaderboard, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Any failure while binding is printed and swallowed, so a row can end up only partly
        // updated.
        try {
            LeaderBoard leaderBoard = list.get(position);
            holder.tvName.setText(leaderBoard.getName());
            // Points are formatted into the localized PTS_LBL template; a template whose specifier
            // does not match the points value throws, and the catch below handles it.
            String pts = String.format(LocStringUtil.getString(holder.tvPoints.getContext(), R.string.PTS_LBL), leaderBoard.getPoints());
            holder.tvPoints.setText(pts);
            holder.tvRank.setText(leaderBoard.getRank());

            // A new oval drawable is built on every bind; its stroke is 2dp wide and the same
            // color as the fill, so the ring does not show as a separate border.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Branding.clientColor);
            gd.setShape(GradientDrawable.OVAL);
            gd.setStroke(Lib.converDpToPixel(holder.itemView.getContext(), 2), Branding.clientColor);

            // top view
            if(leaderBoard.getTop() == 1) {
                holder.rlRank.setBackground(gd);
                holder.tvRank.setTextColor(ContextCompat.getColor(holder.rlRank.getContext(), R.color.white));
            } else {
                holder.rlRank.setBackground(null);
                holder.tvRank.setTextColor(Branding.clientColor);
            }

            // all list color
            if(leaderBoard.getOwner() == 0) {
                holder.tvName.setTextColor(ContextCompat.getColor(holder.rlRank.getContext(), R.color.black_common));
                holder.tvPoints.setTextColor(ContextCompat.getColor(holder.rlRank.getContext(), R.color.black_common));
            } else {
                holder.tvName.setTextColor(Branding.clientColor);
                holder.tvPoints.setTextColor(Branding.clientColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the contents of the adapter's own list instead of keeping the caller's list.
     */
    public void setList(ArrayList<LeaderBoard> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlRank;
        private TextView tvRank, tvName, tvPoints;

        CustomViewHolder(View itemView) {
            super(itemView);
            rlRank = itemView.findViewById(R.id.rl_rank);
            tvRank = itemView.findViewById(R.id.tv_rank);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPoints = itemView.findViewById(R.id.tv_points);
        }
    }
}
