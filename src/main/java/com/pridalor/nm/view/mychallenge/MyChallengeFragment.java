/*
 * Loads a list of challenges for one country and language from a server request, shows them
 * grouped by category, filters them with a search box, and offers a country and language picker in
 * the host activity's right-side menu. A load starts in updateList, goes through sendMessage and
 * getMyChallenge, and the response comes back to onGetyChallenge. That method parses the response,
 * picks the best available country and language, rebuilds the picker lists, and either fills the
 * grid or sends one retry. Country and language are kept twice: mediasDefaultCountry and
 * mediasDefaultLanguage hold the keys used for requests and lookups, while selectedCountry and
 * selectedLanguage hold display names. The temp fields hold a picker choice until Apply is
 * pressed. When a challengeId is set, its detail fragment is opened once the list has loaded.
 */
package com.pridalor.nm.view.mychallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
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
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.GeneralCards;
import com.pridalor.nm.model.challenge.CategoriesItem;
import com.pridalor.nm.model.challenge.Challenges;
import com.pridalor.nm.model.challenge.ChallengesItem;
import com.pridalor.nm.model.message.MyChallengeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.mychallenge.adapters.MyChallengeGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the detail fragment's listener, so a detail fragment opened from showChallengeDetails
 * can ask this list to reload through refreshChallangeList.
 */
public class MyChallengeFragment extends ExtFragment implements MyChallengeDetailFragment.MyChallengeDetailFragmentListener {

    /**
     * Callback type stored by setListener and returned by getListener; onDestroyView drops the
     * reference.
     */
    public interface MediaGridViewListener {
        void onClosedView();
    }

    public ArrayList<String> dontPostApps = new ArrayList<>();
    /**
     * Parsed from the response's "General" object, then passed both to the grid adapter and to
     * each detail fragment.
     */
    public GeneralCards generalCards;
    /**
     * Country key (not a display name) used in requests and as the first-level key into the
     * challenges JSON; getDisplayName-style labels live in selectedCountry instead.
     */
    public String mediasDefaultCountry;
    /**
     * Language key used in requests and as the second-level key under the country in the
     * challenges JSON; selectedLanguage holds its display label.
     */
    public String mediasDefaultLanguage;
    public String titleForSendView = "";
    /**
     * Passed to the grid adapter on every list update and never changed here.
     */
    public boolean areMediasExpanded = true;
    /**
     * Starts at -1 and is set by getCellDimension to 158 dp in pixels each time the list is
     * populated.
     */
    public int cellWidth = -1;
    public boolean showProspectConsent = false;
    /**
     * Set when the layout listener sees the keyboard open. onBackPressed consumes it before any
     * other back handling, so the first back press after typing only clears this flag.
     */
    public boolean keyboardWasOpen = false;
    /**
     * Lazily filled from the "type" argument by getType or getTypeAsInt; an empty value makes the
     * next call read the argument again.
     */
    private String type = "";
    private MediaGridViewListener listener;
    private RecyclerView recyclerView;
    private MyChallengeGridAdapter adapter;
    private FragmentActivity activity;
    /**
     * Full category list from the last response, sorted; search results are built from it.
     */
    private ArrayList<CategoriesItem> mediaList;
    /**
     * List actually handed to the adapter: either a copy of mediaList or the current search
     * result. disaplayMyChallengeDetails searches this list.
     */
    private ArrayList<CategoriesItem> filteredMediaList;
    /**
     * Response "Challenges" object, keyed first by country key and then by language key.
     */
    private JSONObject challenges;
    /**
     * Response "ChallengesCountries": each country key maps to a JSON array of the language keys
     * that have content there. All availability checks and picker lists are built from it.
     */
    private JSONObject availableMyChallengesCountries;
    /**
     * Server-suggested fallback country, tried only after the device and saved choices fail in
     * getBestDefaultCountryAndLanguage.
     */
    private String myChallengeDefaultCountryServer;
    private String myChallengeDefaultLanguageServer;
    /**
     * Maps country key to display name, used for picker labels and to convert a picked name back
     * to a key.
     */
    private JSONObject mediasCountries;
    /**
     * Array of language objects, each with a "language" key and a label under "Local", "text" or
     * "English".
     */
    private JSONArray mediasLanguages;
    /**
     * Display names of the country and language that were last applied or loaded; the picker
     * compares these to the temp fields to decide whether to reload.
     */
    private String selectedCountry = "";
    private String selectedLanguage = "";
    /**
     * Display names chosen in the picker but not yet applied; openCountryLanguageMenu resets them
     * to the selected values.
     */
    private String tempSelectedCountry = "";
    private String tempSelectedLanguage = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private ServiceApiHelper serviceApiHelperMyChallengeMessage;
    private ServiceApiHelper serviceApiHelperInviteMessage;
    /**
     * True while a search result is shown; cancelSearch only refilters when it is set, and
     * onBackPressed uses it to cancel the search.
     */
    private boolean isSearching = false;
    private CustomEditText etSearch;
    private View countryAndLanguageView;
    private TextView txtRightAction;
    private View drawableClose;
    /**
     * Tracks the last state seen by the layout listener, so the bottom search toolbar is only
     * toggled when the keyboard state actually changes.
     */
    private boolean keyboardIsOpen = false;
    private LinearLayoutManager layoutManager;
    private boolean isSelectedCountryListExpanded = false;
    private boolean isSelectedLanguageListExpanded = false;
    /**
     * When true, applyFilter sends the query to the server instead of filtering mediaList locally.
     */
    private boolean hasMoreButtons;
    private boolean hasMoreButtonIsSet;
    /**
     * Set by updateList when the stored device locale differs from the current one. It makes the
     * device country and language win over the saved choice until getBestDefaultCountryAndLanguage
     * clears it.
     */
    private boolean languageChanged = false;  //device language is changed, flag used to change the country and language spinners.
    private SelectableListAdapter adapterCountry;
    private SelectableListAdapter adapterLanguage;
    private Parcelable adapterState;
    private ArrayList<String> countriesList = new ArrayList<>();
    private ArrayList<String> languagesList = new ArrayList<>();
    /**
     * Guards the single automatic retry in onGetyChallenge: true means the response being handled
     * answers that retry.
     */
    private boolean requestedWithDefaultCountryAndLanguage = false;
    /**
     * Set in onCreateView so the first updateList after a new view sends a request, even without a
     * forced reload.
     */
    private boolean firstOnResume;
    /**
     * Id of a challenge whose detail should open after the next load; -1 means none. Refresh and
     * search reset it so the detail is not opened again.
     */
    private int challengeId = -1;
    /**
     * Last challenge shown in detail; refreshChallangeList uses its id to reopen it after
     * reloading.
     */
    private ChallengesItem detailChallenge;

