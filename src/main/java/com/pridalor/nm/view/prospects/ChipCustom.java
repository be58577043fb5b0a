/*
 * A rounded chip view made of a label and an optional action icon, whose content is set through
 * setters and drawn again on every measure. Each setter stores values and calls requestLayout, and
 * onMeasure then calls style, which inflates the chip layout the first time and reuses the
 * existing children after that. style sets the label margins, the icon visibility, the click
 * handler and a rounded background taken from an explicit color or from the chip state.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;

public class ChipCustom extends RelativeLayout {

    /**
     * Defaults to an empty string so the label is set even when no setter has run.
     */
    private String text = "";
    private int iconRes;
    private ChipStates state;
    /**
     * Color string passed to Color.parseColor; when it is set, it takes priority over state for
     * the background.
     */
    private String color;
    private int sizeInPx;
    private OnOneClickListener listener;

    public ChipCustom(Context context) {
        super(context);
    }

    /**
     * Leaves the icon, state and listener untouched; requestLayout leads to a new measure pass,
     * which calls style again.
     */
    public void setTextAndColor(String color, String txt){
        text = txt;
        this.color = color;
        requestLayout();
    }

    public void setInfo(String text, int icon, int sizeInPx, ChipStates state, OnOneClickListener listener){
        this.text = text;
        this.iconRes = icon;
        this.state = state;
        this.sizeInPx = sizeInPx;
        this.listener = listener;
        requestLayout();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Restyles on every measure pass, so any setter change appears once requestLayout has
        // caused another pass.
        style(getContext(), null);
    }

    private void style(final Context context, AttributeSet attrs){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout only while the view has no children; on later passes the children
        // inflated earlier are looked up on this view.
        View view = getChildCount() == 0 ? inflater.inflate(R.layout.view_chip, this, true) : this;

        TextView tvLabel = view.findViewById(R.id.tvLabel);
        ImageView btnAction = view.findViewById(R.id.btnAction);
        View parentAction = view.findViewById(R.id.parentAction);

        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) tvLabel.getLayoutParams();
        int hMarg = Lib.converDpToPixel(context, 10);
        int vMarg = Lib.converDpToPixel(context, 7);
        // A positive resource id shows the action area at height sizeInPx and leaves no right
        // margin on the label; otherwise the area is hidden and the label gets 10dp on both sides
        // with 7dp vertically.
        if(iconRes > 0){
            Lib.setLayoutHeight(btnAction,sizeInPx);
            btnAction.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            parentAction.setVisibility(VISIBLE);
            marginLayoutParams.setMargins(hMarg, vMarg, 0, vMarg);
        }else{
            parentAction.setVisibility(GONE);
            marginLayoutParams.setMargins(hMarg, vMarg, hMarg, vMarg);
        }
        tvLabel.setLayoutParams(marginLayoutParams);

        // A null listener leaves any earlier click handler on the action area in place.
        if(listener != null){
            parentAction.setOnClickListener(listener);
        }

        if(text != null){
            tvLabel.setText(text);
        }

        tvLabel.setTextColor(ContextCompat.getColor(context, R.color.black_common));

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; with a
        // null color and a null state no background is set.
        if (color != null){
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(color));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(Lib.converDpToPixel(context,1), Color.parseColor(color));
            shape.setCornerRadius(Lib.converDpToPixel(context,20));

            view.setBackground(shape);
        }else{
            if(state == ChipStates.FILLED){
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(ContextCompat.getColor(context, R.color.ltGray20));
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(Lib.converDpToPixel(context,20));

                view.setBackground(shape);
            }else if(state == ChipStates.BORDER){
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.WHITE);
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(Lib.converDpToPixel(context,2),ContextCompat.getColor(context, R.color.black_common));
                shape.setCornerRadius(Lib.converDpToPixel(context,20));

                view.setBackground(shape);
            }
        }
    }

    public enum ChipStates{
        BORDER,
        FILLED
    }
}
