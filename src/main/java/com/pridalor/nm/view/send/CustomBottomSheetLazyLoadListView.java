/*
 * Shows a bottom-sheet dialog that lists members fetched from the server one page at a time, with
 * search, filtering by prospect state and sorting. The constructor inflates the views, sets up the
 * list and its endless-scroll listener, and builds the BottomDialog. show() opens the dialog and
 * requests the first page. Each response is converted into MemberSendItem entries that are
 * appended to members, and the row labels, icons and sub-labels are then rebuilt for the adapter.
 * Search, filter and sort changes all go through applyFilter, which restarts paging and bumps
 * queryGeneration so that responses to older queries are dropped. Tapping a row reports that
 * member to the listener and dismisses the dialog, and dismissing clears most references through
 * onDestroyView.
 */
package com.pridalor.nm.view.send;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableLazyLoadListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.BottomDialog;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.commons.custom.inifinitescroll.EndlessRecyclerViewScrollListener;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.send.listener.OnCustomBottomSheetListDialogFragmentListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds both the view references and the paging state for one dialog. After dismiss, bottomDialog
 * is null, so calling show() again on the same instance does nothing.
 */
public class CustomBottomSheetLazyLoadListView {
    private View closeView;
    private CustomEditText etSearch;
    private FrameLayout replaceableTopView;
    private RecyclerView listView;
    private TextView titleView;
    private View rootView;
    private SelectableLazyLoadListAdapter recycleAdapter;
    /**
     * Held weakly and set to null by onDestroyView, so each use goes through context.get().
     */
    private WeakReference<FragmentActivity> context;
    private View topView;
    private String title;
    private ArrayList<String> itemLabels;
    private ArrayList<SelectableLazyLoadListAdapter.ListItemSubLabel> itemSubLabels;
    private ArrayList<SelectableLazyLoadListAdapter.ListItemIcons> itemIcons;
    /**
     * Replaced by every delayed close, so only the most recently posted Runnable stays referenced.
     */
    private Handler delayHandler;
    private OnCustomBottomSheetListDialogFragmentListener bottomSheetListener;
    /**
     * Preselects a row only when it is a valid index into itemLabels; otherwise the adapter
     * receives -1.
     */
    private Integer defaultPos;
    private Boolean isSearchable;
    private Boolean shouldCloseAfterSelection;
    private Boolean isDividerVisible = false;
    private View searchParent;
    private View rlParentSearch;
    private View drawableClose;
    private ImageView drawableSearch;
    private LazyModel lazyModel;
    private BottomDialog bottomDialog;
    private Types.SendView sendView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private LinearLayoutManager containerLayoutManager;
    private View rightActionParentView;
    /**
     * The filter and sort adapters are built on the first opening of the filter menu and reused by
     * every later opening.
     */
    private SelectableListAdapter adapterFilter;
    private SelectableListAdapter adapterSort;
    /**
     * Sort value picked in the filter dialog but not yet applied; it is copied into sortBy only
     * when Apply is pressed.
     */
    private int tempSortBy = 0;
    /**
     * Total count reported by the server. onLoadMore stops asking for pages once the loaded count
     * reaches it.
     */
    private int totalItems = 0;
    /**
     * Cleared when a page request starts and set again by every callback of the current query,
     * whether it succeeds or fails, so only one page request is in flight at a time.
     */
    private boolean loadMoreItems = true;
    /**
     * Raised by applyFilter. Each request records the value it was sent under, and its callback
     * returns early if the value has changed since. For example, a page request sent under
     * generation 2 that answers after the user has applied a filter (generation 3) is ignored.
     */
    private int queryGeneration = 0;
    /**
     * True once a non-empty search has been submitted, so cancelSearch reloads only when a search
     * actually narrowed the list.
     */
    private boolean isSearching = false;
    /**
     * Hidden in the constructor and shown only after the first successful response.
     */
    private View filterView;
    private String eventId;


