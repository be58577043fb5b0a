/*
 * Shows one event taken from the fragment arguments and lets the user act on it: attend or cancel
 * attendance, edit it as owner, open a map, post, copy, or invite someone. onCreateView reads the
 * arguments, and initView finds and brands the views before calling setDataToViews. setDataToViews
 * fills the texts, sets visibility from ownership and the per-event flags, and wires the click
 * handlers. It runs again after every edit or server reply, so it is the single redraw path.
 * Attend and invite requests go through ServiceApiHelper instances kept in fields, and their
 * replies land in onAttendToEvent, onInviteToEvent or onFailure, which update eventItem and notify
 * the listener.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.IntentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomToastCopy;
import com.pridalor.nm.view.events.listener.EventDetailsListener;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.send.listener.SendViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ExtFragment, which supplies parentView, onReady, pendingPop and the onBackPressed and
 * updateBranding hooks overridden here.
 */
public class EventDetailsFragment extends ExtFragment
{

    /**
     * Category names from the arguments. This fragment never reads them itself; it only hands them
     * back, as an array, to the edit screen in modifyEvent.
     */
    private List<String> eventCategoriesNonRestricted = new ArrayList<>();

    /**
     * Per-category flags kept alongside eventCategoriesNonRestricted. They arrive as a primitive
     * boolean array, are boxed into this list in onCreateView, and are unboxed again in
     * modifyEvent.
     */
    private List<Boolean> eventCategoriesNonRestrictedHideRows = new ArrayList<>();

    /**
     * Calendar from the arguments, likewise only forwarded to the edit screen.
     */
    private Calendar selectedDate = null;

    /**
     * Copied into the invite template JSON under showProspectConsent. It stays false when the
     * argument is missing.
     */
    private boolean showProspectConsent = false;

    /**
     * Receives onEventUpdated after each redraw caused by an edit or a server reply. It may be
     * null, so every call site checks it first.
     */
    private EventDetailsListener listener;

    private View btnBack;

    private View btnAttend;
    private TextView eventAttendText;

    private View showMapBtn;
    private View btnEdit;

    private View inviteesBtn;

    private View rlPost;

    private View rlCopy;

    private View rlShare;

    private TextView tvEdit;



    private TextView tvMonthDateDetailEvents;

    private TextView tvDayDateDetailEvents;

    private TextView tvDaywHours;

    private TextView tvStreetEvent;

    private TextView tvCityStateCodezip;

    private View ivLocationDetailEvents;


    private FragmentActivity activity;

    private TextView tvEventTitle;
    private TextView tvEventCategory;
    private TextView tvEventDescription;

    private TextView tvDescriptionLbl;

    private View parentExpDate;

    private TextView tvExpDateLbl;

    private TextView tvExpDate;

    private TextView tvEventGlobal;
    private TextView tvEventCreatedBy;
    private TextView tvEventTelephone;
    private TextView tvEventInvitations;
    private TextView tvEventAttendees;

    private View parentInvitations;

    private View parentEventAttendees;

    public String titleStr;

    /**
     * Tag values stored on btnAttend by setDataToViews and compared in its click handler: 3 means
     * the button attends, 4 means it cancels. Both the tag and these fields box to Integer, so
     * equals compares values, and the two numbers must stay different.
     */
    private int attendBtnTag = 3;

    private int cancelAttendBtnTag = 4;

    /**
     * Event id sent by attendToEvent and placed in the invite template. It is copied from
     * eventItem each time setDataToViews runs and stays -1 before the first draw.
     */
    private int currentEditEventId = -1;

    /**
     * The event on screen. onEditEvent replaces it, while onAttendToEvent and onInviteToEvent
     * change fields in place before redrawing.
     */
    private EventItem eventItem;

    /**
     * Formats the owner's expiration date. onCreateView builds it month-first for English and
     * day-first otherwise, so month 3, day 5 at 14:30 prints 03-05-yyyy 14:30 in English and
     * 05-03-yyyy 14:30 elsewhere.
     */
    private SimpleDateFormat customDf;
    /**
     * Forwarded unchanged to the edit screen. Bundle.getInt returns 0 for a missing key, so -1
     * survives only when the fragment has no arguments at all.
     */
    private int publicEvent = -1;

    /**
     * Kept so onDestroyView can stop an attend request that is still pending.
     */
    private ServiceApiHelper serviceApiHelperAttendEvent;

    /**
     * Kept so onDestroyView can stop an invitation request that is still pending.
     */
    private ServiceApiHelper serviceApiHelperInviteToEvent;

