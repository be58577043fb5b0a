/*
 * Shows a paged, searchable list of campaigns loaded from the server, filtered by a country and
 * language pair that the user picks in a side panel. The fragment's arguments choose the mode: a
 * plain list, a list that opens one campaign's timeline after the first load, or a list tied to a
 * member who can be invited to or removed from a campaign. The first onResume calls updateList,
 * which picks the country and language keys and calls getCampaigns; the response goes to
 * onShowCampaigns, which appends the page, chooses the best default pair, fills the panel adapters
 * and hands the list to ListCampaignAdapter. The loadMoreItems flag, the page index fields and
 * campaignItems are shared by paging, pull-to-refresh, search and the filter panel, and each of
 * these starts a new load only through sendMessage. Panel choices stay pending in the temp fields
 * until OK applies them and reloads from page 0.
 */
package com.pridalor.nm.view.campaign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.message.CampaignMessage;
import com.pridalor.nm.model.message.MemberDeleteFromCampaignMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.campaign.adapters.ListCampaignAdapter;
import com.pridalor.nm.view.campaign.listener.ListCampaignAdapterListener;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the row actions of ListCampaignAdapter (open, share, remove) and turns them into
 * fragment navigation, share dialogs or server requests.
 */
public class CampaignFragment extends ExtFragment implements ListCampaignAdapterListener {

    // Bundle
    public String titleStr;
    /**
     * Campaign from the arguments; once the first non-empty page arrives its timeline is opened
     * and the field is cleared, so this happens a single time.
     */
    private CampaignItem campaign;
    /**
     * Member from the arguments; parseCampaign puts the member's current campaign first and the
     * adapter marks it, and onCampaignSelectedDelete reads it without a null check, so removal
     * only works in member mode.
     */
    private MemberItem member;

    // Members
    private FragmentActivity activity;
    /**
     * Optional host callback; when it is null, a successful share shows an alert here instead, and
     * a removal result is not passed anywhere.
     */
    private CampaignFragmentListener listener;
    private ListCampaignAdapter adapter;
    private View drawableClose;
    /**
     * Sorted display names of the countries that have campaigns, used as the rows of the country
     * list in the panel.
     */
    private ArrayList<String> countriesList = new ArrayList<>();
    /**
     * Sorted display names of the languages offered for the chosen country; the same field is
     * rebuilt each time the country changes.
     */
    private ArrayList<String> languagesList = new ArrayList<>();
    /**
     * Campaigns from every page loaded so far; each reload from page 0 clears it first, so the
     * page index and this list stay in step.
     */
    private ArrayList<CampaignItem> campaignItems = new ArrayList<>();
    /**
     * Kept in a field so the same listener instance can be removed on detach and again in
     * onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Holds the helper of the latest request, a list load or a removal, so onDestroyView can stop
     * whichever one is still running.
     */
    private ServiceApiHelper serviceApiHelperGetCampaigns;
    private SelectableListAdapter adapterCountry;
    private SelectableListAdapter adapterLanguage;
    /**
     * campaignCountries maps a country key to its display name ("Countries");
     * availableMyCampaignCountries maps a country key to an array of language keys
     * ("CampaignsCountries"), and only its keys appear in the panel.
     */
    private JSONObject campaignCountries, availableMyCampaignCountries;
    /**
     * Array of language objects with a "language" key and a display name under "Local", "text" or
     * "English", checked in that order.
     */
    private JSONArray campaignLanguages;
    /**
     * Panel view inflated on its own and placed in the activity's right menu, not in this
     * fragment's layout.
     */
    private View countryAndLanguageView;
    /**
     * selectedCountry and selectedLanguage are the applied display names; the temp pair holds
     * panel choices until OK; campaignDefaultCountry and campaignDefaultLanguage are the keys sent
     * with each request; the Server pair holds the server's suggested defaults.
     */
    private String
            selectedLanguage = "",
            selectedCountry = "",
            tempSelectedLanguage = "",
            tempSelectedCountry = "",
            campaignDefaultCountry,
            campaignDefaultCountryServer,
            campaignDefaultLanguage,
            campaignDefaultLanguageServer;
    /**
     * loadMoreItems is false while a list request runs and is set back to true in every
     * getCampaigns callback; keyboardIsOpen holds the last seen keyboard state so the toolbar only
     * changes on a transition; isSearching records that a search was applied.
     */
    private boolean isSelectedCountryListExpanded = false, isSelectedLanguageListExpanded = false,
            languageChanged = false, firstOnResume = false, keyboardIsOpen = false, loadMoreItems = true,
            isSearching = false, displayBackView = false;
    private View rightActions;
    private CustomEditText etSearch;
    public boolean keyboardWasOpen = false;
    private TextView txtRightAction;

    // RecyclerView
    private RecyclerView rvCampaigns;
    private LinearLayoutManager layoutManager;
    /**
     * currentIndexAll is the page index sent with the request, preCurrentIndexAll is the index
     * restored when a request fails, and totalItems is the server's campaign count that stops
     * paging.
     */
    private int currentIndexAll = 0, preCurrentIndexAll = 0, totalItems = 0;
    /**
     * Search key of the latest request; updateList reuses it so paging and refresh keep the same
     * filter.
     */
    private String lastSearchKey = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private View toolbarNavigation;

