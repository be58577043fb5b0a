/*
 * Binds the media cells inside one row. Each bind first resets the cell to a blank 90 dp tile at
 * alpha 0. It then picks a thumbnail URL or a fallback drawable by media type. GIF URLs load
 * through Glide, and other non-.pdf URLs and drawables load through Picasso into the holder's
 * Target. The load callbacks resize the thumbnail container and fade it back in. With neither a
 * URL nor a drawable, a dark tile is shown at once. A cell is highlighted only in multiselect mode
 * when its item is selected, and a click reports the cell's position to the listener.
 */
package com.pridalor.nm.view.medias.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MediaGridRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests, colour lookups and dp conversion.
     */
    private final FragmentActivity activity;

    /**
     * May be null, which gives zero cells.
     */
    private final ArrayList<MediaItem> mediaList;

    /**
     * Fixed cell width in pixels for horizontal rows; one-column mode ignores it.
     */
    private final int cellMeasurement;

    private MediaGridRowAdapterListener listener;

    private final boolean oneColumnGrid;

    /**
     * Read only while binding; changing it does not redraw cells by itself.
     */
    private boolean multiselectMode;

    public MediaGridRowAdapter(FragmentActivity activity, String userId, int cellMeasurement, boolean oneColumnGrid, boolean multiselectMode, ArrayList<MediaItem> mediaList) {
        this.activity = activity;
        this.cellMeasurement = cellMeasurement;
        this.mediaList = mediaList;
        this.oneColumnGrid = oneColumnGrid;
        this.multiselectMode = multiselectMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_media_grid_item, parent, false);
        return new MediasViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    /**
     * The position captured here is the one reported by the click listener.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof MediasViewHolder) {
            final int position = holder.getAbsoluteAdapterPosition();

            MediaItem mediaObject = mediaList.get(position);
            final MediasViewHolder mediasViewHolder = (MediasViewHolder) holder;

            // A zero-duration fade to alpha 0 hides the recycled cell's old image until a load
            // callback or the fallback path calls fadeIn.
            MediasViewHolder.fadeOut(mediasViewHolder.rlThumbParent);

            // One column: full width with 20 dp side padding. Otherwise the fixed cellMeasurement
            // width.
            if (oneColumnGrid) {
                Lib.setLayoutSize(mediasViewHolder.parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mediasViewHolder.parent.setPadding(Lib.converDpToPixel(activity, 20), 0, Lib.converDpToPixel(activity, 20), 0);
            } else {
                //predefined fixed width, for horizontal recyclerView
                Lib.setLayoutSize(mediasViewHolder.parent, cellMeasurement, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // 90 dp is the placeholder tile height; the failure paths below use 87 dp instead.
            final int tileHeight = Lib.converDpToPixel(activity, 90);
            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, tileHeight);
            mediasViewHolder.parentSelected.setBackgroundResource(0);

            // Old content is cleared and any pending Picasso load into this holder's Target is
            // cancelled. This stops a late result for the previous item from landing in the reused
            // cell.
            mediasViewHolder.ivMediaIcon.setImageResource(0);
            mediasViewHolder.rlThumbParent.setMinimumHeight(tileHeight);
            mediasViewHolder.rlThumbParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.ltGray20));
            mediasViewHolder.ivThumb.setImageResource(0);
            Picasso.get().cancelRequest(mediasViewHolder.target);
            mediasViewHolder.tvTitle.setText("");

            // highlight selected items in multiselect mode
            if (multiselectMode && mediaObject.isSelected()) {
                mediasViewHolder.parentSelected.setBackgroundResource(R.drawable.backgroud_blue_with_rounded_corners);
            } else {
                mediasViewHolder.parentSelected.setBackgroundResource(0);
            }

            mediasViewHolder.tvTitle.setTextColor(ContextCompat.getColor(
                    activity, R.color.black2));

            // defaultResourceId -1 means there is no fallback drawable; the URL and caption stay
            // null unless a case sets them.
            String resourceUrl = null;
            int defaultResourceId = -1;
            String mediaCaption = null;

            // mediaType must not be null, since a String switch on null throws. Any unknown type
            // sets nothing, so the cell shows the dark tile with no caption and no icon.
            switch (mediaObject.mediaType) {
                case "F":
                case "V": //Video
                    if (mediaObject.thumbnailUrl != null && mediaObject.thumbnailUrl.length() > 0)
                        resourceUrl = mediaObject.thumbnailUrl;
                    else if (mediaObject.id != null && !mediaObject.id.isEmpty() && (mediaObject.id.contains(".jpg") || mediaObject.id.contains(".png")))
                        resourceUrl = mediaObject.id;
                    else
                        resourceUrl = "http://img.youtube.com/vi/" + mediaObject.id + "/maxresdefault.jpg";

                    mediaCaption = mediaObject.title;

                    mediasViewHolder.ivMediaIcon.setImageResource(R.drawable.ic_ui_deco_video);

                    break;

                // PDFs with no thumbnail fall back to the bundled pdf_icon drawable.
                case "P": // PDF
                    if (mediaObject.thumbnailUrl != null && mediaObject.thumbnailUrl.length() > 0) {
                        resourceUrl = mediaObject.thumbnailUrl;
                    } else {
                        defaultResourceId = R.drawable.pdf_icon;
                    }

                    mediaCaption = mediaObject.title;

                    mediasViewHolder.ivMediaIcon.setImageResource(R.drawable.ic_ui_deco_pdf);

                    break;

                // Photos have no fallback drawable, so a missing thumbnail leads to the dark tile.
                case "I": // Photos
                    if (mediaObject.thumbnailUrl != null && mediaObject.thumbnailUrl.length() > 0)
                        resourceUrl = mediaObject.thumbnailUrl;
                    mediaCaption = mediaObject.title;
                    mediasViewHolder.ivMediaIcon.setImageResource(R.drawable.ic_ui_deco_photo);
                    break;

                // Text items with no thumbnail fall back to text_email_icon.
                case "T": // Text
                    if (mediaObject.thumbnailUrl != null && mediaObject.thumbnailUrl.length() > 0) {
                        resourceUrl = mediaObject.thumbnailUrl;
                    } else {
                        defaultResourceId = R.drawable.text_email_icon;
                    }

                    mediaCaption = mediaObject.title;

                    mediasViewHolder.ivMediaIcon.setImageResource(0);//hide the icon

                    break;

            }

            // This replaces the fixed 90 dp height set above, but the 90 dp minimum height remains
            // until a success callback clears it.
            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (resourceUrl != null) {
                mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);

                int posi = resourceUrl.lastIndexOf(".");
                String urlSuffix = resourceUrl.substring(posi);

                if (urlSuffix.equalsIgnoreCase(".gif")) {
                    Glide.with(activity)
                            .asGif()
                            .load(resourceUrl)
                            .into(new ImageViewTarget<GifDrawable>(mediasViewHolder.ivThumb) {
                                // Clearing the minimum height lets the container shrink to the
                                // GIF's own height before it fades in.
                                @Override
                                protected void setResource(GifDrawable resource) {
                                    final int h = 0;
                                    Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    mediasViewHolder.rlThumbParent.setMinimumHeight(h);
                                    MediasViewHolder.fadeIn(mediasViewHolder.rlThumbParent);
                                    mediasViewHolder.ivThumb.setImageDrawable(resource);
                                }

                                // While Glide loads, the container holds an 87 dp placeholder
                                // height.
                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    final int tileHeight = Lib.converDpToPixel(activity, 87);
                                    try {
                                        Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, tileHeight);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // On failure the GIF cell becomes an 87 dp dark tile with the
                                // image hidden, then fades in so it is visible.
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    final int tileHeight = Lib.converDpToPixel(activity, 87);
                                    try {
                                        Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, tileHeight);
                                        mediasViewHolder.rlThumbParent.setBackgroundColor(CustomColor.make(ContextCompat.getColor(activity, R.color.blackNight)).getDarkColor());
                                        mediasViewHolder.ivThumb.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    MediasViewHolder.fadeIn(mediasViewHolder.rlThumbParent);
                                }
                            });
                } else if (!urlSuffix.equalsIgnoreCase(".pdf")) {//PNG/JPG/...
                    // The result arrives through the holder's Target callbacks, which set the
                    // bitmap or show the failure tile.
                    Picasso.get().load(resourceUrl).into(mediasViewHolder.target);
                }
            } else {
                // The fallback drawable goes through the same Target, so it gets the same fade-in
                // and minimum-height handling as a URL.
                if (defaultResourceId != -1) {
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);
                    Picasso.get().load(defaultResourceId).into(mediasViewHolder.target);
                } else {
                    // With no URL and no drawable, a dark tile is shown at the 90 dp tile height
                    // right away.
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.INVISIBLE);

                    try {
                        Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, tileHeight);
                        mediasViewHolder.rlThumbParent.setBackgroundColor(CustomColor.make(ContextCompat.getColor(activity, R.color.blackNight)).getDarkColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MediasViewHolder.fadeIn(mediasViewHolder.rlThumbParent);
                }
            }

            //CAPTION
            if (mediaCaption != null && !mediaCaption.trim().isEmpty()) {
                mediasViewHolder.tvTitle.setText(mediaCaption);
                mediasViewHolder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                mediasViewHolder.tvTitle.setVisibility(View.GONE);
            }

            //ON CLICK
            mediasViewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (listener != null) {
                        listener.onMediaClicked(position);
                    }
                }
            });
        }
    }

    public void setListener(MediaGridRowAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the mode; the caller must notify the affected cells for highlights to change.
     */
    public void setMultiselectMode(boolean multiselectMode) {
        this.multiselectMode = multiselectMode;
    }

    public interface MediaGridRowAdapterListener {

        /**
         * position is the cell index within this row adapter's list.
         */
        void onMediaClicked(int position);

    }

    static class MediasViewHolder extends RecyclerView.ViewHolder {

        // kept as a field so Picasso's weak reference stays alive while loading
        Target target = new Target() {
            // Clears the 90 dp minimum so the container wraps the bitmap, then fades it in.
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                rlThumbParent.setMinimumHeight(0);
                MediasViewHolder.fadeIn(rlThumbParent);
                ivThumb.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                final int tileHeight = Lib.converDpToPixel(parent.getContext(), 87);
                try {
                    Lib.setLayoutHeight(rlThumbParent, tileHeight);
                    rlThumbParent.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.ltGray20));
                    ivThumb.setVisibility(View.INVISIBLE);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                MediasViewHolder.fadeIn(rlThumbParent);
            }

            // Left empty because onBindViewHolder has already reset the cell before the load
            // starts.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        ImageView ivThumb;
        ImageView ivMediaIcon;
        RelativeLayout rlThumbParent;
        RelativeLayout parentSelected;
        CustomClientTextView tvTitle;
        /**
         * The root item view; its width and padding are set on every bind.
         */
        View parent;
        FrameLayout roundBorder;

        MediasViewHolder(View v) {
            super(v);
            parent = v;
            parentSelected = v.findViewById(R.id.parent_media_selected);
            rlThumbParent = v.findViewById(R.id.rl_media_thumbnail_parent);
            ivThumb = v.findViewById(R.id.iv_media_thumbnail);
            ivMediaIcon = v.findViewById(R.id.iv_media_icon);
            tvTitle = v.findViewById(R.id.tv_media_title);
            roundBorder = v.findViewById(R.id.round_border);
        }

        /**
         * Fades the view to full opacity over 400 ms.
         */
        private static void fadeIn(View target) {
            try {
                animateTogether(400, ObjectAnimator.ofFloat(target, View.ALPHA, 1f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Duration 0 makes the drop to alpha 0 effectively immediate.
         */
        private static void fadeOut(View target) {
            try {
                animateTogether(0, ObjectAnimator.ofFloat(target, View.ALPHA, 0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs all given animators at once with one duration; any exception is printed and
         * swallowed, so the view keeps its current alpha.
         */
        private static void animateTogether(int duration, ObjectAnimator... animators) {
            try {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(duration);
                animatorSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