    /**
     * Held in a field so the start and cancel buttons inside the share-to-app sheet can dismiss
     * the sheet that contains them.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentView must exist before onReady and initView, because both look up child views in
        // it.
        parentView = inflater.inflate(R.layout.fragment_event_details, container, false);

        onReady();

        // The pattern is chosen once per view creation from the language at that moment, so a
        // later language change takes effect only when the view is recreated.
        if (Lib.isLanguageEN())
            customDf = new SimpleDateFormat("MM-dd-yyyy HH:mm", Lib.getLocale());
        else
            customDf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Lib.getLocale());

        // GET PARAMETERS
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults. setDataToViews dereferences eventItem,
        // so the arguments must carry an EventItem.
        if (arguments != null)
        {
            eventItem = (EventItem) arguments.getSerializable("EventItem");
            // Arrays.asList wraps the array in a fixed-size list. It is only read afterwards,
            // through toArray in modifyEvent.
            eventCategoriesNonRestricted = Arrays.asList(arguments.getStringArray("EventCategoriesNonRestricted"));
            eventCategoriesNonRestrictedHideRows = Lib.convertbooleanArraytoBooleanArray(arguments.getBooleanArray("EventCategoriesNonRestrictedHideRows"));
            selectedDate = (Calendar)arguments.getSerializable("SelectedDate");
            showProspectConsent = arguments.getBoolean("showProspectConsent", false);
            publicEvent = arguments.getInt("publicEvent");
        }

        // Uses the activity stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        titleStr = LocStringUtil.getString(activity, R.string.EVENTS2_TAG);

        // This must follow the argument reading, because initView ends in setDataToViews, which
        // reads eventItem and the other fields set above.
        initView();

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Only a FragmentActivity host is stored; any other context leaves activity null.
        if(context instanceof FragmentActivity)
        {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Pending requests are stopped first so their callbacks do not redraw views that are
        // cleared just below.
        if(serviceApiHelperAttendEvent != null)
        {
            serviceApiHelperAttendEvent.stopCall();
        }
        if(serviceApiHelperInviteToEvent != null)
        {
            serviceApiHelperInviteToEvent.stopCall();
        }

        // Every view and data reference is dropped so the fragment keeps nothing from the old view
        // hierarchy. The next onCreateView rebuilds all of them from the arguments.
        eventCategoriesNonRestricted = null;
        eventCategoriesNonRestrictedHideRows = null;
        selectedDate = null;

        tvEventTitle = null;
        tvEventCategory = null;
        tvEventDescription = null;
        tvDescriptionLbl = null;
        parentExpDate = null;
        tvExpDateLbl = null;
        tvExpDate = null;
        tvEventGlobal = null;
        tvEventCreatedBy = null;
        tvEventTelephone = null;
        tvEventInvitations = null;
        tvEventAttendees = null;
        tvCityStateCodezip = null;
        tvStreetEvent = null;
        ivLocationDetailEvents = null;

        tvEdit = null;

        inviteesBtn = null;
        rlCopy = null;
        rlShare = null;
        rlPost = null;
        btnAttend = null;
        eventAttendText = null;
        btnBack = null;
        parentInvitations  = null;
        parentEventAttendees = null;
        btnEdit = null;
        showMapBtn = null;

        eventItem = null;
        customDf = null;
        activity = null;
        listener = null;
        serviceApiHelperAttendEvent = null;
        serviceApiHelperInviteToEvent = null;
        bottomSheetDialog = null;
        parentView = null;

        tvMonthDateDetailEvents = null;
        tvDayDateDetailEvents = null;
        tvDaywHours = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        int uiMode = getResources().getConfiguration().uiMode;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed()
    {
        // The system back press takes the same top-of-stack check as the toolbar back button.
        onBack();
    }

    public void setListener(EventDetailsListener listener)
    {
        this.listener = listener;
    }

    // INITIALIZE ALL VIEW ON THE FRAGMENT INFLATER
    private void initView()
    {
        // Views are looked up once and stored in fields for setDataToViews and onDestroyView. The
        // local ones are needed only for the branding tints below.
        View toolbar = parentView.findViewById(R.id.toolbar);
        View flNavigationToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);

        // MENU / BACK
        ImageView ivBackIcon = parentView.findViewById(R.id.iv_back_icon);

        ImageView ivInviteButton = parentView.findViewById(R.id.eventInviteButtonIV);



        ImageView ivPost = parentView.findViewById(R.id.iv_post);
        ImageView ivCopy = parentView.findViewById(R.id.iv_copy);

        this.rlShare = parentView.findViewById(R.id.rl_share);
        this.rlPost = parentView.findViewById(R.id.rl_post);
        this.rlCopy = parentView.findViewById(R.id.rl_copy);


        tvEdit = parentView.findViewById(R.id.tv_label);

        this.inviteesBtn = parentView.findViewById(R.id.eventInviteButtonB);

        tvMonthDateDetailEvents = parentView.findViewById(R.id.tv_month_date_detail_events);
        tvDayDateDetailEvents = parentView.findViewById(R.id.tv_day_date_detail_events);
        tvDaywHours = parentView.findViewById(R.id.tv_dayw_hours);

        btnAttend = parentView.findViewById(R.id.eventAttendButtonB);
        eventAttendText = parentView.findViewById(R.id.eventAttendButtonTV);

        showMapBtn = parentView.findViewById(R.id.eventViewMapRL);

        tvStreetEvent = parentView.findViewById(R.id.tv_street_event);
        tvCityStateCodezip = parentView.findViewById(R.id.tv_city_state_codezip);

        // VIEW
        btnBack = parentView.findViewById(R.id.view_back);

        // TEXT VIEW
        tvEventTitle = parentView.findViewById(R.id.titleTEId);
        tvEventDescription = parentView.findViewById(R.id.descTEId);
        tvEventGlobal = parentView.findViewById(R.id.eventGlobalTV);
        tvEventCreatedBy = parentView.findViewById(R.id.createdByTEId);
        tvEventTelephone = parentView.findViewById(R.id.telephoneTEId);
        tvEventInvitations = parentView.findViewById(R.id.inviteesTEId);
        tvEventAttendees = parentView.findViewById(R.id.attendeesTEId);

        // OTHER
        btnEdit = parentView.findViewById(R.id.view_action);
        parentInvitations = parentView.findViewById(R.id.inviteesTRId);
        parentEventAttendees = parentView.findViewById(R.id.attendeesTRId);

        tvEventCategory = parentView.findViewById(R.id.categorySId);

        tvDescriptionLbl = parentView.findViewById(R.id.tv_description);

        parentExpDate = parentView.findViewById(R.id.parent_exp_date);

        tvExpDateLbl = parentView.findViewById(R.id.tv_exp_date);

        tvExpDate = parentView.findViewById(R.id.expDateTEId);

        ivLocationDetailEvents = parentView.findViewById(R.id.iv_location_detail_events);

        // SET BRANDING
        ImageViewCompat.setImageTintList(ivBackIcon, ColorStateList.valueOf(Branding.appNavigationFontColor));

        ImageViewCompat.setImageTintList(ivInviteButton, ColorStateList.valueOf(Branding.clientColor));

        ImageViewCompat.setImageTintList(ivPost, ColorStateList.valueOf(Branding.clientColor));

        ImageViewCompat.setImageTintList(ivCopy, ColorStateList.valueOf(Branding.clientColor));

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);

        flNavigationToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        // LABELS TRANSLATE
        TextView tvBack = parentView.findViewById(R.id.tv_back);
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        // ACTIONS
        btnBack.setVisibility(View.VISIBLE);

        // Called last, after every field it touches has been looked up.
        setDataToViews();
    }

    // SET ALL INFO OF EVENT ON SCREEN
    private void setDataToViews()
    {
        // "EEE" gives the short weekday, "MMMM" the full month name and "h:mm a" a 12-hour time
        // with a marker, all in the app locale. In English, 14:05 on a Tuesday makes tvDaywHours
        // read "Tue, 2:05 PM".
        SimpleDateFormat day = new SimpleDateFormat("EEE", Lib.getLocale());
        SimpleDateFormat month = new SimpleDateFormat("MMMM", Lib.getLocale());
        SimpleDateFormat hour = new SimpleDateFormat("h:mm a", Lib.getLocale());

        // Refreshing the id on every draw means that after an edit, later attend and invite
        // requests use the new item's id.
        currentEditEventId = eventItem.eventId;

        tvEdit.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        // The expiration row starts hidden on each redraw and reappears only for an owner whose
        // event has an expiration date.
        parentExpDate.setVisibility(View.GONE);

        tvEventTitle.setText(eventItem.title);
        tvEventTitle.setTextColor(Branding.clientColor);

        String monthDetailEvent = month.format(eventItem.getDate().getTime());
        String dayDatailEvent = day.format(eventItem.getDate().getTime());
        // The day of month is read straight from the Calendar, so it has no leading zero: the 5th
        // shows as "5".
        String dateDetailEvent = String.valueOf(eventItem.getDate().get(Calendar.DAY_OF_MONTH));
        String hoursDetailEvent = hour.format(eventItem.getDate().getTime());

        tvMonthDateDetailEvents.setText(monthDetailEvent);
        tvDayDateDetailEvents.setText(dateDetailEvent);
        tvDayDateDetailEvents.setBackground(null);
        tvDayDateDetailEvents.setPadding(0, 0, 0, 0);
        tvDaywHours.setText(dayDatailEvent + ", " + hoursDetailEvent);


        tvDescriptionLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_DESC_LBL));

        tvEventDescription.setText(eventItem.description);

        // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the
        // description into links. They become tappable only once the movement method is set at the
        // end of this method.
        Linkify.addLinks(tvEventDescription, Linkify.ALL);
        tvEventCategory.setText(eventItem.category);

        View eventGlobalLl = parentView.findViewById(R.id.eventGlobalLL);
        // The global row shows only when getGlobalInt is exactly 1; null or any other value hides
        // it. The null test comes first because the comparison unboxes the Integer.
        if (eventItem.getGlobalInt() != null && eventItem.getGlobalInt() == 1)
        {
            eventGlobalLl.setVisibility(View.VISIBLE);
            tvEventGlobal.setText(eventItem.getGlobalType().toString(activity));
        }
        else
            eventGlobalLl.setVisibility(View.GONE);

        tvEventCreatedBy.setText(String.format("%s %s", eventItem.createdByFirstName, eventItem.createdByLastName));
        tvEventTelephone.setText(eventItem.telephone);

        Linkify.addLinks(tvEventTelephone, Linkify.PHONE_NUMBERS);

        // The location block needs both city and country. Missing either hides the map button,
        // removes its click handler and hides the pin icon.
        if(eventItem.city == null || eventItem.city.isEmpty() || eventItem.country == null || eventItem.country.isEmpty())
        {
            showMapBtn.setVisibility(View.GONE);
            showMapBtn.setOnClickListener(null);
            ivLocationDetailEvents.setVisibility(View.GONE);
        }
        else
        {
            // The pin starts hidden here and is shown again only when usable coordinates are found
            // below.
            ivLocationDetailEvents.setVisibility(View.GONE);
            if(eventItem.street == null || eventItem.street.isEmpty())
            {
                tvStreetEvent.setVisibility(View.GONE);
                tvStreetEvent.setText("");
            }
            else
            {
                tvStreetEvent.setText(eventItem.street);
                tvStreetEvent.setVisibility(View.VISIBLE);
            }
            // The format "%s, %s %s, %s" joins city, state, zip and country, so C, S, Z and K
            // become "C, S Z, K".
            tvCityStateCodezip.setText(String.format("%s, %s %s, %s", eventItem.city, eventItem.state, eventItem.zipCode, eventItem.country));

            // A latitude or longitude of exactly 0 counts as no coordinates. In that case the map
            // stays unavailable even though the address text is shown.
            if(eventItem.getLocation() != null && eventItem.getLocation().getLatitude() !=0 && eventItem.getLocation().getLongitude() !=0)
            {
                ivLocationDetailEvents.setVisibility(View.VISIBLE);
                this.showMapBtn.setVisibility(View.VISIBLE);
                this.showMapBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showMap();
                    }
                });
            }
        }

        // SHARE ACTIONS
        int cntActions = 0;
        // All four share views start hidden on each redraw. cntActions then counts the actions
        // that are allowed, and the invite panel appears only if the count is above zero. For
        // example, post off with copy and share on gives 2 and shows the panel; all three off
        // gives 0 and leaves it hidden.
        inviteesBtn.setVisibility(View.GONE);
        rlPost.setVisibility(View.GONE);
        rlCopy.setVisibility(View.GONE);
        rlShare.setVisibility(View.GONE);

        //EVENT POST
        if(eventItem.getPostDisabled() != 1 && ((eventItem.getPostMessage() != null && !eventItem.getPostMessage().isEmpty()) || (eventItem.getPostText() != null && !eventItem.getPostText().isEmpty()) || (eventItem.getPostUrl() != null && !eventItem.getPostUrl().isEmpty())))
        {
            // Post needs its flag to be other than 1 and at least one non-empty value among
            // message, text and url. Copy and share need only their own flag to be other than 1.
            cntActions++;
            rlPost.setVisibility(View.VISIBLE);
        }
        if(eventItem.getCopyDisabled() != 1)
        {
            cntActions++;
            rlCopy.setVisibility(View.VISIBLE);
        }
        if(eventItem.getShareDisabled() != 1)
        {
            cntActions++;
            rlShare.setVisibility(View.VISIBLE);
        }
        if(cntActions != 0)
        {
            inviteesBtn.setVisibility(View.VISIBLE);
        }

        // Share opens the send screen through the no-argument inviteToEvent.
        this.rlShare.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                inviteToEvent();
            }
        });

        // Post and copy read the eventItem field when tapped, so they use whatever item the latest
        // redraw stored.
        this.rlPost.setOnClickListener(v -> {callPost(eventItem);});

        this.rlCopy.setOnClickListener(v->{
            Lib.copyTextToClipboard(activity, eventItem.getCopy());
            CustomToastCopy.show(activity);
        });


        // The handler branches on the tag set further down, so after each redraw the same button
        // switches between attending and cancelling.
        this.btnAttend.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                // ATTEND
                if(v.getTag().equals(attendBtnTag)) attendEvent();
                    // CANCEL ATTEND
                else if(v.getTag().equals(cancelAttendBtnTag)) cancelAttendEvent();
            }
        });

        this.btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modifyEvent();
            }
        });

        this.btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });

        // OWNER
        if(eventItem.isOwner())
        {
            // Owners see the invitee and attendee counts, the edit button and the optional
            // expiration date, but never the attend button.
            parentInvitations.setVisibility(View.VISIBLE);
            parentEventAttendees.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnAttend.setVisibility(View.GONE);

            tvEventInvitations.setText(String.valueOf(eventItem.numberOfInvitees));
            tvEventAttendees.setText(String.valueOf(eventItem.numberOfAttendees));

            if(eventItem.getExpirationDateTime() != null)
            {
                // The expiration date is formatted with customDf and then lowercased.
                String expDate = customDf.format(eventItem.getExpirationDateTime().getTime()).toLowerCase();

                tvExpDateLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_EXPIRATION_DATE_LBL2_TAG));

                tvExpDate.setText(expDate);

                parentExpDate.setVisibility(View.VISIBLE);
            }
        }
        // NOT OWNER
        else
        {
            parentInvitations.setVisibility(View.GONE);
            parentEventAttendees.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);

            // The attend button is hidden when getAttendDisabled is 1. Its label and tag follow
            // getAttendingInt: 1 means the user already attends, so the button offers to cancel.
            if(eventItem.getAttendDisabled() == 1) btnAttend.setVisibility(View.GONE);
            else btnAttend.setVisibility(View.VISIBLE);

            if(eventItem.getAttendingInt() == 1)
            {
                eventAttendText.setText(LocStringUtil.getString(activity, R.string.CANCEL_ATTEND_LBL_TAG));
                btnAttend.setTag(cancelAttendBtnTag);
            }
            else
            {
                eventAttendText.setText(LocStringUtil.getString(activity, R.string.ATTEND_LBL_TAG));
                btnAttend.setTag(attendBtnTag);
            }
        }

        // When attend and invite are both visible, the invite panel gets a 50 dp left margin,
        // converted to pixels for the screen density.
        if(btnAttend.getVisibility() == View.VISIBLE && inviteesBtn.getVisibility() == View.VISIBLE)
        {
            ViewGroup.MarginLayoutParams p3 = (ViewGroup.MarginLayoutParams) inviteesBtn.getLayoutParams();
            p3.leftMargin = Lib.converDpToPixel(activity, 50);
        }

        // SET TEXTS
        TextView tvInviteText = parentView.findViewById(R.id.eventInviteButtonTV);
        // Static labels are localized through LocStringUtil on every redraw.
        tvInviteText.setText(LocStringUtil.getString(activity, R.string.INVITE_LBL_TAG));

        TextView tvEventCategoryLbl = parentView.findViewById(R.id.tv_event_category);
        tvEventCategoryLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG));

        TextView tvEventGlobalLbl = parentView.findViewById(R.id.tv_event_global);
        tvEventGlobalLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_GLOBAL_LBL_TAG));

        TextView tvEventCreatedByLbl = parentView.findViewById(R.id.tv_event_created_by);
        tvEventCreatedByLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_CREATED_BY_LBL_TAG));

        TextView tvEventTelephoneLbl = parentView.findViewById(R.id.tv_event_telephone);
        tvEventTelephoneLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));

        TextView tvNumInviteesLbl = parentView.findViewById(R.id.tv_event_num_invitees);
        tvNumInviteesLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_NUM_INVITEES_LBL_TAG));

        TextView tvNumAttendeesLbl = parentView.findViewById(R.id.tv_num_attendees);
        tvNumAttendeesLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_NUM_ATTENDEES_LBL_TAG));

        // The movement method is set last so the links Linkify added to the description respond to
        // taps.
        tvEventDescription.setLinksClickable(true);
        tvEventDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showMap()
    {
        try
        {
            // Opens a map screen at the event's coordinates. Any failure, such as a missing
            // location, is only printed.
            MapViewFragment fragment = MapViewFragment.newInstance(eventItem.getLocation().getLatitude(),eventItem.getLocation().getLongitude());

            FragmentUtil.add(activity, fragment, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // GO BACK TO PREVIOUS SCREEN
    private void onBack()
    {
        // The fragment is removed only when it is the top fragment; otherwise the back action does
        // nothing.
        if(FragmentUtil.amITop(activity, this)) FragmentUtil.remove(activity);
    }

    // MODIFY EXISTING EVENT
    private void modifyEvent()
    {
        // Opens the edit screen with this event and redraws this screen from the edited item it
        // returns.
        EventEditCreateFragment dialog = new EventEditCreateFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("EventItem", eventItem);
        // The keys and types match those read in onCreateView, so the edit screen receives the
        // same categories, flags, date and publicEvent that this fragment was opened with.
        bundle.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[]{}));
        bundle.putInt("publicEvent",publicEvent );
        bundle.putBooleanArray("EventCategoriesNonRestrictedHideRows", Lib.convertBooleanArraytobooleanArray(eventCategoriesNonRestrictedHideRows));
        bundle.putSerializable("SelectedDate", selectedDate);

        dialog.setArguments(bundle);

        dialog.setListener((event, crudAction) ->
        {
            // A reply without an event changes nothing. Otherwise any non-empty text is shown in
            // an alert, and then onEditEvent redraws and notifies the listener.
            EventItem eventItem = event.getEvent();

            if(eventItem != null)
            {
                String theText = event.getText();
                // TEXT TO ALERT
                if(theText != null && !theText.isEmpty()) Lib.ShowSimpleAlertDialog(activity, theText);

                // REDRAW
                onEditEvent(eventItem);
            }
        });

        FragmentUtil.add(activity, dialog, true);
    }

    // START THE PROCESS TO INVITE TO EVENT
    public void inviteToEvent()
    {
        // The template names the event, the EVENT send-view type value and the consent flag. A
        // JSONException from put is only printed, and the send screen still opens.
        JSONObject jsonObjectTemp = new JSONObject();
        try
        {
            jsonObjectTemp.put("memberTemplateEventId", currentEditEventId);
            jsonObjectTemp.put("memberTemplateViewType", Types.SendView.EVENT.getValue());
            jsonObjectTemp.put("showProspectConsent", showProspectConsent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The two view names handed to showSendView for this invite flow.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("prospect_entry_view");
        arrayList.add("prospect_confirmation_view");

        Lib.showSendView(activity, LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), arrayList, jsonObjectTemp, true, false, false, new SendViewListener()
        {

            @Override
            public void onSendReady( HashMap<String, Object> sendHashMap, Fragment fragment)
            {
                // The send screen is removed only if it is still on top; then the values it
                // collected are unpacked.
                if (FragmentUtil.amITop(activity, fragment))
                    FragmentUtil.remove(activity);

                // Defaults mark missing entries: -1 for the ids and methods, "-1" for the member
                // id, and null for the rest. Each default is replaced only when its key is
                // present, and telephoneId additionally needs a non-null value.
                int eventId = -1;
                Calendar sendSchedule = null;
                int sendSendTypeInt = -1;
                int sendSendTypeAppInt = -1;
                InvitationItem invitationItem = null;
                String prosId = "-1";
                String emailId = null;
                String telephoneId = null;
                if(sendHashMap != null)
                {
                    if (sendHashMap.containsKey("eventId"))
                        eventId = Integer.parseInt((String)sendHashMap.get("eventId"));

                    if (sendHashMap.containsKey("reminderScheduleDateTime"))
                        sendSchedule = (Calendar)sendHashMap.get("reminderScheduleDateTime");

                    if (sendHashMap.containsKey("method"))
                        sendSendTypeInt = (int)sendHashMap.get("method");

                    if (sendHashMap.containsKey("methodApp"))
                        sendSendTypeAppInt = (int)sendHashMap.get("methodApp");

                    if (sendHashMap.containsKey("invitationItem"))
                        invitationItem = (InvitationItem) sendHashMap.get("invitationItem");

                    if (sendHashMap.containsKey("memberId"))
                        prosId = (String) sendHashMap.get("memberId");

                    if (sendHashMap.containsKey("emailId"))
                        emailId = (String) sendHashMap.get("emailId");

                    if (sendHashMap.containsKey("telephoneId") && sendHashMap.get("telephoneId") != null)
                        telephoneId = (String) sendHashMap.get("telephoneId");
                }

                // Passes everything to the private overload, which builds and sends the request.
                inviteToEvent(eventId, invitationItem, prosId, sendSchedule, sendSendTypeInt, sendSendTypeAppInt, emailId, telephoneId);
            }
        });
    }

    // ATTEND TO EVENT
    private void attendEvent()
    {
        // Both answers attend. Yes asks for a reminder (second argument true) and No attends
        // without one. Each handler then closes the dialog, which it takes from the clicked
        // button's tag.
        Lib.ShowAlertDialog(activity,
                            null,
                            LocStringUtil.getString(activity, R.string.EVENT_ATTEND_MSG_TAG),
                            LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
        new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                EventDetailsFragment.this.attendToEvent(true, true);

                Dialog alert = (Dialog) v.getTag();
                alert.cancel();
            }
        },
        new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                EventDetailsFragment.this.attendToEvent(true, false);

                Dialog alert = (Dialog) v.getTag();
                alert.cancel();
            }
        });
    }

    // CANCEL ATTEND EVENT
    private void cancelAttendEvent()
    {
        // Only Yes acts, sending attend false with no reminder. The null second handler leaves the
        // No button to the dialog helper.
        Lib.ShowAlertDialog(activity,
                            null,
                            LocStringUtil.getString(activity, R.string.EVENT_CANCEL_MSG_TAG),
                            LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                            LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
        new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                EventDetailsFragment.this.attendToEvent(false, false);

                Dialog alert = (Dialog) v.getTag();
                alert.cancel();
            }
        },
        null);
    }

    // SEND THE INVITATION REQUEST
    private void inviteToEvent(int eventId, InvitationItem invitationItem, String prosId, Calendar sendSchedule, int sendTypeInt, int sendTypeAppInt, String emailId, String telephoneId)
    {
        // The progress indicator shown here is removed in onInviteToEvent once the counts are
        // updated, or in onFailure.
        Lib.ShowProgress(activity);

        JSONObject eventInviteMessage = EventInviteMessage.create(eventId, invitationItem, prosId, sendSchedule, sendTypeInt, sendTypeAppInt, emailId, telephoneId);

        RequestObject requestObject = new RequestObject(eventInviteMessage, Constants.MsgTypeEventInvite);

        // The helper is stored in a field before enqueue so onDestroyView can stop this call.
        serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(activity);

        // Server-side errors and HTTP failures both end in the same onFailure.
        serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>()
        {
            @Override
            public void onMsgReceive(JSONObject jsonObject)
            {
                EventDetailsFragment.this.onInviteToEvent(jsonObject);
            }

            @Override
            public void onMsgFailure(String errorMsg)
            {
                EventDetailsFragment.this.onFailure();
            }

            @Override
            public void onHttpFailure()
            {
                EventDetailsFragment.this.onFailure();
            }
        });
    }

    /**
     * Sends attend or cancel for currentEditEventId together with the reminder choice. Unlike the
     * invite request it shows no progress indicator, although onFailure still calls
     * RemoveProgress.
     */
    public void attendToEvent(boolean isToAttend, boolean reminder)
    {
        JSONObject eventAttendMessage = EventAttendMessage.create(currentEditEventId, isToAttend, reminder);

        RequestObject requestObject = new RequestObject(eventAttendMessage, Constants.MsgTypeEventAttend);

        // Stored in a field so onDestroyView can stop the call.
        serviceApiHelperAttendEvent =  ServiceApiHelper.getInstance(activity);

        serviceApiHelperAttendEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>()
        {
            @Override
            public void onMsgReceive(EventCreateAttendResponse eventAttendResponse)
            {
                EventDetailsFragment.this.onAttendToEvent(eventAttendResponse);
            }

            @Override
            public void onMsgFailure(String errorMsg)
            {
                EventDetailsFragment.this.onFailure();
            }

            @Override
            public void onHttpFailure()
            {
                EventDetailsFragment.this.onFailure();
            }
        });
    }

    // REDRAW WINDOW WITH NEW INFO
    private void onEditEvent(EventItem eventItem)
    {
        // The edited item replaces the shown one, so later clicks and currentEditEventId use it
        // after the redraw.
        this.eventItem = eventItem;

        setDataToViews();

        if(listener != null) listener.onEventUpdated(eventItem);
    }

    // UPDATES - ATTEND TO EVENT
    private void onAttendToEvent(EventCreateAttendResponse eventCreateAttendResponse)
    {
        // Any exception, such as a response without an event, aborts the update and is only
        // printed.
        try
        {
            String alertMsg = eventCreateAttendResponse.getText();
            EventItem respEventItem = eventCreateAttendResponse.getEvent();


            if(this.eventItem != null)
            {
                // Only the reminder and attending state are copied, and the attending flag comes
                // from the response event's action value. The redraw below then flips the attend
                // button's label and tag to match.
                eventItem.setReminderInt(respEventItem.getReminderInt());

                eventItem.setAttendingInt(respEventItem.getAction());

            }
            setDataToViews();



            // The server's text, when present, is shown with a single OK button before the
            // listener is told.
            if(alertMsg != null)
               Lib.ShowSimpleAlertDialog(activity, null, alertMsg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

            if(listener != null)
            {

                listener.onEventUpdated(eventItem);

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    // STARTS NEW SHARE WINDOW DEPENDING OF THE METHOD CHOOSE (SMS, EMAIL, OTHER APP)
    private void onInviteToEvent(JSONObject jsonObject)
    {
        // Locals start empty or null. sms holds the top-level Text, which decides the plain alert
        // near the end.
        String sms = null;
        String emailAddress = "";
        String emailSubject = "";
        String emailText = "";
        JSONArray jsonArraySms = null;
        String smsFirstTimeMsg = "";
        String smsText = "";
        String smsPhoneNumbers = "";
        String onFinishedAction = null;

        try
        {
            // A local broadcast named MSG_CONTENT_CHANGED goes out before anything is parsed.
            Intent i = new Intent("MSG_CONTENT_CHANGED");
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(i);

            if(jsonObject.has("Text"))
                sms = jsonObject.getString("Text");

            // An empty OnFinishedAction counts as absent. This decides both whether the final
            // alert is shown and whether navigation follows.
            if(jsonObject.has("OnFinishedAction") && jsonObject.getString("OnFinishedAction").length() > 0)
                onFinishedAction = jsonObject.getString("OnFinishedAction");


            // EVENT
            if(jsonObject.has("Event") && eventItem != null)
            {
                // Counts missing from the reply are set to -1 instead of being kept. The screen
                // then redraws and the listener is told.
                JSONObject eventObjectJ = jsonObject.getJSONObject("Event");

                eventItem.numberOfInvitees = -1;
                if(eventObjectJ.has("NumberOfInvitees"))
                    eventItem.numberOfInvitees = eventObjectJ.getInt("NumberOfInvitees");

                eventItem.numberOfAttendees = -1;
                if(eventObjectJ.has("NumberOfAttendees"))
                    eventItem.numberOfAttendees = eventObjectJ.getInt("NumberOfAttendees");

                // REDRAW VIEWS WITH NEW INFO
                setDataToViews();

                if(listener != null) listener.onEventUpdated(eventItem);
            }

            // On the normal path, progress is removed after the redraw and before any share dialog
            // opens.
            Lib.RemoveProgress();

            // Only one delivery branch runs. Sms takes priority over Email, and the plain alert
            // appears only when neither is present, Text is non-empty and no follow-up action is
            // set.
            if(jsonObject.has("Sms"))
            {
                try
                {
                    // OTHER APP
                    if(jsonObject.has("MethodApp"))
                    {
                        // The other-app branch uses only the first Sms entry and does nothing if
                        // the array is empty.
                        jsonArraySms = jsonObject.getJSONArray("Sms");
                        if(jsonArraySms.length() > 0)
                        {
                            JSONObject jsonObjectTemp = jsonArraySms.getJSONObject(0);
                            String smsTextTemp = jsonObjectTemp.getString("SmsText");
                            // A single trailing '#' is dropped, so "Hello#" becomes "Hello".
                            if(smsTextTemp.charAt(smsTextTemp.length()-1) == '#')
                                smsTextTemp = smsTextTemp.substring(0, smsTextTemp.length()-1);

                            String smsPhoneNumbersTemp = jsonObjectTemp.getString("SmsPhoneNumbers");
                            final String finalSmsTextTemp = smsTextTemp;
                            final String finalSmsPhoneNumbersTemp = smsPhoneNumbersTemp;

                            int methodApp = jsonObject.getInt("MethodApp");

                            // stringTemp, the app name for methodApp, fills the sheet title, the
                            // start button label and the dialog text.
                            String stringTemp = SendFragment.getStringFromSendToMethodTag(activity, methodApp);

                            String txtTitle = String.format(LocStringUtil.getString(activity, R.string.SHARE_TO_LBL_MSG), stringTemp);
                            String startLBl = LocStringUtil.getString(activity, R.string.START_LBL_TAG) + " " + stringTemp;

                            // TEXT FROM DIALOG
                            String txtTemp = LocStringUtil.getString(activity, R.string.SEND_TO_CHAT_DIALOG_MSG);
                            txtTemp = String.format(txtTemp, stringTemp);

                            // TEXT TO COPY TO CLIPBOARD AUTOMATICALLY
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", finalSmsTextTemp);
                            if(clipboard != null)
                            {
                                clipboard.setPrimaryClip(clip);
                            }

                            LayoutInflater layoutInflater = activity.getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.view_send_to_chat, null);
                            TextView txtHalf1 = view.findViewById(R.id.send_to_chat_msg_text);
                            txtHalf1.setText(txtTemp);

                            TextView txtHalf2 = view.findViewById(R.id.send_to_chat_sms_text);
                            txtHalf2.setText(finalSmsTextTemp);

                            Button bSmsToChat = view.findViewById(R.id.send_to_chat_start_btn);
                                ViewCompat.setBackgroundTintList(bSmsToChat, ColorStateList.valueOf(Branding.clientColor));
                            bSmsToChat.setText(startLBl);
                            bSmsToChat.setOnClickListener(new OnOneClickListener()
                            {
                                @Override
                                public void onOneClick(View v)
                                {
                                    try
                                    {
                                        // Start finds the Globals.methodsSequence entry whose
                                        // MethodApp matches and sends through it. With no match
                                        // nothing is sent, but the sheet still closes.
                                        for(final JSONObject jsonObject :  Globals.methodsSequence)
                                        {
                                            if(methodApp == jsonObject.getInt("MethodApp"))
                                            {
                                                IntentUtil.sendMessage(activity, jsonObject, finalSmsTextTemp, finalSmsPhoneNumbersTemp);
                                                break;
                                            }
                                        }

                                        EventDetailsFragment.this.bottomSheetDialog.dismiss();
                                    }
                                    catch(Exception e)
                                    {
                                        // Any error while sending falls back to the generic
                                        // failure handling.
                                        EventDetailsFragment.this.onFailure();
                                    }
                                }
                            });

                            Button bCancelConversation =  view.findViewById(R.id.send_to_chat_cancel_btn);
                            bCancelConversation.setText(LocStringUtil.getString(activity, R.string.CANCEL_SHARING_LBL_TAG));
                            bCancelConversation.setOnClickListener(new OnOneClickListener()
                            {

                                @Override
                                public void onOneClick(View v)
                                {
                                    try
                                    {
                                        EventDetailsFragment.this.bottomSheetDialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The sheet is stored in the field before show(); both buttons read
                            // that field when tapped.
                            bottomSheetDialog = new CustomBottomSheetGenericView(activity, txtTitle, view);
                            bottomSheetDialog.show();
                        }
                    }
                    // SMS
                    else
                    {
                        // The SMS branch also uses only the first Sms entry, together with the
                        // top-level SmsFirstTimeMsg.
                        jsonArraySms = jsonObject.getJSONArray("Sms");
                        smsFirstTimeMsg = jsonObject.getString("SmsFirstTimeMsg");
                        smsText = jsonArraySms.getJSONObject(0).getString("SmsText");
                        smsPhoneNumbers = jsonArraySms.getJSONObject(0).getString("SmsPhoneNumbers");
                        final String finalSmsText = smsText;
                        final String finalSmsPhoneNumbers = smsPhoneNumbers;

                        // The first SMS send asks for confirmation. Yes clears the first-time flag
                        // and sends; No only closes the dialog and sends nothing.
                        if(Globals.firstTimeSendSms)
                        {
                            Lib.ShowAlertDialog(activity,
                                                "",
                                                smsFirstTimeMsg,
                                                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                                                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                            new OnOneClickListener()
                            {
                                @Override
                                public void onOneClick(View v)
                                {
                                    SharedPreferences sharedPrefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                                    Globals.firstTimeSendSms = false;
                                    // apply() writes asynchronously, so Globals is updated
                                    // immediately and in-process checks see the change at once.
                                    editor.apply();

                                    SmsUtil.sendSmsMsg(activity, finalSmsPhoneNumbers, finalSmsText);
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.cancel();
                                }
                            },
                            new OnOneClickListener()
                            {
                                @Override
                                public void onOneClick(View v)
                                {
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.cancel();
                                }
                            });
                        }
                        // SMS
                        else
                            SmsUtil.sendSmsMsg(activity, smsPhoneNumbers, smsText);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(!jsonObject.isNull("Email"))
            {
                // isNull is true for both a missing key and a JSON null, so this branch needs a
                // real Email object. Email fields that are absent keep their empty-string
                // defaults.
                try
                {
                    JSONObject jsonObjectEmail = jsonObject.getJSONObject("Email");

                    // EMAIL SUBJECT
                    if(jsonObjectEmail.has("EmailSubject"))
                        emailSubject = jsonObjectEmail.getString("EmailSubject");

                    // EMAIL ADDRESS
                    if(jsonObjectEmail.has("EmailAddress"))
                        emailAddress = jsonObjectEmail.getString("EmailAddress");

                    // EMAIL TEXT
                    if(jsonObjectEmail.has("EmailText"))
                        emailText = jsonObjectEmail.getString("EmailText");

                    // OTHER APP TEXT
                    int methodApp = jsonObject.getInt("MethodApp");
                    // MethodApp selects the methodsSequence entry. Type "email" opens the email
                    // intent, and any other type passes address, subject and text to IntentUtil.
                    for(JSONObject jsonObject1 : Globals.methodsSequence)
                    {
                        if(methodApp == jsonObject1.getInt("MethodApp"))
                        {
                            if(jsonObject1.getString("Type").equals("email"))
                                Lib.sendEmailIntent(activity, emailAddress, emailSubject, emailText);
                            else
                                IntentUtil.sendMessage(activity, jsonObject1, emailAddress, emailSubject, emailText);

                            break;
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if(sms != null && sms.length() > 0 && onFinishedAction == null)
                Lib.ShowAlertDialog(activity,
                                    "",
                                    sms,
                                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                new View.OnClickListener()
                {
                    // OK only closes the dialog, which is again taken from the button's tag.
                    @Override
                    public void onClick(View view)
                    {
                        Dialog dialog = (Dialog) view.getTag();
                        dialog.cancel();
                    }
                });
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // The return skips the follow-up action whenever anything above throws.
            return;
        }

        try
        {
            // With a follow-up action, the host is cast to StartupActivity, which returns home and
            // then runs the action. A different host makes the cast throw, and the exception is
            // caught below.
            if(onFinishedAction != null)
            {
                StartupActivity startupActivity = (StartupActivity) activity;
                startupActivity.goHome();
                startupActivity.goToAction(onFinishedAction, null, null, null, null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // ERROR
    private void onFailure()
    {
        try
        {
            // Progress is removed in every case. The error alert shows only while an activity is
            // visible; otherwise pendingPop is set for ExtFragment to act on.
            Lib.RemoveProgress();

            // CHECK WHEN APP ARE ON FOREGROUND
            if(NmApplication.isActivityVisible())
                Lib.ShowErrorAlertDialog(activity, null, false);
            else
                pendingPop = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    private void callPost(EventItem item)
    {
        try
        {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");

            // Nothing launches unless text or url is non-null. EXTRA_TEXT holds the url, preceded
            // by the message and a newline when the message is non-empty. For example, message
            // "Join" and url "U" give "Join\nU", while text with no url gives an empty EXTRA_TEXT.
            // The post text becomes both subject and title.
            if(item.getPostText() != null || item.getPostUrl() !=null)
            {
                String text = "";
                String title = item.getPostText() != null ? item.getPostText() : "";
                if(item.getPostUrl() != null)
                {
                    String msg = "";
                    if(item.getPostMessage() != null && !item.getPostMessage().isEmpty())
                    {
                        msg = item.getPostMessage()+ "\n";
                    }
                    text = msg + item.getPostUrl();
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);

                // The flag is set before the chooser takes the user to another activity.
                Globals.isOtherActivityInFront = true;

                // Passing null as the excluded list means no app is left out of the chooser.
                Intent  chooserIntent = customChooserIntent(activity,shareIntent,null,LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));

                activity.startActivity(chooserIntent);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private Intent customChooserIntent(Context context, Intent intent, ArrayList<String> excludedPackages, String title) {
        // From API 24 the system chooser is used and given EXTRA_EXCLUDE_COMPONENTS. Older
        // versions build explicit per-app targets in customChooserIntentLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent chooserIntent = Intent.createChooser(intent, title);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);

            // When no activity resolves, the plain chooser is returned without exclusions.
            if (resInfoList.isEmpty()) {
                // no one can handle
                return chooserIntent;
            }

            List<ComponentName> targetedComponents = new ArrayList<>();

            // A resolved activity is excluded when its package name contains any listed string as
            // a substring. With a null list the exclusion array is empty.
            for (ResolveInfo resInfo : resInfoList) {
                if (excludedPackages != null) {
                    for (String packageName : excludedPackages) {
                        if (resInfo.activityInfo.packageName.contains(packageName)) {
                            targetedComponents.add(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                            break;
                        }
                    }
                }
            }

            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, targetedComponents.toArray(new Parcelable[]{}));

            return chooserIntent;
        } else {
            return customChooserIntentLegacy(context, intent, excludedPackages, title);
        }
    }

    /**
     * Resolves against a bare intent carrying only action and type, so extras do not affect which
     * apps match. It skips entries without activityInfo and packages that exactly equal a listed
     * name.
     */
    private Intent customChooserIntentLegacy(Context context, Intent intent, List<String> excludedPackages, String title) {
        List<HashMap<String, String>> shareIntentDataList = new ArrayList<>();
        List<Intent> initialIntents = new ArrayList<>();
        Intent sendIntent = new Intent(intent.getAction());
        sendIntent.setType(intent.getType());

        // Determine which components packages handle the intent share.
        // Filter out irrelevant goals.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        if (!resInfoList.isEmpty()) {
            for (ResolveInfo resInfo : resInfoList) {

                if (resInfo.activityInfo == null || (excludedPackages != null && excludedPackages.contains(resInfo.activityInfo.packageName))) {
                    continue;
                }

                HashMap<String, String> shareIntentData = new HashMap<>();
                shareIntentData.put("packageName", resInfo.activityInfo.packageName);
                shareIntentData.put("className", resInfo.activityInfo.name);
                shareIntentData.put("simpleName", String.valueOf(resInfo.activityInfo.loadLabel(context.getPackageManager())));

                shareIntentDataList.add(shareIntentData);
            }

            if (!shareIntentDataList.isEmpty()) {
                // Sorts the list of components alphabetically.
                Collections.sort(shareIntentDataList, (first, second) -> {
                    // Targets are ordered by their visible label. A null label on either side
                    // makes the first entry sort earlier.
                    String nameFirst = first.get("simpleName");
                    String nameSecond = second.get("simpleName");
                    if (nameFirst == null || nameSecond == null) return -1;

                    return nameFirst.compareTo(nameSecond);
                });

                for (HashMap<String, String> shareIntentData : shareIntentDataList) {

                    // Each target clones the full intent, keeping its extras, and is pinned to one
                    // package and class.
                    Intent targetIntent = (Intent) intent.clone();
                    targetIntent.setPackage(shareIntentData.get("packageName"));

                    String packageName = shareIntentData.get("packageName");
                    String className = shareIntentData.get("className");
                    if (packageName != null && className != null) {
                        targetIntent.setClassName(packageName, className);
                    }

                    initialIntents.add(targetIntent);
                }

                // The last sorted target becomes the chooser's main intent and the rest become
                // initial intents. Labels A, B and C give C as the main target, with A and B
                // added.
                Intent chooser = Intent.createChooser(initialIntents.remove(initialIntents.size() - 1), title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Parcelable[]{}));

                return chooser;
            }
        }

        // Fallback when nothing resolves or every entry was filtered out.
        return Intent.createChooser(intent, title);
    }

    @Override
    public void updateBranding()
    {
        super.updateBranding();

        ImageView ivBackIcon = parentView.findViewById(R.id.iv_back_icon);
        ImageView ivInvite = parentView.findViewById(R.id.eventInviteButtonIV);
        View toolbar = parentView.findViewById(R.id.toolbar);
        View navigationToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);

        ImageViewCompat.setImageTintList(ivBackIcon, ColorStateList.valueOf(Branding.appNavigationFontColor));
        ImageViewCompat.setImageTintList(ivInvite, ColorStateList.valueOf(Branding.clientColor));

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navigationToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        // The title color is reapplied because setDataToViews set it from the previous
        // clientColor.
        tvEventTitle.setTextColor(Branding.clientColor);
    }

    private void callPostMessage(int value) {}
}