    /**
     * Arguments are stored through init, so type, title and challenge id survive fragment
     * recreation.
     */
    public static MyChallengeFragment newInstance(String type, String title, int challengeId) {
        MyChallengeFragment frag = new MyChallengeFragment();
        frag.init(type, title, challengeId);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending challenge id from the arguments; a missing key keeps -1.
        Bundle args = getArguments();
        if (args != null)
            challengeId = args.getInt("challenge_id",-1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onAttach normally sets activity already; this covers the case where it is still null.
        if (activity == null && getActivity() instanceof FragmentActivity)
            activity = getActivity();

        // On recreation, the cached lists and country/language keys are cleared so the new view
        // loads fresh data.
        if (savedInstanceState != null)
            initVars();

        parentView = inflater.inflate(R.layout.fragment_challenge_list, container, false);
        // Inflated without a parent because openCountryLanguageMenu hands this view to the
        // activity's right menu instead of this layout.
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);
        parentView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        initPullRefresh();
        onProgress();

        // Makes the next updateList send a request even when it is not forced.
        firstOnResume = true;
        filteredMediaList = null;

        final View rlRightActions = parentView.findViewById(R.id.rl_right_actions);
        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        etSearch = parentView.findViewById(R.id.et_search_list);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);

        recyclerView = parentView.findViewById(R.id.rv_media_grid);
        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);
        TextView essage_empty_card = parentView.findViewById(R.id.tv_message_empty_Card);
        TextView message_get_content_card = parentView.findViewById(R.id.tv_message_get_content_card);
        final View layoutSearch = parentView.findViewById(R.id.layout_parent_search);
        final ImageView imgIconSearch = parentView.findViewById(R.id.img_icon_search);

        changeTitleToolbar(getTitle());

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        essage_empty_card.setText(LocStringUtil.getString(activity, R.string.NO_BADGES_FOUND_MSG));
        message_get_content_card.setVisibility(View.GONE);

        rlRightActions.setVisibility(View.VISIBLE);
        // The close icon cancels the search (clears text, hides keyboard, restores the full list)
        // and switches the toolbar back to its collapsed search look.
        drawableClose.setOnClickListener(v -> {
            keyboardToolbarSearchCloseCB();
            etSearch.setVisibility(View.GONE);
            drawableClose.setVisibility(View.GONE);
            rlRightActions.setVisibility(View.VISIBLE);
            layoutSearch.setBackground(null);
            imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
        });

        // Toggles between the collapsed search icon and the open search field without running or
        // cancelling a search.
        imgIconSearch.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                etSearch.setVisibility(View.GONE);
                drawableClose.setVisibility(View.GONE);
                rlRightActions.setVisibility(View.VISIBLE);
                layoutSearch.setBackground(null);
                imgIconSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                drawableClose.setVisibility(View.VISIBLE);
                rlRightActions.setVisibility(View.GONE);
                layoutSearch.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_border_search));
                imgIconSearch.setBackground(null);
            }
        });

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

        // The keyboard's search action runs the filter; other editor actions return false so the
        // default handling still runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyboardWasOpen = false;
                performSearch();
                handled = true;
            }

            return handled;
        });

        // Must come after countryAndLanguageView and txtRightAction are set, because initBranding
        // colors them. It also ends with updateList(true), which sends the first request and
        // clears firstOnResume, so the following onResume does not send a second one.
        initBranding();

        // Treats the keyboard as open when the root view is more than 500 px taller than the
        // visible frame. For example, a root of 2000 px and a visible frame of 1200 px give 800,
        // so the bottom search toolbar is shown.
        treeObserver = () -> {
            if (parentView != null) {
                final Rect rect = new Rect();
                parentView.getWindowVisibleDisplayFrame(rect);

                final int screenHeight = parentView.getRootView().getHeight();
                final int keypadHeight = screenHeight - (rect.bottom - rect.top);

                if (keypadHeight > 500) {
                    // Keyboard was opened
                    if (!keyboardIsOpen) {
                        // callback listener will only be invoked if keyboard has not been open before
                        shouldHideBottomToolbar(true);
                        final View layoutBottomSearch = parentView.findViewById(R.id.rl_search_toolbar);
                        layoutBottomSearch.setVisibility(View.VISIBLE);

                        keyboardIsOpen = true;
                        keyboardWasOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        // callback listener will only be invoked if keyboard has not been closed before
                        final View layoutBottomSearch = parentView.findViewById(R.id.rl_search_toolbar);
                        layoutBottomSearch.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                        keyboardWasOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Removes the layout listener when the view leaves the window as well, so it no longer
        // runs against a detached view even before onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                //Do nothing.
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    /** indication of pull down to refresh */
    private void initPullRefresh() {
        // Pull-to-refresh forces a reload and clears challengeId so the detail is not reopened.
        // The swipe spinner is stopped right away because updateList shows its own progress.
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            challengeId = -1;
            updateList(true);
            swipeRefreshLayout.setRefreshing(false);
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        ((StartupActivity) activity).clearViewInRightMenu();

        if (serviceApiHelperMyChallengeMessage != null) {
            serviceApiHelperMyChallengeMessage.stopCall();
        }
        if (serviceApiHelperInviteMessage != null) {
            serviceApiHelperInviteMessage.stopCall();
        }

        countriesList = null;
        languagesList = null;
        dontPostApps = null;
        challenges = null;
        availableMyChallengesCountries = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        titleForSendView = null;
        myChallengeDefaultCountryServer = null;
        myChallengeDefaultLanguageServer = null;
        selectedLanguage = null;
        selectedCountry = null;
        mediasCountries = null;
        mediasLanguages = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;
        serviceApiHelperMyChallengeMessage = null;
        serviceApiHelperInviteMessage = null;
        activity =  null;
        adapterCountry = null;
        adapterLanguage = null;
        listener = null;
        drawableClose = null;
        etSearch = null;
        countryAndLanguageView = null;
        recyclerView = null;
        adapter = null;
        txtRightAction = null;
        treeObserver = null;
        adapterState = null;
        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList(false);
    }

    /**
     * Compares the stored "language-COUNTRY" string with the current one and then loads if needed.
     * For example, stored "en-US" and current "es-MX" sets languageChanged and stores "es-MX". A
     * null stored value is stored without setting the flag, while an empty stored value is stored
     * and also counts as a change.
     */
    private void updateList(boolean skipCheckLanguage) {
        String previousDeviceLanguageChallenges = Globals.getStoredDeviceLanguageChallenges(activity);
        String actualDeviceLanguage = Lib.getLanguage() + "-" + Lib.getCountry();

        //SetStoredDeviceLanChallenges in case was null and not initialized
        if (previousDeviceLanguageChallenges == null || previousDeviceLanguageChallenges.isEmpty())
            Globals.setStoredDeviceLanChallenges(activity, actualDeviceLanguage);

        //Verify if actual language of the device has changed, then update the spinners countries and languages.
        if (previousDeviceLanguageChallenges != null && !previousDeviceLanguageChallenges.equals(actualDeviceLanguage)) {
            Globals.setStoredDeviceLanChallenges(activity, actualDeviceLanguage);
            languageChanged = true;
        }

        //skipCheckLanguage forces a reload even when this is not the first resume
        if (firstOnResume || skipCheckLanguage) {
            firstOnResume = false;
            Lib.ShowProgress(activity);
            //Always get the updated default language and country
            getDefaultCountryAndLanguage();

            // Sends the keys chosen by getDefaultCountryAndLanguage; the response handler then
            // checks whether that pair has content.
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, false);

        }
    }

    //region Normal Activity Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host so helper calls made after the view is built have a context.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Either night value runs handleDarkMode, so switching in either direction recolors the
        // views; an undefined night mode does nothing.
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        if (keyboardWasOpen) {
            keyboardWasOpen = false;
        } else if (isSearching) {
            cancelSearch();
        } else if (FragmentUtil.amITop(activity, this)) {
            FragmentUtil.remove(activity);
        }
    }


    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Recolors the header images and right-action text, then redraws the grid and asks the picker
     * adapters to apply their dark-mode color filter.
     */
    private void handleDarkMode() {
        ViewGroup headerView = parentView.findViewById(R.id.toolbar);
        StartupActivity.setColorToImages(headerView);

        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (adapterCountry != null)
            adapterCountry.setEnableColorFilterDarkMode(true);
        if (adapterLanguage != null)
            adapterLanguage.setEnableColorFilterDarkMode(true);
    }
    //endregion

    public void init(String type, String title, int challengeId) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putInt("challenge_id",challengeId);

        setArguments(args);
        initVars();
    }

    /**
     * Resets list data and the country/language keys; getDefaultCountryAndLanguage uses saved
     * values only while both keys are null.
     */
    private void initVars() {
        mediaList = null;
        filteredMediaList = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        mediasCountries = null;
        mediasLanguages = null;
        hasMoreButtons = false;
        hasMoreButtonIsSet = false;
    }

    /**
     * Returns "" when no type argument exists; a non-empty cached type is never reread.
     */
    public String getType() {
        if (getArguments() != null && (type == null || type.isEmpty()))
            type = getArguments().getString("type", "");
        return type;
    }

    /**
     * Uses "0" when the argument is missing. Integer.parseInt throws NumberFormatException if the
     * type is empty or not numeric.
     */
    public int getTypeAsInt() {
        if (getArguments() != null && (type == null || type.isEmpty()))
            type = getArguments().getString("type", "0");

        return Integer.parseInt(type);
    }

    /**
     * Removes every "-" that is directly followed by a line break, so a title such as
     * "Chal-\nlenges" becomes "Challenges" in the toolbar.
     */
    public String getTitle() {
        String value = "";
        if (getArguments() != null)
            value = getArguments().getString("title", "");

        value = value.replaceAll("-\n", "");
        return value;
    }


    public MediaGridViewListener getListener() {
        return listener;
    }

    public void setListener(MediaGridViewListener listener) {
        this.listener = listener;
    }

    /**
     * The single entry point used for every load, including retries, picker changes and
     * server-side search.
     */
    public void sendMessage(String type, String text, String defaultCountry, String defaultLanguage, boolean showProgressBar) {
        getMyChallenge(type, text, defaultCountry, defaultLanguage, showProgressBar);
    }

    /**
     * A null or empty type becomes -1; otherwise the type must parse as an integer. Every callback
     * routes back through this fragment: a response to onGetyChallenge, and either kind of failure
     * to onFailure.
     */
    private void getMyChallenge(String type, String text, String defaultCountry, String defaultLanguage, boolean showProgressBar) {
        int mediaType = -1;
        if (type != null && !type.isEmpty())
            mediaType = Integer.parseInt(type);

        RequestObject request = new RequestObject(MyChallengeMessage.create(mediaType, text, defaultCountry,defaultLanguage), Constants.MsgTypeMyChallenge, mediaType);


        // The helper is kept in a field so onDestroyView can stop a request that is still running.
        serviceApiHelperMyChallengeMessage = ServiceApiHelper.getInstance(activity);
        serviceApiHelperMyChallengeMessage.enqueue(request, showProgressBar, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject resp) {
                onGetyChallenge(resp);
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        }, true);

    }

    /**
     * Shows the error dialog only while the app is visible; otherwise it sets pendingPop instead.
     * Exceptions are swallowed so a failure arriving during teardown does not crash.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible())
                Lib.ShowErrorAlertDialog(activity, null, false);
            else
                pendingPop = true;
        } catch (Exception ignore) {
            //do nothing
        }
    }

    //region Search & Filter
    private void keyboardToolbarSearchSearchCB() {
        // Clears the keyboard flag first, so the back press after searching is not consumed by it.
        keyboardWasOpen = false;
        performSearch();
    }
    private void keyboardToolbarSearchCloseCB() {
        keyboardWasOpen = false;
        cancelSearch();
    }

    /**
     * Marks the search as active before filtering, so back and cancel know there is a result to
     * undo.
     */
    private void performSearch() {
        isSearching = true;
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);
        applyFilter();
    }

    /**
     * Clearing the text before applyFilter makes the empty-query branch restore the full list. It
     * refilters only when a search was active, and isSearching is cleared afterwards.
     */
    private void cancelSearch() {
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);

        etSearch.setText("");
        parentView.requestFocus();

        if (isSearching)
            applyFilter();

        isSearching = false;
    }

    /**
     * Clears challengeId, then filters either on the server or locally. Locally, the query is
     * trimmed, upper-cased and split on whitespace, and a challenge is kept if its upper-cased
     * name contains any token. For example, "run day" keeps "RUNNING" and "SUNDAY". The filter
     * works on new CategoriesItem objects built from mediaList.
     */
    private void applyFilter() {
        challengeId = -1;
        try {
            String query = ((EditText) parentView.findViewById(R.id.et_search_list)).getText().toString().trim().toUpperCase();
            View viewEmpty = parentView.findViewById(R.id.rl_card_empty);
            viewEmpty.setVisibility(View.GONE);

            // Server-side search sends the upper-cased query as the request text; the response is
            // handled like any other load.
            if (hasMoreButtons) {
                sendMessage(getType(), query, mediasDefaultCountry, mediasDefaultLanguage, true);
            } else {
                final String[] queryItems = query.split("\\s+");
                if (query.length() > 0) {
                    // Pull-to-refresh is disabled while a result is shown, so a refresh cannot
                    // replace it; the empty-query branch turns it back on.
                    swipeRefreshLayout.setEnabled(false);

                    filteredMediaList = new ArrayList<>();
                    if (mediaList != null) {
                        for (CategoriesItem category : mediaList) {
                            filteredMediaList.add(new CategoriesItem(category));
                        }
                    }

                    for (CategoriesItem category : filteredMediaList) {
                        if (category.getChallenges() != null) {
                            ArrayList<ChallengesItem> matchingChallenges = new ArrayList<>();
                            for (ChallengesItem challengesItem : category.getChallenges()) {
                                for (String queryItem : queryItems) {
                                    if (challengesItem.getName().toUpperCase().contains(queryItem)) {
                                        matchingChallenges.add(challengesItem);
                                        break;

                                    }
                                }
                            }
                            // A category's challenge list is only rewritten when at least one
                            // challenge failed to match.
                            if (matchingChallenges.size() != category.getChallenges().size()) {
                                category.getChallenges().clear();
                                for (ChallengesItem challengesItem : matchingChallenges) {
                                    category.getChallenges().add(challengesItem);
                                }
                            }

                        }
                    }

                    // Empty categories are collected first and removed afterwards, because
                    // removing while iterating the same list would throw
                    // ConcurrentModificationException.
                    ArrayList<CategoriesItem> categoriesToRemove = new ArrayList<>();
                    for (CategoriesItem category : filteredMediaList) {
                        if (category.getChallenges().isEmpty()) {
                            categoriesToRemove.add(category);
                        }
                    }
                    filteredMediaList.removeAll(categoriesToRemove);
                } else {
                    // An empty or all-space query restores the full mediaList into the displayed
                    // list.
                    swipeRefreshLayout.setEnabled(true);
                    filteredMediaList.clear();
                    filteredMediaList.addAll(mediaList);
                }

                if (adapter != null) {
                    adapter.setListChallange(filteredMediaList, generalCards, areMediasExpanded);
                }

                // With no category left, the empty-state view shown over the list is made visible;
                // it was hidden at the start.
                if (filteredMediaList.size() == 0) {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * The OK button cancels the dialog and goes home, and the second callback goes home too, so
     * every way out of the dialog leaves this screen.
     */
    public void onError() {
        Lib.ShowAlertDialog(activity,
                LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        returnToHome();
                    }
                },
                dialog -> {
                    returnToHome();
                }
        );
    }
    //endregion


    /**
     * Get the default country and language from the previous saved selection or from the device.
     */
    private void getDefaultCountryAndLanguage() {
        String previousCountryChallenge = Globals.getSelectedCountryChallenge(activity);
        String previousLanguageChallenge = Globals.getSelectedLanguageChallenge(activity);

        if (languageChanged) {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        } else if (previousCountryChallenge != null && previousLanguageChallenge != null &&  mediasDefaultCountry == null && mediasDefaultLanguage == null) {
            //Set default using previous selection saved.
            mediasDefaultCountry = previousCountryChallenge;
            mediasDefaultLanguage = previousLanguageChallenge;
        } else {
            //Set default using device country and language
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        }
    }

    /**
     * Get the best default country and language that have content available. The country and language relates each.
     */
    private void getBestDefaultCountryAndLanguage() {
        try {
            String previousCountryChallenge = Globals.getSelectedCountryChallenge(activity);
            String previousLanguageChallenge = Globals.getSelectedLanguageChallenge(activity);
            String defaultCountry = null;
            String defaultLanguage = null;

            if (availableMyChallengesCountries != null) {
                if (languageChanged) { //deviceLanguage ---> previousLanguage ---> server default
                    // The flag is cleared only when availability data exists, so a response
                    // without it leaves the device locale preferred for the next one.
                    languageChanged = false;
                    //Verify device country and language are available
                    String actualCountry = Lib.getCountry();
                    String actualLanguage = Lib.getLanguage();
                    // getJSONArray runs only after isKeyInCountryList passed, thanks to
                    // short-circuit evaluation. If that value is not an array, it throws
                    // JSONException, which lands in the outer catch.
                    if (!actualCountry.isEmpty() && !actualLanguage.isEmpty() && isKeyInCountryList(actualCountry, availableMyChallengesCountries) && isKeyInLanguageListFromCountryList(actualLanguage, availableMyChallengesCountries.getJSONArray(actualCountry))) {
                        defaultCountry = actualCountry;
                        defaultLanguage = actualLanguage;
                    } else if (previousCountryChallenge != null && previousLanguageChallenge != null && !previousCountryChallenge.isEmpty() && !previousLanguageChallenge.isEmpty() && isKeyInCountryList(previousCountryChallenge, availableMyChallengesCountries) && isKeyInLanguageListFromCountryList(previousLanguageChallenge, availableMyChallengesCountries.getJSONArray(previousCountryChallenge))) {
                        //Verify previous format country and language are available
                        defaultCountry = previousCountryChallenge;
                        defaultLanguage = previousLanguageChallenge;
                    }

                } else { //previousLanguage ---> deviceLanguage ---> server default
                    if (previousCountryChallenge != null && previousLanguageChallenge != null && !previousCountryChallenge.isEmpty() && !previousLanguageChallenge.isEmpty() && isKeyInCountryList(previousCountryChallenge, availableMyChallengesCountries) && isKeyInLanguageListFromCountryList(previousLanguageChallenge, availableMyChallengesCountries.getJSONArray(previousCountryChallenge))) {
                        //Verify previous format country and language are available
                        defaultCountry = previousCountryChallenge;
                        defaultLanguage = previousLanguageChallenge;

                    }

                    //Verify device country and language are available
                    String actualCountry = Lib.getCountry();
                    String actualLanguage = Lib.getLanguage();
                    // The device pair is tried only when no saved pair qualified.
                    if (defaultCountry == null && !actualCountry.isEmpty() && !actualLanguage.isEmpty() && isKeyInCountryList(actualCountry, availableMyChallengesCountries) && isKeyInLanguageListFromCountryList(actualLanguage, availableMyChallengesCountries.getJSONArray(actualCountry))) {
                        defaultCountry = Lib.getCountry();
                        defaultLanguage = Lib.getLanguage();
                    }
                }

                if (defaultCountry == null) { //Is null if previous and device country/languages are not available in countryLanguages
                    //Check if server default country and languages are available
                    if (myChallengeDefaultCountryServer != null && myChallengeDefaultLanguageServer != null && !myChallengeDefaultCountryServer.isEmpty() && !myChallengeDefaultLanguageServer.isEmpty() && isKeyInCountryList(myChallengeDefaultCountryServer, availableMyChallengesCountries) && isKeyInLanguageListFromCountryList(myChallengeDefaultLanguageServer, availableMyChallengesCountries.getJSONArray(myChallengeDefaultCountryServer))) {
                        //Server default country and languages are available
                        defaultCountry = myChallengeDefaultCountryServer;
                        defaultLanguage = myChallengeDefaultLanguageServer;
                    }
                }

            }

            // Also reached when availableMyChallengesCountries is null, since then no candidate is
            // ever checked.
            if (defaultCountry == null && defaultLanguage == null) {  //Send US/en as last resort
                defaultCountry = "US";
                defaultLanguage = "en";
            }
            mediasDefaultCountry = defaultCountry;
            mediasDefaultLanguage = defaultLanguage;

            // Saving here makes the chosen pair the saved choice read by the next
            // getDefaultCountryAndLanguage and getBestDefaultCountryAndLanguage.
            saveDefaultCountryAndLanguage();
        } catch (Exception e) {
            e.printStackTrace(); //The selected country and language will be the same as previous call
        }

    }

    private void saveDefaultCountryAndLanguage() {
        Globals.setSelectedCountryChallenge(activity,mediasDefaultCountry);
        Globals.setSelectedLanguageChallenge(activity,mediasDefaultLanguage);
    }

    /**
     * Replaces both lists with empty ones and reads the response sections. If "Challenges" or
     * "General" is missing, both challenges and generalCards end up null. The other sections are
     * overwritten only when present, so a response without them keeps the values from an earlier
     * one.
     */
    private void parseChallenges(JSONObject response) {
        try {
            filteredMediaList = new ArrayList<>();
            mediaList = new ArrayList<>();
            try {
                Gson gson = new Gson();
                challenges = response.getJSONObject("Challenges");
                generalCards = gson.fromJson(response.getJSONObject("General").toString(), GeneralCards.class);
            } catch (JSONException ignore) {
                challenges = null;
                generalCards = null;
            }

            if (response.has("ChallengesCountries")) {
                availableMyChallengesCountries = response.getJSONObject("ChallengesCountries");
            }

            if (response.has("DefaultCountry")) {
                myChallengeDefaultCountryServer = response.getString("DefaultCountry");
            }
            if (response.has("DefaultLanguage")) {
                myChallengeDefaultLanguageServer = response.getString("DefaultLanguage");
            }

            if (response.has("Languages")) {
                mediasLanguages = response.getJSONArray("Languages");
            }

            if (response.has("Countries")) {
                mediasCountries = response.getJSONObject("Countries");
            }
        } catch (Exception e) {
            // A failure after the lists were replaced leaves filteredMediaList null, while
            // mediaList stays empty.
            filteredMediaList = null;
            e.printStackTrace();
        }
    }

    /**
     * Handles every load response. It parses the response, picks the best pair, rebuilds the
     * country and language lists and adapters, and updates the picker header. It then shows the
     * list if the challenges JSON has content for the pair; otherwise it retries once with the
     * best pair. Errors in the picker section are logged and do not stop the list from loading.
     */
    private void onGetyChallenge(JSONObject response) {
        try {
            parseChallenges(response);
            getBestDefaultCountryAndLanguage();

            try {
                // Country names are the display names from mediasCountries, or the raw key when no
                // name exists; entries that are exactly "" or " " are removed.
                countriesList = getCountryNameList();
                countriesList.remove("");
                countriesList.remove(" ");

                if (mediasDefaultCountry != null) {
                    // Converts the chosen key to its display name; an unknown key gives "", which
                    // then matches no picker entry.
                    selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
                    this.tempSelectedCountry = this.selectedCountry;
                    languagesList = getLanguageNameList(mediasDefaultCountry);
                }
                if (mediasDefaultLanguage != null) {
                    selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
                    this.tempSelectedLanguage = this.selectedLanguage;
                }

                ((TextView) countryAndLanguageView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
                ((TextView) countryAndLanguageView.findViewById(R.id.tv_language_label)).setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                // The country adapter is created once, and only when there are at least two
                // countries to choose from. Later responses just replace its items and selection.
                if (adapterCountry == null && countriesList != null && countriesList.size() > 1) {
                    final RecyclerView recyclerViewCountry = countryAndLanguageView.findViewById(R.id.rv_country);

                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
                    final Drawable dividerTrasnparent = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
                    if (dividerTrasnparent != null) {
                        dividerItemDecoration.setDrawable(dividerTrasnparent);
                    }

                    recyclerViewCountry.setHasFixedSize(true);
                    LinearLayoutManager countryLayoutManager = new LinearLayoutManager(activity);
                    recyclerViewCountry.setLayoutManager(countryLayoutManager);

                    // indexOf returns -1 when the selected name is not in the list, so no row
                    // starts selected.
                    int selectedPos = countriesList.indexOf(selectedCountry);
                    adapterCountry = new SelectableListAdapter(countriesList, null, null, selectedPos);
                    adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                    adapterCountry.setAllCaps(true);
                    adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 12));

                    // On a country tap, the name is turned back into a key, falling back to the
                    // name itself just as getCountryNameList falls back to the key. The language
                    // list is rebuilt for that country. The pending language is kept if it is
                    // still offered, otherwise it is looked up as a key, and otherwise the first
                    // language is chosen. Nothing is requested until Apply.
                    adapterCountry.setListener((pos, nextPos) -> {
                        try {
                            tempSelectedCountry = countriesList.get(pos);
                            TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                            TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                            String countryToRequest = "";
                            if (mediasCountries != null) {
                                countryToRequest = messageTemplateValueToKey(mediasCountries, tempSelectedCountry);
                            }
                            if ((countryToRequest == null || countryToRequest.isEmpty()) && !tempSelectedCountry.isEmpty()) {
                                countryToRequest = tempSelectedCountry;
                            }

                            if (countryToRequest != null && !countryToRequest.isEmpty()) {
                                languagesList = getLanguageNameList(countryToRequest);

                                if (languagesList.size() > 0) {
                                    if (languagesList.contains(tempSelectedLanguage)) {
                                    } else {
                                        // tempSelectedLanguage may hold a key rather than a label;
                                        // languageTemplateKeyToValue returns its input unchanged
                                        // when no label matches.
                                        tempSelectedLanguage = languageTemplateKeyToValue(mediasLanguages, tempSelectedLanguage);
                                        if (!languagesList.contains(tempSelectedLanguage)) {
                                            tempSelectedLanguage = languagesList.size() > 0 ? languagesList.get(0) : "";
                                        }
                                    }

                                    int selectedPosLanguage = languagesList.indexOf(tempSelectedLanguage);
                                    if (adapterLanguage != null) {
                                        adapterLanguage.setItems(languagesList, null, null);
                                        adapterLanguage.setSelectedPos(selectedPosLanguage);
                                        LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);

                                        if (languagesList.size() > 1)
                                            container.setVisibility(View.VISIBLE);
                                        else
                                            container.setVisibility(View.GONE);

                                    } else {
                                        // The language adapter may not exist yet if the previous
                                        // country had fewer than two languages.
                                        createLanguageAdapter();
                                    }

                                    if (tempSelectedCountry != null)
                                        tvCountrySelected.setText(tempSelectedCountry);
                                    if (tempSelectedLanguage != null)
                                        tvLanguageSelected.setText(tempSelectedLanguage);

                                    adapterCountry.setSelectedPos(pos);

                                    LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);
                                    if (languagesList.size() > 1)
                                        container.setVisibility(View.VISIBLE);
                                    else
                                        container.setVisibility(View.GONE);

                                } else {
                                    LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);
                                    container.setVisibility(View.GONE);
                                }
                            }

                            // Clicking the header runs the toggle set in showOrHideSpinner, which
                            // collapses the country list after a pick.
                            RelativeLayout header = countryAndLanguageView.findViewById(R.id.rl_selected_country);
                            header.performClick();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    recyclerViewCountry.addItemDecoration(dividerItemDecoration);
                    recyclerViewCountry.setAdapter(adapterCountry);

                } else if (countriesList != null && countriesList.size() > 1) {
                    adapterCountry.setItems(countriesList, null, null);
                    int selectedPos = countriesList.indexOf(selectedCountry);

                    adapterCountry.setSelectedPos(selectedPos);

                } else if (adapterCountry != null) {
                    adapterCountry.setItems(new ArrayList<String>(), null, null);
                }

                // Runs after the country section so languagesList already belongs to the chosen
                // default country.
                createLanguageAdapter();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after both adapters are updated, so its visibility rules have the final say
            // over the language row even where createLanguageAdapter showed it.
            showOrHideSpinner();

            if (challenges != null && availableMyChallengesCountries != null) {
                // The list is shown only when the challenges JSON has an object for the country
                // key and, inside it, for the language key.
                if (challenges.has(mediasDefaultCountry) && challenges.getJSONObject(mediasDefaultCountry).has(mediasDefaultLanguage)) {
                    requestedWithDefaultCountryAndLanguage = false;
                    initMediaGridAdapter();
                    populateMedias(challenges);
                    // Runs after populateMedias so the pending challenge id is looked up in the
                    // freshly filled list. The local broadcast then tells other components that
                    // the content changed.
                    disaplayMyChallengeDetails(challengeId);
                    Intent intent = new Intent("MSG_CONTENT_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    // requestedWithDefaultCountryAndLanguage is set before the one retry and cleared
                    // when a response ends the load. A second miss then ends in the failure message
                    // instead of another request.
                    if (requestedWithDefaultCountryAndLanguage) { //Recently requested with this country and language
                        requestedWithDefaultCountryAndLanguage = false;
                        onFailedGetMediaList(null);
                    } else {
                        //If selected country and language do not have Media, send the best to get media list
                        getBestDefaultCountryAndLanguage();
                        requestedWithDefaultCountryAndLanguage = true; //Set to true before send the request, avoiding recall this
                        sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
                    }
                }
            } else {
                // A response without "Challenges" or "ChallengesCountries" gets the same single
                // retry as a missing pair.
                if (requestedWithDefaultCountryAndLanguage) { //Recently requested with this country and language
                    requestedWithDefaultCountryAndLanguage = false;
                    onFailedGetMediaList(null);
                } else {
                    //If null and unrealiable data, check again with the best country and language
                    getBestDefaultCountryAndLanguage();
                    requestedWithDefaultCountryAndLanguage = true; //Set to true before send the request, avoiding recall this
                    sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
                }
            }

        } catch (Exception e) {
            // Any unexpected error ends loading with the content-not-available dialog, and the
            // displayed list is set to null.
            e.printStackTrace();
            onFailedGetMediaList(null);
            filteredMediaList = null;
        }
    }

    /**
     * Ends the loading state, shows the empty view, and opens an alert with errDesc, or with the
     * generic content-not-available text when errDesc is null or empty. Errors, for example after
     * the view is released, are swallowed.
     */
    public void onFailedGetMediaList(String errDesc) {
        try {
            onReady();
            View viewEmpty = parentView.findViewById(R.id.rl_card_empty);
            viewEmpty.setVisibility(View.VISIBLE);


            if (errDesc != null && !errDesc.isEmpty()) {
                Lib.ShowSimpleAlertDialog(activity,
                        LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                        errDesc,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            } else {
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception ignore) {
            //do nothing
        }
    }


    /**
     * Creates the language adapter once, only when there are at least two languages. Later calls
     * with any languages replace its items and select tempSelectedLanguage. With no adapter and
     * fewer than two languages, or with no languages at all, the language row is hidden.
     */
    private void createLanguageAdapter() {

        try {
            if (adapterLanguage == null && languagesList != null && languagesList.size() > 1) {
                final RecyclerView recyclerViewLanguage = countryAndLanguageView.findViewById(R.id.rv_language);

                recyclerViewLanguage.setHasFixedSize(true);
                LinearLayoutManager countryLayoutManager = new LinearLayoutManager(activity);
                recyclerViewLanguage.setLayoutManager(countryLayoutManager);

                // The initial selection uses the applied language; later refreshes use the pending
                // one.
                int selectedPos = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListAdapter(languagesList, null, null, selectedPos);
                adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                adapterLanguage.setAllCaps(true);
                adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A language tap only updates the pending choice and labels, then clicks the
                // header so the list collapses; the request waits for Apply.
                adapterLanguage.setListener((pos, id) -> {
                    try {
                        adapterLanguage.setSelectedPos(pos);

                        tempSelectedLanguage = languagesList.get(pos);

                        TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);

                        if (tempSelectedCountry != null)
                            tvCountrySelected.setText(tempSelectedCountry);
                        if (tempSelectedLanguage != null)
                            tvLanguageSelected.setText(tempSelectedLanguage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RelativeLayout header = countryAndLanguageView.findViewById(R.id.rl_selected_language);

                    header.performClick();

                });

                recyclerViewLanguage.setAdapter(adapterLanguage);

                LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);

                container.setVisibility(View.VISIBLE);

            } else if (adapterLanguage != null && languagesList != null && languagesList.size() > 0) {
                adapterLanguage.setItems(languagesList, null, null);
                int selectedPosLanguage = languagesList.indexOf(tempSelectedLanguage);
                adapterLanguage.setSelectedPos(selectedPosLanguage);
                LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);

                container.setVisibility(View.VISIBLE);

            } else {
                LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter and layout manager are created on each successful load, replacing the previous
     * ones.
     */
    private void initMediaGridAdapter() {
        adapter = new MyChallengeGridAdapter(activity);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setMeasurementCacheEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The swipe gesture starts a refresh only when the list cannot scroll further up, that is,
        // at the top; with no list it is always allowed.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> {
            if (recyclerView != null)
                return recyclerView.canScrollVertically(-1);

            return false;
        });
    }

    /**
     * Reads the categories for the current country and language keys into mediaList, which
     * parseChallenges has just emptied, and sorts them. It then copies them into a new
     * filteredMediaList for the adapter. A missing key or parse error is logged, and the list
     * stays empty.
     */
    private void populateMedias(JSONObject response) {
        if (response != null) {
            Gson gson = new Gson();
            filteredMediaList.clear();
            try {
                // Falls back to the "" entry at each level when the key is absent; if that is
                // missing too, getJSONObject throws and the list stays empty.
                JSONObject medias_row = response.has(mediasDefaultCountry) ? response.getJSONObject(mediasDefaultCountry) : response.getJSONObject("");
                JSONObject cards_row = medias_row.has(mediasDefaultLanguage) ? medias_row.getJSONObject(mediasDefaultLanguage) : medias_row.getJSONObject("");

                Challenges myChallengeMessage = gson.fromJson(cards_row.toString(), Challenges.class);
                mediaList.addAll(myChallengeMessage.getCategories());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses the natural ordering of CategoriesItem, so it must implement Comparable.
            sortMediaList();

            filteredMediaList = new ArrayList<>();
            filteredMediaList.addAll(mediaList);

            getCellDimension(activity);

            adapter.setListChallange(filteredMediaList, generalCards, areMediasExpanded);
        }
    }

    private void sortMediaList() {
        Collections.sort(mediaList);
    }

    /**
     * Rebuilds the picker header for the current keys, sets the toolbar text to "country |
     * language", and wires the header clicks. It then shows the country row only when there are at
     * least two countries, and the language row only when there are at least two languages. For
     * example, key MX with name "Mexico" and language es labelled "Español" show "Mexico |
     * Español".
     */
    private void showOrHideSpinner() {
        boolean showCountry = countriesList != null && countriesList.size() > 1;
        boolean showLanguage = languagesList != null && languagesList.size() > 1;

        View spinSimType = parentView.findViewById(R.id.ll_filter); //Container for ll_country & ll_language
        View rlRightActions = parentView.findViewById(R.id.right_actions);
        View rlEndView = parentView.findViewById(R.id.right_action);
        View imgEnd = parentView.findViewById(R.id.iv_right_action_icon);
        LinearLayout llCountry = countryAndLanguageView.findViewById(R.id.ll_country);
        LinearLayout llLanguage = countryAndLanguageView.findViewById(R.id.ll_language);
        RelativeLayout rlCountry = countryAndLanguageView.findViewById(R.id.rl_selected_country);
        RelativeLayout rlLanguage = countryAndLanguageView.findViewById(R.id.rl_selected_language);

        View imgIconCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View imgIconLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        final RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        final RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);
        // Both lists start collapsed after each load; the expanded flags are only reset in
        // closeCountryLanguageMenu.
        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        rlEndView.setVisibility(View.VISIBLE);
        rlRightActions.setVisibility(View.VISIBLE);

        imgEnd.setVisibility(View.VISIBLE);
        final TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
        final TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);

        tvCountrySelected.setTextColor(Branding.clientColor);
        tvLanguageSelected.setTextColor(Branding.clientColor);

        String labelCountry = "";
        String labelLanguage = "";
        TextView tvRightEndView = parentView.findViewById(R.id.tv_right_action);

        if (mediasDefaultCountry != null) {
            // selectedCountry and selectedLanguage are overwritten with the names for the keys
            // actually loaded, so the picker compares against what is on screen.
            labelCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
            selectedCountry = labelCountry;
            tvCountrySelected.setText(labelCountry);
        }
        if (mediasDefaultLanguage != null) {
            labelLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
            selectedLanguage = labelLanguage;
            tvLanguageSelected.setText(labelLanguage);
        }

        String valueRightTextAction = labelCountry;
        if (mediasDefaultLanguage != null)
            valueRightTextAction += " | " + labelLanguage;
        tvRightEndView.setText(valueRightTextAction);

        // Listeners are set again on every response, each replacing the previous one.
        spinSimType.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });

        // Toggling is ignored while no country adapter exists, that is, while there are fewer than
        // two countries.
        rlCountry.setOnClickListener(v -> {
            if (adapterCountry != null) {
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded)
                    animateExpand(imgIconCountry);
                else
                    animateCollapse(imgIconCountry);

                rvCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                rvCountry.scheduleLayoutAnimation();
                rvCountry.invalidate();
            }
        });

        rlLanguage.setOnClickListener(v -> {
            if (adapterLanguage != null) {
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;

                if (isSelectedLanguageListExpanded)
                    animateExpand(imgIconLanguage);
                else
                    animateCollapse(imgIconLanguage);

                rvLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                rvLanguage.scheduleLayoutAnimation();
                rvLanguage.invalidate();
            }
        });


        // Hides the whole filter bar when neither row has a real choice, otherwise shows only the
        // rows with at least two entries.
        if (!showCountry && !showLanguage) {
            spinSimType.setVisibility(View.GONE);

        } else if (!showLanguage) {
            spinSimType.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.GONE);
        } else if (!showCountry) {
            spinSimType.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.GONE);
        } else {
            spinSimType.setVisibility(View.VISIBLE);
            llCountry.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Before opening, any earlier pick that was never applied is discarded. The temp fields,
     * labels, selected country row and language list are reset to the applied values. It then
     * installs the shared country/language view in the activity's right menu with Apply and Cancel
     * handlers and hides the keyboard.
     */
    private void openCountryLanguageMenu() {

        if (adapterCountry != null) {
            try {
                // The temp and selected fields are set together in onGetyChallenge, so after a
                // load they start equal and no reset is needed.
                boolean needRefresh = !tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage);
                if (needRefresh) {
                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;

                    TextView tvRightEnd = parentView.findViewById(R.id.tv_right_action);
                    TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                    String valueRightTextAction = "";

                    if (selectedCountry != null) {
                        valueRightTextAction = selectedCountry;
                        tvCountrySelected.setText(selectedCountry);
                    }
                    if (selectedLanguage != null) {
                        valueRightTextAction += " | " + selectedLanguage;
                        tvLanguageSelected.setText(selectedLanguage);
                    }
                    tvRightEnd.setText(valueRightTextAction);

                    int selectedPos = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPos);

                    // An empty result, meaning the name has no key in mediasCountries, falls back
                    // to the name itself, matching how country names fall back to keys.
                    String countryToRequest = messageTemplateValueToKey(mediasCountries, selectedCountry);
                    if ((countryToRequest == null || countryToRequest.isEmpty()) && !selectedCountry.isEmpty()) {
                        countryToRequest = selectedCountry;

                    }
                    if (countryToRequest != null) {
                        languagesList = getLanguageNameList(countryToRequest);
                        if (languagesList.size() > 0) {

                            if (adapterLanguage != null) {
                                int selectedPosLanguage = languagesList.indexOf(selectedLanguage);
                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(selectedPosLanguage);
                                LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);

                                if (languagesList.size() > 1)
                                    container.setVisibility(View.VISIBLE);
                                else
                                    container.setVisibility(View.GONE);
                            }

                        } else {
                            LinearLayout container = countryAndLanguageView.findViewById(R.id.ll_language);
                            container.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The menu is closed before applying, so the reload starts with the menu gone.
        View.OnClickListener applyListener = v -> {
            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };

        View.OnClickListener cancelListener = v -> closeCountryLanguageMenu();

        // The cast needs the host to be StartupActivity; the menu API lives there.
        StartupActivity baseActivity = ((StartupActivity) activity);

        baseActivity.setTextBtnClear(R.string.CANCEL_LBL_TAG);
        baseActivity.setViewInRightMenu(countryAndLanguageView, applyListener, cancelListener, true);
        baseActivity.openRightMenu();

        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);
        keyboardWasOpen = false;
    }

    /**
     * Closes the menu and collapses both lists and arrows, so the next open starts collapsed and
     * in step with the expanded flags.
     */
    private void closeCountryLanguageMenu() {
        ((StartupActivity) activity).closeRightMenu();

        RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);

        View imgIconCountry = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View imgIconLanguage = countryAndLanguageView.findViewById(R.id.iv_selected_language);
        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(imgIconLanguage);
        animateCollapse(imgIconCountry);
    }

    /**
     * Acts only when the pending names differ from the applied ones. It converts them back to
     * keys, saves them, updates the labels and requests the new pair. For example, pending
     * "Mexico"/"Español" becomes MX/es. An unmapped country name is used as the key itself, and an
     * unmapped language label is returned unchanged by languageTemplateValueToKey.
     */
    private void applySelectedCountryAndLanguage() {
        boolean needRefresh = !tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage);

        if (needRefresh) {

            TextView tvRightEnd = parentView.findViewById(R.id.tv_right_action);
            TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);
            String valueRightTextAction = "";

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;

            if (mediasCountries != null) {
                // Skipped when mediasCountries is null, which keeps the previous country key.
                mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, selectedCountry);
                if ((mediasDefaultCountry == null || mediasDefaultCountry.isEmpty()) && !selectedCountry.isEmpty()) {
                    mediasDefaultCountry = selectedCountry;
                }
            }
            if (mediasLanguages != null) {
                mediasDefaultLanguage = languageTemplateValueToKey(mediasLanguages, selectedLanguage);
            }

            // Saved before the request, so even if the response lacks content, the choice is the
            // one getBestDefaultCountryAndLanguage tries first.
            saveDefaultCountryAndLanguage();

            if (selectedCountry != null) {
                valueRightTextAction = selectedCountry;
                tvCountrySelected.setText(selectedCountry);
            }
            if (selectedLanguage != null) {
                valueRightTextAction += " | " + selectedLanguage;
                tvLanguageSelected.setText(selectedLanguage);
            }
            tvRightEnd.setText(valueRightTextAction);

            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);

        }
    }

    /**
     * Sets cellWidth to a fixed 158 dp converted to pixels; the display width it reads does not
     * affect the result.
     */
    public void getCellDimension(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = Lib.getWidth(display);
        cellWidth = Lib.converDpToPixel(activity, 158);
    }

    /**
     * Sets cellWidth to the full display width in pixels.
     */
    public void setCellDimension(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = Lib.getWidth(display);
        cellWidth = width;
    }

    /**
     * Returns a language's label, preferring "Local", then "text", then "English". If no entry has
     * a matching "language" key, or langs is null, it returns the key unchanged. Entries that fail
     * to parse are skipped. For example, {"language":"es","Local":"Español"} turns "es" into
     * "Español".
     */
    private String languageTemplateKeyToValue(JSONArray langs, String langKey) {
        if (langs != null) {
            for (int i = 0; i < langs.length(); i++) {
                try {
                    JSONObject langObj = langs.getJSONObject(i);
                    String lang = langObj.has("language") ? langObj.getString("language") : null;

                    if (lang != null && lang.equals(langKey)) {
                        return langObj.has("Local") ? langObj.getString("Local") : (langObj.has("text") ? langObj.getString("text") : langObj.getString("English"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return langKey;
    }


    /**
     * Returns the country's display name, or "" when the map is null or the key is missing, since
     * getString throws JSONException there. Callers treat "" as no name.
     */
    private String messageTemplateKeyToValue(JSONObject messageTemplate, String key) {
        if (messageTemplate != null) {
            try {

                return messageTemplate.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }

    /**
     * Reverse of languageTemplateKeyToValue. Each entry is matched only on the first of "Local",
     * "text" or "English" it has, the same field used for its label, so a label maps back to its
     * key. A label that matches nothing is returned unchanged.
     */
    private String languageTemplateValueToKey(JSONArray langs, String langValue) {
        if (langs != null) {
            for (int i = 0; i < langs.length(); i++) {
                try {
                    JSONObject langObj = langs.getJSONObject(i);

                    if (langObj.has("Local")) {
                        if (langValue != null && langObj.getString("Local").equals(langValue)) {
                            return langObj.getString("language");
                        }
                    } else if (langObj.has("text")) {
                        if (langValue != null && langObj.getString("text").equals(langValue)) {
                            return langObj.getString("language");
                        }
                    } else if (langObj.has("English") && langObj.getString("English").equals(langValue)) {
                        return langObj.getString("language");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return langValue;
    }

    /**
     * Linear search for the first key in iteration order whose value equals the name. Values that
     * are not strings throw ClassCastException and are skipped. Returns "" when nothing matches,
     * which callers replace with the name itself.
     */
    private String messageTemplateValueToKey(JSONObject messageTemplate, String value) {
        Iterator<String> iter;

        String key;
        if (messageTemplate != null) {
            iter = messageTemplate.keys();
            while (iter.hasNext()) {
                key = iter.next();
                try {
                    String valueForKey = (String) messageTemplate.get(key);
                    if (valueForKey.equals(value))
                        return key;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";

    }


    /**
     * Lists the available country keys as display names, using the key itself when no name exists,
     * in case-sensitive alphabetical order. If there is no availability data, the exception is
     * caught and an empty list is returned.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countryList = new ArrayList<>();

        try {
            Iterator<String> iter = availableMyChallengesCountries.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!key.equals("")) {
                    String valueForKey = messageTemplateKeyToValue(mediasCountries, key);

                    if (!valueForKey.isEmpty())
                        key = valueForKey;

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
     * Takes a country key and returns the display labels of its available languages, sorted.
     * Returns an empty list when the country is not listed or the data is missing.
     */
    private ArrayList<String> getLanguageNameList(String country) {

        ArrayList<String> languageList = new ArrayList<>();

        try {
            JSONArray keyCountry = availableMyChallengesCountries.has(country) ? availableMyChallengesCountries.getJSONArray(country) : null;

            if (keyCountry != null) {
                for (int i = 0; i < keyCountry.length(); i++) {
                    String key = keyCountry.getString(i);
                    if (!key.equals("")) {
                        String valueForKey = languageTemplateKeyToValue(mediasLanguages, key);
                        if (!valueForKey.equals(""))
                            languageList.add(valueForKey);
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
     * Null inputs count as not available, so callers can pass server values that were never set.
     */
    private boolean isKeyInCountryList(String country, JSONObject countriesParent) {
        if (country != null && countriesParent != null)
            return countriesParent.has(country);
        else
            return false;

    }

    /**
     * Compares the language key with each string in the country's array; unreadable entries are
     * skipped.
     */
    private boolean isKeyInLanguageListFromCountryList(String keyLanguage, JSONArray languageOfCountry) {
        if (keyLanguage != null && languageOfCountry != null) {
            for (int i = 0; i < languageOfCountry.length(); i++) {
                try {
                    if (languageOfCountry.getString(i).equals(keyLanguage)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Rotates the arrow from 360 to 180 degrees over 200 ms around its center. setFillAfter keeps
     * it flipped after the animation ends; animateCollapse reverses the rotation.
     */
    private void animateExpand(View arrow) {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

    private void animateCollapse(View arrow) {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

    /**
     * Applies the current brand colors to the refresh spinner, picker labels, toolbar text and
     * picker adapters, then forces a reload through updateList(true). This makes each call,
     * including the one from onCreateView, send a request.
     */
    private void initBranding() {
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        TextView tvCountrySelected = countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvLanguageSelected = countryAndLanguageView.findViewById(R.id.tv_selected_language);

        tvCountrySelected.setTextColor(Branding.clientColor);
        tvLanguageSelected.setTextColor(Branding.clientColor);


        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());

        if (adapterCountry != null) {
            adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);

        }
        if (adapterLanguage != null) {
            adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
            adapterLanguage.notifyDataSetChanged();
        }

        updateList(true);
    }

    /**
     * Looks the id up in the displayed list. break leaves only the inner loop, so if the same id
     * appears in several categories, the last one wins. onReady runs in every case.
     */
    public void disaplayMyChallengeDetails(int challengeId) {
        //If challengeId is valid display details in new fragment
        if (challengeId != -1){
            // Clearing the field first means later reloads will not open this detail again unless
            // refreshChallangeList sets it back.
            this.challengeId = -1;
            detailChallenge = null;

            for (CategoriesItem categoriesItem : filteredMediaList){
                for(ChallengesItem challengesItem : categoriesItem.getChallenges()){
                    if (challengesItem.getChallengeId() == challengeId){
                        detailChallenge = challengesItem;
                        break;
                    }
                }
            }

            // The progress is removed whether or not the id was found, since the list has finished
            // loading.
            Lib.RemoveProgress();

            if (detailChallenge != null){
                showChallengeDetails(detailChallenge);
                Lib.RemoveProgress();
            }
            onReady();

        }else{
            Lib.RemoveProgress();
            onReady();
        }
    }



    /**
     * Opens the detail only when the challenge's detail flag equals 1; it passes the current keys
     * and general cards and registers this fragment as the detail's listener.
     */
    private void showChallengeDetails(ChallengesItem challenge){
        detailChallenge = challenge;

        //If challenge is detail
        if (detailChallenge.getChallengeDetail() == 1){
            MyChallengeDetailFragment detailFragment = MyChallengeDetailFragment.newInstance(detailChallenge, generalCards, mediasDefaultCountry, mediasDefaultLanguage);
            detailFragment.setListener(this);
            FragmentUtil.add(activity,detailFragment, true);
        }

    }


    @Override
    public void refreshChallangeList() {
        if (detailChallenge != null) challengeId = detailChallenge.getChallengeId();
        updateList(true);
    }
}
