/*
 * Shows a thumbnail sized from an ImageModel. setComponent stores the model and requests layout,
 * and onMeasure calls style. style sizes this view from the screen width, inflates the image
 * layout, gives the frame a height from the image's aspect ratio and loads the thumbnail. Clearing
 * the model at the end makes the build run once per setComponent call.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.listener.ClickComponentListener;
import com.pridalor.nm.view.trainingprogram.model.ImageModel;

public class ImageComponent extends RelativeLayout {

    private ImageModel component;
    private ClickComponentListener listener;

    public ImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No model exists yet, so nothing is built here.
        style(context, attrs);
    }

    public ImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    /**
     * The listener is kept beside the model; the model drives the build on the next measure pass.
     */
    public void setComponent(ImageModel component, ClickComponentListener listener) {
        this.component = component;
        this.listener = listener;

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }

    private void style(Context context, AttributeSet attrs) {
        try {
            if (component != null) {

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int screenWidthPixels = displayMetrics.widthPixels;
                // Integer maths, multiplied first: 1080px at 50 percent gives 540px, and no
                // fallback applies when the percent is zero.
                int newWidth = screenWidthPixels * component.getWidthPercent() / 100;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                int topOffsetAndroid = 0;
                // Only positive offsets become margins.
                if (component.getTopOffsetAndroid() > 0)
                    topOffsetAndroid = Lib.converDpToPixel(context, component.getTopOffsetAndroid());

                int bottomOffsetAndroid = 0;
                if (component.getBottomOffsetAndroid() > 0)
                    bottomOffsetAndroid = Lib.converDpToPixel(context, component.getBottomOffsetAndroid());

                params.topMargin = topOffsetAndroid;
                params.bottomMargin = bottomOffsetAndroid;

                this.setLayoutParams(params);


                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Appends the layout to this view's children; nothing is removed first.
                View view = li.inflate(R.layout.view_component_image, this, true);

                ImageView imgThumbnail = view.findViewById(R.id.iv_media_thumbnail);
                FrameLayout cvParent = view.findViewById(R.id.cv_media_thumbnail_parent);
                // Height follows the image's aspect ratio at the computed width

                String mediaHeightString = component.getImageHeight() + "";
                String mediaWidthString = component.getImageWidth() + "";
                // The values pass through their text form, so anything that is not a number makes
                // parseFloat throw into the outer catch. A 600 by 400 image at a 540px width gives
                // 400 / 600 * 540 = 360px. A zero width with a positive height yields Infinity,
                // which the int cast turns into Integer.MAX_VALUE.
                float mediaHeightForCalc = Float.parseFloat(mediaHeightString);
                float mediaWidthForCalc = Float.parseFloat(mediaWidthString);
                int height = (int) (mediaHeightForCalc / mediaWidthForCalc * newWidth);


                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cvParent.setLayoutParams(relativeParams);


                if (component.getThumbnailUrl() != null && !component.getThumbnailUrl().isEmpty()) {
                    // A missing rounded flag counts as rounded; only values other than 1 load the
                    // plain image.
                    if (component.getIsRounded() == null || component.getIsRounded() == 1) {
                        Lib.loadAnimatedImageRound(context, imgThumbnail, component.getThumbnailUrl());
                    } else {
                        Lib.loadAnimatedImage(context, imgThumbnail, component.getThumbnailUrl());
                    }

                }
                // Stops later measure passes from building again. An exception before this line
                // leaves the model set, so the next pass repeats the build.
                component = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
