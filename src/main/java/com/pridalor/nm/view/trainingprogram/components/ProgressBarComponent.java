/*
 * Draws a horizontal step progress bar: a row of colored section segments, back and next buttons
 * at the ends, a draggable knob over the track, a title bubble that follows the knob, and a "step
 * X of Y" label underneath. Call setComponent with the model first, because every measure pass
 * runs style(), which reads the model. style() builds the child views once, then
 * initProgressLabels places the knob at the model's current page. Dragging the knob goes through
 * onTouchListener and moveLogin, which clamp it, retitle and recolor the bubble, and report the
 * step to the listener on release. Both position lookups divide the knob's x by
 * partSizeWithoutBorder to get a zero-based step slot.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.imageview.ShapeableImageView;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.trainingprogram.model.progressbar.LabelsItem;
import com.pridalor.nm.view.trainingprogram.model.progressbar.ProgressBarModel;
import com.pridalor.nm.view.trainingprogram.model.progressbar.Section;

public class ProgressBarComponent extends RelativeLayout {
    String TAG = "ProgressBarComponent";
    /**
     * Sizes in dp, converted with Lib.converDpToPixel at use: widthBar is the bar height (and
     * widthBar/15 gives a 1 dp stroke), widthBoton is the button and drag-track height, and
     * roundBarWidth is the extra length each section gets so it overlaps its neighbor.
     */
    private final int  widthBar=15,widthBoton=30,roundBarWidth=12 ;
    private RelativeLayout dragView;
    private TextView labelNumSteps;
    /**
     * partSize is the pixel width of one step in the section bar, and partSizeWithoutBorder is the
     * width of one step on the drag track; the second is what maps knob positions to steps.
     */
    private int partSize,partSizeWithoutBorder;
    /**
     * Horizontal dp offset of the cloud's pointer view from the knob's x.
     */
    private final int paddingDragCloud =35;
    private View textCloud,nextButtom,backButtom;
    /**
     * Touch x inside the knob at ACTION_DOWN, so moves shift the knob by finger travel instead of
     * snapping its left edge to the finger.
     */
    float deltaX;
    boolean isDragging=false;
    final String colorBorder = "#e6e6e6";

    private Typeface font;
    private ProgressBarModel component;

    public ProgressBarComponent(Context context) {
        super(context);

    }

    public ProgressBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ProgressBarListener listener;
    /**
     * Sorts the model's sections before any layout reads them, because section order sets the
     * left-to-right order of segments, titles and colors; requestLayout then triggers onMeasure,
     * which builds the views.
     */
    public void setComponent(ProgressBarModel component, ProgressBarListener listener){
        this.component=component ;
        this.component.sortSections();
        this.listener=listener;
        requestLayout();
    }

    /**
     * Callbacks for the two buttons and for a finished drag; goToSelectPag gets the 1-based step
     * from moveLogin.
     */
    public interface ProgressBarListener{
        void clickOnBack();
        void clickOnNext();
        void goToSelectPag(int current);

    }
    /**
     * Runs style() on every measure pass, so a model must already be set or
     * component.getWidthPercent() throws a NullPointerException.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }


    /**
     * Set after the first style() pass so the knob is placed from the model only once and later
     * measures don't undo a drag.
     */
    boolean firstLoad=false ;
    private void style(Context context, AttributeSet attrs) {

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        // Width comes from the full screen, not the parent: for example, 1080 px at 90 percent
        // gives 972 px, using integer division.
        int width = screenWidth*component.getWidthPercent()/100;
        // A font that fails to load leaves font as it was (null on the first pass), and the labels
        // keep the default typeface.
        if (component.getTextFontAndroid()!=null ) {
            if (!component.getTextFontAndroid().isEmpty()){
                String fontName = component.getTextFontAndroid() ;
                try {
                   font =  Typeface.createFromAsset(context.getAssets(), fontName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity= Gravity.CENTER ;
        // Without a listener the top and bottom offsets are not applied, and the buttons and knob
        // get no click or touch handlers.
        if (listener!=null) {
            int topOffsetAndroid = component.getTopOffsetAndroid() > 0 ? Lib.converDpToPixel(context,component.getTopOffsetAndroid()) : 0;
            int bottomOffsetAndroid = component.getBottomOffsetAndroid() > 0 ? Lib.converDpToPixel(context,component.getBottomOffsetAndroid()) : 0;

            param.topMargin = topOffsetAndroid;
            param.bottomMargin = bottomOffsetAndroid;
        }
        setLayoutParams(param);

        RelativeLayout relativeContainer = new RelativeLayout(context);
        // These params get the BELOW rule only on the pass that creates textCloud, so the bar sits
        // under the bubble.
        LayoutParams relativeContainerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        relativeContainer.setLayoutParams(relativeContainerParams);
        int motherId = generateViewId();
        relativeContainer.setId(motherId);

        if (textCloud ==null) {
            textCloud = createTextCloud(context,width);
            textCloud.setId(generateViewId());
            relativeContainerParams.addRule(RelativeLayout.BELOW,  textCloud.getId());
            this.addView(textCloud);
        }
        // Rebuilding the section bar here also recomputes partSize on every pass.
        relativeContainer.addView( createSectionParentView(context,width));

        if (backButtom ==null) {
            backButtom = createButon(context,
                    R.drawable.arrow_left, 0);

            backButtom.setTag("back");
            relativeContainer.addView( backButtom);
            if (listener!=null) {
                backButtom.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.clickOnBack();
                    }
                });
            }
        }

        if (nextButtom ==null) {

            nextButtom = createButon(context,
                    R.drawable.arrow_right, -1);

            nextButtom.setTag("next");
            relativeContainer.addView( nextButtom);
            if (listener!=null) {
                nextButtom.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.clickOnNext();
                    }
                });
            }
        }

        // labelNumSteps doubles as the first-build flag: the drag container (which sets dragView
        // and partSizeWithoutBorder), the bar container and the step label are added to this view
        // only on the pass where it is still null.
        if (labelNumSteps ==null) {

            labelNumSteps = new TextView(context);
            relativeContainer.addView( createDragContainer(context, width));
            this.addView( relativeContainer);
            this.addView( addTextField(context,relativeContainer));
        }
        if (!firstLoad) {
            initProgressLabels();
            firstLoad=true ;
        }
    }

    float lastX;
    /**
     * Needs dragView, textCloud, labelNumSteps and partSizeWithoutBorder from the first style()
     * pass, and expects textCloud to hold the bubble at child 0 and the pointer at child 1.
     */
    private void initProgressLabels(){
        // Current page is zero-based: with a step width of 100 px and 5 steps, page 2 gives 200 px
        // (step 3), while the last page, 4, jumps to 500 px so the knob rests at the right end and
        // the lookups cap it to step 5.
        int index = component.getCurrentPage().equals(component.getTotalSteps()-1) ? partSizeWithoutBorder*component.getTotalSteps() :  component.getCurrentPage()*partSizeWithoutBorder;
        LayoutParams params = (LayoutParams) dragView.getLayoutParams();
        params.setMarginStart(index);
        labelNumSteps.setText(getCurrentStepText(index));
        String title = getTitleByPosition(index);
        int color = getColorByPosition(index);
        int radiiPixel = Lib.converDpToPixel(getContext(),27);
        dragView.setBackground(backgroundBorder(getContext(),color,radiiPixel, Color.parseColor(colorBorder),true,3));
        RelativeLayout labelCloud = (RelativeLayout) (((RelativeLayout)textCloud).getChildAt(0));
        labelCloud.setBackground(backgroundBorder(getContext(),color,Lib.converDpToPixel(getContext(),widthBoton),Color.parseColor(colorBorder),true,widthBar/15));
        ((TextView)labelCloud.getChildAt(0)).setText(title);
        // An array, so the lambda can change the flag; it keeps the bubble positioning to the
        // first layout where the knob has a real width.
        final boolean[] isFirstTime = {false};
        // Position the cloud once the drag view has been laid out and its width is known
        dragView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (v.getWidth()>0){
                if (!isFirstTime[0]){
                    isFirstTime[0]=true;
                    float differ = Lib.converDpToPixel(labelCloud.getContext(),40);

                    // Centers the bubble 40 dp right of the knob's x, then clamps it to 0 on the
                    // left and to textCloud's width on the right so it never leaves the view;
                    // width/2 is integer division.
                    float updatedX=index+differ-(labelCloud.getWidth()/2);
                    boolean isNegative = updatedX<0.0;
                    if (isNegative){
                        labelCloud.setX((float) 0.0);
                    }else{
                        float totalWithBubbleWidth = labelCloud.getWidth()+updatedX;

                        if (totalWithBubbleWidth>textCloud.getWidth()){
                            labelCloud.setX(textCloud.getWidth()-labelCloud.getWidth());
                        }else{
                            labelCloud.setX(updatedX);
                        }

                    }


                }
            }
        });
        // The pointer is not clamped, so it stays directly over the knob even when the bubble is
        // pinned to an edge.
        float updatedX=(float) (index +Lib.converDpToPixel(getContext(),35));
        ((RelativeLayout)textCloud).getChildAt(1).setX(updatedX);
        ((TextView)((RelativeLayout)textCloud).getChildAt(1)).setTextColor(color);
        lastX = index;
    }

    /**
     * Builds a filled, stroked drawable whose stroke width is given in dp and whose corner radius
     * is in pixels.
     */
    private GradientDrawable backgroundBorder(Context context, int colorFill, int radius, int colorBorder, boolean all, int width){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(colorFill);
        shape.setStroke(Lib.converDpToPixel(context,width) , colorBorder );
        float topLeft =all ? radius : 0;
        float topRight =radius;
        float bottomRight =radius;
        float bottomLeft =all ? radius : 0;
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. With all false, only the top-left x radius and the bottom-left y
        // radius become zero; every other value is the radius.
        float[] corners = new float[]{topLeft, radius, topRight, topRight, bottomRight, bottomRight, radius, bottomLeft};
        shape.setCornerRadii(corners);
        return shape;
    }
    private GradientDrawable backgroundWithoutRadius(Context context,int colorFill, int colorBorder, int width){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(colorFill);
        shape.setStroke(Lib.converDpToPixel(context,width) , colorBorder );
        return shape;
    }

    /**
     * Makes a 30 dp round white icon button with a thin black1 border.
     */
    private View createButon(Context context, int image, int marginStart) {
        ImageView imageView = new ShapeableImageView(context);
        LayoutParams relativeContainerParams = new LayoutParams(
                Lib.converDpToPixel(context,widthBoton),
                Lib.converDpToPixel(context,widthBoton)
        );
        // A marginStart of -1 means pin to the right edge (next button), and any other value is a
        // start margin (0 for the back button).
        if (marginStart==-1){
            relativeContainerParams.addRule(ALIGN_PARENT_RIGHT);
        }else{
            relativeContainerParams.setMarginStart(marginStart);
        }
        imageView.setLayoutParams(relativeContainerParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, image));
        int colorFill = ContextCompat.getColor(context, android.R.color.white);
        int colorBorder = ContextCompat.getColor(context, R.color.black1);
        imageView.setBackground(backgroundBorder(context, colorFill,Lib.converDpToPixel(context,widthBoton),colorBorder,true,widthBar/15));
        return imageView;
    }

    /**
     * The bar is narrower than the view by one button width, and one more button width is left out
     * when dividing it into step slots.
     */
    private RelativeLayout createSectionParentView(Context context,int width) {
        RelativeLayout relativeContainer = new RelativeLayout(context);

        int widthIn = width-Lib.converDpToPixel(context,widthBoton);

        LayoutParams relativeContainerParams = new LayoutParams(
                widthIn,
                Lib.converDpToPixel(context,widthBar)
        );
        relativeContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeContainer.setLayoutParams(relativeContainerParams);

        // One slot per step plus one per section gap: with 600 px inner width, 60 px buttons, 10
        // steps and 3 sections, this is (600 - 60) / 12 = 45 px per step.
        partSize = (widthIn-Lib.converDpToPixel(context,widthBoton))/(component.getTotalSteps()+component.getSections().size()-1);
        LogU.d("WIDTHTOTAL:",""+widthIn);
        int marginStart = 0;
        final int mg = 20;

        // Each section is as wide as its label count in slots. The first gets a half margin of 10
        // dp, and the last gets 20 dp (which also applies when there is only one section). After
        // the first section, the next start shifts by the same half margin.
        for (int i = 0; i < component.getSections().size(); i++) {
            Section section = component.getSections().get(i);
            int currentWidth = partSize*section.getLabels().size();
            int mgs = i==0 ? Lib.converDpToPixel(context,mg)/2 : 0;
            if (i==component.getSections().size()-1){
                mgs = Lib.converDpToPixel(context,mg);
            }
            relativeContainer.addView(createSectionView(context,currentWidth,section,marginStart,(i==component.getSections().size()-1),mgs));
            marginStart += currentWidth;
            if (i==0){
               marginStart +=Lib.converDpToPixel(context,mg)/2;
            }
        }

        // bringToFront moves a child to the end of the draw order; walking from the last index
        // down reverses the order, so earlier sections are drawn over later ones and cover the
        // overlap.
        for(int i = relativeContainer.getChildCount() - 1; i >= 0; i--) {
            relativeContainer.getChildAt(i).bringToFront();
        }

        return relativeContainer;
    }

    /**
     * Lengthens the segment by roundBarWidth plus the given margin so it runs under its neighbor.
     * The last segment gets 8 dp more and square corners, while the others get corners rounded to
     * the bar height.
     */
    private View createSectionView(Context context,int width,Section section,int marginStart,boolean isLast,int mg) {
        View sectionView = new View(context);
        width = width+Lib.converDpToPixel(context,roundBarWidth)+mg;
        LogU.d("WIDTHSECTION:",""+width);
        int radiiPixel = 0;
        if (isLast){
            width += Lib.converDpToPixel(context,8);
            sectionView.setBackground(backgroundWithoutRadius(context,Color.parseColor(section.getColor()), ContextCompat.getColor(context, R.color.white),widthBar/15));
        }else{
            radiiPixel = Lib.converDpToPixel(context,widthBar);
            sectionView.setBackground(backgroundBorder(context,Color.parseColor(section.getColor()), radiiPixel, ContextCompat.getColor(context, R.color.white),false,widthBar/15));
        }

        LayoutParams relativeContainerParams = new LayoutParams(
                width,
                Lib.converDpToPixel(context,widthBar)
        );
        relativeContainerParams.setMarginStart(marginStart);
        sectionView.setLayoutParams(relativeContainerParams);


        return sectionView;
    }

    /**
     * Starts at step 1, since progress 0 maps to the first slot. It uses the model's font size
     * (default 18 dp) and color (default #4d4d4d), and sits centered under the given container, so
     * that container needs its id set first.
     */
    private View addTextField(Context context, View parent) {
        labelNumSteps.setText(getCurrentStepText(0));

        int sizeFont = component.getTextFontSizeAndroid()!=null ? component.getTextFontSizeAndroid() : 18;
        labelNumSteps.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeFont);
        String color =component.getTextColor()==null ? "#4d4d4d" :component.getTextColor();
        labelNumSteps.setTextColor(Color.parseColor(color));
        if(font !=null) {
            labelNumSteps.setTypeface(font);
        }
        LayoutParams params = new LayoutParams(-2,-2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, parent.getId());
        labelNumSteps.setLayoutParams(params);
        return labelNumSteps;
    }

    /**
     * The track is the full width minus both buttons, so the knob only moves between the buttons.
     */
    private View createDragContainer(Context context, int width) {
        RelativeLayout relativeContainer = new RelativeLayout(context);
        int widthIn = width - (Lib.converDpToPixel(context, widthBoton)*2);
        // The 27 dp knob width is taken off before dividing, so the last slot's start still leaves
        // room for the knob: for example, (800 - 54) / 5 = 149 px per step.
        partSizeWithoutBorder = (widthIn-Lib.converDpToPixel(context, 27))/(component.getTotalSteps());
        LogU.d(TAG, "getCurrentStepText: " + (widthIn)) ;
        LogU.d(TAG, "getCurrentStepText: tsms\u00f1o" + Lib.converDpToPixel(context, 27)) ;

        LayoutParams relativeContainerParams = new LayoutParams(
                widthIn,
                Lib.converDpToPixel(context,widthBoton)
        );
        relativeContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeContainer.setLayoutParams(relativeContainerParams);
        dragView = (RelativeLayout) createDragView(context);
        relativeContainer.addView(dragView);
        return relativeContainer;
    }

    /**
     * A 27 dp square knob, vertically centered in the track, whose later setX calls move it as a
     * translation on top of the start margin set in initProgressLabels.
     */
    private View createDragView(Context context) {
        RelativeLayout relativeContainer = new RelativeLayout(context);
        int widthIn = Lib.converDpToPixel(context,27);
        LayoutParams relativeContainerParams = new LayoutParams(
                widthIn,
                widthIn
        );
        relativeContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeContainer.setLayoutParams(relativeContainerParams);
        lastX = relativeContainer.getX();
        if (listener!=null) {
            relativeContainer.setOnTouchListener((view, motionEvent) -> { return onTouchListener(view, motionEvent);});
        }
        return relativeContainer;
    }

    /**
     * Handles one drag at a time: DOWN starts it, MOVE follows the finger, and UP or CANCEL ends
     * it and reports the step. Events outside a drag return false, including a second DOWN during
     * a drag.
     */
    private boolean onTouchListener(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isDragging){
            isDragging=true;
            deltaX = motionEvent.getX();
            return true;
        }else if (isDragging){
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                // Adds the finger's travel since DOWN to the knob's x; moveLogin then clamps it to
                // the track.
                view.setX(view.getX()+motionEvent.getX()- deltaX);
                moveLogin(view,motionEvent.getX());
                return true;
            }else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                isDragging=false;
                int page = moveLogin(view,motionEvent.getX());
                LogU.d("sds", "initProgressLabels2: "+page);
                goToPage(page);
                return true;
            }else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                isDragging=false;
                int page = moveLogin(view,motionEvent.getX());
                LogU.d("sds", "initProgressLabels2: "+page);
                goToPage(page);
                return true;
            }
        }
        return false;
    }
    /**
     * A no-op when no listener was given.
     */
    private void goToPage(int pos){
        if (listener!=null) {
            listener.goToSelectPag(pos);
        }
    }
    /**
     * Converts a pixel offset to a 1-based step capped at the total. The first "%@" in the model
     * text gets the step, and every later "%@" gets the total: "%@ of %@" at 230 px with 100 px
     * steps and 5 steps gives "3 of 5".
     */
    private String getCurrentStepText(float progress){
        int currentStep = (int)(progress /partSizeWithoutBorder)+1;
        int finalPosition = currentStep>component.getTotalSteps() ? component.getTotalSteps() : currentStep;
        String idText = Integer.toString(finalPosition);
        String lastText = component.getText().replaceFirst("%@",idText).replace("%@",component.getTotalSteps().toString());
        return lastText;

    }
    /**
     * Clamps the knob inside its parent, then updates the step label, knob color, bubble title,
     * color and position, and the pointer to match its x.
     */
    private int moveLogin(View view,float x) {
        // The largest x that keeps the whole knob inside the track.
        int limitwidth = ((View)view.getParent()).getWidth()- view.getWidth();
        if (view.getX() < 0.0){
            view.setX( 0);
        }else if (view.getX() > limitwidth){
            view.setX( limitwidth);
        }
        float progress = view.getX();
        labelNumSteps.setText(getCurrentStepText(progress));
        String title = getTitleByPosition(view.getX());
        int color = getColorByPosition(view.getX());

        // Uses the knob's own width as the radius so it draws as a circle.
        int radiiPixel = dragView.getWidth();
        dragView.setBackground(backgroundBorder(getContext(),color,radiiPixel,Color.parseColor(colorBorder),true,3));

        RelativeLayout labelCloud = (RelativeLayout) (((RelativeLayout)textCloud).getChildAt(0));
        labelCloud.setBackground(backgroundBorder(getContext(),color,Lib.converDpToPixel(getContext(),widthBoton),Color.parseColor(colorBorder),true,widthBar/15));
        ((TextView)labelCloud.getChildAt(0)).setText(title);
        // Same bubble centering and edge clamping as the first layout in initProgressLabels.
        float differ = Lib.converDpToPixel(view.getContext(),40);
        float updatedX=view.getX()+differ-(labelCloud.getWidth()/2);
        boolean isNegative = updatedX<0.0;
        if (isNegative){
            labelCloud.setX((float) 0.0);
        }else{
            float totalWithBubbleWidth = labelCloud.getWidth()+updatedX;

            if (totalWithBubbleWidth>textCloud.getWidth()){
                labelCloud.setX(textCloud.getWidth()-labelCloud.getWidth());
            }else{
                labelCloud.setX(updatedX);
            }

        }

        updatedX=view.getX() +Lib.converDpToPixel(view.getContext(),paddingDragCloud);
        ((RelativeLayout)textCloud).getChildAt(1).setX(updatedX);
        ((TextView)((RelativeLayout)textCloud).getChildAt(1)).setTextColor(color);


        // Stores the touch x relative to the knob, not the knob's position.
        lastX=x;

        // Uses the same slot arithmetic as getCurrentStepText, so the reported step always matches
        // the label text.
        int currentStep = ((int)(progress /partSizeWithoutBorder))+1;
        return currentStep>=component.getTotalSteps() ? component.getTotalSteps() : currentStep;

    }


    /**
     * Treats all sections' labels as one list in section order and returns the label at the knob's
     * slot, capped to the last step; it returns an empty string if the sections hold fewer labels
     * than that index.
     */
    private String getTitleByPosition(float position){
        int newResult = (int)(position /partSizeWithoutBorder);
        newResult = newResult>=component.getTotalSteps() ? component.getTotalSteps()-1 : newResult;
        int quantityAccum = 0;
        String title = "";
        for (Section section : component.getSections()) {
            boolean stopProcess  = false;
            for (LabelsItem label : section.getLabels()) {
                    if (quantityAccum == newResult) {
                        stopProcess=true;
                        title = label.getLabel();
                        break;
                    }
                    quantityAccum++;

            }
            if (stopProcess) break;
        }
        return title;
    }
    /**
     * Finds the section whose running label count first goes past the slot: with sections of 3 and
     * 4 labels, slot 4 falls in the second (3 <= 4 < 7). It returns 0 if no section covers the
     * slot.
     */
    private int getColorByPosition(float position){
        int newResult = (int)(position /partSizeWithoutBorder);
        newResult = newResult>=component.getTotalSteps() ? component.getTotalSteps()-1 : newResult;
        int quantityAccum = 0;
        int color = 0;
        for(int i=0; i<component.getSections().size(); i++) {
            Section section = component.getSections().get(i);
            quantityAccum+=section.getLabels().size();
            if(newResult<quantityAccum){
                color=Color.parseColor(section.getColor());
                break;
            }
        }
        return color;
    }

    /**
     * Child 0 is the bubble with its label, and child 1 is the pointer; other methods reach them
     * by these indexes, so the add order must stay. The bubble's red background is replaced on the
     * first initProgressLabels call.
     */
    private View createTextCloud(Context context, int width) {
        RelativeLayout cloudParent = new RelativeLayout(context);
        cloudParent.setId(generateViewId());
        cloudParent.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        cloudParent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(context);

        int sizeFont = component.getTextFontSizeAndroid()!=null ? component.getTextFontSizeAndroid() : 18;
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeFont);
        label.setTextColor(ContextCompat.getColor(context, R.color.white));
        if(font !=null) {
            label.setTypeface(font);
        }
        int marginVertical = Lib.converDpToPixel(context,5);
        int marginHorizontal = Lib.converDpToPixel(context,7);
        label.setPadding(marginHorizontal,marginVertical,marginHorizontal,marginVertical);

        cloudParent.addView(label);

        // Text drawn with font padding and line spacing removed so it sits tight under the bubble.
        // It starts at the same 35 dp offset used for the pointer in initProgressLabels, and its
        // color is later replaced with the section color.
        TextView img = new TextView(context);
        img.setIncludeFontPadding(false);
        img.setText("\u25BC");
        img.setTextColor(Branding.clientColor);
        img.setPadding(0,0,0,0);
        img.setLineSpacing(0,0);
        img.setSingleLine();
        img.setX(Lib.converDpToPixel(context,35));
        LayoutParams paramImg = new LayoutParams(Lib.converDpToPixel(context,widthBar),LayoutParams.WRAP_CONTENT);
        paramImg.addRule(RelativeLayout.BELOW, cloudParent.getId());
        // The negative top margin pulls the pointer up so it overlaps the bubble's bottom edge.
        paramImg.setMargins(0,Lib.converDpToPixel(context,-8),0,0);

        img.setLayoutParams(paramImg);

        // Define RelativeLayout and its layout params
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        // Add views in order

        relativeLayout.addView(cloudParent);
        relativeLayout.addView(img);

        // Set the RelativeLayout params
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }

    /**
     * Throws ClassCastException when the view was inflated with a context that is not itself an
     * Activity.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }
}
