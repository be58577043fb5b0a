/*
 * Shows the user's events in a two-page pager, with a list page and a month calendar page, and
 * lets the user search, filter, create, open, attend, invite to and delete events. Server replies
 * to the events request replace the master `eventList`. Every change then runs the same chain:
 * sort with `EventItemComparator`, rebuild `filteredEventList` in `applyFilter`, and hand that
 * list to both child pages in `initView`. Search text and the category choice narrow the list
 * locally, while a zip code or distance in the filter panel triggers a new server request. The
 * child pages call back through `EventsListener` to open details, delete an event or report the
 * chosen calendar day.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.EventItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventDeleteMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Category;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.model.rest.response.EventDeleteResponse;
import com.pridalor.nm.model.rest.response.EventsListResponse;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.IntentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.events.adapter.PagerEventsViewAdapter;
import com.pridalor.nm.view.events.listener.EventDetailsListener;
import com.pridalor.nm.view.events.listener.EventEditCreateFragmentListener;
import com.pridalor.nm.view.events.listener.EventsListener;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the `EventsListener` for both child pages and owns the filter panel shown in the host
 * activity's right menu. Calls to `StartupActivity` methods assume the host activity is a
 * `StartupActivity`.
 */
public class EventListFragment extends ExtFragment implements EventsListener {

    /**
     * Pages in pager order: index 0 is the list page and index 1 the calendar page. The
     * tab-position checks in this class rely on that order.
     */
    private final ArrayList<Fragment> listFragments = new ArrayList<>();
    public String titleStr;
    /**
     * Built in `onShowEvents` as a map with the keys "name" and "abbr". It is set to null when the
     * response has no usable default language.
     */
    private HashMap<StringSerializable, StringSerializable> defaultLanguage;
    /**
     * All non-null category names from the last events response, in server order.
     * `setFilterByTypeView` reads them to build the category choices.
     */
    private List<String> eventCategories = new ArrayList<>();
    /**
     * Only the categories whose restricted flag is present and not "1". Passed to the create and
     * details screens.
     */
    private List<String> eventCategoriesNonRestricted = new ArrayList<>();
    /**
     * Runs parallel to `eventCategoriesNonRestricted`, with one entry per category at the same
     * index. An entry is false when that category's hide-rows value parses to 0 and true
     * otherwise.
     */
    private List<Boolean> eventCategoriesNonRestrictedHideRows = new ArrayList<>();
    /**
     * Master copy of the events from the server. Local edits after create, attend, invite or
     * delete patch this list before it is filtered again.
     */
    private ArrayList<EventItem> eventList = new ArrayList<>();
    /**
     * One name/abbr map per language from the last events response. It is set to null if building
     * the list fails.
     */
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Derived from `eventList` by `applyFilter`, which replaces it with a new list each time. This
     * is the list the child pages display.
     */
    private ArrayList<EventItem> filteredEventList = new ArrayList<>();
    /**
     * Category picked in the open filter panel but not yet applied. An empty string means "All".
     */
    private String tempSelectedFilterByCategory = "";
    /**
     * Category committed by `applyFilters` and used by `applyFilter`. An empty string means no
     * category filter.
     */
    private String selectedFilterByCategory = "";
    /**
     * Zip code for location filtering. Each events response overwrites it with the server's postal
     * code.
     */
    private String zipCodeSearchStr = "";
    /**
     * Distance the server reported in the last response. `clearFilters` restores
     * `distanceSearchStr` to this value.
     */
    private String distanceSearchByServerDefault = "";
    /**
     * Distance shown in the filter panel's distance field. It comes from the server, or from what
     * the user last applied.
     */
    private String distanceSearchStr = "";
    /**
     * Tracks the keyboard state seen by the layout listener, so that show and hide handling runs
     * once per change and not on every layout pass.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Filter panel view, inflated once per view creation and passed to the host activity's right
     * menu each time the panel opens.
     */
    private View rightActionParentView;
    /**
     * Set in `onCreateView`, so the first `onResume` after a view is built fetches events even
     * though `updateList` is called with false.
     */
    private boolean firstOnResume;
    private FragmentActivity activity;
    /**
     * Event to open automatically once events load. A value of -1 means none;
     * `displayEventDetails` resets it to -1 after the first load.
     */
    private int eventId = -1;
    /**
     * Created lazily the first time the filter panel opens. Later openings only resync which row
     * is selected.
     */
    private SelectableListAdapter adapterCategory = null;
    private CustomBottomSheetGenericView bottomSheetDialog;
    /**
     * Kept in a field so the same listener instance can be removed on detach and in
     * `onDestroyView`.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Network helpers kept in fields so that `onDestroyView` can call `stopCall` on them.
     */
    private ServiceApiHelper serviceApiHelperDeleteEvent;
    private ServiceApiHelper serviceApiHelperGetEvents;
    private ServiceApiHelper serviceApiHelperAttendEvent;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View drawableClose;
    private CustomEditText etSearch;
    /**
     * True when the server sent `ShowProspectConsent` equal to 1. It is passed to the send view as
     * "showProspectConsent".
     */
    private boolean showProspectConsent = false;
    /**
     * True once `performSearch` has filtered by non-empty text. `cancelSearch` re-filters only
     * while this is set.
     */
    private boolean isSearching = false;
    /**
     * Value from the events response, passed to the create and details screens. It stays -1 until
     * the first response arrives.
     */
    private int publicEvent = -1;
    private EventsInListFragment eventsInListFragment;
    private EventsInCalendarFragment eventsInCalendarFragment;
    /**
     * Last day reported by the calendar page. New events and the details screen default to this
     * day when it is after today.
     */
    private Calendar calendarSelectedDate;
    private TextView txtRightAction;
    private TextView tvBtnEdit;

