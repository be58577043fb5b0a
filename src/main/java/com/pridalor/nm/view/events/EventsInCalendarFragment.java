/*
 * Shows a month calendar above a non-scrolling list of the events on the selected day. Events
 * given to setListEvents are kept in eventList; initEventList groups them by date-only Calendar
 * keys into eventListByDay, shows the selected day's group (today's if none is selected) in the
 * adapter, and passes every event date to the MonthView. Picking a day in the MonthView reports
 * the date to the EventsListener and loads that day's group into the adapter. A single click on a
 * row asks the listener for details, and a long click on an event the user owns asks to confirm
 * deletion. onDestroyView drops the views, grouping and selection, and onCreateView rebuilds them.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.calendar.MonthView;
import com.pridalor.nm.view.events.adapter.EventListAdapter;
import com.pridalor.nm.view.events.listener.EventListAdapterListener;
import com.pridalor.nm.view.events.listener.EventsListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Events in calendar fragment.
 */
public class EventsInCalendarFragment extends Fragment implements EventListAdapterListener {
    /**
     * Owned copy of the events; setListEvents clears and refills it, so it survives view rebuilds
     * while eventListByDay does not.
     */
    private ArrayList<EventItem> eventList = new ArrayList<>();

    private MonthView monthView = null;
    private EventsListener listener;
    private EventListAdapter eventListAdapter;
    /**
     * Keys are date-only Calendars from Lib.cloneOnlyDate; HashMap lookups use Calendar.equals, so
     * a selected date only finds its events when it was normalised the same way.
     */
    private HashMap<Calendar, ArrayList<EventItem>> eventListByDay;

    private RecyclerView recyclerView;
    private View parentView;
    private boolean once;
    private Calendar selectedDate = null;
    private FragmentActivity activity;

