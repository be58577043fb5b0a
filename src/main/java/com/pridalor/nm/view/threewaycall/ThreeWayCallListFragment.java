/*
 * Shows a searchable, filterable list of three-way-call helpers loaded from the server, and lets
 * the user add and delete helpers and place call requests for them. onResume fetches the list once
 * per created view. onShowHelperList appends and sorts the results into threeWayCallList, and
 * applyFilter rebuilds filteredThreeWayCallList from the search text and filterByType before
 * redrawing. A delete removes the row at once and holds it in pendingDeleteList until the server
 * answers. A call request starts a status poll on pollHandler that repeats at the server-given
 * delay while the status stays pending and keepCallRequest is true, and onDestroyView stops every
 * request, drops queued polls and clears all view and data references.
 */
package com.pridalor.nm.view.threewaycall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.ThreeWayCallItemComparator;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.HelperDeleteMessage;
import com.pridalor.nm.model.message.HelperRequestMessage;
import com.pridalor.nm.model.message.HelperRequestStatusMessage;
import com.pridalor.nm.model.message.ThreeWayCallMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.HelperAddResponse;
import com.pridalor.nm.model.rest.response.HelperListResponse;
import com.pridalor.nm.model.rest.response.HelperRequestResponse;
import com.pridalor.nm.model.rest.response.HelperRequestStatusResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.myday.MyDayDividerItemDecoration;
import com.pridalor.nm.view.threewaycall.adapters.ThreeWayCallListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the listener for its own list adapter, which reports a helper chosen for deletion, and
 * for the add-helper screen, which reports a newly added helper.
 */
