/*
 * Shows the server's member list one page at a time, with search, a side panel for filtering by
 * prospect state, sorting and picking tags, and actions to add, delete, change the state of or set
 * a follow-up reminder on a member. Every load goes through updateList, which writes the sort into
 * the shared LazyModel and calls getMembersMessage. Its response reaches showMembersList, which
 * appends to memberList, pushes that list to the adapter and may then open a pending member's
 * detail screen. The loadMoreItems flag keeps loads from overlapping. The panel edits only temp
 * fields, which are copied into the applied ones on confirm. Device contacts can be read and sent
 * to the server in one bulk request.
 */
package com.pridalor.nm.view.prospects;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Contact;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.BulkcontactsMessage;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.CustomTags;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.model.rest.response.TagItem;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.commons.custom.inifinitescroll.EndlessRecyclerViewScrollListener;
import com.pridalor.nm.view.prospects.adapter.MemberListAdapter;
import com.pridalor.nm.view.prospects.helper.ContactBulkDialog;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.ContactBulkDialogListener;
import com.pridalor.nm.view.prospects.listener.HandlerDetailEditMemberFragmentListener;
import com.pridalor.nm.view.prospects.listener.MemberListAdapterListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives row actions from MemberListAdapter through onMember, and the contacts picked in
 * ContactBulkDialog through addContacts.
 */
public class MemberListFragment extends ExtFragment implements MemberListAdapterListener, ContactBulkDialogListener {
    /**
     * Also handed to the endless scroll listener, which uses it to see how far the list has been
     * scrolled.
     */
    private LinearLayoutManager containerLayoutManager;
    private MemberListAdapter adapter;
    /**
     * Request parameters shared by every list load: start index, search text, state filter and
     * sort value. Reset through setStartIndex(0) or clearModel before a reload from the top.
     */
    private LazyModel lazyModel;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FragmentActivity activity;
    /**
     * Set in onCreateView so that the non-silent updateList from onResume gets through once.
     * updateList clears it, so later resumes do not reload.
     */
    private boolean firstOnResume;
    private View drawableClose;
    private CustomEditText etSearch;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Edge flag for the layout listener, so the toolbar swap runs once per keyboard open or close
     * and not on every layout pass.
     */
    private boolean keyboardIsOpen;

    /**
     * Filter, sort and tags panel, inflated once without a parent and handed to StartupActivity's
     * right menu each time the menu opens.
     */
    private View rightActionParentView;
    private View rightActions;
    private View filterView;

    /**
     * Expanded state of the three panel sections. showOnlyOneOptionFilter resets the other two to
     * false, so at most one is open.
     */
    private Boolean showFilter = false;
    private Boolean showSort = true;
    private Boolean showTags = false;

    /**
     * Names the panel section that showOnlyOneOptionFilter is asked to open or close.
     */
    private enum ActiveOption {
        FILTER, SORT, TAGS
    }

    /**
     * Member total reported by the server. Endless scroll stops asking for pages once the adapter
     * holds this many items.
     */
    private int totalItems;
    /**
     * Gate against overlapping loads. Each load start sets it false, and each of the three
     * callbacks in getMembersMessage sets it true again.
     */
    private boolean loadMoreItems = true;
    /**
     * True once a search has been run, so cancelSearch reloads only when search results are on
     * screen.
     */
    private boolean isSearching = false;
    /**
     * Member whose detail screen opens after the next list response; "-1" means none. Most reload
     * paths reset it so the detail screen does not open again.
     */
    private String memberId = "-1";

    private HandlerDetailEditMemberFragment handlerDetailEditMemberFragment;

    /**
     * Public so a caller can set it before the view is built. Otherwise the localized members
     * title is used.
     */
    public String titleStr;

    /**
     * Created the first time the panel opens and reused afterwards, so the panel keeps its rows
     * between openings.
     */
    private SelectableListAdapter adapterSort;
    private SelectableListAdapter adapterFilter;

    /**
     * Applied values that go into each request. The temp fields below hold the panel edits until
     * the user confirms.
     */
    private ProspectState filterByState = null;
    private Types.MemberSortType sortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME;

    private ProspectState tempFilterByState = null;
    /**
     * Stored as the sort's int value and turned back into a MemberSortType with
     * Types.MemberSortType.of on confirm.
     */
    private int tempSortBy = Types.MemberSortType.MEMBER_SORT_LAST_NAME.getValue();

    /**
     * Each helper is kept in a field so onDestroyView can stop its pending call.
     */
    private ServiceApiHelper serviceApiHelperGetMembersList;
    /**
     * Accumulates the pages loaded so far. Every reload from index 0 clears it first, or pages
     * would be appended twice.
     */
    private ArrayList<MemberItem> memberList = new ArrayList<>();
    private ArrayList<HistoryItemAdd> addHistories = null;

    /**
     * Taken from the last list response or from the detail screen's callback. setTags builds the
     * tag chips from it.
     */
    private CustomTags customTags;

    private ServiceApiHelper serviceApiHelperDeleteMembers;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperAddContactsMembers;

    /**
     * Null until the panel is first confirmed. Passed unchanged to MembersMessage.create on every
     * list request.
     */
    private HashSet<Integer> tagsIdsSelected;
    /**
     * Working copy of the tag selection while the panel is open. setTags refills it from
     * tagsIdsSelected each time.
     */
    private HashSet<Integer> tempTagsIds = new HashSet<>();


    public MemberListFragment() {
    }

    /**
     * Opens the list with no member detail to show afterwards.
     */
    public static MemberListFragment newInstance() {
        return new MemberListFragment();
    }

