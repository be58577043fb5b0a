/*
 * Renders a styled text label from a LabelModel. setComponent stores the model and requests
 * layout, and each onMeasure calls style, which works out colours, font, size, margins, padding,
 * gravity and width with fixed fallbacks and applies them. Because this styling runs inside the
 * measure pass, the text is set only when it changes, and layout params are replaced only when
 * sameParams finds a difference. Unlike the edit field, the text is set as plain text, not parsed
 * as HTML.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.LabelModel;

public class LabelComponent extends AppCompatTextView {

    LabelModel component;

    public LabelComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No model exists yet, so nothing is styled here.
        style(context, attrs);
    }

    public LabelComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }


    public void setComponent(LabelModel labelModel) {
        component = labelModel;
        // The next measure pass runs style with this model.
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

                // Fallbacks used when the model leaves a value null or empty: black text on white.
                int color_font = ContextCompat.getColor(context, R.color.black_common);
                int backgroundColor = ContextCompat.getColor(context, R.color.white);

                setLinksClickable(true);
                setMovementMethod(LinkMovementMethod.getInstance());

                String text = "";
                if (component.getText() != null && !component.getText().isEmpty())
                    text = component.getText();

                // Zero means unset and gives 18dp; other values, even negative ones, are used as
                // given.
                int fontSize = 18;
                if (component.getTextFontSizeAndroid() != 0)
                    fontSize = component.getTextFontSizeAndroid();

                if (component.getTextFontAndroid() != null && !component.getTextFontAndroid().isEmpty()) {
                    String path = component.getTextFontAndroid();
                    try {
                        // A missing font asset is logged and the current typeface is kept.
                        tf = Typeface.createFromAsset(
                                context.getAssets(),
                                path
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty but malformed colour throws, and the outer catch skips the rest of
                // the pass, text included.
                if (component.getTextColor() != null && !component.getTextColor().isEmpty())
                    color_font = Color.parseColor(component.getTextColor());

                if (component.getBackgroundColor() != null && !component.getBackgroundColor().isEmpty())
                    backgroundColor = Color.parseColor(component.getBackgroundColor());

                String justification = "";
                if (component.getJustification() != null && !component.getJustification().isEmpty())
                    justification = component.getJustification();

                // Zero or negative percent falls back to the full width.
                int widthPercent = 100;
                if (component.getWidthPercent() > 0) {
                    widthPercent = component.getWidthPercent();
                }

                // Only positive dp values are converted; others give zero margin or padding.
                int topOffsetAndroid = 0;
                if (component.getTopOffsetAndroid() > 0)
                    topOffsetAndroid = Lib.converDpToPixel(context, component.getTopOffsetAndroid());

                int bottomOffsetAndroid = 0;
                if (component.getBottomOffsetAndroid() > 0)
                    bottomOffsetAndroid = Lib.converDpToPixel(context, component.getBottomOffsetAndroid());

                int leftPaddingAndroid = 0;
                if (component.getLeftPaddingAndroid() > 0)
                    leftPaddingAndroid = Lib.converDpToPixel(context, component.getLeftPaddingAndroid());

                int topPaddingAndroid = 0;

                if (component.getTopPaddingAndroid() > 0)
                    topPaddingAndroid = Lib.converDpToPixel(context, component.getTopPaddingAndroid());

                int rightPaddingAndroid = 0;
                if (component.getRightPaddingAndroid() > 0)
                    rightPaddingAndroid = Lib.converDpToPixel(context, component.getRightPaddingAndroid());

                int bottomPaddingAndroid = 0;
                if (component.getBottomPaddingAndroid() > 0)
                    bottomPaddingAndroid = Lib.converDpToPixel(context, component.getBottomPaddingAndroid());

                // Compares characters, so an unchanged label is not reset on every pass; an empty
                // model text leaves the current text in place.
                if (!text.isEmpty() && !text.contentEquals(getText())) {
                    setText(text);
                }

                setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                setTextColor(color_font);
                if (tf != null)
                    setTypeface(tf);

                setBackgroundColor(backgroundColor);

                // Missing or unknown values align to the start.
                switch (justification) {
                    case "center":
                        setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        setGravity(Gravity.END);
                        break;
                    case "left":
                    default:
                        setGravity(Gravity.START);
                        break;
                }

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int screenWidthPixels = displayMetrics.widthPixels;

                // Uses the whole display width, not the parent's: a 1080px screen at 90 percent
                // gives 972px.
                int newWidth = screenWidthPixels * widthPercent / 100;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = topOffsetAndroid;
                params.bottomMargin = bottomOffsetAndroid;
                // setLayoutParams requests another layout, and style runs inside onMeasure. The
                // params are therefore replaced only when the current ones are not LinearLayout
                // params or differ in a compared field.
                if (!(getLayoutParams() instanceof LinearLayout.LayoutParams)
                        || !sameParams((LinearLayout.LayoutParams) getLayoutParams(), params))
                    setLayoutParams(params);
                setPadding(leftPaddingAndroid, topPaddingAndroid, rightPaddingAndroid, bottomPaddingAndroid);
            }

        } catch (Exception ex) {
            // Errors are only logged; steps before the failure stay applied.
            ex.printStackTrace();
        }
    }

    /**
     * Compares size, gravity, weight and the left, top, right and bottom margins; other fields of
     * the params are not checked.
     */
    private static boolean sameParams(LinearLayout.LayoutParams a, LinearLayout.LayoutParams b) {
        return a.width == b.width && a.height == b.height && a.gravity == b.gravity && a.weight == b.weight
                && a.leftMargin == b.leftMargin && a.topMargin == b.topMargin
                && a.rightMargin == b.rightMargin && a.bottomMargin == b.bottomMargin;
    }
}
