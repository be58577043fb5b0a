/*
 * A fragment that shows a paged list of day tasks loaded from the server, with search, a filter
 * side menu and an edit mode that completes, restores or deletes several selected tasks at once.
 * Loads go from updateList or applyFilterServer into getTasks, which sends the page index,
 * category filter, search text, status filter and optional tasksId. onShowTasks then appends the
 * page to taskList, keeps the filter lists and card settings, and initAlertList copies everything
 * into filteredTaskList for the adapter. Each change to a task, whether from a row button, the
 * edit toolbar or a local broadcast, sends an update and then reloads from page 0. The paging
 * fields, the loadMoreItems guard and the pending versus committed filter pairs are shared by all
 * of these paths, so any new reload path should reset them the same way.
 */
package com.pridalor.nm.view.myday;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.TaskFilters;
import com.pridalor.nm.model.Tasks;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MyDayUpdateMessage;
import com.pridalor.nm.model.message.TaskListMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.commons.custom.inifinitescroll.EndlessRecyclerViewScrollListener;
import com.pridalor.nm.view.myday.adapters.MyDayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's listener so that the check, restore and trash buttons on each row call
 * back into this fragment.
 */
public class MyDayFragment extends ExtFragment implements MyDayAdapter.MyDayListAdapterListener {

    /**
     * Close icon beside the search field; a click on it runs cancelSearch and collapses the search
     * box.
     */
    private View drawableClose;
    /**
     * Set to true in onCreateView and cleared by onResume or updateList, so the list is loaded
     * only once when the view first appears.
     */
    private boolean firstOnResume;
    /**
     * Set from outside before the view is created. "-\n" sequences are removed from it; when it is
     * null or empty, the localized My Day label is used instead.
     */
    public String titleStr;
    /**
     * Trimmed, upper-cased search text sent with every request; an empty string means no search.
     * onDestroyView sets it to null.
     */
    private String searchStr;

    /**
     * Keyboard-detection listener, kept in a field so that the detach listener and onDestroyView
     * can remove the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;

    /**
     * Collects every page received since the last reload from page 0. Each reload path clears it
     * first, so pages are not added twice.
     */
    private ArrayList<Tasks> taskList = new ArrayList<>();
    /**
     * Mirror of taskList that is handed to the adapter; the edit-toolbar actions read the checked
     * flags from this list.
     */
    private ArrayList<Tasks> filteredTaskList = new ArrayList<>();

    private View rightActions;

    private CustomEditText etSearch;

    private TextView btnEditLabel;

    private View btnEdit;

    private View rightActionParentView;
    private TextView txtRightAction;
    private View editToolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Lets the layout listener swap the toolbars only once per keyboard open or close, not on
     * every layout pass.
     */
    private boolean keyboardIsOpen = false;
    /**
     * Set by performSearch, so that cancelSearch reloads the list only if a search was actually
     * sent.
     */
    private boolean isSearching = false;

    /**
     * Used for the white tint and border that serve as pressed feedback on the edit-toolbar
     * buttons.
     */
    private static final String WHITE_STRING = "#FFFFFF";
    /**
     * Read by onBackPressed to choose between leaving edit mode and closing the fragment.
     */
    private boolean editModeEnabled;
    /**
     * State of the "all" toggle in the edit toolbar. It is reset after a successful bulk update
     * and when edit mode is cancelled.
     */
    private boolean checkAll = false;

    /**
     * Each filter has a temp value, picked in the side menu, and a selected value, committed by
     * applyFilters. Cancelling the menu leaves the committed value unchanged.
     */
    private int tempFilterByState = 0;
    private int selectedFilterByState = 0;

    private int tempFilterByStatus = 0;
    private int selectedFilterBStatus = 0;


    /**
     * Zero-based page index sent to the server. preCurrentIndexAll holds the page to return to
     * when a request fails, and totalIndex is the server's total item count, which stops paging.
     */
    private int currentIndexAll = 0;
    private int preCurrentIndexAll =0;
    private int totalIndex =0;
    /**
     * Filter values that are actually sent. A non-zero filterByStatus shows the filter indicator,
     * and the values 2 and 5 change the buttons on the edit toolbar.
     */
    private int filterByType =0;
    private int filterByStatus =0;
    /**
     * Built lazily the first time the filter menu opens; they stay null while the server has sent
     * no filter entries.
     */
    private SelectableListAdapter adapterFilter = null;
    private SelectableListAdapter adapterFilterStatus = null;

    /**
     * Guard that blocks a new page load or refresh while a request is pending. Every getTasks
     * callback sets it back to true.
     */
    private boolean loadMoreItems = true;
    private BroadcastReceiver onTaskMsg;
    /**
     * Filter lists taken from the latest response; they feed the side menu and the label of the
     * status indicator.
     */
    private List<TaskFilters> taskCategoriesFilter = null;
    private List<TaskFilters> taskStatusFilter = null;
    private ServiceApiHelper serviceApiHelperGetTasks;
    private MyDayAdapter adapter;
    private FragmentActivity activity;
    /**
     * Optional id from the arguments or from alertsTask. It is sent with the next request and
     * cleared after a successful response, so only that load is limited to it.
     */
    private String tasksId = null;

    /**
     * The helpers are kept in fields so that onDestroyView can stop calls that are still running.
     */
    private ServiceApiHelper serviceApiHelperUpdateTasks;
    private ServiceApiHelper serviceApiHelperDeleteAlert;
    private ServiceApiHelper serviceApiHelperDeleteAlerts;

    /**
     * Reset whenever the list restarts from page 0, so that its own page count matches
     * currentIndexAll.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    private View filterView;
    private View lineFilterIndicator;
    private TextView lblMyDayArrow;
    private TextView lblFilter;

    /**
     * Icons, colors, labels and empty-state content from the latest response. Edit mode and the
     * empty state both read it, so they need at least one successful response.
     */
    private GeneralCards generalItems;

