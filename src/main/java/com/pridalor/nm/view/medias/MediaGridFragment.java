/*
 * Shows the media items of one module type as rows grouped by category. The data comes from
 * ServiceApiHelper or a local cache, and the user can narrow it by country, language, tab and
 * title search. initBranding and later onResume call updateList, which picks a country and
 * language and calls sendMessage. onGetMedias parses the reply, checks the choice against the
 * countries the reply lists, builds the country and language pickers and, when the chosen pair has
 * content, fills mediaList and the shown filteredMediaList. A tap opens a details sheet, or in
 * multi-select mode toggles a selection; both paths end in calls on the hosting StartupActivity.
 */
package com.pridalor.nm.view.medias;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaDownloadExtras;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediaSelection;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.MediasMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListLanguajeCountryAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientCircleButton;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.medias.adapter.MediaGridAdapter;
import com.pridalor.nm.view.medias.adapter.TapTypeMediaAdapter;
import com.pridalor.nm.view.medias.listener.MediaGridViewListener;
import com.pridalor.nm.view.medias.listener.TapTypeMediaAdapterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for grid taps, tab taps and AddMediaFragment updates. Every action that
 * leaves the grid is handed to the host activity, which is cast to StartupActivity.
 */
public class MediaGridFragment extends ExtFragment implements MediaGridAdapter.MediaGridAdapterListener, TapTypeMediaAdapterListener, AddMediaFragment.AddMediaFragmentListener {

    /**
     * Set in onAttach only when the context is a FragmentActivity. It is cast to StartupActivity
     * for menus and sharing, and cleared in onDestroyView.
     */
    private FragmentActivity activity;

    /**
     * Filled from the reply's DontPostToApps array and forwarded unchanged to
     * StartupActivity.onPost. The list is replaced only when that key is present.
     */
    private ArrayList<String> doNotPostApps = new ArrayList<>();
    /**
     * This text and the credit purchase texts below are read from optional keys of the reply. They
     * are only passed through to StartupActivity.onPost.
     */
    private String postWarning, creditPurchaseText;
    private String creditPurchaseGotoButtonText;
    private String creditPurchaseCloseButtonText;
    private String creditPurchaseOfficeMenuValue;
    private String creditPurchaseOfficeMenuSubActionValue;

    /**
     * Country display names shown in the picker, built by getCountryNameList from the countries
     * the reply offers. Its size decides whether a country list is shown at all.
     */
    private ArrayList<String> countriesList = new ArrayList<>();
    /**
     * Language display names offered for one country, rebuilt by getLanguageNameList whenever the
     * country changes.
     */
    private ArrayList<String> languagesList = new ArrayList<>();

    /**
     * Row and position pairs that index into filteredMediaList, not mediaList. contains and remove
     * on this list rely on MediaSelection equality.
     */
    private ArrayList<MediaSelection> mediasSelected = new ArrayList<>();

    /**
     * The rows the adapter shows. populateMedias fills it, applyFilter replaces it with filtered
     * copies, and a parse failure sets it to null.
     */
    private ArrayList<MediasItem> filteredMediaList;
    /**
     * The unfiltered rows kept by populateMedias. applyFilter starts from these to rebuild the
     * shown list when the search text changes.
     */
    private ArrayList<MediasItem> mediaList;
    /**
     * medias is nested as country code, then language code, then category. mediasCountries maps
     * country codes to display names. availableMediasCountries maps each offered country code to
     * an array of language codes.
     */
    private JSONObject medias, mediasCountries, availableMediasCountries;
    /**
     * Language objects, each with a "language" code and a name under "Local", "text" or "English".
     * They are used to translate between codes and display names.
     */
    private JSONArray mediasLanguages;
    /**
     * The country and language codes sent with each request and persisted per type.
     * titleForSendView is the title passed on when sharing.
     */
    private String mediasDefaultCountry, mediasDefaultLanguage, titleForSendView = "";
    /**
     * The reply's DefaultCountry and DefaultLanguage. getBestDefaultCountryAndLanguage tries them
     * after the saved and device choices and before US/en.
     */
    private String mediasDefaultCountryServer, mediasDefaultLanguageServer;
    /**
     * selected* hold the display names currently applied. temp* hold what the open picker has
     * chosen but not yet confirmed. applySelectedCountryAndLanguage copies temp into selected.
     */
    private String selectedLanguage = "", selectedCountry = "", tempSelectedLanguage = "", tempSelectedCountry = "";
    /**
     * Module number as a string. getType fills it lazily from the arguments, tab taps overwrite
     * it, and getMedias parses it as the request's module.
     */
    private String type = "";
    private ServiceApiHelper serviceApiHelperMediasMessage;
    private ServiceApiHelper serviceApiHelperInviteMessage;
    /**
     * Set for the duration of a request so pull-to-refresh does not start a second one.
     */
    private boolean updateInProgress = false;
    /**
     * True only when the reply's SHOW_PROSPECT_CONSENT equals 1. It is forwarded to the share
     * calls.
     */
    private boolean showProspectConsent = false;

    private SelectableListLanguajeCountryAdapter adapterCountry;
    private SelectableListLanguajeCountryAdapter adapterLanguage;

    private View searchToolbar;
    private View toolbarParentMultiShareView;
    /**
     * Set when the layout listener sees the keyboard open. It lets onBackPressed spend one back
     * press on clearing the flag instead of leaving.
     */
    private boolean keyboardWasOpen = false;
    private CustomClientEditText etSearch;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private RecyclerView recyclerView;
    private MediaGridAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true and stays true unless populateMedias finds more than one top category or more
     * than one entry in a category. When true, a single row is split into one row per media.
     */
    private boolean oneColumnGrid = false;
    /**
     * Set in onCreateView so the next updateList call loads even when not forced.
     */
    private boolean firstOnResume;
    /**
     * Set by updateList when the stored device locale no longer matches. It makes the default
     * selection prefer the device country and language; getBestDefaultCountryAndLanguage clears it
     * after one use.
     */
    private boolean languageChanged = false;
    /**
     * Mirrors whether the keyboard is open, so the layout listener only reacts to changes and not
     * to every layout pass.
     */
    private boolean keyboardIsOpen = false;
    private MediaGridViewListener listener;
    /**
     * Read from the arguments and forwarded to the share calls.
     */
    private boolean shouldCloseWhenDone = false;
    private View emptyView;
    private View drawableClose;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View btnFilter;
    private View btnMultiSelect;
    private CustomClientCircleButton btnMultiShare;
    private View countryAndLanguageView;
    /**
     * Expand state of the country list inside the right-menu panel. The header click toggles it
     * and closeCountryLanguageMenu resets it.
     */
    private boolean isSelectedCountryListExpanded = false;
    private boolean isSelectedLanguageListExpanded = false;
    /**
     * Set by performSearch, tab taps and applied filter changes. cancelSearch reapplies the filter
     * only while it is set, and onBackPressed cancels a search before leaving.
     */
    private boolean isSearching = false;

    /**
     * Set once a retry request has gone out with the US/en fallback. A further miss then shows the
     * empty view instead of requesting again.
     */
    private boolean requestedWithDefaultCountryAndLanguage = false;

    private RecyclerView rvTapMedia;
    private TapTypeMediaAdapter adapterTapType;
    /**
     * The reply's MediaTabsCustom array, passed to AddMediaFragment when an "ADD" tab is tapped.
     */
    private JSONArray tapsCustomAdds;
    /**
     * Kept so onShare and onPost can dismiss the sheet before handing off.
     */
    private MediaDetailsBottomSheet mediaDetailsBottomSheet;

    private boolean displayBackView = false, multiSelect = false;
    /**
     * isHandDelivery becomes 1 when the actionSample argument is "HAND". isMultiShareEnabled comes
     * from MultishareEnabled, defaults to 1, and any other value hides the multi-select button.
     */
    private int isHandDelivery = 0, isMultiShareEnabled = 1;

    /**
     * Short form that defaults shouldCloseWhenDone to false and actionSample to null. All state is
     * passed through the arguments Bundle built by init.
     */
    public static MediaGridFragment newInstance(String type, boolean displayBackView, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member) {
        MediaGridFragment fragment = new MediaGridFragment();
        boolean shouldCloseWhenDone = false;
        fragment.init(type,  displayBackView, viewers, title, titleForSendView, member, shouldCloseWhenDone, null);
        return fragment;
    }