    /**
     * The id is stored under "MEMBER_ID" and read back in onCreate. After the first list response
     * displayMemberDetails opens that member.
     */
    public static MemberListFragment newInstance(String memberId) {
        MemberListFragment fragment = new MemberListFragment();
        Bundle args = new Bundle();
        args.putString("MEMBER_ID", memberId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments memberId keeps its "-1" default, so no detail screen opens.
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getString("MEMBER_ID", "-1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_list_member, container, false);

        rightActionParentView = inflater.inflate(R.layout.view_filter_prospects, null);

        // Restores the sort last confirmed in the panel; openFilterSortMenu saves it through
        // Globals.setSortProspectSelected.
        sortBy = Globals.getSortProspectSelected(activity);
        initPullRefresh();
        onProgress();

        adapter = new MemberListAdapter(activity, this, false);
        lazyModel = new LazyModel();
        // Lets the non-silent updateList from the coming onResume through the gate in updateList.
        firstOnResume = true;

        rightActions = parentView.findViewById(R.id.rl_right_actions);
        final View rightActionButton = parentView.findViewById(R.id.right_action);
        filterView = parentView.findViewById(R.id.ll_filter);
        final TextView rightActionText = parentView.findViewById(R.id.tv_right_action);
        recyclerView = parentView.findViewById(R.id.rv_prospects);
        ImageButton btn_contacts_sidebar = parentView.findViewById(R.id.btn_contacts_prospects);
        btn_contacts_sidebar.setImageTintList(ColorStateList.valueOf(Branding.clientColor));
        // Draws a white oval with a 2dp ring in the client colour behind the add button.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.white));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(Lib.converDpToPixel(activity, 2), Branding.clientColor);
        gradientDrawable.setCornerRadius(Lib.converDpToPixel(activity, 3));
        btn_contacts_sidebar.setBackground(gradientDrawable);
        // The add button offers two choices: create a member in MemberAddFragment, or import from
        // device contacts once READ_CONTACTS is granted.
        btn_contacts_sidebar.setOnClickListener(v -> {
            Lib.ShowAlertAddProspect(null, activity, new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((AppCompatDialog) v.getTag()).cancel();

                    MemberAddFragment memberAddFragment = MemberAddFragment.newInstance(true);
                    // After a member is created, the list is emptied and reloaded from a cleared
                    // model. onBackPressed pops the add screen, and then the new member's detail
                    // opens.
                    memberAddFragment.setListener(item -> {
                        memberId = "-1";
                        loadMoreItems = false;
                        lazyModel.clearModel();
                        memberList.clear();
                        updateList(true, false);
                        onBackPressed();
                        showMemberHandlerDetailEditMember(item.getMemberId());
                    });
                    FragmentUtil.add(activity, memberAddFragment, true);
                }
            }, new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((AppCompatDialog) v.getTag()).cancel();
                    checkContactPermission();
                }
            });
        });

        rightActionText.setText(LocStringUtil.getString(activity, R.string.FILTER_AND_SORT));

        View rlParentSearch = parentView.findViewById(R.id.layout_parent_search);

        recyclerView.setHasFixedSize(true);
        containerLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(containerLayoutManager);
        recyclerView.setAdapter(adapter);

        // Loads the next page only when fewer items are held than the server total and no load is
        // running. Example: totalItems 45, 20 items held, gate open: the loading row appears, the
        // gate closes, the start index goes from 0 to 1, and updateList(true, true) requests
        // without a progress dialog.
        scrollListener = new EndlessRecyclerViewScrollListener(containerLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (totalItemsCount < totalItems && loadMoreItems) {
                    adapter.showLoading(true);
                    loadMoreItems = false;
                    lazyModel.setStartIndex(lazyModel.getStartIndex() + 1);
                    updateList(true, true);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        etSearch = parentView.findViewById(R.id.et_search_list);
        ImageView drawableSearch = parentView.findViewById(R.id.img_icon_search);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);

        filterView.setVisibility(View.VISIBLE);
        rightActionButton.setVisibility(View.VISIBLE);

        if (titleStr != null && !titleStr.isEmpty()) {
            // Removes hyphen-plus-newline pairs from a title set by the caller, so a hyphenated
            // title is joined back onto one line.
            titleStr = titleStr.replaceAll("-\n", "");
        } else {
            titleStr = LocStringUtil.getString(activity, R.string.MEMBERS_TAG);
        }
        changeTitleToolbar(titleStr);

        Button btnLeft = parentView.findViewById(R.id.btn_left);
        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        // Close button on the keyboard toolbar. It cancels the search and returns the bar to its
        // collapsed look, with the same steps as the close icon.
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            }
        });

        Button btnRight = parentView.findViewById(R.id.btn_right);
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Empty text starts no search, so a reload only happens when there is a query to
                // send.
                if (!etSearch.getText().toString().isEmpty()) {
                    keyboardToolbarSearchSearchCB();
                }
            }
        });
        // Toggles the search field. Opening it hides the filter and sort trigger; closing it
        // cancels the search and brings the trigger back.
        drawableSearch.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                keyboardToolbarSearchCloseCB();
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                rlParentSearch.setBackground(null);
                drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActions.setVisibility(View.GONE);
                rlParentSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                drawableSearch.setBackground(null);
            }
        });

        filterView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openFilterSortMenu();
            }
        });

        // The keyboard's search action is consumed even on empty text, so the keyboard does not
        // also run its default action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!etSearch.getText().toString().isEmpty()) {
                    performSearch();
                }
                return true;
            }
            return false;
        });

        // Pressing back inside the search field clears and cancels the search.
        etSearch.setBackKeyI(this::cancelSearch);

        drawableClose.setOnClickListener(v -> {
            keyboardToolbarSearchCloseCB();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            rlParentSearch.setBackground(null);
            drawableSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        handleKeyboard();

        return parentView;
    }


    @Override
    public void onResume() {

        // Only the first resume after onCreateView loads the list. updateList(false, false) is
        // turned back by the gate once firstOnResume is false.
        super.onResume();
        updateList(false, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for any other context; most of the fragment relies on it being set.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {

        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        if (serviceApiHelperGetMembersList != null) {
            serviceApiHelperGetMembersList.stopCall();
        }

        if (serviceApiHelperDeleteMembers != null) {
            serviceApiHelperDeleteMembers.stopCall();
        }

        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        if (serviceApiHelperAddContactsMembers != null) {
            serviceApiHelperAddContactsMembers.stopCall();
        }

        ((StartupActivity) activity).clearViewInRightMenu();

        memberList = null;
        scrollListener = null;
        addHistories = null;
        drawableClose = null;
        etSearch = null;
        rightActionParentView = null;
        recyclerView = null;
        tempFilterByState = null;
        tempTagsIds = null;
        filterByState = null;
        sortBy = null;
        adapterFilter = null;
        adapterSort = null;
        adapter = null;
        serviceApiHelperGetMembersList = null;
        serviceApiHelperDeleteMembers = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperAddContactsMembers = null;
        activity = null;
        treeObserver = null;
        parentView = null;
        customTags = null;
        super.onDestroyView();
    }


    @Override
    public void onBackPressed() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        FragmentUtil.remove(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int uiModeDarkCheck = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiModeDarkCheck == Configuration.UI_MODE_NIGHT_NO || uiModeDarkCheck == Configuration.UI_MODE_NIGHT_YES) {
            handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMember(MemberItem memberItem, int position, MemberActions action) {
        if (action == MemberActions.DELETE_MEMBER) {
            deleteMember(memberItem);
        } else if (action == MemberActions.SHOW_DETAILS) {
            showMemberHandlerDetailEditMember(memberItem.getMemberId());
        } else if (action == MemberActions.CHECK) {
            setMemberChecked(memberItem, position);
        } else if (action == MemberActions.SET_FOLLOW_UP) {
            showDateTimeSliderDialog(memberItem);
        } else if (action == MemberActions.CHANGE_STATE) {
            showProspectStateDialog(memberItem, position);
        } else if (action == MemberActions.CHANGED_SELECTED_POS) {
            changeSelectedPos(position);
        }
    }

    @Override
    public void confirmSelectContact() {

    }

    @Override
    public void addContacts(ArrayList<Contact> selectedContacts) {

        for (Contact contact : selectedContacts) {

            String idLocal = contact.getIdLocal();
            // Every phone row of this contact is fetched, so a contact with three numbers adds
            // three entries.
            Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?", new String[]{idLocal}, null);

            ArrayList<EmailsAndPhones> contactNumbers = new ArrayList<>();

            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    EmailsAndPhones emailsAndPhones = new EmailsAndPhones();

                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Integer phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneTag = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                    emailsAndPhones.setName(ContactsContract.CommonDataKinds.Phone.getTypeLabel(requireContext().getResources(), phoneType, phoneTag).toString());
                    emailsAndPhones.setValue(phoneNumber);

                    contactNumbers.add(emailsAndPhones);
                }
            }
            // The cursor is closed once per contact whether or not it held any rows.
            phones.close();
            contact.setPhones(contactNumbers);

            Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " =?", new String[]{idLocal}, null);
            ArrayList<EmailsAndPhones> contactEmails = new ArrayList<>();

            if (emails.getCount() > 0) {
                while (emails.moveToNext()) {
                    EmailsAndPhones emailsAndPhones = new EmailsAndPhones();

                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Integer phoneType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    String phoneTag = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                    emailsAndPhones.setName(ContactsContract.CommonDataKinds.Email.getTypeLabel(requireContext().getResources(), phoneType, phoneTag).toString());
                    emailsAndPhones.setValue(email);

                    contactEmails.add(emailsAndPhones);
                }
            }
            emails.close();
            contact.setEmails(contactEmails);
        }

        // One request carries all chosen contacts with their phones and e-mails attached above.
        RequestObject requestObject = new RequestObject(BulkcontactsMessage.create(selectedContacts), Constants.MsgTypeAddContactsProspects);
        serviceApiHelperAddContactsMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddContactsMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // On success the list restarts at index 0 with an empty list and reset scroll
                // state, so the imported members show up in a fresh load.
                lazyModel.setStartIndex(0);
                memberList.clear();
                scrollListener.resetState();
                updateList(true, false);
            }

            @Override
            public void onMsgFailure(String error) {
                // onFailureResponse shows the error. Reopening the gate keeps scrolling and
                // pull-to-refresh working after the failed import.
                onFailureResponse();
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
                loadMoreItems = true;
            }
        });
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }


    /**
     * Detects the soft keyboard from layout changes and swaps the bottom toolbar for the search
     * toolbar while it is open. The height hidden is the root view height minus the visible window
     * frame. Example: root 2200px, visible frame from 0 to 1300 gives 900px, which counts as open.
     */
    private void handleKeyboard() {

        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();

                int keypadHeight = screenHeight - (r.bottom - r.top);

                // The keyboard is treated as open once it hides more than 500px of the window
                if (keypadHeight > 500) {
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        View searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        searchToolbar.setVisibility(View.VISIBLE);


                        keyboardIsOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        View searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        searchToolbar.setVisibility(View.GONE);

                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }

        };
        // Registered again after each return from the detail screen, which removes it while it
        // covers the list.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removes the layout listener when the view leaves the window, so it does not keep running
        // after the list is gone.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });


    }


    private void initPullRefresh() {
        // Pull-to-refresh reloads from index 0 only when no load is running; otherwise the pull is
        // ignored. The spinner is stopped at once either way, since updateList shows its own
        // progress dialog.
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (loadMoreItems) {
                memberId = "-1";
                loadMoreItems = false;
                lazyModel.setStartIndex(0);
                memberList.clear();
                scrollListener.resetState();
                updateList(true, false);
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }


    private void updateList(boolean silentReload, boolean requestMoreItems) {

        // Passes only on the first call after view creation or on any silent reload. Example: a
        // later onResume calls updateList(false, false), firstOnResume is already false, and the
        // method returns.
        if (!(firstOnResume || silentReload)) return;
        firstOnResume = false;


        // The sort is copied into the model on every call, so a sort confirmed in the panel
        // reaches the next request.
        lazyModel.setSort(sortBy.getValue());

        // A plain first load without a member to open runs without the progress dialog
        boolean sendRequest;
        if (!silentReload && memberId.equals("-1")) {
            sendRequest = false;
        } else {
            // Page loads for scrolling skip the progress dialog because the adapter's loading row
            // already shows progress.
            if (!requestMoreItems) {
                Lib.ShowProgress(activity);
            }
            sendRequest = true;
        }

        // sendRequest becomes getMembersMessage's isFirstLoad, which is passed inverted as
        // enqueue's second argument.
        getMembersMessage(sendRequest, lazyModel);
    }


    /**
     * Recolours the toolbar images and redraws both lists after a day or night switch.
     */
    private void handleDarkMode() {
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (adapterSort != null) {
            adapterSort.notifyDataSetChanged();
        }

        setDarkModeColors();
    }

    private void setDarkModeColors() {

    }

    private void performSearch() {

        isSearching = true;
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }


    private void cancelSearch() {

        etSearch.setText("");
        enableSearch(false);
        if (isSearching) {

            applyFilter();
        }
        isSearching = false;
    }


    private void openFilterSortMenu() {
        // Resets the panel from the applied values, then opens it in the right menu. Confirm
        // copies the temp edits into the applied fields, saves the sort and reloads from index 0.
        // Cancel just closes the menu; the temp edits are reset the next time the panel opens.
        setFilter();
        setSort();
        setTags();
        View.OnClickListener onConfirm = v -> {
            filterByState = tempFilterByState;
            sortBy = Types.MemberSortType.of(tempSortBy);
            tagsIdsSelected = new HashSet<>(tempTagsIds);

            Globals.setSortProspectSelected(activity, sortBy.getValue());
            applyFilter();
            closeFilterSortMenu();
        };

        View.OnClickListener onCancel = v -> closeFilterSortMenu();

        StartupActivity startupActivity = (StartupActivity) activity;
        startupActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        startupActivity.setViewInRightMenu(rightActionParentView, onConfirm, onCancel, true);
        startupActivity.openRightMenu();
        Lib.hideSoftKeyboard(activity, etSearch);
    }


    private void closeFilterSortMenu() {
        ((StartupActivity) activity).closeRightMenu();
    }


    private void setMemberChecked(MemberItem memberItem, int position) {

        memberList.set(position, memberItem);
    }


    private void applyFilter() {

        memberId = "-1";
        String search = etSearch.getText().toString().trim().toUpperCase();
        lazyModel.setSearch(search);
        swipeRefreshLayout.setEnabled(search.length() <= 0);

        if (filterByState != null) {
            lazyModel.setFilter(String.valueOf(filterByState.getValue()));
        } else {
            lazyModel.setFilter("");
        }
        lazyModel.setStartIndex(0);
        memberList.clear();
        scrollListener.resetState();
        updateList(true, false);
    }


    private void applyFilterWithoutRequestToServer() {

        adapter.setMemberList(memberList);
        View rlCardEmpty = parentView.findViewById(R.id.rl_card_empty);
        TextView tvEmptyCard = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView tvEmptyContent = parentView.findViewById(R.id.tv_message_get_content_card);

        tvEmptyContent.setVisibility(View.GONE);
        if (memberList.size() > 0) {
            rlCardEmpty.setVisibility(View.GONE);
        } else {
            rlCardEmpty.setVisibility(View.VISIBLE);
            tvEmptyCard.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);
        }
    }


    /**
     * Search button on the keyboard toolbar; runs the same steps as the keyboard's search action.
     */
    private void keyboardToolbarSearchSearchCB() {

        performSearch();
    }


    private void keyboardToolbarSearchCloseCB() {

        cancelSearch();
    }


    private void showProspectStateDialog(MemberItem memberItem, int index) {

        showChangeProspectStateDialog(memberItem, index);
    }


    /**
     * Scrolls to the row the adapter reports as selected.
     */
    private void changeSelectedPos(int position) {
        recyclerView.smoothScrollToPosition(position);
    }


    private void enableSearch(boolean enable) {

        if (enable) {

            filterView.setClickable(false);

        } else {
            Lib.hideSoftKeyboard(activity, etSearch);

            filterView.setClickable(true);
        }
    }


    private void setFilter() {

        showFilter = false;
        if (adapterFilter == null) {

            ArrayList<String> itemsFilter = new ArrayList<>();
            ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
            itemsFilter.add(LocStringUtil.getString(activity, R.string.NO_FILTER_LBL_TAG).toUpperCase());
            icons.add(new SelectableListAdapter.ListItemIcons(R.drawable.close_edit, ContextCompat.getColor(activity, R.color.black_common)));

            ArrayList<ProspectState> availableStates = ProspectStateHelper.getInstance().getAvailableStates();
            for (int i = 0; i < availableStates.size(); i++) {
                ProspectState prospectState = availableStates.get(i);

                itemsFilter.add(prospectState.getLabel());
                if (prospectState.getImage() != null) {
                    icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
                } else if (prospectState.getImageDrawable() != -1) {
                    icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
                }
            }

            adapterFilter = new SelectableListAdapter(itemsFilter, null, icons, 0);
            adapterFilter.setNewColors(ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            adapterFilter.setListener((index, position) -> {
                adapterFilter.setSelectedPos(position);
                if (index == 0) {
                    // First entry means "no filter"
                    tempFilterByState = null;
                } else {

                    // Shifts by one for the "no filter" row. Example: tapping row 3 picks
                    // availableStates.get(2).
                    tempFilterByState = availableStates.get(index - 1);
                }
            });

            RecyclerView rvFilter = rightActionParentView.findViewById(R.id.rv_filter);
            rvFilter.setVisibility(View.GONE);
            rvFilter.setHasFixedSize(true);
            rvFilter.setLayoutManager(new LinearLayoutManager(activity));
            rvFilter.setAdapter(adapterFilter);
            ViewCompat.setNestedScrollingEnabled(rvFilter, false);
        } else {
            RecyclerView rvFilter = rightActionParentView.findViewById(R.id.rv_filter);
            rvFilter.setVisibility(View.GONE);

            // A reference comparison; any unconfirmed choice left from a cancelled panel is thrown
            // away here.
            if (tempFilterByState != filterByState) {
                if (filterByState == null) {
                    adapterFilter.setSelectedPos(0);
                } else {
                    // Row for the applied state is its index in the available states plus one for
                    // the "no filter" row. Example: a state at index 1 selects row 2; a state not
                    // found gives indexOf -1 and selects row 0.
                    adapterFilter.setSelectedPos(ProspectStateHelper.getInstance().getAvailableStates().indexOf(ProspectStateHelper.getInstance().getProspectStateByValue(filterByState.getValue())) + 1);
                }
                tempFilterByState = filterByState;
            }
        }
    }


    private void setSort() {
        // Also wires the header taps for the sort and filter sections. The sort section starts
        // expanded and its rows visible, matching showSort = true.
        showSort = true;

        CustomClientTextView tvSortBy = rightActionParentView.findViewById(R.id.tv_sort_by_label);
        View sortLayout = rightActionParentView.findViewById(R.id.ll_sort);
        tvSortBy.setText(LocStringUtil.getString(activity, R.string.SORT_BY_LBL_TAG));
        sortLayout.setOnClickListener(view -> {
            showSort = !showSort;
            showOnlyOneOptionFilter(ActiveOption.SORT, showSort);
        });

        CustomClientTextView tvFilterBy = rightActionParentView.findViewById(R.id.tv_filter_by_label);
        View filterLayout = rightActionParentView.findViewById(R.id.ll_filter);
        tvFilterBy.setText(LocStringUtil.getString(activity, R.string.FILTER_BY_LBL_TAG));
        filterLayout.setOnClickListener(view -> {
            showFilter = !showFilter;
            showOnlyOneOptionFilter(ActiveOption.FILTER, showFilter);
        });

        List<Types.MemberSortType> typesSort = Types.MemberSortType.getTypesSort();
        if (adapterSort == null) {

            ArrayList<String> itemsSort = new ArrayList<>();
            for (Types.MemberSortType type : typesSort) {
                itemsSort.add(type.getString(activity));
            }
            // Index of the applied sort in the list of sort types; it becomes the adapter's
            // selected row.
            int sortBySelectedPos = typesSort.indexOf(sortBy);
            tempSortBy = sortBy.getValue();

            RecyclerView rvSort = rightActionParentView.findViewById(R.id.rv_sort);
            rvSort.setVisibility(View.VISIBLE);
            rvSort.setHasFixedSize(true);
            rvSort.setLayoutManager(new LinearLayoutManager(activity));
            adapterSort = new SelectableListAdapter(itemsSort, null, null, sortBySelectedPos);
            adapterSort.setAllCaps(true);
            adapterSort.setNewColors(ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            adapterSort.setListener((index, position) -> {
                adapterSort.setSelectedPos(position);
                tempSortBy = typesSort.get(index).getValue();
            });
            rvSort.setAdapter(adapterSort);
            ViewCompat.setNestedScrollingEnabled(rvSort, false);
        } else {
            RecyclerView rvSort = rightActionParentView.findViewById(R.id.rv_sort);
            rvSort.setVisibility(View.VISIBLE);
            // Moves the selection back to the applied sort when a cancelled panel left a different
            // choice.
            if (tempSortBy != sortBy.getValue()) {
                adapterSort.setSelectedPos(typesSort.indexOf(sortBy));
                tempSortBy = sortBy.getValue();
            }
        }
    }


    private void setTags() {

        showTags = false;

        // Empties the set in place rather than replacing it, since the chip listeners built below
        // read this same set.
        tempTagsIds.removeAll(new HashSet<>(tempTagsIds));
        if (tagsIdsSelected != null) {
            tempTagsIds.addAll(tagsIdsSelected);
        }

        CustomClientTextView tvTags = rightActionParentView.findViewById(R.id.tv_tags);
        View tagsLayout = rightActionParentView.findViewById(R.id.ll_tags);
        rightActionParentView.findViewById(R.id.flexbox).setVisibility(View.GONE);
        tagsLayout.setOnClickListener(view -> {
            showTags = !showTags;
            showOnlyOneOptionFilter(ActiveOption.TAGS, showTags);
        });
        tvTags.setText(LocStringUtil.getString(activity, R.string.TAGS_LBL));

        ViewGroup flexbox = rightActionParentView.findViewById(R.id.flexbox);
        flexbox.removeAllViews();

        if (customTags != null && customTags.getTags() != null && !customTags.getTags().isEmpty()) {
            tagsLayout.setVisibility(View.VISIBLE);
            for (TagItem tag : customTags.getTags()) {
                ChipCustom chip = new ChipCustom(requireContext());

                // The style set here is immediately overwritten by the selected or unselected
                // style just below.
                chip.setInfo(String.format("%s (%s)", tag.getTitle(), tag.getProspectCount()), -1, -1, ChipCustom.ChipStates.FILLED, null);

                // Selected tags are drawn with a border, unselected ones filled
                if (tempTagsIds.contains(tag.getTagId())) {
                    chip.setInfo(String.format("%s (%s)", tag.getTitle(), tag.getProspectCount()), -1, -1, ChipCustom.ChipStates.BORDER, null);
                } else {
                    chip.setInfo(String.format("%s (%s)", tag.getTitle(), tag.getProspectCount()), -1, -1, ChipCustom.ChipStates.FILLED, null);
                }

                chip.setOnClickListener(v -> {
                    if (tempTagsIds.contains(tag.getTagId())) {

                        tempTagsIds.remove(tag.getTagId());
                        chip.setInfo(String.format("%s (%s)", tag.getTitle(), tag.getProspectCount()), -1, -1, ChipCustom.ChipStates.FILLED, null);
                    } else {

                        tempTagsIds.add(tag.getTagId());
                        chip.setInfo(String.format("%s (%s)", tag.getTitle(), tag.getProspectCount()), -1, -1, ChipCustom.ChipStates.BORDER, null);
                    }
                });
                flexbox.addView(chip);

                // Margins are set after addView, once the flexbox has given the chip its layout
                // params.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chip.getLayoutParams();
                params.rightMargin = Lib.converDpToPixel(activity, 5);
                params.leftMargin = Lib.converDpToPixel(activity, 5);
                params.topMargin = Lib.converDpToPixel(activity, 2);
                params.bottomMargin = Lib.converDpToPixel(activity, 2);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
        ViewCompat.setNestedScrollingEnabled(flexbox, false);
    }


    private void showOnlyOneOptionFilter(ActiveOption toShow, Boolean show) {
        // Opens or closes the chosen section, collapses whichever other section is open, and
        // clears the other two flags so only one section stays expanded.
        switch (toShow) {
            case SORT: {
                View arrowFilter = rightActionParentView.findViewById(R.id.arrow_sort);
                View filterOptions = rightActionParentView.findViewById(R.id.rv_sort);
                if (show) {
                    animateCollapse(arrowFilter);
                    filterOptions.setVisibility(View.VISIBLE);
                } else {
                    animateExpand(arrowFilter);
                    filterOptions.setVisibility(View.GONE);
                }

                if (showFilter) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_filter);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.rv_filter);
                    animateCollapse(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }

                if (showTags) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_tags);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.flexbox);
                    animateCollapse(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }

                showTags = false;
                showFilter = false;

                break;
            }

            case FILTER: {
                View arrowFilter = rightActionParentView.findViewById(R.id.arrow_filter);
                View filterOptions = rightActionParentView.findViewById(R.id.rv_filter);
                if (show) {
                    animateExpand(arrowFilter);
                    filterOptions.setVisibility(View.VISIBLE);
                } else {
                    animateCollapse(arrowFilter);
                    filterOptions.setVisibility(View.GONE);
                }

                if (showSort) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_sort);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.rv_sort);
                    animateExpand(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }
                if (showTags) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_tags);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.flexbox);
                    animateCollapse(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }

                showSort = false;
                showTags = false;

                break;
            }

            case TAGS: {
                View arrowFilter = rightActionParentView.findViewById(R.id.arrow_tags);
                View filterOptions = rightActionParentView.findViewById(R.id.flexbox);
                if (show) {
                    animateExpand(arrowFilter);
                    filterOptions.setVisibility(View.VISIBLE);
                } else {
                    animateCollapse(arrowFilter);
                    filterOptions.setVisibility(View.GONE);
                }

                if (showSort) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_sort);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.rv_sort);
                    animateExpand(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }
                if (showFilter) {
                    View arrowFilter1 = rightActionParentView.findViewById(R.id.arrow_filter);
                    View filterOptions1 = rightActionParentView.findViewById(R.id.rv_filter);
                    animateCollapse(arrowFilter1);
                    filterOptions1.setVisibility(View.GONE);
                }

                showSort = false;
                showFilter = false;

                break;
            }
        }
    }


    private void showMemberHandlerDetailEditMember(String memberId) {
        // Stops the keyboard listener while the detail screen covers the list; onBack registers it
        // again through handleKeyboard.
        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }
        handlerDetailEditMemberFragment = HandlerDetailEditMemberFragment.newInstance(memberId);
        handlerDetailEditMemberFragment.setListener(new HandlerDetailEditMemberFragmentListener() {
            @Override
            public void updateList() {
                // After an edit in the detail screen the list reloads from index 0.
                // requestMoreItems is true only to skip the progress dialog.
                MemberListFragment.this.memberId = "-1";
                loadMoreItems = false;
                lazyModel.setStartIndex(0);
                memberList.clear();
                MemberListFragment.this.updateList(true, true);
            }

            @Override
            public void onMemberDeleted(MemberItem memberItem) {
                // Removes the deleted member and reloads, then pops every screen above the list.
                onDeletedMembers(new ArrayList<MemberItem>() {{
                    add(memberItem);
                }});
                FragmentUtil.removeUntilClassName(activity, "MemberListFragment");
            }

            @Override
            public void onCustomTagsUpdated(CustomTags response) {
                // Keeps the tags edited in the detail screen, so the next panel opening shows
                // them.
                customTags = response;
            }

            @Override
            public void onBack() {
                handleKeyboard();
                FragmentUtil.remove(activity);
                handlerDetailEditMemberFragment = null;
            }

        });
        FragmentUtil.add(activity, handlerDetailEditMemberFragment, true);
    }


    private void showCongratulationsFirstChangeStatusProspect(MemberItem memberItem) {
        // Shown only while the stored first-state-change flag is still unset.
        if (!Globals.getFirstChangeStateProspect(activity)) {
            CongratulationProspectFragment congratulationProspectFragment = CongratulationProspectFragment.newInstance(memberItem);
            FragmentUtil.add(activity, congratulationProspectFragment, true);
        }
    }


    private void showMembersList(MembersResponse response) {
        // Appends the page, refreshes the total and tags, and reinitialises the state helper when
        // the server sent states. The add histories are sorted by ascending sequence; example: 3,
        // 1, 2 become 1, 2, 3. Any exception, such as a null list in the copy, leaves them null.
        // The adapter is updated before a pending member detail opens.
        totalItems = (int) response.getTotalMembers();
        memberList.addAll(response.getMembers());
        customTags = response.getCustomTags();

        ArrayList<ProspectState> prospectStates = response.getProspectStates();
        if (prospectStates != null && prospectStates.size() > 0) {
            ProspectStateHelper.init(prospectStates);
        }

        addHistories = null;
        try {
            List<HistoryItemAdd> originalList = response.getAddHistories();
            ArrayList<HistoryItemAdd> sortedList = new ArrayList<>(originalList);
            Collections.sort(sortedList, (o1, o2) -> o1.sequence - o2.sequence);

            addHistories = sortedList;

        } catch (Exception e) {

            addHistories = null;
        }
        applyFilterWithoutRequestToServer();

        displayMemberDetails(memberId);
    }


    /**
     * Opens the detail screen only for an id that parses as a number and is not "-1". memberId is
     * cleared first so later loads do not reopen it. Example: "abc" fails to parse, becomes -1,
     * and the list simply finishes loading, clearing the progress dialog.
     */
    public void displayMemberDetails(String memberId) {
        long memberIdNumber;
        try {
            memberIdNumber = Long.parseLong(memberId);
        } catch (Exception e) {
            e.printStackTrace();
            memberIdNumber = -1;
        }

        if (!memberId.equals("-1") && memberIdNumber != -1) {
            this.memberId = "-1";
            showMemberHandlerDetailEditMember(memberId);
        } else {
            onReady();
            Lib.RemoveProgress();
        }
    }


    private void showDateTimeSliderDialog(MemberItem memberItem) {
        // With no reminder set, the picker starts at the next full hour. Example: 14:37:12 becomes
        // 15:00:00.000. An existing reminder's Calendar is passed as it is.
        Calendar currentCalendar = Calendar.getInstance();

        if (memberItem.getReminderScheduleDateTime() != null) {
            currentCalendar = memberItem.getReminderScheduleDateTime();
        } else {
            currentCalendar.add(Calendar.HOUR, 1);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
        }
        Calendar finalCurrentCalendar = currentCalendar;

        Lib.showDateTimePicker(activity, finalCurrentCalendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedCalendar) {
                try {
                    // A date before the current moment is rejected with an alert and nothing is
                    // sent. Any exception while formatting the chosen date shows the error dialog,
                    // which leads home.
                    if (selectedCalendar.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        String formattedDate = Lib.DateTimeCalendarToLocalPrintable3(selectedCalendar);
                        String formattedTime = Lib.DateTimeCalendarToLocalTime2(selectedCalendar);
                        String dateTimeFollowUp = formattedDate + " " + formattedTime;
                        memberItem.setReminderScheduleDateTime(selectedCalendar);
                        memberItem.setReminderScheduleDateTimeStr(dateTimeFollowUp);
                        modifyMemberReminder(memberItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    private void showChangeProspectStateDialog(MemberItem memberItem, int currentPos) {
        // Lists every available state with its icon and preselects the member's current one. If no
        // state matches, the passed position is kept. The dialog's result indexes availableStates
        // directly, without the offset the filter list uses. A request is sent only when the
        // chosen state differs from the current one.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
        ArrayList<ProspectState> availableStates = ProspectStateHelper.getInstance().getAvailableStates();
        for (int i = 0; i < availableStates.size(); i++) {
            ProspectState prospectState = availableStates.get(i);

            items.add(prospectState.getLabel());
            if (prospectState.getImage() != null) {
                icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
            } else if (prospectState.getImageDrawable() != -1) {
                icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
            }

            if (memberItem.getState() == prospectState.getValue()) {
                currentPos = i;
            }
        }
        ChangeStatusProspectDialog changeStatusProspectDialog = new ChangeStatusProspectDialog();
        changeStatusProspectDialog.setListener(value -> {
            ProspectState prospectState = availableStates.get(value);

            if (memberItem.getState() != prospectState.getValue()) {
                memberItem.setState(prospectState.getValue());
                modifyMemberState(memberItem);
            }
        });
        changeStatusProspectDialog.setProspectStates(items, icons, currentPos);
        changeStatusProspectDialog.show(getChildFragmentManager(), "ChangeStatusProspectDialog");
    }


    private void onMemberChanged(MemberItem memberItem, JSONObject jsonObject, MemberActions action) {
        // Tells other screens through a local broadcast that content changed, then replaces the
        // member in memberList by matching id. When the stored flag is set and no detail screen is
        // open, the server's "Text" message is shown. A state change may open the congratulations
        // screen before the adapter is refreshed.
        try {

            Intent intent = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            if (memberList != null && !memberList.isEmpty()) {
                for (int i = 0; i < memberList.size(); i++) {
                    MemberItem member = memberList.get(i);

                    if (member != null && member.getMemberId() != null &&
                            memberItem != null && memberItem.getMemberId() != null &&
                            member.getMemberId().equals(memberItem.getMemberId())) {
                        memberList.set(i, memberItem);
                        break;
                    }
                }
            }

            if (Globals.getFirstChangeStateProspect(activity) && handlerDetailEditMemberFragment == null) {
                try {
                    String message = jsonObject.getString("Text");
                    Lib.ShowSimpleAlertDialog(activity, message, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (action == MemberActions.CHANGE_STATE) {
                showCongratulationsFirstChangeStatusProspect(memberItem);
            }

            applyFilterWithoutRequestToServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void onDeletedMembers(ArrayList<MemberItem> memberItems) {
        // Broadcasts the change, then reloads from a cleared model; the list is emptied before the
        // reload anyway.
        Intent intent = new Intent("MSG_CONTENT_CHANGED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        for (MemberItem memberItem : memberItems) {
            memberList.remove(memberItem);
        }

        memberId = "-1";
        loadMoreItems = false;
        lazyModel.clearModel();
        memberList.clear();
        updateList(true, false);
    }


    private void onFailureResponse() {
        // Shows the error only while the activity is visible; otherwise pendingPop is set.
        // Exceptions while showing the error are caught and printed.
        try {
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


    private void onError() {
        // Both the OK button and dismissing the dialog lead to returnToHome.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((Dialog) v.getTag()).cancel();
                returnToHome();
            }
        }, dialog -> returnToHome());
    }


    private void getMembersMessage(boolean isFirstLoad, LazyModel lazyModel) {
        // The request carries the model's paging, search, filter and sort values plus the applied
        // tag ids, which may be null. isFirstLoad is passed inverted as enqueue's second argument.
        // Each of the three callbacks hides the loading row and reopens the loadMoreItems gate.
        RequestObject requestObject = new RequestObject(MembersMessage.create(lazyModel, tagsIdsSelected, Types.SendView.PROSPECT_LIST, null), Constants.MsgTypeMemberList);

        serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetMembersList.enqueue(requestObject, !isFirstLoad, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse response) {
                // Progress is removed after showMembersList, which may already have opened a
                // member detail screen.
                showMembersList(response);
                adapter.showLoading(false);
                loadMoreItems = true;
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String error) {
                onFailureResponse();
                adapter.showLoading(false);
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
                adapter.showLoading(false);
                loadMoreItems = true;
            }
        });
    }


    private void deleteMembers(ArrayList<MemberItem> selectedMembers) {

        List<String> memberIds = new ArrayList<>();
        for (MemberItem selectedMember : selectedMembers) {
            memberIds.add(selectedMember.getMemberId());
        }

        RequestObject requestObject = new RequestObject(MemberDeleteMessage.create(memberIds), Constants.MsgTypeMemberDelete);

        serviceApiHelperDeleteMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onDeletedMembers(selectedMembers);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    private void modifyMemberState(final MemberItem memberItem) {
        // Uses the same message builder as reminder changes. The member is updated locally before
        // sending, so on failure the row keeps the new state until the next reload.
        RequestObject requestObject = new RequestObject(MemberModifyMessage.createStateReminder(memberItem), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onMemberChanged(memberItem, response, MemberActions.CHANGE_STATE);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    private void modifyMemberReminder(final MemberItem memberItem) {
        // Shares the helper field with modifyMemberState, so onDestroyView can only stop whichever
        // of the two calls ran last.
        RequestObject requestObject = new RequestObject(MemberModifyMessage.createStateReminder(memberItem), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onMemberChanged(memberItem, response, MemberActions.SET_FOLLOW_UP);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    private void deleteMember(MemberItem memberItem) {
        // The confirmation shows the member's first and last name in the localized delete message.
        // Only "yes" sends the delete; "no" has no handler.
        final String name = memberItem.getFirstName() + " " + memberItem.getLastName();
        final String confirmMsg = String.format(LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), name);
        final String yesLabel = LocStringUtil.getString(activity, R.string.YES_LBL_TAG);
        final String noLabel = LocStringUtil.getString(activity, R.string.NO_LBL_TAG);

        Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG), confirmMsg,
                yesLabel, noLabel, view -> {
                    ArrayList<MemberItem> memberItems = new ArrayList<>();
                    memberItems.add(memberItem);
                    deleteMembers(memberItems);
                    ((Dialog) view.getTag()).cancel();
                },
                null
        );
    }

    /**
     * Turns the arrow from 360 to 180 degrees around its centre in 200 ms. setFillAfter keeps the
     * final angle after the animation ends.
     */
    private void animateExpand(View arrowImage) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                360, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        arrowImage.startAnimation(rotateAnimation);
    }


    /**
     * Reverse turn, from 180 to 360 degrees, with the same centre, duration and kept end angle.
     */
    private void animateCollapse(View arrowImage) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                180, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        arrowImage.startAnimation(rotateAnimation);
    }


    private void initBranding() {

        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        lazyModel.setStartIndex(0);
        memberList.clear();
        scrollListener.resetState();
        updateList(true, false);
    }

    private void checkContactPermission() {
        // Reads contacts at once when the permission is held. Otherwise Dexter requests it and
        // continues past the rationale prompt. If the permission is denied, nothing happens.
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Dexter.withContext(activity)
                        .withPermissions(
                                Manifest.permission.READ_CONTACTS)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                    asyncContactList();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                permissionToken.continuePermissionRequest();
                            }
                        }).check();

            } else {
                asyncContactList();
            }
        }
    }

    private void asyncContactList() {

        // The Handler is created on the calling thread, so the dialog is posted back to it.
        Handler handler = new Handler();

        // Contacts are read off the main thread, the dialog is shown back on it
        Thread thread = new Thread(() -> {
            Lib.ShowProgress(activity);


            ArrayList<Contact> contactsList = getContactList();

            handler.post(() -> {
                Lib.RemoveProgress();
                ContactBulkDialog dialog = new ContactBulkDialog(activity, this, true);
                dialog.displayNewChatDialog(contactsList);
            });
        });

        thread.start();
    }

    private ArrayList<Contact> getContactList() {

        ArrayList<Contact> arrayList = new ArrayList<Contact>();

        // Contacts come back sorted by display name. A contact without a structured-name row is
        // still listed, under its display name.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cursor1 = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact_id}, ContactsContract.Contacts.Data.DATA2);

                Contact contact = new Contact();
                contact.setIdLocal(contact_id);
                contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contact.setLastName("");

                // Only the first structured-name row is read.
                if (cursor1.moveToNext()) {
                    String name_str = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    String last_name_str = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    contact.setName(name_str);
                    contact.setLastName(last_name_str);
                }
                cursor1.close();

                arrayList.add(contact);
            }
        }
        cursor.close();
        return arrayList;
    }

}
