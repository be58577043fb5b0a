// Stand-in for the auto-fit-textview library's AutoResizeTextView (com.lb, not served): a TextView that lowers its text
// size, down to a minimum, until its text fits the room it is given (width, height and max lines), and goes back up
// to the size it was given when there is room again.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;
    private final TextPaint probe = new TextPaint();
    private float maxTextSize;
    private boolean fitting;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            requestLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            fit(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit(right - left, bottom - top);
    }

    private void fit(int width, int height) {
        int availW = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availH = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (availW <= 0 || availH <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float lo = Math.min(min, maxTextSize);
        float hi = maxTextSize;
        float best = lo;
        if (fits(text, hi, availW, availH)) {
            best = hi;
        } else {
            while (hi - lo > 0.5f) {
                float mid = (lo + hi) / 2f;
                if (fits(text, mid, availW, availH)) {
                    best = mid;
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
        }
        if (Math.abs(getTextSize() - best) >= 0.5f) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
            fitting = false;
        }
    }

    private boolean fits(CharSequence text, float size, int availW, int availH) {
        probe.set(getPaint());
        probe.setTextSize(size);
        int maxLines = getMaxLines();
        if (maxLines == 1) {
            return probe.measureText(text, 0, text.length()) <= availW && probe.getFontSpacing() <= availH;
        }
        StaticLayout layout = new StaticLayout(text, probe, availW, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > availW) {
                return false;
            }
        }
        return layout.getHeight() <= availH;
    }
}