    /**
     * Same as the first overload but lets the caller choose shouldCloseWhenDone; actionSample
     * stays null.
     */
    public static MediaGridFragment newInstance(String type, boolean displayBackView, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member, boolean shouldCloseWhenDone) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.init(type,  displayBackView, viewers, title, titleForSendView, member, shouldCloseWhenDone, null);
        return fragment;
    }

    /**
     * Full form. An actionSample of "HAND" switches sharing into hand-delivery mode in
     * onCreateView.
     */
    public static MediaGridFragment newInstance(String type, boolean displayBackView, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member, boolean shouldCloseWhenDone, String actionSample) {
        MediaGridFragment fragment = new MediaGridFragment();
        fragment.init(type, displayBackView, viewers, title, titleForSendView, member, shouldCloseWhenDone, actionSample);
        return fragment;
    }

    // LIFECYCLE
    //region LIFE CYCLE
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the grid and reads the arguments into fields. It wires every toolbar button and
        // installs a global layout listener that detects the soft keyboard. The initial request
        // starts from initBranding near the end.
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_list_media_grid, container, false);
        // Inflated with no parent because the panel is not part of this layout.
        // openCountryLanguageMenu hands it to the StartupActivity right menu.
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);
        onProgress();
        // initBranding below calls updateList(true), which clears this flag and starts the first
        // request. The following onResume therefore does not request again.
        firstOnResume = true;
        filteredMediaList = null;

        if (getArguments() != null) {
            if (getArguments().containsKey("shouldCloseWhenDone")) {
                shouldCloseWhenDone = getArguments().getBoolean("shouldCloseWhenDone", false);
            }

            if (getArguments().containsKey("titleForSendView")) {
                titleForSendView = getArguments().getString("titleForSendView", "");
            } else {
                // init stores titleForSendView only when it is non-empty. A missing key means a
                // caller gave none, so a localized default label is used.
                titleForSendView = LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG);
            }

            // Only the exact value "HAND" switches on hand delivery. Any other value, or none,
            // leaves isHandDelivery at 0.
            if (getArguments().getString("actionSample", "").equals("HAND")) {
                isHandDelivery = 1;
            }

            if (getArguments().containsKey("showBackView")) {
                displayBackView = getArguments().getBoolean("showBackView", false);
            }
        }

        searchToolbar = parentView.findViewById(R.id.rl_search_toolbar);
        toolbarParentMultiShareView = parentView.findViewById(R.id.parentMultiShare);
        View toolbarContainer = parentView.findViewById(R.id.fl_navigation_toolbar);
        btnFilter = parentView.findViewById(R.id.btnFilter);
        View btnCancel = parentView.findViewById(R.id.btnCancel);
        btnMultiShare = parentView.findViewById(R.id.btnMultiShare);
        btnMultiSelect = parentView.findViewById(R.id.btnMultiSelect);
        View parentSearchView = parentView.findViewById(R.id.parentSearchView);
        View searchIcon = parentView.findViewById(R.id.ivSearchIcon);
        etSearch = parentView.findViewById(R.id.etSearch);
        drawableClose = parentView.findViewById(R.id.btnClearSearch);
        recyclerView = parentView.findViewById(R.id.rv_media_grid);
        rvTapMedia = parentView.findViewById(R.id.rv_tap_media);
        emptyView = parentView.findViewById(R.id.rl_card_empty);
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        Button btnClose = parentView.findViewById(R.id.btn_left);
        Button btnSearch = parentView.findViewById(R.id.btn_right);
        TextView labelNoMediaFound = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView labelGetMediaContent = parentView.findViewById(R.id.tv_message_get_content_card);
        View headerBackView = parentView.findViewById(R.id.view_back);

        // getTitle strips "-\n" sequences from the title argument before it is shown.
        changeTitleToolbar(getTitle());

        initPullRefresh();

        btnClose.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnSearch.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));
        labelNoMediaFound.setText(LocStringUtil.getString(activity, R.string.NO_VIDEOS_FOUND_MSG));
        labelGetMediaContent.setVisibility(View.GONE);

        TextView tvBackButton = parentView.findViewById(R.id.tv_back);
        tvBackButton.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        headerBackView.setVisibility(View.VISIBLE);
        // Hidden until showOrHideSpinner finds more than one country or more than one language to
        // offer.
        btnFilter.setVisibility(View.GONE);

        if (displayBackView) {
            toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }

        btnFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });

        // Stays disabled until validateMediaSelected records at least one selection.
        btnMultiShare.setIsEnabled(false);

        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                disableMultiSelectMode();
            }
        });

        btnMultiShare.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onMultiShare();
            }
        });

        btnMultiSelect.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                enableMultiSelectMode();
            }
        });

        // Clearing the search also hides the search row, unlike the close button of the keyboard
        // toolbar.
        drawableClose.setOnClickListener(view -> {
            keyboardToolbarSearchCloseCB();
            parentSearchView.setVisibility(View.GONE);
        });

        // The search icon toggles the search row between visible and gone.
        searchIcon.setOnClickListener(view -> {
            if (parentSearchView.getVisibility() == View.VISIBLE) parentSearchView.setVisibility(View.GONE);
            else parentSearchView.setVisibility(View.VISIBLE);
        });

        btnClose.setOnClickListener(new OnOneClickListener() {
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

        headerBackView.setOnClickListener(v -> onBackPressed());

        // Only the keyboard's search action is handled. Returning false for other actions lets the
        // EditText apply its default behaviour.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyboardWasOpen = false;
                performSearch();
                return true;
            }
            return false;
        });

        initBranding();

        // Detects the soft keyboard by comparing the root view height with the visible frame.
        // Example: root 2000 px, frame from 0 to 1200 gives 800 px, which is above the 500 px
        // threshold, so the keyboard counts as open.
        treeObserver = () -> {
            // The listener can fire after onDestroyView has nulled parentView, so it returns early
            // then.
            if (parentView == null)
                return;

            Rect r = new Rect();
            parentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = parentView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight =  screenHeight - (r.bottom - r.top);
            int h = 500;

            // Each branch acts only on a change of keyboardIsOpen. This way the bottom toolbar and
            // search toolbar are toggled once per open or close, not on every layout.
            if (keypadHeight > h) {
                // keyboard is opened
                if (!keyboardIsOpen) {
                    shouldHideBottomToolbar(true);

                    // show search toolbar
                    searchToolbar.setVisibility(View.VISIBLE);

                    keyboardIsOpen = true;
                    keyboardWasOpen = true;
                }
            }
            else {
                // keyboard is closed
                if (keyboardIsOpen) {

                    searchToolbar.setVisibility(View.GONE);

                    shouldHideBottomToolbar(false);
                    keyboardIsOpen = false;
                    keyboardWasOpen = false;
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removes the layout listener when the view leaves the window, in addition to the removal
        // in onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        adapterTapType = new TapTypeMediaAdapter(activity, this);
        rvTapMedia.setHasFixedSize(false);
        rvTapMedia.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Spaces the horizontal tab strip: 12 dp on top of every tab, 12 dp left of the first and
        // 12 dp right of the last. With three tabs the middle one gets no side margin. A single
        // tab takes the first branch, so it only gets the left margin.
        rvTapMedia.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = Lib.converDpToPixel(activity, 12);
                outRect.top = space;
                outRect.bottom = 0;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = space;
                    outRect.right = 0;
                } else if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.left = 0;
                    outRect.right = space;
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                }
            }
        });

        // The tab strip is filled later by onGetMedias through setListMediaTaps.
        rvTapMedia.setAdapter(adapterTapType);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Tears down in an order where the layout listener and running requests are stopped before
        // the fields they use are set to null.
        super.onDestroyView();

        try {
            // The view may already be detached, where the attach-state listener has removed it, so
            // a failure here is only logged.
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        } catch (Exception e) {e.printStackTrace();}

        ((StartupActivity) activity).clearViewInRightMenu();

        // Stops any request still running, so its callbacks do not arrive after the views below
        // are released.
        if (serviceApiHelperMediasMessage != null) {
            serviceApiHelperMediasMessage.stopCall();
        }

        if (serviceApiHelperInviteMessage != null) {
            serviceApiHelperInviteMessage.stopCall();
        }

        // Drops references to data, adapters and views so the destroyed view hierarchy and parsed
        // JSON are no longer held by this fragment.
        mediasSelected = null;

        postWarning = null;
        creditPurchaseText = null;
        creditPurchaseGotoButtonText = null;
        creditPurchaseCloseButtonText = null;
        creditPurchaseOfficeMenuValue = null;
        creditPurchaseOfficeMenuSubActionValue = null;

        countriesList = null;
        languagesList = null;
        doNotPostApps = null;
        medias = null;
        mediasCountries = null;
        mediasLanguages = null;
        availableMediasCountries = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        titleForSendView = null;
        mediasDefaultCountryServer = null;
        mediasDefaultLanguageServer = null;
        selectedLanguage = null;
        selectedCountry = null;
        type = null;
        tapsCustomAdds = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;
        serviceApiHelperMediasMessage = null;
        serviceApiHelperInviteMessage = null;
        activity = null;
        adapterCountry = null;
        adapterLanguage = null;
        listener = null;
        drawableClose = null;
        etSearch = null;
        countryAndLanguageView = null;
        recyclerView = null;
        adapter = null;
        treeObserver = null;
        parentView = null;
        rvTapMedia = null;
        adapterTapType = null;
        mediaDetailsBottomSheet = null;
        layoutManager = null;
        swipeRefreshLayout = null;
        btnFilter = null;
        emptyView = null;
        searchToolbar = null;
        toolbarParentMultiShareView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume after view creation, unless updateList sees a changed
        // device locale. Even then it only marks the cache as stale for the next load.
        updateList(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other context types leave activity null, and every later use of the host goes through
        // this field.
        if (context instanceof FragmentActivity) activity = (FragmentActivity) context;
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        // initBranding also calls updateList(true), so a branding change reloads the media list.
        initBranding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resources configuration rather than newConfig. Both the night and day
        // values lead to handleDarkMode; an undefined mode does nothing.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
                break;

            default:
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // A back press is spent in a fixed order: first on a just-closed keyboard, then on
        // cancelling an active search. Only after that does it remove the fragment, and only when
        // this fragment is on top.
        if (keyboardWasOpen) keyboardWasOpen = false;
        else {
            if (isSearching) {
                cancelSearch();
            } else {
                if (FragmentUtil.amITop(activity, this)) {
                    FragmentUtil.remove(activity);
                }
            }
        }
    }
    //endregion

    // CALLBACKS
    //region Callbacks

    @Override
    public void onTapSelected(JSONObject tap) {

        // Uses the tapped tab's "Action" string. "media" selects type "1". Any action containing
        // "ADD" opens AddMediaFragment without reloading. Other actions keep only their digits, so
        // "tab7" becomes type "7".
        try {
            String action = tap.getString("Action");
            String tappedType = null;

            if (action.equals("media")) {
                tappedType = "1";
            } else if (action.contains("ADD")) {
                final AddMediaFragment fragment = AddMediaFragment.newInstance(tapsCustomAdds);
                fragment.setListener(this);
                FragmentUtil.add(activity, fragment, true);
            } else {
                tappedType = action.replaceAll("[^0-9]", "");
            }

            // An action with no digits leaves tappedType empty, so nothing is reloaded.
            if (tappedType != null && !tappedType.isEmpty()) {
                type = tappedType;
                onProgress();
                isSearching = true;
                // Saved choices are stored per type, so the country and language are chosen again
                // for the new type before requesting. isSearching makes the reply run
                // cancelSearch's refilter.
                getBestDefaultCountryAndLanguage();
                sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
            }

        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onUpdatedMedia(String type) {

        // Strips the value to its digits, as onTapSelected does for tab actions.
        String tappedType = type.replaceAll("[^0-9]", "");
        this.type = tappedType;

        // Clears every cached reply, not just this type's, so the request that follows cannot be
        // answered from stale cache.
        CacheHelper.getInstance(activity).deleteAll();

        // Reuses the current country and language codes and forces a server call without the cache
        // key.
        sendMessage(this.type, "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
    }

    @Override
    public void onMediaClicked(int pos, int subPos) {
        // pos is the row and subPos the media index within that row of filteredMediaList.
        validateMediaSelected(pos, subPos);
    }
    //endregion

    // CLASS METHODS
    //region Getters and setters

    public String getType() {
        // Falls back to the "type" argument only while the field is empty. Once a tab sets the
        // field, later calls return the tab's type.
        if (getArguments() != null && (type == null || type.isEmpty())) {
            type = getArguments().getString("type", "");
        }
        return type;
    }

    public String getTitle() {
        String title = "";
        if (getArguments() != null) title = getArguments().getString("title", "");

        // Removes hyphenated line breaks, so "Vid-\neos" becomes "Videos". The result is an empty
        // string when there are no arguments.
        return title.replaceAll("-\n", "");
    }

    private void onMediaSelectedAction(MediaItem media) {
        // The callback dispatches on the option chosen in the sheet. Only the SHARE and POST
        // handlers dismiss the sheet themselves.
        mediaDetailsBottomSheet = MediaDetailsBottomSheet.newInstance(activity, media, (media1, extras, option) -> {
            switch (option) {
                case VIEWED:
                    onViewed(media1);
                    break;
                case SHARE:
                    onShare(media1);
                    break;
                case POST:
                    onPost(media1);
                    break;
                case COPY:
                    onCopy(media1);
                    break;
                case DOWNLOAD:
                    onDownload(media1, extras);
                    break;
                default:
                    break;
            }
        });

        mediaDetailsBottomSheet.show();
    }

    private void onViewed(MediaItem item) {
        ((StartupActivity) activity).onViewed(item);
    }

    /**
     * Turns each selection into the templateId of the media at that row and position, in the order
     * the items were selected, and shares them in one call.
     */
    private void onMultiShare() {
        ArrayList<String> selectedTemplatesIds = new ArrayList<>();
        for (MediaSelection mediaSelection: mediasSelected) {
            // Indices are resolved against filteredMediaList, the list the selections were made
            // in.
            MediaItem item = filteredMediaList.get(mediaSelection.getRow()).mediasArray.get(mediaSelection.getPos());
            selectedTemplatesIds.add(item.templateId);
        }

        ((StartupActivity) activity).onShare(titleForSendView, selectedTemplatesIds, getMember(), showProspectConsent, shouldCloseWhenDone, listener, true, isHandDelivery, true);

        // Leaving multi-select mode afterwards clears the selection flags and the selection list.
        disableMultiSelectMode();
    }

    /**
     * In multi-select mode a tap toggles the item's selection flag and its entry in
     * mediasSelected. Otherwise it opens the details sheet for that item.
     */
    private void validateMediaSelected(int pos, int subPos) {
        MediaSelection mediaSelection = new MediaSelection(pos, subPos);
        MediaItem media = filteredMediaList.get(pos).mediasArray.get(subPos);

        if (multiSelect) {
            // The list uses MediaSelection equality, so a second tap on the same row and position
            // removes the earlier entry.
            if (mediasSelected.contains(mediaSelection)) {
                media.setSelected(false);
                mediasSelected.remove(mediaSelection);
            } else {
                media.setSelected(true);
                mediasSelected.add(mediaSelection);
            }

            // The adapter is told about the row and position so it can refresh that cell's
            // selected state.
            adapter.onMediaSelected(pos, subPos, multiSelect);

            // The share button is enabled only while at least one item is selected.
            if (mediasSelected.size() > 0) {
                btnMultiShare.setIsEnabled(true);
            } else {
                btnMultiShare.setIsEnabled(false);
            }

        } else {
            onMediaSelectedAction(media);
        }

    }

    /**
     * Entering multi-select starts from an empty selection. Flags from an earlier session were
     * cleared by disableMultiSelectMode.
     */
    private void enableMultiSelectMode() {
        multiSelect = true;
        toolbarParentMultiShareView.setVisibility(View.VISIBLE);
        btnMultiShare.setIsEnabled(false);
        mediasSelected.clear();
        adapter.setMultiselectMode(multiSelect);
    }

    /**
     * Items are unflagged through the selection list before the list is cleared. Clearing first
     * would leave their selected flags set.
     */
    private void disableMultiSelectMode() {
        multiSelect = false;
        toolbarParentMultiShareView.setVisibility(View.GONE);
        btnMultiShare.setIsEnabled(false);

        for (MediaSelection mediaSelection: mediasSelected) {
            MediaItem item = filteredMediaList.get(mediaSelection.getRow()).mediasArray.get(mediaSelection.getPos());
            // multiSelect is already false here, so every selected item is set back to unselected.
            item.setSelected(multiSelect);
            adapter.onMediaSelected(mediaSelection.getRow(), mediaSelection.getPos(), multiSelect);
        }

        mediasSelected.clear();
    }

    /**
     * Shares a single template; the multi-share path uses the list form of onShare.
     */
    private void onShare(MediaItem item) {
        mediaDetailsBottomSheet.dismiss();

        ((StartupActivity) activity).onShare(titleForSendView, item.templateId, getMember(), showProspectConsent, shouldCloseWhenDone, listener, true, isHandDelivery, true);
    }

    /**
     * Forwards the post restrictions and credit purchase texts read by parseMedias.
     */
    private void onPost(MediaItem item) {
        mediaDetailsBottomSheet.dismiss();
        ((StartupActivity) activity).onPost(item, doNotPostApps, creditPurchaseOfficeMenuValue, creditPurchaseText, creditPurchaseGotoButtonText, creditPurchaseCloseButtonText, creditPurchaseOfficeMenuSubActionValue, postWarning);
    }

    private void onCopy(MediaItem item) {
        ((StartupActivity) activity).onCopy(item);
    }

    private void onDownload(MediaItem item, MediaDownloadExtras extras) {
        ((StartupActivity) activity).onDownload(item, extras);
    }

    /**
     * A refresh gesture starts a forced reload only when no request is running. The swipe
     * indicator is stopped right away, and progress is shown by Lib.ShowProgress instead.
     */
    private void initPullRefresh() {
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!updateInProgress) {
                updateList(true);
            }

            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * The stored value per type has the form language-country. Example: stored "es-MX" with device
     * "en-US" overwrites the stored value, turns off the cache key and sets languageChanged. With
     * nothing stored, the device value is saved and no invalidation happens.
     */
    private void updateList(boolean forceRefresh) {
        String localLanguage = Globals.getStoredDeviceLanguageMedias(activity, getType());

        String currentDeviceLanguage = Lib.getLanguage() + "-" + Lib.getCountry();

        boolean useCache = true;

        if (localLanguage == null || localLanguage.isEmpty()) {
            Globals.setStoredDeviceLanMedias(activity, getType(), currentDeviceLanguage);
        }

        if (localLanguage != null && !localLanguage.equals(currentDeviceLanguage)) {
            // INVALIDATE CACHE
            Globals.setStoredDeviceLanMedias(activity, getType(), currentDeviceLanguage);
            useCache = false;
            languageChanged = true;
        }

        // Requests only on the first call after view creation or when forced. The server call is
        // not forced, and useCache decides whether the cache key is used.
        if (firstOnResume || forceRefresh) {
            firstOnResume = false;
            Lib.ShowProgress(activity);
            getDefaultCountryAndLanguage();
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, false, useCache);
        }
    }

    /**
     * Redraws the grid and switches both pickers to their dark-mode color filter when they exist.
     */
    private void handleDarkMode(){
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if(adapterCountry != null){
            adapterCountry.setEnableColorFilterDarkMode(true);
        }

        if(adapterLanguage != null){
            adapterLanguage.setEnableColorFilterDarkMode(true);
        }
    }
    //endregion

    // INITIALIZATION
    //region Initialization
    private void init(String type, boolean displayBackView, ArrayList<String> viewers, String title, String titleForSendView, MemberItem member, boolean shouldCloseWhenDone, String actionSample) {
        // Packs every factory parameter into the arguments Bundle. onCreateView, getType, getTitle
        // and getMember read them back from it.
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putStringArrayList("viewers", viewers);
        args.putString("title", title);
        args.putBoolean("isPresentation", false);
        args.putBoolean("showBackView", displayBackView);
        // member and actionSample are stored only when non-null, so their readers must cope with a
        // missing key.
        if (member != null) {
            args.putParcelable("member", member);
        }

        if (actionSample != null) {
            args.putString("actionSample", actionSample);
        }

        args.putBoolean("shouldCloseWhenDone", shouldCloseWhenDone);

        // An empty titleForSendView is not stored, which lets onCreateView use its localized
        // default.
        if (titleForSendView != null && !titleForSendView.isEmpty()) args.putString("titleForSendView", titleForSendView);

        setArguments(args);
        // Clears any parsed data so a new instance starts with no lists and with oneColumnGrid
        // set.
        initVars();
    }

    private void initVars() {
        mediaList = null;
        filteredMediaList = null;
        mediasCountries = null;
        mediasLanguages = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        oneColumnGrid = true;
    }
    //endregion

    // METHODS
    //region Class methods

    private MemberItem getMember() {
        // Returns null when there are no arguments or no "member" entry was stored.
        MemberItem member = null;
        if (getArguments() != null) {
            member = getArguments().getParcelable("member");
        }
        return member;
    }

    public void setListener(MediaGridViewListener listener) {
        this.listener = listener;
    }
    //endregion

    // REQUESTS
    //region Requests

    private void sendMessage(String type, String search, String countryId, String langId, boolean forceServerCall, boolean shouldCache) {
        // Thin wrapper; the search argument is always passed as an empty string by the callers
        // shown.
        getMedias(type, search, countryId, langId, forceServerCall, shouldCache);
    }

    private void getMedias(String type, String search, String countryId, String langId, boolean forceServerCall, boolean shouldCache) {
        // Set before enqueueing and cleared in each of the three callbacks, so pull-to-refresh
        // stays blocked until a reply or failure arrives.
        updateInProgress = true;
        // An empty or null type sends module -1. Otherwise the type string is parsed as an
        // integer.
        int module = -1;
        if (type != null && !type.isEmpty()) module = Integer.parseInt(type);
        RequestObject object = new RequestObject(MediasMessage.create(type, search, countryId, langId), Constants.MsgTypeMedias, module);
        serviceApiHelperMediasMessage = ServiceApiHelper.getInstance(activity);
        // shouldCache controls the cache key on the shared helper, and forceServerCall is handed
        // to enqueue with the request.
        serviceApiHelperMediasMessage.shouldUseCacheKey(shouldCache);
        serviceApiHelperMediasMessage.enqueue(object, forceServerCall, new ServiceApiHelper.CallBack<JSONObject>() {

            @Override
            public void onMsgReceive(JSONObject response) {
                // The reply is processed before the search is closed. cancelSearch can then
                // refilter the newly built list while isSearching is still set.
                onGetMedias(response);
                keyboardToolbarSearchCloseCB();
                updateInProgress = false;
            }

            @Override
            public void onMsgFailure(String errorMsg) {
                onFailure();
                updateInProgress = false;
            }

            @Override
            public void onHttpFailure() {
                onFailure();
                updateInProgress = false;
            }
        },true);
    }

    /**
     * Shows the error alert only while the app is visible. Otherwise it sets the inherited
     * pendingPop flag. Exceptions from the alert are swallowed.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both keyboard toolbar buttons reset keyboardWasOpen, so the next back press is not spent on
     * the keyboard.
     */
    private void keyboardToolbarSearchSearchCB() {
        keyboardWasOpen = false;
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        keyboardWasOpen = false;
        cancelSearch();
    }

    /**
     * Marks a search as active before filtering, so a later cancel knows to restore the full list.
     */
    private void performSearch() {
        isSearching = true;
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }

    /**
     * Clears the text and moves focus off the search field. Filtering with the now empty text
     * restores the full list, but only if a search had been active.
     */
    private void cancelSearch() {

        Lib.hideSoftKeyboard(activity, etSearch);
        etSearch.setText("");
        parentView.requestFocus();

        if (isSearching) {
            applyFilter();
        }

        isSearching = false;
    }

    /**
     * Upper-cases and trims the query and splits it on whitespace. A media matches when its title
     * contains any one of the words. Example: "cat dog" gives ["CAT","DOG"], so a title "Dog
     * tricks" is kept.
     */
    private void applyFilter() {
        try {
            String searchWord = etSearch.getText().toString().trim().toUpperCase();
            emptyView.setVisibility(View.GONE);
            String[] wordArray = searchWord.split("\\s+");

            // An empty query skips the matching and goes to the branch that restores every row.
            if (searchWord.length() > 0) {
                // Pull-to-refresh is disabled while a filter is shown and enabled again when the
                // query is empty.
                swipeRefreshLayout.setEnabled(false);
                // Rows are rebuilt through the MediasItem copy constructor, so the trimming below
                // works on new row objects rather than on those held in mediaList.
                filteredMediaList = new ArrayList<>();
                if (mediaList != null) {
                    for (MediasItem media : mediaList) {
                        filteredMediaList.add(new MediasItem(media));
                    }
                }

                for (MediasItem item : filteredMediaList) {
                    if (item.mediasArray != null) {
                        ArrayList<MediaItem> tempList = new ArrayList<>();
                        for (MediaItem media : item.mediasArray) {
                            boolean found = false;
                            for (String word : wordArray) {
                                if (media.title.toUpperCase().contains(word)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                tempList.add(new MediaItem(media));
                            }
                        }

                        // A row's media list is rewritten only when at least one item was dropped.
                        // Kept items go in as new MediaItem copies.
                        if (tempList.size() != item.mediasArray.size()) {
                            item.mediasArray.clear();
                            for (MediaItem media : tempList) {
                                item.mediasArray.add(new MediaItem(media));
                            }
                        }
                    }
                }

                // TO REMOVE FROM TOP LEVEL EMPTY SUBLEVELS
                for (MediasItem item : filteredMediaList) {
                    if (item.mediasArray == null) item.mediasArray = new ArrayList<>();
                    if (item.mediasArray.size() == 0){
                        if (item.mediaCategories == null) item.mediaCategories = new ArrayList<>();
                        item.mediaCategories.clear();
                    }
                }

                // Collected first and removed afterwards, because removing from filteredMediaList
                // inside its own for-each loop would break the iteration.
                ArrayList<MediasItem> tempList = new ArrayList<>();
                for (MediasItem item : filteredMediaList) {
                    if (item.mediaCategories.size() == 0 && item.mediasArray.size() == 0) {
                        tempList.add(item);
                    }
                }

                // REMOVE EMPTY OBJECTS
                filteredMediaList.removeAll(tempList);

                // TO POPULATE PARENT CATEGORY (MASTER)
                String addedMasterIds = "";
                for (MediasItem itemFather : mediaList) {
                    for (MediaCategoryItem parentCategory : itemFather.mediaCategories) {
                        if (parentCategory.masterCategoryId == 0) {
                            for (MediasItem item : filteredMediaList) {
                                // iterate over a copy, the parent category gets added to this list
                                for (MediaCategoryItem childCategory : new ArrayList<>(item.mediaCategories)) {
                                    if (childCategory.masterCategoryId > 0) {
                                        if (parentCategory.categoryId == childCategory.masterCategoryId) {
                                            if (!addedMasterIds.contains(childCategory.masterCategoryId + ",")) {
                                                item.mediaCategories.add(parentCategory);
                                                addedMasterIds += childCategory.masterCategoryId + ",";
                                            }
                                        }
                                    } else {
                                        // Categories without a master record "0," so the string
                                        // stays in step with every category seen.
                                        addedMasterIds += childCategory.masterCategoryId + ",";
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // An empty query refills the shown list with all rows from mediaList, the same
                // objects and not copies.
                swipeRefreshLayout.setEnabled(true);
                filteredMediaList.clear();
                filteredMediaList.addAll(mediaList);
            }

            // The adapter exists only after the first successful load, so an early filter just
            // updates the list field.
            if (adapter != null) adapter.setMediaList(filteredMediaList);

            // An empty result shows the empty-state card; it was hidden at the start of the
            // method.
            if (filteredMediaList.size() == 0) emptyView.setVisibility(View.VISIBLE);
        } catch (final Exception e) {
            e.printStackTrace();
            // Any exception during filtering shows an alert that sends the user home.
            onError();
        }
    }

    //----------------------------------------------------------------------------------------------
    // ON ERROR
    //----------------------------------------------------------------------------------------------
    private void onError() {
        // Both the OK button and dismissing the dialog call returnToHome.
        Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ((Dialog) v.getTag()).cancel();
                returnToHome();
            }
        }, (dialog1) -> returnToHome());

    }

    //----------------------------------------------------------------------------------------------
    // GET VALUE FROM TEMPLATES
    //----------------------------------------------------------------------------------------------
    private void getDefaultCountryAndLanguage() {
        // Picks codes for the first request from three cases: a changed device locale, a saved
        // per-type choice used while nothing is set yet, or the cached reply. When no reply is
        // cached, the device locale is used. A cached reply found in either cache branch is
        // displayed through onGetMedias.
        String savedCountry = Globals.getSelectedCountryByType(activity, getType());
        String savedLanguage = Globals.getSelectedLanguageByType(activity, getType());

        // With a changed locale the device country and language win, and the cache is not read.
        if (languageChanged) {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        } else if (savedCountry != null && savedLanguage != null && mediasDefaultCountry == null && mediasDefaultLanguage == null) {
            mediasDefaultCountry = savedCountry;
            mediasDefaultLanguage = savedLanguage;

            CacheHelper.getInstance(activity).getJsonFromCache(Integer.toString(Constants.MsgTypeMedias), getType(), response -> {
                if (response != null) onGetMedias(response);
            });
        } else {

            CacheHelper.getInstance(activity).getJsonFromCache(Integer.toString(Constants.MsgTypeMedias), getType(), response -> {
                if (response != null) onGetMedias(response);
                else {
                    mediasDefaultCountry = Lib.getCountry();
                    mediasDefaultLanguage = Lib.getLanguage();
                }
            });

        }
    }

    /**
     * Chooses the country and language codes in priority order, each checked against
     * availableMediasCountries when that is known. The server defaults come after the device and
     * saved choices, and US/en is the last resort. The result is stored in the fields and
     * persisted for this type.
     */
    private void getBestDefaultCountryAndLanguage() {
        try {
            String savedCountry = Globals.getSelectedCountryByType(activity, getType());
            String savedLanguage = Globals.getSelectedLanguageByType(activity, getType());

            if (availableMediasCountries != null) {
                // After a locale change, the device pair comes first and the saved pair second.
                // The flag is cleared so this happens once.
                if (languageChanged) {
                    languageChanged = false;

                    String countryId = Lib.getCountry();
                    String languageId = Lib.getLanguage();

                    // A pair is accepted only if the country is a key of availableMediasCountries
                    // and the language is in that country's array. Example: with {"MX":["es"]},
                    // MX/en is rejected and MX/es is accepted.
                    if (countryId.isEmpty() || languageId.isEmpty() || !isKeyInCountryList(countryId, availableMediasCountries) || !isKeyInLanguageListFromCountryList(languageId, availableMediasCountries.getJSONArray(countryId))) {
                        countryId = null;
                        languageId = null;
                    }

                    if (countryId == null && savedCountry != null && savedLanguage != null) {
                        if (!savedCountry.isEmpty() && !savedLanguage.isEmpty() && isKeyInCountryList(savedCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(savedLanguage, availableMediasCountries.getJSONArray(savedCountry))){
                            countryId = savedCountry;
                            languageId = savedLanguage;
                        }
                    }

                    savedCountry = countryId;
                    savedLanguage = languageId;
                } else {
                    // Without a locale change, the saved pair comes first. If it is not offered,
                    // the device pair is tried next.
                    if (savedCountry == null || savedLanguage == null || savedCountry.isEmpty() || savedLanguage.isEmpty() || !isKeyInCountryList(savedCountry, availableMediasCountries) || !isKeyInLanguageListFromCountryList(savedLanguage, availableMediasCountries.getJSONArray(savedCountry))){
                        savedCountry = null;
                        savedLanguage = null;
                    }

                    String deviceCountry = Lib.getCountry();
                    String deviceLanguage = Lib.getLanguage();

                    if (savedCountry == null && !deviceCountry.isEmpty() && !deviceLanguage.isEmpty()) {
                        if (isKeyInCountryList(deviceCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(deviceLanguage, availableMediasCountries.getJSONArray(deviceCountry))){
                            savedCountry = Lib.getCountry();
                            savedLanguage = Lib.getLanguage();
                        }
                    }
                }

                // The reply's own defaults are used only when neither the saved nor the device
                // pair was accepted, and only if they are offered too.
                if (savedCountry == null && mediasDefaultCountryServer != null && mediasDefaultLanguageServer != null) {
                    if (!mediasDefaultCountryServer.isEmpty() && !mediasDefaultLanguageServer.isEmpty()) {
                        if (isKeyInCountryList(mediasDefaultCountryServer, availableMediasCountries) && isKeyInLanguageListFromCountryList(mediasDefaultLanguageServer, availableMediasCountries.getJSONArray(mediasDefaultCountryServer))) {
                            savedCountry = mediasDefaultCountryServer;
                            savedLanguage = mediasDefaultLanguageServer;
                        }
                    }
                }

            } else {
                // Before any reply has listed the available countries, a non-empty saved pair is
                // kept without checking it.
                if (savedCountry.isEmpty() || savedLanguage.isEmpty()) {
                    savedCountry = null;
                    savedLanguage = null;
                }
            }

            // The final fallback, also used when a retry ends in onGetMedias setting
            // requestedWithDefaultCountryAndLanguage.
            if (savedCountry == null && savedLanguage == null) {
                savedCountry = "US";
                savedLanguage = "en";
            }

            mediasDefaultCountry = savedCountry;
            mediasDefaultLanguage = savedLanguage;

            // Persisting here means the next updateList or tab switch for this type starts from
            // the chosen pair.
            saveDefaultCountryAndLanguage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the pair under both the regular and the "Home" per-type keys of Globals.
     */
    private void saveDefaultCountryAndLanguage() {
        Globals.setSelectedCountryByType(activity, getType(), mediasDefaultCountry);
        Globals.setSelectedLanguageByType(activity, getType(), mediasDefaultLanguage);

        Globals.setSelectedCountryByTypeHome(activity, getType(), mediasDefaultCountry);
        Globals.setSelectedLanguageByTypeHome(activity, getType(), mediasDefaultLanguage);
    }

    //endregion

    // JSON PARSING
    //region Parse JSON

    private void parseMedias(JSONObject response) {

        try {

            // Both lists start empty on every parse. A parse that throws ends with
            // filteredMediaList set to null.
            filteredMediaList = new ArrayList<>();
            mediaList = new ArrayList<>();

            // The optional sharing method order is stored globally for other screens.
            if (response.has("SHARED_METHOD_SEQUENCE")) {
                JSONArray sequenceArray = response.getJSONArray("SHARED_METHOD_SEQUENCE");
                Globals.setMethodsSequence(sequenceArray);
            }

            // The reply must contain a "Medias" object. Without it getJSONObject throws, and the
            // outer catch abandons the rest of the parse.
            JSONObject object = response.getJSONObject("Medias");

            if (response.has("SHOW_PROSPECT_CONSENT")) {
                int showConsentSetting = response.getInt("SHOW_PROSPECT_CONSENT");

                showProspectConsent = (showConsentSetting == 1);
            } else {
                showProspectConsent = false;
            }

            // Only the exact string "1" turns continuous video looping on; the flag is global.
            if (response.has("VideoContinuousLoop") && response.getString("VideoContinuousLoop").equals("1")) {
                Globals.continuousLoop = true;
            } else {
                Globals.continuousLoop = false;
            }

            // A missing inner "Medias" object leaves medias null. onGetMedias then treats the
            // reply as having no content for the chosen pair.
            try {
                this.medias = object.getJSONObject("Medias");
            } catch (JSONException e) {
                this.medias = null;
            }

            // The available countries are cached in the global map under this type and in
            // SharedPreferences under a type-suffixed key. The list of cached types is saved as
            // JSON through Gson, so several types can be restored later.
            if (object.has("MediasCountries") && object.get("MediasCountries") instanceof JSONObject) {
                availableMediasCountries = object.getJSONObject("MediasCountries");
                if (Globals.mediasCountries == null) {
                    Globals.mediasCountries = new HashMap<>();
                }
                if (Globals.viewTypesList == null)
                {
                    Globals.viewTypesList = new ArrayList<>();
                }
                Globals.mediasCountries.put(getType(), availableMediasCountries);
                if(!Globals.viewTypesList.contains(getType())) {
                    Globals.viewTypesList.add(getType());
                }
                SharedPreferences.Editor editor = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                editor.putString("SharedPreferencesMediasCountries_" + getType(), availableMediasCountries.toString());
                Gson gson = new Gson();
                String viewTypesListJson = gson.toJson(Globals.viewTypesList);
                editor.putString("SharedPreferencesMediasCountriesList", viewTypesListJson);
                editor.apply();
            }

            if (object.has("Countries")) {
                this.mediasCountries = object.getJSONObject("Countries");
            }
            if (object.has("Languages")) {
                this.mediasLanguages = object.getJSONArray("Languages");
            }
            if (object.has("DefaultCountry")) {
                mediasDefaultCountryServer = object.getString("DefaultCountry");
            }
            if (object.has("DefaultLanguage")) {
                mediasDefaultLanguageServer = object.getString("DefaultLanguage");
            }

            // The previous list is replaced only when the reply carries the key; otherwise the old
            // values remain.
            if (object.has("DontPostToApps")) {
                JSONArray array = object.getJSONArray("DontPostToApps");
                this.doNotPostApps = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String value = array.getString(i);
                    doNotPostApps.add(value);
                }
            }

            if (object.has("PostWarning")) {
                postWarning = object.getString("PostWarning");
            }

            if (object.has("CreditPurchaseText")) {
                creditPurchaseText = object.getString("CreditPurchaseText");
            }

            if (object.has("CreditPurchaseGotoButtonText")) {
                creditPurchaseGotoButtonText = object.getString("CreditPurchaseGotoButtonText");
            }

            if (object.has("CreditPurchaseCloseButtonText")) {
                creditPurchaseCloseButtonText = object.getString("CreditPurchaseCloseButtonText");
            }

            if (object.has("CreditPurchaseOfficeMenuValue")) {
                creditPurchaseOfficeMenuValue = object.getString("CreditPurchaseOfficeMenuValue");
            }

            if (object.has("CreditPurchaseOfficeMenuSubactionValue")) {
                creditPurchaseOfficeMenuSubActionValue = object.getString("CreditPurchaseOfficeMenuSubactionValue");
            }

            // Read from the top-level reply, not the inner Medias object. A missing key restores
            // the default of 1.
            if (response.has("MultishareEnabled")) {
                isMultiShareEnabled = response.getInt("MultishareEnabled");
            } else {
                isMultiShareEnabled = 1;
            }

            // The optional CellCache value sets the grid cell cache size; a missing or invalid
            // value is ignored.
            try {
                int cellCache = object.getInt("CellCache");
                Globals.setMediaGridCellCacheSize(activity, cellCache);
            } catch (Exception e) {e.printStackTrace();}

        } catch (Exception e) {
            filteredMediaList = null;
            e.printStackTrace();
        }

    }

    private void onGetMedias(JSONObject response) {
        try {

            // Parsing runs first so availableMediasCountries is current when the best country and
            // language are chosen against it.
            parseMedias(response);
            getBestDefaultCountryAndLanguage();
            try {

                // Getting the names of all available countries
                countriesList = getCountryNameList();
                countriesList.remove("");
                countriesList.remove(" ");


                // Converts the chosen codes into display names. An unknown country code yields an
                // empty name.
                if (mediasDefaultCountry != null) {
                    selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
                    tempSelectedCountry = selectedCountry;
                    languagesList = getLanguageNameList(mediasDefaultCountry);
                }

                if (mediasDefaultLanguage != null) {
                    selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
                    tempSelectedLanguage = selectedLanguage;
                }

                ((TextView)countryAndLanguageView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
                ((TextView)countryAndLanguageView.findViewById(R.id.tv_language_label)).setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                ArrayList<JSONObject> adds = new ArrayList<>();
                // Builds the tab strip from MediaTabs. The tab whose Action equals
                // MediaTabsCurrentAction is marked Checked. Tabs whose Action contains "ADD" are
                // kept only when MediaTabsCanAddCustom is above 0.
                if (response.has("MediaTabs") && !response.isNull("MediaTabs") && response.get("MediaTabs") instanceof JSONArray) {
                    JSONArray requestArray = response.getJSONArray("MediaTabs");

                    // getString throws when MediaTabsCurrentAction is missing. Control then jumps
                    // to the inner catch, skipping the tab, picker and multi-select setup below.
                    final String currentAction = response.getString("MediaTabsCurrentAction");

                    Integer canAddCustom = 0;
                    if (response.has("MediaTabsCanAddCustom")) {
                        canAddCustom = response.getInt("MediaTabsCanAddCustom");
                    }

                    for (int i = 0; i < requestArray.length(); ++i) {
                        JSONObject object = requestArray.getJSONObject(i);

                        object.put("Checked", currentAction.equals(object.getString("Action")));

                        if (!object.getString("Action").contains("ADD")) {
                            adds.add(object);
                        }
                        else if (canAddCustom > 0) {
                            adds.add(object);
                        }
                    }
                }

                if (response.has("MediaTabsCustom") && !response.isNull("MediaTabsCustom")) {
                    tapsCustomAdds = null;
                    tapsCustomAdds = response.getJSONArray("MediaTabsCustom");
                }

                // Orders tabs by their "Sequence" as numbers, so "9" sorts before "10". A pair
                // where either value is missing or not numeric compares as equal.
                Collections.sort(adds, new Comparator<JSONObject>() {
                    private static final String KEY_NAME = "Sequence";


                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int valB;
                        int valA;
                        try {
                            valA = Integer.parseInt(a.getString(KEY_NAME));
                            valB = Integer.parseInt(b.getString(KEY_NAME));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }

                        return valA - valB;
                    }
                });

                // The tab strip is hidden when no tab survived the filtering.
                adapterTapType.setListMediaTaps(adds);
                rvTapMedia.setVisibility(View.VISIBLE);

                if (adds.size() == 0) {
                    rvTapMedia.setVisibility(View.GONE);
                }

                // The country picker is created once, and only when there is more than one country
                // to choose from.
                if (adapterCountry == null) {

                    if (countriesList != null && countriesList.size() > 1) {
                        RecyclerView rvCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);
                        DividerItemDecoration decoration = new DividerItemDecoration(activity, RecyclerView.VERTICAL);
                        Drawable myDivider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
                        if (myDivider != null) {
                            decoration.setDrawable(myDivider);
                        }

                        rvCountry.setHasFixedSize(true);
                        rvCountry.setLayoutManager(new LinearLayoutManager(activity));

                        // indexOf gives -1 when the applied country name is not in the list.
                        int index = countriesList.indexOf(selectedCountry);
                        adapterCountry = new SelectableListLanguajeCountryAdapter(countriesList, null, null, index);
                        adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                        adapterCountry.setAllCaps(true);
                        adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 12));
                        // On a country tap, the name is mapped back to a code, falling back to the
                        // name itself. The language list is rebuilt for that country, and the
                        // pending language is kept if offered. Otherwise it is matched by treating
                        // it as a code, and if that fails the first language is used.
                        adapterCountry.setListener((position, id) -> {
                            try {
                                tempSelectedCountry = countriesList.get(position);

                                TextView selectedCountryText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                                TextView selectedLanguageText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

                                String key = null;

                                if (mediasCountries != null) {
                                    key = messageTemplateValueToKey(mediasCountries, tempSelectedCountry);
                                }

                                if ((key == null || key.isEmpty()) && !tempSelectedCountry.isEmpty()) {
                                    key = tempSelectedCountry;
                                }

                                if (key != null && !key.isEmpty()) {
                                    languagesList = getLanguageNameList(key);
                                    if (languagesList.size() > 0) {
                                        String lang;
                                        if (languagesList.contains(tempSelectedLanguage)) {
                                            lang = tempSelectedLanguage;
                                        } else {
                                            // tempSelectedLanguage is a display name here.
                                            // languageTemplateKeyToValue returns it unchanged when
                                            // no code matches, which then fails the contains
                                            // check.
                                            lang = languageTemplateKeyToValue(mediasLanguages, tempSelectedLanguage);
                                            if (!languagesList.contains(lang)) {
                                                if (languagesList.size() > 0) {
                                                    lang = languagesList.get(0);
                                                } else {
                                                    lang = "";
                                                }
                                            }
                                        }

                                        tempSelectedLanguage = lang;
                                        int langPos = languagesList.indexOf(lang);
                                        if (adapterLanguage != null) {
                                            adapterLanguage.setItems(languagesList, null, null);
                                            adapterLanguage.setSelectedPos(langPos);
                                            LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                            if (languagesList.size() > 1) {
                                                langContainer.setVisibility(View.VISIBLE);
                                            } else {
                                                langContainer.setVisibility(View.GONE);
                                            }

                                        } else {
                                            createLanguageAdapter();
                                        }

                                        if (tempSelectedCountry != null) {
                                            selectedCountryText.setText(tempSelectedCountry);
                                        }

                                        if (tempSelectedLanguage != null) {
                                            selectedLanguageText.setText(tempSelectedLanguage);
                                        }

                                        adapterCountry.setSelectedPos(position);
                                        LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                        if (languagesList.size() > 1) {
                                            langContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            langContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                                        langContainer.setVisibility(View.GONE);
                                    }
                                }

                                // Simulating a header click toggles the expand flag, which
                                // collapses the country list after a choice.
                                RelativeLayout rlCountry = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_country);
                                rlCountry.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        rvCountry.addItemDecoration(decoration);
                        rvCountry.setAdapter(adapterCountry);
                    }
                } else {
                    // On later replies the existing picker is refilled. It is emptied when at most
                    // one country remains.
                    if (countriesList != null && countriesList.size() > 1) {
                        adapterCountry.setItems(countriesList, null, null);
                        int index = countriesList.indexOf(selectedCountry);
                        adapterCountry.setSelectedPos(index);
                    } else {
                        if (adapterCountry != null) {
                            adapterCountry.setItems(new ArrayList<>(), null, null);
                        }
                    }
                }

                // Runs on every reply so the language picker follows the newly computed
                // languagesList.
                createLanguageAdapter();

                if (isMultiShareEnabled != 1) {
                    btnMultiSelect.setVisibility(View.GONE);
                } else {
                    btnMultiSelect.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the picker setup above threw, so the panel always gets its current
            // names and visibility.
            showOrHideSpinner();

            // Content is shown only when medias has an entry for the chosen country and the chosen
            // language. Other screens are then told through the local broadcast
            // "MSG_CONTENT_CHANGED".
            if (this.medias != null && availableMediasCountries != null) {
                if (this.medias.has(mediasDefaultCountry) && this.medias.getJSONObject(mediasDefaultCountry).has(mediasDefaultLanguage)) {
                    populateMedias(this.medias);
                    initMediaGridAdapter();
                    onReady();
                    Lib.RemoveProgress();

                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(activity);
                    Intent iFinished = new Intent("MSG_CONTENT_CHANGED");
                    bm.sendBroadcast(iFinished);
                } else {
                    // A miss triggers another forced request with a freshly chosen pair. Once that
                    // pair was US/en, the next miss ends in the empty view without an alert.
                    if (requestedWithDefaultCountryAndLanguage) {
                        onFailedGetMediaList(false);
                    } else {
                        getBestDefaultCountryAndLanguage();

                        if (mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) {
                            requestedWithDefaultCountryAndLanguage = true;
                        }

                        sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
                    }
                }
            } else {
                if (requestedWithDefaultCountryAndLanguage) {
                    onFailedGetMediaList(false);
                } else {
                    getBestDefaultCountryAndLanguage();

                    if (mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) {
                        requestedWithDefaultCountryAndLanguage = true;
                    }

                    sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
                }
            }

        } catch (Exception e ) {
            e.printStackTrace();
            filteredMediaList = null;
            // An exception anywhere in handling the reply shows the empty view with a
            // content-not-available alert.
            onFailedGetMediaList(true);
        }
    }

    private void onFailedGetMediaList(boolean showAlert) {
        try {
            // onReady and RemoveProgress end the loading state so the empty card is visible.
            onReady();
            emptyView.setVisibility(View.VISIBLE);
            if (showAlert) {
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }

            Lib.RemoveProgress();
        } catch (Exception e) {

        }
    }

    /**
     * Creates the language picker once, when there is more than one language. Later calls refill
     * it and select the pending language, or hide the language section when no languages are left.
     */
    private void createLanguageAdapter() {
        try {

            if (adapterLanguage == null && languagesList != null && languagesList.size() > 1) {
                RecyclerView rvLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);
                rvLanguage.setHasFixedSize(true);
                rvLanguage.setLayoutManager(new LinearLayoutManager(activity));

                // The initial selection uses the applied language name; later refills use the
                // pending one.
                int indexLang = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListLanguajeCountryAdapter(languagesList, null, null, indexLang);
                adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                adapterLanguage.setAllCaps(true);
                adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A language tap only changes the pending choice and the header texts. Nothing is
                // requested until the menu's positive action.
                adapterLanguage.setListener((position, id) -> {
                    try {
                        adapterLanguage.setSelectedPos(position);
                        tempSelectedLanguage = languagesList.get(position);

                        TextView selectedCountryText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView selectedLanguageText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);
                        if (tempSelectedCountry != null) {
                            selectedCountryText.setText(tempSelectedCountry);
                        }

                        if (tempSelectedLanguage != null) {
                            selectedLanguageText.setText(tempSelectedLanguage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    RelativeLayout rlLanguage = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_language);
                    rlLanguage.performClick();
                });
                rvLanguage.setAdapter(adapterLanguage);

                LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                langContainer.setVisibility(View.VISIBLE);


            } else {
                // An existing picker with at least one language shows its section even with a
                // single entry. showOrHideSpinner and the country handler decide visibility by
                // size afterwards.
                if (adapterLanguage != null && languagesList != null && languagesList.size() > 0) {
                    adapterLanguage.setItems(languagesList, null, null);
                    int index = languagesList.indexOf(tempSelectedLanguage);
                    adapterLanguage.setSelectedPos(index);

                    LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                    langContainer.setVisibility(View.VISIBLE);


                } else {
                    LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                    langContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new adapter over filteredMediaList on every successful load, with a vertical layout
     * manager.
     */
    private void initMediaGridAdapter() {

        adapter = new MediaGridAdapter(activity, filteredMediaList, oneColumnGrid, this);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        layoutManager.setMeasurementCacheEnabled(false);

        recyclerView.setLayoutManager(layoutManager);

        /*
         * Adding Adapter
         */
        recyclerView.setAdapter(adapter);

        // Clears the search field. If a search was active it refilters the freshly loaded rows,
        // which ends search mode.
        cancelSearch();
    }
    //endregion

    // Methods
    //region Methods

    private void populateMedias(JSONObject mediasObject) {


        /* ***************************************************************************************************
         *
         *  CREATE MEDIALIST ITEMS   (MediasItem  )
         *
         * ***************************************************************************************************
         */

        if (mediasObject != null) {

            // Reads medias[country][language], where each key is a top category holding a
            // "Category" object and a "Medias" object. Entries that have their own "Medias" array
            // are subcategories and each become a row. Plain media entries are grouped into one
            // row.
            Gson gson = new Gson();
            filteredMediaList.clear();
            oneColumnGrid = true;

            // MAIN MEDIAS LOOP
            /*  ***************************************************************************************************
             *
             *  LOOP MEDIA TOP LEVEL CATEGORY  (MediasItem  )
             *
             * ***************************************************************************************************
             */
            try {
                // Falls back to the empty-string key when the chosen country or language is absent
                // from the object.
                JSONObject countryId = mediasObject.has(mediasDefaultCountry) ? mediasObject.getJSONObject(mediasDefaultCountry) : mediasObject.getJSONObject("");
                JSONObject mediasObjectLang = countryId.has(mediasDefaultLanguage) ? countryId.getJSONObject(mediasDefaultLanguage) : countryId.getJSONObject("");

                // More than one top category, or more than one entry in any category, ends the
                // single-row layout.
                if (mediasObjectLang.length() > 1) oneColumnGrid = false;
                Iterator<String> iter = mediasObjectLang.keys();
                while (iter.hasNext()) {

                    String key = iter.next();
                    JSONObject parentCategory = mediasObjectLang.getJSONObject(key);
                    MediaCategoryItem category = null;
                    try {
                        // TOP PARENT CATEGORY
                        category = gson.fromJson(parentCategory.getJSONObject("Category").toString(), MediaCategoryItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject subCategories = parentCategory.getJSONObject("Medias");
                    if (subCategories.length() > 1) oneColumnGrid = false;

                    /*  ***************************************************************************************************
                     *
                     * LOOP SUB-LEVEL CATEGORY     (mediaCategories   )
                     *
                     *  ***************************************************************************************************
                     */

                    MediasItem mediasItem = null;
                    Iterator<String> iterSub = subCategories.keys();
                    int subIndex = 0;
                    while (iterSub.hasNext()) {

                        String subCategoryKey = iterSub.next();
                        JSONObject subCategory = subCategories.getJSONObject(subCategoryKey);

                        if (subCategory.has("Medias")) {

                            /*  ***************************************************************************************************
                             *
                             * ADD MASTER CATEGORIES AND CHILDREN CATEGORIES (mediaCategories )
                             *
                             *  ***************************************************************************************************
                             */
                            mediasItem = new MediasItem();
                            filteredMediaList.add(mediasItem);

                            try {
                                // CHILD CATEGORY
                                MediaCategoryItem childCategory = gson.fromJson(subCategory.getJSONObject("Category").toString(), MediaCategoryItem.class);
                                // The parent category is prepended only to the first subcategory
                                // row. It is then set to null so later rows of the same parent
                                // carry only their own category.
                                if (mediasItem.mediaCategories == null) {
                                    mediasItem.mediaCategories = new ArrayList<>();

                                    if (category != null) {
                                        mediasItem.mediaCategories.add(category);
                                        category = null;
                                    }
                                }
                                mediasItem.mediaCategories.add(childCategory);
                            } catch (JSONException e) {
                                // A subcategory without a readable Category object still gets a
                                // category list, holding the parent when it has not been used yet.
                                if (mediasItem.mediaCategories == null) {
                                    mediasItem.mediaCategories = new ArrayList<>();

                                    if (category != null) {
                                        mediasItem.mediaCategories.add(category);
                                        category = null;
                                    }
                                }
                            }

                            /*  ***************************************************************************************************
                             *
                             * ADD MEDIAS TO CHILD-LEVEL CATEGORY   (MediasItem.mediasArray   )
                             *
                             *  ***************************************************************************************************
                             */

                            JSONArray medias = subCategory.getJSONArray("Medias");
                            for (int i = 0; i < medias.length(); i++) {
                                JSONObject mediaObject = medias.getJSONObject(i);

                                MediaItem media = gson.fromJson(mediaObject.toString(), MediaItem.class);
                                if (mediasItem.mediasArray == null) mediasItem.mediasArray = new ArrayList<>();
                                mediasItem.mediasArray.add(media);
                            }


                        } else {

                            /*  ***************************************************************************************************
                             *
                             * ADD TOP-LEAVEL CATEGORIES AND MEDIAS (mediaCategories  AND MediasItem.mediasArray   )
                             *
                             *  ***************************************************************************************************
                             */

                            if (subIndex == 0) {
                                mediasItem = new MediasItem();
                                filteredMediaList.add(mediasItem);

                                if (category != null) {
                                    mediasItem.mediaCategories = new ArrayList<>();
                                    mediasItem.mediaCategories.add(category);
                                }
                            }

                            MediaItem media = gson.fromJson(subCategory.toString(), MediaItem.class);
                            if (mediasItem.mediasArray == null) mediasItem.mediasArray = new ArrayList<>();
                            mediasItem.mediasArray.add(media);
                        }

                        subIndex++;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A single row is split into one row per media so each shows separately. Example: one
            // category with three media gives three rows, and only the first carries the category.
            if (oneColumnGrid) {
                if (filteredMediaList != null && filteredMediaList.size() == 1) {
                    ArrayList<MediasItem> mediasItemHorizontal = new ArrayList<>();

                    // Exctract medias items and add as separate Items
                    MediasItem groupedItem = filteredMediaList.get(0);
                    // Media within the row are ordered by MediaItem's natural ordering before
                    // being split.
                    Collections.sort(groupedItem.mediasArray);
                    if (groupedItem.mediasArray != null && groupedItem.mediasArray.size() > 0) {
                        for (MediaItem mediaItem : groupedItem.mediasArray) {
                            MediasItem newItem = new MediasItem();
                            newItem.mediasArray = new ArrayList<>();
                            newItem.mediasArray.add(mediaItem);
                            newItem.mediaCategories = new ArrayList<>();
                            mediasItemHorizontal.add(newItem);
                        }
                    }

                    // Add unique category to first item
                    mediasItemHorizontal.get(0).mediaCategories.addAll(groupedItem.mediaCategories);

                    filteredMediaList = mediasItemHorizontal;
                }

                layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setMeasurementCacheEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
            }

            // Each row's media are sorted. mediaList then holds the same row objects as
            // filteredMediaList, as the unfiltered source for applyFilter.
            sortMediaList();
            mediaList = new ArrayList<>();
            mediaList.addAll(filteredMediaList);
        }

    }

    /**
     * Rows without a media list are skipped.
     */
    private void sortMediaList() {
        for (MediasItem mediasItem: filteredMediaList) {
            if (mediasItem.mediasArray != null) Collections.sort(mediasItem.mediasArray);
        }
    }

    private void showOrHideSpinner() {
        // A section counts as shown only when it has more than one entry. The filter button is
        // hidden when neither section qualifies.
        boolean isCountryShown = (countriesList != null && countriesList.size() > 1);
        boolean isLanguageShown = (languagesList != null && languagesList.size() > 1);

        // REFERENCE VIEWS
        final LinearLayout llCountry = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_country);
        final LinearLayout llLanguage = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

        final RelativeLayout rlSelectedCountry = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_country);
        final RelativeLayout rlSelectedLanguage = (RelativeLayout) countryAndLanguageView.findViewById(R.id.rl_selected_language);

        final View ivSelectedCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        final View ivSelectedLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        RecyclerView rvCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);
        // Both option lists start collapsed, and each header click expands or collapses its list.
        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        TextView tvSelectedCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvSelectedLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

        tvSelectedCountry.setTextColor(Branding.clientColor);
        tvSelectedLanguage.setTextColor(Branding.clientColor);

        // GET DEFAULT COUNTRY AND LANGUAGE
        if (mediasDefaultCountry != null) {
            // Refreshes the applied names from the current codes so the headers match what was
            // requested.
            selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
            tvSelectedCountry.setText(selectedCountry);

        }

        if (mediasDefaultLanguage != null) {
            selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
            tvSelectedLanguage.setText(selectedLanguage);
        }

        // The header toggles its list only when its picker exists, which requires more than one
        // entry.
        rlSelectedCountry.setOnClickListener(view -> {
            if (adapterCountry != null) {
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded) {
                    animateExpand(ivSelectedCountry);
                } else {
                    animateCollapse(ivSelectedCountry);
                }

                rvCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE: View.GONE);
                rvCountry.scheduleLayoutAnimation();
                rvCountry.invalidate();
            }
        });

        rlSelectedLanguage.setOnClickListener(view -> {
            if (adapterLanguage != null) {
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                if (isSelectedLanguageListExpanded) {
                    animateExpand(ivSelectedLanguage);
                } else {
                    animateCollapse(ivSelectedLanguage);
                }

                rvLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE: View.GONE);
                rvLanguage.scheduleLayoutAnimation();
                rvLanguage.invalidate();
            }
        });

        // REMOVE OR SHOW BUTTONS TO SHOW LIST
        if (!isCountryShown && !isLanguageShown) {
            btnFilter.setVisibility(View.GONE);
        } else if (!isLanguageShown) {
            btnFilter.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.GONE);
        } else if (!isCountryShown) {
            btnFilter.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.GONE);
        } else {
            btnFilter.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.VISIBLE);
        }
    }

    // COUNTRY AND LANGUAGE MESSAGES
    private void openCountryLanguageMenu() {
        // Discards pending choices that were never applied. The picker is reset to the applied
        // country and language before the panel opens.
        if (adapterCountry != null) {
            try {
                if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {
                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;

                    TextView selectedCountryText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView selectedLanguageText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);
                    if (selectedCountry != null) {
                        selectedCountryText.setText(selectedCountry);
                    }

                    if (selectedLanguage != null) {
                        selectedLanguageText.setText(selectedLanguage);
                    }

                    int index = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(index);

                    String countryKey = messageTemplateValueToKey(mediasCountries, selectedCountry);
                    // When the country name has no code in mediasCountries, the name itself is
                    // used as the key into availableMediasCountries.
                    if ((countryKey == null || countryKey.isEmpty()) && !selectedCountry.isEmpty()) {
                        countryKey = selectedCountry;
                    }

                    if (countryKey != null) {
                        languagesList = getLanguageNameList(countryKey);
                        if (languagesList.size() > 0) {
                            if (adapterLanguage != null) {
                                int langIndex = languagesList.indexOf(selectedLanguage);

                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(langIndex);
                                LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);

                                if (languagesList.size() > 1) {
                                    langContainer.setVisibility(View.VISIBLE);
                                } else {
                                    langContainer.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            LinearLayout langContainer = (LinearLayout) countryAndLanguageView.findViewById(R.id.ll_language);
                            langContainer.setVisibility(View.GONE);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Right menu
        View.OnClickListener positiveListener = v -> {
            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };

        View.OnClickListener negativeListener = v -> {
            closeCountryLanguageMenu();
        };

        StartupActivity mainActivity = (StartupActivity) activity;
        mainActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        mainActivity.setViewInRightMenu(countryAndLanguageView, positiveListener, negativeListener, true);
        mainActivity.openRightMenu();

        // The keyboard is hidden and its flag cleared, so the panel is not covered and back is not
        // spent on the keyboard.
        Lib.hideSoftKeyboard(activity, etSearch);
        keyboardWasOpen = false;
    }

    /**
     * Collapses both lists and rotates both arrows back so the panel reopens in its closed state.
     */
    private void closeCountryLanguageMenu() {
        StartupActivity mainActivity = (StartupActivity) activity;
        mainActivity.closeRightMenu();

        RecyclerView rvCountry = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = (RecyclerView) countryAndLanguageView.findViewById(R.id.rv_language);

        View ivSelectedCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View ivSelectedLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);
        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(ivSelectedLanguage);
        animateCollapse(ivSelectedCountry);
    }

    private void applySelectedCountryAndLanguage() {
        // Acts only when the pending country or language differs from the applied one. The names
        // are turned into codes, the pair is persisted, and a forced request is made for it.
        if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {

            TextView selectedCountryText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView selectedLanguageText = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;

            if (mediasCountries != null) {
                // An unknown country name falls back to the name itself as the code, as in the
                // pickers.
                mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, selectedCountry);
                if ((mediasDefaultCountry == null || mediasDefaultCountry.isEmpty()) && !selectedCountry.isEmpty()) {
                    mediasDefaultCountry = selectedCountry;
                }
            }

            if (mediasLanguages != null) {
                // languageTemplateValueToKey returns the name unchanged when no language matches
                // it.
                mediasDefaultLanguage = languageTemplateValueToKey(mediasLanguages, selectedLanguage);
            }

            saveDefaultCountryAndLanguage();

            if (selectedCountry != null) {
                selectedCountryText.setText(selectedCountry);
            }

            if (selectedLanguage != null) {
                selectedLanguageText.setText(selectedLanguage);
            }

            // Marking a search as active makes the reply close and refilter through cancelSearch.
            isSearching = true;
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true, false);
        }
    }

    /**
     * Finds the object whose "language" equals the code and returns its name, preferring "Local",
     * then "text", then "English". Example: {"language":"es","Local":"Español"} turns "es" into
     * "Español". An unmatched code is returned unchanged.
     */
    private String languageTemplateKeyToValue(JSONArray lang, String key) {
        String value = key;
        if (lang != null) {
            for (int i = 0; i < lang.length(); i++){
                try {
                    JSONObject object = lang.getJSONObject(i);
                    if (object.has("language") && object.getString("language").equals(key)) {
                        if (object.has("Local")) {
                            value = object.getString("Local");
                        } else if (object.has("text")) {
                            value = object.getString("text");
                        } else {
                            value = object.getString("English");
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Looks up a code's display name. It returns an empty string when the map is null or the key
     * is absent.
     */
    private String messageTemplateKeyToValue(JSONObject messagesTemplate, String key) {
        String message = "";

        if (messagesTemplate != null) {
            try {
                message = messagesTemplate.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    /**
     * Reverse of languageTemplateKeyToValue. Each object is compared only on the first name field
     * it has, in the same Local, text, English order. Returns the value itself when nothing
     * matches.
     */
    private String languageTemplateValueToKey(JSONArray messagesTemplate, String value) {
        String key = value;

        if (messagesTemplate != null) {
            for (int i = 0; i < messagesTemplate.length(); i++) {
                try {
                    JSONObject lang = messagesTemplate.getJSONObject(i);
                    if (lang.has("Local")) {
                        if (lang.getString("Local").equals(value)) {
                            key = lang.getString("language");
                            break;
                        }
                    } else if (lang.has("text")) {
                        if (lang.getString("text").equals(value)) {
                            key = lang.getString("language");
                            break;
                        }
                    } else if (lang.has("English")) {
                        if (lang.getString("English").equals(value)) {
                            key = lang.getString("language");
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return key;
    }

    /**
     * Scans every entry for a value equal to the text and returns its key. It returns an empty
     * string when nothing matches; a non-string value throws inside the loop and is skipped.
     */
    private String messageTemplateValueToKey(JSONObject messagesTemplate, String text) {

        if (messagesTemplate != null) {
            Iterator<String> iter = messagesTemplate.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) messagesTemplate.get(key);

                    if (value.equals(text)) {
                        return key;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Lists the offered countries by display name, using the code when the name is unknown. The
     * list is sorted alphabetically, and the empty-string key is skipped.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countriesList = new ArrayList<>();
        try {
            Iterator<String> iter = availableMediasCountries.keys();
            while (iter.hasNext()) {
                String value = iter.next();
                if (!value.equals("")) {
                    String text = messageTemplateKeyToValue(mediasCountries, value);

                    if (!text.isEmpty()) value = text;

                    countriesList.add(value);
                }
            }

            Collections.sort(countriesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countriesList;
    }

    /**
     * Lists the display names of the languages offered for one country code, sorted. It is empty
     * when the country is not offered.
     */
    private ArrayList<String> getLanguageNameList(String countryIso) {
        ArrayList<String> languagesList = new ArrayList<>();
        try {
            JSONArray langArray = null;
            if (availableMediasCountries.has(countryIso)) {
                langArray = availableMediasCountries.getJSONArray(countryIso);
            }

            if (langArray != null) {
                for (int i = 0; i < langArray.length(); i++) {
                    String value = langArray.getString(i);
                    if (!value.equals("")) {
                        String text = languageTemplateKeyToValue(mediasLanguages, value);

                        if (!text.equals("")) {
                            languagesList.add(text);
                        }
                    }
                }

                Collections.sort(languagesList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return languagesList;
    }

    private boolean isKeyInCountryList(String value, JSONObject object){
        if(value == null || object == null) {
            return false;
        } else {
            // Only key presence is checked; the value under the key is not examined.
            return object.has(value);
        }
    }

    private boolean isKeyInLanguageListFromCountryList(String value, JSONArray array){
        if(value == null || array == null){
            return false;
        } else {
            // Compares each array entry as a string. Entries that cannot be read are logged and
            // skipped.
            for(int i = 0; i < array.length(); i++){
                try {
                    if(array.getString(i).equals(value)){
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    private void animateExpand(View view) {
        // Rotates the arrow from 360 to 180 degrees over 200 ms. setFillAfter keeps it in the end
        // position until animateCollapse turns it back.
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation( rotate);
    }

    private void animateCollapse(View view) {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation( rotate);
    }

    /**
     * Applies the client color to the refresh spinner, header texts and both pickers. It then
     * forces a reload, which is how onCreateView starts the first request.
     */
    private void initBranding() {
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        TextView tvSelectedCountry = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvSelectedLanguage = (TextView) countryAndLanguageView.findViewById(R.id.tv_selected_language);

        tvSelectedCountry.setTextColor(Branding.clientColor);
        tvSelectedLanguage.setTextColor(Branding.clientColor);

        if (adapterCountry != null) {
            adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
        }

        if (adapterLanguage != null) {
            adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            adapterLanguage.notifyDataSetChanged();
        }

        // Because this runs on every branding update as well as on view creation, each such call
        // issues a new media request.
        updateList(true);

    }
    //endregion

}