    private BroadcastReceiver onTaskDelMsg;

    private LinearLayoutManager layoutManager;

    /**
     * Creates an instance without a tasks id, which loads the list with no tasks id attached.
     */
    public static MyDayFragment newInstance(){
        return new MyDayFragment();
    }

    /**
     * Stores the id under "TASKS_ID", where onCreate reads it back.
     */
    public static MyDayFragment newInstance(String tasksId){
        MyDayFragment fragment =new MyDayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TASKS_ID",tasksId);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void resize() {

    }


    /**
     * When the arguments are missing or have no "TASKS_ID" entry, tasksId stays null and requests
     * are not limited to one tasks id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( getArguments()!= null){
            Bundle bundle= getArguments();
            if(bundle.containsKey("TASKS_ID")){
                tasksId= bundle.getString("TASKS_ID");
            }

        }
    }

    /**
     * Inflates the list and the filter menu, wires the search, filter and edit controls, the
     * paging scroll listener and keyboard detection, and registers the two local broadcast
     * receivers that onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to getActivity when onAttach did not set activity.
        if (activity == null && getActivity() instanceof FragmentActivity)
            activity = getActivity();

        parentView = inflater.inflate(R.layout.fragment_my_day, container, false);

        // Inflated with no parent because openFilterView hands this view to the activity's
        // right-side menu.
        rightActionParentView = inflater.inflate(R.layout.view_filter_myday, null);

        initPullRefresh();

        onProgress();

        // Makes the first onResume after this view is created start the initial load.
        firstOnResume = true;

        searchStr = "";
        // New lists are created here because onDestroyView sets them to null; a view recreated
        // later needs them again.
        taskList = new ArrayList<>();
        filteredTaskList = new ArrayList<>();

        rightActions = parentView.findViewById(R.id.rl_right_actions);

        filterView = parentView.findViewById(R.id.ll_filter);

        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        editToolbar = parentView.findViewById(R.id.ll_edit_mode_toolbar_my_day);

        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        etSearch = parentView.findViewById(R.id.et_search_list);
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);
        View rl_right_action = parentView.findViewById(R.id.right_action);
        View rl_parent_search = parentView.findViewById(R.id.layout_parent_search);

        btnEditLabel = parentView.findViewById(R.id.tv_label);
        btnEdit = parentView.findViewById(R.id.view_action);

        ImageView imgIconSearch = parentView.findViewById(R.id.img_icon_search);

        RecyclerView rv_myDay = parentView.findViewById(R.id.rv_myday);

        rightActions.setVisibility(View.VISIBLE);
        rl_right_action.setVisibility(View.VISIBLE);

        filterView.setVisibility(View.VISIBLE);
        lineFilterIndicator = parentView.findViewById(R.id.line_filter_indicator);
        lblMyDayArrow = parentView.findViewById(R.id.lbl_my_day_arrow);
        lblFilter = parentView.findViewById(R.id.lbl_filter);


        btnEdit.setVisibility(View.VISIBLE);

        // activity comes from onAttach, which runs before onCreateView, or from getActivity when the
        // view is recreated.
        btnEditLabel.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));
        txtRightAction.setText(LocStringUtil.getString(activity, R.string.FILTER_LBL_TAG));
        lblFilter.setTextColor(Branding.clientColor);
        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));


        // Example: a title "My-\nDay" becomes "MyDay".
        if(titleStr != null && !titleStr.isEmpty()){
            titleStr = titleStr.replaceAll("-\n","");
        }else{
            titleStr = LocStringUtil.getString(activity, R.string.MY_DAY_LBL_TAG);
        }
        changeTitleToolbar(titleStr);

        // The fragment itself is passed as the row-button listener, and it is also passed as the
        // second argument.
        adapter = new MyDayAdapter(activity, this, this, "list", true);
        layoutManager = new LinearLayoutManager(activity);
        rv_myDay.setHasFixedSize(false);
        rv_myDay.setLayoutManager(layoutManager);
        rv_myDay.setAdapter(adapter);
        rv_myDay.addItemDecoration(new MyDayDividerItemDecoration(activity, true));

        // A new page is requested only when fewer items are loaded than the server total and no
        // request is pending. Example: totalIndex 45, 20 items loaded, page 0; preCurrentIndexAll
        // becomes 0 and page 1 is requested. If that request fails, the callback sets the page
        // back to 0.
        rv_myDay.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if( totalItemsCount < totalIndex && loadMoreItems){
                    adapter.showLoading(true);
                    loadMoreItems=false;
                    preCurrentIndexAll=currentIndexAll;
                    currentIndexAll++;
                    updateList(false);
                }
            }
        });

        // The keyboard's search action runs the search and consumes the event; other editor
        // actions are passed on.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        // Cancels the search, hides the field, shows the right-side actions again and moves the
        // search border back onto the icon.
        drawableClose.setOnClickListener(v -> {
            cancelSearch();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            rl_parent_search.setBackground(null);
            imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Toggles the search box. When it is open, a tap closes it as the close icon does; when it
        // is closed, a tap opens it, focuses it and shows the keyboard.
        imgIconSearch.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch();
                cancelSearch();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                rl_parent_search.setBackground(null);
                imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActions.setVisibility(View.GONE);
                etSearch.requestFocus();
                Lib.showSoftKeyboard(activity, etSearch);
                rl_parent_search.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                imgIconSearch.setBackground(null);
            }
        });

        // These two buttons sit in the search toolbar that appears only while the keyboard is
        // open; see treeObserver.
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
            }
        });

        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB();
            }
        });


        filterView.setOnClickListener(v -> openFilterView());


        btnEdit.setOnClickListener(v -> openEditList());

        // Treats a gap of more than 500 px between the root height and the visible frame as an
        // open keyboard. Example: root 2000 and a visible frame of 1200 give 800, so the bottom
        // toolbar is hidden and the search toolbar is shown. When the gap falls back to 500 or
        // less, the swap is reversed.
        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) {
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        parentView.findViewById(R.id.rl_search_toolbar).setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removes the layout listener when the view leaves the window, so it does not keep firing
        // after the view is detached.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { }
            @Override
                    public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        // Both receivers reload the list from page 0 through onAlertsHaveChanged; exceptions are
        // printed instead of being thrown.
        onTaskDelMsg = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    onAlertsHaveChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };



        onTaskMsg = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    onAlertsHaveChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        // Registered against activity in onCreateView and unregistered in onDestroyView, so the
        // receivers live only as long as the view.
        LocalBroadcastManager.getInstance(activity).registerReceiver(onTaskDelMsg, new IntentFilter(Constants.MSG_ALERT_DELETE));
        LocalBroadcastManager.getInstance(activity).registerReceiver(onTaskMsg, new IntentFilter(Constants.MSG_ALERT_READ));

        return parentView;
    }

    /**
     * Only the first resume after onCreateView loads data, and only if updateList has not already
     * run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(firstOnResume){
            firstOnResume=false;
            updateList(true);
        }
    }

    /**
     * Keeps the host activity, which the other methods use as the context and cast to
     * StartupActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Unregisters the receivers first, because activity is set to null further down and is needed
     * to get the broadcast manager. It then stops pending calls, removes the keyboard listener,
     * clears the right-side menu and drops view references.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onTaskDelMsg);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onTaskMsg);

        if(serviceApiHelperGetTasks != null)
        serviceApiHelperGetTasks.stopCall();

        if(serviceApiHelperDeleteAlert != null)
        serviceApiHelperDeleteAlert.stopCall();

        if(serviceApiHelperDeleteAlerts != null)
        serviceApiHelperDeleteAlerts.stopCall();

        if(serviceApiHelperUpdateTasks != null)
        serviceApiHelperUpdateTasks.stopCall();

        if(parentView !=null)
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        ((StartupActivity) activity).clearViewInRightMenu();
        taskList = null;
        filteredTaskList = null;
        searchStr = null;
        drawableClose = null;
        btnEditLabel = null;
        etSearch = null;
        rightActionParentView = null;
        txtRightAction = null;
        serviceApiHelperGetTasks = null;
        activity = null;
        adapterFilter = null;
        adapter= null;
        treeObserver = null;
        parentView = null;
        filterView = null;
        editToolbar = null;
        serviceApiHelperUpdateTasks = null;
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperDeleteAlerts = null;

        super.onDestroyView();
    }

    /**
     * In edit mode, clicking btnEdit runs openEditList; since the label no longer reads Edit, it
     * leaves edit mode. Otherwise the fragment is removed.
     */
    @Override
    public void onBackPressed() {
        if (editModeEnabled) {
            btnEdit.performClick();
        } else {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            FragmentUtil.remove(activity);
        }
    }


