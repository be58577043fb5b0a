/*
 * Shows a server-defined training program one page at a time inside a child PageFragment, with
 * optional progress dots and a country/language filter placed in the host StartupActivity's
 * right-side menu. On the first resume after the view is created, or after a new country/language
 * pair is applied, a program request is sent. Its response resolves the country/language pair,
 * fills the selector lists, parses the program with Gson and flattens its sections into one page
 * list. User actions come back through addActionUpdate, which sends queued updates and merges the
 * server's reply into the local page and component data. The page-navigation callbacks of
 * TrainingProgramFragmentListener all end in showFragmentPosition.
 */
package com.pridalor.nm.view.trainingprogram;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.TrainingProgramMessage;
import com.pridalor.nm.model.message.TrainingUpdateMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.trainingprogram.Pages;
import com.pridalor.nm.model.trainingprogram.Sections;
import com.pridalor.nm.model.trainingprogram.TrainingProgram;
import com.pridalor.nm.model.trainingprogram.TrainingUpdate;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListLanguajeCountryAdapter;
import com.pridalor.nm.view.trainingprogram.listener.TrainingProgramFragmentListener;
import com.pridalor.nm.view.trainingprogram.model.ButtonModel;
import com.pridalor.nm.view.trainingprogram.model.TPActionsEnum;
import com.pridalor.nm.view.trainingprogram.model.TPTypesEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the page flow and is also the listener handed to each PageFragment, so the shown page asks
 * this fragment to change page or to toggle the progress overlay.
 */
public class TrainingProgramFragment extends ExtFragment implements TrainingProgramFragmentListener {
    private FragmentActivity activity;
    private FrameLayout containerFragment;
    /**
     * The PageFragment currently displayed, replaced on every showFragmentPosition call;
     * onBackClick and onNextClick read it, so they depend on a page having been shown first.
     */
    private PageFragment fragment;
    public TrainingProgram program;
    /**
     * All pages of all sections in section order, built by initPagesByProgram; its indexes are the
     * positions used by showFragmentPosition, the dots and currentPagePosition.
     */
    private ArrayList<Pages> pages;
    /**
     * Zero-based index into pages of the page on screen; only onDestroyView resets it to 0, so a
     * reload after a language change reopens the same index.
     */
    private Integer currentPagePosition = 0;
    public String titleStr;
    private ViewGroup dotsContainer;
    /**
     * Every update list sent through addActionUpdate during this fragment's life;
     * onProcessViewedPage matches the current page's components against all of it, so a component
     * stays marked viewed after later requests.
     */
    private ArrayList<TrainingUpdate> listUpdate = new ArrayList<>();
    /**
     * STARTED events for the program and for sections reached for the first time; they wait here
     * and are prepended to the next non-null update list passed to addActionUpdate.
     */
    private ArrayList<TrainingUpdate> startedUpdates = new ArrayList<>();
    /**
     * Set in onCreateView and cleared by the first getTrainingProgram call, so later onResume
     * calls do not fetch the program again.
     */
    private boolean firstOnResume;
    private ArrayList<String> countriesList = new ArrayList<>();
    private ArrayList<String> languagesList = new ArrayList<>();

    /**
     * selectedCountry and selectedLanguage hold the display texts of the applied choice; the temp
     * pair holds what the user picked in the open menu and only becomes the selection when Apply
     * runs applySelectedCountryAndLanguage.
     */
    private String selectedLanguage = "";
    private String selectedCountry = "";
    private String tempSelectedLanguage = "";
    private String tempSelectedCountry = "";
    private boolean languageChanged = false;
    /**
     * Comma-separated ids of sections whose STARTED event has already been queued, so revisiting a
     * page of the same section does not queue it again.
     */
    private String sectionStartedLocal = "";
    private SelectableListLanguajeCountryAdapter adapterCountry;
    private SelectableListLanguajeCountryAdapter adapterLanguage;
    /**
     * AvailableCountryLanguages from the last response: country keys in the same form as
     * defaultCountry, each with a Text display name and a Languages object keyed like
     * defaultLanguage, each with its own Text. It is only replaced when a response contains it.
     */
    JSONObject avalibleCountryLanguaje;
    private View countryAndLanguageView;
    /**
     * CurrentCountry and CurrentLanguage as reported by the server; processCountryLanguage falls
     * back to this pair when the stored defaults are not offered.
     */
    String currentServerCountry;
    String currentServerLanguaje;

    /**
     * Whether the country and language lists in the menu are open; toggled by the header clicks
     * and reset to false by closeCountryLanguageMenu.
     */
    private boolean isSelectedCountryListExpanded = false;
    private boolean isSelectedLanguageListExpanded = false;

    /**
     * type must be numeric text or empty, because getTrainingProgram parses it as the request's
     * training id; pageId picks the first page to show, with empty or "0" meaning the page at
     * currentPagePosition.
     */
    public static TrainingProgramFragment newInstance(String type, String title, String pageId) {
        TrainingProgramFragment fragment = new TrainingProgramFragment();
        fragment.init(type, title, pageId);
        return fragment;
    }

    /**
     * Values are stored as fragment arguments, which Android keeps across fragment re-creation;
     * getType, getTitle and getPageDefault read them back with empty-string defaults.
     */
    public void init(String type, String title, String pageId) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putString("page", pageId);
        setArguments(args);

