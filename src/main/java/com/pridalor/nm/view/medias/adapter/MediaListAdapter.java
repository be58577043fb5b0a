/*
 * Shows a list of media sections, each with a label and an image. The label uses the brand font,
 * loaded once in the constructor. The image is tinted with a darker shade of the brand accent
 * colour. setMediasList copies the items into a list owned by the adapter. A tap turns the item's
 * action string into a numeric view type and sends it, with the item text, to the listener.
 */
package com.pridalor.nm.view.medias.adapter;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaList;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.medias.listener.MediaListAdapterListener;

import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.CustomViewHolder> {

    /**
     * Owned by the adapter and never null; callers' lists are copied into it, so their later edits
     * do not show here.
     */
    private final ArrayList<MediaList> mediasList = new ArrayList<>();

    /**
     * Created once from the asset path in Branding.mainViewFont and reused for every row.
     */
    private final Typeface categoryFont;

    private MediaListAdapterListener listener;

    public MediaListAdapter(FragmentActivity activity) {
        categoryFont = Typeface.createFromAsset(activity.getAssets(), Branding.mainViewFont);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_media_list, parent, false);
        return new CustomViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return mediasList != null ? mediasList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        MediaList medias = mediasList.get(position);
        holder.tvCategoryList.setTypeface(categoryFont);
        holder.tvCategoryList.setTextSize(Branding.mainViewFontSize);
        holder.tvCategoryList.setText(medias.getText());

        // The tint is a darker shade of Branding.appAccentColor, recomputed on every bind.
        ImageViewCompat.setImageTintList(
                holder.ivCategoryList,
                ColorStateList.valueOf(CustomColor
                        .make(Branding.appAccentColor).getDarkColor()));
        Lib.loadImage(
                holder.ivCategoryList,
                medias.getImageURL()
        );

        // The lambda captures the bound item, not its position, so a click reports the item shown
        // in that row.
        holder.itemView.setOnClickListener(v -> sendViewType(medias));
    }

    /**
     * A null argument just empties the list; either way every row is rebound.
     */
    public void setMediasList(ArrayList<MediaList> medias) {
        mediasList.clear();
        if (medias != null) mediasList.addAll(medias);
        notifyDataSetChanged();
    }

    /**
     * getAction must not be null. "media" maps to "1"; any other action keeps only its digits. For
     * example, "video_12" gives "12", and an action with no digits gives an empty string. Nothing
     * is sent when no listener is set.
     */
    private void sendViewType(MediaList medias) {
        if(listener != null) {
            String mediaAction = medias.getAction();
            String viewType = mediaAction.equals("media") ? "1" : mediaAction.replaceAll("[^0-9]", "");
            listener.onClick(viewType, medias.getText());
        }
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvCategoryList;
        ImageView ivCategoryList;

        CustomViewHolder(View v) {
            super(v);
            tvCategoryList = v.findViewById(R.id.tv_category_list);
            ivCategoryList = v.findViewById(R.id.iv_category_list);
        }
    }

    public void setListener(MediaListAdapterListener listener) {
        this.listener = listener;
    }

}