    //region helpers

    @Override
    public void onClickCheckButton(String alertId) {
        //update task status
        taskEdit(Integer.parseInt(alertId), Types.AlertStatusType.COMPLETED.getValue());
    }
    /**
     * The row buttons turn the adapter's string id into an int with Integer.parseInt, which throws
     * NumberFormatException for a non-numeric id. They send the COMPLETED, UNREAD or DELETED
     * status through taskEdit.
     */
    @Override
    public void onClickRestoreButton(String alertId) {
        taskEdit(Integer.parseInt(alertId), Types.AlertStatusType.UNREAD.getValue());
    }
    @Override
    public void onClickTrashButton(String alertId) {
        //delete task
        taskEdit(Integer.parseInt(alertId), Types.AlertStatusType.DELETED.getValue());
    }

    /**
     * Hides both empty-state views before the request; initAlertList shows the right one when the
     * response arrives. Both callers in this class pass null and false for alertItem and getCount.
     */
    private void getTasks(AlertItem alertItem, boolean getCount, boolean showLoading, int filter, String search, int status) {
        View cardEmpty = parentView.findViewById(R.id.rl_card_empty);
        View myDayEmpty = parentView.findViewById(R.id.rl_myday_empty);

        myDayEmpty.setVisibility(View.GONE);
        cardEmpty.setVisibility(View.GONE);

        // A load from page 0 also resets the rollback page, so a failed first load stays on page
        // 0.
        if (currentIndexAll == 0) preCurrentIndexAll = 0;
        // build a request to server in order to get a list of tasks
        JSONObject params = TaskListMessage.create(currentIndexAll,alertItem, getCount,filter,search, status, tasksId);
        RequestObject requestObject = new RequestObject(params, Constants.MsgTypeAlertList);

        serviceApiHelperGetTasks = ServiceApiHelper.getInstance(activity);
        // On success, tasksId is cleared so that later pages and reloads are not limited to it. On
        // either kind of failure, the page is rolled back. All three callbacks hide the loading
        // row and release the paging guard.
        serviceApiHelperGetTasks.enqueue(requestObject, showLoading, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse response) {
                onShowTasks(response);
                tasksId = null;
                adapter.showLoading(false);
                loadMoreItems=true;
            }

            @Override
            public void onMsgFailure(String errorException) {
                onFailure();
                adapter.showLoading(false);
                currentIndexAll=preCurrentIndexAll;
                loadMoreItems=true;
            }

            @Override
            public void onHttpFailure() {
                currentIndexAll=preCurrentIndexAll;
                adapter.showLoading(false);
                onFailure();
                loadMoreItems=true;
            }
        });
    }
    // Update alert
    private void updateAlert(JSONObject param) {
        // build a request to server in order to update the selected tasks
        RequestObject requestObject = new RequestObject(param, Constants.MsgTypeAlertUpdate);
        // Sends the bulk update. On success, checkAll is reset and the list is reloaded without
        // the loading indicator; on failure, onFailure shows the error dialog.
        serviceApiHelperDeleteAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteAlerts.enqueue(requestObject, false, new ServiceApiHelper.CallBack<AlertsResponse>() {
            @Override
            public void onMsgReceive(AlertsResponse response) {
                checkAll=false;
                onAlertsHaveChanged();
            }
            @Override
            public void onMsgFailure(String errorException) {
                onFailure();
            }
            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }
    //update task
    private void taskEdit(int alertId, int action) {
            // Changes the status of one task. On success, it broadcasts MSG_CONTENT_CHANGED,
            // resets the paging state and reloads page 0 with the loading indicator.
            JSONObject params = MyDayUpdateMessage.create(alertId, action);
            // build a request to server in order to update the task status
            RequestObject requestObject = new RequestObject(params, Constants.MsgTypeAlertUpdate);
            serviceApiHelperUpdateTasks = ServiceApiHelper.getInstance(activity);
            serviceApiHelperUpdateTasks.enqueue(requestObject, true, new ServiceApiHelper.CallBack<AlertsResponse>() {
                @Override
                public void onMsgReceive(AlertsResponse response) {

                    Intent intent = new Intent("MSG_CONTENT_CHANGED");
                    LocalBroadcastManager.getInstance(MyDayFragment.this.activity).sendBroadcast(intent);
                    // Blocks paging and pull-to-refresh until the reload's callback releases the
                    // guard.
                    loadMoreItems=false;
                    currentIndexAll=0;
                    taskList.clear();
                    scrollListener.resetState();
                    updateList(true);
                }

                @Override
                public void onMsgFailure(String errorException) {
                    onFailure();
                }

                @Override
                public void onHttpFailure() {
                    onFailure();
                }
            });

    }
    /**
     * Updates the filter indicator, stores the total count, appends the page and the filter lists,
     * and rebuilds the list. onReady and RemoveProgress run even when reading the response throws.
     */
    private void onShowTasks(AlertsResponse response)  {

        if(filterByStatus!=0) {
            lineFilterIndicator.setVisibility(View.VISIBLE);
            // Example: a title of "My day" gives "MY DAY > ", followed by the label of the status
            // filter whose id matches filterByStatus. The lookup uses taskStatusFilter from an
            // earlier response, because the new one is stored further down.
            lblMyDayArrow.setText(String.format("%s > ", titleStr.toUpperCase()));
            for (TaskFilters item : taskStatusFilter) {
                if (item.getId() == filterByStatus) {
                    lblFilter.setText(item.getLabel().getKey());
                    break;
                }
            }
        } else {
            lineFilterIndicator.setVisibility(View.GONE);
        }

        // The upper bound for the scroll listener's onLoadMore check.
        totalIndex = response.getTotalItems();
        try {
            // A missing card throws inside the try block. The exception is printed, and
            // initAlertList is skipped for this response.
            List<Tasks> currentList=response.getMydayCard().getTasks();
            generalItems=response.getMydayCard().getGeneral();
            if( currentList != null){
                // A null task list adds nothing, but the filters and the list are still refreshed.
                taskList.addAll(currentList);
            }
            taskCategoriesFilter = response.getMydayCard().getTaskCategoriesFilter();
            taskStatusFilter = response.getMydayCard().getTaskStatusFilter();
            initAlertList();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        onReady();
        Lib.RemoveProgress();
    }
    /**
     * Marks a search as applied, so that cancelSearch knows to reload, then hides the keyboard and
     * sends the query.
     */
    private void performSearch() { // this method helps for searching only !
        isSearching = true;
        Lib.hideSoftKeyboard(activity, etSearch);
        applySearch();
    }
    /**
     * searchStr is assigned before the empty check, so an empty box clears the stored text without
     * starting a reload. Example: "  milk " is stored and sent as "MILK".
     */
    private void applySearch() { // this method helps for searching only !
        String searchText = etSearch.getText().toString().trim().toUpperCase();
        searchStr = searchText;
        if (searchStr == null || searchStr.isEmpty())
            return;
        // Pull to refresh is off while a search is active, and cancelSearch turns it back on. A
        // refresh goes through updateList, which sends the current search text.
        swipeRefreshLayout.setEnabled(false);
        // Restarts paging from page 0 so that search results replace the current list instead of
        // being added to it.
        loadMoreItems=false;
        currentIndexAll=0;
        taskList.clear();
        scrollListener.resetState();
        applyFilterServer(true);
    }

    /**
     * Pull-to-refresh uses the client color for all three spinner colors.
     */
    private void initPullRefresh() {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(
                Branding.clientColor,
                Branding.clientColor,
                Branding.clientColor
        );
        // A refresh starts only when no request is pending. The spinner stops at once either way;
        // any loading indicator comes from the request itself.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(loadMoreItems){
                loadMoreItems=false;
                currentIndexAll=0;
                taskList.clear();
                scrollListener.resetState();
                updateList(true);
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Loads the current page with the committed filters and the current search text.
     */
    public void applyFilterServer(boolean showLoading) {
        getTasks(null, false, showLoading, filterByType, searchStr, filterByStatus);
    }

    /**
     * Clears the field and the stored search text and turns pull-to-refresh back on. It reloads
     * from page 0 only when a search had been sent, so closing an unused search box sends no
     * request.
     */
    private void cancelSearch() {
        Lib.hideSoftKeyboard(activity, etSearch);
        etSearch.setText("");
        searchStr=etSearch.getText().toString();
        swipeRefreshLayout.setEnabled(true);
        if (isSearching) {
            taskList.clear();
            currentIndexAll=0;
            applyFilterServer(true);
        }
        isSearching = false;
    }

    // reloads the list for the given tasks id
    public void alertsTask(String tasksId) {
        // Reloads from page 0 limited to the given tasks id; getTasks clears that id again after a
        // successful response.
        taskList.clear();
        currentIndexAll=0;
        this.tasksId=tasksId;
        updateList(true);
    }

    private void keyboardToolbarSearchCloseCB() {
        Lib.hideSoftKeyboard(activity, etSearch);
    }

    private void keyboardToolbarSearchSearchCB() {
        performSearch();

    }


    /**
     * Builds or refreshes both filter lists, then shows the shared filter view in the host's
     * right-side menu. Apply commits the choices through applyFilters; Cancel only closes the
     * menu. The host must be a StartupActivity.
     */
    private void openFilterView() {

        setFilter();
        setFilterStatus();

        // The cast throws ClassCastException if the host is any other activity.
        StartupActivity rightMenuActivity = (StartupActivity) activity;

        View.OnClickListener onClickApply = v -> applyFilters();
        View.OnClickListener btnCancelListener = v -> rightMenuActivity.closeRightMenu();

        rightMenuActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        rightMenuActivity.setViewInRightMenu(rightActionParentView, onClickApply, btnCancelListener);
        rightMenuActivity.openRightMenu();
        Lib.hideSoftKeyboard(activity, etSearch);
    }

    /**
     * Toggles edit mode by checking the label text. If the label reads Edit, edit mode starts and
     * the label becomes Cancel; otherwise showEditMode ends it. The toolbar is built from
     * generalItems, so it needs a loaded response, and any exception shows the error dialog
     * through onError.
     */
    private void openEditList() {
        try {
            if (btnEditLabel.getText().toString().equals(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG))) {
                btnEditLabel.setText(LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG));
                editModeEnabled = true;
                btnEditLabel.setVisibility(View.GONE);
                // These views belong to the edit toolbar in the fragment layout. They are looked
                // up again each time edit mode starts, and their listeners are replaced each time.
                final View rightActions_parent = parentView.findViewById(R.id.my_day_complete_or_restore);
                final View rl_delete = parentView.findViewById(R.id.my_day_delete);
                final View rl_cancel = parentView.findViewById(R.id.my_day_cancel);
                final View btn_all = parentView.findViewById(R.id.ll_all);
                final ImageView img_cr = parentView.findViewById(R.id.img_complete_restore);
                final ImageView img_d = parentView.findViewById(R.id.img_delete);
                final View view_cr = parentView.findViewById(R.id.view_complete_restore);
                final View view_d = parentView.findViewById(R.id.view_delete);
                final View view_cancel = parentView.findViewById(R.id.view_cancel);
                final AutoResizeTextView tv_cr = parentView.findViewById(R.id.tv_complete_restore);

                view_cancel.setBackground(Lib.getDrawableBorder(getContext(), "#4D4D4D", "#4D4D4D"));
                img_cr.setPadding(Lib.converDpToPixel(getContext(), 5), Lib.converDpToPixel(getContext(), 5), Lib.converDpToPixel(getContext(), 5), Lib.converDpToPixel(getContext(), 5));
                Types.AlertStatusType actionCompleteRestore;
                // With status 2, the delete button is hidden and the restore button takes the full
                // weight of 2, aligned to the end. With status 5, restore and delete are both
                // shown, with a weight of 1 and centered. Any other status shows complete and
                // delete.
                if(filterByStatus==2){
                    ((View)rl_delete.getParent()).setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams)(((View)(rightActions_parent.getParent()).getParent()).getLayoutParams())).weight=2;
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).removeRule(RelativeLayout.CENTER_HORIZONTAL);


                    view_cr.setBackground(Lib.getDrawableBorder(getContext(), "#FFFFFF", generalItems.getIconRestore().getColor()));
                    Lib.loadImage(img_cr, generalItems.getIconRestoreInRow());
                    ImageViewCompat.setImageTintList(img_cr, ColorStateList.valueOf(Color.parseColor(generalItems.getIconRestore().getColor())));
                    tv_cr.setText(generalItems.getIconRestore().getLabel().getKey());
                    actionCompleteRestore = Types.AlertStatusType.UNREAD;

                }else if(filterByStatus==5){
                    ((View)rl_delete.getParent()).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((LinearLayout.LayoutParams)(((View)(rightActions_parent.getParent()).getParent()).getLayoutParams())).weight=1;

                    view_cr.setBackground(Lib.getDrawableBorder(getContext(), "#FFFFFF", generalItems.getIconRestore().getColor()));
                    Lib.loadImage(img_cr, generalItems.getIconRestoreInRow());
                    ImageViewCompat.setImageTintList(img_cr, ColorStateList.valueOf(Color.parseColor(generalItems.getIconRestore().getColor())));
                    tv_cr.setText(generalItems.getIconRestore().getLabel().getKey());
                    actionCompleteRestore = Types.AlertStatusType.UNREAD;

                }else {
                    ((View)rl_delete.getParent()).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_END);
                    ((RelativeLayout.LayoutParams)rightActions_parent.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((LinearLayout.LayoutParams)(((View)(rightActions_parent.getParent()).getParent()).getLayoutParams())).weight=1;


                    view_cr.setBackground(Lib.getDrawableBorder(getContext(), "#FFFFFF", generalItems.getIconComplete().getColor()));
                    Lib.loadImage(img_cr, generalItems.getIconComplete().getIcon());
                    ImageViewCompat.setImageTintList(img_cr, ColorStateList.valueOf(Color.parseColor(generalItems.getIconComplete().getColor())));
                    tv_cr.setText(generalItems.getIconComplete().getLabel().getKey());
                    actionCompleteRestore = Types.AlertStatusType.COMPLETED;

                }
                final ImageView img_all = parentView.findViewById(R.id.img_all);
                final AutoResizeTextView tv_all = parentView.findViewById(R.id.tv_all);
                // The "all" label is upper-cased here; the other labels use the text as it comes
                // back.
                tv_all.setText(LocStringUtil.getString(activity, R.string.ALL_LBL_TAG).toUpperCase());

                final AutoResizeTextView tv_cancel = parentView.findViewById(R.id.tv_cancel);
                tv_cancel.setText(LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG));

                final AutoResizeTextView tv_delete = parentView.findViewById(R.id.tv_delete);
                tv_delete.setText(generalItems.getIconDelete().getLabel().getKey());
                view_d.setBackground(Lib.getDrawableBorder(getContext(), "#FFFFFF", generalItems.getIconDelete().getColor()));
                Lib.loadImage(img_d, generalItems.getIconDelete().getIcon());
                ImageViewCompat.setImageTintList(img_d, ColorStateList.valueOf(Color.parseColor(generalItems.getIconDelete().getColor())));

                // Resets checkAll and calls openEditList again. Because the label now reads
                // Cancel, that call takes the branch that leaves edit mode.
                rl_cancel.setOnClickListener(v -> {
                    checkAll=false;
                    openEditList();
                });

                // Swaps the button to white on its color as pressed feedback, then waits 200 ms
                // before applying the action shown on the button, either complete or restore.
                rightActions_parent.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                                ImageViewCompat.setImageTintList(img_cr, ColorStateList.valueOf(Color.parseColor(WHITE_STRING)));
                                if(actionCompleteRestore== Types.AlertStatusType.COMPLETED) {
                                    view_cr.setBackground(Lib.getDrawableBorder(getContext(), generalItems.getIconComplete().getColor(), WHITE_STRING));
                                }else{
                                    view_cr.setBackground(Lib.getDrawableBorder(getContext(), generalItems.getIconRestore().getColor(), WHITE_STRING));
                                }
                                // apply the action after 200 milliseconds
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // Stops if the view was destroyed during the delay. The
                                        // checked tasks are collected before the click that leaves
                                        // edit mode, because showEditMode clears every checked
                                        // flag.
                                        if (parentView == null) return;
                                        //get selected alerts
                                        ArrayList<Tasks> listModified = new ArrayList<>();
                                        for (int i = 0; i < filteredTaskList.size(); i++) {
                                            Tasks task_tmp = filteredTaskList.get(i);
                                            if (task_tmp.getChecked()) {
                                                task_tmp.setAction(actionCompleteRestore);
                                                listModified.add(task_tmp);
                                            }
                                        }
                                        //set as not check mode
                                        parentView.findViewById(R.id.view_action).performClick();
                                        //update alerts
                                        updateAlertWith(listModified);
                                    }
                                }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }
                });


                // Runs after layout, when the auto-resized text sizes are known. All four labels
                // are set to the smallest size; for example, 30, 28, 34 and 30 px all become 28.
                tv_cancel.post(() -> {
                    ArrayList<Float> list= new ArrayList<>();
                    list.add(tv_cancel.getTextSize());
                    list.add(tv_cr.getTextSize());
                    list.add(tv_all.getTextSize());
                    list.add(tv_delete.getTextSize());

                    Collections.sort(list,(textsize,second)-> {
                                return (Float.compare(textsize, second));
                    });

                    tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, list.get(0));
                    tv_cr.setTextSize(TypedValue.COMPLEX_UNIT_PX, list.get(0));
                    tv_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, list.get(0));
                    tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, list.get(0));


                    //find bigger lines
                    ArrayList<Integer> list_i= new ArrayList<>();
                    list_i.add(tv_cancel.getHeight());
                    list_i.add(tv_cr.getHeight());
                    list_i.add(tv_all.getHeight());
                    list_i.add(tv_delete.getHeight());

                    // Heights are sorted from tallest to shortest. If the tallest is more than 5
                    // px above the next one, every label gets at least two lines so that they line
                    // up. Example: 90, 60, 60 and 60 gives 90 > 65, so all four get two lines.
                    Collections.sort(list_i,Collections.reverseOrder());

                    int value=list_i.get(0);
                    if(value>list_i.get(1)+5){
                        tv_cancel.setMinLines(2);
                        tv_cr.setMinLines(2);
                        tv_all.setMinLines(2);
                        tv_delete.setMinLines(2);
                    }


                });



                // Restores the look of the "all" toggle from checkAll when edit mode is entered
                // again.
                if(checkAll){
                    img_all.setImageResource(R.drawable.background_round_tab);
                    ImageViewCompat.setImageTintList(img_all, ColorStateList.valueOf(Branding.clientColor));

                }else{
                    img_all.setImageResource(0);
                    ImageViewCompat.setImageTintList(img_all, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));

                }


                // Flips checkAll, updates the round marker and tells the adapter to check or
                // uncheck every row.
                btn_all.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                            if (adapter != null) {
                                checkAll=!checkAll;
                                if(checkAll){
                                    img_all.setImageResource(R.drawable.background_round_tab);
                                    ImageViewCompat.setImageTintList(img_all, ColorStateList.valueOf(Branding.clientColor));

                                }else{
                                    img_all.setImageResource(0);
                                    ImageViewCompat.setImageTintList(img_all, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ltGray12)));

                                }
                                adapter.checkAll(checkAll);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }
                });

                // Same flow as the complete or restore button, but every checked task is marked
                // DELETED.
                rl_delete.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        try {
                                ImageViewCompat.setImageTintList(img_d, ColorStateList.valueOf(Color.parseColor(WHITE_STRING)));
                                view_d.setBackground(Lib.getDrawableBorder(getContext(),generalItems.getIconDelete().getColor(), WHITE_STRING));
                                // apply the action after 200 milliseconds
                                Handler handler = new Handler();
                                // Checks for a destroyed view and collects the tasks before the
                                // click that leaves edit mode, for the same reason as the complete
                                // or restore handler.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (parentView == null) return;
                                        //get selected alerts
                                        ArrayList<Tasks> listModified = new ArrayList<>();
                                        for (int i = 0; i < filteredTaskList.size(); i++) {
                                            Tasks task_tmp = filteredTaskList.get(i);
                                            if (task_tmp.getChecked()) {
                                                task_tmp.setAction(Types.AlertStatusType.DELETED);
                                                listModified.add(task_tmp);
                                            }
                                        }
                                        //set as not check mode
                                        parentView.findViewById(R.id.view_action).performClick();
                                        //update alerts
                                        updateAlertWith(listModified);
                                    }
                                }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onError();
                        }
                    }

                });

                // show edit top toolbar
                editToolbar.setVisibility(View.VISIBLE);
                // The filter entry stays hidden while the edit toolbar is shown; showEditMode
                // makes it visible again.
                filterView.setVisibility(View.GONE);

            } else {
                showEditMode();
            }
            // Runs after both branches, so the adapter's edit mode always matches editModeEnabled.
            if (adapter != null)
                adapter.enableEditMode(editModeEnabled);

        } catch (Exception ex) {
            ex.printStackTrace();
            onError();
        }
    }




    /**
     * Shows the progress overlay. onShowTasks removes it after the reload, or onFailure removes it
     * on an error.
     */
    private void updateAlertWith(ArrayList<Tasks> listToCheck) {
        Lib.ShowProgress(activity);
        JSONObject params = MyDayUpdateMessage.create(listToCheck);
        updateAlert(params);
    }

    /**
     * Leaves edit mode and puts the label back to Edit, the text openEditList checks for its
     * toggle. It also clears every checked flag in filteredTaskList.
     */
    private void showEditMode() {
        btnEditLabel.setVisibility(View.VISIBLE);
        btnEditLabel.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));
        editModeEnabled = false;
        etSearch.setEnabled(true);

        if (filteredTaskList != null && filteredTaskList.size() > 0) {
            for (Tasks task : filteredTaskList) {
                task.setChecked(false);
            }
        }
        editToolbar.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }
    /**
     * showLoading is passed on to getTasks.
     */
    private void updateList(boolean showLoading) {
        // Clears firstOnResume so the first onResume does not start a second load when one has
        // already been requested. The current search text is sent.
        firstOnResume = false;
        getTasks(null, false,showLoading, filterByType,searchStr, filterByStatus);
    }
    /**
     * Fills the category list the first time the menu opens. On later openings, only the committed
     * choice is restored as the highlighted row.
     */
    private void setFilter() {
        ((TextView) rightActionParentView.findViewById(R.id.tv_filter_by)).setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));
        //apply items in filter list
        if (adapterFilter == null) {
            // Row 0 is a fixed "no filter" entry, so server category i appears at row i + 1.
            ArrayList<String> list = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> listIcons= new ArrayList<>();
            list.add(LocStringUtil.getString(activity, R.string.NO_FILTER_LBL_TAG).toUpperCase());
            listIcons.add(new SelectableListAdapter.ListItemIcons(R.drawable.ic_close, ContextCompat.getColor(activity, R.color.black_common)));
            //apply filter list here from server response list
            if(taskCategoriesFilter!=null && !taskCategoriesFilter.isEmpty()){
                // Without categories from the server, the list is not built and adapterFilter
                // stays null, so the next opening tries again.
                for (TaskFilters task:taskCategoriesFilter) {
                    listIcons.add(new SelectableListAdapter.ListItemIcons(task.getIcon()));
                    list.add(task.getLabel().getKey());
                }

                RecyclerView rv_filter = rightActionParentView.findViewById(R.id.rv_filter);

                rv_filter.setHasFixedSize(true);
                rv_filter.setLayoutManager(new LinearLayoutManager(activity));

                adapterFilter = new SelectableListAdapter(list, null, listIcons, 0);
                adapterFilter.setAllCaps(true);
                // Row 0 maps to the ALL filter value; any other row p maps to category p - 1.
                // Example: row 3 gives the id of taskCategoriesFilter.get(2). The value stays
                // pending until Apply is pressed.
                adapterFilter.setListener((position, oldPosition) -> {
                    adapterFilter.setSelectedPos(oldPosition);
                    if (position == 0) {
                        //no filter
                        tempFilterByState = Types.AlertFilterType.ALL.getValue();
                    } else {
                        tempFilterByState = taskCategoriesFilter.get(position - 1).getId();
                    }
                });
                adapterFilter.setNewColors(-2, Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                rv_filter.setAdapter(adapterFilter);
            }
        }else{
            if(tempFilterByState != selectedFilterByState){
                // Uses an offset of 1 to skip the "no filter" row.
                adapterFilter.setSelectedPos(filterPosition(taskCategoriesFilter, selectedFilterByState, 1));
            }
        }

        if(adapterFilter != null) {
            adapterFilter.setEnableColorFilterDarkMode(true);
        }
    }

    /**
     * Same pattern as setFilter, but the status list has no extra first row, so row p maps
     * straight to taskStatusFilter.get(p).
     */
    private void setFilterStatus() {
        final TextView showMe = rightActionParentView.findViewById(R.id.tv_show_my);
        final LinearLayoutCompat showME2 = rightActionParentView.findViewById(R.id.ll_show_me);
        showMe.setText(LocStringUtil.getString(activity, R.string.SHOW_ME_LBL_TAG));

        final TextView showMe2 = rightActionParentView.findViewById(R.id.tv_last_days);
        showMe2.setText(LocStringUtil.getString(activity, R.string.LAST_DAYS_LBL));

        if (adapterFilterStatus == null) {



            // After the first layout that has a text Layout, checks whether the last line of the
            // "last days" label is ellipsized. If so, the two labels are stacked vertically and
            // their line limits are lifted.
            try{
                //stack the labels vertically when the text doesn't fit
                showMe2.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Layout layout = showMe2.getLayout();
                                if (layout != null) {
                                    int lines = layout.getLineCount();
                                    if (lines > 0)
                                        if (layout.getEllipsisCount(lines - 1) > 0) {
                                            //text is ellipsized
                                            showME2.setOrientation(LinearLayoutCompat.VERTICAL);
                                            showMe.setMaxLines(Integer.MAX_VALUE);
                                            showMe2.setMaxLines(Integer.MAX_VALUE);
                                        }
                                    // Removed after the first check that has a Layout, so the
                                    // layout is not changed again on later passes.
                                    showMe2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }



            // Built only when the server sent status filters; otherwise adapterFilterStatus stays
            // null and the next opening tries again.
            ArrayList<String> list = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> listIcons= new ArrayList<>();
            //apply filter list here from server response list
            if(taskStatusFilter!=null && !taskStatusFilter.isEmpty()){
                for (TaskFilters task:taskStatusFilter) {
                    listIcons.add(new SelectableListAdapter.ListItemIcons(task.getIcon()));
                    list.add(task.getLabel().getKey());
                }

                RecyclerView rvFilter = rightActionParentView.findViewById(R.id.rv_show_me);
                rvFilter.setHasFixedSize(true);
                rvFilter.setLayoutManager(new LinearLayoutManager(activity));

                adapterFilterStatus = new SelectableListAdapter(list, null, listIcons, 0);
                adapterFilterStatus.setAllCaps(true);
                // Stores the status id for the tapped row as a pending value until Apply is
                // pressed.
                adapterFilterStatus.setListener((position, oldPosition) -> {
                     adapterFilterStatus.setSelectedPos(oldPosition);
                    tempFilterByStatus = taskStatusFilter.get(position).getId();
                });
                adapterFilterStatus.setNewColors(ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                rvFilter.setAdapter(adapterFilterStatus);
            }
        }else{
            if(tempFilterByStatus != selectedFilterBStatus){
                adapterFilterStatus.setSelectedPos(filterPosition(taskStatusFilter, selectedFilterBStatus, 0));
            }
        }

        if(adapterFilterStatus != null) {
            adapterFilterStatus.setEnableColorFilterDarkMode(true);
        }
    }

    /**
     * Returns the row of the filter whose id matches, shifted by offset, or 0 if the list is null
     * or has no match. Example: ids [4, 7, 9] with id 7 and offset 1 give 2, and id 5 gives 0.
     */
    private int filterPosition(List<TaskFilters> filters, int id, int offset) {
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getId() == id) return i + offset;
            }
        }
        return 0;
    }

    //reloads the list after the tasks have changed
    private void onAlertsHaveChanged() {
        //reload all
        try {
            // Tells other listeners that content changed, then reloads page 0 without the loading
            // indicator. Exceptions, such as those from lists that onDestroyView set to null, are
            // printed.
            Intent intent = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            taskList.clear();
            filteredTaskList.clear();
            currentIndexAll=0;
            applyFilterServer(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Commits the pending choices to the selected pair and to the values sent to the server,
     * restarts paging from page 0, reloads and closes the menu.
     */
    private void applyFilters() {
        selectedFilterByState= tempFilterByState;
        selectedFilterBStatus= tempFilterByStatus;
        filterByType=selectedFilterByState;
        filterByStatus=selectedFilterBStatus;
        loadMoreItems=false;
        currentIndexAll=0;
        taskList.clear();
        scrollListener.resetState();
        applyFilterServer(true);
        closeFilterView();
    }

    /**
     * While the keyboard is open, it is hidden first and the menu closes 120 ms later; otherwise
     * the menu closes at once.
     */
    private void closeFilterView() {
        StartupActivity rightMenuActivity = (StartupActivity) activity;
        if(keyboardIsOpen){
            Lib.hideSoftKeyboard(activity, parentView);
            // close the menu once the keyboard is hidden
            Handler handler = new Handler();
            handler.postDelayed(rightMenuActivity::closeRightMenu, 120);
        }else{
            rightMenuActivity.closeRightMenu();
        }
    }
    //endregion

    //region helpers DIALOG

    private void onFailure() {
        // The error dialog is shown only while the app's activity is visible; otherwise the
        // inherited pendingPop flag is set instead.
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a generic error dialog. Pressing OK cancels the dialog stored in the button's tag and
     * calls returnToHome; the second callback also calls returnToHome.
     */
    private void onError() {

        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((Dialog) v.getTag()).cancel();
                returnToHome();
            }
        }, dialog -> returnToHome());
    }
    //endregion

    private void initAlertList(){
        // Copies every loaded page into the adapter's list; no filtering happens on the device.
        filteredTaskList.clear();
        filteredTaskList.addAll(taskList);

        final View myDayEmpty = parentView.findViewById(R.id.rl_myday_empty);
        final View cardEmpty = parentView.findViewById(R.id.rl_card_empty);
        final ImageView iwEmpty = parentView.findViewById(R.id.iv_empty_myday);
        final TextView txtEmpty = parentView.findViewById(R.id.tv_message_empty_Card);
        final TextView txtEmptyMyDay = parentView.findViewById(R.id.tv_message_empty_myday);

        adapter.setList(filteredTaskList,generalItems,filterByStatus);

        if(filteredTaskList.size() == 0){
            Lib.loadImage(iwEmpty, generalItems.getEmptyListIcon());
            txtEmptyMyDay.setText(generalItems.getEmptyListText());
            txtEmpty.setText(LocStringUtil.getString(activity, R.string.NO_TASKS_FOUND_MSG));

            // With no search and no status filter, the server's empty-state image and text are
            // shown; otherwise a "no tasks found" card is shown. Either way, generalItems must be
            // loaded.
            if(searchStr.isEmpty() && filterByStatus==0) {
                // Show empty status message
                myDayEmpty.setVisibility(View.VISIBLE);
            }else{
                cardEmpty.setVisibility(View.VISIBLE);
            }
        }else{
            cardEmpty.setVisibility(View.GONE);
            myDayEmpty.setVisibility(View.GONE);
        }

    }

}
