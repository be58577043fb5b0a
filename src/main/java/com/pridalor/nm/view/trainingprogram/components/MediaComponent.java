/*
 * Builds a media card inside a relative layout from a model: thumbnail, title, status dot and
 * text, viewed checkmark and a type icon, sized to a percentage of the screen width. setComponent
 * or updateModel stores the model and requests layout, and onMeasure calls style on every pass.
 * style rebuilds only while isFirstStyle is true, then clears it. A rebuild removes all children,
 * inflates the media layout into this view, looks up its parts and configures each from the model,
 * hiding parts whose data is missing. The PDF progress views are looked up during the build and
 * kept in public fields so other code can reach them.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.MediaModel;

public class MediaComponent extends RelativeLayout {
    private MediaModel component;
    /**
     * isFirstStyle gates the one-time build. isTwocolumn shrinks the type icon and adds an end
     * margin for a two-column layout.
     */
    private boolean isFirstStyle = true, isTwocolumn = false;
    public boolean isDownloading = false;
    /**
     * These are null until the first build, then reassigned to the freshly inflated views on each
     * rebuild.
     */
    public LinearLayout llProgressPDFParent;
    public ImageView ivProgressPDF;
    public TextView tvProgressPDF;
    public ObjectAnimator audioPdfLoadingA;

    public MediaComponent(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    public MediaComponent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    /**
     * This leaves isFirstStyle untouched, so once the view has been built it only changes the
     * stored fields. updateModel is the path that forces a rebuild.
     */
    public void setComponent(MediaModel componentObj, boolean isTwocolumn) {
        this.component = componentObj;
        this.isTwocolumn = isTwocolumn;
        requestLayout();
    }

    /**
     * Setting isFirstStyle back to true makes the next measure clear the children and inflate them
     * again for the new model. isTwocolumn keeps its previous value.
     */
    public void updateModel(MediaModel componentObj) {
        this.component = componentObj;
        this.isFirstStyle = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs on every measure, and the isFirstStyle check inside style keeps the inflate
        // from repeating.
        style(getContext(), null);
    }

    private void style(Context context, AttributeSet attrs) {
        try {
            if (component != null && isFirstStyle) {
                // Removing the previous children first stops a rebuild from stacking a second
                // inflated copy next to the old one.
                removeAllViews();
                // The flag is cleared before building, so if an exception aborts the build, later
                // measures do not retry it.
                isFirstStyle = false;
                // For example, width percent 45 on a 1080 px screen gives 45 * 1080 / 100 = 486
                // px. Weight 1 lets a parent LinearLayout share spare space among cards.
                int percentageW = (component.getWidthPercent() * (Resources.getSystem().getDisplayMetrics().widthPixels)) / 100;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(percentageW
                        , LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (isTwocolumn) {
                    // In two-column mode a 20 dp end margin separates this card from the next.
                    params.setMarginEnd(Lib.converDpToPixel(context, 20));
                }
                setLayoutParams(params);

                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Attaching to this view makes the returned view the component itself, so the
                // lookups below search the new children.
                View view = infalInflater.inflate(R.layout.view_component_media, this, true);
                ImageView ivMediaThumbnail = view.findViewById(R.id.iv_media_thumbnail);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                View titleParent = view.findViewById(R.id.title_parent);
                ImageView statusDot = view.findViewById(R.id.status_dot);
                TextView tvMediaStatus = view.findViewById(R.id.tv_media_status);
                View rlTitle = view.findViewById(R.id.rl_title);
                FrameLayout roundBorder = view.findViewById(R.id.round_border);
                AppCompatImageView ivCard = view.findViewById(R.id.iv_icon_type_parent);
                RelativeLayout rlMediaPlayParent = view.findViewById(R.id.rl_media_play_parent);
                ImageView imgViewed = view.findViewById(R.id.img_viewed);
                llProgressPDFParent = view.findViewById(R.id.ll_progress_pdf_parent);
                ivProgressPDF = view.findViewById(R.id.iv_progress_pdf);
                tvProgressPDF = view.findViewById(R.id.tv_progress_pdf);

                Typeface fontItalic = null;
                if (component.getTextFontAndroid() != null && !component.getTextFontAndroid().isEmpty()) {
                    String strFontType = component.getTextFontAndroid();
                    try {
                        fontItalic = Typeface.createFromAsset(context.getAssets(), strFontType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only a viewed value of exactly 1 loads the checkmark icon.
                if (component.getViewed() == 1) {
                    Lib.loadImage(imgViewed, component.getCheckmarkIcon());
                }
                //Set media title
                if (component.getText() != null && !component.getText().isEmpty()) {
                    tvTitle.setText(component.getText());
                    // The model's font size is used directly as a dp value for both the title and
                    // the status text.
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, component.getTextFontSizeAndroid());
                    if (fontItalic != null) {
                        tvTitle.setTypeface(fontItalic);
                    }
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    // Without a title, its row is hidden and the play row is pinned to the card's
                    // bottom with 8 dp left and bottom padding.
                    titleParent.setVisibility(GONE);
                    RelativeLayout.LayoutParams paramsRl =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlMediaPlayParent.setLayoutParams(paramsRl);
                    rlMediaPlayParent.setPadding(Lib.converDpToPixel(context, 8), 0, 0, Lib.converDpToPixel(context, 8));
                }

                //Set media status dot
                if (component.getMediaStatusColor() != null && !component.getMediaStatusColor().isEmpty()) {
                    try {
                        // An unparseable colour hides the whole rl_title view, not just the dot.
                        // An empty colour hides only the dot.
                        int color = Color.parseColor(component.getMediaStatusColor());
                        ImageViewCompat.setImageTintList(statusDot, ColorStateList.valueOf(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                        rlTitle.setVisibility(GONE);
                    }
                } else {
                    statusDot.setVisibility(GONE);
                }
                //Set media status text
                if (component.getMediaStatusText() != null && !component.getMediaStatusText().isEmpty()) {
                    tvMediaStatus.setText(component.getMediaStatusText());
                    tvMediaStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, component.getTextFontSizeAndroid());
                    if (fontItalic != null) {
                        tvMediaStatus.setTypeface(fontItalic);
                    }
                    tvMediaStatus.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                } else {
                    tvMediaStatus.setVisibility(GONE);
                }

                //Set media cover thumbnail
                if (component.getThumbnailUrl() != null && !component.getThumbnailUrl().isEmpty()) {
                    // The thumbnail corners are rounded by 14 pixels, not dp.
                    Glide.with(context)
                            .load(component.getThumbnailUrl())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                            .into(ivMediaThumbnail);
                }

                // The PDF icon is set only for media type "pdf"; other types keep the layout's
                // icon. The icon is resized only in two-column mode: 50 dp for PDF and 35 dp
                // otherwise.
                if (component.getMediaType() != null && component.getMediaType().equals("pdf")) {
                    ivCard.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pdf_media));
                    if (isTwocolumn) {
                        RelativeLayout.LayoutParams paramsY = new RelativeLayout.LayoutParams(Lib.converDpToPixel(context, 50), Lib.converDpToPixel(context, 50));
                        ivCard.setLayoutParams(paramsY);
                    }
                } else if (isTwocolumn) {
                    RelativeLayout.LayoutParams paramsY = new RelativeLayout.LayoutParams(Lib.converDpToPixel(context, 35), Lib.converDpToPixel(context, 35));
                    ivCard.setLayoutParams(paramsY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
