/*
 * Drives a multi-step screen for sending samples or coupons to prospects, built from JSON the
 * server returns. A request from getSample, or from getSampleFromAlert when the fragment was built
 * with alert arguments, lands in onGetSample or onGetSampleFromAlert. Those methods parse credits,
 * flags and a country-to-language sample catalogue, and retry with other country and language
 * pairs when the catalogue lacks the chosen one. They then fill the views list of page names, and
 * displayViewsWithOrder shows the page at currentViewPos. A right-side menu lets the user switch
 * country and language. Many static fields carry state between these steps, and onDestroyView
 * clears most of them.
 */
package com.pridalor.nm.view.samples;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.SampleOption;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.SampleSendMessage;
import com.pridalor.nm.model.message.SamplesAlertSendSampleMessage;
import com.pridalor.nm.model.message.SamplesMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListLanguajeCountryAdapter;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.listener.MediaGridViewListener;
import com.pridalor.nm.view.samples.adapter.SamplesChooseSampleListAdapter;
import com.pridalor.nm.view.samples.adapter.SamplesSendRecentListAdapter;
import com.pridalor.nm.view.samples.adapter.SamplesViewOptionsAdapter;
import com.pridalor.nm.view.samples.listener.SamplesSendChooseSampleListAdapterListener;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailFragmentListener;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the recent-list listener, so taps on a sent-sample row reach onSentSampleViewEdit and
 * onSentDemo. Several methods cast the host to StartupActivity without checking, among them
 * onDestroyView, openCountryLanguageMenu and closeCountryLanguageMenu, so the host activity must
 * be a StartupActivity.
 */
public class SamplesFragment extends ExtFragment implements SamplesSendRecentListAdapter.SamplesSendRecentListAdapterListener {

    /**
     * SamplesData object from the latest parsed response. Its States member maps a country
     * abbreviation to an object holding a States array, and both the choose page and the
     * sent-sample detail fragment read it.
     */
    public static JSONObject sampleData;
    /**
     * Prospect chosen during a send. It is reset to null whenever the main page is rebuilt or the
     * flow walks off either end of the views list.
     */
    public static InvitationItem invitationItem;
    public static Boolean isNewProspectDeviceContact;
    /**
     * Views-V2 object from the response, keyed by page name. The code reads the members
     * MainViewSamples, ChooseSample, ChooseCoupon, SelectProspectAddress, ConfirmSampleInfo and
     * SendOrOffer from it.
     */
    public static JSONObject sampleViews;
    /**
     * Title and URL of the sample picked on the choose page. Picking a sample sets them,
     * showChooseSamplesView clears them, and showSendView can refill them from the SendInfo of an
     * alert.
     */
    public static String displaySampleTitle;
    public static String displaySampleUrl;
    /**
     * Template id of the picked sample. In the coupon flow showSendView forwards it as
     * memberTemplateTemplateId.
     */
    public static String displaySampleTemplateId;
    /**
     * Orders catalogue items by their Sequence string parsed as an integer. It is static and is
     * rebuilt in both onCreateView and onStart because onDestroyView sets it to null.
     */
    public static Comparator<JSONObject> jsonArrayComparator;
    /**
     * SendInfo object of an alert response. It carries prospect fields, sample details and a Type
     * code of S, C or H that selects the flow.
     */
    public static JSONObject sendInfoJSON;
    /**
     * Abbreviation pair sent in every catalogue request and used as keys into the Samples object,
     * first by country and then by language.
     */
    public static String selectedCountryAbbr;
    public static String selectedLanguageAbbr;
    /**
     * Title handed to the send view. When it is empty, showSendView falls back to titleStr, so
     * resetting it to an empty string restores the default title.
     */
    public String temptitle = "";

    /**
     * Levels of the catalogue fallback ladder. CUSTOM is a saved or device pair, DEFAULT is the
     * server's DefaultCountry and DefaultLanguage, and US is the fixed US and en pair tried last.
     */
    private static final int CUSTOM_COUNTRY_LANGUAGE = 0, DEFAULT_COUNTRY_LANGUAGE = 1, US_COUNTRY_LANGUAGE = 3;
    /**
     * Text of CountryShippingMustMatchProductMsg from the latest response. It is static so that
     * the static showAlertForMismatchCountries can build its message without an instance.
     */
    private static String countryShippingMustMatchProduct;

    /**
     * Content views of each page, plus the shared back and next controls whose click listeners
     * displayViewsWithOrder rebinds on every call. rightActionParentView holds the country and
     * language menu that the activity shows in its right menu.
     */
    private View backView, nextView, samplingV, sendOrOfferV, sendSampleV, purchaseCreditsV, creditCardInfoV, purchaseConfirmV, chooseSampleV, selectProspectPage1V, selectProspectPage2V, confirmProspectV, rightActionParentView;
    private RelativeLayout containerView;
    private FragmentActivity activity;
    private TextView txtRightAction;

    /**
     * views holds page names in display order, and currentViewPos indexes into it. countriesList
     * holds country display names shown in the menu.
     */
    private ArrayList<String> views = new ArrayList<>(), countriesList = new ArrayList<>();
    private ArrayList<String> languagesList = new ArrayList<>();
    /**
     * samplesJSON is the Samples object of the response. countrySample maps language abbreviations
     * to sample arrays for the applied country, and tempCountrySample does the same for a country
     * picked in the menu but not yet applied.
     */
    private JSONObject samplesJSON, countrySample, tempCountrySample;
    private JSONArray sampleCountries, sampleLanguages;
    /**
     * sendInfoMap gathers SampleSKU and prospect fields that sendSample posts. languages maps a
     * language display name to its abbreviation.
     */
    private HashMap<String, String> purchaseInfoMap, sendInfoMap, languages;
    private List<String> telephoneStrings, emailStrings;
    /**
     * Display name to abbreviation maps for all catalogue countries and for the states of the
     * selected country. They are static, so showAlertForMismatchCountries and other callers see
     * the latest values.
     */
    public static HashMap<String, String> countries, states;
    private List<EditText> prospectNameFields;
    private EditText fieldInFocus;
    private int purchaseRowIndex;
    private Address addressPerson;
    private SamplesSendRecentListAdapter sendRecentListAdapter;
    private SamplesChooseSampleListAdapter sendChooseSampleListAdapter;
    private SamplesViewOptionsAdapter samplesViewOptionsAdapter;
    private SelectableListLanguajeCountryAdapter adapterCountry, adapterLanguage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * AvailableCountries object, mapping a country abbreviation to an array of language
     * abbreviations. When it is set, the menu lists come from it and applying a pick refetches
     * from the server instead of filtering the loaded catalogue.
     */
    private JSONObject samplesCountries = null;
    /**
     * Start at US and en, and each parsed response replaces them with its DefaultCountry and
     * DefaultLanguage, falling back to the same pair when those members are absent.
     */
    private String defaultLanguageAbbr = "en", defaultCountryAbbr = "US";
    /**
     * selectedCountry and selectedLanguage are the display names of the applied pair, and the temp
     * pair holds names picked in the open menu until Done applies them. defaultCountryCopy and
     * defaultLanguageCopy snapshot the abbreviations when the choose page is built, and
     * clearSelectedCountryAndLanguage restores from them.
     */
    private String selectedCardBillingState = "", selectedLanguage = "", selectedCountry = "", defaultCountryCopy = "", defaultLanguageCopy = "", tempSelectedLanguage = "", tempSelectedCountry = "", last4Digits = "", paymentToken = "", selectedExpMonth = "", sendMsgResponseStr, webPage = null, webPageSubAction = null, startApp = null, titlePurchaseCredits = null, creditsStr, creditsLabel;
    /**
     * Each helper is kept in a field so that onDestroyView can stop its pending call.
     */
    private ServiceApiHelper serviceApiHelperVerifyAddress, serviceApiHelperPaymentInfo, serviceApiHelperPurchaseCredits, serviceApiHelperSendSample, serviceApiHelperGetSample;
    private JSONObject samples;
    private ArrayList<JSONObject> sentL;
    /**
     * Sent samples shown in the recent list. showSendSampleView merges each reload into this list
     * instead of replacing it.
     */
    private ArrayList<SentSample> sentSamples;
    /**
     * startingPoint is consumed once: displayViewsWithOrder acts on it and then sets it to null.
     */
    private String localTitle, localAction, startingPoint, mediaGridId;
    /**
     * When startingPage is non-zero, displayViewsWithOrder jumps currentViewPos to it.
     * onBackPressed and picking a sample reset it to 0, so the jump happens only until the user
     * moves by hand.
     */
    public int currentViewPos = 0, startingPage = 0;
    public String titleStr;
    /**
     * Credit balance from MainViewSamples. Each pick compares it with the sample's cost.
     */
    private double credits = 0;
    /**
     * isNoCreditsCustomer comes from NoCredits and isOnlyHandDelivered from OnlyHandDelivered.
     * alreadyShownNoCreditsDialog limits the no-credit dialog of an alert to one showing per
     * instance.
     */
    private boolean isNoCreditsCustomer = false, isOnlyHandDelivered = false, useExistingCard = false, keyboardIsOpen = false, keyboardButtonsFirstTime = true, isSelectedCountryListExpanded = false, isSelectedLanguageListExpanded = false, alreadyShownNoCreditsDialog = false;

