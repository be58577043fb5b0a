/*
 * Turns an EditTextModel into a styled editable field. setComponent stores the model and requests
 * layout, and every onMeasure then calls style, which derives colour, font, size, margins,
 * padding, width and gravity from the model with fixed fallbacks. The initial text comes from the
 * member's saved value or from the model's HTML, and the textShown flag stops later passes from
 * overwriting what the user typed. Layout params sized from the screen width are applied on each
 * pass.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.EditTextModel;

/**
 * Editable text field styled from an EditTextModel. Styling is reapplied on every measure pass, so
 * the model's colours and sizes replace values set directly on the view; its text is set once.
 */
public class EditTextComponent extends AppCompatEditText {

    private EditTextModel component;
    /**
     * Set after the first styled pass and never cleared, so a model passed later through
     * setComponent does not replace the text.
     */
    private boolean textShown;

    public EditTextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The model is still null here, so this call changes nothing; styling starts once
        // setComponent is called.
        style(context, attrs);
    }

    public EditTextComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    public EditTextComponent(Context context) {
        // Skips style, which would have no effect anyway with no model set.
        super(context);
    }

    public void setComponent(EditTextModel component) {
        this.component = component;

        // The resulting measure pass calls style with the new model.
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

                // Applied on every pass so links in the HTML text can be tapped.
                setLinksClickable(true);
                setMovementMethod(LinkMovementMethod.getInstance());

                String text = "";
                if (component.getText() != null && !component.getText().isEmpty())
                    text = component.getText();

                // Zero means unset and gives 18dp; any other value, even a negative one, is used
                // as given.
                int fontSize = 18;
                if (component.getTextFontSizeAndroid() != 0)
                    fontSize = component.getTextFontSizeAndroid();

                if (component.getTextFontAndroid() != null && !component.getTextFontAndroid().isEmpty()) {
                    String path = component.getTextFontAndroid();
                    try {
                        // A missing asset is logged and the current typeface is kept.
                        tf = Typeface.createFromAsset(
                                context.getAssets(),
                                path
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty but malformed colour throws, and the outer catch then skips the rest
                // of the pass, including the text. textShown stays false, so the next pass tries
                // again.
                if (component.getTextColor() != null && !component.getTextColor().isEmpty())
                    color_font = Color.parseColor(component.getTextColor());

                if (component.getBackgroundColor() != null && !component.getBackgroundColor().isEmpty())
                    backgroundColor = Color.parseColor(component.getBackgroundColor());

                String justification = "";
                if (component.getJustification() != null && !component.getJustification().isEmpty())
                    justification = component.getJustification();

                // Zero or negative falls back to the full screen width.
                int widthPercent = 100;
                if (component.getWidthPercent() > 0) {
                    widthPercent = component.getWidthPercent();
                }

                // Only positive dp values are converted; anything else leaves zero margin or
                // padding.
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

                // The text is set once, so later passes keep what was typed. The member's saved
                // TextFieldMember is shown when there is one. On API 24 and up the HTML is parsed in
                // compact mode; older devices use the one-argument form. Empty text leaves the
                // current content untouched.
                if (!textShown && component.getTextFieldMember() != null && !component.getTextFieldMember().isEmpty()) {
                    setText(component.getTextFieldMember());
                } else if (!textShown && !text.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        setText(Html.fromHtml(text));
                    }
                }
                // Set even when neither branch ran, so an empty model text is never filled in on a
                // later pass.
                textShown = true;

                setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));


                setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                setTextColor(color_font);
                if (tf != null)
                    setTypeface(tf);

                setBackgroundColor(backgroundColor);

                // Unlike ButtonComponent, unknown or missing values align to the start, not the
                // centre.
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

                // Width is a share of the whole display, not of the parent: a 1080px screen at 50
                // percent gives 540px.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int screenWidthPixels  = displayMetrics.widthPixels;

                int newWidth = screenWidthPixels * widthPercent / 100;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = topOffsetAndroid;
                params.bottomMargin = bottomOffsetAndroid;
                // These params take effect only under a LinearLayout parent; the margins come from
                // the offsets above.
                setLayoutParams(params);
                // Replaces any padding from XML on every pass.
                setPadding(leftPaddingAndroid, topPaddingAndroid, rightPaddingAndroid, bottomPaddingAndroid);
            }
        } catch (Exception ex) {
            // Errors are only logged; steps before the failure stay applied.
            ex.printStackTrace();
        }
    }
}
