/*
 * Shows events in a scrolling list, with an empty-state card when there are none. setListEvents
 * copies the items into selectedDayList and calls initViewEvents, which either binds the list and
 * hides the card or shows the card with a "no events" message. Row gestures from the adapter work
 * as in the calendar view: a single click asks the EventsListener for details, and a long click on
 * an owned event asks to confirm deletion. onResume tells the listener the list is visible, and
 * onDestroyView clears the views, the adapter and the listener.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.events.adapter.EventListAdapter;
import com.pridalor.nm.view.events.listener.EventListAdapterListener;
import com.pridalor.nm.view.events.listener.EventsListener;

import java.util.ArrayList;

/**
 * The type Event list fragment.
 */
public class EventsInListFragment extends Fragment implements
        EventListAdapterListener {
    private FragmentActivity activity;

    /**
     * Owned copy of the events to show; the same object is passed to the adapter every time.
     */
    private final ArrayList<EventItem> selectedDayList = new ArrayList<>();

    private RecyclerView recyclerView;
    private EventListAdapter eventListAdapter;
    private EventsListener listener;
    /**
     * Empty-state card views, found in onCreateView and used only by initViewEvents.
     */
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View emptyView;

    /**
     * New instance event list fragment.
     *
     * @return the event list fragment
     */
    public static EventsInListFragment newInstance() {
        return new EventsInListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_list_events_pager, container, false);
        recyclerView = v.findViewById(R.id.rv_events);
        emptyView = v.findViewById(R.id.rl_card_empty);
        messageEmpty = v.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = v.findViewById(R.id.tv_message_get_content_card);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // An adapter is created and attached only when none exists, which is the case on first
        // creation and after onDestroyView nulls it.
        if (eventListAdapter == null) {
            eventListAdapter = new EventListAdapter(activity, this);
            recyclerView.setAdapter(eventListAdapter);

        }//if (eventListAdapter == null)

        // Applies the current list, or the empty card if there is none, as soon as the views
        // exist.
        initViewEvents();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onListVisible();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            // Both night modes lead to the same refresh, which rebinds the rows so they pick up
            // the new colours.
            case Configuration.UI_MODE_NIGHT_YES: {
                handleDarkMode();
                break;
            }
            case Configuration.UI_MODE_NIGHT_NO: {
                handleDarkMode();
                break;
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        this.recyclerView = null;
        this.eventListAdapter = null;
        this.activity = null;
        // The listener is cleared along with the views, so setListener has to be called again
        // after a rebuild for callbacks to reach it.
        this.listener = null;
        super.onDestroyView();
    }

    @Override
    public void onEventSelected(final EventItem item, Gesture type) {
        if (type == Gesture.SINGLE_CLICK) {
            // A single click forwards the item as is; a long click does anything only for a
            // non-null item the user owns.
            listener.onEventDetails(item);
        } else if (type == Gesture.LONG_CLICK && item != null && item.isOwner()) {// LONG CLICK ACTION TO DELETE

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

    /**
     * Rebinds every row so it redraws in the current theme; does nothing before the adapter
     * exists.
     */
    private void handleDarkMode() {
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

    /**
     * Sets list events.
     *
     * @param list the list
     */
    public void setListEvents(ArrayList<EventItem> list) {
        // Copies the caller's items, so the argument must be non-null and later changes to it are
        // not seen here.
        selectedDayList.clear();
        selectedDayList.addAll(list);
        initViewEvents();
    }

    private void initViewEvents() {
        // Both branches use emptyView and the non-empty branch uses the adapter directly, so this
        // needs the views from onCreateView.
        if (selectedDayList.size() > 0) {
            eventListAdapter.setList(selectedDayList);
            emptyView.setVisibility(View.GONE);

        } else {
            // The empty list is still pushed to the adapter so that rows from an earlier list are
            // cleared.
            if (eventListAdapter != null) {
                eventListAdapter.setList(selectedDayList);
            }
            emptyView.setVisibility(View.VISIBLE);
            messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_EVENTS_CARD_LBL_TAG));
            // The action text is hidden, so the card shows only the "no events" message.
            actionEmpty.setVisibility(View.GONE);
        }
    }
}