public class ThreeWayCallListFragment extends ExtFragment implements
        ThreeWayCallListAdapter.ThreeWayCallListAdapterListener, ThreeWayCallAddHelperFragment.ThreeWayCallAddHelperFragmentListener{

    private ThreeWayCallListAdapter adapter;

    /**
     * Filter panel adapter, created by setFilter the first time the filter view opens and reused
     * on every later opening.
     */
    private SelectableListAdapter adapterFilter;

    /**
     * Rows that pass the current search text and type filter. applyFilter clears and refills this
     * same list object from threeWayCallList, so it keeps that list's sorted order.
     */
    public ArrayList<ThreeWayCallItem> filteredThreeWayCallList = new ArrayList<>();
    /**
     * Full helper list as received from the server plus local additions and restored deletes,
     * sorted again with ThreeWayCallItemComparator after each change.
     */
    private ArrayList<ThreeWayCallItem> threeWayCallList = new ArrayList<>();

    public String titleStr = "";

    private FragmentActivity activity;
    private CustomEditText etSearch;
    private RecyclerView recyclerView;

    private TextView txtRightAction;

    /**
     * Label taken from the list response and passed to the add-helper screen; it stays empty until
     * the first list response arrives.
     */
    private String distributorLbl = "";

    /**
     * Filter panel, inflated without a parent so that openFilterView can hand it to the activity's
     * right menu.
     */
    private View rightActionParentView;

    /**
     * Choice made in the open filter panel but not yet applied; applyFilters copies it into
     * selectedFilterByState, and the values 0, 1 and 2 map to ALL, ACTIVE and PENDING.
     */
    private int tempFilterByState = 0;
    private int selectedFilterByState = 0;

    private View rightActionTitleView;

    /**
     * Set by the global layout listener when the visible frame shrinks past the keyboard
     * threshold; closeFilterView reads it to delay closing the menu.
     */
    private boolean keyboardIsOpen = false;
    /**
     * True from callRequest until callCancelRequest; a pending status answer schedules another
     * poll only while this is true.
     */
    private boolean keepCallRequest = false;
    private boolean loadMoreItems = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Type filter applied after the name search; ALL keeps every row, ACTIVE and PENDING remove
     * the rows that don't match.
     */
    private Types.ThreeWayCallFilterType filterByType = Types.ThreeWayCallFilterType.ALL;

    private ServiceApiHelper serviceApiHelperList;
    private ServiceApiHelper serviceApeHelperCallRequest;
    private ServiceApiHelper serviceApeHelperCallRequestStatus;
    private ServiceApiHelper serviceApiDeleteHelper;
    /**
     * Set in onCreateView and cleared on the first onResume, so the list is fetched once for each
     * created view rather than on every resume.
     */
    private boolean firstOnResume;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private AppCompatButton btnEdit;
    private View drawableClose;
    /**
     * Runs status polls on the main thread; onDestroyView removes all of its callbacks, so no
     * queued poll fires after the view is gone.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Items taken out of the lists while their delete request is in flight; finishDeleteHelper
     * removes them from here and, when the delete fails, puts them back into threeWayCallList.
     */
    private final ArrayList<ThreeWayCallItem> pendingDeleteList = new ArrayList<>();

    /**
     * Creates the fragment with its toolbar title stored under "TITLE", which onCreateView reads
     * back with an empty default.
     */
    public static ThreeWayCallListFragment newInstance(String title) {
        ThreeWayCallListFragment frag = new ThreeWayCallListFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_list_three_way_call,container,false);
        // The filter panel is inflated up front but only filled with content by setFilter when the
        // filter view is first opened.
        rightActionParentView = inflater.inflate(R.layout.view_filter_three_way_call,null);

        onProgress();

        initPullRefresh();

        // Re-armed for each new view so that the following onResume loads the list.
        firstOnResume = true;

        View toolbar = parentView.findViewById(R.id.toolbar);
        txtRightAction = (TextView) parentView.findViewById(R.id.tv_right_action);
        btnEdit = (AppCompatButton) parentView.findViewById(R.id.btn_action);

        recyclerView =  parentView.findViewById(R.id.rv_three_way_call);
        recyclerView.addItemDecoration(
                new MyDayDividerItemDecoration(activity, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ThreeWayCallListAdapter(activity, this,this);
        recyclerView.setAdapter(adapter);

        // getArguments is expected to hold the bundle set by newInstance.
        titleStr = getArguments().getString("TITLE", "");
        changeTitleToolbar(titleStr);

        //set container to title and search
        final View subToolbarView = parentView.findViewById(R.id.cl_sub_toolbar);
        subToolbarView.setVisibility(View.GONE);

        etSearch = parentView.findViewById(R.id.et_search_list);
        etSearch.setHint(LocStringUtil.getString(activity, R.string.LBL_SEARCH));

        final ImageView imgSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        rightActionTitleView = parentView.findViewById(R.id.right_action);

        final View mainContainerSearchView = parentView.findViewById(R.id.layout_parent_search);

        TextView title = parentView.findViewById(R.id.tv_title_threeway);

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        txtRightAction.setTextColor(ContextCompat.getColor(activity,R.color.black_common));
        title.setText(LocStringUtil.getString(activity,R.string.THREEWAYMENU_LBL_TAG));
        title.setAllCaps(true);

        subToolbarView.setBackgroundColor(Branding.appTopToolbarColor);
        etSearch.setTextColor(ContextCompat.getColor(activity,R.color.black_common));

        // Toggles the search field. A click while it is visible clears the text and re-filters
        // through cancelSearch, then brings back the filter action. Otherwise it opens the field,
        // focuses it and shows the keyboard. The bordered background moves between the icon and
        // the search container in each direction.
        imgSearch.setOnClickListener(v -> {
            if(etSearch.getVisibility() == View.VISIBLE){
                cancelSearch();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActionTitleView.setVisibility(View.VISIBLE);
                mainContainerSearchView.setBackground(null);
                imgSearch.setBackground(ContextCompat.getDrawable(
                        activity,R.drawable.background_border_search));
            }else{
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActionTitleView.setVisibility(View.GONE);
                etSearch.requestFocus();
                Lib.showSoftKeyboard(activity, etSearch);
                mainContainerSearchView.setBackground(ContextCompat.getDrawable(
                        activity,R.drawable.background_border_search));
                imgSearch.setBackground(null);
            }
        });

        //right action
        txtRightAction.setText(LocStringUtil.getString(activity, R.string.FILTER_LBL_TAG));
        rightActionTitleView.setVisibility(View.VISIBLE);
        // Tapping the filter label opens the filter panel in the activity's right menu.
        rightActionTitleView.setOnClickListener(view -> openFilterView());

        //empty text view
        TextView emptyTextView = parentView.findViewById(R.id.emptyListTV);
        emptyTextView.setText(LocStringUtil.getString(activity, R.string.NO_HELPERS_FOUND_LBL_TAG));
        emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.ltGray2));
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        //text buttons
        Button btnCancel = parentView.findViewById(R.id.btn_left);
        Button btnSearch = parentView.findViewById(R.id.btn_right);

        btnCancel.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnSearch.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        // The close button clears and re-filters through cancelSearch, and the search button
        // filters by the current text through performSearch.
        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
            }
        });

        btnSearch.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB();
            }
        });

        // The keyboard's search action filters by the typed text and consumes the event; any other
        // action is left to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while there is text to clear.
                if(etSearch.length() > 0){
                    drawableClose.setVisibility(View.VISIBLE);
                }else{
                    drawableClose.setVisibility(View.GONE);
                }
            }
        });

        // Same closing path as the search icon: clear the text, re-filter, hide the field and show
        // the filter action again.
        drawableClose.setOnClickListener(v -> {
            cancelSearch();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActionTitleView.setVisibility(View.VISIBLE);
            mainContainerSearchView.setBackground(null);
            imgSearch.setBackground(ContextCompat.getDrawable(
                    activity,R.drawable.background_border_search));
        });

        // Detects the soft keyboard by comparing the root view height with the visible window
        // frame. It acts only when the open or closed state flips, so repeated layout passes
        // change nothing. While the keyboard is open the bottom toolbar is hidden and the search
        // toolbar shown, and on closing the reverse happens.
        treeObserver = () -> {
            if(parentView == null){
                return;
            }

            Rect r = new Rect();
            parentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = parentView.getRootView().getHeight();

            // Height hidden below the visible frame. For a root height of 2000 px and a frame from
            // 0 to 1200 this gives 800, which is above 500, so the keyboard counts as open.
            int keypadHeight = screenHeight - (r.bottom - r.top);

            if (keypadHeight > 500) { // keyboard considered open above 500 px
                if(!keyboardIsOpen){
                    shouldHideBottomToolbar(true);

                    //show
                    LinearLayout searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);

                    if(searchToolbar != null){
                        searchToolbar.setVisibility(View.VISIBLE);
                    }

                    keyboardIsOpen = true;
                }
            }
            else {
                if(keyboardIsOpen){
                    LinearLayout searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);

                    if(searchToolbar != null){
                        searchToolbar.setVisibility(View.GONE);
                    }

                    shouldHideBottomToolbar(false);

                    keyboardIsOpen = false;
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removes the layout listener when the view leaves the window; onDestroyView removes it as
        // well.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        //add helper button
        btnEdit.setVisibility(View.VISIBLE);
        // The add button's label is the localized add-helper text with a "+ " prefix.
        btnEdit.setText("+ " + LocStringUtil.getString(activity, R.string.THREEWAYCALL_ADD_HELPER_LBL_TAG));
        btnEdit.setOnClickListener(v -> {
            addHelper();
        });

        ViewCompat.setBackgroundTintList(btnEdit, ColorStateList.valueOf(Branding.clientColor));

        return parentView;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // activity stays null when the host isn't a FragmentActivity.
        if(context instanceof FragmentActivity) {
            activity = (FragmentActivity)context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar icons are recolored on every resume, while the list loads only on the first.
        ViewGroup toolbarView = parentView.findViewById(R.id.toolbar);
        StartupActivity.setColorToImages(toolbarView);

        if(firstOnResume){
            firstOnResume = false;
            getHelperList();
        }
    }

    @Override
    public void onDestroyView() {
        // In-flight requests are stopped and queued polls dropped before the fields their
        // callbacks use are set to null; super runs last, after the references are cleared.
        if (serviceApiHelperList != null) {
            serviceApiHelperList.stopCall();
        }

        if (serviceApiDeleteHelper != null) {
            serviceApiDeleteHelper.stopCall();
        }

        if (serviceApeHelperCallRequest != null) {
            serviceApeHelperCallRequest.stopCall();
        }

        if (serviceApeHelperCallRequestStatus != null) {
            serviceApeHelperCallRequestStatus.stopCall();
        }

        pollHandler.removeCallbacksAndMessages(null);

        if(parentView != null){
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        ((StartupActivity)activity).clearViewInRightMenu();

        threeWayCallList = null;
        filteredThreeWayCallList = null;
        filterByType = null;
        rightActionTitleView = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        txtRightAction = null;
        btnEdit = null;
        adapterFilter = null;
        adapter = null;
        serviceApiHelperList = null;
        serviceApeHelperCallRequest = null;
        serviceApeHelperCallRequestStatus = null;
        serviceApiDeleteHelper = null;
        activity = null;
        treeObserver = null;
        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the mode from the current resources rather than from newConfig. Night on and night
        // off both refresh the colors, and an undefined mode does nothing.
        int nightModeFlags = getResources().getConfiguration().uiMode &  Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;
        }

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    ///////////////////////////////////////////
    ////// INTERFACES CALLBACK FUNCTION   /////
    ///////////////////////////////////////////

    @Override
    public void onThreeWayCallItemSelected(final ThreeWayCallItem threeWayCallItem) {
          // Runs on the dialog's Yes button: it removes the row locally, sends a delete for this
          // one id and then cancels the dialog, which it reads from the clicked view's tag.
          OnOneClickListener okListener = new OnOneClickListener() {
              @Override
              public void onOneClick(View v) {
                  // The item leaves both lists before the server answers. onDeleteHelper only
                  // re-sorts and re-filters, and a failed delete puts the item back.
                  filteredThreeWayCallList.remove(threeWayCallItem);
                  threeWayCallList.remove(threeWayCallItem);
                  pendingDeleteList.add(threeWayCallItem);

                  if (adapter != null) {
                      adapter.notifyDataSetChanged();
                  }

                  // The delete message takes a list of ids; here the list always holds only the
                  // selected helper's id.
                  List<String> ids = new ArrayList<>();
                  ids.add(threeWayCallItem.distributorId);

                  deleteHelper(ids);

                  Dialog dialog  = (Dialog) v.getTag();
                  dialog.cancel();
              }
          };

            // The confirmation text puts first and last name, joined by a space, into the
            // localized format string.
            String fullName = threeWayCallItem.firstName + " " + threeWayCallItem.lastName;
            String msg = LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG);
            String formatedMsg = String.format(msg, fullName);

            Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG),
              formatedMsg,
              LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
              LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
              okListener,
              null);
    }

    @Override
    public void onNewHelperAdded(HelperAddResponse response) {
        // The new helper is sorted in and re-filtered, so it appears only if it matches the
        // current search and type filter. Server text, when present, is shown in an alert
        // afterwards. Exceptions are printed and the screen is left as it is.
        try
        {
            rightActionTitleView.setVisibility(View.VISIBLE);

            threeWayCallList.add(response.getHelper());
            Collections.sort(threeWayCallList,
                    new ThreeWayCallItemComparator());

            applyFilter();

            String textMsg = null;

            if(response.getText() != null){
                textMsg = response.getText();
            }

            if(textMsg != null){
                Lib.ShowSimpleAlertDialog(activity, null,
                        textMsg,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////
    ///////// HELPERS FUNCTION  /////////
    /////////////////////////////////////

    private void handleDarkMode(){
        // The filter label takes the light variant of the accent color. The rows are redrawn, and
        // the filter adapter, if already built, gets its dark-mode color flag set.
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        if(adapterFilter != null){
            adapterFilter.setEnableColorFilterDarkMode(true);
        }
    }

    /**
     * Hides the keyboard, then re-filters; applyFilter reads the search text directly from the
     * field.
     */
    private void performSearch(){
        EditText search = (EditText) parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, search);

        applyFilter();
    }

    /**
     * The text is emptied before applyFilter, so the name step passes every item and only the type
     * filter still applies.
     */
    private void cancelSearch(){
        EditText search = (EditText) parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, search);

        search.setText("");

        applyFilter();
    }

    /**
     * Opens the add-helper screen with the label from the list response, and registers this
     * fragment as its listener so that added helpers come back through onNewHelperAdded.
     */
    private void addHelper(){
        ThreeWayCallAddHelperFragment addHelperFragment =
                ThreeWayCallAddHelperFragment.newInstance(distributorLbl);

        addHelperFragment.setListener(this);

        FragmentUtil.add(activity, addHelperFragment, true);
    }

    /**
     * Stores requestId on the first item with this distributorId and schedules the next status
     * call. The delay is in seconds, so a helperCallStatusDelay of 3 runs the poll after 3000 ms.
     * A null distributorId schedules nothing, which ends the polling chain.
     */
    private void initRequestCall(String distributorId, final int requestId){

        if(distributorId != null) {
            for (ThreeWayCallItem item : threeWayCallList) {
                if (item.distributorId.equals(distributorId)) {
                    item.requestId = requestId;
                    break;
                }
            }

            final Handler handler = pollHandler;
            handler.postDelayed(() -> callRequestStatus(requestId), Globals.helperCallStatusDelay * 1000);
        }
    }

    private void successRequestCall(int requestId, String status){

        // Marks the first item holding requestId as finished, with requestStatus 1 and the server
        // text as its status string. If no item matches, nothing changes and the rows aren't
        // redrawn.
        for(ThreeWayCallItem item : threeWayCallList){
            if(item.requestId == requestId){

                item.requestStatus = 1;
                item.requestStatusStr = status;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

    /**
     * Rebuilds the visible list in two steps, a name search and then the type filter, then redraws
     * and switches between the list and the empty-state view.
     */
    private void applyFilter(){

        filteredThreeWayCallList.clear();

        View emptyView = parentView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        //FILTER BY NAME
        String textSearch = ((EditText) parentView.findViewById(R.id.et_search_list)).getText().toString().trim();
        // The search ignores case because both sides are upper-cased, and the text has been
        // trimmed, so " ab " matches a first or last name containing "Ab" or "aB".
        textSearch = textSearch.toUpperCase();

        // An empty search passes every item. Otherwise an item is kept when its first or last name
        // contains the text, and the else-if stops it being added twice when both names match.
        if (textSearch.length() > 0) {
            for (ThreeWayCallItem item : threeWayCallList) {

                if (item.firstName != null && item.firstName.toUpperCase().contains(textSearch)) {
                    filteredThreeWayCallList.add(item);
                } else if (item.lastName != null && item.lastName.toUpperCase().contains(textSearch)) {
                    filteredThreeWayCallList.add(item);
                }
            }
        } else {
            filteredThreeWayCallList.addAll(threeWayCallList);
        }

        //FILTER BY HELPER TYPE VALUE
        if(filterByType != Types.ThreeWayCallFilterType.ALL){
            // Rows are collected here and removed after the loop, since removing from the list
            // while iterating it would throw ConcurrentModificationException.
            ArrayList<ThreeWayCallItem> removeList = new ArrayList<>();

            for (ThreeWayCallItem item : filteredThreeWayCallList) {
                switch (filterByType) {
                    case ACTIVE: {
                        // ACTIVE keeps only ACCEPTED helpers and PENDING keeps only PENDING ones.
                        if (item.getStatus() != Types.HelperStatusType.ACCEPTED) {
                            removeList.add(item);
                        }
                        break;
                    }

                    case PENDING: {
                        if (item.getStatus() != Types.HelperStatusType.PENDING) {
                            removeList.add(item);
                        }

                        break;
                    }
                }
            }

            filteredThreeWayCallList.removeAll(removeList);
        }


        //notify data set changed
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        //show empty screen if not data
        if(filteredThreeWayCallList.size() == 0){

            // An empty result hides the list and shows the empty-state view, also when filtering
            // alone made it empty.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else{

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void keyboardToolbarSearchSearchCB(){
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB(){
        cancelSearch();
    }

    /**
     * The response is appended to threeWayCallList rather than replacing it, and pull-to-refresh
     * clears the list first. Every outcome sets loadMoreItems back to true so that a later pull
     * can reload.
     */
    private void getHelperList() {
        RequestObject requestObj =
                new RequestObject(ThreeWayCallMessage.create(), Constants.MsgTypeHelperList);

        serviceApiHelperList = ServiceApiHelper.getInstance(activity);

        serviceApiHelperList.enqueue(requestObj, true, new ServiceApiHelper.CallBack<HelperListResponse>() {
            @Override
            public void onMsgReceive(HelperListResponse res) {
                loadMoreItems = true;
                onShowHelperList(res);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                loadMoreItems = true;
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                loadMoreItems = true;
                onFailure();
            }
        });
    }

    /**
     * On success the held items are released and the list is re-sorted and re-filtered. On either
     * kind of failure they are restored first, then the list is redrawn and the error handling
     * runs.
     */
    private void deleteHelper(List<String> ids) {
        RequestObject requestObj =
                new RequestObject(HelperDeleteMessage.create(ids), Constants.MsgTypeHelperDelete);

        serviceApiDeleteHelper = ServiceApiHelper.getInstance(activity);

        serviceApiDeleteHelper.enqueue(requestObj, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject res) {
                finishDeleteHelper(ids, false);
                onDeleteHelper();
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                // The restore happens before onDeleteHelper, so the re-sort and re-filter put the
                // item back in place before the error dialog appears.
                finishDeleteHelper(ids, true);
                onDeleteHelper();
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                finishDeleteHelper(ids, true);
                onDeleteHelper();
                onFailure();
            }
        });
    }

    private void finishDeleteHelper(List<String> ids, boolean restore) {
        // Iterates over a copy so that removing from pendingDeleteList inside the loop is allowed.
        // A restored item is appended at the end of threeWayCallList, and the sort in
        // onDeleteHelper moves it back into order.
        for (ThreeWayCallItem item : new ArrayList<>(pendingDeleteList)) {
            if (ids.contains(item.distributorId)) {
                pendingDeleteList.remove(item);
                if (restore) {
                    threeWayCallList.add(item);
                }
            }
        }
    }

    /**
     * Starts a call request for the item and enables polling. The rows are redrawn at once, before
     * any response, and a response continues in onCallRequest, which schedules the first status
     * poll.
     */
    public void callRequest(ThreeWayCallItem item){

        this.keepCallRequest = true;

        RequestObject requestObj =
                new RequestObject(HelperRequestMessage.create(item), Constants.MsgTypeHelperCallRequest);

        serviceApeHelperCallRequest = ServiceApiHelper.getInstance(activity);

        serviceApeHelperCallRequest.enqueue(requestObj, false, new ServiceApiHelper.CallBack<HelperRequestResponse>() {
            @Override
            public void onMsgReceive(HelperRequestResponse res) {
                onCallRequest(res);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void callCancelRequest(){

        // Stops the status call in flight. A poll already posted on pollHandler still runs; if it
        // reports pending, keepCallRequest being false ends the chain there.
        this.keepCallRequest = false;

        if(serviceApeHelperCallRequestStatus != null){
            serviceApeHelperCallRequestStatus.stopCall();
            serviceApeHelperCallRequestStatus = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each poll replaces serviceApeHelperCallRequestStatus, so stopCall in callCancelRequest and
     * onDestroyView reaches only the latest status call.
     */
    private void callRequestStatus(int requestid){
        RequestObject requestObj =
                new RequestObject(HelperRequestStatusMessage.create(requestid), Constants.MsgTypeHelperRequestStatus);

        serviceApeHelperCallRequestStatus = ServiceApiHelper.getInstance(activity);

        serviceApeHelperCallRequestStatus.enqueue(requestObj, false, new ServiceApiHelper.CallBack<HelperRequestStatusResponse>() {
            @Override
            public void onMsgReceive(HelperRequestStatusResponse res) {
                onCallRequestStatus(res);
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void onShowHelperList(HelperListResponse res){

        try
        {
            // Keeps the label for the add-helper screen, then appends, sorts and filters the
            // helpers before onReady runs; an exception skips the remaining steps.
            distributorLbl = res.getDistributionLBL();

            threeWayCallList.addAll(res.getHelpers());
            Collections.sort(threeWayCallList,
                    new ThreeWayCallItemComparator());

            applyFilter();

            onReady();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteHelper(){

        try
        {
            Collections.sort(threeWayCallList,
                    new ThreeWayCallItemComparator());

            applyFilter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCallRequest(HelperRequestResponse res){

        try
        {
            String distributorId = res.getDistributorId();

            // A negative request id from the server becomes -1.
            int requestId = -1;

            if(res.getRequestId() >= 0) {
                requestId = res.getRequestId();
            }

            // The delay is written to the shared Globals field before scheduling, so this poll and
            // every later one use the server's latest value.
            Globals.helperCallStatusDelay = res.getStatusRequestDelay();

            initRequestCall(distributorId, requestId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCallRequestStatus(HelperRequestStatusResponse res){

        try
        {
            // A negative request id or status is turned into -1, so an unknown status such as -3
            // takes the else branch and ends the request like any other non-zero status.
            int requestId = -1;

            if(res.getRequestId() >= 0) {
                requestId = res.getRequestId();
            }

            String distributorId = res.getDistributorId();
            int status = -1;

            if(res.getRequestStatus() >= 0) {
                status = res.getRequestStatus();
            }

            String text = null;

            if(res.getText() != null) {
                text = res.getText();
            }

            //PENDING: keep polling
            if(status == 0){
                if(keepCallRequest) {
                    initRequestCall(distributorId, requestId);
                }
            }
            //any other status ends the request
            else {
                successRequestCall(requestId, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void  onFailure(){
        try
        {
            // When the app is in front, the loading state ends and a generic error dialog is
            // shown; otherwise only the inherited pendingPop flag is set.
            if (NmApplication.isActivityVisible()) {

                onReady();

                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFilter(){

        // The first call builds the panel with three options, each with its own icon and color.
        // Later calls only bring the highlight back in line with the applied choice.
        if(adapterFilter == null) {

            final ArrayList<String> items = new ArrayList<>();
            final ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();

            items.add(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG));
            items.add(LocStringUtil.getString(activity, R.string.ACTIVE_LBL_TAG));
            items.add(LocStringUtil.getString(activity, R.string.PENDING_LBL_TAG));

            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_all, ContextCompat.getColor(
                    activity, R.color.color_state_1)));
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_active, ContextCompat.getColor(
                    activity, R.color.color_state_2)));
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_pending, ContextCompat.getColor(
                    activity, R.color.color_state_3)));

            RecyclerView rvList = rightActionParentView.findViewById(R.id.rv_filter);

            TextView txtTitle = rightActionParentView.findViewById(R.id.tv_filter_title);
            txtTitle.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));

            DividerItemDecoration itemDecorator = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);

            if (drawable != null) {
                itemDecorator.setDrawable(drawable);
            }

            rvList.setHasFixedSize(true);
            rvList.setLayoutManager(new LinearLayoutManager(activity));

            adapterFilter = new SelectableListAdapter(items, null, icons,0);

            // Choosing an option only highlights it and records it in tempFilterByState; nothing
            // is filtered until Apply.
            adapterFilter.setListener((state, position) -> {
                adapterFilter.setSelectedPos(position);
                tempFilterByState = state;
            });

            rvList.addItemDecoration(itemDecorator);

            rvList.setAdapter(adapterFilter);

            ViewCompat.setNestedScrollingEnabled(rvList, false);

        } else{

            //set selected item if apply filter was not pressed
            if(tempFilterByState != selectedFilterByState){
                // When the panel was closed without Apply, the highlight goes back to the last
                // applied choice, while tempFilterByState keeps the value that wasn't applied.
                adapterFilter.setSelectedPos(selectedFilterByState);
            }
        }

        // The dark-mode flag is set on every opening, not only on the first.
        adapterFilter.setEnableColorFilterDarkMode(true);
    }

    private void openFilterView(){
        // The panel is built or brought in line before the activity shows it. Apply runs
        // applyFilters and cancel runs clearFilters, and the keyboard is hidden as the menu opens.
        setFilter();

        View.OnClickListener onClickApply = v -> applyFilters();
        View.OnClickListener onClickCancel = v -> clearFilters();

        StartupActivity obj = (StartupActivity)activity;
        obj.setViewInRightMenu(rightActionParentView, onClickApply, onClickCancel);
        obj.openRightMenu();

        EditText search = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, search);
    }

    private void applyFilters(){
        // Values other than 0, 1 and 2 leave filterByType as it was; the list is then re-filtered
        // and the menu closed.
        this.selectedFilterByState = tempFilterByState; //update selected

        if(selectedFilterByState == 0){
            filterByType = Types.ThreeWayCallFilterType.ALL;
        }
        else if(selectedFilterByState == 1){
            filterByType = Types.ThreeWayCallFilterType.ACTIVE;
        }
        else if(selectedFilterByState == 2){
            filterByType = Types.ThreeWayCallFilterType.PENDING;
        }

        applyFilter();
        closeFilterView();
    }

    private void clearFilters(){
        // Cancel resets both the applied and the pending choice to show all, and re-filters before
        // closing.
        this.selectedFilterByState = 0; //reset
        this.tempFilterByState = 0;

        this.filterByType = Types.ThreeWayCallFilterType.ALL;

        applyFilter();
        closeFilterView();
    }

    private void closeFilterView(){

        StartupActivity obj = (StartupActivity)activity;

        if(keyboardIsOpen){
            Lib.hideSoftKeyboard(activity, parentView);

            // With the keyboard open, the menu closes 120 ms after the hide request instead of at
            // once.
            final Handler handler = new Handler();
            handler.postDelayed(obj::closeRightMenu, 120);
        }else{
            obj.closeRightMenu();
        }
    }

    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        // The same client color is used for all three spinner colors.
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // loadMoreItems blocks a second pull while a list request is pending. Any
                    // response, successful or failed, sets it back to true.
                    if(loadMoreItems){
                        loadMoreItems = false;

                        threeWayCallList.clear();
                        getHelperList();
                    }

                    // The spinner stops right after every pull, whether or not a reload started,
                    // so it never waits for the response.
                    swipeRefreshLayout.setRefreshing(false);
                });
    }
}
