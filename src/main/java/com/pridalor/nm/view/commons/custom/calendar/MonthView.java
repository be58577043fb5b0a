/*
 * Draws a one-month calendar grid as a TableLayout: a header inflated from a layout with the month
 * name, the year and previous/next buttons, then a row of weekday labels, then up to six week rows
 * of day cells. The Calendar `cal` holds the displayed month, and both navigation and selection
 * change it; DisplayMonth discards every child view and rebuilds the grid from it. Each day cell
 * keeps its TextView as its tag, and that TextView keeps a Calendar clone of its date, which the
 * click handlers and setSelectedDate read back. Selection changes restyle the old and new cells
 * and are reported through OnSelectDateListener. onDetachedFromWindowCustom nulls the state that
 * every other method reads, so it must be the last call made on the view.
 */
package com.pridalor.nm.view.commons.custom.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.calendar.listener.OnSelectDateListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The only constructor takes extra arguments, so this view is built in code and cannot be inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class MonthView extends TableLayout {

    /**
     * A value of 1 equals Calendar.SUNDAY, and only Calendar.MONDAY changes behaviour. init reads
     * it while the constructor runs, so a later change affects the labels and offsets in
     * DisplayMonth but not today's first day of week.
     */
    public int firstDay = 1;

    /** Private fields */
    private WeakReference<FragmentActivity> context;
    /**
     * Each cell is sized to this view's width divided by 7, read again on every rebuild; before
     * layout the width is 0.
     */
    private View parent;
    /**
     * btn is scratch for every label built, so after a rebuild it points to the last day cell.
     * prevSelectedDay is the cell currently styled as selected, and it is restored on the next
     * selection.
     */
    private TextView btn, prevSelectedDay;
    /**
     * The cell last styled as today or selected during a build, or the last clicked cell;
     * dayClickedListener resets its background before moving the selection.
     */
    private TextView tv;
    /**
     * Created only when DisplayMonth is called with animation; animFlag decides which one the rows
     * run.
     */
    private TranslateAnimation animSet1, animSet2;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Dates that get a dot under their number. isEvent iterates this array, and its caller catches
     * any exception and prints it.
     */
    private Calendar[] events;

    /**
     * Weekday labels rebuilt on every DisplayMonth, index 0 being the first column.
     */
    private String[] days;
    /**
     * cal is the displayed month and moves day by day while cells are built; today is the current
     * date with time fields cleared; selectedCal stays null until the first selection.
     */
    private Calendar cal, today, selectedCal;

    private GradientDrawable backgroundGD, backgroundCurrentDayGD, backgroundSelectedDayGD, backgroundGDNotInCurrentMonth;

    /**
     * Index matches Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday.
     */
    private int[] resDaysSun = {
            R.string.SUNDAY_LBL_TAG,
            R.string.MONDAY_LBL_TAG,
            R.string.TUESDAY_LBL_TAG,
            R.string.WEDNESDAY_LBL_TAG,
            R.string.THURSDAY_LBL_TAG,
            R.string.FRIDAY_LBL_TAG,
            R.string.SATURDAY_LBL_TAG
    };

    /**
     * The same labels rotated so the week starts on Monday: entries 2 to 6 of resDaysSun, then
     * Sunday last.
     */
    private int[] resDaysMon = {
            R.string.MONDAY_LBL_TAG,
            resDaysSun[2],
            resDaysSun[3],
            resDaysSun[4],
            resDaysSun[5],
            resDaysSun[6],
            resDaysSun[0]
    };

    /**
     * Index matches Calendar.MONTH, where 0 is January.
     */
    private int[] monthIds = {
            R.string.JANUARY_LBL_TAG, R.string.FEBRUARY_LBL_TAG, R.string.MARCH_LBL_TAG,
            R.string.APRIL_LBL_TAG, R.string.MAY_LBL_TAG, R.string.JUNE_LBL_TAG,
            R.string.JULY_LBL_TAG, R.string.AUGUST_LBL_TAG, R.string.SEPTEMBER_LBL_TAG,
            R.string.OCTOBER_LBL_TAG, R.string.NOVEMBER_LBL_TAG, R.string.DECEMBER_LBL_TAG
    };

    private String[] months = new String[12];
    /**
     * Both values are replaced in init by dp-to-pixel conversions.
     */
    private int paddingEachDay = 15, paddingEachWeek = 20;
    /**
     * selected_day is the day-of-month number styled as selected in the displayed month; 0 means
     * none, which lets a rebuild pick today as the default.
     */
    private int day = 0, selected_day = 0;
    /**
     * When true, rows run animSet2, which moves left; otherwise they run animSet1, which moves
     * right.
     */
    private boolean animFlag = false;

    /**
     * The activity must be a FragmentActivity or the cast throws. init renders at once, so the
     * parent's width at this moment sizes the first grid.
     */
    public MonthView(Activity context, View parent, Calendar[] events, OnSelectDateListener onSelectDateListener) {
        super(context);

        // set private fields
        this.parent = parent;
        this.onSelectDateListener = onSelectDateListener;
        // Held weakly; every context.get() below assumes the activity is still alive.
        this.context = new WeakReference<>((FragmentActivity) context);

        // init this MonthView
        init(events);
    }

    /**
     * Loads the month names, fixes today, starts cal on today so the first grid shows the current
     * month, builds the cell drawables, then renders.
     */
    private void init(Calendar[] events) {
        // While this is null, getSelectedDate falls back to today's date.
        selectedCal = null;
        // load month names
        final Resources res = getResources();
        int arrMonthIdLength = monthIds.length;
        for ( int i=0; i < arrMonthIdLength ; i++ )
            months[i] = res.getString(monthIds[i]);

        // set private fields
        this.events = events;
        days = new String[7];

        // set this TableLayout settings
        this.setStretchAllColumns(true);

        // set today date by default
        today = Calendar.getInstance();
        // cal is cloned from today after these steps. A build cell then equals today exactly when
        // its day, month and year match, because Calendar.equals also compares the time and the
        // first day of week.
        today.clear(Calendar.HOUR);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);

        // check for week
        if (firstDay == Calendar.MONDAY)
            today.setFirstDayOfWeek(Calendar.MONDAY);

        cal = (Calendar) today.clone();

        // load background colors for different states
        final int transparentColor = context.get().getResources().getColor(android.R.color.transparent);
        final int transparentColorNumber = context.get().getResources().getColor(android.R.color.transparent);
        final int fillColorCurrent = Branding.clientColor;
        final int fillColorSelected = context.get().getResources().getColor(R.color.ltGray13);

        // --> background for no highlighted dates
        backgroundGD = new GradientDrawable();
        backgroundGD.setColor(transparentColor);

        // --> background for current day 'today' date
        backgroundCurrentDayGD = new GradientDrawable();
        backgroundCurrentDayGD.setColor(fillColorCurrent);
        backgroundCurrentDayGD.setShape(GradientDrawable.OVAL);

        // --> background for selected date
        backgroundSelectedDayGD = new GradientDrawable();
        backgroundSelectedDayGD.setColor(fillColorSelected);
        backgroundSelectedDayGD.setShape(GradientDrawable.OVAL);

        // --> background dates from previous or next month.
        backgroundGDNotInCurrentMonth = new GradientDrawable();
        backgroundGDNotInCurrentMonth.setColor(transparentColorNumber);

        // Convert paddings from dp to pixels
        paddingEachWeek = Lib.converDpToPixel(context.get(), 5);
        paddingEachDay = Lib.converDpToPixel(context.get(), 4);

        // render calendar
        DisplayMonth(false);
    }

    /**
     * Replaces the today and selected drawables with a lighter brand colour and a darker grey.
     * Cells already built keep the old drawable objects until they are restyled or the grid is
     * rebuilt.
     */
    public void updateColors() {
        final int fillColorNumber = CustomColor.make(Branding.clientColor).getLightColor();
        final int fillColorSelected = CustomColor.make(context.get().getResources().getColor(R.color.ltGray2)).getDarkColor();

        backgroundCurrentDayGD = new GradientDrawable();
        backgroundCurrentDayGD.setColor(fillColorNumber);
        backgroundCurrentDayGD.setShape(GradientDrawable.OVAL);

        backgroundSelectedDayGD = new GradientDrawable();
        backgroundSelectedDayGD.setColor(fillColorSelected);
        backgroundSelectedDayGD.setShape(GradientDrawable.OVAL);
    }

    /** Init events for dates */
    public void initEvents(Calendar[] events) {
        this.events = events;
        DisplayMonth(false);
    }

    /**
     * Runs after the month changes. Clearing selected_day means that only today, if it falls in
     * the new month, is styled as selected by the rebuild. cal's date becomes the selection and is
     * reported with true.
     */
    private void setSelectedMonth(){
        animFlag = false;
        selected_day = 0;
        setSelectedDatePrivate(cal);
        onSelectDateListener.onSelectDate(true);
        DisplayMonth(false);
    }

    /** Build calendar for the displayed month */
    private void DisplayMonth(boolean withAnimation) {
        // For example, a width of 700 px gives cells 100 px wide.
        int parentWidth = parent.getWidth();
        if (withAnimation) {
            // Moves the row horizontally by the view's width over 300 ms; animSet2 moves it the
            // same distance to the left.
            animSet1 = new TranslateAnimation(0, getWidth(), 1, 1);
            animSet1.setDuration(300);

            animSet2 = new TranslateAnimation(0, -getWidth(), 1, 1);
            animSet2.setDuration(300);
        }

        final Resources res = getResources();
        String dayLabel = "";
        int arrDaysLength = days.length;
        // Labels are cut to three characters. A label shorter than that throws in substring, and
        // the catch keeps the full label.
        for ( int i=0; i < arrDaysLength; i++ ) {
            try {
                dayLabel = (firstDay == Calendar.MONDAY) ? res.getString(resDaysMon[i]) : res.getString(resDaysSun[i]);
                days[i] = dayLabel.substring(0, 3);
            }catch (Exception e){
                days[i] = dayLabel;
            }
        }

        // Nothing from the previous grid is reused, so any cell reference held outside this build
        // goes stale.
        removeAllViews();
        // Days of months
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // selday is the number of blank cells before day 1. If the 1st is a Wednesday (DAY_OF_WEEK
        // 4), a Sunday start gives 3 and a Monday start gives 2; with a Monday start, a Sunday 1st
        // gives -1, which wraps to 6.
        int selday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (firstDay == Calendar.MONDAY) {
            selday--;
            if (selday == -1) selday = 6;
        }
        cal.get(Calendar.WEEK_OF_YEAR);
        if (selday == 0)
            cal.get(Calendar.MONTH);

        final Calendar previousCal = (Calendar) cal.clone();
        previousCal.add(Calendar.MONTH, -1);

        // title -> Month name (Year) with previous/next buttons
        final RelativeLayout changeMonthView = (RelativeLayout) LayoutInflater.from(context.get())
                .inflate(R.layout.view_month_top, null);

        final Button previousMonth = (Button) changeMonthView.findViewById(R.id.imgLeftHelperBtn);
        // The tags tell changeMonthListener which way to move.
        previousMonth.setTag("<");
        previousMonth.setOnClickListener(changeMonthListener);

        String nameMonth = months[cal.get(Calendar.MONTH)];
        btn = changeMonthView.findViewById(R.id.txtDay);
        btn.setText(nameMonth);

        String yearText = cal.get(Calendar.YEAR) + "";
        TextView txtYear = changeMonthView.findViewById(R.id.txtYear);
        txtYear.setText(yearText);

        final Button nextMonth = (Button) changeMonthView.findViewById(R.id.imgRightHelperBtn);
        nextMonth.setTag(">");
        nextMonth.setOnClickListener(changeMonthListener);

        addView(changeMonthView);

        // A weight sum of 0.7 with 0.1 per cell splits the row evenly over seven cells; the
        // explicit width of parentWidth/7 is set as well.
        final TableRow daysTitleRow = new TableRow(context.get());
        daysTitleRow.setWeightSum(.7f);
        final TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.weight = .1f;
        params.bottomMargin = Lib.converDpToPixel(context.get(),8);
        params.topMargin = Lib.converDpToPixel(context.get(),21);

        for ( int i=0; i < 7 ; i++ ) {
            btn = new TextView(context.get());
            int colorBlack = ContextCompat.getColor(context.get(),R.color.black_common);
            btn.setTextColor(colorBlack);
            btn.setText(days[i]);
            btn.setTypeface(Branding.clientFont.fontNormal);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Branding.clientFont.baseFontSize - 2);
            btn.setGravity(Gravity.CENTER);
            btn.setLayoutParams(params);
            int sizeTextView = parentWidth / 7;
            Lib.setLayoutWidth(btn,sizeTextView);
            daysTitleRow.addView(btn);
        }

        if (withAnimation) {
            if(animFlag)
                daysTitleRow.startAnimation(animSet2);
            else
                daysTitleRow.startAnimation(animSet1);
        }

        addView(daysTitleRow);
        daysTitleRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The day number of the next filled cell; it advances only in cells that show a date.
        int id_day = 1;
        final TableRow.LayoutParams tvParams = new TableRow.LayoutParams();
        tvParams.weight = .1f;

        // days
        for ( int w=0; w < 6 && (id_day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)); w++) {
            TableRow week = new TableRow(context.get());
            week.setWeightSum(.7f);

            for ( int i=0; i < 7; i++) {
                final RelativeLayout day = new RelativeLayout(context.get());
                btn = new TextView(context.get());

                // Column i is below 10, so ids stay distinct: row 2, column 3 gives 23.
                final int tvId = w * 10 + i;
                btn.setId(tvId);
                btn.setLayoutParams(tvParams);
                btn.setGravity(Gravity.CENTER);

                ImageView eventDot = null;

                // set disabled days to empty view
                if ( (w == 0 && i < selday  && id_day == 1)) {
                    day.setOnClickListener(notDayClickedListener);
                }
                else if ( id_day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH) ) {
                    day.setOnClickListener(dayClickedListener);

                    // cal moves onto this cell's day so the checks against today and isEvent below
                    // test this date.
                    cal.set(Calendar.DAY_OF_MONTH, id_day);

                    // set default selected day if in current month
                    if (cal.equals(today) && selected_day == 0) {
                        selected_day = id_day;
                        setSelectedDatePrivate(cal);
                    }

                    // A clone, so the cell keeps its own date while cal keeps moving; the click
                    // handlers and setSelectedDate read it.
                    btn.setTag(cal.clone());

                    // An exception while checking events only prints, so the cell is still built
                    // without a dot.
                    try {
                        if (isEvent(cal)) {
                            // The dot is white on today's filled circle and brand-coloured
                            // elsewhere.
                            if (cal.equals(today)) {
                                eventDot = new ImageView(context.get());
                                eventDot.setImageResource(R.drawable.ic_dot);
                                ImageViewCompat.setImageTintList(eventDot, ColorStateList.valueOf(ContextCompat.getColor(context.get(),R.color.white)));
                            }
                            else {
                                eventDot = new ImageView(context.get());
                                eventDot.setImageResource(R.drawable.ic_dot);
                                ImageViewCompat.setImageTintList(eventDot, ColorStateList.valueOf(Branding.clientColor));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // set current day 'today' backgroundCurrentDayGD
                    if (cal.equals(today)) {
                        tv = btn;
                        tv.setBackground(backgroundCurrentDayGD);
                        btn.setTextColor(Color.WHITE);
                    }
                    else if (selected_day == id_day) {
                        tv = btn;
                        tv.setBackground(backgroundSelectedDayGD);
                        btn.setTextColor(Color.WHITE);
                        prevSelectedDay = tv;
                    } else {
                        btn.setTextColor(ContextCompat.getColor(context.get(),R.color.black_common));
                        btn.setBackground(backgroundGD);
                    }

                    // Post-increment: the cell shows the current number and id_day moves on to the
                    // next day.
                    String sday = Integer.toString(id_day++);

                    btn.setTypeface(Branding.clientFont.fontBold);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,Branding.clientFont.baseFontSize + 2);
                    btn.setText(sday);
                }  else
                    day.setOnClickListener(notDayClickedListener);

                int sizePadding = 3;
                int padding = Lib.converDpToPixel(context.get(), sizePadding);
                int sizeSize = parentWidth / 7;

                final RelativeLayout counterLayout = new RelativeLayout(context.get());
                final RelativeLayout.LayoutParams rtlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                counterLayout.setLayoutParams(rtlLayoutParams);
                counterLayout.setPadding(padding, padding, padding, padding);

                // Square cells of one seventh of the parent's width.
                Lib.setLayoutSize(btn,sizeSize,sizeSize);

                counterLayout.addView(btn);
                // Click handlers get the cell's TextView from this tag.
                day.setTag(btn);
                day.addView(counterLayout);

                // add events dot
                if (eventDot != null) {
                    // The 8 dp dot is centred horizontally, 8 dp above the bottom of the cell.
                    RelativeLayout.LayoutParams ivLayout = new RelativeLayout.LayoutParams(Lib.converDpToPixel(context.get(), 8), Lib.converDpToPixel(context.get(), 8));
                    ivLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ivLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ivLayout.setMargins(0, 0, 0, Lib.convertDpToPixel(context.get(), 8f));
                    counterLayout.addView(eventDot, ivLayout);
                }
                //Add day to the calendar
                week.addView(day,tvParams);
            }
            //Add week to the calendar
            if (withAnimation) {
                if(animFlag)
                    week.startAnimation(animSet2);
                else
                    week.startAnimation(animSet1);
            }
            addView(week);
        }
    }

    /**
     * Calendar.add pins the day to the new month's length, so 31 January moves to the last day of
     * February. Both branches leave animFlag false.
     */
    private View.OnClickListener changeMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View p1)
        {
            if(((Button)p1).getTag().equals("<")){
                cal.add(Calendar.MONTH,-1);
                animFlag = false;
            }else{
                cal.add(Calendar.MONTH,1);
                animFlag = false;
            }
            setSelectedMonth();
        }
    };


    /**
     * Restores the old cell to today's circle or a plain background; its text colour is restored
     * in setSelectedDateOnClick through prevSelectedDay.
     */
    private View.OnClickListener dayClickedListener = new View.OnClickListener() {

        @Override
        public void onClick(View p1) {

            //Reset background of selected day
            if (tv != null) {
                Calendar value = (Calendar) tv.getTag();
                if (value.equals(today)) { // current
                    tv.setBackground(backgroundCurrentDayGD);
                } else {
                    tv.setBackground(backgroundGD);
                }

            }
            tv = (TextView) p1.getTag();
            setSelectedDateOnClick(tv);
        }
    };

    /**
     * Blank cells take the click and do nothing.
     */
    private View.OnClickListener notDayClickedListener = new View.OnClickListener() {

        @Override
        public void onClick(View p1) {
        }
    };

    /**
     * Styles the new cell as selected, restores the previous one, and stores the clicked date as
     * the selection. The listener gets false, while month changes report true.
     */
    private void setSelectedDateOnClick(TextView item) {

        item.setBackground(backgroundSelectedDayGD);
        item.setTextColor(Color.WHITE);

        // remove previous selected day set background to default
        if (prevSelectedDay != null) {
            // This checks cal, which holds the date left by the last build or selection, not the
            // previous cell's own date.
            if (cal.equals(today)) {
                prevSelectedDay.setBackground(backgroundCurrentDayGD);
                prevSelectedDay.setTextColor(Color.WHITE);
            } else {
                prevSelectedDay.setBackground(backgroundGD);
                prevSelectedDay.setTextColor(ContextCompat.getColor(context.get(),R.color.black_common));
            }
        }

        prevSelectedDay = item;

        final Calendar c = (Calendar) item.getTag();
        // Both fields take the clicked cell's day of month.
        day = c.get(Calendar.DAY_OF_MONTH);
        selected_day = day;
        setSelectedDatePrivate(c);
        onSelectDateListener.onSelectDate(false);
    }

    /**
     * Copies day, month and year from c into a new selectedCal based on the current time, and into
     * cal, so the displayed month follows the selection. Lib.cloneOnlyDate then produces the
     * stored value.
     */
    private void setSelectedDatePrivate(Calendar c) {
        selectedCal = Calendar.getInstance();
        selectedCal.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        selectedCal.set(Calendar.MONTH, c.get(Calendar.MONTH));
        cal.set(Calendar.MONTH, c.get(Calendar.MONTH));
        selectedCal.set(Calendar.YEAR, c.get(Calendar.YEAR));
        cal.set(Calendar.YEAR, c.get(Calendar.YEAR));
        selectedCal = Lib.cloneOnlyDate(selectedCal);
    }

    /** Set selected date programmatically */
    public void setSelectedDate(Calendar c) {
        final Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.clear(Calendar.HOUR);
        currentCalendar.clear(Calendar.MINUTE);
        currentCalendar.clear(Calendar.SECOND);
        currentCalendar.clear(Calendar.MILLISECOND);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Calendar cCal = (Calendar) cal.clone();
        cCal.set(Calendar.HOUR_OF_DAY, 0);
        cCal.set(Calendar.MINUTE, 0);
        cCal.set(Calendar.SECOND, 0);
        cCal.set(Calendar.MILLISECOND, 0);

        setSelectedDatePrivate(c);
        DisplayMonth(false);
        TextView selectedView = null;
        search:
        for (int rd = 0; rd < getChildCount(); rd++) {
            final View rv = getChildAt(rd);
            if (rv instanceof TableRow) {
                for (int i = 0; i < ((TableRow) rv).getChildCount(); i++) {
                    final View cellView = ((TableRow) rv).getChildAt(i);
                    final View dv = cellView instanceof RelativeLayout ? ((RelativeLayout) cellView).getChildAt(0) : cellView;
                    if (dv instanceof RelativeLayout) {
                        for (int idx = 0; idx < ((RelativeLayout) dv).getChildCount(); idx++) {
                            final View valueView = ((RelativeLayout) dv).getChildAt(idx);
                            if (valueView instanceof TextView) {
                                final Object obj = valueView.getTag();
                                if (obj instanceof Calendar) {
                                    final Calendar cellDate = (Calendar) obj;
                                    // Only the cell's own tag clone changes here.
                                    cellDate.set(Calendar.HOUR_OF_DAY, 0);
                                    cellDate.set(Calendar.MINUTE, 0);
                                    cellDate.set(Calendar.SECOND, 0);
                                    cellDate.set(Calendar.MILLISECOND, 0);

                                    if (cellDate != null) {

                                        // Calendar.equals also compares time zone and week
                                        // settings, so a date equal in day, month and year may
                                        // still fail to match.
                                        if (c.equals(cellDate)) {
                                            selectedView = ((TextView) valueView);
                                            break search;
                                        } else {
                                            // today's cell
                                            if (cellDate.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) &&
                                                    cellDate.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) &&
                                                    cellDate.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
                                                valueView.setBackground(backgroundCurrentDayGD);
                                                btn.setTextColor(Color.WHITE);
                                            } else {
                                                valueView.setBackground(backgroundGD);
                                                btn.setTextColor(ContextCompat.getColor(context.get(), R.color.black_common));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A match is selected as if clicked and reported with false; without one, no cell is
        // styled as selected.
        if (selectedView != null)
            setSelectedDateOnClick(selectedView);
    }

    /** Get selected date */
    public Calendar getSelectedDate() {
        if (selectedCal != null)
            return selectedCal;
        return Lib.cloneOnlyDate(Calendar.getInstance());
    }


    /** Check date whether event is or not */
    private Boolean isEvent(Calendar date) {

        for (Calendar event : events)
            if (event.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && event.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && event.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH))
                return true;

        return false;
    }

    /**
     * After this, any rebuild or click that reads context, cal or the drawables would throw, so it
     * has to be the last call on the view.
     */
    public void onDetachedFromWindowCustom(){
        onSelectDateListener = null;
        context = null;
        btn = null;
        tv = null;
        animSet1 = null;
        animSet2 = null;
        events = null;
        resDaysSun = null;
        resDaysMon = null;
        monthIds = null;
        months = null;
        days = null;
        cal = null;
        today = null;
        selectedCal = null;
        backgroundGD = null;
        backgroundGDNotInCurrentMonth = null;
        backgroundCurrentDayGD = null;
        backgroundSelectedDayGD = null;
    }
}
