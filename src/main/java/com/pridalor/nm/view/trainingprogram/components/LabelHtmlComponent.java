/*
 * Renders a model's HTML text as a styled text view with clickable links, sized to a percentage of
 * the screen width. setComponent only stores the model and requests layout. The real styling
 * happens in onMeasure, which calls style once for each newly set model. style reads the text,
 * alignment, font asset, colour, size, width, and dp offsets and paddings from the model, falling
 * back to defaults, then applies them and replaces the view's layout params. Any parse or lookup
 * failure inside style is caught and printed, and the rest of that styling pass is not applied.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.LabelHtmlModel;

public class LabelHtmlComponent extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Model most recently passed to setComponent. It is null until then, so the constructor calls
     * to style do nothing.
     */
    LabelHtmlModel component;
    /**
     * Model that style last ran for. onMeasure compares it with component by reference so styling
     * runs once per set model.
     */
    private LabelHtmlModel styledComponent;

    public LabelHtmlComponent(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    public LabelHtmlComponent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    /**
     * Clearing styledComponent forces a restyle on the next measure, even when the same model
     * object is passed again.
     */
    public void setComponent(LabelHtmlModel componentm) {
        this.component = componentm;
        this.styledComponent = null;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Styling runs once per set model, after the measure pass. In the constructors the model is
        // still null, so the first real styling happens here.
        if (component != null && styledComponent != component) {
            styledComponent = component;
            style(getContext(), null);
        }
    }

    private void style(Context context, AttributeSet attrs) {
        try {
            if (component != null) {
                int brandColor = androidx.core.content.ContextCompat.getColor(context, R.color.black_common);
                int white = androidx.core.content.ContextCompat.getColor(context, R.color.white);
                String text = "";
                String align = "";
                Typeface font = null;
                // Defaults before the model overrides them are black text, 18 dp, 100 percent
                // width, zero offsets and paddings, and start alignment.
                int color = brandColor;
                int textSize = 18;
                int viewW = 0, viewT = 0, viewB = 0, paddingT = 0, paddingL = 0, paddingB = 0, paddingR = 0;
                setLinksClickable(true);
                setLinkTextColor(androidx.core.content.ContextCompat.getColorStateList(context, R.color.link_text_color));
                // LinkMovementMethod is what makes anchor tags parsed from the HTML respond to
                // taps.
                setMovementMethod(LinkMovementMethod.getInstance());

                if (component.getText() != null && !component.getText().isEmpty()) {
                    text = component.getText();
                }
                if (component.getJustification() != null && !component.getJustification().isEmpty()) {
                    align = component.getJustification();
                }
                if (component.getTextFontAndroid() != null && !component.getTextFontAndroid().isEmpty()) {
                    String fontItalic = component.getTextFontAndroid();
                    try {
                        font = Typeface.createFromAsset(context.getAssets(), fontItalic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (component.getTextColor() != null && !component.getTextColor().isEmpty()) {
                    // Color.parseColor throws on an unrecognised string, and Integer.parseInt
                    // below throws on non-digits. Either exception jumps to the outer catch, so
                    // the text, size and layout are not applied in that pass.
                    color = Color.parseColor(component.getTextColor());
                }
                if (component.getTextFontSizeAndroid() != null && !component.getTextFontSizeAndroid().isEmpty()) {
                    textSize = Integer.parseInt(component.getTextFontSizeAndroid());
                }
                // A width percent of zero or below means full width, 100.
                if (component.getWidthPercent() > 0) {
                    viewW = component.getWidthPercent();
                } else {
                    viewW = 100;
                }
                if (component.getTopOffsetAndroid() > 0) {
                    // Offsets and paddings are model dp values converted to pixels. Non-positive
                    // values stay 0.
                    viewT = Lib.converDpToPixel(context, component.getTopOffsetAndroid());
                } else {
                    viewT = 0;
                }
                if (component.getBottomOffsetAndroid() > 0) {
                    viewB = Lib.converDpToPixel(context, component.getBottomOffsetAndroid());
                } else {
                    viewB = 0;
                }
                if (component.getLeftPaddingAndroid() > 0) {
                    paddingL = Lib.converDpToPixel(context, component.getLeftPaddingAndroid());
                }
                if (component.getTopPaddingAndroid() > 0) {
                    paddingT = Lib.converDpToPixel(context, component.getTopPaddingAndroid());
                }
                if (component.getRightPaddingAndroid() > 0) {
                    paddingR = Lib.converDpToPixel(context, component.getRightPaddingAndroid());
                }
                if (component.getBottomPaddingAndroid() > 0) {
                    paddingB = Lib.converDpToPixel(context, component.getBottomPaddingAndroid());
                }

                //Set data in the text view
                if (!text.isEmpty()) {
                    // FROM_HTML_MODE_COMPACT needs API 24. It separates block elements with single
                    // line breaks, while older devices use the deprecated one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        setText(Html.fromHtml(text));
                    }
                }
                // The size is in dip units, so 18 means 18 dp rather than scaled sp.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                setTextColor(color);
                if (font != null) {
                    setTypeface(font);
                }

                setBackgroundColor(white);
                //Set text align
                switch (align) {
                    case "center":
                        setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        setGravity(Gravity.END);
                        break;
                    case "left":
                        setGravity(Gravity.START);
                        break;
                    default:
                        setGravity(Gravity.START);
                }

                // The width comes from the whole display, not the parent. With viewW 50 on a 1080
                // px wide screen, percentageW = 50 * 1080 / 100 = 540 px.
                int percentageW = (viewW * (Resources.getSystem().getDisplayMetrics().widthPixels)) / 100;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(percentageW
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = viewT;
                params.bottomMargin = viewB;
                // setLayoutParams requests another layout, which re-enters onMeasure. The
                // styledComponent check there keeps this from styling again.
                setLayoutParams(params);
                setPadding(paddingL, paddingT, paddingR, paddingB);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
