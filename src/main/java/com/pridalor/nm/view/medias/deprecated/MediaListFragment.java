/*
 * Fetches the media entries of one list type from the server for a chosen country and language,
 * shows them in a vertical list with keyword search, and offers a side menu for picking another
 * country or language. A request starts in onResume or on pull-to-refresh: updateList picks a
 * starting pair in getDefaultCountryAndLanguage and sendMessage enqueues it. The reply comes back
 * to onGetMediaList, which parses it, settles the best available pair, builds the picker lists and
 * then fills the list or asks again. Country and language are held twice: the mediasDefault fields
 * keep codes for requests and JSON lookups, and the selected fields keep display names. The temp
 * fields hold picks made in the menu until applySelectedCountryAndLanguage commits them. Search
 * filters mediaList, the full sorted set, into filteredMediaList, which is the list the adapter
 * shows.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaList;
import com.pridalor.nm.model.message.MediasListMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListLanguajeCountryAdapter;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.adapter.MediaListAdapter;
import com.pridalor.nm.view.medias.listener.MediaListAdapterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaListFragment extends ExtFragment implements MediaListAdapterListener {

    /**
     * Set in onAttach and again in onCreateView, then nulled in onDestroyView; nearly every helper
     * here uses it as the Context for strings, preferences and dialogs.
     */
    private FragmentActivity activity;
    /**
     * Holds the helper used by the latest getMedias call, so onDestroyView can stop the request
     * that is still pending.
     */
    private ServiceApiHelper serviceApiHelperMediasMessage;

    private RecyclerView                      recyclerView;
    private MediaListAdapter adapter;
    /**
     * Full list for the current country and language, sorted by sequence; applyFilter reads from
     * it and never changes it, so an empty search can restore every row.
     */
    private ArrayList<MediaList>              mediaList;
    /**
     * Rows handed to the adapter. Without a search it holds the same entries as mediaList; while
     * searching it holds only the matches.
     */
    private ArrayList<MediaList>              filteredMediaList;
    /**
     * Server "MediaList" object, keyed first by country code and then by language code, each leaf
     * being an array of entries with text, action and sequence.
     */
    private JSONObject                        medias;
    /**
     * Maps country codes to display names; read in both directions by the messageTemplate helpers.
     */
    private JSONObject                        mediasCountries;
    /**
     * Array of language objects, each with a "language" code and a display name under "Local",
     * "text" or "English".
     */
    private JSONArray                         mediasLanguages;
    /**
     * Maps each country code that has media to an array of its language codes; it decides which
     * pairs are valid and which choices the pickers offer.
     */
    private JSONObject                        availableMediasCountries;
    /**
     * Country and language codes used for requests and for lookups in medias, written by both
     * default resolvers and by applySelectedCountryAndLanguage.
     */
    private String                            mediasDefaultCountry;
    private String                            mediasDefaultLanguage;
    private TextView                          tvTitle;
    private TextView txtRightAction;
    /**
     * Sorted display names shown by the country and language pickers; a list with only one entry
     * hides its picker.
     */
    private ArrayList<String>                countriesList                       = new ArrayList<>();
    private ArrayList<String>                languagesList                       = new ArrayList<>();
    private SelectableListLanguajeCountryAdapter adapterCountry;
    private SelectableListLanguajeCountryAdapter adapterLanguage;
    /**
     * Defaults sent by the server, used by getBestDefaultCountryAndLanguage only after the stored
     * pair and the device pair both fail.
     */
    private String                           mediasDefaultCountryServer;
    private String                           mediasDefaultLanguageServer;
    /**
     * Display names of the pair in use; the temp fields below hold picks made in the open menu,
     * which become these only when the menu is accepted.
     */
    private String                           selectedLanguage                    = "";
    private String                           selectedCountry                     = "";
    private String                           tempSelectedLanguage                = "";
    private String                           tempSelectedCountry                 = "";
    /**
     * Icon value from the response, copied into every MediaList row built by parseMediasList.
     */
    private String                           leftIcon                                = "";
    private View                             countryAndLanguageView;
    /**
     * keyboardIsOpen follows the layout-based keyboard detection, so only open/close transitions
     * act. keyboardWasOpen is also cleared by the search and menu actions, and onBackPressed
     * consumes it.
     */
    private boolean                          keyboardWasOpen                      = false;
    private boolean                          keyboardIsOpen                      = false;
    private boolean                          isSelectedCountryListExpanded;
    private boolean                          isSelectedLanguageListExpanded;
    /**
     * True until the first updateList after the view is built, so later resumes, such as returning
     * from a detail screen, keep the list without a new request.
     */
    private boolean                          firstOnResume;
    private CustomEditText                   etSearch;
    private boolean                          isSearching                            = false;
    private View                             drawableClose;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Set when the device language-country string differs from the one stored for this type; it
     * makes both resolvers prefer the device pair once, and getBestDefaultCountryAndLanguage
     * clears it.
     */
    private boolean                          languageChanged                        = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once a request has targeted the US/en fallback; a further reply without usable data then
     * ends in onFailedGetMediaList instead of another request.
     */
    private boolean                          requestedWithDefaultCountryAndLanguage = false;

    /**
     * Builds the list screen and the picker view, and wires the search toolbar and the keyboard
     * detection. The activity field is taken again here, because it is used for colours and
     * strings below and onAttach does not run again when the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // The picker view is inflated without a parent because it is not part of this layout;
        // openCountryLanguageMenu hands it to the activity's right-side menu.
        parentView = inflater.inflate(R.layout.fragment_list_media_list, container, false);
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);

        // Must follow the inflate, since it looks up swipe_refresh inside parentView.
        initPullRefresh();
        // Loading state lasts until onReady, which onGetMediaList calls on success and
        // onFailedGetMediaList calls on failure.
        onProgress();

        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        tvTitle = parentView.findViewById(R.id.tv_media_title);
        View llStoreToolbar = parentView.findViewById(R.id.cl_sub_toolbar);
        etSearch = parentView.findViewById(R.id.et_search_list);
        drawableClose = parentView.findViewById(R.id.img_icon_search_check);
        llStoreToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        etSearch.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        recyclerView = parentView.findViewById(R.id.rv_media_grid);

        Button btnLeft = parentView.findViewById(R.id.btn_left);
        Button btnRight = parentView.findViewById(R.id.btn_right);

        btnLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btnRight.setText(LocStringUtil.getString(activity, R.string.SEARCH_LBL_TAG));

        // Rebuilding the view re-arms the first request, so the next onResume fetches again;
        // filteredMediaList stays null until a reply is parsed.
        firstOnResume = true;
        filteredMediaList = null;

        String emptyContentString = LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG);
        ((TextView) parentView.findViewById(R.id.emptyListTV)).setText(emptyContentString);

        // getTitle removes "-\n" sequences, so a title with a forced hyphen break shows as one
        // word.
        tvTitle.setText(getTitle());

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

        adapter = new MediaListAdapter(activity);
        recyclerView.setHasFixedSize(false);
        // Row taps come back to this fragment's onClick(url, title).
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Only the keyboard's search action is consumed (returns true) and runs the filter; every
        // other action returns false and keeps the default behaviour.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyboardWasOpen = false;
                performSearch();
                result = true;
            }
            return result;
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text; tapping it runs the
                // same path as the Close button.
                if (etSearch.length() > 0) {
                    drawableClose.setVisibility(View.VISIBLE);
                } else {
                    drawableClose.setVisibility(View.GONE);
                }
            }
        });

        drawableClose.setOnClickListener(view -> keyboardToolbarSearchCloseCB());

        // Treats the keyboard as open when the root view is more than 500 px taller than the
        // visible frame. Example: root 2000 px and frame 0..1200 give 800 px, so open; a frame of
        // 0..1900 gives 100 px, so closed. keyboardIsOpen limits the work to transitions.
        treeObserver = () -> {
            if (parentView != null) {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentView.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 500) {
                    if (!keyboardIsOpen) {
                        // While the keyboard is up, the bottom toolbar is hidden and the search
                        // toolbar with Close and Search buttons is shown; closing reverses both.
                        shouldHideBottomToolbar(true);
                        LinearLayout ll_search_toolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        if (ll_search_toolbar != null)
                            ll_search_toolbar.setVisibility(View.VISIBLE);
                        keyboardIsOpen = true;
                        keyboardWasOpen = true;
                    }
                } else {
                    if (keyboardIsOpen) {
                        LinearLayout ll_search_toolbar = parentView.findViewById(R.id.rl_search_toolbar);
                        if (ll_search_toolbar != null)
                            ll_search_toolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                        keyboardWasOpen = false;
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removing the listener on detach, and again in onDestroyView, stops it from firing on a
        // view that has left the window.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    private void initPullRefresh() {
        swipeRefreshLayout= parentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor,
                Branding.clientColor);

        // A pull forces a fresh request through updateList(true); the spinner is cleared as soon
        // as updateList returns, and onProgress/onReady do not drive it.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    updateList(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is written to the "Preferences" file under "VideoListType", and outState is
        // emptied so the bundle restores no state; any exception, such as a null activity, is only
        // printed.
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VideoListType", getTitle());
            editor.apply();
            outState.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the keyboard listener while parentView is still set, because it is nulled below.
        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        ((StartupActivity) activity).clearViewInRightMenu();

        // The pending request is asked to stop before the fields its callbacks read (parentView,
        // adapters, lists) are nulled.
        if (serviceApiHelperMediasMessage != null)
            serviceApiHelperMediasMessage.stopCall();

        // Drops views, JSON and picker state so nothing outlives the view; mediaList and
        // filteredMediaList are not cleared here.
        countriesList = null;
        languagesList = null;
        medias = null;
        mediasCountries = null;
        mediasLanguages = null;
        availableMediasCountries = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
        mediasDefaultCountryServer = null;
        mediasDefaultLanguageServer = null;
        selectedLanguage = null;
        selectedCountry = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;
        serviceApiHelperMediasMessage = null;
        activity = null;
        adapterCountry = null;
        adapterLanguage = null;
        drawableClose = null;
        etSearch = null;
        countryAndLanguageView = null;
        recyclerView = null;
        adapter = null;
        tvTitle = null;
        txtRightAction = null;
        treeObserver = null;
        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false means a request is sent only on the first resume after onCreateView.
        updateList(false);
    }

    private void updateList(final boolean isPullRefresh) {
        // Keeps a "language-country" string per list type to notice device locale changes.
        // Example: stored "en-US" and device now "es-ES" stores "es-ES" and sets languageChanged;
        // a null stored value is only saved and sets no flag.
        String storedDeviceLanMediaList = Globals.getStoredDeviceLanMediaList(activity, this.getType());
        String deviceLanMediaList = Lib.getLanguage() + "-" + Lib.getCountry();
        if (storedDeviceLanMediaList == null || storedDeviceLanMediaList.isEmpty())
            Globals.setStoredDeviceLanMediaList(activity, this.getType(), deviceLanMediaList);
        if (storedDeviceLanMediaList != null && !storedDeviceLanMediaList.equals(deviceLanMediaList)) {
            Globals.setStoredDeviceLanMediaList(activity, this.getType(), deviceLanMediaList);
            languageChanged = true;
        }
        // firstOnResume is cleared before the request, so a resume while it is in flight does not
        // send another.
        if (firstOnResume || isPullRefresh) {
            firstOnResume = false;
            getDefaultCountryAndLanguage();
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as a FragmentActivity; casts to StartupActivity elsewhere assume that
        // host.
        if (context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the night bits from the current resources; only a definite "yes" or "no" triggers
        // recolouring, and an undefined mode is ignored.
        int newNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newNightMode == Configuration.UI_MODE_NIGHT_NO || newNightMode == Configuration.UI_MODE_NIGHT_YES) {
            handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // One back press handles one thing, in this order: a keyboard flag, then an active search,
        // then popping this fragment if it is on top.
        if (keyboardWasOpen) {
            keyboardWasOpen = false;
        } else if (isSearching) {
            cancelSearch();
        } else if (FragmentUtil.amITop(activity, this)) {
            FragmentUtil.remove(activity);
        }
    }

    @Override
    public void onClick(String url, String title) {
        // Opens a grid screen for the tapped row's url and title on top of this list.
        MediaGridFragment rf = MediaGridFragment.newInstance(url, true, null, title,
                LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), null);
        FragmentUtil.add(activity, rf, true);
    }

    /**
     * The type goes into the arguments as a string; getTypeAsInt and getMedias parse it as an
     * integer.
     */
    public static MediaListFragment newInstance(String type, String title) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.init(type, title);
        return fragment;
    }

    /**
     * Recolours the toolbar icons and title and redraws the rows; the picker adapters are switched
     * to their dark-mode colour filter only when they exist.
     */
    private void handleDarkMode() {
        final ViewGroup toolbar = parentView.findViewById(R.id.toolbar);
        StartupActivity.setColorToImages(toolbar);
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        txtRightAction.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        if (adapter != null) adapter.notifyDataSetChanged();
        if (adapterCountry != null) adapterCountry.setEnableColorFilterDarkMode(true);
        if (adapterLanguage != null) adapterLanguage.setEnableColorFilterDarkMode(true);
    }

    public void init(
            String type,
            String title) {

        // Type and title live in the arguments, so getType and getTitle read them back after the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        this.setArguments(args);
        initVars();
    }

    /**
     * Resets list data and chosen codes; getDefaultCountryAndLanguage uses the stored preference
     * pair only while both chosen codes are null.
     */
    private void initVars() {
        mediaList = null;
        filteredMediaList = null;
        mediasCountries = null;
        mediasLanguages = null;
        mediasDefaultCountry = null;
        mediasDefaultLanguage = null;
    }

    public String getType() {
        // Returns "" when there are no arguments or no type.
        return (getArguments() != null ? getArguments().getString("type", "") : "");
    }

    public int getTypeAsInt() {
        // Falls back to 0 without arguments; a non-numeric type such as "abc" throws
        // NumberFormatException.
        return (getArguments() != null ? Integer.parseInt(getArguments().getString("type", "0")) : 0);
    }

    public String getTitle() {
        String temp = (getArguments() != null ? getArguments().getString("title", "") : "");
        // Example: "Top-\nNews" becomes "TopNews"; a plain "\n" without a hyphen is kept.
        return temp.replaceAll("-\n", "");
    }

    /**
     * Public entry point used for every request; query is always passed as "" from this class.
     */
    public void sendMessage(String listType, String query, String country, String language, boolean doCancelThreadCall) {
        getMedias(listType, query, country, language, doCancelThreadCall);
    }

    private void getMedias(String listType, String query, String country, String language, boolean doCancelThreadCall) {
        // The list type also picks the request queue: "3" gives queue 3, and null or "" gives -1.
        // A non-numeric type throws before anything is enqueued.
        int queue = 0;
        if (listType != null && !listType.isEmpty()) {
            int msg = Integer.parseInt(listType);
            queue = msg;
        } else {
            queue = -1;
        }

        RequestObject request = new RequestObject(MediasListMessage.create(listType, query, country, language), Constants.MsgTypeMediasList, queue);

        //getResponse
        serviceApiHelperMediasMessage = ServiceApiHelper.getInstance(activity);
        // Alerts are turned off here because failures are shown by onFailedGetMediaList with its
        // own dialog.
        serviceApiHelperMediasMessage.enableErrorAlerts(false);
        serviceApiHelperMediasMessage.enqueue(request, doCancelThreadCall, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject responseM) {
                onGetMediaList(responseM);
                // After a reply, any search is closed: the text is cleared, the keyboard is hidden
                // and the full list is restored if a filter was active.
                keyboardToolbarSearchCloseCB();
            }

            @Override
            public void onMsgFailure(String responseString) {
                onFailedGetMediaList(responseString);
            }

            @Override
            public void onHttpFailure() {
                onFailedGetMediaList(null);
            }
        });
    }

    /**
     * Called for server errors, HTTP failures and parse errors. It shows the empty view and a
     * dialog with the server text, or the generic "content not available" text when there is none.
     * Exceptions, such as those after the view is gone, are swallowed.
     */
    public void onFailedGetMediaList(String errorMsg) {
        try {
            onReady();
            parentView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            if (errorMsg != null && !errorMsg.isEmpty())
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), errorMsg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            else
                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        } catch (Exception ignored) {
        }
    }

    private void keyboardToolbarSearchSearchCB() {
        // Both toolbar buttons clear keyboardWasOpen, so the next back press is not used up by the
        // keyboard flag.
        keyboardWasOpen = false;
        performSearch();
    }

    private void keyboardToolbarSearchCloseCB() {
        keyboardWasOpen = false;
        cancelSearch();
    }

    private void performSearch() {
        // isSearching is set first so a later back press or Close runs cancelSearch.
        isSearching = true;
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);

        applyFilter();
    }

    private void cancelSearch() {
        // Hides the keyboard, empties the field and moves focus to the root view; the filter is
        // reapplied with empty text only if a search was active, which restores every row.
        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);
        etSearch.setText("");
        parentView.requestFocus();

        if (isSearching) {
            applyFilter();
        }
        isSearching = false;
    }

    private void applyFilter() {
        try {
            EditText etSearch = parentView.findViewById(R.id.et_search_list);
            // Keywords are the trimmed, upper-cased text split on whitespace, and a row matches if
            // its text contains any one of them. Example: "rock jazz" gives ["ROCK","JAZZ"], so
            // "Jazz FM" matches; the break stops a row from being added twice.
            String text = etSearch.getText().toString().trim().toUpperCase();
            View emptyView = parentView.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.GONE);
            String[] keywords = text.split("\\s+");

            if (text.length() > 0) {
                // Pull-to-refresh is disabled while a filter is active and enabled again when the
                // text is empty.
                swipeRefreshLayout.setEnabled(false);
                filteredMediaList = new ArrayList<>();

                if(mediaList!=null) {
                    for (MediaList removeMediaList : mediaList) {
                        for (String textToComapase : keywords) {
                            if (removeMediaList.getText().toUpperCase().contains(textToComapase)) {
                                filteredMediaList.add(removeMediaList);
                                break;
                            }
                        }
                    }
                }
            } else {
                swipeRefreshLayout.setEnabled(true);
                // Empty text copies the full mediaList back into the shown list.
                filteredMediaList.clear();
                filteredMediaList.addAll(mediaList);
            }

            setDataToAdapter();

            // The empty view appears only when nothing matches; it was hidden at the start of each
            // pass.
            if (filteredMediaList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set default country and language
     */
    private void getDefaultCountryAndLanguage() {
        // Picks the pair for the first request, before it is known what the server offers. A
        // locale change forces the device pair. The stored pair is used only when both stored
        // values exist and no codes were chosen yet in this instance; every other case also takes
        // the device pair.
        String mediaListCountry = Globals.getSelectedCountryMediaListByType(activity, getType());
        String mediaListLanguage = Globals.getSelectedLanguageMediaListByType(activity, getType());

        if (languageChanged) {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        } else if (mediaListCountry != null && mediaListLanguage != null && mediasDefaultCountry == null && mediasDefaultLanguage == null) {
            mediasDefaultCountry = mediaListCountry;
            mediasDefaultLanguage = mediaListLanguage;
        } else {
            mediasDefaultCountry = Lib.getCountry();
            mediasDefaultLanguage = Lib.getLanguage();
        }
    }

    /**
     * rules to get the bestdefault country and language - after parsing, when we know what countries and language are available
     * by default:
     * take country and language from "prefs"
     * if null, in case there's a countrychange take the one from devices
     * if null, take the one from json
     * if all null, to avoid a crash take "US" and "en"
     */
    private void getBestDefaultCountryAndLanguage() {
        // Each candidate passes only if its country is a key of availableMediasCountries and its
        // language is in that country's array. Because && short-circuits, getJSONArray runs only
        // on a key already found. Example: stored FR/fr with {"US":["en"],"FR":["fr","en"]} gives
        // FR/fr.
        String finalDefaultCountry = null;
        String finalDefaultLanguage = null;
        try {
            String mediaListCountry = Globals.getSelectedCountryMediaListByType(activity, getType());
            String mediaListLanguage = Globals.getSelectedLanguageMediaListByType(activity, getType());

            // Without the availability map no candidate can be checked, so the result falls
            // through to US/en.
            if (availableMediasCountries != null) {
                // check default if language is changed
                if (languageChanged) {
                    // The locale-change flag is used once here: the device pair is tried before
                    // the stored pair, and afterwards the normal order applies.
                    languageChanged = false;
                    if (!Lib.getCountry().isEmpty() && !Lib.getLanguage().isEmpty() && isKeyInCountryList(Lib.getCountry(), availableMediasCountries) && isKeyInLanguageListFromCountryList(Lib.getLanguage(), availableMediasCountries.getJSONArray(Lib.getCountry()))) {
                        finalDefaultCountry = Lib.getCountry();
                        finalDefaultLanguage = Lib.getLanguage();
                    }
                    if (finalDefaultCountry == null && mediaListCountry != null && mediaListLanguage != null && !mediaListCountry.isEmpty() && !mediaListLanguage.isEmpty() && isKeyInCountryList(mediaListCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(mediaListLanguage, availableMediasCountries.getJSONArray(mediaListCountry))) {
                        finalDefaultCountry = mediaListCountry;
                        finalDefaultLanguage = mediaListLanguage;
                    }
                } else {
                    if (mediaListCountry != null && mediaListLanguage != null && !mediaListCountry.isEmpty() && !mediaListLanguage.isEmpty() && isKeyInCountryList(mediaListCountry, availableMediasCountries) && isKeyInLanguageListFromCountryList(mediaListLanguage, availableMediasCountries.getJSONArray(mediaListCountry))) {
                        finalDefaultCountry = mediaListCountry;
                        finalDefaultLanguage = mediaListLanguage;
                    }
                    if (finalDefaultCountry == null && !Lib.getCountry().isEmpty() && !Lib.getLanguage().isEmpty() && isKeyInCountryList(Lib.getCountry(), availableMediasCountries) && isKeyInLanguageListFromCountryList(Lib.getLanguage(), availableMediasCountries.getJSONArray(Lib.getCountry()))) {
                        finalDefaultCountry = Lib.getCountry();
                        finalDefaultLanguage = Lib.getLanguage();
                    }
                }
                // check default with the default values from server
                if (finalDefaultCountry == null && mediasDefaultCountryServer != null && mediasDefaultLanguageServer != null && !mediasDefaultCountryServer.isEmpty() && !mediasDefaultLanguageServer.isEmpty() && isKeyInCountryList(mediasDefaultCountryServer, availableMediasCountries) && isKeyInLanguageListFromCountryList(mediasDefaultLanguageServer, availableMediasCountries.getJSONArray(mediasDefaultCountryServer))) {
                    finalDefaultCountry = mediasDefaultCountryServer;
                    finalDefaultLanguage = mediasDefaultLanguageServer;
                }
            }

            // val default values to avoid crash
            if (finalDefaultCountry == null) {
                finalDefaultCountry = "US";
                finalDefaultLanguage = "en";
            }
            mediasDefaultCountry = finalDefaultCountry;
            mediasDefaultLanguage = finalDefaultLanguage;
            // The resolved pair is written back to preferences, so the next
            // getDefaultCountryAndLanguage starts from it; an exception above skips both the
            // assignment and the save.
            saveDefaultCountryAndLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDefaultCountryAndLanguage() {
        Globals.setSelectedCountryMediaListByType(activity, getType(), mediasDefaultCountry);
        Globals.setSelectedLanguageMediaListByType(activity, getType(), mediasDefaultLanguage);
    }

    /**
     * Parse the whole JsonObject received from Server (if everything goes well)
     * This JsonObject contains complete information about all medias (country - language - media) and the available language and countries
     * stored in: availableMediasCountries, mediasCountries and medias
     */
    private void parseMedias(JSONObject response) {
        try {
            // Both lists are reset to empty here, and parseMediasList fills them. Each JSON field
            // is overwritten only when its key is present, so a missing key keeps the value from
            // an earlier reply.
            filteredMediaList = new ArrayList<>();
            mediaList = new ArrayList<>();
            if (response.has("MediaList")) {
                medias = response.getJSONObject("MediaList");
            }
            if (response.has("LeftIcon")) {
                leftIcon = response.getString("LeftIcon");
            }
            if (response.has("MediaListCountries")) {
                availableMediasCountries = response.getJSONObject("MediaListCountries");
            }
            if (response.has("Countries")) {
                mediasCountries = response.getJSONObject("Countries");
            }
            if (response.has("Languages")) {
                mediasLanguages = response.getJSONArray("Languages");
            }
            if (response.has("DefaultCountry")) {
                mediasDefaultCountryServer = response.getString("DefaultCountry");
            }
            if (response.has("DefaultLanguage")) {
                mediasDefaultLanguageServer = response.getString("DefaultLanguage");
            }
        } catch (Exception e) {
            // A null filteredMediaList after a parse error makes the later list steps throw, which
            // the outer catch in onGetMediaList reports as a failure.
            filteredMediaList = null;
            e.printStackTrace();
        }
    }

    /**
     * this method is called when the server responds (if everything goes well)
     */
    private void onGetMediaList(JSONObject response) {
        try {
            // Parsing must come first, then the pair is resolved against the fresh availability
            // map, and the pickers are built from that pair.
            parseMedias(response);

            getBestDefaultCountryAndLanguage();

            try {
                // Blank names are removed; ArrayList.remove(Object) removes only the first
                // matching entry.
                countriesList = getCountryNameList();
                countriesList.remove("");
                countriesList.remove(" ");

                if (mediasDefaultCountry != null) {
                    // The code is mapped to a display name, which is "" when mediasCountries lacks
                    // it; languagesList is built for the resolved country.
                    selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
                    tempSelectedCountry = selectedCountry;
                    languagesList = getLanguageNameList(mediasDefaultCountry);
                }

                if (mediasDefaultLanguage != null) {
                    selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
                    tempSelectedLanguage = selectedLanguage;
                }

                // UI
                ((TextView) countryAndLanguageView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
                ((TextView) countryAndLanguageView.findViewById(R.id.tv_language_label)).setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                // The country adapter is created once, when there is more than one country; later
                // replies only swap its items, and a single country or none leaves it with an
                // empty list.
                if (adapterCountry == null && countriesList != null && countriesList.size() > 1) {
                    RecyclerView rvCountry = countryAndLanguageView.findViewById(R.id.rv_country);
                    DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                    Drawable mDivider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
                    if (mDivider != null)
                        divider.setDrawable(mDivider);

                    rvCountry.setHasFixedSize(true);
                    rvCountry.setLayoutManager(new LinearLayoutManager(activity));

                    // indexOf returns -1 when the applied name is not in the list, which the
                    // adapter gets as the selected position.
                    int selectedPosition = countriesList.indexOf(selectedCountry);
                    adapterCountry = new SelectableListLanguajeCountryAdapter(countriesList, null, null, selectedPosition);
                    adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 70));
                    adapterCountry.setListener((position, object) -> {
                        try {
                            // A tap changes only the temp pick; applySelectedCountryAndLanguage
                            // commits it when the menu is accepted.
                            tempSelectedCountry = countriesList.get(position);

                            TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                            TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);

                            String mediasDefaultCountry = null;
                            if (mediasCountries != null) {
                                mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, tempSelectedCountry);
                            }
                            // If no code maps to the tapped name, the name is used as the code;
                            // this matches getCountryNameList, which lists the raw code when it
                            // has no name.
                            if ((mediasDefaultCountry == null || mediasDefaultCountry.isEmpty()) && !tempSelectedCountry.isEmpty()) {
                                mediasDefaultCountry = tempSelectedCountry;
                            }

                            if (mediasDefaultCountry != null && !mediasDefaultCountry.isEmpty()) {
                                languagesList = getLanguageNameList(mediasDefaultCountry);
                                if (languagesList.size() > 0) {
                                    // Keeps the pending language if the new country offers it,
                                    // otherwise tries it as a code mapped to a name, otherwise
                                    // takes the first entry. Example: pending "English" with
                                    // ["Deutsch","English"] stays "English"; with ["Deutsch"] it
                                    // becomes "Deutsch".
                                    tempSelectedLanguage = languagesList.contains(tempSelectedLanguage) == true ? tempSelectedLanguage : (languagesList.contains(languageTemplateKeyToValue(mediasLanguages, tempSelectedLanguage)) == true ? languageTemplateKeyToValue(mediasLanguages, tempSelectedLanguage) : (languagesList.size() > 0 ? languagesList.get(0) : ""));
                                    int position_language = languagesList.indexOf(tempSelectedLanguage);
                                    if (adapterLanguage != null) {
                                        adapterLanguage.setItems(languagesList, null, null);
                                        adapterLanguage.setSelectedPos(position_language);
                                        LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                                        if (languagesList.size() > 1)
                                            ll_language.setVisibility(View.VISIBLE);
                                        else
                                            ll_language.setVisibility(View.GONE);
                                    } else {
                                        createLanguageAdapter();
                                    }

                                    if (tempSelectedCountry != null)
                                        tvSelectedCountry.setText(tempSelectedCountry);
                                    if (tempSelectedLanguage != null)
                                        tvSelectedLanguage.setText(tempSelectedLanguage);
                                    adapterCountry.setSelectedPos(position);
                                    LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                                    if (languagesList.size() > 1)
                                        ll_language.setVisibility(View.VISIBLE);
                                    else
                                        ll_language.setVisibility(View.GONE);
                                } else {
                                    LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                                    ll_language.setVisibility(View.GONE);
                                }
                            }
                            final RelativeLayout view = countryAndLanguageView.findViewById(R.id.rl_selected_country);
                            // Clicking the header runs its toggle listener, which collapses the
                            // country list after a pick.
                            view.performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    rvCountry.addItemDecoration(divider);
                    rvCountry.setAdapter(adapterCountry);
                } else if (countriesList != null && countriesList.size() > 1) {
                    adapterCountry.setItems(countriesList, null, null);
                    int selectedPosition = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPosition);
                } else if (adapterCountry != null) {
                    adapterCountry.setItems(new ArrayList<>(), null, null);
                }
                // Called after every reply so the language picker follows the rebuilt
                // languagesList, even when the country adapter was not created.
                createLanguageAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Must run after the lists and codes are set, because it derives the header text and
            // menu visibility from them.
            showOrHideCountryLanguageMenu(parentView);

            if (medias != null && (availableMediasCountries != null)) {
                // The list is built only when medias holds the resolved pair; otherwise the pair
                // is resolved again and requested, and one request for US/en arms the flag that
                // turns the next miss into a failure.
                if (medias.has(mediasDefaultCountry) && medias.getJSONObject(mediasDefaultCountry).has(mediasDefaultLanguage)) {
                    parseMediasList();
                    setDataToAdapter();
                    onReady();
                } else if (requestedWithDefaultCountryAndLanguage) {
                    onFailedGetMediaList(null);
                } else {
                    getBestDefaultCountryAndLanguage();
                    if (mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) {
                        requestedWithDefaultCountryAndLanguage = true;
                    }
                    sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
                }
            } else {
                if (requestedWithDefaultCountryAndLanguage) {
                    onFailedGetMediaList(null);
                } else {
                    getBestDefaultCountryAndLanguage();
                    if (mediasDefaultCountry.equals("US") && mediasDefaultLanguage.equals("en")) {
                        requestedWithDefaultCountryAndLanguage = true;
                    }
                    sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
                }
            }
        } catch (Exception e) {
            // Any error escaping the steps above clears the shown list and reports a failure.
            e.printStackTrace();
            filteredMediaList = null;
            onFailedGetMediaList(null);
        }
    }

    private void createLanguageAdapter() {
        try {
            // There are three outcomes: create the adapter when there is none and more than one
            // language; update an existing adapter when there is at least one; otherwise hide the
            // language row.
            if (adapterLanguage == null && languagesList != null && languagesList.size() > 1) {
                RecyclerView rvLanguage = countryAndLanguageView.findViewById(R.id.rv_language);
                DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                Drawable mDivider = ContextCompat.getDrawable(activity, R.drawable.background_recycler_divider_transparent);
                if (mDivider != null)
                    divider.setDrawable(mDivider);

                rvLanguage.setHasFixedSize(true);
                rvLanguage.setLayoutManager(new LinearLayoutManager(activity));

                // A newly created adapter starts on the applied language, while the update branch
                // below starts on the pending one.
                int selectedPosition = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListLanguajeCountryAdapter(languagesList, null, null, selectedPosition);
                adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 70));
                adapterLanguage.setListener((position, object) -> {
                    try {
                        adapterLanguage.setSelectedPos(position);

                        // A tap changes only the pending language and the labels; nothing is
                        // requested until the menu is accepted.
                        tempSelectedLanguage = languagesList.get(position);

                        TextView tvSelectedCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvSelectedLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                        if (tempSelectedCountry != null)
                            tvSelectedCountry.setText(tempSelectedCountry);
                        if (tempSelectedLanguage != null)
                            tvSelectedLanguage.setText(tempSelectedLanguage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The header click collapses the language list after each tap, even when the
                    // code above threw.
                    final RelativeLayout view = countryAndLanguageView.findViewById(R.id.rl_selected_language);
                    view.performClick();

                });
                rvLanguage.addItemDecoration(divider);
                rvLanguage.setAdapter(adapterLanguage);
                LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                ll_language.setVisibility(View.VISIBLE);
            } else if (adapterLanguage != null && languagesList != null && languagesList.size() > 0) {
                adapterLanguage.setItems(languagesList, null, null);
                int selectedPosition = languagesList.indexOf(tempSelectedLanguage);
                adapterLanguage.setSelectedPos(selectedPosition);
                LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                ll_language.setVisibility(View.VISIBLE);
            } else {
                LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                ll_language.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * passing to adapter all medias found
     */
    private void setDataToAdapter() {
        // The adapter receives the filtered list object itself, so later changes to
        // filteredMediaList affect what it shows after the next refresh.
        adapter.setMediasList(filteredMediaList);
    }

    /**
     * parsing medias list to media object
     */
    private void parseMediasList() {
        // Does nothing when medias is null or empty, so both lists keep their contents. Otherwise
        // the shown list is rebuilt from the array for the current codes.
        if (medias != null && medias.length() > 0) {
            filteredMediaList.clear();
            try {
                //get medias data
                JSONArray mediasList = medias.getJSONObject(mediasDefaultCountry).getJSONArray(mediasDefaultLanguage);
                //saving data to object
                for (int i = 0; i < mediasList.length(); i++) {
                    JSONObject media = mediasList.getJSONObject(i);
                    // Missing fields default to "" text, "" action and sequence 0, and every row
                    // gets the shared leftIcon.
                    String text = media.has("text") ? media.getString("text") : "";
                    String action = media.has("action") ? media.getString("action") : "";
                    int sequence = media.has("sequence") ? media.getInt("sequence") : 0;
                    MediaList mediaList = new MediaList(text, action, sequence, leftIcon);
                    filteredMediaList.add(mediaList);
                }
                // sort medias
                sortMediaList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // mediaList is replaced by a copy of the sorted rows; if reading the array failed, it
            // copies whatever was built before the failure.
            mediaList = new ArrayList<>();
            mediaList.addAll(filteredMediaList);
        }
    }

    private void sortMediaList() {
        // Sorts by ascending sequence with null rows last. Example: sequences 3, 1, 2 become 1, 2,
        // 3. Collections.sort is stable, so equal sequences keep the server order.
        Collections.sort(filteredMediaList,
                (o1, o2) -> {
                    if (o1 == null && o2 == null)
                        return 0;
                    else if (o1 == null)
                        return 1;
                    else if (o2 == null)
                        return -1;
                    else
                        return o1.getSequence() - o2.getSequence();
                });
    }

    private void showOrHideCountryLanguageMenu(View parentView) {
        // Each picker row is shown only when it offers more than one choice, and the menu icon is
        // shown when either row does.
        boolean showCountryList = countriesList != null && countriesList.size() > 1;
        boolean showLanguageList = languagesList != null && languagesList.size() > 1;
        View countryAndLanguageIcon = parentView.findViewById(R.id.right_action);
        LinearLayout ll_country = countryAndLanguageView.findViewById(R.id.ll_country);
        LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
        RelativeLayout rl_selected_country = countryAndLanguageView.findViewById(R.id.rl_selected_country);
        RelativeLayout rl_selected_language = countryAndLanguageView.findViewById(R.id.rl_selected_language);
        View iv_selected_country = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View iv_selected_language = countryAndLanguageView.findViewById(R.id.iv_selected_language);

        RecyclerView rv_country = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rv_language = countryAndLanguageView.findViewById(R.id.rv_language);

        // Both lists start collapsed each time this runs, but the expanded flags are reset only by
        // closeCountryLanguageMenu.
        rv_country.setVisibility(View.GONE);
        rv_language.setVisibility(View.GONE);

        TextView tv_selected_country = countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tv_selected_language = countryAndLanguageView.findViewById(R.id.tv_selected_language);

        String header = "";
        TextView tv_right_action = parentView.findViewById(R.id.tv_right_action);

        // show selected country and language
        if (mediasDefaultCountry != null) {
            // The header shows "Country | Language", for example "Spain | Español"; when only the
            // language is set the text starts with " | ".
            selectedCountry = messageTemplateKeyToValue(mediasCountries, mediasDefaultCountry);
            tv_selected_country.setText(selectedCountry);
            header = selectedCountry;
        }

        if (mediasDefaultLanguage != null) {
            selectedLanguage = languageTemplateKeyToValue(mediasLanguages, mediasDefaultLanguage);
            header = header + " | " + selectedLanguage;
            tv_selected_language.setText(selectedLanguage);
        }
        tv_right_action.setText(header);

        // rules to show the PICK menu
        if (!showCountryList && !showLanguageList) {
            countryAndLanguageIcon.setVisibility(View.GONE);
        } else if (!showLanguageList) {
            countryAndLanguageIcon.setVisibility(View.VISIBLE);
            ll_language.setVisibility(View.GONE);
        } else if (!showCountryList) {
            countryAndLanguageIcon.setVisibility(View.VISIBLE);
            ll_country.setVisibility(View.GONE);
        } else {
            countryAndLanguageIcon.setVisibility(View.VISIBLE);
            ll_country.setVisibility(View.VISIBLE);
            ll_language.setVisibility(View.VISIBLE);
        }

        countryAndLanguageIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });

        rl_selected_country.setOnClickListener(v -> {
            if (adapterCountry != null) {
                // The toggle works only once the country adapter exists, and the arrow rotates to
                // match the new state.
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded)
                    animateExpand(iv_selected_country);
                else
                    animateCollapse(iv_selected_country);
                rv_country.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                rv_country.scheduleLayoutAnimation();
                rv_country.invalidate();
            }
        });

        rl_selected_language.setOnClickListener(v -> {
            if (adapterLanguage != null) {
                // Toggles the language list visibility only while the language adapter exists.
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                rv_language.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                rv_language.scheduleLayoutAnimation();
                rv_language.invalidate();
            }
        });
    }

    private void openCountryLanguageMenu() {
        if (adapterCountry != null) {
            try {
                // Picks left unapplied from an earlier opening are dropped. The temp fields,
                // labels, selected positions and language list are reset to the applied pair
                // before the menu is shown.
                if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)) {

                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;

                    TextView txtRightAction = parentView.findViewById(R.id.tv_right_action);

                    TextView tv_selected_country = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView tv_selected_language = countryAndLanguageView.findViewById(R.id.tv_selected_language);

                    String header = "";

                    if (selectedCountry != null) {
                        tv_selected_country.setText(selectedCountry);
                        header = selectedCountry;
                    }

                    if (selectedLanguage != null) {
                        header = header + " | " + selectedLanguage;
                        tv_selected_language.setText(selectedLanguage);
                    }
                    txtRightAction.setText(header);

                    int selectedPosition = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPosition);

                    // The applied name is mapped back to its code, falling back to the name
                    // itself, so the language list matches the applied country.
                    String mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, selectedCountry);
                    if ((mediasDefaultCountry == null || mediasDefaultCountry.isEmpty()) && !selectedCountry.isEmpty()) {
                        mediasDefaultCountry = selectedCountry;
                    }

                    if (mediasDefaultCountry != null) {
                        languagesList = getLanguageNameList(mediasDefaultCountry);
                        if (languagesList.size() > 0) {
                            if (adapterLanguage != null) {
                                int selectedPosition_language = languagesList.indexOf(selectedLanguage);
                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(selectedPosition_language);
                                LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                                if (languagesList.size() > 1)
                                    ll_language.setVisibility(View.VISIBLE);
                                else
                                    ll_language.setVisibility(View.GONE);
                            }
                        } else {
                            LinearLayout ll_language = countryAndLanguageView.findViewById(R.id.ll_language);
                            ll_language.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Accept closes the menu and then applies the picks; no cancel listener is given, so
        // closing any other way leaves the picks pending until the next opening resets them.
        View.OnClickListener onAcceptClickListener = v -> {
            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };

        View.OnClickListener noOrCancelClickListener = null;
        StartupActivity a = (StartupActivity) activity;

        a.setViewInRightMenu(countryAndLanguageView, onAcceptClickListener, noOrCancelClickListener);
        a.hideClearButton(true);
        a.openRightMenu();

        EditText etSearch = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(activity, etSearch);

        // The keyboard is hidden and its flag cleared, so the next back press is not used up by
        // it.
        keyboardWasOpen = false;
    }

    /**
     * Collapses both lists, clears the expanded flags and resets the arrows, so the next opening
     * starts collapsed.
     */
    private void closeCountryLanguageMenu() {
        ((StartupActivity) activity).closeRightMenu();
        RecyclerView rv_country = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView rv_language = countryAndLanguageView.findViewById(R.id.rv_language);
        View iv_selected_country = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View iv_selected_language = countryAndLanguageView.findViewById(R.id.iv_selected_language);
        rv_country.setVisibility(View.GONE);
        rv_language.setVisibility(View.GONE);
        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;
        animateCollapse(iv_selected_language);
        animateCollapse(iv_selected_country);
    }

    private void applySelectedCountryAndLanguage() {
        // With no change, accepting simply asks the server again for the current codes.
        if (tempSelectedCountry.equals(selectedCountry) && tempSelectedLanguage.equals(selectedLanguage)) {
            sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
        } else {
            TextView txtRightAction = parentView.findViewById(R.id.tv_right_action);

            TextView tv_selected_country = countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView tv_selected_language = countryAndLanguageView.findViewById(R.id.tv_selected_language);

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;
            if (mediasCountries != null) {
                // Display names are turned back into codes; the country falls back to its name,
                // and languageTemplateValueToKey returns the name unchanged when no entry matches.
                mediasDefaultCountry = messageTemplateValueToKey(mediasCountries, selectedCountry);
                if ((mediasDefaultCountry == null || mediasDefaultCountry.isEmpty()) && !selectedCountry.isEmpty()) {
                    mediasDefaultCountry = selectedCountry;
                }
            }
            if (mediasLanguages != null) {
                mediasDefaultLanguage = languageTemplateValueToKey(mediasLanguages, selectedLanguage);
            }

            // The new pair is saved before loading, so a later first request starts from it.
            saveDefaultCountryAndLanguage();

            String header = "";
            if (selectedCountry != null) {
                header = selectedCountry;
                tv_selected_country.setText(selectedCountry);
            }

            if (selectedLanguage != null) {
                header = header + " | " + selectedLanguage;
                tv_selected_language.setText(selectedLanguage);
            }

            txtRightAction.setText(header);

            // Uses the cached medias when they hold the new pair; otherwise the pair is requested.
            boolean canParseMedias = false;
            try {
                if (medias != null && (medias.has(mediasDefaultCountry)) && medias.getJSONObject(mediasDefaultCountry).has(mediasDefaultLanguage)) {
                    canParseMedias = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (canParseMedias) {
                parseMediasList();
            } else {
                sendMessage(getType(), "", mediasDefaultCountry, mediasDefaultLanguage, true);
            }
            // Runs in both cases; when a request was sent, the adapter shows the current rows
            // until the reply rebuilds them.
            setDataToAdapter();
        }
    }

    /**
     * If the received language template is not null, then reads it and parses the key to get the value
     */
    private String languageTemplateKeyToValue(JSONArray languages, String key) {
        // Finds the entry whose "language" equals key and returns its "Local", else "text", else
        // "English" name. With no match the key itself is returned. Example:
        // [{"language":"es","Local":"Español"}] maps "es" to "Español" and "fr" to "fr"; a
        // matching entry with none of the three names throws, is caught, and the search goes on.
        String value;
        if (languages != null) {
            for (int i = 0; i < languages.length(); i++) {
                try {
                    JSONObject language = languages.getJSONObject(i);
                    if (language.has("language") && language.getString("language").equals(key)) {
                        if (language.has("Local")) {
                            value = language.getString("Local");
                        } else if (language.has("text")) {
                            value = language.getString("text");
                        } else {
                            value = language.getString("English");
                        }
                        return value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return key;
    }

    /**
     * If the received template is not null, then reads it and parses the key to get the value
     * key : value
     */
    private String messageTemplateKeyToValue(JSONObject template, String key) {
        // Returns "" rather than the key when the template is null or lacks the key, because
        // JSONObject.getString throws for a missing key.
        String value;
        if (template != null) {
            try {
                value = template.getString(key);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * If the received language template is not null, then reads it and parses the value to get the key
     */
    private String languageTemplateValueToKey(JSONArray languages, String value) {
        // Reverse of languageTemplateKeyToValue: only the first name field present in each entry
        // is compared, and an unmatched value is returned unchanged.
        if (languages != null) {
            for (int i = 0; i < languages.length(); i++) {
                try {
                    JSONObject language = languages.getJSONObject(i);
                    if (language.has("Local")) {
                        if (language.getString("Local").equals(value)) {
                            return language.getString("language");
                        }
                    } else if (language.has("text")) {
                        if (language.getString("text").equals(value)) {
                            return language.getString("language");
                        }
                    } else if (language.has("English")) {
                        if (language.getString("English").equals(value)) {
                            return language.getString("language");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * If the received template is not null, then reads it and parses the value to get the key (value : key)
     */
    private String messageTemplateValueToKey(JSONObject template, String value) {
        // Linear scan that returns the first key whose value equals the given name, or "" when
        // none does; a non-string value fails the cast and is skipped.
        if (template != null) {
            for (Iterator iterator = template.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                try {
                    if (((String) template.get(key)).equals(value)) {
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
     * Lists only countries that have media, using their display names or the raw code when there
     * is no name. String order is case-sensitive, and a null availability map ends in an empty
     * list.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countriesList = new ArrayList<>();
        try {
            String countryValue;
            for (Iterator iterator = availableMediasCountries.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                if (!key.equals("")) {
                    countryValue = messageTemplateKeyToValue(mediasCountries, key);
                    if (!countryValue.isEmpty()) {
                        countriesList.add(countryValue);
                    } else {
                        countriesList.add(key);
                    }
                }
            }
            Collections.sort(countriesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countriesList;
    }

    /**
     * Returns the sorted display names of the languages offered for one country code; an unknown
     * code, or a null availability map, gives an empty list.
     */
    private ArrayList<String> getLanguageNameList(String country) {
        ArrayList<String> languageList = new ArrayList<>();
        try {
            String langValue = "";
            JSONArray languages = null;

            if (availableMediasCountries.has(country)) {
                languages = availableMediasCountries.getJSONArray(country);
            }

            if (languages != null) {
                for (int i = 0; i < languages.length(); i++) {
                    String lang = languages.getString(i);
                    if (!lang.equals("")) {
                        langValue = languageTemplateKeyToValue(mediasLanguages, lang);

                        if (!langValue.equals("")) {
                            languageList.add(langValue);
                        }
                    }
                }

                Collections.sort(languageList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageList;
    }

    private boolean isKeyInCountryList(String key, JSONObject countries) {
        boolean value = false;
        // A null key or a null map counts as absent.
        if (key != null && countries != null) {
            value = countries.has(key);
        }
        return value;
    }

    private boolean isKeyInLanguageListFromCountryList(String key, JSONArray languages) {
        boolean value = false;
        if (key != null && languages != null) {
            // Compares the key with each language code in the array; an entry that is not readable
            // as a string is skipped.
            for (int i = 0; i < languages.length(); i++) {
                try {
                    String lan = languages.getString(i);
                    if (lan.equals(key)) {
                        value = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    private void animateExpand(View arrow) {
        // Rotates the arrow from 360 to 180 degrees around its centre in 200 ms; fillAfter keeps
        // the final angle, so the arrow stays flipped until animateCollapse turns it back.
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

    @Override
    public void updateBranding() {
        super.updateBranding();
        // Re-applies the toolbar colour and the refresh spinner colours that were set during view
        // creation.
        View toolbar = parentView.findViewById(R.id.cl_sub_toolbar);
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor,
                Branding.clientColor);
    }
}