        initVars();
    }

    public String getType() {
        return getArguments() != null ? getArguments().getString("type", "") : "";
    }

    public String getTitle() {
        String title = getArguments() != null ? getArguments().getString("title", "") : "";
        // Removes every "-\n" sequence, so a title wrapped with a hyphen such as "Intro-\nduction"
        // is shown as "Introduction".
        return title.replaceAll("-\n", "");
    }

    public String getPageDefault() {
        return getArguments() != null ? getArguments().getString("page", "") : "";
    }

    @Override
    public void onBackPressed() {
        // Back removes this whole fragment through FragmentUtil instead of stepping back through
        // pages.
        FragmentUtil.remove(activity);
    }


    /**
     * Country and language keys used in requests: set by getDefaultCountryAndLanguage, possibly
     * replaced by processCountryLanguage, rewritten by applySelectedCountryAndLanguage, and
     * persisted through Globals by saveDefaultCountryAndLanguage.
     */
    public String defaultCountry;
    public String defaultLanguage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_training_program, container, false);
        activity = getActivity();
        // The country/language panel is inflated without a parent because it is placed in the
        // activity's right menu, not in this fragment's layout.
        countryAndLanguageView = inflater.inflate(R.layout.view_country_and_language, null);

        // Paired with onReady, which dismissProgress and onFailedGetTrainingProgram call once
        // loading ends.
        onProgress();

        dotsContainer = parentView.findViewById(R.id.dots_container);
        containerFragment = parentView.findViewById(R.id.container);

        titleStr = getTitle();
        changeTitleToolbar(titleStr);

        // Arms a single program load for the onResume that follows; a new view after onDestroyView
        // arms it again.
        firstOnResume = true;

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captures the host as soon as the fragment is attached; onCreateView sets it again and
        // onDestroyView clears it.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // The host must be a StartupActivity or this cast throws; the right menu is closed and
        // emptied so the country/language panel does not stay in it after this view is gone.
        StartupActivity startupActivity = (StartupActivity) activity;
        startupActivity.closeRightMenu();
        startupActivity.clearViewInRightMenu();

        // A full-screen program (IsFullScreen 1) had navigation disabled by showOrHideToolbar, so
        // it is enabled again here.
        if (program != null && program.getIsFullScreen() != null) {
            if (program.getIsFullScreen() != null && program.getIsFullScreen() == 1)
                enableNavigation();
        }
        activity = null;
        parentView = null;
        // Asks the helper to stop the pending call before the fields its callbacks read are
        // cleared below.
        if (serviceApiHelperTrainingProgramMessage != null) {
            serviceApiHelperTrainingProgramMessage.stopCall();
        }
        serviceApiHelperTrainingProgramMessage = null;
        containerFragment = null;
        titleStr = null;
        pages = null;
        fragment = null;
        // Resetting the index makes the next view start from the first page unless a page id
        // argument picks another.
        currentPagePosition = 0;
        countriesList = null;
        languagesList = null;
        countryAndLanguageView = null;

        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but getTrainingProgram only sends a request while firstOnResume is
        // set.
        getTrainingProgram(false);
    }

    private ServiceApiHelper serviceApiHelperTrainingProgramMessage;

    @Override
    public void onBackClick() {
        // Back and next only act while the shown page reports isProgress; stepping before the
        // first page or past the last page is ignored.
        if (fragment.isProgress) {
            int back = currentPagePosition - 1;
            if (back >= 0) {
                showFragmentPosition(back);
            }
        }
    }

    @Override
    public void goToPage(int position) {
        // Positions arrive 1-based: goToPage(3) shows index 2, and 0 or below is ignored; asking
        // for the page already shown returns early so the page fragment is not recreated.
        position--;
        if (position >= 0) {
            if (currentPagePosition.equals(position)) {
                return;
            }
            showFragmentPosition(position);
        }
    }

    @Override
    public void goToPageById(String page) {
        // Page ids are compared as text, so page must be the decimal id; the first match wins and
        // an unknown id leaves the current page in place.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageId().toString().equals(page)) {
                if (currentPagePosition.equals(i)) {
                    return;
                }
                showFragmentPosition(i);
                break;
            }
        }
    }

    @Override
    public void onNextClick() {
        if (fragment.isProgress) {
            int next = currentPagePosition + 1;
            if (next < pages.size()) {
                showFragmentPosition(next);
            }
        }
    }

    @Override
    public void showProgress() {
        // Shows the global progress indicator and fades out the page container; dismissProgress
        // reverses both.
        Lib.ShowProgress(activity);
        Lib.fadeOut(containerFragment);
    }

    @Override
    public void dismissProgress() {
        onReady();
        Lib.fadeIn(new View[]{containerFragment});
        Lib.RemoveProgress();
    }

    /**
     * Picks a candidate pair in priority order: the pair stored through Globals when both parts
     * are non-null, then the device country and language when both are non-empty, then US and en.
     * processCountryLanguage later checks the candidate against what the server offers.
     */
    private void getDefaultCountryAndLanguage(){

        String defaultCountrySaved = Globals.getSelectedCountryTrainingProgram(activity);
        String defaultLanguageSaved = Globals.getSelectedLanguageTrainingProgram(activity);

        String deviceCountry = Lib.getCountry();
        String deviceLanguage = Lib.getLanguage();

        if(defaultCountrySaved != null && defaultLanguageSaved!= null){
            defaultCountry = defaultCountrySaved;
            defaultLanguage = defaultLanguageSaved;
        }else { //localSaved is null
            if (!deviceCountry.isEmpty() &&  !deviceLanguage.isEmpty()){ //is there deviceLanguage and deviceCountry
                defaultCountry = deviceCountry;
                defaultLanguage = deviceLanguage;
            }else {
                defaultCountry ="US";
                defaultLanguage ="en";
            }
        }
    }

    private void getTrainingProgram(boolean isLanguageChanged) {
        // Sends at most one program request per armed load or language change. Example: type "12"
        // sends training id 12, an empty type sends -1, and a non-numeric type makes
        // Integer.parseInt throw.
        if (firstOnResume || isLanguageChanged) {
            firstOnResume = false;
            getDefaultCountryAndLanguage();
            String trainingType = getType();
            int trainingId = -1;
            if (trainingType != null && !trainingType.isEmpty()) {
                trainingId = Integer.parseInt(trainingType);
            }

            RequestObject request = new RequestObject(TrainingProgramMessage.create(trainingType, defaultCountry, defaultLanguage), Constants.MsgTypeTrainingProgram, trainingId);
            serviceApiHelperTrainingProgramMessage = ServiceApiHelper.getInstance(activity);
            // The helper's own error alerts are turned off because both failure callbacks show a
            // dialog through onFailedGetTrainingProgram.
            serviceApiHelperTrainingProgramMessage.enableErrorAlerts(false);
            serviceApiHelperTrainingProgramMessage.enqueue(request, true, new ServiceApiHelper.CallBack<JSONObject>() {
                @Override
                public void onMsgReceive(JSONObject response) {

                    onProcessTrainingResponse(response);
                }

                @Override
                public void onMsgFailure(String message) {
                    onFailedGetTrainingProgram(message);
                }

                @Override
                public void onHttpFailure() {
                    onFailedGetTrainingProgram(null);
                }
            });
        }
    }

    /**
     * Shared failure path for program loads and update requests: clears progress, reveals the
     * empty view and shows the server's message, or a generic content-not-available text when the
     * message is null or empty. Any exception, such as parentView being null after onDestroyView,
     * is swallowed.
     */
    public void onFailedGetTrainingProgram(String msg) {
        try {
            onReady();
            Lib.RemoveProgress();
            parentView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            if (msg != null && !msg.isEmpty()) {
                Lib.ShowSimpleAlertDialog(activity,
                        LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), msg,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            } else {
                Lib.ShowSimpleAlertDialog(activity,
                        LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The country/language pair is resolved first because the selector lists and labels are built
     * from the resolved keys; only then is the program parsed and shown. Any exception, including
     * a missing Views.Program path, ends in onFailedGetTrainingProgram with no message.
     */
    private void onProcessTrainingResponse(JSONObject response) {
        try {
            JSONObject programJson = response.getJSONObject("Views").getJSONObject("Program");
         processCountryLanguage(programJson);
            countriesList = getCountryNameList();
            // The list comes back as sorted display names; each remove drops only the first
            // matching blank entry.
            countriesList.remove("");
            countriesList.remove(" ");
            if(defaultCountry != null){
                // selectedCountry becomes the display text of the resolved key, and the language
                // list is built from that key's Languages.
                selectedCountry = messageTemplateKeyToValue(avalibleCountryLanguaje, defaultCountry);
                tempSelectedCountry = selectedCountry;
                languagesList = getLanguageNameList(defaultCountry);
            }
            if(defaultLanguage != null){
                // languageTemplateKeyToValue returns its input unchanged when no language Text
                // equals it; showOrHideSpinner, called below, replaces selectedLanguage with the
                // language's display text.
                selectedLanguage = languageTemplateKeyToValue(avalibleCountryLanguaje, defaultCountry, defaultLanguage);
                tempSelectedLanguage = selectedLanguage;
            }

            TextView tvCountryLabel = countryAndLanguageView.findViewById(R.id.tv_country_label);
            tvCountryLabel.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
            TextView tvLanguajeLabel = countryAndLanguageView.findViewById(R.id.tv_language_label);
            tvLanguajeLabel.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));
            // The country adapter is built once and only when there is more than one country;
            // later loads swap its items, and an existing adapter gets an empty list when one or
            // no country remains.
            if (adapterCountry == null && countriesList != null && countriesList.size() > 1) {
                RecyclerView rv = countryAndLanguageView.findViewById(R.id.rv_country);
                // The divider uses the transparent drawable when it is found, otherwise
                // DividerItemDecoration's default divider.
                DividerItemDecoration itemDecorator = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
                Drawable divDrawable = ContextCompat.getDrawable(activity,  R.drawable.background_recycler_divider_transparent);
                if (divDrawable != null) {
                    itemDecorator.setDrawable(divDrawable);
                }
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new LinearLayoutManager(activity));

                // indexOf gives -1 when the current country text is not in the list.
                int selectedPos = countriesList.indexOf(selectedCountry);
                adapterCountry = new SelectableListLanguajeCountryAdapter(countriesList, null, null, selectedPos);
                adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);

                adapterCountry.setAllCaps(true);
                adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A pick maps the display text back to its key, falling back to the text itself
                // when no Text matches, rebuilds the language list for that key and keeps the
                // chosen language only if the new country offers it. Nothing is applied to the
                // program until Apply.
                adapterCountry.setListener((pos, id) -> {
                    try {
                        tempSelectedCountry = countriesList.get(pos); // Text
                        TextView tvTempCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvTempLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                        String key = null;
                        if(avalibleCountryLanguaje != null){
                             key = messageTemplateValueToKey(avalibleCountryLanguaje, tempSelectedCountry);
                        }
                        if ((key == null || key.isEmpty()) && !tempSelectedCountry.isEmpty()){
                            key = tempSelectedCountry;
                        }

                        if (key != null && !key.isEmpty()) {
                            languagesList = getLanguageNameList(key);
                            if (languagesList.size() > 0) {
                                if(languagesList.contains(tempSelectedLanguage)){
                                    tempSelectedLanguage = tempSelectedLanguage;
                                }else {
                                    // A language text not in the new list is passed through
                                    // languageTemplateKeyToValue; if the result is still absent,
                                    // the first entry of the sorted list is taken.
                                    tempSelectedLanguage = languageTemplateKeyToValue(avalibleCountryLanguaje, tempSelectedCountry, tempSelectedLanguage);
                                    boolean isContainsLanguageKey = languagesList.contains(tempSelectedLanguage);
                                    if (!isContainsLanguageKey){
                                        tempSelectedLanguage = languagesList.size() > 0 ? languagesList.get(0) : "";
                                    }
                                }
                                int posLanguave = languagesList.indexOf(tempSelectedLanguage);
                                // An existing language adapter is refilled; otherwise
                                // createLanguageAdapter builds one, which it only does when the
                                // new country has more than one language.
                                if (adapterLanguage != null) {

                                    adapterLanguage.setItems(languagesList, null, null);
                                    adapterLanguage.setSelectedPos(posLanguave);
                                    LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                                    if (languagesList.size() > 1){
                                        languajeLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        languajeLayout.setVisibility(View.GONE);
                                    }

                                }else { //adapterLanguage is null
                                    createLanguageAdapter();
                                }

                                if(tempSelectedCountry !=null) {
                                    tvTempCountry.setText(tempSelectedCountry);
                                }
                                if(tempSelectedLanguage !=null) {
                                    tvTempLanguage.setText(tempSelectedLanguage);
                                }

                                adapterCountry.setSelectedPos(pos);

                                LinearLayout languagueLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                                // The language block is shown only when there is a real choice,
                                // meaning more than one language.
                                if (languagesList.size() > 1){
                                    languagueLayout.setVisibility(View.VISIBLE);
                                }else {
                                    languagueLayout.setVisibility(View.GONE);
                                }
                            } else {
                             LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                             languajeLayout.setVisibility(View.GONE);
                            }

                        }
                        RelativeLayout rlTempCountry  = countryAndLanguageView.findViewById(R.id.rl_selected_country);
                        // performClick runs the header listener set in showOrHideSpinner, which
                        // flips isSelectedCountryListExpanded; since the pick came from the open
                        // list, this closes it and turns the arrow back.
                        rlTempCountry.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                rv.addItemDecoration(itemDecorator);
                rv.setAdapter(adapterCountry);
            }else if (countriesList != null && countriesList.size() > 1){
                adapterCountry.setItems(countriesList, null, null);
                int selectedPos = countriesList.indexOf(selectedCountry);
                adapterCountry.setSelectedPos(selectedPos);
            } else if (adapterCountry != null) {
                adapterCountry.setItems(new ArrayList<>(), null, null);
            }
            // Runs after the country block so languagesList already belongs to the resolved
            // country; showOrHideSpinner then sets labels and visibility from the final lists.
            createLanguageAdapter();
            showOrHideSpinner();


            Gson gson = new Gson();

            // The server's Name becomes the title only when no title argument was given; the
            // parsed program's name is applied again further down.
            if (titleStr == null || titleStr.isEmpty()) {
                if (programJson.has("Name") && !programJson.isNull("Name")) {
                    titleStr = programJson.getString("Name");
                }
                changeTitleToolbar(titleStr);
            }

            program = gson.fromJson(programJson.toString(), TrainingProgram.class);
            // A program that is not yet started queues a STARTED update, which goes out with the
            // next addActionUpdate that carries an update list.
            if (program.getStarted() == 0) {
                startedUpdates.add(new TrainingUpdate(program.getProgramId(), TPTypesEnum.PROGRAM, TPActionsEnum.STARTED));
            }
            // sort runs on the parsed program before initPagesByProgram reads its sections.
            program.sort();
            changeTitleToolbar(program.getName());

            showOrHideToolbar(program);
            initPagesByProgram(program);
            LogU.d("s", program.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onFailedGetTrainingProgram(null);
        }
    }

    private void showOrHideToolbar(TrainingProgram program) {
        // Only IsFullScreen equal to 1 disables navigation; null or any other value leaves it as
        // it is.
        if (program.getIsFullScreen() != null) {
            if (program.getIsFullScreen() != null && program.getIsFullScreen() == 1)
                disableNavigation();
        }
    }

    /**
     * Three cases: build the adapter once when there are at least two languages, selecting
     * selectedLanguage; refill an existing adapter for any non-empty list, selecting
     * tempSelectedLanguage; otherwise hide the language block.
     */
    private void createLanguageAdapter() {
        try {
            if (adapterLanguage == null && languagesList != null && languagesList.size() > 1) {
                RecyclerView rv = countryAndLanguageView.findViewById(R.id.rv_language);
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new LinearLayoutManager(activity));
                int selectedPos = languagesList.indexOf(selectedLanguage);
                adapterLanguage = new SelectableListLanguajeCountryAdapter(languagesList, null, null, selectedPos);
                adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);

                adapterLanguage.setAllCaps(true);
                adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 12));
                // A language pick only updates the temp language and the header texts, then the
                // header click closes the open list; Apply is what commits it.
                adapterLanguage.setListener((pos, id) -> {
                    try {
                        adapterLanguage.setSelectedPos(pos);
                        tempSelectedLanguage = languagesList.get(pos);
                        TextView tvTempCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                        TextView tvTempLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);

                        if (tempSelectedCountry != null) {
                            tvTempCountry.setText(tempSelectedCountry);
                        }
                        if (tempSelectedLanguage != null) {
                            tvTempLanguage.setText(tempSelectedLanguage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RelativeLayout rlTempLang= countryAndLanguageView.findViewById(R.id.rl_selected_language);
                    rlTempLang.performClick();
                });
                rv.setAdapter(adapterLanguage);
                LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                languajeLayout.setVisibility(View.VISIBLE);
            }else if (adapterLanguage != null && languagesList != null && languagesList.size() > 0){
                adapterLanguage.setItems(languagesList, null, null);
                int selectedPos = languagesList.indexOf(tempSelectedLanguage);
                adapterLanguage.setSelectedPos(selectedPos);
                LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                languajeLayout.setVisibility(View.VISIBLE);
            }
            else{
                LinearLayout languagueLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                languagueLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse lookup from a country display text to its key by scanning every entry's Text;
     * returns the first matching key, or an empty string when nothing matches or the map is null.
     * Entries without a Text object are logged and skipped.
     */
    private String messageTemplateValueToKey(JSONObject availableLanguages, String country){
        String key ="";
        if(availableLanguages != null) {
            Iterator<String> iterator = availableLanguages.keys();
            while (iterator.hasNext()) {

                key = iterator.next();
                try {
                    if (availableLanguages.getJSONObject(key).getString("Text").equals(country))
                    {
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
     * Key-to-text lookup for a language under a country key; if the country, its Languages or the
     * language entry is missing, the JSONException is logged and the language key itself is
     * returned.
     */
    private String getLanguajeTextValue(JSONObject availableLanguages, String country, String language){
        if(availableLanguages != null) {

            try {
                language = availableLanguages.getJSONObject(country).getJSONObject("Languages").getJSONObject(language).getString("Text");
                return language;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return language;
    }

    /**
     * Maps a language display text to its key: it scans the country's Languages and returns the
     * first key whose Text equals language. When nothing matches, or the country key or its
     * Languages is missing, the input comes back unchanged.
     */
    private String languageTemplateKeyToValue(JSONObject availableLanguages, String country, String language){
        if(availableLanguages != null) {
            try {
                Iterator<String> iterator = availableLanguages.getJSONObject(country).getJSONObject("Languages").keys();
                boolean searchLanguage =true;
                while (iterator.hasNext() && searchLanguage ){
                    String key = iterator.next();
                    if(availableLanguages.getJSONObject(country).getJSONObject("Languages").getJSONObject(key).getString("Text").equals(language)){
                        language = key;
                        searchLanguage = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return language;
    }

    /**
     * Builds the list the country adapter shows: each non-empty key contributes its Text, or the
     * key itself when Text is empty. A null map gives an empty list, and an entry without Text
     * stops the scan and returns what was gathered so far, unsorted.
     */
    private ArrayList<String> getCountryNameList() {
        ArrayList<String> countryList = new ArrayList<>();
        try {
            Iterator<String> iterator = avalibleCountryLanguaje.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!key.equals("")) {
                    String value = avalibleCountryLanguaje.getJSONObject(key).getString("Text");
                    if (!value.isEmpty()){
                        key = value;
                    }
                    countryList.add(key);
                }
            }
            Collections.sort(countryList);
        }catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return countryList;
    }

    /**
     * Takes a country key and returns the sorted, non-empty display texts of its languages; an
     * unknown key gives an empty list. The local list shadows the field of the same name, so
     * callers assign the result themselves.
     */
    private ArrayList<String> getLanguageNameList(String country) {
        ArrayList<String> languagesList = new ArrayList<>();
        try {
            JSONObject countryData = null;
            if (avalibleCountryLanguaje.has(country)){
                countryData = avalibleCountryLanguaje.getJSONObject(country);
            }
            if (countryData != null) {
                Iterator<String> iterator = countryData.getJSONObject("Languages").keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!countryData.getJSONObject("Languages").getJSONObject(key).getString("Text").isEmpty()) {
                        String value = countryData.getJSONObject("Languages").getJSONObject(key).getString("Text");
                        if (!value.equals("")) {
                            languagesList.add(value);
                        }
                    }
                }
                Collections.sort(languagesList);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return languagesList;
    }

    /**
     * Country key to display text; an empty string when the map is null or the key or its Text is
     * missing.
     */
    private String messageTemplateKeyToValue(JSONObject avalibleCountryLanguaje, String country) {

        if (avalibleCountryLanguaje != null) {
            try {
                return avalibleCountryLanguaje.getJSONObject(country).getString("Text");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }

    /**
     * Persists the current key pair through Globals, which getDefaultCountryAndLanguage reads on
     * the next load.
     */
    private void saveDefaultCountryAndLanguage(){
                Globals.setSelectedCountryTrainingProgram(activity, defaultCountry);
                Globals.setSelectedLanguageTrainingProgram(activity, defaultLanguage);
    }
    /**
     * Keeps the default pair only if the server offers that exact country and language; otherwise
     * takes the server's current pair if it is offered, and otherwise US and en, which is also the
     * result when no map is known. Example: a stored FR and de where FR offers only fr falls
     * through to the server pair. The result is saved unless a lookup throws first.
     */
    private void processCountryLanguage(JSONObject programJson) throws JSONException {

        if (programJson.has("AvailableCountryLanguages")) {
            avalibleCountryLanguaje = programJson.getJSONObject("AvailableCountryLanguages");
        }
        if (programJson.has("CurrentCountry")) {
            currentServerCountry = programJson.getString("CurrentCountry");
        }
        if (programJson.has("CurrentLanguage")) {
            currentServerLanguaje = programJson.getString("CurrentLanguage");
        }


        if (avalibleCountryLanguaje != null) {
            // The country entry is read only after the first check confirmed the key exists,
            // thanks to the short-circuiting &&.
            if (isKeyInCountryList(defaultCountry, avalibleCountryLanguaje)
                    && isKeyInLanguageListFromCountryList(defaultLanguage, avalibleCountryLanguaje.getJSONObject(defaultCountry))) {
                LogU.d("", "processCountryLanguage");
            }else { //default country or language not in list

                if(currentServerLanguaje!= null && !currentServerLanguaje.isEmpty() && isKeyInCountryList(currentServerCountry, avalibleCountryLanguaje)
                        && isKeyInLanguageListFromCountryList(currentServerLanguaje, avalibleCountryLanguaje.getJSONObject(currentServerCountry))){
                    defaultCountry = currentServerCountry;
                    defaultLanguage = currentServerLanguaje;
                }else { //currentServer Languaje is null OR currentServer Languaje not in list OR currentServer country not in list
                    defaultCountry ="US";
                    defaultLanguage ="en";
                }
            }

        }else { //avalibleCountryLanguaje is null


            defaultCountry ="US";
            defaultLanguage ="en";
        }

        saveDefaultCountryAndLanguage();
    }

    /**
     * True when the country entry's Languages object has the key; a missing Languages object
     * throws JSONException to the caller.
     */
    private boolean isKeyInLanguageListFromCountryList(String defaultLanguage, JSONObject jsonCountry) throws JSONException {

        boolean isKey = false;
        if (defaultLanguage != null && jsonCountry != null) {
            JSONObject jsonLanguaje = jsonCountry.getJSONObject("Languages");
            isKey = jsonLanguaje.has(defaultLanguage);

        }
        return isKey;
    }

    private boolean isKeyInCountryList(String defaultCountry, JSONObject avalibleCountryLanguaje) throws JSONException {

        if (defaultCountry != null && avalibleCountryLanguaje != null) {
          return avalibleCountryLanguaje.has(defaultCountry);
        }
        return false;
    }

    /**
     * Flattens sections into pages in order, copying each section's id and started flag onto its
     * pages so showFragmentPosition can queue section STARTED events. A page id argument that is
     * set but matches no page leaves no page shown; without one, currentPagePosition is used.
     */
    private void initPagesByProgram(TrainingProgram program) {
        pages = new ArrayList<>();
        for (Sections section : program.getSections()) {
            section.sortPages();
            for (Pages p : section.getPages()) {
                p.setSectionId(section.getSectionId());
                p.setStarted(section.getStarted());
                p.sortComponent();
            }
            pages.addAll(section.getPages());
        }
        // Dots are drawn before a page is chosen and redrawn by each showFragmentPosition call.
        showDotsNavigation();
        String pageDefault = getPageDefault();
        if (!pages.isEmpty()) {
            if (!pageDefault.isEmpty() && !pageDefault.equals("0")) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).getPageId().toString().equals(pageDefault)) {
                        showFragmentPosition(i);
                        break;
                    }
                }
            } else {
                showFragmentPosition(currentPagePosition);
            }
        }
    }

    /**
     * Rebuilds one 11dp circle per page with a 9dp end margin. Dots up to and including the
     * current index are filled with the client colour; later dots are white with a 1dp ltGray11
     * ring. With 5 pages on index 2, the first three are filled.
     */
    private void initDotsView() {
        LinearLayout indicator = parentView.findViewById(R.id.indicator);
        indicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View view = new View(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Lib.converDpToPixel(activity, 11),
                    Lib.converDpToPixel(activity, 11));

            params.setMarginEnd(Lib.converDpToPixel(activity, 9));
            view.setLayoutParams(params);

            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(
                    activity, R.drawable.circle_stroke);

            if (shape != null){
                // mutate gives this dot its own drawable state, so changing its stroke and colour
                // does not affect other dots loaded from the same resource.
                shape.mutate();
                if (i <= currentPagePosition){
                    ViewCompat.setBackgroundTintList(view,
                            ColorStateList.valueOf(Branding.clientColor));
                    shape.setStroke(Lib.converDpToPixel(activity, 0), Branding.clientColor);
                }else{
                    ViewCompat.setBackgroundTintList(view, null);
                    shape.setColor(ContextCompat.getColor(activity, R.color.white));
                    shape.setStroke(Lib.converDpToPixel(activity, 1),
                            ContextCompat.getColor(activity, R.color.ltGray11));
                }
            }
            view.setBackground(shape);

            // Dot i calls goToPage(i + 1) because goToPage takes 1-based positions and subtracts
            // one.
            final int finalI = i;
            view.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    goToPage(finalI + 1);
                }
            });
            indicator.addView(view);
        }
    }

    /**
     * Shows the page at a zero-based index by replacing the child fragment with a new PageFragment
     * and redrawing the dots; a page whose section is not started first queues one section STARTED
     * update per section.
     */
    private void showFragmentPosition(Integer position) {
        currentPagePosition = position;
        // pages.size() >= position + 1 is the same test as position < pages.size().
        if (position != null && pages.size() >= position + 1) {
            Pages page = pages.get(position);
            if (page.getStarted() == 0
                    && !sectionStartedLocal.contains(page.getSectionId() + ",")) {
                startedUpdates.add(new TrainingUpdate(page.getSectionId(), TPTypesEnum.SECTION,
                        TPActionsEnum.STARTED));
                sectionStartedLocal += page.getSectionId() + ",";
            }
            fragment = PageFragment.newInstance(page, position);
            fragment.setListener(this);

            showDotsNavigation();

            FragmentManager fragmentManager = getChildFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The page is added through the child fragment manager, so it is removed together with
            // this fragment.
            transaction.replace(containerFragment.getId(), fragment);
            transaction.commit();
        }
    }

    private void showDotsNavigation() {
        // Needs program to be parsed; the dots appear only when HasProgressIndicatorDots is 1.
        if (program.getHasProgressIndicatorDots() != null && program.getHasProgressIndicatorDots() == 1) {
            dotsContainer.setVisibility(View.VISIBLE);
            initDotsView();
        } else {
            dotsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the caller's updates with any queued STARTED events, which are put first and then
     * cleared. Before the request the list is added to listUpdate and written into the current
     * page's local form and text maps. A null list sends no updates and leaves the queue as it is.
     * The progress overlay is skipped when isHiddenProgress is true.
     */
    public void addActionUpdate(ButtonModel model, ArrayList<TrainingUpdate> tmpListUpdate,
            ArrayList<JSONObject> textField, boolean reset, boolean isHiddenProgress) {

        if (tmpListUpdate != null) {
            tmpListUpdate.addAll(0, startedUpdates);
            startedUpdates.clear();
            listUpdate.addAll(tmpListUpdate);
            updateDataFormInLocalJson(tmpListUpdate, textField);
        }

        if(!isHiddenProgress) {
            Lib.ShowProgress(activity, reset);
        }

        // The restart flag comes from the button model when one is given, otherwise null is sent.
        RequestObject request = new RequestObject(TrainingUpdateMessage.create(defaultCountry,
                defaultLanguage, program.getProgramId(), model != null ? model.getRestartTraining() : null, tmpListUpdate, textField), Constants.MsgTypeApiTrainingUpdate);
        serviceApiHelperTrainingProgramMessage = ServiceApiHelper.getInstance(activity);
        serviceApiHelperTrainingProgramMessage.enableErrorAlerts(false);
        serviceApiHelperTrainingProgramMessage.enqueue(request, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // Server changes are merged before the viewed flags are refreshed, then the
                // caller's list is cleared.
                onProcessUpdateJson(model, response);
                onProcessViewedPage();
                if (tmpListUpdate != null) {
                    tmpListUpdate.clear();
                }
                Lib.RemoveProgress();
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailedGetTrainingProgram(msg);
            }

            @Override
            public void onHttpFailure() {
                onFailedGetTrainingProgram(null);
            }
        });
    }

    /**
     * Marks each component of the current page whose ComponentUID matches any update in listUpdate
     * with Viewed 1, pushes it to the page fragment, then refreshes the page data as a whole.
     */
    private void onProcessViewedPage() {
        Pages page = pages.get(currentPagePosition);
        for (JsonObject component : page.getComponents()) {
            for (TrainingUpdate up : listUpdate) {
                if (component.get("ComponentUID").getAsInt() == up.getTpUid()) {
                    component.addProperty("Viewed", 1);
                    fragment.updatePage(component);
                    break;
                }
            }
        }
        fragment.updatePageData(page);
        LogU.d("TAG", "onProcessViewedPage: ");
    }

    /**
     * Records on the current page what was just submitted: each update's uid maps to 0 when its
     * action is UNCOMPLETED and to 1 for any other action, and each text field's TextfieldUID maps
     * to its Text. Existing maps are extended in place, missing ones are created, and a text entry
     * lacking either field is logged and skipped.
     */
    private void updateDataFormInLocalJson(ArrayList<TrainingUpdate> tmpListUpdate, ArrayList<JSONObject> textField) {
        Pages page = pages.get(currentPagePosition);

        HashMap<Integer, String> textFieldData = page.getTextFieldData() == null
                ? new HashMap<>() :
                page.getTextFieldData();
        HashMap<Integer, Integer> formData = page.getFormLocalData() == null
                ? new HashMap<>() :
                page.getFormLocalData();

        for (TrainingUpdate tmpUpdate : tmpListUpdate) {
            formData.put(tmpUpdate.getTpUid(),
                    tmpUpdate.getTpAction() == TPActionsEnum.UNCOMPLETED.value.intValue() ? 0 : 1);
        }

        for (JSONObject tmpUpdate : textField) {
            try {
                textFieldData.put(tmpUpdate.getInt("TextfieldUID"), tmpUpdate.getString("Text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        page.setFormLocalData(formData);
        page.setTextFieldData(textFieldData);
    }

    public void updateTextFieldCurrent(HashMap<Integer, String> hashMap) {
        // Replaces the current page's text-field map rather than merging into it.
        pages.get(currentPagePosition).setTextFieldData(hashMap);
    }

    /**
     * Walks Updates.Sections[].Pages[]: a known PageUID gets its Unlocked value and, if it is the
     * page on screen, a refresh; then every local page is searched for the components named in
     * that entry, so a GotoPageUID change reaches the component wherever it lives. Any parse error
     * is logged and stops the merge.
     */
    private void onProcessUpdateJson(ButtonModel model, JSONObject response) {
        try {
            JSONObject updates = response.getJSONObject("Updates");
            JSONArray sections = updates.getJSONArray("Sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                JSONArray jsonPages = section.getJSONArray("Pages");
                for (int y = 0; y < jsonPages.length(); y++) {
                    JSONObject page = jsonPages.getJSONObject(y);

                    Pages pageToModify = getPageToModify(page.getInt("PageUID"));

                    if(pageToModify != null){
                        if (page.has("Unlocked")) {
                            checkPageToUnlock(pageToModify, page);
                        }
                        // getPageToModifyPosition returns null for an unknown id, and equals(null)
                        // is false.
                        if (currentPagePosition.equals(
                                getPageToModifyPosition(page.getInt("PageUID")))) {
                            fragment.updatePageData(pageToModify);
                        }
                    }
                    for (Pages currentPage : pages) {
                        if (page.has("Components")) {
                            checkComponentToModify(model, currentPage, page);
                        }
                    }
                }
            }

            String messageErrorForRegistration = null;
            if (updates.has("UpdateFailDialogText")){
                messageErrorForRegistration = updates.getString("UpdateFailDialogText");
            }

            // For a restart button, the page fragment navigates to the model's go-to page,
            // possibly just set by checkComponentToModify, unless the server sent
            // UpdateFailDialogText, which is then shown with the server's close-button text.
            if (model != null) {
                if (model.getRestartTraining() == 1){
                    if (messageErrorForRegistration == null) {
                        fragment.onGoToPage(model.getGoToPage());
                    }else{
                        String keyCloseButtom = updates.getString("UpdateFailDialogCloseButtonText");
                        Lib.ShowSimpleAlertDialog(getActivity(), null, messageErrorForRegistration, keyCloseButtom);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan by page id; returns the first match or null.
     */
    private Pages getPageToModify(int uid){
        for ( Pages page: pages) {
            if (uid == page.getPageId()){
                return page;
            }
        }
        return null;
    }
    /**
     * Same scan as getPageToModify but returns the index, or null when no page has the id.
     */
    private Integer getPageToModifyPosition(int uid){
        for (int i = 0; i < pages.size(); i++) {
            if (uid == pages.get(i).getPageId()){
                return i;
            }
        }
        return null;
    }

    private void checkPageToUnlock(Pages page, JSONObject jsonPage) throws JSONException {
        page.setUnlocked(jsonPage.getInt("Unlocked"));
    }

    /**
     * Copies GotoPageUID from each server component onto the local component with the same
     * ComponentUID, compared as strings. A local component with its own Components array is
     * searched one level down instead of being compared itself. For a restart button whose
     * component id matches, the model's go-to page is set so onProcessUpdateJson can navigate
     * there.
     */
    private void checkComponentToModify(ButtonModel model, Pages page, JSONObject jsonPage)
            throws JSONException {
        ArrayList<JsonObject> components = page.getComponents();
        JSONArray componentsJson = jsonPage.getJSONArray("Components");
        if (componentsJson.length() > 0) {
            for (int i = 0; i < componentsJson.length(); i++) {
                JSONObject newComponentJson = componentsJson.getJSONObject(i);
                for (int j = 0; j < components.size(); j++) {
                    JsonObject currentComponent = components.get(j).getAsJsonObject();
                    if (currentComponent.has("Components")) {
                        JsonArray componentsAsArray = currentComponent.get("Components").getAsJsonArray();

                        for (int z = 0;  z < componentsAsArray.size(); z++) {
                            JsonObject componentAnswer = componentsAsArray.get(z).getAsJsonObject();
                            if (newComponentJson.getString("ComponentUID")
                                    .equals(componentAnswer.get("ComponentUID").getAsString())) {
                                componentAnswer.addProperty("GotoPageUID", newComponentJson.getString("GotoPageUID"));
                                fragment.updatePage(componentAnswer);

                                if (model != null) {
                                    if (model.getRestartTraining() == 1){
                                        if(model.getComponentId().equals(newComponentJson.getString("ComponentUID"))){
                                            model.setGoToPage(newComponentJson.getString("GotoPageUID"));
                                        }
                                    }
                                }
                                // This break only ends the search inside the current nested array;
                                // the remaining top-level components of the page are still
                                // checked.
                                break;
                            }
                        }
                    } else {
                        if (newComponentJson.getString("ComponentUID")
                                .equals(currentComponent.get("ComponentUID").getAsString())) {
                            currentComponent.addProperty("GotoPageUID",
                                    newComponentJson.getString("GotoPageUID"));
                            fragment.updatePage(currentComponent);
                            if (model != null) {
                                if (model.getRestartTraining() == 1){
                                    if(model.getComponentId().equals(newComponentJson.getString("ComponentUID"))){
                                        model.setGoToPage(newComponentJson.getString("GotoPageUID"));
                                    }
                                }
                            }
                            // This break stops scanning this page's components for the current
                            // server component once a top-level match is found.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Resets the filter panel: closes both lists, shows the right action area, fills the headers
     * and action label with the display texts of the key pair and wires the click handlers.
     * Example: keys US and en with Texts "United States" and "English" give the label "United
     * States | English". The filter entry point shows only when countries or languages offer more
     * than one choice.
     */
    private void showOrHideSpinner(){
        boolean isMoreThanOneCountry = countriesList != null && countriesList.size() > 1;
        boolean isMoreThanOneLanguage = languagesList != null && languagesList.size() > 1;

        View filterView = parentView.findViewById(R.id.ll_filter);
        View rightActions = parentView.findViewById(R.id.right_actions);
        View rightAction = parentView.findViewById(R.id.right_action);
        View rightActionIcon = parentView.findViewById(R.id.iv_right_action_icon);

        LinearLayout countryLayout = countryAndLanguageView.findViewById(R.id.ll_country);
        LinearLayout languageLayout = countryAndLanguageView.findViewById(R.id.ll_language);
        RelativeLayout selectedCountryLayout = countryAndLanguageView.findViewById(R.id.rl_selected_country);
        RelativeLayout selectedLanguageLayout = countryAndLanguageView.findViewById(R.id.rl_selected_language);
        View selectedCountryArrow = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View selectedLanguageArrow = countryAndLanguageView.findViewById(R.id.iv_selected_language);
        RecyclerView recyclerViewCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView recyclerViewLanguage = countryAndLanguageView.findViewById(R.id.rv_language);
        recyclerViewCountry.setVisibility(View.GONE);
        recyclerViewLanguage.setVisibility(View.GONE);

        rightAction.setVisibility(View.VISIBLE);
        rightActions.setVisibility(View.VISIBLE);
        rightActionIcon.setVisibility(View.VISIBLE);

        TextView tvTempCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
        TextView tvTempLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);


        tvTempCountry.setTextColor(Branding.clientColor);
        tvTempLanguage.setTextColor(Branding.clientColor);

        String actionsTextView ="";
        TextView labelAction = parentView.findViewById(R.id.tv_right_action);

        if(defaultCountry != null){
            selectedCountry = messageTemplateKeyToValue(avalibleCountryLanguaje, defaultCountry);
            tvTempCountry.setText(selectedCountry);
            actionsTextView = selectedCountry;
        }
        if(defaultLanguage != null){
            selectedLanguage = getLanguajeTextValue(avalibleCountryLanguaje, defaultCountry, defaultLanguage);
            actionsTextView += " | "+selectedLanguage;
            tvTempLanguage.setText(selectedLanguage);
        }
        labelAction.setText(actionsTextView);

        filterView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountryLanguageMenu();
            }
        });

        // Header clicks open or close a list only once its adapter exists; the arrow turns half a
        // turn each way.
        selectedCountryLayout.setOnClickListener(v -> {

            if (adapterCountry != null) {
                isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                if (isSelectedCountryListExpanded) {
                    animateExpand(selectedCountryArrow);
                } else {
                    animateCollapse(selectedCountryArrow);
                }
                recyclerViewCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                recyclerViewCountry.scheduleLayoutAnimation();
                recyclerViewCountry.invalidate();
            }
        });

        selectedLanguageLayout.setOnClickListener(v -> {
            if (adapterLanguage != null) {
                isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                if (isSelectedLanguageListExpanded) {
                    animateExpand(selectedLanguageArrow);
                } else {
                    animateCollapse(selectedLanguageArrow);
                }
                recyclerViewLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                recyclerViewLanguage.scheduleLayoutAnimation();
                recyclerViewLanguage.invalidate();
            }
        });

        // When only one side has choices, the other side's block is hidden; the side with choices
        // keeps whatever visibility it already had.
        if (isMoreThanOneCountry  || isMoreThanOneLanguage){
            if (isMoreThanOneCountry && !isMoreThanOneLanguage){
                filterView.setVisibility(View.VISIBLE);
                languageLayout.setVisibility(View.GONE);
            }else if (!isMoreThanOneCountry && isMoreThanOneLanguage){
                filterView.setVisibility(View.VISIBLE);
                countryLayout.setVisibility(View.GONE);
            }else {
                filterView.setVisibility(View.VISIBLE);
                countryLayout.setVisibility(View.VISIBLE);
                languageLayout.setVisibility(View.VISIBLE);
            }
        }else {
            filterView.setVisibility(View.GONE);
        }
    }

    /**
     * Before opening, a pick left from an earlier open that was never applied is discarded: the
     * temp pair returns to the applied pair, and the country selection, language list and labels
     * are rebuilt for it. The panel then goes into the activity's right menu with Apply and Cancel
     * handlers, and the keyboard is hidden.
     */
    private void openCountryLanguageMenu(){
        if (adapterCountry != null) {
            try {

                if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)){
                    tempSelectedCountry = selectedCountry;
                    tempSelectedLanguage = selectedLanguage;
                    String actionsTextView = "";
                    TextView labelAction = parentView.findViewById(R.id.tv_right_action);
                    TextView tvTempCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
                    TextView tvTempLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
                    if(selectedCountry != null) {
                        tvTempCountry.setText(selectedCountry);
                        actionsTextView = selectedCountry;
                    }
                    if(selectedLanguage != null) {
                        actionsTextView += " | "+selectedLanguage;
                        tvTempLanguage.setText(selectedLanguage);
                    }
                    labelAction.setText(actionsTextView);

                    int selectedPos = countriesList.indexOf(selectedCountry);
                    adapterCountry.setSelectedPos(selectedPos);
                    // Maps the applied country text back to a key, falling back to the text
                    // itself, to rebuild the language list for it.
                    String key = messageTemplateValueToKey(avalibleCountryLanguaje, selectedCountry);
                    if ((key == null || key.isEmpty()) && !selectedCountry.isEmpty()){
                        key = selectedCountry;
                    }
                    if (key != null) {
                        languagesList = getLanguageNameList(key);
                        if (languagesList.size() > 0) {
                            if (adapterLanguage != null) {

                                int selectedPosLang = languagesList.indexOf(selectedLanguage);
                                adapterLanguage.setItems(languagesList, null, null);
                                adapterLanguage.setSelectedPos(selectedPosLang);
                                LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                                if (languagesList.size() > 1){
                                    languajeLayout.setVisibility(View.VISIBLE);
                                }else {
                                    languajeLayout.setVisibility(View.GONE);
                                }
                            }

                        }else {
                            LinearLayout languajeLayout = countryAndLanguageView.findViewById(R.id.ll_language);
                            languajeLayout.setVisibility(View.GONE);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Apply closes the menu and then commits; Cancel only closes, leaving the temp values to
        // be reset on the next open.
        View.OnClickListener onClickApply = v -> {
            closeCountryLanguageMenu();
            applySelectedCountryAndLanguage();
        };

        View.OnClickListener onClickCancel = v -> closeCountryLanguageMenu();

        // This local shadows the field; the host must be a StartupActivity for the cast to
        // succeed.
        StartupActivity activity = (StartupActivity) this.activity;
        activity.setViewInRightMenu(countryAndLanguageView, onClickApply, onClickCancel);
        activity.hideClearButton(false);
        activity.openRightMenu();

        EditText edtSearchList = parentView.findViewById(R.id.et_search_list);
        Lib.hideSoftKeyboard(this.activity, edtSearchList);
    }

    /**
     * Closes the right menu and returns both lists and arrows to the collapsed state, so the next
     * open starts closed and the expanded flags match the arrows.
     */
    private void closeCountryLanguageMenu(){
        ((StartupActivity)activity).closeRightMenu();
        RecyclerView recyclerViewCountry = countryAndLanguageView.findViewById(R.id.rv_country);
        RecyclerView recyclerViewLanguage = countryAndLanguageView.findViewById(R.id.rv_language);
        View selectedCountryArrow = countryAndLanguageView.findViewById(R.id.iv_selected_country);
        View selectedLanguageArrow = countryAndLanguageView.findViewById(R.id.iv_selected_language);
        recyclerViewCountry.setVisibility(View.GONE);
        recyclerViewLanguage.setVisibility(View.GONE);
        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;
        animateCollapse(selectedLanguageArrow);
        animateCollapse(selectedCountryArrow);
    }

    /**
     * Turns the arrow half a turn around its centre over 200 ms; setFillAfter keeps the final
     * angle after the animation ends.
     */
    private void animateExpand(View view) {
        RotateAnimation rotate = new RotateAnimation(360, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Reverse half turn back to the resting angle, also kept after the animation ends.
     */
    private void animateCollapse(View view) {
        RotateAnimation rotate = new RotateAnimation(180, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Does nothing when the temp pair equals the applied pair. Otherwise it commits the display
     * texts, converts them back to keys with the country falling back to its text, saves the keys,
     * updates the labels and reloads with getTrainingProgram(true), which bypasses the
     * firstOnResume gate.
     */
    private void applySelectedCountryAndLanguage(){
        if (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage)){
            String actionsTextView ="";
            TextView labelAction = parentView.findViewById(R.id.tv_right_action);
            TextView tvTempCountry = countryAndLanguageView.findViewById(R.id.tv_selected_country);
            TextView tvTempLanguage = countryAndLanguageView.findViewById(R.id.tv_selected_language);
            selectedCountry =tempSelectedCountry;
            selectedLanguage =tempSelectedLanguage;

            if(avalibleCountryLanguaje != null){
                defaultCountry = messageTemplateValueToKey(avalibleCountryLanguaje, selectedCountry);
                if ((defaultCountry == null || defaultCountry.isEmpty()) && !selectedCountry.isEmpty()){
                    defaultCountry = selectedCountry;
                }
            }
            // The language key is converted only when one is already set; otherwise
            // defaultLanguage stays null.
            if(defaultLanguage != null){
                defaultLanguage = languageTemplateKeyToValue(avalibleCountryLanguaje, defaultCountry, selectedLanguage);
            }
            saveDefaultCountryAndLanguage();

            if(selectedCountry !=null) {
                tvTempCountry.setText(selectedCountry);
                actionsTextView = selectedCountry;

            }

            if (selectedLanguage !=null){
                actionsTextView+= " | "+selectedLanguage;
                tvTempLanguage.setText(selectedLanguage);
            }

            labelAction.setText(actionsTextView);
            getTrainingProgram(true);
        }
    }

    private void initVars() {

    }

}
