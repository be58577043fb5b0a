/*
 * Builds a styled training-program button from a ButtonModel. A model setter requests layout,
 * onMeasure calls style, and style inflates the button layout and applies text, font, colours,
 * outline, width and offsets. The isFirstStyle flag limits the rebuild to one pass after each
 * qualifying model change. The firstLoad flag decides whether the not-complete message above the
 * button may show: setButtonModel sets it, pressedButton clears it, and updateModel leaves it
 * alone. The click listener is held here and attached to the inner button during the rebuild.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.ButtonModel;

public class ButtonComponent extends RelativeLayout {


    /**
     * Stored rather than set on this layout; style attaches it to the inflated button, so a
     * listener set after a rebuild takes effect only at the next rebuild.
     */
    private View.OnClickListener onClickListener;
    private ButtonModel buttonModel;
    /**
     * True until style rebuilds the views; updateModel and pressedButton set it back to true to
     * force another rebuild.
     */
    private boolean isFirstStyle = true;
    /**
     * While true, the not-complete message above the button stays hidden.
     */
    private boolean firstLoad = false;

    public ButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // buttonModel is still null here, so this call builds nothing; the views appear on the
        // first measure pass after a model is set.
        style(context, attrs);
    }

    public ButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }


    /**
     * Marks the model as a first load, so the above-button message stays hidden. isFirstStyle is
     * not reset here, so this leads to a rebuild only if no earlier rebuild has cleared it.
     */
    public void setButtonModel(ButtonModel buttonModel) {
        this.buttonModel = buttonModel;

        firstLoad = true;
        requestLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // style returns without changes unless a model is set and isFirstStyle is true, so most
        // measure passes do nothing here.
        style(getContext(), null);
    }

    /**
     * Forces a rebuild with the new model while keeping the current firstLoad state.
     */
    public void updateModel(ButtonModel buttonModel) {
        this.buttonModel = buttonModel;
        isFirstStyle = true;
        requestLayout();
    }

    /**
     * Forces a rebuild and clears firstLoad, which lets the not-complete message and its icon show
     * if the model provides them.
     */
    public void pressedButton(ButtonModel buttonModel) {
        this.buttonModel = buttonModel;
        isFirstStyle = true;
        firstLoad = false;
        requestLayout();
    }

    public ButtonModel getModel() {
        return buttonModel;
    }

    private void style(Context context, AttributeSet attrs) {

        try {
            Typeface tf = null;

            if (buttonModel != null && isFirstStyle) {
                // Clears earlier children so the inflate below does not stack a second copy of the
                // layout.
                removeAllViews();

                // Cleared before any step that can throw, so a failed build is not retried on each
                // measure pass; only updateModel or pressedButton re-arms it.
                isFirstStyle = false;
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.view_button_trainingprogram, this, true);

                TextView message = view.findViewById(R.id.message_progress_tp);
                ImageView imgProgress = view.findViewById(R.id.iv_progress_tp);
                LinearLayoutCompat containerMessage = view.findViewById(R.id.container_lbl_tp);
                Button button = view.findViewById(R.id.btn_tp);
                RelativeLayout containerButtons = view.findViewById(R.id.parent);

                // The message shows only when both the complete and not-complete texts exist and
                // firstLoad is false, and a non-empty goToPage hides it even then; every other
                // case hides the message container.
                if (buttonModel.getAboveTextCompleteText() != null) {
                    if (buttonModel.getAboveTextNotCompleteText() != null && !firstLoad) {
                        if (buttonModel.getGoToPage() != null && !buttonModel.getGoToPage().isEmpty()) {
                            containerMessage.setVisibility(GONE);

                        } else {
                            message.setText(buttonModel.getAboveTextNotCompleteText());
                            message.setTextColor(Color.parseColor(buttonModel.getAboveTextNotCompleteTextColor()));

                            Lib.loadImage(imgProgress, buttonModel.getAboveTextNotCompleteIcon());
                        }
                        // The icon is sized in both branches above; a missing side stays
                        // WRAP_CONTENT, so a width of 24 with no height gives converDpToPixel(24)
                        // by WRAP_CONTENT.
                        if (buttonModel.getAboveTextNotCompleteIconWidth() != null || buttonModel.getAboveTextNotCompleteIconHeight() != null) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    buttonModel.getAboveTextNotCompleteIconWidth() != null ? Lib.converDpToPixel(context, buttonModel.getAboveTextNotCompleteIconWidth().intValue()) : RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    buttonModel.getAboveTextNotCompleteIconHeight() != null ? Lib.converDpToPixel(context, buttonModel.getAboveTextNotCompleteIconHeight().intValue()) : RelativeLayout.LayoutParams.WRAP_CONTENT
                            );
                            imgProgress.setLayoutParams(params);
                        }
                    } else {
                        containerMessage.setVisibility(GONE);
                    }
                } else {
                    containerMessage.setVisibility(GONE);
                }

                String justification = "";
                if (buttonModel.getJustification() != null && !buttonModel.getJustification().isEmpty()) {
                    justification = buttonModel.getJustification();
                }

                // A null or empty justification becomes "", which falls to the default and centres
                // the text, as does any unknown value.
                switch (justification) {
                    case "left":
                        button.setGravity(Gravity.START);
                        break;
                    case "right":
                        button.setGravity(Gravity.END);
                        break;
                    case "center":
                    default:
                        button.setGravity(Gravity.CENTER);
                        break;
                }

                if (buttonModel.getText() != null) {
                    button.setText(buttonModel.getText());
                    // The size comes straight from the model in dp, with no fallback value.
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonModel.getTextFontSizeAndroid());
                    if (buttonModel.getTextFontAndroid() != null && !buttonModel.getTextFontAndroid().isEmpty()) {
                        String path = buttonModel.getTextFontAndroid();
                        try {
                            // A missing or unreadable font asset is logged and the default
                            // typeface stays.
                            tf = Typeface.createFromAsset(
                                    context.getAssets(),
                                    path
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (tf != null) {
                        button.setTypeface(tf);
                    }
                    // A malformed colour string throws here, and the outer catch then skips every
                    // remaining step, including the background and width.
                    button.setTextColor(Color.parseColor(buttonModel.getTextColor()));
                }

                // mutate gives this button its own drawable state, so stroke and colour changes do
                // not reach other users of the same resource; the cast requires circle_stroke to
                // be a shape drawable.
                GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.circle_stroke).mutate();

                // With an outline colour, the drawable gets a 1dp stroke and the model's fill,
                // falling back to white if the background colour is missing or malformed. Without
                // one, the stroke is removed and the colour is applied as a tint on the button
                // instead.
                if (buttonModel.getOutlineColor() != null) {
                    drawable.setStroke(Lib.converDpToPixel(context, 1), Color.parseColor(buttonModel.getOutlineColor()));
                    try {
                        drawable.setColor(ColorStateList.valueOf(Color.parseColor(buttonModel.getBackgroundColor())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable.setColor(ContextCompat.getColor(context, R.color.white));
                    }

                } else {
                    drawable.setStroke(Lib.converDpToPixel(context, 0), Color.TRANSPARENT);
                    ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Color.parseColor(buttonModel.getBackgroundColor())));
                }
                button.setBackground(drawable);

                button.setOnClickListener(onClickListener);

                // System metrics give the full display width, not the width of the parent.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int screenWidthPixels  = displayMetrics.widthPixels;

                // Integer maths, multiplied before dividing: a 1080px screen at 80 percent gives
                // 864px.
                int newWidth = screenWidthPixels * buttonModel.getWidthPercent() / 100;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;

                // These params apply only under a LinearLayout parent, where the button is centred
                // horizontally.
                setLayoutParams(params);

                int topOffsetAndroid = 0;
                // Only positive offsets are converted; zero or negative means no margin.
                if (buttonModel.getTopOffsetAndroid() > 0)
                    topOffsetAndroid = Lib.converDpToPixel(context, buttonModel.getTopOffsetAndroid());

                int bottomOffsetAndroid = 0;
                if (buttonModel.getBottomOffsetAndroid() > 0)
                    bottomOffsetAndroid = Lib.converDpToPixel(context, buttonModel.getBottomOffsetAndroid());

                // The inflated views' params are edited in place, and the casts require both views
                // to sit in a RelativeLayout in the inflated layout.
                RelativeLayout.LayoutParams containerBtnLayoutParams = (RelativeLayout.LayoutParams) containerButtons.getLayoutParams();
                containerBtnLayoutParams.width = newWidth;
                containerBtnLayoutParams.topMargin = topOffsetAndroid;

                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                buttonLayoutParams.bottomMargin = bottomOffsetAndroid;

            }

        } catch (Exception ex) {
            // Any failure is only logged; views built before the failing step remain as they are.
            ex.printStackTrace();
        }
    }
}
