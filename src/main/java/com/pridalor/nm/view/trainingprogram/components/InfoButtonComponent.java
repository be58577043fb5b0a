/*
 * Places a square info button, with text and a thumbnail, at the end of a LinearLayout row, styled
 * from an InfoButtonModel. setComponent stores the model and requests layout, and each onMeasure
 * then calls style. style resizes this view, inflates the layout once and reapplies text, font and
 * image. Since the model is never cleared, styling and the image request repeat on every measure
 * pass.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.InfoButtonModel;
import com.squareup.picasso.Picasso;

public class InfoButtonComponent extends RelativeLayout {

    InfoButtonModel component;

    public InfoButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No model is set yet, so this call does nothing.
        style(context, attrs);
    }

    public InfoButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    public void setComponent(InfoButtonModel infoButtonModel) {
        component = infoButtonModel;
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
                Typeface tf = null;

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int screenWidthPixels = displayMetrics.widthPixels;
                // Integer maths: 1080px at 15 percent gives 162px, used for both sides of the
                // square.
                int newWidth = screenWidthPixels * component.getWidthPercent() / 100;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth, newWidth);
                // Aligned to the end with a fixed 20dp right margin; only positive offsets become
                // top and bottom margins.
                layoutParams.gravity = Gravity.END;

                int topOffsetAndroid = 0;
                if (component.getTopOffsetAndroid() > 0)
                    topOffsetAndroid = Lib.converDpToPixel(context, component.getTopOffsetAndroid());

                int bottomOffsetAndroid = 0;
                if (component.getBottomOffsetAndroid() > 0)
                    bottomOffsetAndroid = Lib.converDpToPixel(context, component.getBottomOffsetAndroid());

                layoutParams.topMargin = topOffsetAndroid;
                layoutParams.bottomMargin = bottomOffsetAndroid;
                layoutParams.rightMargin = Lib.converDpToPixel(context, 20);
                // These params apply only under a LinearLayout parent.
                setLayoutParams(layoutParams);

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated on the first pass only; later passes restyle the same views.
                View view = getChildCount() == 0 ? li.inflate(R.layout.view_component_info_button, this, true) : this;

                // When view is this layout, findViewById searches its descendants, so both lookups
                // reach the views inflated on the first pass.
                TextView text = view.findViewById(R.id.text);
                ImageView imageView = view.findViewById(R.id.img);


                // Text, size and font are applied only when the model has text. The size has no
                // fallback, and the colour is always the fixed black_common resource, not taken
                // from the model.
                if (component.getText() != null) {
                    if (component.getTextFontAndroid() != null && !component.getTextFontAndroid().isEmpty()) {
                        String path = component.getTextFontAndroid();
                        try {
                            // A missing asset is logged and the default typeface stays.
                            tf = Typeface.createFromAsset(
                                    context.getAssets(),
                                    path
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    text.setText(component.getText());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, component.getTextFontSizeAndroid());
                    if (tf != null)
                        text.setTypeface(tf);
                    text.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                }

                if (component.getThumbnailUrl() != null && !component.getThumbnailUrl().isEmpty()) {
                    // Runs on every pass while the URL is non-empty, issuing a fresh Picasso load
                    // into the same ImageView.
                    Picasso.get().load(component.getThumbnailUrl()).into(imageView);

                }
            }
        } catch (Exception ex) {
            // Errors are only logged; earlier steps of the pass stay applied.
            ex.printStackTrace();
        }
    }
}