    /**
     * Reads the arguments; CAMPAIGN and MEMBER exclude each other and CAMPAIGN wins when both are
     * present, while TITLE is read in either case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey("TITLE")) {
                try {
                    titleStr = bundle.getString("TITLE", null);
                    displayBackView = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bundle.containsKey("CAMPAIGN")) {
                try {
                    this.campaign = bundle.getParcelable("CAMPAIGN");
                    this.member = null;
                    displayBackView = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bundle.containsKey("MEMBER")) {
                try {
                    this.member = bundle.getParcelable("MEMBER");
                    this.campaign = null;
                    // Only member mode shows the back navigation bar, which initViews checks.
                    displayBackView = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Plain campaign list with no campaign opened and no member context.
     */
    public static CampaignFragment newInstance(String title) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List whose given campaign timeline is opened over it once the first page has loaded.
     */
    public static CampaignFragment newInstance(String title, CampaignItem campaign) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putParcelable("CAMPAIGN", campaign);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List in member mode, where rows can share a campaign with the member or remove the member
     * from one.
     */
    public static CampaignFragment newInstance(String title, MemberItem member) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putParcelable("MEMBER", member);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * initPullRefresh must run before initViews, because initViews sets colors on
     * swipeRefreshLayout, which only initPullRefresh assigns. Setting firstOnResume here makes the
     * next onResume start the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        parentView = inflater.inflate(R.layout.fragment_campaign, container, false);
        // Inflated without a root because the panel is later attached to the activity's right menu
        // by openCountryLanguageMenu.
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);
        parentView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        initPullRefresh();
        onProgress();

        firstOnResume = true;

        //Init Views
        initViews();

        //Add keyboard listener
        //Only for campaign list fragment
        treeObserver = () -> {
            if(parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView()
                        .getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 500) {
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
        // Removes the layout listener when the view leaves the window, in addition to the removal
        // in onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }

            @Override
            public void onViewAttachedToWindow(View v) {

            }
        });

        return parentView;
    }

    /**
     * Only the first resume after the view is created starts a load; later resumes, such as coming
     * back from a timeline, keep the list that is already shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(firstOnResume) {
            firstOnResume = false;
            updateList(true, true);
        }
    }

    /**
     * Stores the activity as soon as the fragment is attached, before onCreateView sets it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Stops the running request before the fields its callbacks use are cleared, and empties the
     * right menu that hosts the panel. The lists and page index are reset so a rebuilt view starts
     * at page 0, while the campaignDefault keys and selected names are kept, so the rebuilt view
     * requests the same filter.
     */
    @Override
    public void onDestroyView() {
        if(serviceApiHelperGetCampaigns != null)
            serviceApiHelperGetCampaigns.stopCall();

        if(parentView != null)
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        ((StartupActivity) activity).clearViewInRightMenu();
        drawableClose = null;
        activity = null;
        adapter = null;
        treeObserver = null;
        parentView = null;
        currentIndexAll = 0;
        countriesList = new ArrayList<>();
        languagesList = new ArrayList<>();
        campaignItems = new ArrayList<>();
        serviceApiHelperGetCampaigns = null;
        adapterCountry = null;
        adapterLanguage = null;
        campaignCountries = null;
        availableMyCampaignCountries = null;
        campaignLanguages = null;
        countryAndLanguageView = null;
        rvCampaigns = null;
        layoutManager = null;
        swipeRefreshLayout = null;
        rightActions = null;
        etSearch = null;
        txtRightAction = null;
        super.onDestroyView();
    }

    /**
     * Opens the chosen campaign's timeline through FragmentUtil, passing the member so the
     * timeline keeps the member context.
     */
    @Override
    public void onCampaignSelectedDetail(CampaignItem campaign, boolean showSendIcon) {
        CampaignsTimeLineFragment contentTimeLineFragment = CampaignsTimeLineFragment.newInstance(titleStr, campaign, member, showSendIcon);
        FragmentUtil.add(activity, contentTimeLineFragment, true);
    }

    /**
     * Opens the send view for this campaign and, after a successful share, notifies the listener
     * if there is one. Without a listener an alert is shown: if the invitation's campaign has a
     * different id, the reassigned message is used; if the invitation has no campaign id, the
     * other-prospect message is used; if the ids match, no alert is shown.
     */
    @Override
    public void onCampaignSelectedAdd(CampaignItem campaignItem) {
        Lib.showSendViewToShareCampaign(activity, titleStr, member, campaignItem, true, true, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> values, Fragment sendFragment) {
                ((StartupActivity) activity).onShare(values, sendFragment, false, false, null, 0, new StartupActivity.OnShareListener() {
                    @Override
                    public void onSuccessShare(JSONObject json, InvitationItem invitationItem) {
                        if(listener != null)
                            listener.onCampaignInvitationSent(invitationItem, campaignItem);
                        else {
                            if(invitationItem.campaign != null && invitationItem.campaign.getId() != null) {
                                if(!campaignItem.getId().equals(invitationItem.campaign.getId())) {
                                    Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.MEMBER_REASSIGNED_LBL_TAG), invitationItem.firstName + " " + invitationItem.lastName, campaignItem.getName())
                                            , LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                                }
                            } else {
                                Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.INVITATION_OTHER_PROSPECT_SEND_LBL_TAG), invitationItem.firstName + " " + invitationItem.lastName, campaignItem.getName())
                                        , LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before removing the member from the campaign; the OK view carries its
     * dialog in its tag, and the dialog is dismissed before the removal request is sent.
     */
    @Override
    public void onCampaignSelectedDelete(CampaignItem campaignItem) {
        String memberName = member.getFirstName() + " " + member.getLastName();
        String msg = String.format(LocStringUtil.getString(activity, R.string.REMOVE_PROSPECT_FROM_CAMPAIGN_LBL_TAG), memberName);
        Lib.ShowAlertDialog(activity, "", msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG) ,new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Dialog dialog = (Dialog)v.getTag();
                dialog.dismiss();
                removeProspectFromCampaign(member.getMemberId(), campaignItem.getId());
            }
        });
    }

    /**
     * Back navigation removes this fragment through FragmentUtil.
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Wires the toolbar, the search field and the campaign RecyclerView. It relies on activity and
     * swipeRefreshLayout being set already, and it removes "-\n" from the title so that
     * "Cam-\npaigns" becomes "Campaigns"; a null or empty title falls back to the localized
     * campaign label.
     */
    private void initViews() {
        // IDs
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);

        // Subs
        View viewRightAction = parentView.findViewById(R.id.right_action);
        View viewSearch = parentView.findViewById(R.id.layout_parent_search);
        View viewBack = parentView.findViewById(R.id.view_back);
        ImageView imgIconSearch = parentView.findViewById(R.id.img_icon_search);
        rvCampaigns = parentView.findViewById(R.id.rv_campaigns);
        rightActions = parentView.findViewById(R.id.rl_right_actions);
        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        etSearch = parentView.findViewById(R.id.et_search_list);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        toolbarNavigation = parentView.findViewById(R.id.fl_navigation_toolbar);

        TextView tvBack = parentView.findViewById(R.id.tv_back);
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        rightActions.setVisibility(View.VISIBLE);
        viewRightAction.setVisibility(View.VISIBLE);
        viewBack.setVisibility(View.VISIBLE);
        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        if(displayBackView)
            toolbarNavigation.setVisibility(View.VISIBLE);
        else
            toolbarNavigation.setVisibility(View.GONE);

        if(titleStr != null && !titleStr.isEmpty()) {
            titleStr = titleStr.replaceAll("-\n","");
        } else {
            titleStr = LocStringUtil.getString(activity, R.string.CAMPAIGN_LBL_TAG);
        }
        changeTitleToolbar(titleStr);
        // The close icon clears the search, which reloads only if a search had been applied, and
        // then swaps the search field back for the right actions.
        drawableClose.setOnClickListener(v -> {
            keyboardToolbarSearchCloseCB();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rightActions.setVisibility(View.VISIBLE);
            viewSearch.setBackground(null);
            imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });
        // Toggles between the search field and the right actions; hiding the field this way keeps
        // its text and does not reload, unlike the close icon.
        imgIconSearch.setOnClickListener(v -> {
            if(etSearch.getVisibility() == View.VISIBLE) {
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rightActions.setVisibility(View.VISIBLE);
                viewSearch.setBackground(null);
                imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rightActions.setVisibility(View.GONE);
                viewSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                imgIconSearch.setBackground(null);
            }
        });
        btnLeft.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                keyboardToolbarSearchCloseCB();
            }
        });
        btnRight.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                keyboardToolbarSearchSearchCB();
            }
        });
        viewBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // Only the IME search action is consumed; any other editor action returns false so the
        // default handling still runs.
        etSearch.setOnEditorActionListener((textView, id, keyEvent) -> {
            boolean handled = false;
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                keyboardWasOpen = false;
                performSearch();
                handled = true;
            }
            return handled;
        });
        swipeRefreshLayout.setColorSchemeColors(com.pridalor.nm.helper.Branding.clientColor, com.pridalor.nm.helper.Branding.clientColor, com.pridalor.nm.helper.Branding.clientColor);

        //Country and language panel
        TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
        tvSelectedCountry.setTextColor(Branding.clientColor);
        tvSelectedLanguage.setTextColor(Branding.clientColor);
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        // The fragment itself is the adapter's listener, so row actions come back to the three
        // onCampaignSelected methods.
        adapter = new ListCampaignAdapter(activity, this);
        layoutManager = new LinearLayoutManager(activity);
        rvCampaigns.setHasFixedSize(true);
        rvCampaigns.setLayoutManager(this.layoutManager);
        rvCampaigns.setAdapter(adapter);
        // Loads the next page when scrolling settles with the last row visible, fewer campaigns
        // loaded than the server total and no request running. For example, with totalItems 45 and
        // 20 rows loaded, seeing row 19 moves the page from 0 to 1 and keeps 0 as the index to
        // restore on failure.
        rvCampaigns.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int lastItem = layoutManager.getItemCount() - 1;
                if(campaignItems.size() < totalItems && lastVisibleItemPosition == lastItem && loadMoreItems) {
                    loadMoreItems = false;
                    preCurrentIndexAll = currentIndexAll;
                    currentIndexAll++;
                    updateList(true, false);
                }
            }
        });
        if(adapterCountry != null)
            adapterCountry.setNewColors(-1, -1, -1, -1,
                    com.pridalor.nm.helper.Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common),
                    com.pridalor.nm.helper.Branding.clientColor);
        if(adapterLanguage != null) {
            adapterLanguage.setNewColors(-1, -1, -1, -1, com.pridalor.nm.helper.Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    com.pridalor.nm.helper.Branding.clientColor);
            adapterLanguage.notifyDataSetChanged();
        }

    }

    /**
     * Pull-to-refresh reloads from page 0 only when no request is running; the spinner is stopped
     * at once in either case, because updateList shows its own progress.
     */
    private void initPullRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(com.pridalor.nm.helper.Branding.clientColor, com.pridalor.nm.helper.Branding.clientColor, com.pridalor.nm.helper.Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(loadMoreItems) {
                loadMoreItems = false;
                currentIndexAll = 0;
                // On failure the next page load then requests page 0 again.
                preCurrentIndexAll = currentIndexAll - 1;
                campaignItems.clear();
                updateList(true, true);
            }
                swipeRefreshLayout.setRefreshing(false);
        });
    }

    // Public method to set the listener
    public void setListener(CampaignFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the page at currentIndexAll with the given search key and filter keys, and records the
     * key for later pages. Success hands the JSON to onShowCampaigns and then reopens the
     * loadMoreItems gate; both failure callbacks restore the previous page index, show the error
     * and reopen the gate, so a failed page is requested again on the next scroll.
     */
    private void getCampaigns(boolean showProgress, String searchKey, String selectedCountry, String selectedLanguage) {
        RequestObject ro = new RequestObject(CampaignMessage.create(currentIndexAll, searchKey, selectedCountry, selectedLanguage), Constants.MsgTypeListCampaign);
        lastSearchKey = searchKey;
        serviceApiHelperGetCampaigns = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetCampaigns.enqueue(ro, showProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                if(showProgress)
                    onProgress();

                onShowCampaigns(result);
                loadMoreItems = true;
            }
            @Override
            public void onMsgFailure(String error) {
                onFailure();
                currentIndexAll = preCurrentIndexAll;
                loadMoreItems = true;
            }

            @Override
            public void onHttpFailure() {
                currentIndexAll = preCurrentIndexAll;
                onFailure();
                loadMoreItems = true;
            }
        });
    }

    /**
     * Uses the same helper field as the list load, so onDestroyView can also stop a pending
     * removal. The result goes only to the listener and the list here is not refreshed.
     */
    private void removeProspectFromCampaign(String memberId, String campaignId) {
        RequestObject ro = new RequestObject(MemberDeleteFromCampaignMessage.create(memberId, campaignId), Constants.MsgTypeDeleteProspectFromCampaign);
        serviceApiHelperGetCampaigns = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetCampaigns.enqueue(ro, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                onCampaignRemoved(result);
            }
            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Runs after every list response. Parsing comes first because it fills the country and
     * language data that getBestDefaultCountryAndLanguage and the name lists read; any exception
     * still ends in onReady, so every path through the method reaches it.
     */
    private void onShowCampaigns(JSONObject result) {

        parseCampaign(result);
        getBestDefaultCountryAndLanguage();

        try {
            //Parse the Country Names
            countriesList = getCountryNameList();
            // ArrayList.remove drops only the first blank entry of each kind, which appears when a
            // country's name is a single space.
            countriesList.remove("");
            countriesList.remove(" ");

            //Parse the Language Names
            if(campaignDefaultCountry != null) {
                selectedCountry = messageTemplateKeyToValue(campaignCountries, campaignDefaultCountry);
                tempSelectedCountry = selectedCountry;
                languagesList = getLanguageNameList(campaignDefaultCountry);
            }

            if(campaignDefaultLanguage != null) {
                selectedLanguage = languageTemplateKeyToValue(campaignLanguages, campaignDefaultLanguage);
                tempSelectedLanguage = selectedLanguage;
            }

            TextView countryLabelTV = countryAndLanguageView.findViewById(R.id.tv_country_label);
            countryLabelTV.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

            TextView languageLabelTV = countryAndLanguageView.findViewById(R.id.tv_language_label);
            languageLabelTV.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

            // The country adapter is built once, on the first response that has more than one
            // country; later responses only replace its items and selection. indexOf gives -1 when
            // the applied name is not in the list.
            if (adapterCountry == null && countriesList != null &&
                    countriesList.size() > 1) {
                RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
                DividerItemDecoration mDividerCountries = new
                        DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                Drawable dividerCountriesDrawable = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
                if (dividerCountriesDrawable != null) {
                    mDividerCountries.setDrawable(dividerCountriesDrawable);
                }
                rvCountry.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutCountries = new LinearLayoutManager(activity);
                rvCountry.setLayoutManager(mLayoutCountries);
                int selectedPositionCountry = countriesList.indexOf(selectedCountry);
                adapterCountry = new SelectableListAdapter(countriesList, null, null, selectedPositionCountry);
                adapterCountry.setNewColors(-1, -1,
                        -1, -1, com.pridalor.nm.helper.Branding.clientColor,
                        ContextCompat.getColor(activity, R.color.black_common), com.pridalor.nm.helper.Branding.clientColor);

                adapterCountry.setAllCaps(true);
                adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A country tap maps the name back to its key, or keeps the name when there is no
                // mapping, and rebuilds the language list for it. The pending language is kept if
                // it is offered, then tried as a key, and otherwise the first sorted name is used:
                // with "Deutsch" pending and ["English", "Français"] offered, the key lookup
                // returns "Deutsch" unchanged, so "English" is chosen.
                adapterCountry.setListener((pos, val) -> {
                    try {
                        tempSelectedCountry = countriesList.get(pos);
                        TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                        String countryKey = null;
                        if(campaignCountries != null)
                            countryKey = messageTemplateValueToKey(campaignCountries, tempSelectedCountry);
                        if((countryKey == null || countryKey.isEmpty()) && !tempSelectedCountry.isEmpty())
                            countryKey = tempSelectedCountry;
                        if(countryKey != null && !countryKey.isEmpty()) {
                            languagesList = getLanguageNameList(countryKey);
                            if (languagesList.size() > 0) {
                                String selectedLanguage = tempSelectedLanguage;
                                if(!languagesList.contains(selectedLanguage)) {
                                    selectedLanguage = languageTemplateKeyToValue(campaignLanguages, tempSelectedLanguage);
                                    if(!languagesList.contains(selectedLanguage)) {
                                        selectedLanguage = languagesList.size() > 0 ? languagesList.get(0) : "";
                                    }
                                }

                                tempSelectedLanguage = selectedLanguage;
                                int languagePosition = languagesList.indexOf(tempSelectedLanguage);
                                if(adapterLanguage != null) {
                                    adapterLanguage.setItems(languagesList, null, null);
                                    adapterLanguage.setSelectedPos(languagePosition);
                                    LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                                    if(languagesList.size() > 1)
                                        llLanguage.setVisibility(View.VISIBLE);
                                    else
                                        llLanguage.setVisibility(View.GONE);
                                } else {
                                    createLanguageAdapter();
                                }

                                if (tempSelectedCountry != null) {
                                    tvSelectedCountry.setText(tempSelectedCountry);
                                }
                                if (tempSelectedLanguage != null) {
                                    tvSelectedLanguage.setText(tempSelectedLanguage);
                                }
                                adapterCountry.setSelectedPos(pos);
                                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                                if(languagesList.size() > 1)
                                    llLanguage.setVisibility(View.VISIBLE);
                                else
                                    llLanguage.setVisibility(View.GONE);
                            } else {
                                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                                llLanguage.setVisibility(View.GONE);
                            }
                        }
                        RelativeLayout rlSelectedCountry = countryAndLanguageView.findViewById(R.id.rl_selected_country);
                        // Clicking the header runs the toggle set in showOrHideSpinner, which
                        // collapses the country list that was open for this choice.
                        rlSelectedCountry.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                rvCountry.addItemDecoration(mDividerCountries);
                rvCountry.setAdapter(adapterCountry);
            } else if (countriesList != null &&
                    countriesList.size() > 1) {
                adapterCountry.setItems(countriesList, null, null);
                int selectedPositionCountry = countriesList.indexOf(selectedCountry);
                adapterCountry.setSelectedPos(selectedPositionCountry);
            } else {
                if (adapterCountry != null) {
                    adapterCountry.setItems(new ArrayList<>(), null, null);
                }
            }

            createLanguageAdapter();

            showOrHideSpinner();

            //Empty card view
            View rlEmptyCard = parentView.findViewById(R.id.rl_card_empty);
            TextView tvEmptyCard = parentView.findViewById(R.id.tv_message_empty_Card);
            TextView tvGetContentCard = parentView.findViewById(R.id.tv_message_get_content_card);

            // A local broadcast of MSG_CONTENT_CHANGED is sent after each successful response,
            // whether or not it has campaigns.
            Intent intent = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            if(!campaignItems.isEmpty()) {
                // Id of the member's current campaign, passed to the adapter; it stays empty
                // outside member mode or when the member has no campaign.
                String idCampaign = "";
                if(member != null && member.getCampaign() != null
                        && member.getCampaign().getId() != null && !member.getCampaign().getId().isEmpty()) {
                    idCampaign = member.getCampaign().getId();
                }

                rvCampaigns.setVisibility(View.VISIBLE);

                rlEmptyCard.setVisibility(View.GONE);
                adapter.setList(campaignItems, idCampaign);

                //Check if campaign details is populated
                if(campaign != null) {
                    CampaignsTimeLineFragment contentTimeLineFragment = CampaignsTimeLineFragment.newInstance(titleStr, campaign, member, true);
                    FragmentUtil.add(activity, contentTimeLineFragment, true);
                    campaign = null;
                    onReady();
                } else
                    onReady();
            } else {
                rlEmptyCard.setVisibility(View.VISIBLE);
                tvEmptyCard.setText(LocStringUtil.getString(activity, R.string.NO_CAMPAIGNS_LBL_TAG));
                tvGetContentCard.setVisibility(View.GONE);

                rvCampaigns.setVisibility(View.GONE);

                onReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onReady();
        }
    }

    /**
     * Passes the raw removal result on; nothing happens when no listener is set.
     */
    private void onCampaignRemoved(JSONObject result) {
        if(listener != null)
            listener.onCampaignRemovedProspect(result);
    }

    /**
     * Compares the stored device locale with the current one, for example "en-US" against "es-ES";
     * on a change it stores the new value and sets languageChanged, which makes both country and
     * language pickers prefer the device locale. A stored empty string also counts as a change,
     * because only null skips the second check.
     */
    private void updateList(boolean searchCampaignsToo, boolean showProgress) {
        //Check whether the device language has changed since the last time
        String lastDeviceLanguage = Globals.getStoredDeviceLanguageCampaign(activity);
        String currentDeviceLanguage = Lib.getLanguage() + "-"+ Lib.getCountry();
        if(lastDeviceLanguage == null || lastDeviceLanguage.isEmpty()) {
            //Store current device code
            Globals.setStoredDeviceLanCampaign(activity, currentDeviceLanguage);
        }
        if(lastDeviceLanguage != null && !lastDeviceLanguage.equals(currentDeviceLanguage)) {
            //Store current device code
            Globals.setStoredDeviceLanCampaign(activity, currentDeviceLanguage);
            languageChanged = true;
        }

        if(firstOnResume || searchCampaignsToo) {
            firstOnResume = false;

            if(showProgress)
                Lib.ShowProgress(activity);

            //First the parameters
            getDefaultCountryAndLanguage();

            // Reuses the last search key, so refresh and paging keep any search that is active.
            String searchKey = lastSearchKey;
            sendMessage(showProgress, searchKey, campaignDefaultCountry, campaignDefaultLanguage);
        }
    }

    /**
     * Public entry point for a list request; every load in this fragment goes through it.
     */
    public void sendMessage(boolean showProgress, String searchKey, String selectedCountry, String selectedLanguage) {
        getCampaigns(showProgress, searchKey, selectedCountry, selectedLanguage);
    }

    /**
     * Appends the page's campaigns, gives the member's current campaign sequence 0 and sorts the
     * whole accumulated list with CampaignItem's own ordering. The metadata fields are only
     * overwritten when present, so values from an earlier page survive if a later one omits them;
     * a missing "Campaigns" array throws and skips the metadata too.
     */
    private void parseCampaign(JSONObject json) {

        try {

            Gson gson = new Gson();

            JSONArray array = json.getJSONArray("Campaigns");
            if(array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject arrayObj = array.getJSONObject(i);
                    String jsonObjStr = arrayObj.toString();
                    CampaignItem campaignItem = gson.fromJson(jsonObjStr, CampaignItem.class);
                    if(member != null && member.getCampaign() != null
                            && member.getCampaign().getId() != null && !member.getCampaign().getId().isEmpty()
                            && member.getCampaign().getId().equals(campaignItem.getId())) {
                        //Set sequence to 0 (top item)
                        campaignItem.setSequence(0);
                    }
                    this.campaignItems.add(campaignItem);
                }
            }
            Collections.sort(campaignItems);

            //Total Campaigns
            if(json.has("TotalCampaigns")) {
                this.totalItems = json.getInt("TotalCampaigns");
            }

            if(json.has("CampaignsCountries")) {
                availableMyCampaignCountries = json.getJSONObject("CampaignsCountries");
            }

            if(json.has("DefaultCountry")) {
                campaignDefaultCountryServer = json.getString("DefaultCountry");
            }

            if(json.has("DefaultLanguage")) {
                campaignDefaultLanguageServer = json.getString("DefaultLanguage");
            }

            if(json.has("Languages")) {
                campaignLanguages = json.getJSONArray("Languages");
            }

            if(json.has("Countries")) {
                campaignCountries = json.getJSONObject("Countries");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the filter keys from the country map of the response. A candidate pair counts only if
     * its country is a key of availableMyCampaignCountries and its language is in that country's
     * array. After a locale change the device pair is tried before the saved pair; otherwise the
     * saved pair goes first. The server default comes next and US/en last. For example, saved
     * FR/fr, map {"US":["en","es"]} and device US/es without a change give US/es.
     */
    private void getBestDefaultCountryAndLanguage() {
        try {
            String savedCountry = Globals.getSelectedCountryCampaign(activity), savedLanguage = Globals.getSelectedLanguageCampaign(activity);
            String bestCountry = null, bestLanguage = null;

            if(availableMyCampaignCountries != null) {
                // languageChanged is cleared only here, and only when the response contains the
                // country map.
                if(languageChanged) {
                    //When told the language has changed
                    languageChanged = false;
                    //1 first try with the default language of the operative system
                    String country = Lib.getCountry(), language = Lib.getLanguage();
                    if(!country.isEmpty() && !language.isEmpty() &&
                            isKeyInCountryList(country, availableMyCampaignCountries)
                            && isKeyInLanguageListFromCountryList(language, availableMyCampaignCountries.getJSONArray(country))) {
                        bestCountry = country;
                        bestLanguage = language;
                    }

                    if(bestCountry == null && savedCountry != null && savedLanguage != null
                            && !savedCountry.isEmpty() && !savedLanguage.isEmpty() &&
                            isKeyInCountryList(savedCountry, availableMyCampaignCountries)
                            && isKeyInLanguageListFromCountryList(savedLanguage, availableMyCampaignCountries.getJSONArray(savedCountry))) {
                        bestCountry = savedCountry;
                        bestLanguage = savedLanguage;
                    }
                } else {
                    //Use the stored one. If not available, use the one from the operative system
                    if(savedCountry != null && savedLanguage != null && !savedCountry.isEmpty() && !savedLanguage.isEmpty()
                            && isKeyInCountryList(savedCountry, availableMyCampaignCountries)
                            && isKeyInLanguageListFromCountryList(savedLanguage, availableMyCampaignCountries.getJSONArray(savedCountry))) {
                        //same country and same language the one saved
                        bestCountry = savedCountry;
                        bestLanguage = savedLanguage;
                    } else {
                        //Search now the one of the operative system
                        String country = Lib.getCountry(), language = Lib.getLanguage();
                        if(bestCountry == null && !country.isEmpty() && !language.isEmpty() &&
                                isKeyInCountryList(country, availableMyCampaignCountries)
                                && isKeyInLanguageListFromCountryList(language, availableMyCampaignCountries.getJSONArray(country))) {
                            //Use the default best one os operative system
                            bestCountry = Lib.getCountry();
                            bestLanguage = Lib.getLanguage();
                        }
                    }
                }

                if(bestCountry == null) {
                    //Use the one sent by the server
                    if(campaignDefaultCountryServer != null && campaignDefaultLanguageServer != null &&
                            !campaignDefaultCountryServer.isEmpty() && !campaignDefaultLanguageServer.isEmpty() &&
                            isKeyInCountryList(campaignDefaultCountryServer, availableMyCampaignCountries)
                            && isKeyInLanguageListFromCountryList(campaignDefaultLanguageServer, availableMyCampaignCountries.getJSONArray(campaignDefaultCountryServer))) {
                        bestCountry = campaignDefaultCountryServer;
                        bestLanguage = campaignDefaultLanguageServer;
                    }
                }
            }

            //If still not found any, always default to US/en
            if(bestCountry == null && bestLanguage == null) {
                bestCountry = "US";
                bestLanguage = "en";
            }

            campaignDefaultCountry = bestCountry;
            campaignDefaultLanguage = bestLanguage;

            saveDefaultCountryAndLanguage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the keys sent with a request before any response is seen. After a locale change it
     * uses the device locale; otherwise the saved pair is used only while no keys are set yet, so
     * later requests keep the current keys.
     */
    private void getDefaultCountryAndLanguage() {
        //Some times we have selected manually one
        String savedCountry = Globals.getSelectedCountryCampaign(activity), savedLanguage = Globals.getSelectedLanguageCampaign(activity);
        if(languageChanged) {
            //If the language has changed always use the device country and language
            campaignDefaultCountry = Lib.getCountry();
            campaignDefaultLanguage = Lib.getLanguage();
        } else {
            if (savedCountry != null && savedLanguage != null && campaignDefaultCountry == null && campaignDefaultLanguage == null) {
                //If country and language is stored
                campaignDefaultCountry = savedCountry;
                campaignDefaultLanguage = savedLanguage;

            }
        }
    }

    /**
     * Stores the chosen keys through Globals; both pickers read them back through the matching
     * getters on the next load.
     */
    private void saveDefaultCountryAndLanguage() {
        Globals.setSelectedCountryCampaign(activity, campaignDefaultCountry);
        Globals.setSelectedLanguageCampaign(activity, campaignDefaultLanguage);
    }

    /**
     * Builds display names from the keys of availableMyCampaignCountries, using the key itself
     * when campaignCountries has no name, and sorts them; an exception returns whatever was
     * gathered so far.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countryList = new ArrayList<>();
        try {
            Iterator keys = availableMyCampaignCountries.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                if (!key.equals("")) {
                    //Country ISO key obtained try to get name
                    String countryName = messageTemplateKeyToValue(campaignCountries, key);
                    if(!countryName.isEmpty())
                        key = countryName;
                    countryList.add(key);

                }
            }
            Collections.sort(countryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryList;
    }

    /**
     * Returns the value for the key, or "" when the map is null or the key is missing, since
     * getString throws and the exception is caught.
     */
    private String messageTemplateKeyToValue(JSONObject array, String valueKey) {
        try {
            if(array != null)
                return array.getString(valueKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns sorted display names for a country key; an unknown country or a missing map gives an
     * empty list. A language with no name entry is shown by its key, because
     * languageTemplateKeyToValue returns the key when nothing matches.
     */
    private ArrayList<String> getLanguageNameList(String country) {
        ArrayList<String> languageList = new ArrayList<>();
        try {

            JSONArray array = null;
            if(availableMyCampaignCountries.has(country))
                array = availableMyCampaignCountries.getJSONArray(country);
            if(array != null) {
                for (int i=0; i < array.length(); i++) {
                    String key = array.getString(i);
                    if (!key.equals("")) {
                        //Lang ISO key obtained try to get name
                        String languageName = languageTemplateKeyToValue(campaignLanguages, key);
                        if(!languageName.equals(""))
                            languageList.add(languageName);
                    }
                }
                Collections.sort(languageList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageList;
    }

    /**
     * Finds the entry whose "language" equals the key and returns its name, preferring "Local",
     * then "text", then "English"; {"language":"fr","Local":"Français","English":"French"} gives
     * "Français". When no entry matches, or the array is null, the key itself is returned.
     */
    private String languageTemplateKeyToValue(JSONArray array, String valueKey) {
        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject objectCountry = array.getJSONObject(i);
                    if(objectCountry.has("language") && objectCountry.getString("language").equals(valueKey)) {
                        if(objectCountry.has("Local"))
                            return objectCountry.getString("Local");
                        else if(objectCountry.has("text"))
                            return objectCountry.getString("text");
                        else
                            return objectCountry.getString("English");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return valueKey;
    }

    /**
     * Reverse lookup that returns the first key whose string value equals the name, or "" when
     * none does; entries with non-string values throw on the cast and are skipped.
     */
    private String messageTemplateValueToKey(JSONObject array, String value) {
        if(array != null) {
            Iterator iterator = array.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                try {
                    String val = (String)array.get(key);
                    if(val.equals(value))
                        return key;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Three cases: a new adapter only when more than one language is offered, selected by the
     * applied language; an existing adapter updated with the pending language and shown even for a
     * single language; otherwise the language row is hidden.
     */
    private void createLanguageAdapter() {
        try {
            if (adapterLanguage == null && languagesList != null &&
                    languagesList.size() > 1) {
                RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);
                rvLanguage.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutLanguages = new LinearLayoutManager(activity);
                rvLanguage.setLayoutManager(mLayoutLanguages);
                int selectedPositionLanguage = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListAdapter(languagesList, null, null, selectedPositionLanguage);
                adapterLanguage.setNewColors(-1, -1, -1,
                        -1, com.pridalor.nm.helper.Branding.clientColor,
                        ContextCompat.getColor(activity, R.color.black_common), com.pridalor.nm.helper.Branding.clientColor);
                adapterLanguage.setAllCaps(true);
                adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A language tap only changes the pending choice, which OK applies later; clicking
                // the header then collapses the language list.
                adapterLanguage.setListener((pos, val) -> {
                    try {
                        adapterLanguage.setSelectedPos(pos);
                        tempSelectedLanguage = languagesList.get(pos);
                        TextView tvSelectedCountry= countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvSelectedLanguage= countryAndLanguageView.findViewById(R.id.tv_selected_language);
                        if (tempSelectedCountry != null) {
                            tvSelectedCountry.setText(tempSelectedCountry);
                        }
                        if (tempSelectedLanguage != null) {
                            tvSelectedLanguage.setText(tempSelectedLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RelativeLayout rlSelectedLanguage = countryAndLanguageView.findViewById(R.id.rl_selected_language);
                    rlSelectedLanguage.performClick();
                });
                rvLanguage.setAdapter(adapterLanguage);
                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                llLanguage.setVisibility(View.VISIBLE);
            } else if(adapterLanguage != null && languagesList != null &&
                    languagesList.size() > 0) {
                adapterLanguage.setItems(languagesList, null, null);
                int selectedPositionLanguage = languagesList.indexOf(tempSelectedLanguage);
                adapterLanguage.setSelectedPos(selectedPositionLanguage);
                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                llLanguage.setVisibility(View.VISIBLE);
            } else {
                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                llLanguage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the map has the key; a null key or map counts as absent.
     */
    private boolean isKeyInCountryList(String key, JSONObject array) {
        if(key != null && array != null) {
            return array.has(key);
        }
        return false;
    }

    /**
     * Linear scan of the country's language keys; entries that can't be read as strings are
     * skipped.
     */
    private boolean isKeyInLanguageListFromCountryList(String key, JSONArray array) {
        if(key != null && array != null) {
            for (int i=0; i < array.length(); i++) {
                try {
                    String val = array.getString(i);
                    if(val.equals(key))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Runs after each response. It collapses both lists, sets the labels from the chosen keys and
     * shows the filter row only when countries or languages offer more than one choice. Country
     * "US" named "United States" and language "en" named "English" give the header "United States
     * | English"; a country with no name gives " | English".
     */
    private void showOrHideSpinner() {
        boolean showCountry = false;
        if(countriesList != null && countriesList.size() > 1) {
            showCountry = true;
        }
        boolean showLanguage = false;
        if(languagesList != null && languagesList.size() > 1) {
            showLanguage = true;
        }
        View llFilter = parentView.findViewById(R.id.ll_filter);
        View rightActionsView = parentView.findViewById(R.id.right_actions);
        View viewRightAction = parentView.findViewById(R.id.right_action);
        View imgRightAction = parentView.findViewById(R.id.iv_right_action_icon);
        LinearLayout llCountry = countryAndLanguageView.findViewById(R.id.ll_country);
        LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);

        RelativeLayout rlSelectedCountry = countryAndLanguageView.findViewById(R.id.rl_selected_country);
        RelativeLayout rlSelectedLanguage = countryAndLanguageView.findViewById(R.id.rl_selected_language);

        View ivSelectedCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View ivSelectedLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);

        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        viewRightAction.setVisibility(View.VISIBLE);

        rightActionsView.setVisibility(View.VISIBLE);
        imgRightAction.setVisibility(View.VISIBLE);

        TextView tvSelectedCountry= countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvSelectedLanguage= countryAndLanguageView.findViewById(R.id.tv_selected_language);
        tvSelectedCountry.setTextColor(com.pridalor.nm.helper.Branding.clientColor);
        tvSelectedLanguage.setTextColor(com.pridalor.nm.helper.Branding.clientColor);

        TextView tvRightAction = parentView.findViewById(R.id.tv_right_action);
        String rightActionTextStr = "";
        if (campaignDefaultCountry != null) {
            rightActionTextStr = messageTemplateKeyToValue(campaignCountries, campaignDefaultCountry);
            selectedCountry = rightActionTextStr;
            tvSelectedCountry.setText(rightActionTextStr);
        }
        if (campaignDefaultLanguage != null) {
            selectedLanguage = languageTemplateKeyToValue(campaignLanguages, campaignDefaultLanguage);
            rightActionTextStr += (" | " + selectedLanguage);
            tvSelectedLanguage.setText(selectedLanguage);
        }
        tvRightAction.setText(rightActionTextStr);

        // The click handlers are set again on each response and replace the earlier ones.
        llFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });
        rlSelectedCountry.setOnClickListener(v -> {
            if(adapterCountry != null) {
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded) {
                    animateExpand(ivSelectedCountry);
                } else {
                    animateCollapse(ivSelectedCountry);
                }
                rvCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                rvCountry.scheduleLayoutAnimation();
                rvCountry.invalidate();
            }
        });

        rlSelectedLanguage.setOnClickListener(v -> {
            if(adapterLanguage != null) {
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                if (isSelectedLanguageListExpanded) {
                    animateExpand(ivSelectedLanguage);
                } else {
                    animateCollapse(ivSelectedLanguage);
                }
                rvLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                rvLanguage.scheduleLayoutAnimation();
                rvLanguage.invalidate();
            }
        });
        if(showCountry == false && showLanguage == false)
            llFilter.setVisibility(View.GONE);
        else if(showLanguage == false) {
            llFilter.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.GONE);
        } else if(showCountry == false) {
            llFilter.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.GONE);
        } else {
            llFilter.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If a previous opening was cancelled with unapplied choices, the pending pair, labels,
     * adapter selections and language list are reset to the applied values first. The panel then
     * opens in the right menu, where OK closes it and applies the choice, and Cancel only closes
     * it. The reset is skipped when there is no country adapter.
     */
    private void openCountryLanguageMenu() {
        if(adapterCountry != null) {
            //Reset selection to the applied values
            try {
                if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {
                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;
                    TextView tvRightAction = parentView.findViewById(R.id.tv_right_action);
                    String rightActionTextStr = "";
                    TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                    if (selectedCountry != null) {
                        rightActionTextStr = selectedCountry;
                        tvSelectedCountry.setText(selectedCountry);

                    }
                    if (selectedLanguage != null) {
                        rightActionTextStr += (" | " + selectedLanguage);
                        tvSelectedLanguage.setText(selectedLanguage);
                    }
                    tvRightAction.setText(rightActionTextStr);

                    int selectedPositionCountry = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPositionCountry);

                    String countryKey = messageTemplateValueToKey(campaignCountries, selectedCountry);
                    if((countryKey == null || countryKey.isEmpty()) && !selectedCountry.isEmpty())
                        countryKey = selectedCountry;
                    if(countryKey != null) {
                        languagesList = getLanguageNameList(countryKey);
                        if (languagesList.size() > 0) {
                            if(adapterLanguage != null) {
                                int selectedPositionLanguage = languagesList.indexOf(selectedLanguage);
                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(selectedPositionLanguage);
                                LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                                if(languagesList.size() > 1)
                                    llLanguage.setVisibility(View.VISIBLE);
                                else
                                    llLanguage.setVisibility(View.GONE);
                            }
                        } else {
                            LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
                            llLanguage.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View.OnClickListener okButton = v -> {
            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };
        View.OnClickListener clearButton = v -> closeCountryLanguageMenu();

        StartupActivity startupActivity = (StartupActivity)activity;
        startupActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        startupActivity.setViewInRightMenu(countryAndLanguageView, okButton, clearButton, true);
        startupActivity.openRightMenu();

        EditText editTextSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, editTextSearch);

        keyboardWasOpen = false;
    }

    /**
     * Turns the arrow from 360 to 180 degrees around its center in 200 ms; fillAfter keeps the end
     * pose so the arrow stays flipped.
     */
    private void animateExpand(View view) {
        RotateAnimation rotate =
                new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);

    }

    /**
     * Reverse of animateExpand, turning the arrow back from 180 to 360 degrees.
     */
    private void animateCollapse(View view) {
        RotateAnimation rotate =
                new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Hides both lists and resets the expanded flags, so the next header click expands again; both
     * arrows are turned back to the collapsed pose.
     */
    private void closeCountryLanguageMenu() {

        StartupActivity startupActivity = (StartupActivity)activity;
        startupActivity.closeRightMenu();
        RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);

        View ivSelectedCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View ivSelectedLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(ivSelectedLanguage);
        animateCollapse(ivSelectedCountry);

    }

    /**
     * Acts only when the pending pair differs from the applied one. Names are converted back to
     * keys, with the country name kept when it has no key, then stored and shown. The load
     * restarts at page 0 with an empty search key, which also becomes lastSearchKey, so later
     * pages no longer use the earlier search.
     */
    private void applySelectedCountryAndLanguage() {
        if(!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {
            TextView tvRightAction = parentView.findViewById(R.id.tv_right_action);
            String rightActionTextStr = "";
            TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;
            if(campaignCountries != null) {
                campaignDefaultCountry = messageTemplateValueToKey(campaignCountries, selectedCountry); //Search the iso key
                if((campaignDefaultCountry == null || campaignDefaultCountry.isEmpty()) && !selectedCountry.isEmpty())
                    campaignDefaultCountry = selectedCountry;
            }
            if(campaignLanguages != null) {
                campaignDefaultLanguage = languageTemplateValueToKey(campaignLanguages, selectedLanguage); //Search the iso key
            }
            saveDefaultCountryAndLanguage();

            if (selectedCountry != null) {
                rightActionTextStr = selectedCountry;
                tvSelectedCountry.setText(selectedCountry);

            }
            if (selectedLanguage != null) {
                rightActionTextStr += (" | " + selectedLanguage);
                tvSelectedLanguage.setText(selectedLanguage);
            }
            tvRightAction.setText(rightActionTextStr);
            loadMoreItems = false;
            currentIndexAll = 0;
            campaignItems.clear();
            sendMessage(true, "", campaignDefaultCountry, campaignDefaultLanguage);
        }

    }

    /**
     * For each entry only the highest-ranked name field that is present is compared: an entry with
     * Local "Français" and English "French" matches "Français" but not "French". When nothing
     * matches, the value itself is returned.
     */
    private String languageTemplateValueToKey(JSONArray array, String value) {
        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject objectCountry = array.getJSONObject(i);
                    if(objectCountry.has("Local")) {
                        String languageName = objectCountry.getString("Local");
                        if(languageName.equals(value))
                            return objectCountry.getString("language");
                    } else if(objectCountry.has("text")) {
                        String languageName = objectCountry.getString("text");
                        if(languageName.equals(value))
                            return objectCountry.getString("language");
                    } else if(objectCountry.has("English")) {
                        String languageName = objectCountry.getString("English");
                        if(languageName.equals(value))
                            return objectCountry.getString("language");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Search button of the keyboard toolbar.
     */
    private void keyboardToolbarSearchSearchCB() {
        keyboardWasOpen = false;
        performSearch();
    }

    /**
     * Close button of the keyboard toolbar.
     */
    private void keyboardToolbarSearchCloseCB() {
        keyboardWasOpen = false;
        cancelSearch();
    }

    /**
     * Marks that a search is applied so cancelSearch knows it must reload.
     */
    private void performSearch() {
        isSearching = true;
        EditText editTextSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, editTextSearch);
        applyFilter();
    }

    /**
     * Clears the text before calling applyFilter, so the reload runs with an empty key; it reloads
     * only when a search had been applied.
     */
    private void cancelSearch() {
        EditText editTextSearch = parentView.findViewById(R.id.et_search_list);

        Lib.hideSoftKeyboard(activity, editTextSearch);
        editTextSearch.setText("");
        parentView.requestFocus();
        if(isSearching) {
            applyFilter();
        }
        isSearching = false;
    }

    /**
     * Trims and upper-cases the text, so "  summer " is sent as "SUMMER", then clears the list and
     * restarts at page 0 with the gate closed until the response arrives.
     */
    private void applyFilter() {
        try {
            EditText editTextSearch = parentView.findViewById(R.id.et_search_list);
            String auxSearch = editTextSearch.getText().toString().trim().toUpperCase();
            View rlEmptyCard = parentView.findViewById(R.id.rl_card_empty);
            rlEmptyCard.setVisibility(View.GONE);
            loadMoreItems = false;
            currentIndexAll = 0;
            campaignItems.clear();
            sendMessage(true, auxSearch, campaignDefaultCountry, campaignDefaultLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error dialog only while the app is visible; otherwise it sets the inherited
     * pendingPop flag. Any exception is ignored.
     */
    public void onFailure() {
        try {
            if(NmApplication.isActivityVisible())
                Lib.ShowErrorAlertDialog(activity, null, false);
            else
                pendingPop = true;
        } catch(Exception ignore) {}
    }


    /**
     * Host callbacks: onCampaignInvitationSent after a successful share, and
     * onCampaignRemovedProspect with the server result of a removal.
     */
    public interface CampaignFragmentListener {
        void onCampaignInvitationSent(InvitationItem invitationItem, CampaignItem campaignItem);
        void onCampaignRemovedProspect(JSONObject json);
    }
}