    /**
     * Stores the event to open under "EVENT_ID". Pass -1 to open none; `onShowEvents` then opens
     * the matching event after the first load.
     */
    public static EventListFragment newInstance(int eventId) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putInt("EVENT_ID", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without the key, `eventId` keeps -1.
        Bundle args = getArguments();
        if (args != null) {
            eventId = args.getInt("EVENT_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `activity` is already set here, because `onAttach` runs before `onCreate` and
        // `onCreateView`. That is why the `LocStringUtil` calls below can use it.
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_list_event, container, false);
        // Inflated with no parent because the view is later placed inside the host activity's
        // right menu, not in this fragment's layout.
        rightActionParentView = inflater.inflate(R.layout.view_filter_events, null);
        // Must run after `parentView` is inflated, because it looks up the refresh layout inside
        // it.
        initPullRefresh();
        onProgress();

        txtRightAction = parentView.findViewById(R.id.tv_label);
        View viewAction = parentView.findViewById(R.id.view_action);
        tvBtnEdit = parentView.findViewById(R.id.eventButtonFooterRight);

        //tab layout de la vista

        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout_events);
        ViewPager2 viewPager2 = parentView.findViewById(R.id.pager_events);

        //Vista de busqueda

        etSearch = parentView.findViewById(R.id.et_search_list);
        etSearch.setHint(LocStringUtil.getString(activity, R.string.LBL_SEARCH));
        ImageView imgSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        View rlRigthActions = parentView.findViewById(R.id.rl_right_actions);
        View rlSearch = parentView.findViewById(R.id.rl_search);

        // The footer button always opens the create screen through `createNewEventView`.
        tvBtnEdit.setText(LocStringUtil.getString(activity, R.string.NEW_EVENT_LBL_TAG));
        tvBtnEdit.setOnClickListener(view -> createNewEventView());

        //agregando view de listado y view de calendario del viewpager
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        // Both child pages are created fresh with each view and get this fragment as their
        // listener. They are removed as listeners in `onDestroyView`.
        eventsInListFragment = new EventsInListFragment();
        eventsInListFragment.setListener(this);

        eventsInCalendarFragment = new EventsInCalendarFragment();
        eventsInCalendarFragment.setListener(this);

        // The order of these two adds fixes the page index: list at 0 and calendar at 1.
        listFragments.add(eventsInListFragment);
        listFragments.add(eventsInCalendarFragment);

        // Uses the child fragment manager, so the pages belong to this fragment and not to the
        // activity.
        viewPager2.setAdapter(new PagerEventsViewAdapter(getChildFragmentManager(), getLifecycle(), listFragments));

        // Swiping is off, so pages change only through the tabs. Each tab change runs
        // `onTabSelected`.
        viewPager2.setUserInputEnabled(false);

        // Both tabs use the same custom layout. Page 0 keeps the layout's icon and tints it with
        // the client color; page 1 swaps in the events icon, which is tinted only once it is
        // selected.
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
            if (position == 0) {
                tab.setCustomView(R.layout.tab_view_list);
                ImageView imageView = tab.getCustomView().findViewById(R.id.id_icon_tab);
                imageView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));
            } else {
                tab.setCustomView(R.layout.tab_view_list);
                ImageView imageView = tab.getCustomView().findViewById(R.id.id_icon_tab);
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_icon_events));
            }

        }).attach();

        // Clears the tab ripple color.
        tabLayout.setTabRippleColor(null);

        // Tints the newly selected icon with the client color and the old one black. The page
        // choice is recorded in `Globals`, so the next view creation opens the same page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.id_icon_tab);
                imageView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));

                if (tab.getPosition() == 0)
                    changeToListView();
                else
                    changeToMonthView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView imageView = tab.getCustomView().findViewById(R.id.id_icon_tab);
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.black_common)));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        etSearch.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

        txtRightAction.setText(LocStringUtil.getString(activity, R.string.FILTER_LBL_TAG));
        txtRightAction.setVisibility(View.VISIBLE);

        viewAction.setVisibility(View.VISIBLE);

        // Tapping the filter action builds and opens the filter panel in the right menu.
        viewAction.setOnClickListener(v -> openFilterView());

        // Toggles search mode. When the field is visible, the search is cancelled and the field,
        // close icon and background swap back to the right-hand actions. Otherwise the field is
        // shown, focused and given the keyboard.
        imgSearch.setOnClickListener(view -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch();
                keyboardToolbarSearchCloseCB();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlRigthActions.setVisibility(View.VISIBLE);
                rlSearch.setBackground(null);
                imgSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rlRigthActions.setVisibility(View.GONE);
                etSearch.requestFocus();
                Lib.showSoftKeyboard(activity, etSearch);
                rlSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                imgSearch.setBackground(null);
            }
        });

        titleStr = LocStringUtil.getString(activity, R.string.EVENTS2_TAG);
        // Shows the localized events title in the host toolbar.
        changeTitleToolbar(titleStr);

        // Arms the first-resume fetch and drops language data until a new response rebuilds it.
        firstOnResume = true;
        languages = null;
        defaultLanguage = null;

        // Restores the last page: `VIEW_MONTH` opens the calendar at index 1, and any other value
        // opens the list.
        if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
            viewPager2.setCurrentItem(1, true);
        } else {
            viewPager2.setCurrentItem(0, true);
        }

        Button leftButton = parentView.findViewById(R.id.btn_left);
        Button rightButton = parentView.findViewById(R.id.btn_right);

        leftButton.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        rightButton.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        // The keyboard toolbar's right button runs the same search as the keyboard's search
        // action.
        rightButton.setOnClickListener(v -> keyboardToolbarSearchSearchCB());

        // The keyboard toolbar's left button closes search mode in the same way as the search
        // icon's close path.
        leftButton.setOnClickListener(view -> {
            keyboardToolbarSearchCloseCB();
            cancelSearch();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rlRigthActions.setVisibility(View.VISIBLE);
            rlSearch.setBackground(null);
            imgSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Only the search action is handled and consumed. Other editor actions return false so the
        // default handling still runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });


        // Only `afterTextChanged` matters here: the close icon is shown while the field has text
        // and hidden once it is empty, for example after `cancelSearch` clears it.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etSearch.length() > 0) {
                    drawableClose.setVisibility(View.VISIBLE);
                } else {
                    drawableClose.setVisibility(View.GONE);
                }
            }
        });

        // The close icon ends search mode with the same steps as the search icon and the toolbar's
        // left button.
        drawableClose.setOnClickListener(view -> {
            keyboardToolbarSearchCloseCB();
            cancelSearch();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rlRigthActions.setVisibility(View.VISIBLE);
            rlSearch.setBackground(null);
            imgSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // ================================================================================
        //  Close and open keyboard
        // ================================================================================
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The layout callback can still fire after `onDestroyView` has nulled
                // `parentView`, so it does nothing in that case.
                if (parentView != null) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);

                    // The height hidden by the keyboard is the root view height minus the visible
                    // frame. For example, a root of 2000 and a visible frame from 0 to 1200 give
                    // 800, which is over 500, so the keyboard counts as shown.
                    int screenHeight = parentView.getRootView().getHeight();
                    int heightDiff = screenHeight - (r.bottom - r.top);
                    // The filter panel's fields are looked up on each pass. If either has focus,
                    // the keyboard belongs to the filter panel, so the search toolbar stays
                    // hidden.
                    EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
                    EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);

                    // Keyboard is shown
                    if (heightDiff > 500) {
                        // `onGlobalLayout` fires on every layout pass, so `keyboardIsOpen` makes
                        // the show and hide steps run only on a real change.
                        if (!keyboardIsOpen) {
                            shouldHideBottomToolbar(true);

                            // Show the search toolbar unless a filter field has focus
                            if (!etZipCode.hasFocus() && !etMiles.hasFocus()) {
                                LinearLayout view = parentView.findViewById(R.id.rl_search_toolbar);
                                if (view != null) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                            keyboardIsOpen = true;
                        }
                    } else {
                        // Keyboard is hidden
                        if (keyboardIsOpen) {
                            LinearLayout view = parentView.findViewById(R.id.rl_search_toolbar);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            shouldHideBottomToolbar(false);
                            keyboardIsOpen = false;
                        }
                    }

                }
            }
        };
        // Registered on the fragment view's tree observer. It is removed either when the view
        // detaches or in `onDestroyView`, whichever runs.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View arg0) {
            }

            @Override
            public void onViewDetachedFromWindow(View arg0) {
                // Removes the listener through the detaching view's own observer, because the
                // `parentView` field may already be null by then.
                arg0.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }

        });

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // `activity` stays null when the context is not a `FragmentActivity`. Most methods here
        // use it without a check.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Passing false means only the first resume after view creation fetches; later resumes
        // only recolor the header.
        updateList(false);
    }

    @Override
    public void onDestroyView() {

        // Stops the three stored network calls before the fields they report into are cleared
        // below.
        if (serviceApiHelperDeleteEvent != null) {
            serviceApiHelperDeleteEvent.stopCall();
        }

        if (serviceApiHelperGetEvents != null) {
            serviceApiHelperGetEvents.stopCall();
        }

        if (serviceApiHelperAttendEvent != null) {
            serviceApiHelperAttendEvent.stopCall();
        }

        if (parentView != null)
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        ((StartupActivity) activity).clearViewInRightMenu();

        // Unhooks the child pages so they no longer call back into this fragment.
        eventsInListFragment.setListener(null);

        eventsInCalendarFragment.setListener(null);

        swipeRefreshLayout.setEnabled(false);

        // Drops this fragment's data, views and helpers once its view is gone. Only `onCreateView`
        // and a new events response assign some of these again.
        eventCategories = null;
        eventCategoriesNonRestricted = null;
        eventCategoriesNonRestrictedHideRows = null;
        eventList = null;
        distanceSearchByServerDefault = null;
        filteredEventList = null;
        languages = null;
        defaultLanguage = null;
        tempSelectedFilterByCategory = null;
        selectedFilterByCategory = null;
        zipCodeSearchStr = null;
        distanceSearchStr = null;
        serviceApiHelperDeleteEvent = null;
        serviceApiHelperGetEvents = null;
        serviceApiHelperAttendEvent = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        titleStr = null;
        txtRightAction = null;
        tvBtnEdit = null;
        adapterCategory = null;
        activity = null;
        bottomSheetDialog = null;
        parentView = null;
        treeObserver = null;
        swipeRefreshLayout = null;
        eventsInListFragment = null;
        eventsInCalendarFragment = null;
        calendarSelectedDate = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night bits of the current `uiMode`. `UI_MODE_NIGHT_NO` falls through into
        // `UI_MODE_NIGHT_YES`, so both call `handleDarkMode`; any other value does nothing.
        int currentNightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back navigation removes the top fragment through `FragmentUtil` and does not call the
        // superclass.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onEventDetails(EventItem event) {
        // Called by a child page when an event is tapped. It opens the same details screen that
        // `displayEventDetails` uses.
        viewEventDetails(event);
    }

    @Override
    public void onEventDelete(int eventId) {
        // Called by a child page. It sends the delete request, and the list is updated only once
        // the server replies.
        deleteEvent(eventId);
    }

    @Override
    public void onSelectedDate(Calendar calendarSelectedDate) {
        // Stores the calendar page's chosen day. `createNewEventView` and `viewEventDetails` use
        // it as the default date.
        this.calendarSelectedDate = calendarSelectedDate;
    }

    @Override
    public void onCalendarVisible() {
        // Pull-to-refresh is turned off while the calendar page is showing.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onListVisible() {
        // Pull-to-refresh is turned back on when the list page is showing.
        swipeRefreshLayout.setEnabled(true);
    }

    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        // The same client color is used for all three spinner colors.
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        // A pull forces a new fetch, refreshes the calendar's branding, and hides the spinner
        // right away. `Lib.ShowProgress` in `updateList` shows the load instead.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            updateList(true);
            eventsInCalendarFragment.updateBranding();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void updateList(boolean updateList) {
        // Header icons are recolored on every call, even when no fetch happens.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.header_toolbar));
        // Fetches only on the first resume after view creation, or when a caller forces it with
        // true.
        if (firstOnResume || updateList) {
            firstOnResume = false;

            Lib.ShowProgress(activity);

            // Requests all events with no zip code and a distance of 0. `reloadList` is passed to
            // `enqueue` as false.
            getEvents(null, 0, false);
        }
    }

    private void handleDarkMode() {
        // The adapter exists only after the filter panel has been opened once. Before that there
        // is nothing to recolor.
        if (adapterCategory != null) {
            adapterCategory.setEnableColorFilterDarkMode(true);
        }
    }

    private void changeToMonthView() {
        // Writes the view type only when it changes, so reselecting the current page does not
        // touch `Globals`.
        if (Globals.eventListViewType == Types.ViewType.VIEW_LIST) {
            Globals.setEventListView(activity, Types.ViewType.VIEW_MONTH);
        }
    }

    private void changeToListView() {
        // Same as `changeToMonthView`, but in the other direction.
        if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
            Globals.setEventListView(activity, Types.ViewType.VIEW_LIST);
        }
    }

    private void initView() {
        // Both pages get the same `filteredEventList` object. Because `applyFilter` builds a new
        // list, this must run after each `applyFilter` for the pages to see the change.
        eventsInListFragment.setListEvents(filteredEventList);
        eventsInCalendarFragment.setListEvents(filteredEventList);
    }

    public void displayEventDetails(int eventId) {
        // Opens details only when an id is pending and a matching event exists. In every case it
        // then clears the pending id, so the event opens at most once even though each events
        // response calls this.
        if (eventId != -1 && eventList != null) {
            EventItem eventItem = matchEventBy(eventId);
            if (eventItem != null) {
                viewEventDetails(eventItem);
            }
        }
        this.eventId = -1;
    }

    private EventItem matchEventBy(int eventId) {
        // Linear scan by `eventId` that returns the first match. It returns null when the id is
        // absent, and callers check for that.
        for (EventItem event : eventList) {
            if (event.eventId == eventId) {
                return event;
            }
        }

        return null;
    }

    /*
     * Search View: Begin
     */
    private void performSearch() {
        // Empty text is ignored, so the list and the refresh state stay as they are.
        EditText etSearch = parentView.findViewById(R.id.et_search_list);

        if (!etSearch.getText().toString().isEmpty()) {
            isSearching = true;
            Lib.hideSoftKeyboard(activity, etSearch);
            // The text is non-empty here, so this always turns pull-to-refresh off while search
            // results are shown.
            swipeRefreshLayout.setEnabled(etSearch.getText().toString().length() == 0);
            applyFilter();
            initView();
        }
    }

    private void cancelSearch() {
        // Hides the keyboard and turns pull-to-refresh back on only when the list page is current.
        EditText etSearch = parentView.findViewById(R.id.et_search_list);

        Lib.hideSoftKeyboard(activity, etSearch);
        ViewPager2 viewPager2 = parentView.findViewById(R.id.pager_events);
        swipeRefreshLayout.setEnabled(viewPager2.getCurrentItem() == 0);

        // Clearing the text also runs the `TextWatcher`, which hides the close icon.
        etSearch.setText("");

        // Re-filters only if a search was applied, so the list goes back to its category-only
        // filter. The pages are updated either way.
        if (isSearching) {
            applyFilter();
        }

        isSearching = false;

        initView();
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        cancelSearch();
    }

    /*
     * Search View: End
     */

    /*
     * Filter View: Begin
     */
    private void setFilterByTypeView() {

        // Position 0 is always the localized "All" label, followed by the non-empty category
        // names. A tap at position `pos` therefore maps to `categoryList.get(pos)`, and 0 means no
        // category.
        ArrayList<String> categoryList = new ArrayList<>();
        categoryList.add(Lib.capitalizeFirstLetter(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG).toLowerCase()));

        for (String s : eventCategories) {
            if (!s.equals("")) {
                categoryList.add(s);
            }
        }

        // The adapter and the divider and layout setup are built only once, with the categories
        // known at that moment. Later calls take the else branch.
        if (adapterCategory == null) {

            DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);

            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
            if (drawable != null) {
                itemDecoration.setDrawable(drawable);
            }

            RecyclerView rvFilterCategory = rightActionParentView.findViewById(R.id.rv_filter_category);

            adapterCategory = new SelectableListAdapter(categoryList, null, null, 0);
            adapterCategory.setAllCaps(true);
            // A tap only highlights the row and stores the choice in
            // `tempSelectedFilterByCategory`. It takes effect only when `applyFilters` commits it.
            adapterCategory.setListener((pos, vh) -> {
                adapterCategory.setSelectedPos(pos);

                if (pos == 0) {
                    tempSelectedFilterByCategory = "";
                } else {
                    tempSelectedFilterByCategory = categoryList.get(pos);
                }
            });

            adapterCategory.setNewColors(ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, -1, -1,
                    Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);

            rvFilterCategory.setHasFixedSize(true);
            rvFilterCategory.setLayoutManager(new LinearLayoutManager(activity));
            rvFilterCategory.addItemDecoration(itemDecoration);
            rvFilterCategory.setAdapter(adapterCategory);

        } else {
            // If the panel was closed with an uncommitted pick, the pick is reset to the committed
            // category. For example, committed "" and temp "Sports" reset temp to "" and select
            // row 0. A committed name missing from the list gives `indexOf` -1.
            if (!tempSelectedFilterByCategory.equals(selectedFilterByCategory)) {
                tempSelectedFilterByCategory = selectedFilterByCategory;
                int selectedPos = selectedFilterByCategory.isEmpty() ? 0 : categoryList.indexOf(selectedFilterByCategory);
                adapterCategory.setSelectedPos(selectedPos);
            }
        }

    }

    private void setFilterByLocationView() {

        //Filter By Location
        TextView tvFilterByLocation = rightActionParentView.findViewById(R.id.tv_filter_by_location_label);
        TextView tvDistanceLabel = rightActionParentView.findViewById(R.id.tv_distance_label);


        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);

        // Fills in the panel's section labels from localized strings on every opening.
        tvFilterByLocation.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LOCATION_LBL_TAG));
        tvDistanceLabel.setText(LocStringUtil.getString(activity, R.string.EVENT_DISTANCE_LBL_TAG));

        //Category
        TextView filterByCategory = rightActionParentView.findViewById(R.id.tv_filter_by_category_label);
        filterByCategory.setText(LocStringUtil.getString(activity, R.string.LBL_FILTER_BY_CATEGORY));
        // Labels follow `Lib.isLanguageEN`: English shows zip code and miles, and any other
        // language shows postal code and kilometres. `applyFilters` converts kilometres in the
        // same way.
        if (!Lib.isLanguageEN()) {
            TextView tvZipCode = rightActionParentView.findViewById(R.id.tv_zip_code);
            tvZipCode.setText(LocStringUtil.getString(activity, R.string.EVENT_POSTALCODE_LBL_TAG));

            TextView tvMiles = rightActionParentView.findViewById(R.id.tv_miles);
            tvMiles.setText(LocStringUtil.getString(activity, R.string.EVENT_SEARCH_KM_LBL_TAG));
        } else {
            TextView tvZipCode = rightActionParentView.findViewById(R.id.tv_zip_code);
            tvZipCode.setText(LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG));

            TextView tvMiles = rightActionParentView.findViewById(R.id.tv_miles);
            tvMiles.setText(LocStringUtil.getString(activity, R.string.EVENT_SEARCH_MILES_LBL_TAG));
        }

        // The distance field shows the last distance from the server or from the user. The zip
        // field is not refilled here.
        if (distanceSearchStr != null && !distanceSearchStr.isEmpty()) {
            etMiles.setText(distanceSearchStr);
        } else {
            etMiles.setText("");
        }

    }

    private void applyFilters() {
        // Commits the panel's category choice. It is used the next time `applyFilter` runs, for
        // example when the events request below returns.
        selectedFilterByCategory = tempSelectedFilterByCategory;

        EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);
        Lib.hideSoftKeyboard(activity, etZipCode, 2);
        Lib.hideSoftKeyboard(activity, etMiles, 2);

        // Pushes the current `filteredEventList` to the pages before any new request is sent.
        initView();

        // An empty zip field keeps the previous zip code instead of clearing it.
        if (!etZipCode.getText().toString().isEmpty()) {
            zipCodeSearchStr = etZipCode.getText().toString();
        }

        // A value of -1 marks an empty distance field. Outside English the entry is in kilometres,
        // so 10 km becomes (int)(10 × 0.621371) = 6 miles.
        int miles = -1;
        if (!etMiles.getText().toString().isEmpty()) {
            distanceSearchStr = etMiles.getText().toString();
            miles = Integer.parseInt(distanceSearchStr);
            if (!Lib.isLanguageEN()) {
                // Convert distance from KM to MI
                miles = (int) (Integer.parseInt(distanceSearchStr) * 0.621371f);
            }
        }

        // Sends the location filter to the server, with `reloadList` passed as true. The reply
        // replaces `eventList` through `onShowEvents`.
        if (zipCodeSearchStr != null || miles != -1) {
            getEvents(zipCodeSearchStr, miles, true);
        }

        closeFilterView();
    }

    private void clearFilters() {
        // Resets the category, zip code and distance back to the server's default, without a new
        // request. The list is re-filtered locally from the current `eventList`.
        selectedFilterByCategory = "";
        zipCodeSearchStr = "";
        distanceSearchStr = distanceSearchByServerDefault;

        EditText etZipCode = rightActionParentView.findViewById(R.id.et_zip_code);
        Lib.hideSoftKeyboard(activity, etZipCode, 2);
        etZipCode.setText("");

        EditText etMiles = rightActionParentView.findViewById(R.id.et_miles);
        Lib.hideSoftKeyboard(activity, etMiles, 2);
        etMiles.setText("");

        selectedFilterByCategory = "";

        tempSelectedFilterByCategory = "";

        applyFilter();

        // Runs after the category has been reset, so the adapter exists. `setSelectedPos(0)` then
        // makes sure "All" is highlighted.
        setFilterByTypeView();

        adapterCategory.setSelectedPos(0);

        initView();

        // Closing the panel is the last step, after the pages show the unfiltered list.
        closeFilterView();
    }

    private void applyFilter() {
        // Builds a new list each time, so `initView` must follow for the pages to show the result.
        filteredEventList = new ArrayList<>();

        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        String valueSearch = etSearch.getText().toString();

        // Matching ignores case and surrounding spaces. For example, "  party " becomes "PARTY"
        // and matches the title "Pool Party".
        String filter = valueSearch.trim().toUpperCase();

        if (filter.length() > 0) {

            // Each event is checked against its title first, then its description. The `else`
            // means an event is added at most once.
            for (EventItem event : eventList) {
                String title = event.title;
                if (title != null && title.toUpperCase().contains(filter)) {
                    filteredEventList.add(event);
                } else {
                    String description = event.description;
                    if (description != null && description.toUpperCase().contains(filter)) {
                        filteredEventList.add(event);
                    }
                }
            }
        } else {
            // With no search text every event passes to the category stage.
            filteredEventList.addAll(eventList);
        }

        // The category stage is an exact, case-sensitive match on the name. Removal is collected
        // first and done after the loop, so the loop never edits the list it is walking.
        if (!selectedFilterByCategory.isEmpty()) {
            ArrayList<EventItem> removedEventItems = new ArrayList<>();
            for (EventItem eventItem : filteredEventList) {

                if (!eventItem.category.equals(selectedFilterByCategory)) {
                    removedEventItems.add(eventItem);
                }

                LogU.e("Error", "Category: " + eventItem.category);

            }

            filteredEventList.removeAll(removedEventItems);
        }
    }

    /*
     * Filter View: End
     */

    private void openFilterView() {
        // Both panel sections are refreshed before the panel is handed to the menu, so the panel
        // shows the committed category and current distance.
        setFilterByTypeView();
        setFilterByLocationView();

        View.OnClickListener btnActionApply = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        };

        View.OnClickListener btnActionClear = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        };

        StartupActivity startupActivity = (StartupActivity) activity;
        // The clear button gets the "cancel" label but runs `clearFilters`, which resets all
        // filters.
        startupActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        // The same panel view is passed in on every opening, together with the apply and clear
        // handlers.
        startupActivity.setViewInRightMenu(rightActionParentView, btnActionApply, btnActionClear);
        startupActivity.openRightMenu();
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        // Hides any search keyboard so it does not stay over the panel.
        Lib.hideSoftKeyboard(activity, etSearch);
    }

    private void closeFilterView() {
        final StartupActivity startupActivity = (StartupActivity) activity;
        // When the keyboard is up, it is hidden first and the menu closes 120 ms later on the
        // thread that created the `Handler`. Otherwise the menu closes at once.
        if (keyboardIsOpen) {
            Lib.hideSoftKeyboard(activity, parentView);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startupActivity.closeRightMenu();
                }
            }, 120);
        } else {
            startupActivity.closeRightMenu();
        }
    }

    private void getEvents(String zipCodeOrCityOrPrefectureSearch, int maxDistance, boolean reloadList) {

        // Wraps the events message with its message type. A null zip code and a distance of 0
        // request the unfiltered list.
        RequestObject request = new RequestObject(EventsMessage.create(zipCodeOrCityOrPrefectureSearch, maxDistance), Constants.MsgTypeEventList);

        // The helper is kept so `onDestroyView` can stop the call. Success goes to `onShowEvents`,
        // and both message and HTTP failures go to `onFailure`.
        serviceApiHelperGetEvents = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetEvents.enqueue(request, reloadList, new ServiceApiHelper.CallBack<EventsListResponse>() {

            @Override
            public void onMsgReceive(EventsListResponse response) {
                onShowEvents(response);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }

        });
    }

    public void attendToEvent(int eventId, boolean wantToAttend, boolean reminder) {

        // Sends the attend and reminder choice for one event. The reply is matched back to that
        // event by id in `onAttendToEvent`.
        RequestObject request = new RequestObject(EventAttendMessage.create(eventId, wantToAttend, reminder), Constants.MsgTypeEventAttend);

        serviceApiHelperAttendEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAttendEvent.enqueue(request, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {

            @Override
            public void onMsgReceive(EventCreateAttendResponse response) {
                onAttendToEvent(response, eventId);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

    }

    /**
     * Public entry point used by id. An unknown id does nothing; otherwise the send view opens for
     * that event.
     */
    public void inviteToEvent(int eventId) {
        EventItem eventItem = matchEventBy(eventId);
        if (eventItem != null) {
            openSendView(eventItem);
        }
    }

    /**
     * Sends the invitation built from the send view's data. The progress indicator is shown here
     * and removed in `onInviteToEvent` or `onFailure`.
     */
    private void inviteToEvent(EventItem event, InvitationItem invitation, String memberId, Calendar scheduleDate, int sendMethod, int theSendMethodApp, String emailId, String telephoneId) {

        Lib.ShowProgress(activity);

        RequestObject request = new RequestObject(EventInviteMessage.create(event.eventId, invitation, memberId, scheduleDate, sendMethod, theSendMethodApp, emailId, telephoneId), Constants.MsgTypeEventInvite);

        // This helper is a local variable and is not stored, so `onDestroyView` does not stop this
        // call.
        ServiceApiHelper serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(request, false, new ServiceApiHelper.CallBack<JSONObject>() {

            @Override
            public void onMsgReceive(JSONObject response) {
                onInviteToEvent(event, response);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }

        });
    }

    private void deleteEvent(int eventId) {

        // The event stays in the list until the reply arrives. `onDeleteEvent` removes every event
        // the server lists as deleted.
        RequestObject request = new RequestObject(EventDeleteMessage.create(eventId), Constants.MsgTypeEventDelete);

        serviceApiHelperDeleteEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteEvent.enqueue(request, true, new ServiceApiHelper.CallBack<EventDeleteResponse>() {

            @Override
            public void onMsgReceive(EventDeleteResponse response) {
                onDeleteEvent(response);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }

        });
    }

    public void createNewEventView() {
        // Starts from the current date and time. If the calendar's chosen day is after today,
        // comparing dates only, its day, month and year replace today's and the clock time is
        // kept. For example, with today the 10th, choosing the 15th gives the 15th at the current
        // time, while choosing the 5th keeps today.
        Calendar calSelectedDate = (Calendar) Calendar.getInstance().clone();
        Calendar todayDate = Calendar.getInstance();
        if (calendarSelectedDate != null) {
            todayDate = calendarSelectedDate;
        }

        Calendar actualDate = Lib.cloneOnlyDate(Calendar.getInstance());

        Calendar todayDateClon = Lib.cloneOnlyDate(todayDate);

        if (todayDateClon.after(actualDate) && todayDate != null) {

            calSelectedDate.set(Calendar.DATE, todayDate.get(Calendar.DATE));
            calSelectedDate.set(Calendar.MONTH, todayDate.get(Calendar.MONTH));
            calSelectedDate.set(Calendar.YEAR, todayDate.get(Calendar.YEAR));
        }

        LogU.d("EVENT DATE", "EVENT DATE SELECTED: " + DateFormat.getDateTimeInstance().format(calSelectedDate.getTime()));
        EventEditCreateFragment eventEditFragment = new EventEditCreateFragment();

        Bundle args = new Bundle();
        args.putSerializable("SelectedDate", calSelectedDate);
        // A null `EventItem` tells the edit screen to create a new event rather than edit one.
        args.putSerializable("EventItem", null);
        args.putInt("publicEvent", publicEvent);
        // The category names and hide-row flags are passed as parallel arrays, index by index.
        args.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[eventCategoriesNonRestricted.size()]));
        args.putBooleanArray("EventCategoriesNonRestrictedHideRows", Lib.convertBooleanArraytobooleanArray(eventCategoriesNonRestrictedHideRows));
        eventEditFragment.setArguments(args);

        // The create screen reports the server's reply, which `onCreateEvent` merges into the
        // list.
        eventEditFragment.setListener(new EventEditCreateFragmentListener() {

            @Override
            public void onEvent(EventCreateAttendResponse response, EventEditCreateFragmentType fragmentType) {
                onCreateEvent(response);
            }

        });

        FragmentUtil.add(activity, eventEditFragment, true);

    }

    private void viewEventDetails(EventItem event) {
        // Uses the same default-date rule as `createNewEventView`.
        Calendar calSelectedDate = (Calendar) Calendar.getInstance().clone();
        Calendar todayDate = Calendar.getInstance();
        if (calendarSelectedDate != null) {
            todayDate = calendarSelectedDate;
        }

        Calendar actualDate = Lib.cloneOnlyDate(Calendar.getInstance());

        Calendar todayDateClon = Lib.cloneOnlyDate(todayDate);

        if (todayDateClon.after(actualDate) && todayDate != null) {

            calSelectedDate.set(Calendar.DATE, todayDate.get(Calendar.DATE));
            calSelectedDate.set(Calendar.MONTH, todayDate.get(Calendar.MONTH));
            calSelectedDate.set(Calendar.YEAR, todayDate.get(Calendar.YEAR));
        }

        LogU.d("EVENT DATE", "EVENT DATE SELECTED: " + DateFormat.getDateTimeInstance().format(calSelectedDate.getTime()));

        EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("SelectedDate", calSelectedDate);
        // Unlike the create screen, the details screen gets the actual event.
        args.putSerializable("EventItem", event);
        args.putInt("publicEvent", publicEvent);
        args.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[eventCategoriesNonRestricted.size()]));
        args.putBooleanArray("EventCategoriesNonRestrictedHideRows", Lib.convertBooleanArraytobooleanArray(eventCategoriesNonRestrictedHideRows));
        eventDetailsFragment.setArguments(args);

        // Edits made in the details screen come back through `onEventChanged`, which replaces the
        // event by id and re-filters.
        eventDetailsFragment.setListener(new EventDetailsListener() {

            @Override
            public void onEventUpdated(EventItem eventItem) {
                onEventChanged((eventItem));
            }
        });

        FragmentUtil.add(activity, eventDetailsFragment, true);
    }

    private void openSendView(EventItem justCreatedEvent) {

        // Tells the send view which event and view type it serves. A failing `put` only prints the
        // stack trace and the view still opens.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberTemplateEventId", justCreatedEvent.eventId);
            jsonObject.put("memberTemplateViewType", Types.SendView.EVENT.getValue());
            jsonObject.put("showProspectConsent", showProspectConsent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both named prospect views are passed to the send view as mandatory fields.
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add("prospect_entry_view");
        mandatoryFields.add("prospect_confirmation_view");

        Lib.showSendView(activity, LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), mandatoryFields, jsonObject, true, false, false, new SendViewListener() {

            @Override
            public void onSendReady(HashMap<String, Object> sendData, Fragment sendFragment) {

                // Removes the send screen only if it is still on top, so another fragment is not
                // popped by mistake.
                if (FragmentUtil.amITop(activity, sendFragment)) {
                    FragmentUtil.remove(activity);
                }

                // Defaults apply to any key `sendData` lacks: null dates, items, email and phone,
                // -1 for methods, and "-1" for the member. The present values must have the cast
                // types or the cast throws.
                Calendar scheduleDate = null;
                int sendMethod = -1;
                int methodApp = -1;
                InvitationItem invitationItem = null;
                String memberId = "-1";
                String emailId = null;
                String telephoneId = null;
                if (sendData != null) {
                    if (sendData.containsKey("eventId")) {
                        int eventId = Integer.parseInt((String) sendData.get("eventId"));
                    }
                    if (sendData.containsKey("reminderScheduleDateTime")) {
                        scheduleDate = (Calendar) sendData.get("reminderScheduleDateTime");
                    }
                    if (sendData.containsKey("method")) {
                        sendMethod = (Integer) sendData.get("method");
                    }
                    if (sendData.containsKey("methodApp")) {
                        methodApp = (Integer) sendData.get("methodApp");
                    }
                    if (sendData.containsKey("invitationItem")) {
                        invitationItem = (InvitationItem) sendData.get("invitationItem");
                    }
                    if (sendData.containsKey("memberId")) {
                        memberId = (String) sendData.get("memberId");
                    }
                    if (sendData.containsKey("emailId") && sendData.get("emailId") != null) {
                        emailId = (String) sendData.get("emailId");
                    }
                    if (sendData.containsKey("telephoneId") && sendData.get("telephoneId") != null) {
                        telephoneId = (String) sendData.get("telephoneId");
                    }
                }

                // Uses the event captured when the view opened, not the "eventId" value in
                // `sendData`.
                inviteToEvent(justCreatedEvent, invitationItem, memberId, scheduleDate, sendMethod, methodApp, emailId, telephoneId);
            }
        });
    }

    private void onInviteToEvent(EventItem event, JSONObject jsonObject) {

        // Stays null unless the reply has a non-empty "OnFinishedAction". It decides both the
        // final navigation and whether the plain dialog is shown.
        String onFinishedAction = null;

        try {
            // Tells local receivers that content changed, before the reply is parsed.
            Intent intent = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            String eventInviteDialogMsg = null;

            if (jsonObject.has("Text")) {
                eventInviteDialogMsg = jsonObject.getString("Text");
            }

            if (jsonObject.has("OnFinishedAction") && jsonObject.getString("OnFinishedAction").length() > 0) {
                onFinishedAction = jsonObject.getString("OnFinishedAction");
            }

            if (jsonObject.has("Event")) {
                JSONObject eventJSONObject = jsonObject.getJSONObject("Event");

                // Each count is reset to -1 and then overwritten only when the reply includes it,
                // so -1 means the server sent no count.
                event.numberOfInvitees = -1;
                if (eventJSONObject.has("NumberOfInvitees")) {
                    event.numberOfInvitees = eventJSONObject.getInt("NumberOfInvitees");
                }

                event.numberOfAttendees = -1;
                if (eventJSONObject.has("NumberOfAttendees")) {
                    event.numberOfAttendees = eventJSONObject.getInt("NumberOfAttendees");
                }
            }

            // The list is updated and the progress indicator removed before any SMS, chat or email
            // step runs.
            onEventChanged((event));

            Lib.RemoveProgress();

            // With "Sms", the "MethodApp" key chooses the path. With it, the text is sent through
            // a chat app from a bottom sheet; without it, the text is sent as an SMS. Only the
            // first SMS entry is used.
            if (jsonObject.has("Sms")) {

                try {

                    if (jsonObject.has("MethodApp")) {
                        JSONArray smsJSONArray = jsonObject.getJSONArray("Sms");
                        if (smsJSONArray.length() > 0) {
                            JSONObject smsJSONObject = smsJSONArray.getJSONObject(0);
                            String smsText = smsJSONObject.getString("SmsText");
                            // Drop a trailing '#' from the message
                            if (smsText.charAt(smsText.length() - 1) == '#') {
                                smsText = smsText.substring(0, smsText.length() - 1);
                            }
                            final String smsTextFinal = smsText;
                            final String smsPhoneNumbers = smsJSONObject.getString("SmsPhoneNumbers");
                            final int methodApp = jsonObject.getInt("MethodApp");
                            // The method's display name fills the title, the start button and the
                            // dialog message.
                            String methodAppStr = SendFragment.getStringFromSendToMethodTag(activity, methodApp);
                            String title = String.format(LocStringUtil.getString(activity, R.string.SHARE_TO_LBL_MSG), methodAppStr);
                            String startBtnTxt = LocStringUtil.getString(activity, R.string.START_LBL_TAG) + " " + methodAppStr;
                            String dialogMsgTxt = String.format(LocStringUtil.getString(activity, R.string.SEND_TO_CHAT_DIALOG_MSG), methodAppStr);

                            // Copy message
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", smsText);

                            // The text is put on the clipboard only if the clipboard service
                            // exists. The bottom sheet still shows either way.
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }


                            View mView = activity.getLayoutInflater().inflate(R.layout.view_send_to_chat, null);

                            TextView dialogMsg = mView.findViewById(R.id.send_to_chat_msg_text);
                            dialogMsg.setText(dialogMsgTxt);

                            TextView chatText = mView.findViewById(R.id.send_to_chat_sms_text);
                            chatText.setText(smsText);

                            Button startButton = mView.findViewById(R.id.send_to_chat_start_btn);
                            ViewCompat.setBackgroundTintList(startButton, ColorStateList.valueOf(Branding.clientColor));
                            startButton.setText(startBtnTxt);
                            // Sends through the first entry in `Globals.methodsSequence` whose
                            // "MethodApp" matches. If none matches, nothing is sent but the sheet
                            // still closes. Any exception goes to `onFailure`.
                            startButton.setOnClickListener(new OnOneClickListener() {

                                @Override
                                public void onOneClick(View v) {
                                    try {
                                        for (JSONObject methodJSONObject : Globals.methodsSequence) {
                                            if (methodApp == methodJSONObject.getInt("MethodApp")) {
                                                IntentUtil.sendMessage(activity, methodJSONObject, smsTextFinal, smsPhoneNumbers);
                                                break;
                                            }
                                        }
                                        bottomSheetDialog.dismiss();
                                    } catch (Exception ex) {
                                        onFailure();
                                    }
                                }
                            });

                            Button cancelButton = mView.findViewById(R.id.send_to_chat_cancel_btn);
                            cancelButton.setText(LocStringUtil.getString(activity, R.string.CANCEL_SHARING_LBL_TAG));
                            cancelButton.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {
                                    try {
                                        bottomSheetDialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            // Stored in a field before `show`, because both button handlers read
                            // `bottomSheetDialog` when clicked.
                            bottomSheetDialog = new CustomBottomSheetGenericView(activity, title, mView);
                            bottomSheetDialog.show();
                        }
                    } else {
                        // Ask the user the first time before sending the sms
                        JSONArray smsJSONArray = jsonObject.getJSONArray("Sms");
                        String sms_first_time_msg = jsonObject.getString("SmsFirstTimeMsg");
                        final String sms_text = smsJSONArray.getJSONObject(0).getString("SmsText");
                        final String smsPhoneNumbers = smsJSONArray.getJSONObject(0).getString("SmsPhoneNumbers");

                        // The first time, the user must confirm. "Yes" saves false in the
                        // "Preferences" file and in `Globals`, then sends; "No" only closes, so
                        // the question comes back next time. The dialog is read from the clicked
                        // view's tag.
                        if (Globals.firstTimeSendSms) {
                            Lib.ShowAlertDialog(activity, "", sms_first_time_msg, LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {

                                    SharedPreferences.Editor prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                    prefs.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                                    Globals.firstTimeSendSms = false;
                                    prefs.apply();
                                    SmsUtil.sendSmsMsg(activity, smsPhoneNumbers, sms_text);
                                    ((Dialog) v.getTag()).cancel();
                                }
                            }, new OnOneClickListener() {
                                @Override
                                public void onOneClick(View view) {
                                    ((Dialog) view.getTag()).cancel();
                                }
                            });
                        } else {
                            SmsUtil.sendSmsMsg(activity, smsPhoneNumbers, sms_text);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // `isNull` is true both when "Email" is absent and when it is JSON null.
                boolean hasEmail = !jsonObject.isNull("Email");
                if (hasEmail) {

                    try {
                        JSONObject emailJSONObject = jsonObject.getJSONObject("Email");
                        // Missing subject, address or text each fall back to an empty string.
                        String email_subject = "";
                        if (emailJSONObject.has("EmailSubject")) {
                            email_subject = emailJSONObject.getString("EmailSubject");
                        }
                        String to = "";
                        if (emailJSONObject.has("EmailAddress")) {
                            to = emailJSONObject.getString("EmailAddress");
                        }
                        String body = "";
                        if (emailJSONObject.has("EmailText")) {
                            body = emailJSONObject.getString("EmailText");
                        }

                        // "MethodApp" is required here. If it is missing, `getInt` throws and the
                        // inner catch skips sending.
                        int methodApp = jsonObject.getInt("MethodApp");

                        // The first method with a matching "MethodApp" is used. Type "email" goes
                        // to the email intent, and any other type goes to
                        // `IntentUtil.sendMessage`.
                        for (JSONObject methodJSONObject : Globals.methodsSequence) {
                            if (methodApp == methodJSONObject.getInt("MethodApp")) {
                                String methodType = methodJSONObject.getString("Type");
                                if (methodType.equals("email")) {
                                    Lib.sendEmailIntent(activity, to, email_subject, body);
                                } else {
                                    IntentUtil.sendMessage(activity, methodJSONObject, to, email_subject, body);
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server's text is shown only when it is non-empty and there is no
                    // follow-up action, because that action navigates away.
                    if (eventInviteDialogMsg != null && eventInviteDialogMsg.length() > 0 && onFinishedAction == null) {
                        Lib.ShowAlertDialog(activity, "", eventInviteDialogMsg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((Dialog) v.getTag()).cancel();
                            }
                        });
                    }
                }
            }

            // Goes home first and then runs the server-named action, so the action starts from the
            // home screen.
            if (onFinishedAction != null) {
                StartupActivity startupActivity = (StartupActivity) activity;
                startupActivity.goHome();
                startupActivity.goToAction(onFinishedAction, null, null, null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onAttendToEvent(EventCreateAttendResponse response, int eventId) {
        try {
            // Copies only the reminder and attending flags from the reply's event onto the local
            // copy. Other local fields stay as they are.
            String responseText = response.getText();
            EventItem eventAttended = response.getEvent();

            EventItem event = matchEventBy(eventId);
            if (event != null) {
                event.setReminderInt(eventAttended.getReminderInt());
                event.setAttendingInt(eventAttended.getAttendingInt());
            }

            // The server's text is shown when present, and the list is then re-sorted and
            // re-filtered.
            if (responseText != null) {
                Lib.ShowSimpleAlertDialog(activity, null, responseText, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }

            onEventChanged((event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreateEvent(EventCreateAttendResponse response) {

        try {
            String responseText = response.getText();
            EventItem justCreatedEvent = response.getEvent();

            // With no event in the reply, only the server's text is shown and the list is left
            // unchanged.
            if (justCreatedEvent == null) {
                if (responseText != null) {
                    Lib.ShowSimpleAlertDialog(activity, "", responseText, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                }
                return;
            }

            // The new event is added locally, so no refetch is needed. Sorting before filtering
            // keeps both pages in comparator order.
            eventList.add(justCreatedEvent);

            Collections.sort(eventList, new EventItemComparator());

            applyFilter();

            initView();

            // A non-null text, even an empty one, enters this branch. Members present with sharing
            // not disabled (0) give a yes/no invite prompt; otherwise the plain text is shown.
            if (responseText != null) {
                if (response.getMembers() != null && response.getMembers().size() > 0 &&
                        justCreatedEvent.getShareDisabled() == 0) {
                    String defaultMsg = LocStringUtil.getString(activity, R.string.NEW_EVENT_SEND_INVITATIONS_MSG_TAG);
                    // A non-empty server text is placed above the default invite question,
                    // separated by a newline.
                    if (!responseText.isEmpty()) {
                        defaultMsg = responseText + "\n" + LocStringUtil.getString(activity, R.string.NEW_EVENT_SEND_INVITATIONS_MSG_TAG);
                    }

                    Lib.ShowAlertDialog(activity, null, defaultMsg, LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {

                        @Override
                        public void onOneClick(View v) {
                            ((Dialog) v.getTag()).cancel();
                            // The dialog closes before the send view opens for the event that was
                            // just created.
                            openSendView(justCreatedEvent);
                        }

                    }, null);
                } else {
                    Lib.ShowSimpleAlertDialog(activity, null, responseText, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onEventChanged(EventItem event) {
        try {
            // Replaces the first entry with the same `eventId`. If none matches, the list is
            // unchanged but is still re-sorted and re-filtered.
            for (int index = 0; index < eventList.size(); index++) {
                if (eventList.get(index).eventId == event.eventId) {
                    eventList.set(index, event);
                    break;
                }
            }

            Collections.sort(eventList, new EventItemComparator());

            applyFilter();

            initView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onDeleteEvent(EventDeleteResponse response) {
        try {
            ArrayList<EventItem> toRemove = new ArrayList<>();

            // The reply lists every deleted event. Each is matched by id to at most one local
            // entry, and removal happens after the scan.
            List<EventItem> events = response.getEvents();
            for (EventItem event : events) {
                int eventId = event.eventId;
                for (EventItem event1 : eventList) {
                    if (eventId == event1.eventId) {
                        toRemove.add(event1);
                        break;
                    }
                }
            }

            eventList.removeAll(toRemove);

            Collections.sort(eventList, new EventItemComparator());

            // Tells local receivers that content changed, the same broadcast the invite path
            // sends.
            Intent intent = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            applyFilter();

            initView();
            // The server's text is shown after the pages already show the shortened list.
            Lib.ShowSimpleAlertDialog(activity, response.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onShowEvents(EventsListResponse response) {

        try {
            // The server's zip code and distance overwrite the filter values. The distance is also
            // saved as the default that `clearFilters` restores.
            zipCodeSearchStr = response.getPostalCode();
            distanceSearchStr = response.getDistanceInMile();
            distanceSearchByServerDefault = response.getDistanceInMile();

            // Copies the reply's events into a new list, so later local edits change this copy.
            eventList = new ArrayList<>(response.getEvents());

            publicEvent = response.getPublicEvent();

            List<Category> tempCategories = response.getCategories();
            // With no categories in the reply, all three category lists are emptied. The hide-row
            // list stays the same length as the non-restricted list.
            if (tempCategories != null) {
                List<Category> categories = response.getCategories();

                eventCategories.clear();
                eventCategoriesNonRestricted.clear();
                eventCategoriesNonRestrictedHideRows.clear();

                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    String categoryName = category.getCategoryName();
                    if (categoryName != null) {
                        eventCategories.add(categoryName);
                    }

                    if (categoryName != null) {
                        String categoryHideRows = category.getCategoryHideRows();
                        String restricted = category.getRestricted();

                        // A null restricted flag and "1" both exclude a category. The hide-row
                        // value "0" maps to false, and any other number, such as "2", maps to
                        // true.
                        if (restricted != null && !restricted.equals("1")) {
                            eventCategoriesNonRestricted.add(categoryName);

                            if (Integer.parseInt(categoryHideRows) == 0) {
                                eventCategoriesNonRestrictedHideRows.add(false);
                            } else {
                                eventCategoriesNonRestrictedHideRows.add(true);
                            }
                        }
                    }
                }
            } else {
                eventCategories.clear();
                eventCategoriesNonRestricted.clear();
                eventCategoriesNonRestrictedHideRows.clear();
            }

            // Any failure here, for example a null language list, sets `languages` to null without
            // stopping the rest of the processing.
            try {
                List<Language> languagesList = response.getLanguages();
                languages = new ArrayList<>();

                for (Language language : languagesList) {
                    HashMap<StringSerializable, StringSerializable> language_hash_map = new HashMap<StringSerializable, StringSerializable>();
                    language_hash_map.put(new StringSerializable("name"), new StringSerializable(language.getName()));
                    language_hash_map.put(new StringSerializable("abbr"), new StringSerializable(language.getAbbr()));

                    languages.add(language_hash_map);
                }

            } catch (Exception ex) {
                languages = null;
            }

            // A failure, for example a missing default language, sets `defaultLanguage` to null.
            try {
                Language defaultLanguage = response.getDefaultLanguage();
                this.defaultLanguage = new HashMap<>();
                this.defaultLanguage.put(new StringSerializable("name"), new StringSerializable(defaultLanguage.getName()));
                this.defaultLanguage.put(new StringSerializable("abbr"), new StringSerializable(defaultLanguage.getAbbr()));
            } catch (Exception ex) {
                this.defaultLanguage = null;
            }

            int showProspectConsent = response.getShowProspectConsent();
            this.showProspectConsent = showProspectConsent == 1;

            // Order the list
            Collections.sort(eventList, new EventItemComparator());

            applyFilter();

            initView();

            // Opens the event from `newInstance` once, on the first load that has it.
            displayEventDetails(eventId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when processing threw, so the loading state and progress indicator always end.
        onReady();
        Lib.RemoveProgress();
    }

    private void onFailure() {
        try {
            // Ends the loading state and progress indicator first. If the app is visible the error
            // dialog shows; otherwise `pendingPop` is set instead.
            onReady();
            Lib.RemoveProgress();
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        // Recolors the sub-toolbar and accent text, forces a fresh fetch and refreshes the
        // calendar's branding.
        View rlSubToolbar = parentView.findViewById(R.id.rl_sub_toolbar);
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        rlSubToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        updateList(true);
        eventsInCalendarFragment.updateBranding();

        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout_events);
        // Only the selected tab's icon is re-tinted, because unselected icons are tinted black.
        ImageView imageView = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().findViewById(R.id.id_icon_tab);
        imageView.setImageTintList(ColorStateList.valueOf(Branding.clientColor));
    }
}
