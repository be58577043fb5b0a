/*
 * Shows a progress card: a bold step label and a step count above a rounded bar, with a marker dot
 * at the current step. setComponent parses a JSON object into the model with Gson and requests
 * layout, and onMeasure calls style on every pass. Each pass recomputes the width and margins, but
 * child views are only built while the component has no children, so the first successful pass
 * fixes the content. The current step comes from the first section, and its label is looked up
 * among the labels of all sections flattened in order.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.trainingprogram.model.progressbar.LabelsItem;
import com.pridalor.nm.view.trainingprogram.model.progressbar.ProgressBarModel;
import com.pridalor.nm.view.trainingprogram.model.progressbar.Section;

import java.util.ArrayList;

public class ProgressBarCardComponent extends RelativeLayout {

    /**
     * This is null until setComponent, so until then each style call ends in its catch block
     * without adding views.
     */
    private ProgressBarModel componentObj;

    public ProgressBarCardComponent(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    public ProgressBarCardComponent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }


    /**
     * Serialising to a string and reparsing maps the JSON fields onto ProgressBarModel. A later
     * call replaces the model, but children built earlier stay as they are.
     */
    public void setComponent(JsonObject obj) {
        this.componentObj = new Gson().fromJson(obj.toString(), ProgressBarModel.class);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }


    private void style(Context context, AttributeSet attrs) {

        try {
            // For example, 80 percent of a 1080 px wide display gives 80 * 1080 / 100 = 864 px.
            int percentageW = (componentObj.getWidthPercent() * (Resources.getSystem().getDisplayMetrics().widthPixels) / 100);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(percentageW
                    , LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            int pdtTop = 0, pdtBottom = 0;
            // Offsets are dp values, and non-positive ones become 0 before conversion.
            if (componentObj.getTopOffsetAndroid() > 0) {
                pdtTop = componentObj.getTopOffsetAndroid();
            }
            if (componentObj.getBottomOffsetAndroid() > 0) {
                pdtBottom = componentObj.getBottomOffsetAndroid();
            }
            params.topMargin = Lib.converDpToPixel(context, pdtTop);
            params.bottomMargin = Lib.converDpToPixel(context, pdtBottom);
            setLayoutParams(params);
            Typeface fontItalic = null;
            if (componentObj.getTextFontAndroid() != null && !componentObj.getTextFontAndroid().isEmpty()) {
                String strFontType = componentObj.getTextFontAndroid();
                try {
                    fontItalic = Typeface.createFromAsset(this.getContext().getAssets(), strFontType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Set header labels, built on the first pass only
            if (getChildCount() > 0) return;
            LinearLayout headerLL = new LinearLayout(getContext());
            headerLL.setId(generateViewId());
            RelativeLayout.LayoutParams headerParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerLL.setOrientation(LinearLayout.VERTICAL);
            headerLL.setLayoutParams(headerParams);
            final int size = 0;
            // currentStep is 1-based, so currentStep 3 gives index 2. The index is used into the
            // flattened label list and, plus one, as the shown step number. An index past the list
            // throws and is caught, so that pass adds nothing.
            int completeIdx = componentObj.getSections().get(size).getCurrentStep() - 1;
            LabelsItem labelsItem = getSectionList().get(completeIdx);

            TextView textView = new TextView(getContext());
            textView.setText(labelsItem.getLabel());
            textView.setGravity(Gravity.CENTER);
            // The header label is bold in the default face; the asset font is applied only to the
            // count line below.
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.parseColor(componentObj.getTextColor()));
            float fontSize = 18;
            if (componentObj.getTextFontSizeAndroid() != null) {
                fontSize = componentObj.getTextFontSizeAndroid();
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            headerLL.addView(textView);

            TextView textNum = new TextView(getContext());
            // For example, text "Step %@ of %@" with currentStep 3 and totalSteps 5 gives "(Step 3
            // of 5)".
            textNum.setText(getNumStep(componentObj, completeIdx + 1));
            textNum.setTextColor(Color.parseColor(componentObj.getSections().get(0).getColor()));
            textNum.setTypeface(fontItalic);
            textNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            textNum.setGravity(Gravity.CENTER);
            headerLL.addView(textNum);
            addView(headerLL);

            //Set progress bar row
            RelativeLayout lirLay = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams lirLayParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Lib.converDpToPixel(getContext(), 30));
            lirLayParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The bar row is 30 dp tall and placed under the header through the generated id set
            // on headerLL.
            lirLayParams.addRule(RelativeLayout.BELOW, headerLL.getId());
            lirLay.setLayoutParams(lirLayParams);

            //Set progress view
            View progressView = new View(getContext());
            RelativeLayout.LayoutParams progressLLParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Lib.converDpToPixel(getContext(), 10));
            progressLLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The bar is filled with the first section's colour, with a 1 dp white border and a 10
            // dp corner radius.
            progressView.setBackground(backgroundBorder(getContext(), Color.parseColor(componentObj.getSections().get(0).getColor()), Lib.converDpToPixel(getContext(), 10), ContextCompat.getColor(getContext(), R.color.white), 1));
            progressView.setLayoutParams(progressLLParams);

            int laySetX;

            RelativeLayout llDot = new RelativeLayout(getContext());
            int w = Lib.converDpToPixel(getContext(), 20);
            int h = Lib.converDpToPixel(getContext(), 20);
            RelativeLayout.LayoutParams layParams =
                    new RelativeLayout.LayoutParams(w, h);
            layParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int percentage = percentageW;
            // This is the dot's x offset from the row start. On the last step it sits at the right
            // edge, percentageW minus the dot width. Otherwise integer math gives percentageW /
            // totalSteps * index, so 864 / 4 * 2 = 432 px for index 2 of 4 steps.
            if (completeIdx == componentObj.getTotalSteps() - 1) {
                laySetX = percentage - w;
            } else {
                laySetX = percentage / componentObj.getTotalSteps() * completeIdx;
            }
            llDot.setX(laySetX);
            // The dot uses the first section's colour with a 1 dp light grey border.
            llDot.setBackground(backgroundBorder(getContext(), Color.parseColor(componentObj.getSections().get(0).getColor()), w, Color.parseColor("#e6e6e6"), 1));
            llDot.setLayoutParams(layParams);
            lirLay.addView(progressView);
            lirLay.addView(llDot);
            addView(lirLay);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * radius is in pixels and fills all eight corner values, an x and a y radius per corner.
     * borderWidth is in dp and is converted here.
     */
    private GradientDrawable backgroundBorder(Context context, int backgroundColor, int radius, int borderColor, int borderWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setStroke(Lib.converDpToPixel(context, borderWidth), borderColor);
        drawable.setCornerRadii(new float[]{
                radius, radius, radius, radius, radius, radius, radius, radius});
        return drawable;
    }

    /**
     * completedIdx is the 1-based step number. The first "%@" in the model text becomes that step,
     * any remaining ones become the total step count, and the result is wrapped in parentheses.
     */
    private String getNumStep(ProgressBarModel componentObj, int completedIdx) {
        String num = "(" + componentObj.getText();
        num = num.replaceFirst("%@", Integer.toString(completedIdx));
        num = num.replace("%@", componentObj.getTotalSteps().toString());
        return num + ")";
    }

    /**
     * Labels of all sections are joined in section order, so a step index counts across sections.
     * With sections of 2 and 3 labels, index 3 picks the second label of the second section.
     */
    private ArrayList<LabelsItem> getSectionList() {
        ArrayList<LabelsItem> labelsItemArray = new ArrayList<>();
        for (int i = 0; i < componentObj.getSections().size(); i++) {
            labelsItemArray.addAll(componentObj.getSections().get(i).getLabels());
        }
        return labelsItemArray;
    }
}
