/*
 * Runs a form screen that either creates a new event or edits an existing one, depending on
 * whether an EventItem came in the fragment arguments. onCreateView reads the arguments and picks
 * the mode, then initView fills the fields, wires the pickers and the keyboard toolbar, and starts
 * an asynchronous country request whose reply later fills the country and state fields. Save reads
 * every field into an EventItem and sends a create or modify request; the reply goes to the
 * listener and the fragment removes itself. Back navigation first checks for unsaved input, and
 * onDestroyView cancels pending requests and drops every view reference.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Country;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.CountryMessage;
import com.pridalor.nm.model.message.EventMessage;
import com.pridalor.nm.model.message.EventModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.events.listener.EventEditCreateFragmentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Call order matters: onAttach sets activity, onCreateView sets the mode and arguments before
 * initView uses them, and onShowCountries runs later, when the country reply arrives.
 */
public class EventEditCreateFragment  extends ExtFragment {

    /**
     * Category names offered in the category sheet; the same index in the next list says whether
     * that category hides the global yes/no row, so both lists must have the same length.
     */
    private ArrayList<String> eventCategoriesNonRestricted = new ArrayList<>();
    private ArrayList<Boolean> eventCategoriesNonRestrictedHideRows = new ArrayList<>();
    /**
     * Index of the chosen category in eventCategoriesNonRestricted, or -1 for none; it is handed
     * to the bottom sheet as the preselected row.
     */
    private int categoryIndex = -1;
    /**
     * Position in stateNames of the chosen state, or -1; it is recomputed whenever stateNames is
     * reloaded for a country.
     */
    private int stateIndex = -1;
    /**
     * Position in countryNames of the chosen country, or -1 until the country reply has been
     * handled.
     */
    private int countryIndex = -1;
    private EditText etCategory;
    private EditText etState;
    private EditText etCountry;
    /**
     * Last keyboard state the layout listener saw, so that it reacts only when the keyboard opens
     * or closes, not on every layout pass.
     */
    private boolean keyboardIsOpen = false;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * Last text field from fields that gained focus; it is never cleared on focus loss, so Next
     * and Close act on the most recent one.
     */
    private EditText fieldInFocus;
    /**
     * Text fields in the order the keyboard toolbar's Next button walks through them.
     */
    private ArrayList<EditText> fields;
    private RadioButton rbYes;
    private View toolbar, navBottomToolbar;
    private ScrollView evenScrollView;
    private TextView tvTitle;
    private View parentGlobal;
    private EditText etTitle;
    private EditText etDate;
    private EditText etExpDate;
    private EditText etDescription;
    private EditText etStreet;
    private EditText etCity;
    private EditText etZipCode;
    private EditText etTelephone;
    private FragmentActivity activity;
    /**
     * CREATE unless an EventItem was passed in, in which case EDIT; the save and change checks
     * branch on this.
     */
    private EventEditCreateFragmentType viewType = null;
    /**
     * Event being edited, or, in create mode, the item built by sendEvent just before the request
     * goes out.
     */
    private EventItem eventItem = null;
    private EventEditCreateFragmentListener listener;
    /**
     * Country data taken from the "Country" key of the server reply; null until it arrives, and
     * every name/abbreviation lookup through Country reads it.
     */
    private JSONObject countries;
    private ArrayList<String> stateNames;
    private ArrayList<String> countryNames;
    /**
     * Country abbreviation from the reply's "Default" key, used as the starting country in create
     * mode.
     */
    private String defaultCountryAbbr;
    private ServiceApiHelper serviceApiHelperCreateEvent, serviceApiHelperEditEvent, serviceApiHelperGetCountries;
    /**
     * Value of the public-calendar checkbox, sent with the create or modify message.
     */
    private boolean isPublicEvent = false;
    private CheckBox cbPublicCalendar;
    /**
     * Read from the "publicEvent" argument; Bundle.getInt gives 0 when the key is missing, and 0
     * hides the public-calendar checkbox.
     */
    private int publicEvent = -1;
    /**
     * Optional day picked before opening the form; in create mode it seeds the start date instead
     * of the current time.
     */
    private Calendar selectedDate = null;
    private SimpleDateFormat customDf;
    /**
     * Value the start-date picker opened with; in create mode hasEventChanged treats the date as
     * changed only when the field differs from this.
     */
    private Calendar dateTimeSliderOrigDate;
    /**
     * Same snapshot for the expiration-date picker.
     */
    private Calendar expDateTimeSliderOrigDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_event_edit_create, container, false);

        // onReady is inherited and runs once the layout is inflated, before any field is read.
        onReady();

        // English uses month-day-year, other languages day-month-year, both with a 24-hour clock;
        // the same formatter both writes and parses the date fields, so a field's text must stay
        // in this pattern.
        if (Lib.isLanguageEN()) {
            customDf = new SimpleDateFormat("MM-dd-yyyy HH:mm", Lib.getLocale());
        } else {
            customDf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Lib.getLocale());
        }

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            eventItem = (EventItem) arguments.getSerializable("EventItem");
            // Both category arrays are expected in the arguments; their lists replace the empty
            // defaults and must be equal in length.
            eventCategoriesNonRestricted = new ArrayList<>(Arrays.asList(arguments.getStringArray("EventCategoriesNonRestricted")));
            eventCategoriesNonRestrictedHideRows = new ArrayList<>(Lib.convertbooleanArraytoBooleanArray(arguments.getBooleanArray("EventCategoriesNonRestrictedHideRows")));
            selectedDate = (Calendar) arguments.getSerializable("SelectedDate");
            publicEvent = arguments.getInt("publicEvent");
        }

        // The mode is chosen only after the arguments are read, because it depends on whether an
        // EventItem was among them.
        viewType = EventEditCreateFragmentType.CREATE;
        if (eventItem != null) {
            viewType = EventEditCreateFragmentType.EDIT;
        }

        // initView needs viewType, customDf and the argument values already set.
        initView();
        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is only set for a FragmentActivity host; strings, dialogs and pickers
        // throughout the class go through it.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the focused view still exists.
        if (activity != null && activity.getCurrentFocus() != null) {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        }

        // Pending requests are stopped so that their callbacks do not run against the references
        // cleared below.
        if (serviceApiHelperGetCountries != null) {
            serviceApiHelperGetCountries.stopCall();
        }

        if (serviceApiHelperCreateEvent != null) {
            serviceApiHelperCreateEvent.stopCall();
        }

        if (serviceApiHelperEditEvent != null) {
            serviceApiHelperEditEvent.stopCall();
        }

        // The keyboard layout listener is removed before treeObserver is set to null, since
        // removal needs the same instance.
        if (parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        }

        // Every view, data and helper reference is dropped so the destroyed view hierarchy and
        // activity can be collected; nothing may touch them after this point.
        this.eventCategoriesNonRestricted = null;
        this.eventCategoriesNonRestrictedHideRows = null;
        this.fields = null;
        this.stateNames = null;
        this.countryNames = null;
        this.defaultCountryAbbr = null;
        this.evenScrollView = null;
        this.tvTitle = null;
        this.etCategory = null;
        this.etTitle = null;
        this.etDescription = null;
        this.etDate = null;
        this.etExpDate = null;
        this.etCity = null;
        this.etState = null;
        this.etStreet = null;
        this.etZipCode = null;
        this.etCountry = null;
        this.etTelephone = null;
        this.fieldInFocus = null;
        this.rbYes = null;
        this.parentGlobal = null;
        this.toolbar = null;
        this.navBottomToolbar = null;
        this.dateTimeSliderOrigDate = null;
        selectedDate = null;
        this.countries = null;
        this.customDf = null;
        this.listener = null;
        this.treeObserver = null;
        this.activity = null;
        this.eventItem = null;
        this.viewType = null;
        this.serviceApiHelperCreateEvent = null;
        this.serviceApiHelperEditEvent = null;
        this.serviceApiHelperGetCountries = null;
        parentView = null;

        // The superclass is called last, after the fragment's own cleanup.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar icons are recolored on each resume.
        StartupActivity.setColorToImages((ViewGroup)parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The night-mode bits come from the current resources, not from newConfig; only the two
        // defined values, not night and night, re-apply the title color.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }

        // The superclass sees the change only after the title has been recolored.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through the same unsaved-changes check as the on-screen back
        // view.
        onBackSelected();
    }

    /**
     * Re-applies the toolbar colors, the title and save-button tint, and both radio button tints
     * from the current Branding values.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();

        View navToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        CustomClientButton btnSave = parentView.findViewById(R.id.btn_save_add_event);
        // A ColorStateList whose single state set is empty matches every state, so the button is
        // tinted with the client color whatever its state.
        ViewCompat.setBackgroundTintList(btnSave, new ColorStateList(new int[][]{new int[]{}}, new int[]{Branding.clientColor}));

        // The colors pair with the states below by position: gray when unchecked, client color
        // when checked.
        int[] colors = new int[]{
                ContextCompat.getColor(activity, R.color.ltGray14),
                Branding.clientColor
        };

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        ColorStateList csl = new ColorStateList(states, colors);

        rbYes.setButtonTintList(csl);

        RadioButton rbNo = parentView.findViewById(R.id.eventGlobalRBNo);
        rbNo.setButtonTintList(csl);
    }

    /**
     * Recolors only the title; it is the one color recomputed for night mode.
     */
    private void handleDarkMode() {
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
    }

    /**
     * Finds the views, applies branding and localized text, fills the fields for the current mode,
     * and installs every click, focus and keyboard listener.
     */
    private void initView() {
        View navToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        View viewBack = parentView.findViewById(R.id.view_back);

        Button navLeft = parentView.findViewById(R.id.btn_left);
        Button navRight = parentView.findViewById(R.id.btn_right);

        RadioButton rbNo = parentView.findViewById(R.id.eventGlobalRBNo);
        View dateLblContent = parentView.findViewById(R.id.date_lbl_content);
        View expDateLblContent = parentView.findViewById(R.id.expiration_date_lbl_content);
        View categoryLblContainer = parentView.findViewById(R.id.category_lbl_container);
        View stateLblContainer = parentView.findViewById(R.id.state_lbl_container);
        View countryLblCountainer = parentView.findViewById(R.id.country_lbl_countainer);

        toolbar = parentView.findViewById(R.id.toolbar);
        tvTitle  = (TextView) parentView.findViewById(R.id.tv_title);
        evenScrollView  = (ScrollView) parentView.findViewById(R.id.eventSendeventSendSV);
        parentGlobal = parentView.findViewById(R.id.eventGlobalLL);
        navBottomToolbar = parentView.findViewById(R.id.rl_navigation_toolbar);
        cbPublicCalendar = parentView.findViewById(R.id.check_public_calendar);
        etTitle = parentView.findViewById(R.id.titleTEId);
        etDate = (EditText) parentView.findViewById(R.id.dateTEId);
        etExpDate = (EditText) parentView.findViewById(R.id.expiration_dateTEId);
        etDescription = parentView.findViewById(R.id.descTEId);
        etCategory = parentView.findViewById(R.id.categoryETId);
        rbYes = parentView.findViewById(R.id.eventGlobalRBYes);
        etCity = (EditText) parentView.findViewById(R.id.cityTEId);
        etStreet = parentView.findViewById(R.id.streetTEId);
        etZipCode = parentView.findViewById(R.id.zipCodeTEId);
        etTelephone = parentView.findViewById(R.id.telephoneTEId);
        etCountry = parentView.findViewById(R.id.countryETId);
        etState = parentView.findViewById(R.id.stateETId);
        CustomClientButton btnSave = parentView.findViewById(R.id.btn_save_add_event);

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navToolbar.setBackgroundColor(Branding.appTopToolbarColor);
        tvTitle.setTextColor(CustomColor.make(Branding.appAccentColor).getLightColor());
        tvTitle.setVisibility(View.VISIBLE);
        viewBack.setVisibility(View.VISIBLE);
        // The keyboard is assumed closed at start, so the first layout with the keyboard open
        // counts as an opening.
        keyboardIsOpen = false;
        btnSave.setText(LocStringUtil.getString(activity, R.string.SAVE_LBL_TAG));
        ViewCompat.setBackgroundTintList(btnSave, new ColorStateList(new int[][]{new int[]{}}, new int[]{Branding.clientColor}));
        cbPublicCalendar.setText(LocStringUtil.getString(activity, R.string.CHECK_FOR_PUBLIC_EVENT_LBL));
        TextView tvBack  = (TextView) parentView.findViewById(R.id.tv_back);
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        // The request returns later; until then the country and state fields stay empty and their
        // pickers do nothing.
        getCountries();

        // Only an explicit 0 hides the checkbox; the field's default of -1 keeps it shown.
        if (publicEvent == 0) {
            cbPublicCalendar.setVisibility(View.GONE);
        }

        if (viewType == EventEditCreateFragmentType.EDIT) {
            tvTitle.setText(LocStringUtil.getString(activity, R.string.EVENT_EDIT_LBL_TAG));
            // Category index is found by the event's category name; a name absent from the list
            // gives whatever Lib.getIndexFromArray returns for no match.
            categoryIndex = Lib.getIndexFromArray(eventCategoriesNonRestricted, eventItem.category);
            etTitle.setText(eventItem.title);
            // The stored start date is written with the same formatter that sendEvent later
            // parses.
            etDate.setText(customDf.format(eventItem.getDate().getTime()).toLowerCase());
            // The expiration field stays empty when the event has none.
            if (eventItem.getExpirationDateTime() != null) {
                etExpDate.setText(customDf.format(eventItem.getExpirationDateTime().getTime()).toLowerCase());
            }
            etDescription.setText(eventItem.description);
            etCategory.setText(eventItem.category);

            if (eventItem.getGlobalType() == Types.EventGlobalType.YES) {
                rbYes.setChecked(true);
            } else {
                rbNo.setChecked(true);
            }

            etStreet.setText(eventItem.street);
            etCity.setText(eventItem.city);
            etZipCode.setText(eventItem.zipCode);
            etTelephone.setText(eventItem.telephone);
            // Only a stored value of 1 counts as public; the checkbox is set to match.
            isPublicEvent = eventItem.getPublicEvent() == 1;
            cbPublicCalendar.setChecked(isPublicEvent);
        } else {
            tvTitle.setText(LocStringUtil.getString(activity, R.string.NEW_EVENT_LBL_TAG));
            categoryIndex = -1;
            rbNo.setChecked(true);

            Calendar startDate;
            // The start date comes from the selected day, or from the current time when none was
            // passed, in both cases through Lib.addHour.
            if (selectedDate == null) {
                startDate = Lib.addHour(Calendar.getInstance());
            } else {
                startDate = Lib.addHour(selectedDate);
            }
            etDate.setText(customDf.format(startDate.getTime()));
            // An empty expiration field makes the parse in sendEvent fail, so a new event gets no
            // expiration unless one is picked.
            etExpDate.setText("");
        }

        TextView tvEventTitle  = (TextView) parentView.findViewById(R.id.tv_event_title);
        tvEventTitle.setText(LocStringUtil.getString(activity, R.string.EVENT_TITLE_LBL_TAG));
        TextView tvEventDate  = (TextView) parentView.findViewById(R.id.tv_event_date);
        tvEventDate.setText(LocStringUtil.getString(activity, R.string.EVENT_DATE_LBL_TAG));
        TextView tvExpDate  = (TextView) parentView.findViewById(R.id.tv_event_expiration_date);
        tvExpDate.setText(LocStringUtil.getString(activity, R.string.EVENT_EXPIRATION_DATE_LBL_TAG));
        TextView tvEventDescription  = (TextView) parentView.findViewById(R.id.tv_event_description);
        tvEventDescription.setText(LocStringUtil.getString(activity, R.string.EVENT_DESC_LBL));
        TextView tvEventCategory  = (TextView) parentView.findViewById(R.id.tv_event_category);
        tvEventCategory.setText(LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG));
        TextView tvEventGlodal  = (TextView) parentView.findViewById(R.id.tv_event_global);
        tvEventGlodal.setText(LocStringUtil.getString(activity, R.string.EVENT_GLOBAL_LBL_TAG));
        TextView tvEventStreet  = (TextView) parentView.findViewById(R.id.tv_event_street);
        tvEventStreet.setText(LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG));
        TextView tvEventCity  = (TextView) parentView.findViewById(R.id.tv_event_city);
        tvEventCity.setText(LocStringUtil.getString(activity, R.string.CITY_LBL_TAG));
        TextView tvState  = (TextView) parentView.findViewById(R.id.tv_event_state);
        tvState.setText(LocStringUtil.getString(activity, R.string.STATE_LBL_TAG));
        TextView tvEventZipCode  = (TextView) parentView.findViewById(R.id.tv_event_zipcode);
        tvEventZipCode.setText(LocStringUtil.getString(activity, R.string.EVENT_ZIPCODE_LBL_TAG));
        TextView tvCountry  = (TextView) parentView.findViewById(R.id.tv_event_country);
        tvCountry.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
        TextView tvEventTelephone  = (TextView) parentView.findViewById(R.id.tv_event_telephone);
        tvEventTelephone.setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));

        navLeft.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        navRight.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));
        rbYes.setText(LocStringUtil.getString(activity, R.string.YES_LBL_TAG));
        rbNo.setText(LocStringUtil.getString(activity, R.string.NO_LBL_TAG));

        // Same unchecked-gray, checked-client-color tint that updateBranding applies.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(activity, R.color.ltGray14),
                Branding.clientColor
        };

        ColorStateList csl = new ColorStateList(states, colors);

        rbYes.setButtonTintList(csl);
        rbNo.setButtonTintList(csl);

        // The global row is hidden unless at least one category has a false flag; an empty flag
        // list also hides it, because contains(false) is then false.
        if (!eventCategoriesNonRestrictedHideRows.contains(false)) {
            parentGlobal.setVisibility(View.GONE);
        }

        // The category, state, country and date pickers each open from both the text field and its
        // label container.
        etCategory.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCategory();
            }
        });

        categoryLblContainer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCategory();
            }
        });

        stateLblContainer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openStates();
            }
        });

        etState.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openStates();
            }
        });

        countryLblCountainer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountry();
            }
        });

        etCountry.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openCountry();
            }
        });

        // Save uses a plain click listener, not OnOneClickListener.
        btnSave.setOnClickListener(viewSave -> sendEvent());

        dateLblContent.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openDateTimePicker();
            }
        });

        expDateLblContent.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openExpDateTimePicker();
            }
        });

        // The checkbox value is kept in isPublicEvent and read only when a request is built.
        cbPublicCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPublicEvent = isChecked;
            }
        });

        etDate.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openDateTimePicker();
            }
        });

        etExpDate.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openExpDateTimePicker();
            }
        });

        // The back view goes through the unsaved-changes check; Next and Close belong to the
        // toolbar shown above the keyboard.
        viewBack.setOnClickListener(viewClose -> onBackSelected());
        navRight.setOnClickListener(viewNext -> keyboardToolbarEntryNextCB());
        navLeft.setOnClickListener(v -> keyboardToolbarEntryCloseCB());

        // Add the listener to react when the soft keyboard disappears or appears
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The guard skips layout passes after the view is cleared or the fragment is
                // detached.
                if (parentView != null && isAdded()) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);
                    // The hidden height is the root height minus the visible frame; for example a
                    // root of 2000 px with a visible frame of 1200 px gives 800, above 500, so the
                    // keyboard counts as open.
                    int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > 500) {
                        // Only a change of state shows or hides the keyboard toolbar, so repeated
                        // layout passes with the same state are ignored.
                        if (!keyboardIsOpen) {
                            // keyboard is opened
                            shouldHideBottomToolbar(true);
                            navBottomToolbar.setVisibility(View.VISIBLE);
                            keyboardIsOpen = true;
                        }
                    } else if (keyboardIsOpen) {
                        // keyboard is closed
                        navBottomToolbar.setVisibility(View.GONE);
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }
        };
        // The same listener instance is kept in treeObserver so onDestroyView and the detach
        // callback can remove it.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Remove the observer if the parent is detached to prevent leaks
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching the root also removes the layout listener, in addition to the removal
                // in onDestroyView.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        // Only free-text fields are in the Next order; category, dates, country and state open
        // pickers instead.
        this.fields = new ArrayList<>();
        this.fields.add(etTitle);
        this.fields.add(etDescription);
        this.fields.add(etStreet);
        this.fields.add(etCity);
        this.fields.add(etZipCode);
        this.fields.add(etTelephone);

        for (final EditText field : this.fields) {
            // Focus gain records the field; focus loss leaves fieldInFocus unchanged.
            field.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    fieldInFocus = (EditText) v;
                }
            });
        }
    }

    /**
     * Shows the categories with the current one preselected; choosing one sets the field and shows
     * or hides the global row from the flag at the same index.
     */
    private void openCategory() {
        CustomBottomSheetListView categorylistView = new CustomBottomSheetListView(activity,
                null,
                LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG),
                eventCategoriesNonRestricted,
                null,
                null,
                false,
                true,
                false,
                categoryIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
            @Override
            public void onItemClicked(int index) {
                if (eventCategoriesNonRestricted != null && eventCategoriesNonRestricted.size() > 0) {
                    etCategory.setText(eventCategoriesNonRestricted.get(index));
                    categoryIndex = index;

                    // The flag list is indexed with the category index, so it must be at least as
                    // long as the category list.
                    if (eventCategoriesNonRestrictedHideRows.get(index)) {
                        parentGlobal.setVisibility(View.GONE);
                    } else {
                        parentGlobal.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        categorylistView.show();
    }

    /**
     * Opens the picker at the date in the start field, or at the current time when the field is
     * empty or does not parse, and writes back only dates that are not in the past.
     */
    private void openDateTimePicker() {
        Calendar calendar = Calendar.getInstance();

        try {
            String currentDateItem = etDate.getText().toString();
            if(!currentDateItem.isEmpty()) {
                Date currentDate = customDf.parse(currentDateItem);
                if (currentDate != null) {
                    calendar.setTime(currentDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The opening date is copied into its own Calendar; hasEventChanged compares the field
        // with it in create mode.
        dateTimeSliderOrigDate = Calendar.getInstance();
        dateTimeSliderOrigDate.setTime(calendar.getTime());
        Lib.showDateTimePicker(activity, calendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedDate) {
                // A past date shows an alert and leaves the field unchanged; only a present or
                // future date is written.
                if (selectedDate.before(Calendar.getInstance())) {
                    Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG_TAG));
                } else {
                    etDate.setText(customDf.format(selectedDate.getTime()));
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Works like the start-date picker, but any chosen date is accepted, with no check against the
     * current time.
     */
    private void openExpDateTimePicker() {
        Calendar calendar = Calendar.getInstance();

        try {
            String currentExpDateItem = etExpDate.getText().toString();
            if(!currentExpDateItem.isEmpty()) {
                Date currentDate = customDf.parse(currentExpDateItem);
                if (currentDate != null) {
                    calendar.setTime(currentDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        expDateTimeSliderOrigDate = Calendar.getInstance();
        expDateTimeSliderOrigDate.setTime(calendar.getTime());
        Lib.showDateTimePicker(activity, calendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedDate) {
                etExpDate.setText(customDf.format(selectedDate.getTime()));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Does nothing until a country's states are loaded and the list is not empty.
     */
    private void openStates() {
        if (stateNames != null && stateNames.size() > 0) {
            CustomBottomSheetListView stateslistView = new CustomBottomSheetListView(activity,
                    null,
                    LocStringUtil.getString(activity, R.string.STATE_LBL_TAG),
                    stateNames,
                    null,
                    null,
                    false,
                    true,
                    false,
                    stateIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                @Override
                public void onItemClicked(int index) {
                    String stateSelected = stateNames.get(index);
                    etState.setText(stateSelected);
                    stateIndex = index;
                }
            });

            stateslistView.show();
        }
    }

    /**
     * After the country reply has been handled, lets the user choose a country; choosing one
     * reloads that country's states and preselects the event's state when it is among them.
     */
    private void openCountry() {
        if (countryNames != null && countryNames.size() > 0) {
            CustomBottomSheetListView countrylistView = new CustomBottomSheetListView(activity,
                    null,
                    LocStringUtil.getString(activity, R.string.CHOOSE_COUNTRY),
                    countryNames,
                    null,
                    null,
                    false,
                    true,
                    false,
                    countryIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                @Override
                public void onItemClicked(int index) {
                    String countrySelected = countryNames.get(index);
                    etCountry.setText(countrySelected);

                    // Choosing a different country clears the state; choosing the same one keeps
                    // it unless a default state is set below.
                    if (countryIndex != index) {
                        etState.setText("");
                    }

                    countryIndex = index;
                    // The name is turned back into an abbreviation, which is the key Country uses
                    // to find the state list.
                    String country = Country.getCountryAbbrFromName(countrySelected, countries);

                    stateNames = Country.getStateNameStrings(country, countries);
                    // stateIndex is reset for the new list; it stays -1 when no match is found, so
                    // the state field keeps the text left above.
                    stateIndex = getStateDefaultPosition();

                    if (stateIndex != -1) {
                        etState.setText(stateNames.get(stateIndex));
                    }
                }
            });

            countrylistView.show();
        }
    }

    public void setListener(EventEditCreateFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the position in stateNames whose abbreviation equals the event's stored state, or -1
     * when there is no event, its state or country is empty, or nothing matches.
     */
    private int getStateDefaultPosition() {
        int position = -1;

        if (this.eventItem != null) {
            if (this.eventItem.state != null && this.eventItem.state.length() > 0) {
                if (this.eventItem.country != null && this.eventItem.country.length() > 0) {
                    int i = 0;
                    for (String stateName : stateNames) {
                        // Each name is mapped to an abbreviation under the event's stored country;
                        // for example, if the third name maps to the stored state, 2 is returned.
                        String stateAbb = Country.getStateAbbrFromName(this.eventItem.country, stateName, countries);
                        if (stateAbb.equals(this.eventItem.state)) {
                            position = i;
                            break;
                        }
                        i++;
                    }
                }
            }
        }

        return position;
    }

    /**
     * Runs once the country data arrives: builds the country name list, chooses the starting
     * country, and fills the country field and its state list.
     */
    private void setCountryAndStateData() {
        countryNames = Country.getCountryNameStrings(countries, defaultCountryAbbr);
        String countrySelected;

        // Edit mode starts from the event's stored country; create mode from the server default,
        // then from Lib.getCountry() when the default is empty.
        if (viewType == EventEditCreateFragmentType.EDIT) {
            countrySelected = eventItem.country;
        } else {
            if (defaultCountryAbbr != null && defaultCountryAbbr.length() > 0) {
                countrySelected = defaultCountryAbbr;
            } else {
                countrySelected = Lib.getCountry();
            }
        }

        String countryName = Country.getCountryNameFromAbbr(countrySelected, countries);

        // If the chosen abbreviation has no name in the data, the index is looked up for "US" in
        // the name list and the country field is set to the empty name.
        if (!countryName.isEmpty()) {
            countryIndex = Lib.getIndexFromArray(countryNames, countryName);
        } else {
            countryIndex = Lib.getIndexFromArray(countryNames, "US");
        }

        etCountry.setText(countryName);

        // States are loaded by the abbreviation chosen above, not by the name shown in the field.
        stateNames = Country.getStateNameStrings(countrySelected, countries);

        stateIndex = getStateDefaultPosition();
        if (stateIndex != -1) {
            etState.setText(stateNames.get(stateIndex));
        }
    }

    /**
     * Hides the keyboard for the last focused field; if none of the fields was ever focused,
     * nothing happens.
     */
    private void keyboardToolbarEntryCloseCB() {
        if (fieldInFocus != null) {
            Lib.hideSoftKeyboard(activity, fieldInFocus);
        }
    }

    /**
     * Moves focus to the field after fieldInFocus and scrolls 40 dp down; on the last field it
     * closes the keyboard instead. For example, with the city field (position 3) focused,
     * checkIndex becomes 4 and the zip code field gets focus.
     */
    private void keyboardToolbarEntryNextCB() {
        try {
            int checkIndex = 0;
            for (EditText et : this.fields) {
                if (et == this.fieldInFocus) {
                    checkIndex++;
                    // Only the telephone field, last in the list, reaches the else branch.
                    if (checkIndex < this.fields.size()) {
                        this.fields.get(checkIndex).requestFocus();
                        evenScrollView.scrollBy(0, Lib.converDpToPixel(activity, 40));
                    } else {
                        keyboardToolbarEntryCloseCB();
                    }
                    break;
                }
                checkIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MARK: - Helper Methods

    private boolean hasEventChanged() {
        // Reads every field as the form shows it, then compares it with the stored event in edit
        // mode or with empty values in create mode.
        String title = etTitle.getText().toString();
        String date = etDate.getText().toString();
        String expDate = etExpDate.getText().toString();
        String description = etDescription.getText().toString();
        String category = etCategory.getText().toString();
        Types.EventGlobalType globalType = rbYes.isChecked() ? Types.EventGlobalType.YES : Types.EventGlobalType.NO;
        String street = etStreet.getText().toString();
        String city = etCity.getText().toString();
        String zipCode = etZipCode.getText().toString();
        String telephone = etTelephone.getText().toString();
        String countrySelected = etCountry.getText().toString();
        String stateSelected = etState.getText().toString();

        // Country and state are turned into abbreviations so that they can be compared with the
        // values the event stores.
        String country = Country.getCountryAbbrFromName(countrySelected, countries);
        String state = Country.getStateAbbrFromName(country, stateSelected, countries);

        // In edit mode each stored field must equal the form's value; the dates are compared as
        // text in the form's format.
        if (viewType == EventEditCreateFragmentType.EDIT) {
            String oldDate = "";
            try {
                if (eventItem.getDate() != null) {
                    oldDate = customDf.format(eventItem.getDate().getTime());
                    // The stored dates are formatted with the same formatter as the fields, and AM
                    // and PM are lowercased before the text comparison.
                    oldDate = oldDate.replace(" AM", " am").replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String oldExpDate = "";
            try {
                if (eventItem.getExpirationDateTime() != null) {
                    oldExpDate = customDf.format(eventItem.getExpirationDateTime().getTime());
                    oldExpDate = oldExpDate.replace(" AM", " am").replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (!eventItem.title.equals(title) ||
                    !oldDate.equals(date) ||
                    !oldExpDate.equals(expDate) ||
                    !eventItem.description.equals(description) ||
                    !eventItem.category.equals(category) ||
                    !eventItem.country.equals(country) ||
                    !eventItem.state.equals(state) ||
                    !eventItem.street.equals(street) ||
                    !eventItem.city.equals(city) ||
                    !eventItem.zipCode.equals(zipCode) ||
                    !eventItem.telephone.equals(telephone) ||
                    !eventItem.getGlobalType().equals(globalType)
            );
        } else {
            // In create mode the dates count as changed only if a picker was opened and the field
            // now differs from the date it opened with, so the filled-in default start date alone
            // is no change.
            String oldDate = "";
            try {
                if(dateTimeSliderOrigDate != null) {
                    oldDate = customDf.format(dateTimeSliderOrigDate.getTime());
                    oldDate = oldDate.replace(" AM", " am").replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String oldExpDate = "";
            try {
                if(expDateTimeSliderOrigDate != null) {
                    oldExpDate = customDf.format(expDateTimeSliderOrigDate.getTime());
                    oldExpDate = oldExpDate.replace(" AM", " am").replace(" PM", " pm");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any typed text, a category, a state name or a Yes on the global row counts as a
            // change; the country field is not checked in create mode.
            return (!title.equals("") ||
                    (!oldDate.equals("") && !oldDate.equals(date)) ||
                    (!oldExpDate.equals("") && !oldExpDate.equals(expDate)) ||
                    !description.equals("") ||
                    !category.equals("") ||
                    !stateSelected.equals("") ||
                    !street.equals("") ||
                    !city.equals("") ||
                    !zipCode.equals("") ||
                    !telephone.equals("") ||
                    rbYes.isChecked()
            );
        }

    }

    /**
     * Shows one dialog listing each missing required value (category first, then title) and
     * returns true when any was missing, which stops the save.
     */
    private boolean errorsExist(String title, String category) {
        String errorString = "";

        boolean showError = false;

        if (category == null || category.length() == 0) {
            errorString = LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + "\n";
            showError = true;
        }

        if (title == null || title.length() == 0) {
            errorString += LocStringUtil.getString(activity, R.string.EVENT_TITLE_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG) + " ";
            showError = true;
        }

        if (showError) {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), errorString, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
        }

        return showError;
    }

    /**
     * Validates the form, copies it into the EventItem and sends a create or modify request; any
     * unexpected exception shows the error dialog.
     */
    private void sendEvent() {
        try {
            String title = etTitle.getText().toString();
            String date = etDate.getText().toString();
            String expDate = etExpDate.getText().toString();
            String description = etDescription.getText().toString();
            String category = etCategory.getText().toString();
            Types.EventGlobalType isGlobal = rbYes.isChecked() ? Types.EventGlobalType.YES : Types.EventGlobalType.NO;
            String street = etStreet.getText().toString();
            String city = etCity.getText().toString();
            String zipCode = etZipCode.getText().toString();
            String telephone = etTelephone.getText().toString();
            String countrySelected = etCountry.getText().toString();
            String stateSelected = etState.getText().toString();
            String country = Country.getCountryAbbrFromName(countrySelected, countries);
            String state = Country.getStateAbbrFromName(country, stateSelected, countries);

            // Validation comes after all fields are read and before any of them are written to
            // eventItem.
            if (errorsExist(title, category)) {
                return;
            }

            // Create mode builds a new item with id -1 on each save; edit mode changes the
            // passed-in item in place, before the server has answered.
            if (viewType == EventEditCreateFragmentType.CREATE) {
                eventItem = new EventItem();
                eventItem.eventId = -1;
            }

            eventItem.title = title;
            eventItem.description = description;
            eventItem.setGlobalType(isGlobal);
            eventItem.category = category;
            eventItem.street = street;
            eventItem.city = city;
            eventItem.state = state;
            eventItem.zipCode = zipCode;
            eventItem.telephone = telephone;
            eventItem.country = country;

            // A start date that fails to parse is caught here and leaves the item's date as it
            // was.
            try {
                Calendar cal = Calendar.getInstance();
                Date currentDate = customDf.parse(date);
                if (currentDate != null) {
                    cal.setTime(currentDate);
                    eventItem.setDate(cal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or unparsable expiration field throws and is caught here, so no expiration
            // is set.
            try {
                Calendar cal = Calendar.getInstance();
                Date currentExpDate = customDf.parse(expDate);
                if (currentExpDate != null) {
                    cal.setTime(currentExpDate);
                    eventItem.setExpirationDateTime(cal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The request type again follows viewType, not whether eventItem was passed in.
            if (viewType == EventEditCreateFragmentType.CREATE) {
                createEvent();
            } else {
                editEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    // MARK: - Service Methods

    private void getCountries() {
        // Asks the server for the country list; the reply fills the country and state fields
        // through onShowCountries, and any failure goes to onFailure.
        JSONObject countryMessage = CountryMessage.create();
        RequestObject requestObject = new RequestObject(countryMessage, Constants.MsgTypeCountry);
        // getActivity() is used here, while the other requests pass the activity field.
        serviceApiHelperGetCountries = ServiceApiHelper.getInstance(getActivity());
        serviceApiHelperGetCountries.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                onShowCountries(result);
            }

            @Override
            public void onMsgFailure(String errorString) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Sends the changed event with the public flag as a modify request; a reply goes to
     * onEditEvent, and both failure kinds go to onFailure.
     */
    private void editEvent() {
        JSONObject eventCreate = EventModifyMessage.create(eventItem, isPublicEvent);
        RequestObject requestObject = new RequestObject(eventCreate, Constants.MsgTypeEventModify);
        serviceApiHelperEditEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperEditEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
            @Override
            public void onMsgReceive(EventCreateAttendResponse eventCreateAttendResponse) {
                onEditEvent(eventCreateAttendResponse);
            }

            @Override
            public void onMsgFailure(String errorString) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Sends the new event with the public flag as a new-event request; a reply goes to
     * onCreateEvent, and both failure kinds go to onFailure.
     */
    private void createEvent() {
        JSONObject eventMessage = EventMessage.create(eventItem, isPublicEvent);
        RequestObject requestObject = new RequestObject(eventMessage, Constants.MsgTypeNewEvent);
        serviceApiHelperCreateEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperCreateEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>() {
            @Override
            public void onMsgReceive(EventCreateAttendResponse eventCreateAttendResponse) {
                onCreateEvent(eventCreateAttendResponse);
            }

            @Override
            public void onMsgFailure(String errorString) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Passes the reply to the listener, tells local receivers that content changed, then leaves
     * the screen.
     */
    private void onCreateEvent(EventCreateAttendResponse eventCreateAttendResponse) {
        if (listener != null) {
            listener.onEvent(eventCreateAttendResponse, EventEditCreateFragmentType.CREATE);
        }

        // sent the msg content changed event to reload the list view
        Intent intent = new Intent("MSG_CONTENT_CHANGED");

        // Broadcast intent
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        onBack();
    }

    /**
     * Unlike creation, an edit sends no content-changed broadcast before leaving.
     */
    private void onEditEvent(EventCreateAttendResponse eventCreateAttendResponse) {
        if (listener != null) {
            listener.onEvent(eventCreateAttendResponse, EventEditCreateFragmentType.EDIT);
        }

        onBack();
    }

    /**
     * Expects a "Country" object and a "Default" string; if either is missing the exception is
     * caught, countryNames stays null and the country and state pickers stay inactive.
     */
    private void onShowCountries(JSONObject result) {
        try {
            countries =  result.getJSONObject("Country");
            defaultCountryAbbr = result.getString("Default");
            setCountryAndStateData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the generic error dialog when the app is visible, and otherwise only sets the
     * inherited pendingPop flag.
     */
    private void onFailure() {
        try {
            if(NmApplication.isActivityVisible()) {
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error dialog; both the OK button and dismissal lead to onBack.
     */
    private void onError() {
        Lib.ShowAlertDialog(activity,
                null,
                LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The dialog is taken from the button's tag, and cancelling it closes it
                        // before onBack runs.
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                        onBack();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onBack();
                    }
                });
    }

    // ***** NAVIGATION BACK ****

    private void onBack() {
        // The fragment is removed only when FragmentUtil.amITop reports it on top, so calls made
        // while another screen is above it remove nothing.
        if(FragmentUtil.amITop(activity, this))
            FragmentUtil.remove(getActivity());
    }

    /**
     * With unsaved input, asks whether to save first; without it, the screen is removed directly.
     */
    private void onBackSelected() {
        if (hasEventChanged()) {
            Lib.ShowAlertDialog(activity,
                    null,
                    LocStringUtil.getString(activity, R.string.SAVE_CHANGES_MSG),
                    LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // Yes starts a save and closes the dialog; if validation fails, the
                            // form stays open with the error dialog.
                            sendEvent();
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    },
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // No discards the input and removes the screen when it is on top.
                            if(FragmentUtil.amITop(activity, EventEditCreateFragment.this))
                                FragmentUtil.remove(getActivity());

                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    });
        } else {
            if(FragmentUtil.amITop(activity, this))
                FragmentUtil.remove(activity);
        }
    }
}