    /**
     * Shows the server's shipping mismatch text followed by the name of the selected country. The
     * name comes from a reverse lookup of selectedCountryAbbr in countries; for example, the text
     * plus " Canada" when the map holds Canada to CA. When no name matches, the lookup yields an
     * empty string and the text ends with a trailing space.
     */
    public static void showAlertForMismatchCountries(FragmentActivity activity) {
        try {
            String countryName = getKeyFromValue(countries, selectedCountryAbbr);
            Lib.ShowSimpleAlertDialog(activity, countryShippingMustMatchProduct + " " + countryName);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Turns an array of objects with name and abbr members into a display name to abbreviation
     * map. For example, [{"Name":"Spain","abbr":"ES"}] gives {Spain=ES}. Both lower-case and
     * capitalised member names are accepted, and the lower-case one wins when both are present.
     */
    public static HashMap<String, String> getHashMap(JSONArray array) {
        HashMap<String, String> result = null;

        try {
            result = new HashMap<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String name = null, abbr = null;

                if (object.has("name"))
                    name = object.getString("name");
                else if (object.has("Name"))
                    name = object.getString("Name");

                if (object.has("abbr"))
                    abbr = object.getString("abbr");
                else if (object.has("Abbr"))
                    abbr = object.getString("Abbr");

                // An item without a usable name is keyed by its abbreviation, so {"abbr":"FR"}
                // becomes FR=FR and still shows in the menu.
                if (name == null || name.isEmpty())
                    name = abbr;

                // Two items with the same name collapse into one entry, and the later item's
                // abbreviation wins.
                result.put(name, abbr);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // A JSON error part way through returns the entries read so far. A null array fails on its
        // first access, which the catch absorbs, so an empty map comes back instead of null.
        return result;
    }

    /**
     * Reverse lookup from an abbreviation to its display name by linear scan. A null or empty map,
     * or a null or empty value, gives an empty string, as does a value that no entry holds.
     */
    public static String getKeyFromValue(HashMap<String, String> mapIn, String value) {

        if (mapIn != null && mapIn.size() > 0 && value != null && !value.isEmpty()) {
            for (Map.Entry<String, String> entry : mapIn.entrySet()) {
                // When several names share one abbreviation, the first match in HashMap iteration
                // order is returned, and that order is not defined.
                if (entry.getValue().equals(value))
                    return entry.getKey();
            }
        }

        return "";
    }

    /**
     * isSampleByWeb comes from SendSampleByWeb equal to "1". It shortens the entry views and makes
     * a successful send open the returned URL in a browser. isDontAllowSampleAddressEdit is passed
     * to the sent-sample detail fragment.
     */
    private boolean isSampleByWeb;
    private boolean isDontAllowSampleAddressEdit;
    private String sampleSKU, memberId, memberTelephoneId, memberEmailId;
    private String sampleCountry, sampleLanguage;
    /**
     * Static, so it is set explicitly on every path through onCreate and updateList instead of
     * relying on a default from a previous instance.
     */
    public static boolean isAlertSample;
    /**
     * Set when an alert's SendInfo Type is "H". It is reset to false once the share is handed to
     * the activity, so the hand-delivered route runs a single time.
     */
    private boolean isFlowHandDeliveredAlerts = false;

    /**
     * Creates an instance with no arguments, which onCreate treats as the normal flow starting at
     * the main page.
     */
    public static SamplesFragment newInstance() {
        return new SamplesFragment();
    }

    /**
     * Creates an instance whose StartingPoint, Title, Action and MediaGridId arguments pick the
     * normal flow and the page or media grid it opens first.
     */
    public static SamplesFragment newInstance(String startingPoint, String title, String mediaGridId, String action, String type) {
        Bundle args = new Bundle();
        args.putString("StartingPoint", startingPoint);
        args.putString("Title", title);
        args.putString("Action", action);
        args.putString("MediaGridId", mediaGridId);

        SamplesFragment samplesFragment = new SamplesFragment();
        samplesFragment.setArguments(args);

        return samplesFragment;
    }

    /**
     * Creates an instance with the alert arguments. Because it stores no StartingPoint key,
     * onCreate takes the alert branch and onCreateView requests the alert catalogue for this SKU
     * and member.
     */
    public static SamplesFragment newInstance(String sampleSKU, String memberId, String sampleCountry, String sampleLanguage, String memberEmailId, String memberTelephoneId) {
        Bundle args = new Bundle();
        args.putString("SampleSKU", sampleSKU);
        args.putString("MemberId", memberId);
        args.putString("SampleCountry", sampleCountry);
        args.putString("SampleLanguage", sampleLanguage);
        args.putString("MemberEmailId", memberEmailId);
        args.putString("MemberTelephoneId", memberTelephoneId);

        SamplesFragment samplesFragment = new SamplesFragment();
        samplesFragment.setArguments(args);
        return samplesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // The presence of StartingPoint tells the two argument factories apart, since only the
            // four-string factory stores it.
            if (arguments.containsKey("StartingPoint")) {
                startingPoint = arguments.getString("StartingPoint", null);
                localTitle = arguments.getString("Title", null);
                localAction = arguments.getString("Action", null);
                mediaGridId = arguments.getString("MediaGridId", null);
                // A Title of "SEND-COUPON" switches the global coupon flag that the choose, send
                // and no-credit paths read. equals is called on localTitle, so this factory needs
                // a non-null Title.
                if (localTitle.equals("SEND-COUPON")) {
                    Globals.isFlowCoupons = true;
                } else {
                    Globals.isFlowCoupons = false;
                }

                // Maps the starting point to a page index: MainViewSamples and OfferSample start
                // at index 0, and ChooseSample at index 1. Any other value leaves startingPage at
                // its current value.
                if (startingPoint != null && startingPoint.equals("MainViewSamples"))
                    startingPage = 0;
                else if (startingPoint != null && startingPoint.equals("OfferSample"))
                    startingPage = 0;
                else if (startingPoint != null && startingPoint.equals("ChooseSample"))
                    startingPage = 1;

                isAlertSample = false;
            } else {
                // Alert arguments: the SKU and member select what the server returns, and the
                // country and language seed the first request at the DEFAULT level.
                sampleSKU = arguments.getString("SampleSKU", null);
                memberId = arguments.getString("MemberId", null);

                sampleCountry = arguments.getString("SampleCountry", null);
                sampleLanguage = arguments.getString("SampleLanguage", null);

                // Missing e-mail and telephone ids default to empty strings, so the alert request
                // carries "" rather than null.
                memberEmailId = arguments.getString("MemberEmailId", "");
                memberTelephoneId = arguments.getString("MemberTelephoneId", "");

                isAlertSample = true;
            }
        } else {
            isAlertSample = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_samples, container, false);

        rightActionParentView = inflater.inflate(R.layout.view_country_and_language, null);

        // Starts the busy state that the response and failure paths end with onReady.
        onProgress();

        // Every page is inflated into this container after removeAllViews, so only one page is
        // shown at a time.
        containerView = parentView.findViewById(R.id.samplesParentRL);

        samplingV = null;
        sendOrOfferV = null;
        sendSampleV = null;
        purchaseCreditsV = null;
        creditCardInfoV = null;
        purchaseConfirmV = null;
        chooseSampleV = null;
        selectProspectPage1V = null;
        selectProspectPage2V = null;
        confirmProspectV = null;
        handleBackBtn = false;

        prospectNameFields = new ArrayList<>();
        fieldInFocus = null;

        sendMsgResponseStr = null;
        // Statics left over from an earlier session are reset, so a prospect or sample chosen
        // there is not reused in this one.
        invitationItem = null;
        isNewProspectDeviceContact = null;

        purchaseInfoMap = new HashMap<>();
        sendInfoMap = new HashMap<>();
        purchaseRowIndex = 0;
        addressPerson = null;
        displaySampleTitle = null;
        displaySampleUrl = null;
        sampleViews = null;
        sampleCountries = null;
        sampleLanguages = null;

        // The right action label shows the applied pair as "Country | Language" once the choose
        // page finds more than one country or language.
        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        View ivRightAction = parentView.findViewById(R.id.iv_right_action_icon);

        // The navigation toolbar starts hidden, with a negative bottom margin, and each page
        // builder shows it again.
        showNavToolbar(false);
        ivRightAction.setVisibility(View.VISIBLE);

        nextView = parentView.findViewById(R.id.view_next);
        backView = parentView.findViewById(R.id.view_back);

        // activity is set in onAttach, which the fragment lifecycle runs before onCreateView, so
        // it is available here.
        titleStr = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG);
        changeTitleToolbar(titleStr);

        // Sorts catalogue items by Sequence: items with Sequence "2" and "5" compare as 2 - 5 =
        // -3, so the first sorts ahead.
        jsonArrayComparator = new Comparator<JSONObject>() {

            private static final String KEY_NAME = "Sequence";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                int compValue = 0;
                try {
                    Integer valA = Integer.valueOf(a.getString(KEY_NAME));
                    Integer valB = Integer.valueOf(b.getString(KEY_NAME));
                    compValue = valA - valB;
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // A missing or non-numeric Sequence on either item makes the pair compare as
                // equal, leaving those items in their list order, since Collections.sort is
                // stable.
                return compValue;
            }
        };

        TextView tvBack = parentView.findViewById(R.id.tv_back);
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        RelativeLayout memberTemplatekeyboardToolbarSearchRL = parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
        // Colours the keyboard helper toolbar from Branding. initBranding repeats these colour
        // steps when the branding changes.
        memberTemplatekeyboardToolbarSearchRL.setBackgroundColor(Branding.appDefaultColorAlpha50);

        Button keyboardToolbarEntryNextB = parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
        keyboardToolbarEntryNextB.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));
        keyboardToolbarEntryNextB.setTextColor(Branding.clientColor);
        Lib.setGradientDrawableColor(keyboardToolbarEntryNextB, Color.WHITE);
        // The Next button moves focus through prospectNameFields through
        // keyboardToolbarEntryNextCB, wrapping to the first field.
        keyboardToolbarEntryNextB.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                keyboardToolbarEntryNextCB();
            }
        });

        Button keyboardToolbarEntryPrevB = parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryA);
        keyboardToolbarEntryPrevB.setText(LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG));
        keyboardToolbarEntryPrevB.setTextColor(Branding.clientColor);
        Lib.setGradientDrawableColor(keyboardToolbarEntryPrevB, Color.WHITE);

        // An alert starts from the country and language passed in its arguments at the DEFAULT
        // level. The normal flow picks its pair in updateList.
        if (isAlertSample) {
            selectedCountryAbbr = sampleCountry;
            selectedLanguageAbbr = sampleLanguage;
            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
            getSampleFromAlert(whichCountryLanguage);
        } else {
            updateList();
        }


        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        jsonArrayComparator = null;
        // Rebuilds the same Sequence comparator on each start. The field is static and public, so
        // this guarantees a non-null comparator for the sorts that run after a restart.
        jsonArrayComparator = new Comparator<JSONObject>() {

            private static final String KEY_NAME = "Sequence";

            @Override
            public int compare(JSONObject a, JSONObject b) {

                int compValue = 0;
                try {
                    Integer valA = Integer.valueOf(a.getString(KEY_NAME));
                    Integer valB = Integer.valueOf(b.getString(KEY_NAME));
                    compValue = valA - valB;
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                return compValue;
            }
        };
    }

    /**
     * Current rung of the fallback ladder. getSample stores it here, and the menu's refetches
     * reuse it.
     */
    private int whichCountryLanguage;


    /**
     * Chooses the country and language pair for a fresh catalogue load and requests it, resetting
     * to the first page. updateBranding, pull-to-refresh on the first page and the detail
     * fragment's refresh callback also call it.
     */
    public void updateList() {

        // Priority: the pair saved by a previous choose page, then the pair from Lib when both
        // parts are non-empty, then the defaults. The first two start at CUSTOM, so a missing
        // catalogue can still fall back to the server defaults.
        if (Globals.getSelectedCountrySample(activity) != null && Globals.getSelectedLanguageSample(activity) != null) {
            selectedCountryAbbr = Globals.getSelectedCountrySample(activity);
            selectedLanguageAbbr = Globals.getSelectedLanguageSample(activity);
            whichCountryLanguage = CUSTOM_COUNTRY_LANGUAGE;
        } else if (Lib.getCountry() != null && !Lib.getCountry().isEmpty() && Lib.getLanguage() != null && !Lib.getLanguage().isEmpty()) {
            selectedCountryAbbr = Lib.getCountry();
            selectedLanguageAbbr = Lib.getLanguage();
            whichCountryLanguage = CUSTOM_COUNTRY_LANGUAGE;
        } else {
            selectedCountryAbbr = defaultCountryAbbr;
            selectedLanguageAbbr = defaultLanguageAbbr;
            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
        }

        // Back to the first page, in normal mode, with the generic title, since a reload rebuilds
        // the views list.
        currentViewPos = 0;
        isAlertSample = false;
        titleStr = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG);

        getSample(whichCountryLanguage);
    }

    /**
     * Connects pull-to-refresh to the main page. It is called each time the main page is built.
     */
    private void initPullRefresh() {

        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);

        // Only the normal flow gets a refresh listener. In an alert the layout keeps its default
        // behaviour.
        if (!isAlertSample) {
            swipeRefreshLayout.setDistanceToTriggerSync(-1);

            swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                //if it is the first view force to reload list
                if (currentViewPos == 0) {
                    updateList();
                }
                swipeRefreshLayout.setRefreshing(false);
            });
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a FragmentActivity host is cached. Any other context leaves activity null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recolours toolbar images on every resume so they match the current branding.
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        // Stops every pending request before the fields below are cleared, so that no response
        // handler runs against the cleared views and maps.
        if (serviceApiHelperPaymentInfo != null)
            serviceApiHelperPaymentInfo.stopCall();

        if (serviceApiHelperVerifyAddress != null)
            serviceApiHelperVerifyAddress.stopCall();

        if (serviceApiHelperPurchaseCredits != null)
            serviceApiHelperPurchaseCredits.stopCall();

        if (serviceApiHelperSendSample != null)
            serviceApiHelperSendSample.stopCall();

        if (serviceApiHelperGetSample != null)
            serviceApiHelperGetSample.stopCall();

        ((StartupActivity) activity).clearViewInRightMenu();

        // Clears statics and per-view references. A new onCreateView rebuilds the views, maps and
        // comparator, and onStart rebuilds the comparator as well.
        countries = null;
        states = null;
        jsonArrayComparator = null;
        displaySampleTitle = null;
        displaySampleUrl = null;
        displaySampleTemplateId = null;
        sampleViews = null;
        invitationItem = null;
        isNewProspectDeviceContact = null;
        selectedCountryAbbr = null;
        selectedLanguageAbbr = null;
        samplesJSON = null;
        sentL = null;
        languages = null;
        prospectNameFields = null;
        telephoneStrings = null;
        emailStrings = null;
        countriesList = null;
        languagesList = null;
        purchaseInfoMap = null;
        sendInfoMap = null;
        samples = null;
        countrySample = null;
        tempCountrySample = null;
        sampleCountries = null;
        sampleLanguages = null;
        containerView = null;
        fieldInFocus = null;
        rightActionParentView = null;
        sendOrOfferV = null;
        samplingV = null;
        sendSampleV = null;
        purchaseCreditsV = null;
        creditCardInfoV = null;
        purchaseConfirmV = null;
        chooseSampleV = null;
        selectProspectPage1V = null;
        selectProspectPage2V = null;
        confirmProspectV = null;
        selectedCardBillingState = null;
        selectedLanguage = null;
        selectedCountry = null;
        defaultCountryCopy = null;
        defaultLanguageCopy = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;
        last4Digits = null;
        paymentToken = null;
        selectedExpMonth = null;
        sendMsgResponseStr = null;
        webPage = null;
        webPageSubAction = null;
        startApp = null;
        serviceApiHelperVerifyAddress = null;
        serviceApiHelperPaymentInfo = null;
        serviceApiHelperPurchaseCredits = null;
        serviceApiHelperSendSample = null;
        serviceApiHelperGetSample = null;
        addressPerson = null;
        sendRecentListAdapter = null;
        sendChooseSampleListAdapter = null;
        samplesViewOptionsAdapter = null;
        adapterCountry = null;
        adapterLanguage = null;
        activity = null;
        views = null;
        parentView = null;
        samplesCountries = null;
        defaultLanguageAbbr = null;
        defaultCountryAbbr = null;
        sampleSKU = null;
        memberId = null;
        sampleCountry = null;
        sampleLanguage = null;
        sendInfoJSON = null;
        containerView = null;
        nextView = null;
        backView = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the mode from the fragment's current resources rather than newConfig. Both night
        // and day refresh adapter colours through handleDarkMode, and an undefined mode does
        // nothing.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                handleDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                handleDarkMode();
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Steps back one page. For example, from ChooseSample at index 1 it returns to the main page
     * at 0, and from 0 the index becomes -1, so displayViewsWithOrder falls into its out-of-range
     * branch and removes this fragment when it is on top.
     */
    @Override
    public void onBackPressed() {
        // Clearing startingPage keeps displayViewsWithOrder from jumping forward again to the page
        // the user is leaving.
        startingPage = 0;
        currentViewPos--;

        // Pull-to-refresh is enabled again only when the first page is reached.
        if (currentViewPos == 0 && swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }

        displayViewsWithOrder();
    }

    /**
     * Opens the detail screen for a tapped sent sample. Hand-delivered rows get a JSON view of
     * their hand-delivery data, and others get the sample, the States JSON and the address-edit
     * flag.
     */
    @Override
    public void onSentSampleViewEdit(SentSample sentSample) {
        try {
            // The detail screen receives the States object as text, or an empty string when the
            // response had none.
            String sampleStatesStr = sampleData.has("States") ? sampleData.getJSONObject("States").toString() : "";

            final SamplesSentDetailFragment fragment;

            if (sentSample.getIsHandDelivery() != 1) {
                fragment = SamplesSentDetailFragment.newInstance(sentSample, sampleStatesStr, isDontAllowSampleAddressEdit);
                fragment.setListener(new SamplesSentDetailFragmentListener() {
                    @Override
                    public void onActionSelected(SentSample sentSample, double credits, SamplesSentDetailFragment.SentSampleAction action) {
                        // The three-argument callback acts on the sample the detail screen
                        // returns, which can differ from the tapped row after an edit.
                        redirectViewSelected(sentSample, credits, action);
                    }

                    @Override
                    public void onActionSelected(double credits, SamplesSentDetailFragment.SentSampleAction action) {
                        // The two-argument callback has no sample, so it acts on the tapped row's
                        // sample.
                        redirectViewSelected(sentSample, credits, action);
                    }

                    @Override
                    public void refreshSamples() {
                        // A refresh returns to the first page and reloads the catalogue.
                        startingPage = 0;
                        currentViewPos = 0;
                        updateList();
                    }
                });
            } else {

                // Gson serialises the hand-delivery data to JSON text, which is then parsed into a
                // JSONObject for the detail screen.
                String contentInfoFromReceiver = new Gson().toJson(sentSample.getHandDelivered());
                fragment = SamplesSentDetailFragment.newInstance(new JSONObject(contentInfoFromReceiver), true);
                fragment.setListener(new SamplesSentDetailFragmentListener() {
                    @Override
                    public void onActionSelected(SentSample sentSample, double credits, SamplesSentDetailFragment.SentSampleAction action) {
                        redirectViewSelected(sentSample, credits, action);
                    }

                    @Override
                    public void onActionSelected(double credits, SamplesSentDetailFragment.SentSampleAction action) {
                        redirectViewSelected(sentSample, credits, action);
                    }

                    @Override
                    public void refreshSamples() {
                        startingPage = 0;
                        currentViewPos = 0;
                        updateList();
                    }
                });
            }

            // The detail screen is added as a separate fragment, so this fragment keeps its state
            // underneath.
            FragmentUtil.add(activity, fragment, true);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onSentDemo(final SentSample sentSample) {
        // The demo starts only after the user confirms. The clicked view's tag holds the Dialog,
        // as the cast relies on, and it is dismissed after the hand-off.
        if (activity instanceof StartupActivity) {

            Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.HIT_OK_TO_START_DEMO_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((StartupActivity) activity).onSentDemo(sentSample);
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
        }
    }

    /**
     * Requests the catalogue for the selected pair and routes the reply to onGetSample with the
     * level it was asked at, so that the fallback ladder knows which rung failed.
     */
    private void getSample(final int whichCountryLanguage) {
        this.whichCountryLanguage = whichCountryLanguage;
        RequestObject requestObject = new RequestObject(SamplesMessage.create(selectedCountryAbbr, selectedLanguageAbbr), Constants.MsgTypeSamples);

        // The helper is kept in a field so onDestroyView can stop the call. Both failure kinds end
        // in onFailure, a server message or null for an HTTP failure.
        serviceApiHelperGetSample = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetSample.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onGetSample(response, whichCountryLanguage);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }

        });
    }

    /**
     * Requests the alert catalogue for the stored SKU, member and contact ids. Unlike getSample,
     * it leaves the whichCountryLanguage field unchanged, and the level travels only as the
     * parameter passed on to onGetSampleFromAlert.
     */
    private void getSampleFromAlert(final int whichCountryLanguage) {
        RequestObject requestObject = new RequestObject(SamplesAlertSendSampleMessage.create(sampleSKU, memberId, selectedCountryAbbr, selectedLanguageAbbr, memberEmailId, memberTelephoneId), Constants.MsgTypeSamplesAlertSendSample);

        serviceApiHelperGetSample = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetSample.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onGetSampleFromAlert(response, whichCountryLanguage);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }

        });
    }

    /**
     * Posts the gathered send map. The prospect name, First and Last joined by a space, is kept
     * for the success path, which hands it to the activity.
     */
    private void sendSample(HashMap<String, String> sendMap) {
        String prospectName = "";
        try {
            prospectName= sendMap.get("FirstName") + " "+ sendMap.get("LastName");
        }catch (Exception ignored){
            ignored.printStackTrace();
        }
        final String finalProspectName = prospectName;
        // SampleLanguage is always overwritten with the language the choose page saved in Globals,
        // whatever the map held before.
        sendMap.put("SampleLanguage", Globals.getSelectedLanguageSample(activity));
        RequestObject requestObject = new RequestObject(SampleSendMessage.create(sendMap), Constants.MsgTypeSendSample);

        serviceApiHelperSendSample = ServiceApiHelper.getInstance(activity);
        // The helper's own error alerts are turned off, so failures are shown only once, through
        // onFailure.
        serviceApiHelperSendSample.enableErrorAlerts(false);
        serviceApiHelperSendSample.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                onSendSample(response, finalProspectName);
            }

            @Override
            public void onMsgFailure(String message) {
                onFailure(message);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }

        });
    }

    /**
     * Shows the page named at currentViewPos in views and rebinds the back and next controls. It
     * also handles jumps to startingPage, blocks the choose page when the user has no credits, and
     * removes this fragment when the index leaves the list.
     */
    private void displayViewsWithOrder() {

        int size = views.size();
        int hasCredits = 0;
        JSONObject noCreditJSON = null;

        try {
            if (Globals.isFlowCoupons)
                noCreditJSON = sampleViews.getJSONObject("ChooseCoupon");
            else
                noCreditJSON = sampleViews.getJSONObject("ChooseSample");

            // hasCredits is 1 when credits is above 0. With 0 credits it is 0 only when the choose
            // page defines NoCreditMsg and the customer is not a no-credits customer, and 1
            // otherwise. If the page object is missing, the exception leaves it at 0 with no
            // dialog JSON.
            hasCredits = credits > 0 ? 1 : noCreditJSON.has("NoCreditMsg") && !isNoCreditsCustomer ? 0 : 1;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // && binds tighter than ||, so a hand-delivered alert always jumps to startingPage.
        // Otherwise the jump needs a non-zero startingPage and either credits or a no-credits
        // customer. For example, an alert with startingPage 2 and credits goes straight to
        // SelectProspectPage1.
        if (startingPage != 0 && (hasCredits != 0 || isNoCreditsCustomer) || isFlowHandDeliveredAlerts) {
            currentViewPos = startingPage;
        }

        // Only indices inside the list show a page. Any other value, such as -1 after Back on the
        // first page or 0 with an empty list, is handled by the else branch below.
        if (currentViewPos >= 0 && currentViewPos < size) {

            final String view = views.get(currentViewPos);

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Next advances the index and redraws. Pages that cannot be shown, such as the blocked
            // choose page, step the index back themselves.
            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentViewPos++;
                    displayViewsWithOrder();
                }
            });

            final JSONObject finalNoCreditJSON = noCreditJSON;

            // In an alert that lands on the main page without credits, the no-credit dialog is
            // shown once per instance.
            if (isAlertSample && currentViewPos == 0 && hasCredits == 0 && !isNoCreditsCustomer && !alreadyShownNoCreditsDialog) {
                showNoCreditsDialog(finalNoCreditJSON);
                alreadyShownNoCreditsDialog = true;
            }


            switch (view) {

                case "MainViewSamples":
                    try {
                        changeTitleToolbar(titleStr);
                        showSendSampleView(true);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    break;

                case "SelectProspectPage1":
                    try {
                        // In a sample alert the choose page is built first, so that backing out of
                        // the send screen returns to a filled choose page.
                        if (isAlertSample && !Globals.isFlowCoupons && !isFlowHandDeliveredAlerts) {
                            showChooseSamplesView();
                        }
                        // The send screen opens as its own screen. Stepping the index back makes
                        // currentViewPos name the page underneath, so the next Back or Next counts
                        // from there.
                        showSendView(sendInfoJSON);
                        currentViewPos--;
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    break;

                case "ChooseSample":
                    try {
                        // Without credits the choose page is not shown: the dialog offers a
                        // purchase, and the index returns to the page the user came from.
                        if (hasCredits == 0 && !isNoCreditsCustomer) {
                            showNoCreditsDialog(finalNoCreditJSON);
                            currentViewPos--;
                        } else {
                            showChooseSamplesView();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    break;

                // Page names without a case, including an empty name, show nothing new, and the
                // current content stays on screen.
                default:
                    break;

            }

            // A starting point from the arguments is acted on once, on the first display, and then
            // cleared. OfferSample opens the media grid over the main page, and ChooseSample
            // applies the same credit check as the ChooseSample case.
            if (startingPoint != null && !startingPoint.isEmpty()) {
                if (startingPoint != null && startingPoint.equals("OfferSample"))
                    showOfferSampleView(mediaGridId, localTitle, localAction);
                else if (startingPoint != null && startingPoint.equals("ChooseSample")) {
                    try {
                        if (hasCredits == 0 && !isNoCreditsCustomer) {
                            showNoCreditsDialog(finalNoCreditJSON);
                            currentViewPos--;
                        } else {
                            showChooseSamplesView();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                startingPoint = null;
            }


        } else {
            // Leaving the list at either end abandons the send: the prospect statics are cleared,
            // and the fragment is removed only when it is the top one.
            invitationItem = null;
            isNewProspectDeviceContact = null;

            if (FragmentUtil.amITop(activity, this)) {
                FragmentUtil.remove(activity);
            }
        }

        //Whether swipe to refresh should be enabled
        if (swipeRefreshLayout != null)
            if (currentViewPos == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
    }

    /**
     * Replaces all content with a message-only page and a Back control. onReady runs on both
     * success and failure, so the busy state always ends.
     */
    void showComingSoonView(String message) {
        try {
            containerView.removeAllViews();

            showNavToolbar(true);
            showNextButton(false, null);
            showBackButton(true, null);

            View v = LayoutInflater.from(activity).inflate(R.layout.view_samples_coming_soon, null);

            containerView.addView(v);

            View vFilter = parentView.findViewById(R.id.ll_filter);
            vFilter.setVisibility(View.GONE);

            TextView tvComingSoon = v.findViewById(R.id.tv_coming_soon);
            tvComingSoon.setText(message);

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            onReady();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            onReady();
        }
    }

    /**
     * Routes an action from the detail screen. View opens the prospect's member detail, while
     * update and cancel change the local list and send a local MSG_CONTENT_CHANGED broadcast for
     * any receiver registered for it. Other actions do nothing.
     */
    void redirectViewSelected(SentSample sentSamples, double registerCredits, SamplesSentDetailFragment.SentSampleAction action) {
        if (action.equals(SamplesSentDetailFragment.SentSampleAction.VIEW_SAMPLE_PROSPECT)) {
            if (activity instanceof StartupActivity) {

                String memberId = sentSamples.getProspectMemberId();
                ((StartupActivity) activity).showMemberDetail(memberId, false);

            }
        } else if (action.equals(SamplesSentDetailFragment.SentSampleAction.UPDATED_SAMPLE)) {
            updateSample(sentSamples);
            Intent intentRefreshContacts = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentRefreshContacts);
        } else if (action.equals(SamplesSentDetailFragment.SentSampleAction.CANCELLED_SAMPLE)) {
            cancelSample(sentSamples, registerCredits);

            Intent intentRefreshContacts = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentRefreshContacts);
        }
    }

    /**
     * Builds the first page: the credit header, the buy-credits entry, a horizontal row of options
     * from Views, and the recent sent-samples list. Any failure while building leaves whatever
     * part was added to the container.
     */
    void showSendSampleView(boolean isFirstView) {

        try {
            containerView.removeAllViews();
            JSONObject mainViewJSON = sampleViews.getJSONObject("MainViewSamples");

            // Returning to the main page drops any prospect chosen in an earlier pass.
            invitationItem = null;
            isNewProspectDeviceContact = null;

            try {
                // This value is read from MainViewSamples here, while onGetSampleFromAlert reads
                // it from the top-level Samples object.
                if (mainViewJSON.has("OnlyHandDelivered")) {
                    isOnlyHandDelivered = mainViewJSON.getInt("OnlyHandDelivered") > 0;
                }

                // Sents items are ordered by Sequence before conversion, which fixes the order of
                // the first load.
                ArrayList<JSONObject> recentList = Lib.copyToJsonArrayList(mainViewJSON.getJSONArray("Sents"));
                Collections.sort(recentList, jsonArrayComparator);

                // The first load converts every item with Gson. Later loads append only items the
                // list does not already contain, which relies on SentSample's equals, and re-sort
                // after each addition.
                if (this.sentSamples == null) {
                    this.sentSamples = new ArrayList<>();
                    for (JSONObject jsonObject : recentList) {
                        SentSample sentSample = new Gson().fromJson(jsonObject.toString(), SentSample.class);
                        this.sentSamples.add(sentSample);
                    }
                } else {
                    for (JSONObject jsonObject : recentList) {
                        SentSample sentSample = new Gson().fromJson(jsonObject.toString(), SentSample.class);
                        if (!this.sentSamples.contains(sentSample)) {
                            this.sentSamples.add(sentSample);
                            Collections.sort(this.sentSamples, new Comparator<SentSample>() {
                                @Override
                                public int compare(SentSample samplesItem, SentSample t1) {

                                    int compValue = 0;

                                    try {
                                        Integer valT1 = Integer.valueOf(t1.getSampleHistoryId());
                                        Integer valSamplesItem = Integer.valueOf(samplesItem.getSampleHistoryId());
                                        // The re-sort uses the larger SampleHistoryId first. For
                                        // example, ids 10 and 12 give 12 - 10 = 2, so 12 sorts
                                        // ahead. Ids that are not numbers compare as equal.
                                        compValue = valT1 - valSamplesItem;
                                    } catch (Exception ignored) {
                                        ignored.printStackTrace();
                                    }
                                    return compValue;
                                }
                            });
                        }
                    }

                }
            } catch (Exception ignore) {
                // Any failure in the Sents block drops the list to null, so the empty-list card is
                // shown instead of partial data.
                sentSamples = null;
            }

            ArrayList<JSONObject> options = null;

            try {
                if (mainViewJSON != null) {
                    // Option tiles come from the Views array, ordered by Sequence. A missing array
                    // leaves options null, and the tile row is hidden.
                    options = Lib.copyToJsonArrayList(mainViewJSON.getJSONArray("Views"));
                    Collections.sort(options, jsonArrayComparator);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            showNavToolbar(true);
            showNextButton(false, null);
            showBackButton(false, null);

            sendSampleV = LayoutInflater.from(activity).inflate(R.layout.view_samples_send_sample, null);
            containerView.addView(sendSampleV);

            // The pull-to-refresh listener is bound here because this is the page it reloads.
            initPullRefresh();

            TextView tvCredits = sendSampleV.findViewById(R.id.sendSampleCredits);
            tvCredits.setTextColor(Branding.clientColor);

            if (mainViewJSON.has("RecentLabel")) {
                TextView tvRecent = sendSampleV.findViewById(R.id.tv_title_send_sample_recent);
                tvRecent.setText(mainViewJSON.getString("RecentLabel"));
            }

            View vBuyCredits = sendSampleV.findViewById(R.id.buy_credits_layout);

            // The buy-credits entry passes the PurchaseButtonLabel read below, which stays null if
            // PurchaseCredits is missing.
            vBuyCredits.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    showPurchaseCreditsView(titlePurchaseCredits);
                }
            });

            ImageView ivPlus = parentView.findViewById(R.id.iv_plus_credits);
            ImageViewCompat.setImageTintList(ivPlus, ColorStateList.valueOf(Branding.clientColor));

            TextView tvBuyCredits = parentView.findViewById(R.id.add_credts_label);
            tvBuyCredits.setTextColor(Branding.clientColor);

            View vFilter = parentView.findViewById(R.id.ll_filter);
            vFilter.setVisibility(View.GONE);

            ArrayList<SampleOption> sampleOptions = new ArrayList<>();

            View llTitle = sendSampleV.findViewById(R.id.ll_title);


            // Two blocks set the credit header in turn, so the second one decides its visibility.
            // For example, a no-credits customer without OnlyHandDelivered is hidden by the first
            // block and shown again by the second.
            if (!isNoCreditsCustomer) {

                // "#.##" drops trailing zeros and keeps at most two decimals: 3.0 becomes "3",
                // 12.5 stays "12.5" and 2.456 becomes "2.46".
                creditsStr = new DecimalFormat("#.##").format(credits);
                creditsLabel = mainViewJSON.getString("CreditsLabel");

                tvCredits.setText(creditsStr);
                TextView tvCreditsLabel = sendSampleV.findViewById(R.id.sendSampleCreditsLabel);

                tvCreditsLabel.setText(creditsLabel);

                llTitle.setVisibility(View.VISIBLE);
                try{
                    JSONObject jsonObject = mainViewJSON.getJSONObject("PurchaseCredits");
                    titlePurchaseCredits = jsonObject.getString("PurchaseButtonLabel");
                    tvBuyCredits.setText(titlePurchaseCredits);


                }catch (Exception ignored){
                    ignored.printStackTrace();
                }

            } else
                llTitle.setVisibility(View.GONE);

            if (!isOnlyHandDelivered) {

                creditsStr = new DecimalFormat("#.##").format(credits);
                creditsLabel = mainViewJSON.getString("CreditsLabel");

                tvCredits.setText(creditsStr);
                TextView tvCreditsLabel = sendSampleV.findViewById(R.id.sendSampleCreditsLabel);

                tvCreditsLabel.setText(creditsLabel);

                llTitle.setVisibility(View.VISIBLE);
                try{
                    JSONObject jsonObject = mainViewJSON.getJSONObject("PurchaseCredits");
                    titlePurchaseCredits = jsonObject.getString("PurchaseButtonLabel");
                    tvBuyCredits.setText(titlePurchaseCredits);


                }catch (Exception ignored){
                    ignored.printStackTrace();
                }

            } else
                llTitle.setVisibility(View.GONE);


            if (options != null && options.size() > 0) {
                for (JSONObject jsonOption : options) {
                    sampleOptions.add(new Gson().fromJson(jsonOption.toString(), SampleOption.class));
                }
            }

            RecyclerView recyclerView = sendSampleV.findViewById(R.id.rv_samples_send_or_offer);

            if (sampleOptions.size() > 0) {

                Display display = activity.getWindowManager().getDefaultDisplay();
                int width;
                try {
                    // Each option tile gets one third of the screen width in pixels, for example
                    // 1080 / 3 = 360. The Display fallback covers devices where the metrics call
                    // fails with NoSuchMethodError.
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    width = metrics.widthPixels;
                } catch (NoSuchMethodError ignored) {
                    width = display.getWidth();  // deprecated
                }

                width = width / 3;
                samplesViewOptionsAdapter = new SamplesViewOptionsAdapter(sampleOptions, width, new SamplesViewOptionsAdapter.OnSamplesSendOrOfferListener() {
                    @Override
                    public void onPurchaseCreditsSelected() {
                        showPurchaseCreditsView(titlePurchaseCredits);
                    }

                    @Override
                    public void onSendSampleSelected(String action) {
                        // Choosing Send advances to the next page. The action decides the coupon
                        // flag first, so the choose page reads ChooseCoupon or ChooseSample.
                        currentViewPos++;
                        if (action.equals("SEND-COUPON"))
                            Globals.isFlowCoupons = true;
                        else
                            Globals.isFlowCoupons = false;
                        displayViewsWithOrder();
                    }

                    @Override
                    public void onOfferSampleSelected(String mediaGridId, String action, String title) {
                        showOfferSampleView(mediaGridId, title, action);
                    }
                });

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(samplesViewOptionsAdapter);

                recyclerView.setVisibility(View.VISIBLE);

            } else
                recyclerView.setVisibility(View.GONE);


            View vEmptyCard = parentView.findViewById(R.id.rl_card_empty);
            TextView tvMessageEmptyCard = parentView.findViewById(R.id.tv_message_empty_Card);

            TextView tvTextGetCard = parentView.findViewById(R.id.tv_message_get_content_card);

            tvMessageEmptyCard.setText(LocStringUtil.getString(activity, R.string.NO_SAMPLE_SENTS_LBL_TAG));
            tvTextGetCard.setVisibility(View.GONE);

            if (sentSamples != null && !sentSamples.isEmpty()) {
                RecyclerView rvSendRecent = sendSampleV.findViewById(R.id.rv_send_sample_recent);

                rvSendRecent.setHasFixedSize(true);
                rvSendRecent.setLayoutManager(new LinearLayoutManager(activity));

                // The recent adapter is created once with this fragment as its listener, and later
                // rebuilds only swap in the merged list.
                if (sendRecentListAdapter == null) {
                    sendRecentListAdapter = new SamplesSendRecentListAdapter(sentSamples, false);
                    sendRecentListAdapter.setListener(this);
                } else
                    sendRecentListAdapter.setData(sentSamples);

                rvSendRecent.setAdapter(sendRecentListAdapter);

                rvSendRecent.setVisibility(View.VISIBLE);
                vEmptyCard.setVisibility(View.GONE);
            } else
                vEmptyCard.setVisibility(View.VISIBLE);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Builds the choose page from ChooseCoupon in the coupon flow or ChooseSample otherwise. With
     * country and language data, it filters the Samples catalogue by the selected pair and
     * prepares the menu; without that data, it lists a flat Samples array.
     */
    void showChooseSamplesView() {

        try {
            containerView.removeAllViews();
            JSONObject noCreditJSON = null;

            if (Globals.isFlowCoupons)
                noCreditJSON = sampleViews.getJSONObject("ChooseCoupon");
            else
                noCreditJSON = sampleViews.getJSONObject("ChooseSample");

            // Clears the previous pick, so a sample chosen earlier cannot reach the send screen
            // unless it is picked again.
            displaySampleTitle = null;
            displaySampleUrl = null;
            displaySampleTemplateId = null;

            sendInfoMap.remove("SampleSKU");

            showNavToolbar(true);
            showNextButton(false, null);

            chooseSampleV = LayoutInflater.from(activity).inflate(R.layout.view_samples_choose_sample, null);
            containerView.addView(chooseSampleV);

            View vFilter = parentView.findViewById(R.id.ll_filter);

            if (sampleCountries != null && sampleLanguages != null) {

                try {
                    // Samples is nested by country and then language. For example,
                    // {"US":{"en":[...],"es":[...]}} with US and es lists the es array. A missing
                    // pair leaves an empty list through the catch.
                    samples = noCreditJSON.getJSONObject("Samples");

                    // Snapshots the pair that clearSelectedCountryAndLanguage restores.
                    defaultCountryCopy = selectedCountryAbbr.trim();
                    defaultLanguageCopy = selectedLanguageAbbr.trim();

                    // Saves the pair so that updateList and sendSample reuse it in later sessions.
                    Globals.setSelectedCountrySample(activity, selectedCountryAbbr);
                    Globals.setSelectedLanguageSample(activity, selectedLanguageAbbr);

                    countrySample = samples.getJSONObject(selectedCountryAbbr);
                    sentL = Lib.copyToJsonArrayList(countrySample.getJSONArray(selectedLanguageAbbr));

                    Collections.sort(sentL, jsonArrayComparator);

                } catch (Exception ignored) {
                    sentL = new ArrayList<>();
                }

                countries = getHashMap(sampleCountries);
                languages = getHashMap(sampleLanguages);

                JSONObject statesJSON = sampleData.getJSONObject("States");

                // A country's States entry is used only when it is an object with a States array.
                // A string value or a missing key gives an empty state map.
                if (statesJSON.has(selectedCountryAbbr) && !(statesJSON.get(selectedCountryAbbr) instanceof String)) {

                    JSONArray statesArray = sampleData.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);
                    states = getHashMap(statesArray);
                } else
                    states = new HashMap<>();

                // With AvailableCountries the menu lists only those countries, otherwise every
                // catalogue country. Either way the names are sorted alphabetically.
                if (samplesCountries != null)
                    countriesList = getCountriesFromSaplesCountries();
                else
                    countriesList = getKeysFromHashMap(countries);

                Collections.sort(countriesList);
                selectedCountry = getKeyFromValue(countries, selectedCountryAbbr);

                // Languages come from the AvailableCountries entry for the selected country, or
                // from the language keys of that country's catalogue object.
                if (samplesCountries != null)
                    languagesList = getLanguagesFromSaplesCountries(selectedCountryAbbr);
                else
                    languagesList = getLanguagesForCountry(countrySample);

                selectedLanguage = getKeyFromValue(languages, selectedLanguageAbbr);
                // The temp pair starts equal to the applied pair. openCountryLanguageMenu compares
                // the two to detect unapplied picks.
                tempSelectedCountry = selectedCountry;
                tempSelectedLanguage = selectedLanguage;

                TextView tvCountry = rightActionParentView.findViewById(R.id.tv_country_label);
                tvCountry.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

                TextView tvLanguage = rightActionParentView.findViewById(R.id.tv_language_label);
                tvLanguage.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                LinearLayout llCountry = rightActionParentView.findViewById(R.id.ll_country);
                LinearLayout llLanguage = rightActionParentView.findViewById(R.id.ll_language);

                RelativeLayout rlCountry = rightActionParentView.findViewById(R.id.rl_selected_country);
                RelativeLayout rlLanguage = rightActionParentView.findViewById(R.id.rl_selected_language);

                View ivCountryArrow = rightActionParentView.findViewById(R.id.iv_selected_country);
                View ivLanguageArrow = rightActionParentView.findViewById(R.id.iv_selected_language);

                RecyclerView rvCountry = rightActionParentView.findViewById(R.id.rv_country);
                RecyclerView rvLanguage = rightActionParentView.findViewById(R.id.rv_language);

                final TextView tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);
                final TextView tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);

                tvSelectedCountry.setTextColor(Branding.clientColor);
                tvSelectedLanguage.setTextColor(Branding.clientColor);

                rvCountry.setVisibility(View.GONE);
                rvLanguage.setVisibility(View.GONE);

                vFilter.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        openCountryLanguageMenu();
                    }
                });

                // The filter entry and the "Country | Language" label appear only when there is a
                // choice to make. A single country or a single language hides its own row.
                if (languagesList.size() > 1 || countriesList.size() > 1) {

                    vFilter.setVisibility(View.VISIBLE);

                    String country;

                    if (countriesList.size() > 1) {
                        country = selectedCountry;
                        tvSelectedCountry.setText(country);
                    } else {
                        country = selectedCountry;
                        llCountry.setVisibility(View.GONE);
                    }

                    String sampleTitle;

                    if (languagesList.size() > 1) {
                        sampleTitle = country + " | " + selectedLanguage;
                        tvSelectedLanguage.setText(selectedLanguage);
                    } else {
                        sampleTitle = country + " | " + selectedLanguage;
                        llLanguage.setVisibility(View.GONE);
                    }

                    txtRightAction.setText(sampleTitle);
                } else {
                    vFilter.setVisibility(View.GONE);
                }

                if (countriesList != null && countriesList.size() > 1) {
                    rvCountry.setHasFixedSize(true);
                    rvCountry.setLayoutManager(new LinearLayoutManager(activity));

                    // indexOf gives -1 when the applied name is not in the list, and that value is
                    // passed to the adapter as the selected position.
                    int pos = countriesList.indexOf(selectedCountry);

                    adapterCountry = new SelectableListLanguajeCountryAdapter(countriesList, null, null, pos);
                    adapterCountry.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                    adapterCountry.setAllCaps(true);
                    adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 12));
                    adapterCountry.setEnableColorFilterDarkMode(true);

                    // Picking a country only changes the temp pair and the language list shown.
                    // Nothing is fetched or filtered until Done runs
                    // applySelectedCountryAndLanguage.
                    adapterCountry.setListener(new SelectableListLanguajeCountryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClicked(int position, int id) {
                            try {

                                adapterCountry.setSelectedPos(position);
                                tempSelectedCountry = countriesList.get(position);

                                TextView tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);
                                TextView tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);
                                String countryValue = null;

                                // The display name is mapped back to its abbreviation. Without a
                                // match, the language list and labels stay as they were.
                                if (countries != null)
                                    countryValue = countries.get(tempSelectedCountry);

                                if (countryValue != null) {

                                    if (samplesCountries != null)
                                        languagesList = getLanguagesFromSaplesCountries(countryValue);
                                    else {
                                        tempCountrySample = samples.getJSONObject(countryValue);
                                        languagesList = getLanguagesForCountry(tempCountrySample);
                                    }

                                    String language;


                                    // Keeps the current language when the new country offers it.
                                    // Otherwise it tries the lookup below, then falls back to the
                                    // first offered language, or an empty string when none is
                                    // offered.
                                    if (languagesList.contains(tempSelectedLanguage))
                                        language = tempSelectedLanguage;
                                    else {
                                        language = getKeyFromValue(languages, tempSelectedLanguage);

                                        if (!languagesList.contains(language)) {
                                            if (languagesList.size() > 0)
                                                language = languagesList.get(0);
                                            else
                                                language = "";
                                        }
                                    }

                                    tempSelectedLanguage = language;

                                    int posLang = languagesList.indexOf(tempSelectedLanguage);

                                    // The language adapter exists only if the first build showed
                                    // more than one language, so its list is refreshed here only
                                    // in that case.
                                    if (adapterLanguage != null) {
                                        adapterLanguage.setItems(languagesList, null, null);
                                        adapterLanguage.setEnableColorFilterDarkMode(true);
                                        adapterLanguage.setSelectedPos(posLang);
                                    }

                                    if (languagesList.size() > 1) {
                                        llLanguage.setVisibility(View.VISIBLE);
                                    } else {
                                        llLanguage.setVisibility(View.GONE);
                                    }

                                    if (tempSelectedCountry != null) {

                                        tvSelectedCountry.setText(tempSelectedCountry);

                                    }


                                    if (tempSelectedLanguage != null) {
                                        tvSelectedLanguage.setText(tempSelectedLanguage);

                                    }

                                }

                                // Clicking the country header toggles the list, which collapses it
                                // after a pick.
                                rlCountry.performClick();
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }

                        }
                    });
                    rvCountry.setAdapter(adapterCountry);
                    rvCountry.setNestedScrollingEnabled(false);

                }

                if (languagesList != null && languagesList.size() > 1) {
                    rvLanguage.setLayoutManager(new LinearLayoutManager(activity));

                    int pos = languagesList.indexOf(selectedLanguage);

                    adapterLanguage = new SelectableListLanguajeCountryAdapter(languagesList, null, null, pos);
                    adapterLanguage.setNewColors(-1, -1, -1, -1, Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common), Branding.clientColor);
                    adapterLanguage.setAllCaps(true);
                    adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 12));

                    // Picking a language only changes the temp pair and its label. The header
                    // click then collapses the list.
                    adapterLanguage.setListener(new SelectableListLanguajeCountryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClicked(int position, int id) {
                            adapterLanguage.setSelectedPos(position);
                            tempSelectedLanguage = languagesList.get(position);

                            TextView tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);

                            TextView tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);

                            if (tempSelectedCountry != null)
                                tvSelectedCountry.setText(tempSelectedCountry);

                            if (tempSelectedLanguage != null)
                                tvSelectedLanguage.setText(tempSelectedLanguage);

                            rlLanguage.performClick();
                        }
                    });

                    rvLanguage.setAdapter(adapterLanguage);
                    rvLanguage.setNestedScrollingEnabled(false);
                }


                // The header toggles its list only when the list has an adapter, that is, when
                // there was more than one entry. The arrow turns half a turn each way.
                rlCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapterCountry != null) {
                            isSelectedCountryListExpanded = !isSelectedCountryListExpanded;

                            if (isSelectedCountryListExpanded)
                                animateExpand(ivCountryArrow);
                            else
                                animateCollapse(ivCountryArrow);

                            rvCountry.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);
                            rvCountry.scheduleLayoutAnimation();
                            rvCountry.invalidate();
                        }
                    }
                });

                rlLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapterLanguage != null) {
                            isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;

                            if (isSelectedLanguageListExpanded)
                                animateExpand(ivLanguageArrow);
                            else
                                animateCollapse(ivLanguageArrow);

                            rvLanguage.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);
                            rvLanguage.scheduleLayoutAnimation();
                            rvLanguage.invalidate();
                        }
                    }
                });

            } else {
                // Without country and language data, the page lists the flat Samples array of the
                // chosen page object, ordered by Sequence, with no filter entry.
                vFilter.setVisibility(View.GONE);

                try {
                    sentL = Lib.copyToJsonArrayList(noCreditJSON.getJSONArray("Samples"));
                    Collections.sort(sentL, jsonArrayComparator);
                } catch (Exception ignored) {
                    sentL = new ArrayList<>();
                }
            }

            showBackButton(true, null);

            TextView tvChooseSample = chooseSampleV.findViewById(R.id.sendSampleChooseSampleTitleTV);
            tvChooseSample.setText(noCreditJSON.getString("ChooseLabel"));


            // The page title also becomes temptitle, which showSendView uses as the send screen
            // title.
            changeTitleToolbar(noCreditJSON.getString("Title"));
            temptitle = noCreditJSON.getString("Title");

            TextView tvCredits = chooseSampleV.findViewById(R.id.sendSampleCredits);
            tvCredits.setTextColor(Branding.clientColor);

            TextView tvCreditsLabel;
            View llTitle = chooseSampleV.findViewById(R.id.ll_title);

            // Two blocks set the credit header in turn, so isOnlyHandDelivered decides its final
            // visibility.
            if (!isNoCreditsCustomer) {

                tvCredits.setText(creditsStr);

                tvCreditsLabel = chooseSampleV.findViewById(R.id.sendSampleCreditsLabel);
                tvCreditsLabel.setText(noCreditJSON.getString("CreditsLabel"));

                llTitle.setVisibility(View.VISIBLE);
            } else {
                llTitle.setVisibility(View.GONE);
            }

            if (!isOnlyHandDelivered) {

                tvCredits.setText(creditsStr);

                tvCreditsLabel = chooseSampleV.findViewById(R.id.sendSampleCreditsLabel);
                tvCreditsLabel.setText(noCreditJSON.getString("CreditsLabel"));

                llTitle.setVisibility(View.VISIBLE);
            } else {
                llTitle.setVisibility(View.GONE);
            }


            sendChooseSampleListAdapter = new SamplesChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapterListener() {
                @Override

                public void onSampleSelected(String sku, String sampleTitle, String sampleUrl, String templateId, int sampleCost) {

                    // A pick costing no more than the balance is stored and advances one page. For
                    // example, 3 credits and a cost of 5 show the not-enough-credits alert, in its
                    // coupon or sample wording.
                    if (credits >= sampleCost) {
                        displaySampleTitle = sampleTitle;
                        displaySampleUrl = sampleUrl;
                        displaySampleTemplateId = templateId;
                        sendInfoMap.put("SampleSKU", sku);
                        // startingPage is cleared before advancing so that the jump in
                        // displayViewsWithOrder does not override the next page.
                        startingPage = 0;

                        currentViewPos++;
                        displayViewsWithOrder();
                    } else {

                        String message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_SAMPLE_LBL_TAG);

                        if (Globals.isFlowCoupons)
                            message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_COUPON_LBL_TAG);

                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), message);
                    }

                }


            });

            final RecyclerView vRecyclerView = chooseSampleV.findViewById(R.id.rv_samples_choose_sample);

            vRecyclerView.setHasFixedSize(true);
            vRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            vRecyclerView.setAdapter(sendChooseSampleListAdapter);

            // The adapter only stores the listener, so removing the SKU here happens before any
            // pick can set it.
            sendInfoMap.remove("SampleSKU");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }


    /**
     * Opens a media grid over this fragment. When it closes, all page references are dropped and
     * the flow restarts at the main page.
     */
    void showOfferSampleView(String mediaGridID, String title, String action) {

        View vFilter = parentView.findViewById(R.id.ll_filter);
        vFilter.setVisibility(View.GONE);

        String changeTitle = null;
        boolean isRedirectToBC = true;

        // For the HAND action, line breaks in the title become spaces and the grid gets false
        // instead of true for its redirect flag.
        if (action != null && action.equals("HAND")) {
            changeTitle = title.replace("\n", " ");
            isRedirectToBC = false;
        } else {
            changeTitle = title;
        }

        temptitle = "";
        MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(mediaGridID, true, null, changeTitle, changeTitle, null, isRedirectToBC, action);
        mediaGridFragment.setListener(new MediaGridViewListener() {
            @Override
            public void onClosedView() {

                // On close, the container and page references are cleared, and the flow redraws
                // from index 0 and removes any progress overlay.
                containerView.removeAllViews();
                confirmProspectV = null;
                selectProspectPage2V = null;
                selectProspectPage1V = null;
                chooseSampleV = null;
                sendSampleV = null;
                sendOrOfferV = null;

                temptitle = "";
                currentViewPos = 0;
                displayViewsWithOrder();

                Lib.RemoveProgress();
            }
        });

        FragmentUtil.add(activity, mediaGridFragment, true);

    }


    /**
     * Builds the configuration JSON and the list of entry views for the shared send screen, then
     * hands the result to the activity (share) or to sendSample. sendInfo is the alert's SendInfo
     * or null.
     */
    void showSendView(JSONObject sendInfo) {

        JSONObject map = new JSONObject();
        int typeTemplate = 0;

        try {

            // The configuration carries the sample view type, the selected country, and the
            // address and confirmation page texts from Views-V2. A missing page object stops the
            // rest of the try block.
            map.put("memberTemplateViewType", Types.SendView.SAMPLE.getValue());
            map.put("SampleSelectedCountry", selectedCountryAbbr);
            map.put("SelectProspectAddress", sampleViews.getJSONObject("SelectProspectAddress"));
            map.put("SampleSelectedCountry", selectedCountryAbbr);
            map.put("ConfirmSampleInfo", sampleViews.getJSONObject("ConfirmSampleInfo"));

            if (Globals.isFlowCoupons) {
                if (SamplesFragment.displaySampleTemplateId != null && !SamplesFragment.displaySampleTemplateId.isEmpty()) {
                    map.put("memberTemplateTemplateId", SamplesFragment.displaySampleTemplateId);
                }
            }

            if (samplesJSON != null) {
                // A SHOW_PROSPECT_CONSENT value of 1 sets showProspectConsent to false. Any other
                // value leaves the key out of the map.
                if (samplesJSON.has("SHOW_PROSPECT_CONSENT") && samplesJSON.getInt("SHOW_PROSPECT_CONSENT") == 1) {
                    map.put("showProspectConsent", false);
                }
            }


            if (sendInfo != null) {

                // && binds tighter than ||, so this branch covers coupon alerts and every
                // hand-delivered alert. It passes the alert's template id and a copy of SendInfo
                // as MemberInfo.
                if (Globals.isFlowCoupons && isAlertSample || isFlowHandDeliveredAlerts) {
                    if (sendInfo.has("SampleTemplateId")) {
                        map.put("memberTemplateTemplateId", sendInfo.getString("SampleTemplateId"));
                    }
                    map.put("MemberInfo", new JSONObject(sendInfo.toString()));

                } else {

                    // Other alerts preload sendInfo and template type 2, and copy the sample
                    // title, URL and SKU that the choose page would otherwise have set.
                    map.put("sendInfo", sendInfo);
                    typeTemplate = 2;

                    if (sendInfo.has("SampleTitle"))
                        displaySampleTitle = sendInfo.getString("SampleTitle");

                    if (sendInfo.has("SampleUrl"))
                        displaySampleUrl = sendInfo.getString("SampleUrl");

                    if (sendInfo.has("SampleSKU"))
                        sendInfoMap.put("SampleSKU", sendInfo.getString("SampleSKU"));

                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        ArrayList<String> preferredViews = new ArrayList<>();
        boolean hideAddress = false;

        // Entry views per flow: a coupon gets entry and confirmation, a web sample only entry, a
        // normal sample also address confirmation with the address hidden, and a hand-delivered
        // alert only confirmation, under the hand-deliver title.
        if (Globals.isFlowCoupons) {
            preferredViews.add("prospect_entry_view");
            preferredViews.add("prospect_confirmation_view");

            // A coupon alert uses template type 1, replacing the 0 or 2 set above.
            if (isAlertSample) {
                typeTemplate = 1;
            }
        } else {
            if (isSampleByWeb) {
                preferredViews.add("prospect_entry_view");
            } else {
                if (!isFlowHandDeliveredAlerts) {
                    preferredViews.add("prospect_entry_view");
                    preferredViews.add("prospect_confirmation_view");
                    preferredViews.add("prospect_address_sample_confirmation_view");
                    hideAddress = true;
                } else {
                    preferredViews.add("prospect_confirmation_view");
                    temptitle =LocStringUtil.getString(activity, R.string.HAND_DELIVER_TAG);
                }
            }
        }

        if (temptitle.isEmpty())
            temptitle = titleStr;

        Lib.showSendView(activity, temptitle, preferredViews, map, true, hideAddress, false, typeTemplate, new SendViewListener() {
            @Override
            public void onSendReady(HashMap<String, Object> sendInfo, Fragment view) {
                // Samples other than hand-delivered alerts are posted here. Coupons and
                // hand-delivered alerts go to the activity's share path instead.
                if (!Globals.isFlowCoupons && !isFlowHandDeliveredAlerts) {
                    Lib.ShowProgress(activity);
                    // Prospect keys from an earlier send are removed first, so a prospect without
                    // an e-mail, say, cannot inherit the previous one.
                    sendInfoMap.remove("MemberId");
                    sendInfoMap.remove("FirstName");
                    sendInfoMap.remove("LastName");
                    sendInfoMap.remove("Phone");
                    sendInfoMap.remove("Email");
                    sendInfoMap.remove("AddressStreet1");
                    sendInfoMap.remove("AddressStreet2");
                    sendInfoMap.remove("AddressCity");
                    sendInfoMap.remove("AddressState");
                    sendInfoMap.remove("AddressZipCode");
                    sendInfoMap.remove("AddressCountry");

                    InvitationItem invitationItem = null;
                    if (sendInfo.containsKey("invitationItem")) {
                        invitationItem = (InvitationItem) sendInfo.get("invitationItem");
                    }

                    if (invitationItem != null) {
                        sendInfoMap.put("FirstName", invitationItem.firstName);
                        sendInfoMap.put("LastName", invitationItem.lastName);
                        sendInfoMap.put("Phone", invitationItem.telephone);
                        sendInfoMap.put("Email", invitationItem.email);

                        if (invitationItem.isProspect) {
                            String memberId = "-1";

                            // A member id of "-1" means none. The item's id wins, then the
                            // screen's memberId. For example, an item id of "-1" and a screen id
                            // of "42" send MemberId 42, and no key is sent when both are "-1".
                            if (!invitationItem.memberId.equals("-1")) {
                                memberId = invitationItem.memberId;
                            } else {
                                if (sendInfo.containsKey("memberId")) {
                                    String tempMemberId = (String) sendInfo.get("memberId");

                                    if (!tempMemberId.equals("-1")) {
                                        memberId = tempMemberId;
                                    }
                                }
                            }

                            if (!memberId.equals("-1"))
                                sendInfoMap.put("MemberId", memberId);
                        }

                        if (invitationItem.address != null && !Globals.isFlowCoupons) {

                            sendInfoMap.put("AddressStreet1", invitationItem.address.getAddressStreet1());
                            sendInfoMap.put("AddressStreet2", invitationItem.address.getAddressStreet2());
                            sendInfoMap.put("AddressCity", invitationItem.address.getAddressCity());
                            sendInfoMap.put("AddressState", invitationItem.address.getAddressState());
                            sendInfoMap.put("AddressZipCode", invitationItem.address.getAddressZip());
                            sendInfoMap.put("AddressCountry", invitationItem.address.getAddressCountry());
                        }
                    }

                    // A send needs a SKU from the choose page or SendInfo. Without one the user
                    // sees the generic error and nothing is posted.
                    if (sendInfoMap != null && sendInfoMap.containsKey("SampleSKU"))
                        sendSample(sendInfoMap);
                    else
                        onFailure(LocStringUtil.getString(activity, R.string.ERROR_MSG));
                } else {
                    if (activity instanceof StartupActivity) {
                        StartupActivity startupActivity = ((StartupActivity) activity);
                        // The hand-delivered flag goes to the activity and decides the share
                        // arguments. It is then cleared, so a later send takes the normal path.
                        startupActivity.isAlertHand = isFlowHandDeliveredAlerts;
                        startupActivity.onShare(sendInfo, view, false, !isFlowHandDeliveredAlerts, null, isFlowHandDeliveredAlerts ? 1 : 0);
                        isFlowHandDeliveredAlerts = false;
                    }
                }
            }
        });
    }

    /**
     * Opens the credit-purchase path only when PurchaseCredits has CreditPurchaseText. Otherwise a
     * tap does nothing, and a missing PurchaseCredits is absorbed by the catch.
     */
    void showPurchaseCreditsView(String title) {

        try {
            JSONObject mainViewSample = sampleViews.getJSONObject("MainViewSamples");

            JSONObject purchaseCreditsJSON;

            purchaseCreditsJSON = mainViewSample.getJSONObject("PurchaseCredits");
            if (purchaseCreditsJSON != null && purchaseCreditsJSON.has("CreditPurchaseText")) {
                onHasCreditPurchase(purchaseCreditsJSON, title);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Shows the server's no-credit message with its own labels. OK closes the dialog and opens the
     * purchase path, and Cancel only closes. A missing label throws, and no dialog appears.
     */
    private void showNoCreditsDialog(JSONObject finalNoCreditJSON) {
        try {
            String message = finalNoCreditJSON.getString("NoCreditMsg");
            String okButton = finalNoCreditJSON.getString("NoCreditOKLabel");
            String cancelButton = finalNoCreditJSON.getString("NoCreditCancelLabel");

            Lib.ShowAlertDialog(activity, null, message,
                    okButton, cancelButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((Dialog) v.getTag()).cancel();
                            showPurchaseCreditsView(titlePurchaseCredits);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).cancel();

                        }
                    });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Handles the send reply. Status 1 is success; any other value, including a missing Status
     * read as -1, shows the server Text when it is non-empty.
     */
    private void onSendSample(JSONObject response, String prospectName) {
        try {

            int status = -1;
            String text = "";

            if (response.has("Status")) {
                status = response.getInt("Status");
            }

            if (response.has("Text")) {
                text = response.getString("Text");
            }

            if (status == 1) {

                // A web sample opens the returned URL, tells local receivers that content changed,
                // and pops back to MainViewFragment. Without that URL the normal success path
                // runs.
                if (isSampleByWeb && response.has("SendSampleByWebUrl")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(response.getString("SendSampleByWebUrl")));
                        startActivity(intent);

                        Intent intentRefreshContacts = new Intent("MSG_CONTENT_CHANGED");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intentRefreshContacts);

                        FragmentUtil.removeUntilClassName(activity, "MainViewFragment");
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                } else {

                    Lib.RemoveProgress();

                    onSampleSent(prospectName);
                }

            } else {
                Lib.RemoveProgress();

                if (!text.isEmpty()) {
                    Lib.ShowSimpleAlertDialog(activity, text);
                }
            }

            // NoCreditsUrl is opened whatever the status was.
            if (response.has("NoCreditsUrl")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(response.getString("NoCreditsUrl")));
                    startActivity(intent);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Passes the prospect's name to the activity. This does nothing when the host is not a
     * StartupActivity.
     */
    private void onSampleSent(String prospectName) {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).onSampleSent(prospectName);
        }
    }

    /**
     * Parses the normal catalogue reply, walks the fallback ladder when the selected pair has no
     * samples, and builds the three-page views list. A missing Samples, Views-V2 or SamplesData
     * member throws into the catch, which ends the busy state.
     */
    private void onGetSample(JSONObject response, int whichCountryLanguage) {
        // Fresh maps make each reload start without a SKU or prospect from before.
        purchaseInfoMap = new HashMap<>();
        sendInfoMap = new HashMap<>();
        try {

            samplesJSON = response.getJSONObject("Samples");
            sampleViews = samplesJSON.getJSONObject("Views-V2");
            sampleData = samplesJSON.getJSONObject("SamplesData");

            boolean hideSamples = false;

            // SendOrOffer can switch the screen to a message page: an object with DisplayOnlyText,
            // or an array whose first element has Title and Desc. The views list is emptied, and
            // no further parsing runs.
            if (sampleViews.has("SendOrOffer")) {
                if (sampleViews.get("SendOrOffer") instanceof JSONObject) {
                    JSONObject sendOrffer = sampleViews.getJSONObject("SendOrOffer");

                    if (sendOrffer.has("DisplayOnlyText")) {
                        hideSamples = true;

                        views = new ArrayList<>();
                        showComingSoonView(sendOrffer.getString("DisplayOnlyText"));
                    }
                } else if (sampleViews.get("SendOrOffer") instanceof JSONArray) {
                    JSONArray sendOrOffer = sampleViews.getJSONArray("SendOrOffer");

                    if (sendOrOffer.length() > 0) {
                        JSONObject sendOrOfferColor = sendOrOffer.getJSONObject(0);
                        if (sendOrOfferColor.has("Title") && sendOrOfferColor.has("Desc")) {
                            hideSamples = true;

                            views = new ArrayList<>();
                            showComingSoonView(sendOrOfferColor.getString("Desc"));
                        }
                    }
                }
            }

            if (hideSamples)
                return;

            // Both switches are on only for the exact string "1". Any other value or a missing
            // member turns them off.
            if (samplesJSON.has("SendSampleByWeb")) {
                String isPurchaseSampleByWebStr = samplesJSON.getString("SendSampleByWeb");
                if (isPurchaseSampleByWebStr != null && isPurchaseSampleByWebStr.equals("1"))
                    isSampleByWeb = true;
                else
                    isSampleByWeb = false;
            } else
                isSampleByWeb = false;

            if (samplesJSON.has("DontAllowSampleAddressEdit")) {
                String isDontAllowSampleAddressEditStr = samplesJSON.getString("DontAllowSampleAddressEdit");
                if (isDontAllowSampleAddressEditStr != null && isDontAllowSampleAddressEditStr.equals("1"))
                    isDontAllowSampleAddressEdit = true;
                else
                    isDontAllowSampleAddressEdit = false;
            } else
                isDontAllowSampleAddressEdit = false;

            if (samplesJSON.has("CountryShippingMustMatchProductMsg")) {
                countryShippingMustMatchProduct = samplesJSON.getString("CountryShippingMustMatchProductMsg");
            }

            // NoCredits is read only when present, so a reply without it keeps the previous value.
            if (samplesJSON.has("NoCredits")) {
                isNoCreditsCustomer = samplesJSON.getInt("NoCredits") > 0;
            }

            // Countries, Languages and AvailableCountries keep their previous values when a reply
            // lacks them. The choose page builds its menu only when both arrays are set.
            if (sampleData.has("Countries")) {
                sampleCountries = sampleData.getJSONArray("Countries");
            }

            if (sampleData.has("Languages")) {
                sampleLanguages = sampleData.getJSONArray("Languages");
            }

            if (sampleData.has("AvailableCountries")) {
                samplesCountries = sampleData.getJSONObject("AvailableCountries");
            }

            if (sampleData.has("DefaultCountry"))
                defaultCountryAbbr = sampleData.getString("DefaultCountry");
            else
                defaultCountryAbbr = "US";

            if (sampleData.has("DefaultLanguage"))
                defaultLanguageAbbr = sampleData.getString("DefaultLanguage");
            else
                defaultLanguageAbbr = "en";

            // Credits and their formatted text come from MainViewSamples. A reply without them
            // sets the balance to 0, and the choose page then blocks unless the customer is a
            // no-credits customer.
            if (sampleViews.has("MainViewSamples") && sampleViews.getJSONObject("MainViewSamples").has("Credits")) {

                JSONObject mainViewSamplesJSON = sampleViews.getJSONObject("MainViewSamples");
                credits = mainViewSamplesJSON.getDouble("Credits");
                creditsStr = new DecimalFormat("#.##").format(credits);
                creditsLabel = mainViewSamplesJSON.getString("CreditsLabel");
            } else {
                credits = 0;
            }

            if (sampleViews.has("ChooseSample") && sampleViews.getJSONObject("ChooseSample").has("Samples")) {
                samples = sampleViews.getJSONObject("ChooseSample").getJSONObject("Samples");
            } else {

                // Fallback chain for a catalogue with no samples. CUSTOM retries with the server
                // defaults as DEFAULT, and DEFAULT retries with US/en as US. US, the last level,
                // stops without a new request. Every step returns, so nothing below runs for this
                // response.
                if (whichCountryLanguage == US_COUNTRY_LANGUAGE) {
                    onReady();
                    Lib.RemoveProgress();
                    return;
                }
                switch (whichCountryLanguage) {

                    case CUSTOM_COUNTRY_LANGUAGE:
                        selectedCountryAbbr = defaultCountryAbbr;
                        selectedLanguageAbbr = defaultLanguageAbbr;
                        whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
                        break;
                    case DEFAULT_COUNTRY_LANGUAGE:
                    case US_COUNTRY_LANGUAGE:
                        selectedCountryAbbr = "US";
                        selectedLanguageAbbr = "en";
                        whichCountryLanguage = US_COUNTRY_LANGUAGE;
                        break;
                }

                getSample(whichCountryLanguage);
                return;
            }

            // The selected pair is kept when the catalogue has it. Otherwise the server defaults
            // are used if the catalogue has them.
            if (samples.has(selectedCountryAbbr) && samples.getJSONObject(selectedCountryAbbr).has(selectedLanguageAbbr)) {

            } else {
                if (samples.has(defaultCountryAbbr) && samples.getJSONObject(defaultCountryAbbr).has(defaultLanguageAbbr)) {
                    selectedCountryAbbr = defaultCountryAbbr;
                    selectedLanguageAbbr = defaultLanguageAbbr;
                } else {

                    // If neither pair exists, the ladder climbs one level and refetches. For
                    // example, with a saved FR and fr and defaults DE and de, a catalogue holding
                    // only US and en is fetched again at DEFAULT with DE and de, and then at US
                    // with US and en.
                    switch (whichCountryLanguage) {

                        case CUSTOM_COUNTRY_LANGUAGE:
                            selectedCountryAbbr = defaultCountryAbbr;
                            selectedLanguageAbbr = defaultLanguageAbbr;
                            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
                            break;
                        case DEFAULT_COUNTRY_LANGUAGE:
                        case US_COUNTRY_LANGUAGE:
                            selectedCountryAbbr = "US";
                            selectedLanguageAbbr = "en";
                            whichCountryLanguage = US_COUNTRY_LANGUAGE;
                            break;
                    }

                    getSample(whichCountryLanguage);
                    return;
                }
            }

            // The three pages exist only when MainViewSamples does. An empty list puts index 0 out
            // of range, so displayViewsWithOrder removes this fragment when it is on top.
            views = new ArrayList<>();

            if (sampleViews.has("MainViewSamples")) {
                views.add("MainViewSamples");
                views.add("ChooseSample");
                views.add("SelectProspectPage1");
            }

            displayViewsWithOrder();
            onReady();
            Lib.RemoveProgress();

        } catch (Exception ignored) {
            ignored.printStackTrace();
            onReady();
        }
    }

    /**
     * Parses the alert reply, sets the flow from SendInfo's Type, checks the catalogue for the
     * selected pair, and either posts a web sample at once or builds a views list that jumps to
     * the send step.
     */
    private void onGetSampleFromAlert(JSONObject response, int whichCountryLanguage) {

        purchaseInfoMap = new HashMap<>();
        sendInfoMap = new HashMap<>();
        try {

            // The catalogue sits nested under Samples, a service object and its Response. If that
            // path is missing, samplesJSON and sampleViews keep any earlier values and SendInfo is
            // not read.
            if (response.has("Samples") && response.getJSONObject("Samples").has("pridaLorApi") &&
                    response.getJSONObject("Samples").getJSONObject("pridaLorApi").has("Response") &&
                    response.getJSONObject("Samples").getJSONObject("pridaLorApi").getJSONObject("Response").has("Samples")) {
                samplesJSON = response.getJSONObject("Samples").getJSONObject("pridaLorApi").getJSONObject("Response").getJSONObject("Samples");

                if (samplesJSON.has("Views-V2")) {
                    sampleViews = samplesJSON.getJSONObject("Views-V2");
                }

                if (response.has("SendInfo")) {
                    sendInfoJSON = response.getJSONObject("SendInfo");
                }

            }

            if (samplesJSON.has("SamplesData")) {
                sampleData = samplesJSON.getJSONObject("SamplesData");
            }

            boolean hideSamples = false;

            if (sampleViews.has("SendOrOffer")) {
                if (sampleViews.get("SendOrOffer") instanceof JSONObject) {
                    JSONObject sendOrffer = sampleViews.getJSONObject("SendOrOffer");

                    if (sendOrffer.has("DisplayOnlyText")) {
                        hideSamples = true;

                        views = new ArrayList<>();
                        showComingSoonView(sendOrffer.getString("DisplayOnlyText"));
                    }
                } else if (sampleViews.get("SendOrOffer") instanceof JSONArray) {
                    JSONArray sendOrOffer = sampleViews.getJSONArray("SendOrOffer");

                    if (sendOrOffer.length() > 0) {
                        JSONObject sendOrOfferColor = sendOrOffer.getJSONObject(0);
                        if (sendOrOfferColor.has("Title") && sendOrOfferColor.has("Desc")) {
                            hideSamples = true;

                            views = new ArrayList<>();
                            showComingSoonView(sendOrOfferColor.getString("Desc"));
                        }
                    }
                }
            }

            if (hideSamples)
                return;

            if (samplesJSON.has("SendSampleByWeb")) {
                String isPurchaseSampleByWebStr = samplesJSON.getString("SendSampleByWeb");
                if (isPurchaseSampleByWebStr != null && isPurchaseSampleByWebStr.equals("1"))
                    isSampleByWeb = true;
                else
                    isSampleByWeb = false;
            } else
                isSampleByWeb = false;

            if (samplesJSON.has("DontAllowSampleAddressEdit")) {
                String isDontAllowSampleAddressEditStr = samplesJSON.getString("DontAllowSampleAddressEdit");
                if (isDontAllowSampleAddressEditStr != null && isDontAllowSampleAddressEditStr.equals("1"))
                    isDontAllowSampleAddressEdit = true;
                else
                    isDontAllowSampleAddressEdit = false;
            } else
                isDontAllowSampleAddressEdit = false;

            if (samplesJSON.has("CountryShippingMustMatchProductMsg")) {
                countryShippingMustMatchProduct = samplesJSON.getString("CountryShippingMustMatchProductMsg");
            }

            if (samplesJSON.has("NoCredits")) {
                isNoCreditsCustomer = samplesJSON.getInt("NoCredits") > 0;
            }

            //OnlyHandDelivered
            if (samplesJSON.has("OnlyHandDelivered")) {
                // Unlike onGetSample, OnlyHandDelivered is read from the top-level Samples object.
                isOnlyHandDelivered = samplesJSON.getInt("OnlyHandDelivered") > 0;
            }


            if (sampleData.has("Countries")) {
                sampleCountries = sampleData.getJSONArray("Countries");
            }

            if (sampleData.has("Languages")) {
                sampleLanguages = sampleData.getJSONArray("Languages");
            }

            if (sampleData.has("AvailableCountries")) {
                samplesCountries = sampleData.getJSONObject("AvailableCountries");
            }

            if (sampleData.has("DefaultCountry"))
                defaultCountryAbbr = sampleData.getString("DefaultCountry");
            else
                defaultCountryAbbr = "US";

            if (sampleData.has("DefaultLanguage"))
                defaultLanguageAbbr = sampleData.getString("DefaultLanguage");
            else
                defaultLanguageAbbr = "en";

            if (sampleViews.has("MainViewSamples") && sampleViews.getJSONObject("MainViewSamples").has("Credits")) {
                // getInt truncates a fractional balance, so 2.5 credits become 2 here, while
                // onGetSample keeps the double.
                credits = sampleViews.getJSONObject("MainViewSamples").getInt("Credits");
            } else {
                credits = 0;
            }

            // Type S selects samples, C coupons and H hand delivery. Other codes leave both flags
            // unchanged.
            if (sendInfoJSON.has("Type")) {
                switch (sendInfoJSON.getString("Type")) {
                    case "S":
                        Globals.isFlowCoupons = false;
                        break;
                    case "C":
                        Globals.isFlowCoupons = true;
                        break;
                    case "H":
                        isFlowHandDeliveredAlerts = true;
                        break;
                }
            }


            if (Globals.isFlowCoupons) {
                if (sampleViews.has("ChooseCoupon") && sampleViews.getJSONObject("ChooseCoupon").has("Samples")) {
                    samples = sampleViews.getJSONObject("ChooseCoupon").getJSONObject("Samples");
                } else {

                    // Alert requests begin at DEFAULT, so these ladders handle only DEFAULT and
                    // US: a DEFAULT level moves to US and en and asks again.
                    switch (whichCountryLanguage) {

                        case DEFAULT_COUNTRY_LANGUAGE:
                        case US_COUNTRY_LANGUAGE:
                            selectedCountryAbbr = "US";
                            selectedLanguageAbbr = "en";
                            whichCountryLanguage = US_COUNTRY_LANGUAGE;
                            break;
                    }

                    getSampleFromAlert(whichCountryLanguage);
                    return;
                }

                if (samples.has(selectedCountryAbbr) && samples.getJSONObject(selectedCountryAbbr).has(selectedLanguageAbbr)) {

                } else {
                    if (samples.has(defaultCountryAbbr) && samples.getJSONObject(defaultCountryAbbr).has(defaultLanguageAbbr)) {
                        selectedCountryAbbr = defaultCountryAbbr;
                        selectedLanguageAbbr = defaultLanguageAbbr;
                    } else {

                        switch (whichCountryLanguage) {

                            case DEFAULT_COUNTRY_LANGUAGE:
                            case US_COUNTRY_LANGUAGE:
                                selectedCountryAbbr = "US";
                                selectedLanguageAbbr = "en";
                                whichCountryLanguage = US_COUNTRY_LANGUAGE;
                                break;
                        }

                        getSampleFromAlert(whichCountryLanguage);
                        return;
                    }
                }
            } else {
                if (sampleViews.has("ChooseSample") && sampleViews.getJSONObject("ChooseSample").has("Samples")) {
                    samples = sampleViews.getJSONObject("ChooseSample").getJSONObject("Samples");
                } else {

                    // Without a ChooseSample catalogue, the US level ends the ladder without
                    // another request.
                    if (whichCountryLanguage == US_COUNTRY_LANGUAGE) {
                        onReady();
                        Lib.RemoveProgress();
                        return;
                    }
                    switch (whichCountryLanguage) {

                        case DEFAULT_COUNTRY_LANGUAGE:
                        case US_COUNTRY_LANGUAGE:
                            selectedCountryAbbr = "US";
                            selectedLanguageAbbr = "en";
                            whichCountryLanguage = US_COUNTRY_LANGUAGE;
                            break;
                    }

                    getSampleFromAlert(whichCountryLanguage);
                    return;
                }

                if (samples.has(selectedCountryAbbr) && samples.getJSONObject(selectedCountryAbbr).has(selectedLanguageAbbr)) {

                } else {
                    if (samples.has(defaultCountryAbbr) && samples.getJSONObject(defaultCountryAbbr).has(defaultLanguageAbbr)) {
                        selectedCountryAbbr = defaultCountryAbbr;
                        selectedLanguageAbbr = defaultLanguageAbbr;
                    } else {

                        switch (whichCountryLanguage) {

                            case DEFAULT_COUNTRY_LANGUAGE:
                            case US_COUNTRY_LANGUAGE:
                                selectedCountryAbbr = "US";
                                selectedLanguageAbbr = "en";
                                whichCountryLanguage = US_COUNTRY_LANGUAGE;
                                break;
                        }

                        getSampleFromAlert(whichCountryLanguage);
                        return;
                    }
                }
            }
            // A web sample skips every page. SendInfo fields present in the reply and the SKU from
            // the arguments go straight to sendSample.
            if (isSampleByWeb) {

                HashMap<String, String> map = new HashMap<>();
                if (sendInfoJSON.has("MemberId"))
                    map.put("MemberId", sendInfoJSON.getString("MemberId"));

                if (sendInfoJSON.has("FirstName"))
                    map.put("FirstName", sendInfoJSON.getString("FirstName"));

                if (sendInfoJSON.has("LastName"))
                    map.put("LastName", sendInfoJSON.getString("LastName"));

                if (sendInfoJSON.has("Email"))
                    map.put("Email", sendInfoJSON.getString("Email"));

                if (sendInfoJSON.has("Phone"))
                    map.put("Phone", sendInfoJSON.getString("Phone"));

                if (sendInfoJSON.has("AddressStreet1"))
                    map.put("AddressStreet1", sendInfoJSON.getString("AddressStreet1"));

                if (sendInfoJSON.has("AddressStreet2"))
                    map.put("AddressStreet2", sendInfoJSON.getString("AddressStreet2"));

                if (sendInfoJSON.has("AddressCity"))
                    map.put("AddressCity", sendInfoJSON.getString("AddressCity"));

                if (sendInfoJSON.has("AddressState"))
                    map.put("AddressState", sendInfoJSON.getString("AddressState"));

                if (sendInfoJSON.has("AddressZipCode"))
                    map.put("AddressZipCode", sendInfoJSON.getString("AddressZipCode"));

                if (sendInfoJSON.has("AddressCountry"))
                    map.put("AddressCountry", sendInfoJSON.getString("AddressCountry"));

                if (sendInfoJSON.has("SampleTitle"))
                    map.put("SampleTitle", sendInfoJSON.getString("SampleTitle"));

                if (sendInfoJSON.has("SampleUrl"))
                    map.put("SampleUrl", sendInfoJSON.getString("SampleUrl"));

                if (sampleSKU != null)
                    map.put("SampleSKU", sampleSKU);

                sendSample(map);
            } else {

                views = new ArrayList<>();

                // A sample or coupon alert gets three pages and jumps to index 2, the send step. A
                // hand-delivered alert gets two pages and jumps to index 1. Without
                // MainViewSamples the list stays empty, and the fragment is removed.
                if (sampleViews.has("MainViewSamples") && !isFlowHandDeliveredAlerts) {
                    views.add("MainViewSamples");
                    views.add("ChooseSample");
                    views.add("SelectProspectPage1");
                    startingPage = 2;
                } else if (sampleViews.has("MainViewSamples") && isFlowHandDeliveredAlerts) {
                    views.add("MainViewSamples");
                    views.add("SelectProspectPage1");
                    startingPage = 1;
                }

                displayViewsWithOrder();
            }
            onReady();
            Lib.RemoveProgress();

        } catch (Exception ignored) {
            ignored.printStackTrace();
            onReady();
        }
    }

    /**
     * Decides how to offer more credits from PurchaseCredits. With neither a web page nor a
     * sub-action, only an information dialog appears. With CreditPurchaseShowDialog set to 1, a
     * dialog precedes the same routing. Otherwise the route runs directly.
     */
    private void onHasCreditPurchase(JSONObject responseJSON, String title) {

        try {
            String gotoCreditPurchaseButtonText = responseJSON.has("CreditPurchaseGotoButtonText") ? responseJSON.getString("CreditPurchaseGotoButtonText") : "";
            String closeCreditPurchaseButtonText = responseJSON.has("CreditPurchaseCloseButtonText") ? responseJSON.getString("CreditPurchaseCloseButtonText") : "";
            String creditPurchaseText = responseJSON.has("CreditPurchaseText") ? responseJSON.getString("CreditPurchaseText") : "";
            boolean creditPurchaseShowDialog = responseJSON.has("CreditPurchaseShowDialog") && responseJSON.getInt("CreditPurchaseShowDialog") == 1;
            // The sub-action opens in the browser when its External flag is 1, after which the
            // user returns home. Otherwise it opens in the app as an html action.
            boolean webPageSubActionExternal = responseJSON.has("CreditPurchaseOfficeMenuSubactionValueExternal") && responseJSON.getInt("CreditPurchaseOfficeMenuSubactionValueExternal") == 1;
            String webPage = responseJSON.has("CreditPurchaseOfficeMenuValue") ? responseJSON.getString("CreditPurchaseOfficeMenuValue") : null;
            String webPageSubAction = responseJSON.has("CreditPurchaseOfficeMenuSubactionValue") ? responseJSON.getString("CreditPurchaseOfficeMenuSubactionValue") : null;

            String newTitle = null;

            try {
                // The dialog and action title is the purchase button label with line separators
                // turned into spaces. It stays null when no label was read.
                if (titlePurchaseCredits != null && !titlePurchaseCredits.isEmpty())
                    newTitle = titlePurchaseCredits.replaceAll(System.getProperty("line.separator"), " ");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // An information dialog appears when there is nowhere to send the user. A missing text
            // or label becomes an empty string rather than an error.
            if (webPage == null && webPageSubAction == null) {
                Lib.ShowAlertDialog(getContext(),
                        null, creditPurchaseText,
                        closeCreditPurchaseButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).cancel();
                            }
                        });
            } else if (creditPurchaseShowDialog) {
                String finalWebPageSubAction = webPageSubAction;
                boolean finalWebPageSubActionExternal = webPageSubActionExternal;
                String finalNewTitle = newTitle;
                String finalWebPage = webPage;
                Lib.ShowAlertDialog(getContext(),
                        newTitle, creditPurchaseText,
                        gotoCreditPurchaseButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((Dialog) v.getTag()).cancel();

                                // The sub-action takes precedence over the office web page when
                                // both are present.
                                if (finalWebPageSubAction != null && !finalWebPageSubAction.isEmpty()) {
                                    if (finalWebPageSubActionExternal) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalWebPageSubAction));
                                            startActivity(intent);
                                            returnToHome();
                                        } catch (Exception ignored) {
                                            ignored.printStackTrace();
                                        }
                                    } else
                                        openAction("html", finalWebPageSubAction, finalNewTitle);
                                } else if (finalWebPage != null && !finalWebPage.isEmpty()) {
                                    getWebPage(finalWebPage);
                                }
                            }
                        }, null);
            } else if (webPageSubAction != null && !webPageSubAction.isEmpty()) {
                if (webPageSubActionExternal) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageSubAction));
                        startActivity(intent);
                        returnToHome();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                } else
                    openAction("html", webPageSubAction, newTitle);
            } else if (webPage != null && !webPage.isEmpty()) {
                // The web page is used only when there is no sub-action.
                getWebPage(webPage);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Ends the busy state and reports an error; a null msg is passed through to the error dialog.
     * When the app is not visible, it sets pendingPop instead of showing a dialog.
     */
    private void onFailure(String msg) {

        try {
            onReady();
            Lib.RemoveProgress();

            if (NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, msg, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * An edited sample replaces its row by SampleHistoryId.
     */
    private void updateSample(SentSample sentSample) {
        updateSentSample(sentSample);

    }

    /**
     * A cancelled sample replaces its row, and the balance becomes the returned credits unless the
     * value is -1, which keeps the old balance. The header is refreshed when the main page exists.
     * Nothing happens before the recent adapter exists.
     */
    private void cancelSample(SentSample sentSample, double registerCredits) {

        if (sendRecentListAdapter != null) {
            try {
                updateSentSample(sentSample);

                if (registerCredits != -1) {
                    credits = registerCredits;
                }

                if (sendSampleV != null && containerView != null) {
                    TextView tvCredits = containerView.findViewById(R.id.sendSampleCredits);

                    tvCredits.setText(new DecimalFormat("#.##").format(credits));
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Replaces the first row with the same SampleHistoryId. Without a match the list is unchanged,
     * but the adapter is still given the list.
     */
    private void updateSentSample(SentSample sentSample) {
        for (int i = 0; i < sentSamples.size(); i++) {
            SentSample sentSampleItem = sentSamples.get(i);
            if (sentSampleItem.getSampleHistoryId().equals(sentSample.getSampleHistoryId())) {
                sentSamples.set(i, sentSample);
                break;
            }
        }

        if (sendRecentListAdapter != null)
            sendRecentListAdapter.setData(sentSamples);
    }

    /**
     * Re-enables the dark-mode colour filter and asks each existing adapter to rebind, so visible
     * rows pick up the current theme colours.
     */
    private void handleDarkMode() {
        if (adapterCountry != null) {
            adapterCountry.setEnableColorFilterDarkMode(true);
        }

        if (adapterLanguage != null) {
            adapterLanguage.setEnableColorFilterDarkMode(true);
        }

        if (sendRecentListAdapter != null) {
            sendRecentListAdapter.notifyDataSetChanged();
        }

        if (sendChooseSampleListAdapter != null) {
            sendChooseSampleListAdapter.notifyDataSetChanged();
        }

        if (samplesViewOptionsAdapter != null) {
            samplesViewOptionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the navigation bar. Hiding it also pulls the coloured toolbar's bottom margin
     * to minus five dp, as converted by Lib.
     */
    public void showNavToolbar(boolean show) {
        final View leftNavigationBar = parentView.findViewById(R.id.fl_navigation_toolbar);
        RelativeLayout clientColorBar = parentView.findViewById(R.id.toolbar);
        ViewGroup.MarginLayoutParams lpClientColor = (ViewGroup.MarginLayoutParams) clientColorBar.getLayoutParams();


        if (show) {
            lpClientColor.bottomMargin = 0;
            leftNavigationBar.setVisibility(View.VISIBLE);
        } else {
            lpClientColor.bottomMargin = -Lib.converDpToPixel(activity, 5);
            leftNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Next is removed from layout when hidden. The msg parameter is not read.
     */
    public void showNextButton(boolean show, String msg) {
        try {
            if (show) {
                nextView.setVisibility(View.VISIBLE);
            } else {
                nextView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void showBackButton(boolean show, String msg) {
        try {
            if (show) {
                backView.setVisibility(View.VISIBLE);
            } else {
                // Back becomes INVISIBLE rather than GONE, so it keeps its space and the toolbar
                // layout does not shift.
                backView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Opens the country and language menu in the activity's right menu. If the menu holds picks
     * that were never applied, it first resets the labels, positions and language list to the
     * applied pair, so reopening shows what is in effect.
     */
    private void openCountryLanguageMenu() {
        TextView tvSelectedCountry;
        TextView tvSelectedLanguage;
        int pos;

        // The check calls equals on the temp names, so they must be non-null.
        // showChooseSamplesView sets them before it binds this entry.
        if (adapterCountry != null && (!tempSelectedCountry.equals(selectedCountry) || !tempSelectedLanguage.equals(selectedLanguage))) {

            tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);
            tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);
            String sampleTitle = "";

            if (selectedCountry != null) {
                tvSelectedCountry.setText(selectedCountry);
                sampleTitle = selectedCountry;
            }

            if (selectedLanguage != null) {
                sampleTitle += " | " + selectedLanguage;
                tvSelectedLanguage.setText(selectedLanguage);
            }

            txtRightAction.setText(sampleTitle);

            pos = countriesList.indexOf(selectedCountry);
            adapterCountry.setSelectedPos(pos);

            String countryValue = null;

            if (countries != null)
                countryValue = countries.get(selectedCountry);

            if (countryValue != null) {

                if (samplesCountries != null)
                    languagesList = getLanguagesFromSaplesCountries(selectedCountryAbbr);
                else
                    languagesList = getLanguagesForCountry(countrySample);

                if (languagesList != null && languagesList.size() > 0) {

                    pos = languagesList.indexOf(selectedLanguage);
                    if (adapterLanguage != null) {
                        adapterLanguage.setItems(languagesList, null, null);
                        adapterLanguage.setSelectedPos(pos);
                    }
                }
            }

        }

        // Done closes the menu first and then applies the temp pair.
        View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCountryLanguageMenu();
                applySelectedCountryAndLanguage();

            }
        };

        final StartupActivity startupActivity = (StartupActivity) activity;

        startupActivity.setViewInRightMenu(rightActionParentView, doneClickListener, null);

        startupActivity.hideClearButton(true);
        startupActivity.openRightMenu();
    }

    /**
     * Closes the right menu and collapses both lists, turning their arrows back so the menu opens
     * collapsed next time.
     */
    private void closeCountryLanguageMenu() {

        final StartupActivity startupActivity = (StartupActivity) activity;
        startupActivity.closeRightMenu();

        final RecyclerView rvCountry = rightActionParentView.findViewById(R.id.rv_country);
        final RecyclerView rvLanguage = rightActionParentView.findViewById(R.id.rv_language);

        final View ivCountryArrow = rightActionParentView.findViewById(R.id.iv_selected_country);
        final View ivLanguageArrow = rightActionParentView.findViewById(R.id.iv_selected_language);

        rvCountry.setVisibility(View.GONE);
        rvLanguage.setVisibility(View.GONE);

        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(ivLanguageArrow);
        animateCollapse(ivCountryArrow);
    }

    /**
     * Commits the temp pair. With AvailableCountries it refetches the catalogue for the new pair
     * at the current level. Otherwise it rebuilds the sample list, states and adapter from the
     * loaded catalogue and saves the pair.
     */
    private void applySelectedCountryAndLanguage() {

        try {

            TextView tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);
            TextView tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);
            LinearLayout llCountryRight = rightActionParentView.findViewById(R.id.ll_country);
            LinearLayout llLanguageRight = rightActionParentView.findViewById(R.id.ll_language);

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;

            // The display names are mapped back to abbreviations. A name missing from the maps
            // gives null, which the request or the lookups below then use.
            selectedCountryAbbr = countries.get(selectedCountry);
            selectedLanguageAbbr = languages.get(selectedLanguage);

            // The country object picked in the menu replaces the applied one only when a country
            // was picked.
            if (tempCountrySample != null)
                countrySample = tempCountrySample;

            if (languagesList.size() > 1 || countriesList.size() > 1) {

                String country;

                if (countriesList.size() > 1) {
                    country = selectedCountry;
                    tvSelectedCountry.setText(country);
                } else {
                    country = selectedCountry;
                    llCountryRight.setVisibility(View.GONE);
                }

                String sampleTitle;

                if (languagesList.size() > 1) {
                    sampleTitle = country + " | " + selectedLanguage;
                    tvSelectedLanguage.setText(selectedLanguage);
                } else {
                    sampleTitle = country + " | " + selectedLanguage;
                    llLanguageRight.setVisibility(View.GONE);
                }

                txtRightAction.setText(sampleTitle);
            }

            // Clearing startingPage keeps a later redraw from jumping to the send step.
            startingPage = 0;

            if (samplesCountries != null)
                getSample(whichCountryLanguage);
            else {
                sentL = Lib.copyToJsonArrayList(countrySample.getJSONArray(selectedLanguageAbbr));
                Collections.sort(sentL, jsonArrayComparator);

                JSONObject statesJSON = sampleData.getJSONObject("States");

                if (statesJSON.has(selectedCountryAbbr) && !(statesJSON.get(selectedCountryAbbr) instanceof String)) {

                    JSONArray statesArray = sampleData.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);

                    states = getHashMap(statesArray);
                } else
                    states = new HashMap<>();

                sendChooseSampleListAdapter = new SamplesChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapterListener() {
                    @Override
                    public void onSampleSelected(String sku, String sampleTitle, String sampleUrl, String templateId, int sampleCost) {

                        // A pick from this rebuilt list opens the send screen directly, without
                        // moving currentViewPos, and the same credit check applies.
                        if (credits >= sampleCost) {
                            displaySampleTitle = sampleTitle;
                            displaySampleUrl = sampleUrl;
                            displaySampleTemplateId = templateId;
                            sendInfoMap.put("SampleSKU", sku);
                            showSendView(null);
                        } else {

                            String message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_SAMPLE_LBL_TAG);

                            if (Globals.isFlowCoupons)
                                message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_COUPON_LBL_TAG);

                            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), message);
                        }
                    }


                });

                final RecyclerView vRecyclerView = chooseSampleV.findViewById(R.id.rv_samples_choose_sample);

                vRecyclerView.setHasFixedSize(true);
                vRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                vRecyclerView.setAdapter(sendChooseSampleListAdapter);

                Globals.setSelectedCountrySample(activity, selectedCountryAbbr);
                Globals.setSelectedLanguageSample(activity, selectedLanguageAbbr);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Restores the pair snapshotted when the choose page was built. With AvailableCountries it
     * refetches only when both the country and the language differ from the snapshot. Otherwise it
     * rebuilds the lists, states, labels and sample adapter locally.
     */
    private void clearSelectedCountryAndLanguage() {

        try {

            TextView tvSelectedCountry = rightActionParentView.findViewById(R.id.tv_selected_country);
            TextView tvSelectedLanguage = rightActionParentView.findViewById(R.id.tv_selected_language);
            LinearLayout llCountryRight = rightActionParentView.findViewById(R.id.ll_country);
            LinearLayout llLanguageRight = rightActionParentView.findViewById(R.id.ll_language);

            int selectedCountryPos = 0;
            int selectedLanguagePos = 0;

            if (samplesCountries != null) {

                if (!selectedCountryAbbr.equals(defaultCountryCopy) && !selectedLanguageAbbr.equals(defaultLanguageCopy)) {
                    selectedCountryAbbr = defaultCountryCopy;
                    selectedLanguageAbbr = defaultLanguageCopy;

                    getSample(whichCountryLanguage);
                }
            } else {
                // The local path starts from the snapshot country and language and rebuilds the
                // sorted country list from every catalogue country.
                selectedCountry = "";
                selectedLanguage = "";

                selectedCountryAbbr = defaultCountryCopy;
                countrySample = samples.getJSONObject(selectedCountryAbbr);

                countriesList = getKeysFromHashMap(countries);
                Collections.sort(countriesList);
                selectedCountry = getKeyFromValue(countries, selectedCountryAbbr);

                languagesList = getLanguagesForCountry(countrySample);

                selectedLanguage = getKeyFromValue(languages, defaultLanguageCopy);

                JSONObject statesJSON = sampleData.getJSONObject("States");

                if (statesJSON.has(selectedCountryAbbr) && !(statesJSON.get(selectedCountryAbbr) instanceof String)) {

                    JSONArray statesArray = sampleData.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);

                    states = getHashMap(statesArray);
                } else
                    states = new HashMap<>();

                selectedCountryPos = countriesList.indexOf(selectedCountry);
                selectedLanguagePos = languagesList.indexOf(selectedLanguage);

                if (adapterCountry != null) {
                    adapterCountry.setItems(countriesList, null, null);
                    adapterCountry.setSelectedPos(selectedCountryPos);
                }

                if (adapterLanguage != null) {
                    adapterLanguage.setItems(languagesList, null, null);
                    adapterLanguage.setSelectedPos(selectedLanguagePos);
                }

                if (languagesList.size() > 1 || countriesList.size() > 1) {

                    String country;

                    if (countriesList.size() > 1) {
                        country = selectedCountry;
                        tvSelectedCountry.setText(country);
                    } else {
                        country = selectedCountry;
                        llCountryRight.setVisibility(View.GONE);
                    }

                    String sampleTitle;

                    if (languagesList.size() > 1) {
                        sampleTitle = country + " | " + selectedLanguage;
                        tvSelectedLanguage.setText(selectedLanguage);
                    } else {
                        sampleTitle = country + " | " + selectedLanguage;
                        llLanguageRight.setVisibility(View.GONE);
                    }

                    txtRightAction.setText(sampleTitle);
                }

                // The sample list comes from the snapshot language under the snapshot country.
                sentL = Lib.copyToJsonArrayList(countrySample.getJSONArray(defaultLanguageCopy));
                Collections.sort(sentL, jsonArrayComparator);

                final RecyclerView vRecyclerView = chooseSampleV.findViewById(R.id.rv_samples_choose_sample);

                vRecyclerView.setHasFixedSize(true);
                vRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                sendChooseSampleListAdapter = new SamplesChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapterListener() {
                    @Override
                    public void onSampleSelected(String sku, String sampleTitle, String sampleUrl, String templateId, int sampleCost) {

                        if (credits >= sampleCost) {
                            displaySampleTitle = sampleTitle;
                            displaySampleUrl = sampleUrl;
                            displaySampleTemplateId = templateId;
                            sendInfoMap.put("SampleSKU", sku);
                            showSendView(null);
                        } else {

                            String message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_SAMPLE_LBL_TAG);

                            if (Globals.isFlowCoupons)
                                message = LocStringUtil.getString(activity, R.string.NOT_ENOUGH_CREDITS_COUPON_LBL_TAG);

                            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), message);
                        }
                    }


                });

                vRecyclerView.setAdapter(sendChooseSampleListAdapter);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Turns the arrow from 360 to 180 degrees about its centre in 200 ms. setFillAfter keeps the
     * final angle after the animation ends.
     */
    private void animateExpand(View view) {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Turns the arrow back from 180 to 360 degrees, the reverse of animateExpand, with the same
     * centre, duration and fill.
     */
    private void animateCollapse(View view) {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }


    /**
     * Moves focus to the field after the focused one, wrapping around. For example, with three
     * fields and focus on the last, pos becomes 3, equal to the size, so focus returns to field 0.
     * A focused field not in the list changes nothing.
     */
    private void keyboardToolbarEntryNextCB() {

        int pos = 0;

        for (EditText et : prospectNameFields) {
            if (et == fieldInFocus) {
                if (++pos < prospectNameFields.size()) {
                    et = prospectNameFields.get(pos);
                    et.requestFocus();
                    fieldInFocus = et;
                } else {
                    et = prospectNameFields.get(0);
                    et.requestFocus();
                    fieldInFocus = et;
                }
                break;
            }
            ++pos;
        }
    }

    /**
     * Hands the office web page to the activity. This does nothing when activity is null or not a
     * StartupActivity.
     */
    private void getWebPage(String webPage) {
        if (activity != null && activity instanceof StartupActivity) {
            ((StartupActivity) activity).getWebPage(webPage, null, true, true, null, null);
        }
    }

    /**
     * Hands the action, sub-action and title to the activity. This does nothing when activity is
     * null or not a StartupActivity.
     */
    private void openAction(String action, String subaction, String title) {
        if (activity != null && activity instanceof StartupActivity) {
            ((StartupActivity) activity).goToAction(action, subaction, null, title, null);
        }
    }

    /**
     * Lists the display names of a country's catalogue languages, sorted. For example, keys en and
     * es become English and Spanish when the languages map holds them. A key without a name adds
     * an empty string.
     */
    private ArrayList<String> getLanguagesForCountry(JSONObject inputJSON) {
        ArrayList<String> result = new ArrayList<>();
        String countryHash;

        try {
            // names returns null for an empty object, and the catch then returns an empty list.
            JSONArray keys = inputJSON.names();

            for (int i = 0; i < keys.length(); ++i) {
                countryHash = (String) keys.get(i);
                result.add(getKeyFromValue(languages, countryHash));
            }

            Collections.sort(result);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the map's keys in HashMap order. A null map returns null, which the caller sorts
     * next.
     */
    private ArrayList<String> getKeysFromHashMap(HashMap<String, String> inputMap) {
        ArrayList<String> result = null;

        try {
            result = new ArrayList<>(inputMap.keySet());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return result;
    }

    /**
     * Maps each AvailableCountries key to its display name, in the object's key order. An
     * abbreviation that countries does not hold adds an empty string.
     */
    private ArrayList<String> getCountriesFromSaplesCountries() {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> keys = null;

        try {
            keys = new ArrayList<>();
            Iterator iterator = samplesCountries.keys();

            while (iterator.hasNext()) {
                keys.add((String) iterator.next());
            }

            for (String key : keys) {
                result.add(getKeyFromValue(countries, key));
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return result;
    }

    /**
     * Maps the language abbreviations listed for one country under AvailableCountries to display
     * names. A country that is not listed returns an empty list.
     */
    private ArrayList<String> getLanguagesFromSaplesCountries(String country) {
        ArrayList<String> result = new ArrayList<>();

        try {

            JSONArray tempAvaiableLanguages = samplesCountries.getJSONArray(country);

            for (int i = 0; i < tempAvaiableLanguages.length(); i++) {
                String languageValue = tempAvaiableLanguages.getString(i);
                result.add(getKeyFromValue(languages, languageValue));
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return result;
    }

    /**
     * Applies a branding change to the colours here and then reloads the catalogue through
     * initBranding.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();


        initBranding();

    }

    private void initBranding() {
        RelativeLayout memberTemplatekeyboardToolbarSearchRL = parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
        memberTemplatekeyboardToolbarSearchRL.setBackgroundColor(Branding.appDefaultColorAlpha50);

        Button keyboardToolbarEntryNextB = parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
        keyboardToolbarEntryNextB.setTextColor(Branding.clientColor);

        Button keyboardToolbarEntryPrevB = parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryA);
        keyboardToolbarEntryPrevB.setTextColor(Branding.clientColor);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        // The reload resets the flow to the first page and sends a new catalogue request.
        updateList();
    }


}