    /**
     * New instance events in calendar fragment.
     *
     * @return the events in calendar fragment
     */
    public static EventsInCalendarFragment newInstance() {
        return new EventsInCalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_calendar_events_pager, container, false);
        recyclerView = parentView.findViewById(R.id.rv_events);
        // Makes the first onResume after each view creation regroup the events, because
        // setListEvents skips grouping while monthView is null.
        once = true;

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is turned off in the layout manager, so the RecyclerView
                // never scrolls its rows itself.
                return false;
            }
        });

        // The adapter is null on first creation and after onDestroyView, so each rebuilt view gets
        // a new one.
        if (eventListAdapter == null) {
            eventListAdapter = new EventListAdapter(activity, this);
        }
        recyclerView.setAdapter(eventListAdapter);

        initMonthView();

        return parentView;
    }

    /**
     * Update branding.
     */
    public void updateBranding() {
        // Replaces the adapter unconditionally, regroups the events if the calendar already
        // exists, then recolours the MonthView and reapplies the current selection.
        eventListAdapter = new EventListAdapter(activity, this);
        if (recyclerView != null) {
            recyclerView.setAdapter(eventListAdapter);
        }
        if (monthView != null && eventListByDay != null) {
            initEventList();
        }

        if (monthView != null) {
            monthView.updateColors();
            monthView.setSelectedDate(selectedDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requires the calendar, grouping map and adapter from onCreateView, and runs only once
        // per view creation.
        if (monthView != null && eventListByDay != null && eventListAdapter != null && once) {
            initEventList();
            once = false;
        }

        if (listener != null) {
            listener.onCalendarVisible();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }

    }

    /**
     * Init month view.
     */
    private void initMonthView() {

        RelativeLayout monthViewLayout = parentView.findViewById(R.id.month_view);

        // Drops any MonthView still referenced before adding the new one, so the layout holds at
        // most one.
        if (monthView != null) {
            monthViewLayout.removeView(monthView);
        }

        eventListByDay = new HashMap<>();
        
        // The dates are passed as stored, not normalised; at first creation eventList may be
        // empty, and the dates arrive later through initEventList and monthView.initEvents.
        Calendar[] arr = new Calendar[eventList.size()];
        int i = 0;
        
        for (EventItem next : eventList) {
            arr[i] = next.getDate();
            i++;
        }

        monthView = new MonthView(activity, monthViewLayout, arr, isEmptyDate -> {
            // While the MonthView constructor has not returned the field can still be null, so a
            // callback at that point falls back to today's date.
            if (monthView == null) {
                selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
            } else {
                selectedDate = monthView.getSelectedDate();
            }

            if (listener != null) {
                listener.onSelectedDate(selectedDate);
            }
                
            ArrayList<EventItem> mList = new ArrayList<>();
            // An empty date skips the lookup; a day with no entry in the map yields null, which
            // becomes an empty list below.
            if (!isEmptyDate) {
                mList = eventListByDay.get(selectedDate);
            }
            if (mList == null) {
                mList = new ArrayList<>();
            }
            eventListAdapter.setList(mList);
        });
        // Fixed view id given to the calendar before it is added to the layout.
        monthView.setId(2147483641);
        monthViewLayout.addView(monthView);

        // The selection defaults to today on first creation and again after onDestroyView, which
        // clears selectedDate.
        if (selectedDate == null) {
            selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
        }
        monthView.setSelectedDate(selectedDate);
    }

    /**
     * Sets list events.
     *
     * @param list the list
     */
    public void setListEvents(ArrayList<EventItem> list) {
        // Copies the caller's items into eventList, so the argument must be non-null; grouping
        // waits for onResume when the views do not exist yet.
        eventList.clear();
        eventList.addAll(list);
        if (monthView != null && eventListByDay != null && eventListAdapter != null) {
            initEventList();
        }
    }

    /**
     * Init event list.
     */
    private void initEventList() {
        Calendar date;
        ArrayList<EventItem> dayList;

        // Rebuilds the grouping from scratch, so events removed from eventList disappear from
        // every day.
        eventListByDay.clear();
        for (EventItem next : eventList) {
            date = Lib.cloneOnlyDate(next.getDate());
            if (eventListByDay.containsKey(date)) {
                dayList = eventListByDay.get(date);

                if (dayList == null) {
                    dayList = new ArrayList<>();
                }
            } else {//if (eventListByDay
                // The first event on a date creates its list and stores it under the normalised
                // key; later events on that date are appended to the same list.
                dayList = new ArrayList<>();
                eventListByDay.put(date, dayList);
            }//else
            dayList.add(next);
        }//for (EventItem next :

        // Today's events are the default, replaced by the selected day's events whenever a date is
        // selected.
        ArrayList<EventItem> mList = eventListByDay.get(Lib.cloneOnlyDate(Calendar.getInstance()));

        if (selectedDate != null) {
            mList = eventListByDay.get(selectedDate);
        }

        if (mList == null) {
            mList = new ArrayList<>();
        }

        eventListAdapter.setList(mList);

        Calendar[] arr = new Calendar[eventList.size()];
        int i = 0;
        
        for (EventItem next : eventList) {
            arr[i] = next.getDate();
            i++;
        }

        // Refreshes the calendar's marked days with the raw date of every event, one entry per
        // event.
        monthView.initEvents(arr);
    }

    @Override
    public void onDestroyView() {
        // Releases the MonthView's resources before every view reference is cleared; the next
        // onCreateView starts again from empty state.
        monthView.onDetachedFromWindowCustom();
        this.activity = null;
        this.monthView = null;
        this.eventListByDay = null;
        this.selectedDate = null;
        this.recyclerView = null;
        this.eventListAdapter = null;
        super.onDestroyView();
    }


    @Override
    public void onEventSelected(final EventItem item, Gesture gesureType) {
        // A single click forwards the item as is; a long click does anything only for a non-null
        // item the user owns.
        if (gesureType == Gesture.SINGLE_CLICK) {
            listener.onEventDetails(item);
        } else if (gesureType == Gesture.LONG_CLICK && item != null && item.isOwner()) {
            String message = String.format(LocStringUtil.getString(this.activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG),
                    item.title);

            Lib.ShowAlertDialog(activity,
                    LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
                    message,
                    LocStringUtil.getString(this.activity, R.string.YES_LBL_TAG),
                    LocStringUtil.getString(this.activity, R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // Passes the event id to the listener before cancelling the dialog,
                            // which is read from the clicked view's tag; "No" has no handler.
                            listener.onEventDelete(item.eventId);
                            ((Dialog) v.getTag()).cancel();
                        }
                    }, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night mode from the current resources rather than newConfig; only the yes and
        // no values refresh the colours, and an undefined mode leaves them alone.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO: {
                handleDarkMode();
                break;
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Recolours the calendar, reapplies the selection so its highlight is redrawn, and rebinds the
     * visible rows.
     */
    private void handleDarkMode() {
        if (monthView != null) {
            monthView.updateColors();
            monthView.setSelectedDate(selectedDate);
        }

        if (eventListAdapter != null) {
            eventListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(EventsListener listener) {
        this.listener = listener;
    }
}