    /**
     * Collects every loaded page in order, so a row position in the adapter is also an index into
     * this list. It is cleared only by applyFilter.
     */
    private ArrayList<MemberSendItem> members = new ArrayList<>();

    /**
     * When non-null, the incoming member whose id matches it is marked checked.
     */
    private MemberSendItem selectedExistingProspect = null;
    /**
     * Filter that is currently applied to queries; null means no filter.
     */
    private ProspectState filterByState = null;
    /**
     * Filter picked in the dialog and not yet applied; it is copied into filterByState when Apply
     * is pressed.
     */
    private ProspectState tempFilterByState = null;

    /**
     * Sort order used for the first request and for every query until the user applies another
     * one.
     */
    private Types.MemberSortType sortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME;


    /**
     * All setup runs inside one try block. If any step throws, the stack trace is printed and
     * bottomDialog may stay null, in which case show() and dismiss() do nothing.
     */
    public CustomBottomSheetLazyLoadListView(FragmentActivity context, View topView, String title,
                                             Types.SendView sendView,
                                             String eventId,
                                             boolean isSearchable,
                                             boolean shouldCloseAfterSelection, boolean isDividerVisible, Integer defaultPos,
                                             OnCustomBottomSheetListDialogFragmentListener bottomSheetListener) {
        try {
            this.context = new WeakReference<>(context);
            this.topView = topView;
            this.title = title;
            this.eventId = eventId;
            this.bottomSheetListener = bottomSheetListener;
            this.isSearchable = isSearchable;
            this.shouldCloseAfterSelection = shouldCloseAfterSelection;
            this.isDividerVisible = isDividerVisible;
            this.defaultPos = defaultPos;
            this.sendView = sendView;
            lazyModel = new LazyModel();
            // rightActionParentView is inflated on its own because it becomes the content of the
            // separate filter and sort dialog.
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_lazy_loaddialog, null);
            rightActionParentView = View.inflate(this.context.get(), R.layout.view_filter_dialog_prospects, null);
            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            searchParent = rootView.findViewById(R.id.rl_search);
            etSearch = rootView.findViewById(R.id.et_search_list);
            replaceableTopView = rootView.findViewById(R.id.fl_replaceable_top_view);
            listView = rootView.findViewById(R.id.list_view);
            titleView = rootView.findViewById(R.id.tv_title);
            drawableClose = rootView.findViewById(R.id.img_icon_search_check);
            rlParentSearch = rootView.findViewById(R.id.layout_parent_search);
            drawableSearch = rootView.findViewById(R.id.img_icon_search);
            View rightAction = rootView.findViewById(R.id.right_action);
            filterView = rootView.findViewById(R.id.ll_filter);
            // The filter row stays hidden until onMsgReceive makes it visible after the first page
            // arrives.
            filterView.setVisibility(View.GONE);
            rightAction.setVisibility(View.VISIBLE);
            View layoutRightActions = rootView.findViewById(R.id.rl_right_actions);
            TextView tvRightAction = rootView.findViewById(R.id.tv_right_action);
            tvRightAction.setText(LocStringUtil.getString(this.context.get(), R.string.FILTER_AND_SORT));
            layoutRightActions.setVisibility(View.VISIBLE);

            // initRecyclerView must run first because it creates containerLayoutManager, which
            // setRecyclerListener passes to the endless-scroll listener.
            initRecyclerView();
            setRecyclerListener();
            layoutRightActions.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    openFilterSortMenu();
                }
            });

            // Registers dismiss as the dialog's listener, so that path runs the same keyboard
            // hiding and cleanup as the close icon.
            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setIsSearchable(isSearchable)
                    .setListener(this::dismiss)
                    .setCancelable(true)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a divider decoration in every case; when isDividerVisible is false a transparent
     * drawable is used, so row spacing stays the same while no line is drawn.
     */
    private void initRecyclerView() {
        recycleAdapter = new SelectableLazyLoadListAdapter(this.context.get());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context.get(), LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = isDividerVisible ? ContextCompat.getDrawable(this.context.get(), R.drawable.background_recycler_divider)
                : ContextCompat.getDrawable(this.context.get(), R.drawable.background_recycler_divider_transparent);
        if (dividerDrawable != null)
            dividerItemDecoration.setDrawable(dividerDrawable);
        listView.setHasFixedSize(true);
        listView.addItemDecoration(dividerItemDecoration);
        containerLayoutManager = new LinearLayoutManager(this.context.get(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(containerLayoutManager);
        listView.setAdapter(recycleAdapter);


        // pos sets the adapter's highlight and position indexes members. When
        // shouldCloseAfterSelection is set, the highlight stays visible for 200 ms before the
        // member is reported and the sheet closes; otherwise both happen at once. Both paths
        // dismiss the sheet.
        recycleAdapter.setListener((pos, position) -> {
            try {
                recycleAdapter.setSelectedPos(pos);
                if (shouldCloseAfterSelection) {
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        if (bottomSheetListener != null)
                            bottomSheetListener.onItemClicked(members.get(position));
                        dismiss();
                    }, 200);
                } else {
                    if (bottomSheetListener != null)
                        bottomSheetListener.onItemClicked(members.get(position));
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the dialog first and then requests the first page with the progress indicator shown.
     */
    public void show() {
        if (bottomDialog != null) {
            bottomDialog.show();
            onGetMemberList(true);
        }
    }

    /**
     * The request carries the current lazyModel (search, filter, sort and start index), so the
     * caller must update lazyModel before calling this. The generation is captured when the
     * request is sent.
     */
    private void onGetMemberList(boolean showProgress) {
        RequestObject request = new RequestObject(MembersMessage.create(lazyModel, null, sendView, eventId), Constants.MsgTypeMemberList);
        final int generation = queryGeneration;
        ServiceApiHelper.getInstance(context.get()).enqueue(request, showProgress, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse membersResponse) {
                // recycleAdapter is null after onDestroyView, so a response that arrives after the
                // sheet closed is dropped, as is a response to an older query.
                if (recycleAdapter == null || generation != queryGeneration)
                    return;
                filterView.setVisibility(View.VISIBLE);
                enableSearch(true);
                recycleAdapter.showLoading(false);
                // The prospect states in the response initialize ProspectStateHelper, which the
                // row icons and the filter list read from.
                if (membersResponse.getProspectStates() != null)
                    ProspectStateHelper.init(membersResponse.getProspectStates());

                // The member total is narrowed to int.
                totalItems = (int) membersResponse.getTotalMembers();
                onGetMembersList(membersResponse.getMembers());
                // Paging is enabled again only after this page has been appended, so the scroll
                // listener cannot ask for the next page while this one is still being processed.
                loadMoreItems = true;
            }

            @Override
            public void onMsgFailure(String msg) {
                // Each failure path also re-enables paging, so the next scroll can retry the same
                // start index.
                if (recycleAdapter == null || generation != queryGeneration)
                    return;
                onFailure();
                recycleAdapter.showLoading(false);
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                if (recycleAdapter == null || generation != queryGeneration)
                    return;
                onFailure();
                recycleAdapter.showLoading(false);
                loadMoreItems = true;
            }
        });
    }

    /**
     * startIndex goes up by one for each request, so it counts pages, not items: the first query
     * uses 0 and the first scroll to the end sends 1. The listener's onFilter receives the updated
     * model before the request is queued.
     */
    private void setRecyclerListener() {
        scrollListener = new EndlessRecyclerViewScrollListener(containerLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // For example, with 20 rows loaded and totalItems 45 a request is sent; with 45 of
                // 45 loaded, or while a request is in flight, nothing happens.
                if (totalItemsCount < totalItems && loadMoreItems) {
                    recycleAdapter.showLoading(true);
                    loadMoreItems = false;
                    lazyModel.setStartIndex(lazyModel.getStartIndex() + 1);
                    bottomSheetListener.onFilter(lazyModel);
                    onGetMemberList(false);
                }
            }
        };
        listView.addOnScrollListener(scrollListener);
    }

    /**
     * If an EditText has focus, the keyboard is hidden and the close waits 500 ms; otherwise the
     * sheet closes at once. onDestroyView runs after the dialog is dismissed in both cases.
     */
    public void dismiss() {
        if (bottomDialog != null)
            try {
                View view = rootView.findFocus();
                if (view instanceof EditText) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    delayHandler = new Handler();
                    delayHandler.postDelayed(() -> {
                        if (bottomDialog != null)
                            bottomDialog.dismiss();
                        onDestroyView();
                    }, 500);
                } else {
                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                    onDestroyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Clears the view, adapter, dialog, listener and context references. Afterwards show() does
     * nothing and late server callbacks return early. members, lazyModel, filterView and the
     * filter and sort adapters are not cleared.
     */
    public void onDestroyView() {
        closeView = null;
        etSearch = null;
        rlParentSearch = null;
        drawableSearch = null;
        searchParent = null;
        replaceableTopView = null;
        listView = null;
        titleView = null;
        rootView = null;
        recycleAdapter = null;
        context = null;
        topView = null;

        drawableClose = null;
        title = null;
        itemLabels = null;
        itemSubLabels = null;
        itemIcons = null;
        bottomSheetListener = null;
        defaultPos = null;
        isSearchable = null;
        shouldCloseAfterSelection = null;
        isDividerVisible = null;
        delayHandler = null;
        scrollListener = null;
        bottomDialog = null;
    }

    /**
     * Runs after every page, so it hands the full label lists to the adapter each time and
     * registers the click and search listeners again.
     */
    private void setBottomSheetListViews() {
        closeView.setOnClickListener(v -> dismiss());

        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (topView != null) {
            replaceableTopView.removeAllViews();
            replaceableTopView.addView(topView);
        }

        // With no labels the list is hidden; the empty card is handled separately by setEmptyView.
        if (itemLabels != null && itemLabels.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            int pos = -1;
            if (defaultPos != null && defaultPos >= 0 && defaultPos < itemLabels.size())
                pos = defaultPos;

            recycleAdapter.setItems(itemLabels, itemSubLabels, itemIcons, pos);
        } else {
            listView.setVisibility(View.GONE);
        }

        if (isSearchable) {
            searchParent.setVisibility(View.VISIBLE);
            // Only the IME search action with non-empty text starts a reload. A search action with
            // empty text is still consumed by returning true, so nothing else handles it.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSearch != null && etSearch.getText() != null && !etSearch.getText().toString().isEmpty()) {
                        String simpleStr = etSearch.getText().toString();
                        if (recycleAdapter != null) {
                            isSearching = true;
                            applyFilter();
                        }
                        Lib.hideSoftKeyboard(context.get(), etSearch);
                    }
                    return true;
                }
                return false;
            });

            // The back key in the search field runs the close icon's click handler, which cancels
            // the search and collapses the field.
            etSearch.setBackKeyI(drawableClose::performClick);

            // Cancels any applied search, then collapses the field and moves the bordered
            // background from the field container back onto the search icon.
            drawableClose.setOnClickListener(v -> {
                cancelSearch();
                Lib.hideSoftKeyboard(context.get(), etSearch);
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
            });

            // Works as a toggle. When the field is open it acts like the close icon; otherwise it
            // opens the field, focuses it, forces the keyboard up and moves the border onto the
            // field container.
            drawableSearch.setOnClickListener(v -> {
                if (etSearch.getVisibility() == View.VISIBLE) {
                    drawableClose.performClick();
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    drawableClose.setVisibility(View.VISIBLE);
                    etSearch.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    rlParentSearch.setBackground(ContextCompat.getDrawable(context.get(), R.drawable.background_border_search));
                    drawableSearch.setBackground(null);
                }
            });
        } else {
            searchParent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error alert only when the app reports its activity as visible.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(context.get(), null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each response page is converted into MemberSendItem entries and appended. If one conversion
     * throws, the remaining items of that page are skipped, but the label lists are still rebuilt
     * from whatever members now holds.
     */
    private void onGetMembersList(ArrayList<MemberItem> members) {
        try {
            MemberSendItem tempItem;
            for (int i = 0; i < members.size(); i++) {
                MemberItem item = members.get(i);
                tempItem = new MemberSendItem();
                tempItem.setMemberId(item.getMemberId());
                tempItem.setRole(item.getRole());
                tempItem.setFirstName(item.getFirstName());
                tempItem.setLastName(item.getLastName());
                tempItem.setEmails(item.getEmails());
                tempItem.setState((item.getState()));
                tempItem.setTelephones(item.getTelephones());
                tempItem.setCampaign(item.getCampaign());
                tempItem.setReminderScheduleDateTime(item.getReminderScheduleDateTime());
                // Converts the numeric attending value into an EventAttendingType; the sub-label
                // below is built only when this is non-null.
                tempItem.attending = Types.EventAttendingType.of(item.getAttendingInt());

                if (selectedExistingProspect != null) {
                    //Check is the member is selected or not!
                    if (selectedExistingProspect.getMemberId() == item.getMemberId()) {
                        tempItem.checked = true;
                    } else {
                        tempItem.checked = false;
                    }
                } else {
                    tempItem.checked = false;
                }
                tempItem.setShippingAddress(item.getShippingAddress());
                this.members.add(tempItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lists are rebuilt from the whole members list rather than extended, so the adapter
        // always receives every loaded page in order.
        itemLabels = new ArrayList<>();
        itemIcons = new ArrayList<>();
        itemSubLabels = new ArrayList<>();
        for (MemberSendItem item : this.members) {
            itemLabels.add(item.getFirstName() + " " + item.getLastName());
            {
                // An icon is shown only when the member has a state other than -1 and
                // ProspectStateHelper exists. A sub-label is shown only when attending is set.
                // Members without one get a null entry, so both lists stay paired with itemLabels.
                SelectableLazyLoadListAdapter.ListItemIcons icon = null;
                if (item.getState() != -1 && ProspectStateHelper.getInstance() != null) {
                    ProspectState state = ProspectStateHelper.getInstance().getProspectStateByValue((item.getState()));
                    if (state.getImage() != null)
                        icon = new SelectableLazyLoadListAdapter.ListItemIcons(state.getImage());
                    else if (state.getImageDrawable() != -1)
                        icon = new SelectableLazyLoadListAdapter.ListItemIcons(state.getImageDrawable(), false);
                }
                itemIcons.add(icon);
                SelectableLazyLoadListAdapter.ListItemSubLabel subLabel = null;
                if (item.attending != null) {
                    subLabel = new SelectableLazyLoadListAdapter.ListItemSubLabel(item.attending.toString(context.get()), item.attending.getColor(context.get()));
                }
                itemSubLabels.add(subLabel);
            }
        }

        // Clears the global progress indicator before refreshing the rows and the empty state.
        Lib.RemoveProgress();
        setBottomSheetListViews();
        setEmptyView();
    }

    /**
     * Shows the empty card with the zero-prospects message only when no members are loaded. The
     * secondary message line is always hidden.
     */
    private void setEmptyView() {
        View emptyView = rootView.findViewById(R.id.rl_card_empty);
        TextView emptyMsg = rootView.findViewById(R.id.tv_message_empty_Card);
        TextView content_get_text = rootView.findViewById(R.id.tv_message_get_content_card);
        content_get_text.setVisibility(View.GONE);
        if (members.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyMsg.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
        }
    }

    /**
     * Prepares both adapters and then shows rightActionParentView in a dialog. Apply copies the
     * pending filter and sort into the applied fields and reloads. Both buttons detach the view
     * from its parent before cancelling, because an Android view can have only one parent and the
     * same view is added again the next time the menu opens. Each button's tag holds the dialog it
     * closes.
     */
    private void openFilterSortMenu() {
        setFilter();
        setSort();

        View.OnClickListener okClick = v -> {
            filterByState = tempFilterByState;
            sortBy = Types.MemberSortType.of(tempSortBy);
            applyFilter();
            ((ViewGroup) rightActionParentView.getParent()).removeAllViews();
            ((Dialog) v.getTag()).cancel();
        };

        View.OnClickListener cancelClick = v -> {
            ((ViewGroup) rightActionParentView.getParent()).removeAllViews();
            ((Dialog) v.getTag()).cancel();
        };

        Lib.ShowAlertDialogToFilter(null, context.get(), LocStringUtil.getString(context.get(), R.string.FILTER_AND_SORT),
                rightActionParentView,
                LocStringUtil.getString(context.get(), R.string.APPLY_LBL_TAG), LocStringUtil.getString(context.get(), R.string.CANCEL_LBL_TAG),
                okClick, cancelClick
        );
    }

    /**
     * Clearing the text first matters: applyFilter reads the search string from etSearch, so the
     * reload runs with an empty search.
     */
    private void cancelSearch() {
        etSearch.setText("");
        if (isSearching)
            applyFilter();
        isSearching = false;
    }

    /**
     * Builds a fresh query: an upper-cased, trimmed search, the state value as a string or "" when
     * no filter is set, and the sort value, starting again at index 0. The generation is raised
     * before the request so that answers to earlier requests are dropped. members and the scroll
     * state are reset so the new first page starts an empty list.
     */
    private void applyFilter() {
        String searchString = etSearch.getText().toString().trim().toUpperCase();
        lazyModel.setSearch(searchString);
        if (filterByState != null) {
            String state = String.valueOf(filterByState.getValue());
            lazyModel.setFilter(state);
        } else {
            lazyModel.setFilter("");
        }
        lazyModel.setSort(sortBy.getValue());
        lazyModel.setStartIndex(0);
        queryGeneration++;
        members.clear();
        scrollListener.resetState();
        enableSearch(false);
        onGetMemberList(true);
    }

    /**
     * Called with false when a reload starts, which also hides the keyboard, and with true when a
     * response arrives. Only the clickable flag of the filter row changes.
     */
    private void enableSearch(boolean shouldEnable) {
        if (shouldEnable) {
            filterView.setClickable(false);
        } else {
            Lib.hideSoftKeyboard(context.get(), etSearch);
            filterView.setClickable(true);
        }
    }

    /**
     * On first use, builds the filter list with a "no filter" row 0 followed by one row per
     * available state. Row k maps to availableStates.get(k - 1); for example, row 2 selects the
     * second state. Later calls only move the highlight back to the applied filter when a pending
     * choice was left unapplied.
     */
    private void setFilter() {
        if (adapterFilter == null) {
            ArrayList<String> status = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
            status.add(LocStringUtil.getString(context.get(), R.string.NO_FILTER_LBL_TAG).toUpperCase());
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.icon_close, ContextCompat.getColor(context.get(), R.color.black_common)));
            ArrayList<ProspectState> availableStates;
            if (ProspectStateHelper.getInstance() == null) {
                availableStates = new ArrayList<>();
            } else {
                availableStates = ProspectStateHelper.getInstance().getAvailableStates();
            }

            for (int i = 0; i < availableStates.size(); i++) {
                ProspectState item = availableStates.get(i);
                status.add(item.getLabel());
                if (item.getImage() != null)
                    icons.add(new SelectableListAdapter.ListItemIcons(item.getImage()));
                else if (item.getImageDrawable() != -1)
                    icons.add(new SelectableListAdapter.ListItemIcons(item.getImageDrawable(), false));
            }
            // Row 0, "no filter", starts selected.
            adapterFilter = new SelectableListAdapter(status, null, icons, 0);
            adapterFilter.setNewColors(ContextCompat.getColor(context.get(), R.color.black_common),
                    Branding.clientColor, -1, -1,
                    Branding.clientColor,
                    ContextCompat.getColor(context.get(), R.color.black_common), Branding.clientColor);
            adapterFilter.setListener((pos, position) -> {
                adapterFilter.setSelectedPos(position);
                if (pos == 0)
                    tempFilterByState = null;
                else
                    tempFilterByState = availableStates.get(pos - 1);
            });


            RecyclerView filter = rightActionParentView.findViewById(R.id.rv_filter);
            filter.setHasFixedSize(true);
            filter.setLayoutManager(new LinearLayoutManager(context.get()));
            filter.setAdapter(adapterFilter);
            ViewCompat.setNestedScrollingEnabled(filter, false);
        } else {
            if (tempFilterByState != filterByState) {
                tempFilterByState = filterByState;
                if (filterByState == null)
                    adapterFilter.setSelectedPos(0);
                else
                    adapterFilter.setSelectedPos(filterRowOf(filterByState));
            }
        }
    }

    /**
     * Maps a state to its row in the filter list by comparing values as strings. The result is
     * offset by one for the "no filter" row, so the first state returns 1, and a state that is not
     * found returns 0.
     */
    private int filterRowOf(ProspectState state) {
        List<ProspectState> states = ProspectStateHelper.getInstance().getAvailableStates();
        for (int i = 0; i < states.size(); i++)
            if (String.valueOf(states.get(i).getValue()).equals(String.valueOf(state.getValue())))
                return i + 1;
        return 0;
    }

    /**
     * The two section labels are set on every opening. The sort list is built once from
     * getTypesSort, and its listener stores the chosen type's value in tempSortBy.
     */
    private void setSort() {
        ((CustomClientTextView) rightActionParentView.findViewById(R.id.tv_sort_by_label)).setText(LocStringUtil.getString(context.get(), R.string.SORT_BY_LBL_TAG));
        ((CustomClientTextView) rightActionParentView.findViewById(R.id.tv_filter_by_label)).setText(LocStringUtil.getString(context.get(), R.string.FILTER_BY_LBL_TAG));

        if (adapterSort == null) {
            ArrayList<String> labels = new ArrayList<>();
            List<Types.MemberSortType> values = Types.MemberSortType.getTypesSort();
            for (Types.MemberSortType type : values)
                labels.add(type.getString(context.get()));

            RecyclerView rvSort = rightActionParentView.findViewById(R.id.rv_sort);
            rvSort.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(context.get());
            rvSort.setLayoutManager(manager);

            adapterSort = new SelectableListAdapter(labels, null, null, 0);
            adapterSort.setAllCaps(true);
            adapterSort.setNewColors(ContextCompat.getColor(context.get(), R.color.black_common),
                    Branding.clientColor, -1, -1,
                    Branding.clientColor,
                    ContextCompat.getColor(context.get(), R.color.black_common), Branding.clientColor);
            adapterSort.setListener((pos, position) -> {
                adapterSort.setSelectedPos(position);
                tempSortBy = values.get(pos).getValue();
            });

            rvSort.setAdapter(adapterSort);
            ViewCompat.setNestedScrollingEnabled(rvSort, false);
        } else {
            // On later openings, if the pending sort differs from the applied one, the row at
            // sortBy.getValue() is highlighted again.
            if (tempSortBy != sortBy.getValue())
                adapterSort.setSelectedPos(sortBy.getValue());
        }
    }

    /**
     * Returns null after onDestroyView has run.
     */
    public SelectableLazyLoadListAdapter getAdapter() {
        return recycleAdapter;
    }

}
