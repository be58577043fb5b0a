/*
 * Shows one prospect's details and lets the user act on them: change state, set a reminder, edit
 * notes, manage tags, campaign and history, share media, call, text or email, and ask the prospect
 * to send info. The screen gets a MemberResponse either from its arguments or from a detail
 * request sent through ServiceApiHelper. parseInfo copies that response into shared fields,
 * showMemberDetail builds country and language lookups, and setDataToViews fills the views. Edits
 * go through modifyMember and updateMember, and onMemberChanged parses the server's reply and
 * redraws. onAttach must supply the activity before initViews runs. onDestroyView stops pending
 * requests, saves changed notes and drops view references.
 */
package com.pridalor.nm.view.prospects;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.ContactHelper;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.message.MemberAskForInfo;
import com.pridalor.nm.model.message.MemberDetailMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.CustomTags;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.model.rest.response.TagItem;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.campaign.CampaignFragment;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.adapter.PhoneOrEmailListAdapter;
import com.pridalor.nm.view.prospects.helper.ContactBulkDialog;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberDetailsFragmentListener;
import com.pridalor.nm.view.prospects.listener.PhoneOrEmailListener;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parentView, pendingPop and the onProgress, onReady, changeTitleToolbar and
 * shouldHideBottomToolbar hooks used below are not declared here, so they come from ExtFragment.
 */
public class MemberDetailsFragment extends ExtFragment{
    /**
     * Set in onAttach only when the host is a FragmentActivity and cleared in onDestroyView. It is
     * the Context for every request, dialog and localized string, so work done after teardown sees
     * null.
     */
    private FragmentActivity activity;
    /**
     * onBackPressed, notifyChanges and onEditMember call this without a null check, so the host
     * must call setListener before those paths can fire. The history and tags callbacks do check
     * it. onDestroyView clears it.
     */
    private MemberDetailsFragmentListener listener;
    private View btnBell;

    private ImageView ivShare;
    /**
     * Read by shareClicked as an identifier and an optional label key separated by ':'. The share
     * action does anything only when the text contains "media", and it must be non-null once a
     * member is loaded.
     */
    private String memberShare;

    private EditText etNotes;
    private ImageView ivState;
    private View backgroundState;
    private View parentState;
    private TextView tvProspectName;
    private View btnHistory;
    private View parentTags;
    private View parentCampaigns;
    private View btnCall;
    private View btnEmail;
    private View btnShareContent;

    /**
     * Set by the caller before the view is created; initViews cleans it or replaces it with the
     * localized members label.
     */
    public String titleStr;
    /**
     * The last keyboard state the layout listener reported, so shouldHideBottomToolbar is called
     * only when the state changes, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    /**
     * Decides whether the send-info button is shown; parseInfo only ever sets it to true.
     */
    private boolean showProspectTransparency;

    /**
     * Per instance, so each fragment's own onCreateView clears it and its own onDestroyView sets
     * it. The handler post in asyncContactListToPhoto reads it to skip view work after teardown.
     */
    private volatile boolean exitThread = false;
    /**
     * The member being displayed, taken from memberResponse by parseInfo. The bell, send-info and
     * state handlers use it directly, so they expect a loaded member.
     */
    private MemberItem detailMember;

    /**
     * Raw lists from the response; showMemberDetail turns them into the two lookups below.
     */
    private ArrayList<Language> languagesArray;
    private ArrayList<Countries> countriesArray;
    private CustomTags customTags;
    /**
     * Country abbreviation to name; null when building it failed, in which case getCountryFromAbbr
     * returns the abbreviation unchanged.
     */
    private HashMap<StringSerializable, StringSerializable> countries;
    /**
     * One map per language with the keys "name" and "abbr"; null when building it failed.
     */
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Comes from the "MemberId" argument, or from the response's member when that argument is
     * missing or empty; getMemberDetail requests this id.
     */
    private String memberId;
    /**
     * Kept in a field so the detach listener can remove the same instance it registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    /**
     * The latest full response. parseInfo, the history callback, onMemberChanged and the
     * campaign-removal callback replace it, and it is passed on to the history, tags and edit
     * screens.
     */
    private MemberResponse memberResponse;

    /**
     * One helper per request type, each holding the instance from its latest call so onDestroyView
     * can stop whatever is still in flight.
     */
    private ServiceApiHelper serviceApiHelperDeleteMemberHistory;
    private ServiceApiHelper serviceApiHelperAddMemberHistory;
    private ServiceApiHelper serviceApiHelperAskForUserDetails;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperAddTag;
    private ServiceApiHelper serviceApiHelperGetDetail;
    private TextView btnViewDetails;

    /**
     * Stores only an id, so memberResponse stays null and initViews shows progress and fetches the
     * details from the server.
     */
    public static MemberDetailsFragment newInstance(String memberId) {
        Bundle args = new Bundle();
        args.putString("MemberId", memberId);
        MemberDetailsFragment fragment = new MemberDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the whole response as a Parcelable, so initViews draws at once without a detail
     * request.
     */
    public static MemberDetailsFragment newInstance(MemberResponse memberResponse) {
        Bundle args = new Bundle();
        args.putParcelable("MemberResponse", memberResponse);
        MemberDetailsFragment fragment = new MemberDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.new_fragment_member_details, container, false);
        exitThread = false;

        final Bundle bundle = getArguments();

        if (bundle != null) {
            memberId = bundle.getString("MemberId");
            memberResponse = bundle.getParcelable("MemberResponse");
            // An empty id is treated like a missing one; the response's member id is used only if
            // a response was passed.
            if (memberId == null || memberId.isEmpty()) {
                if (memberResponse != null) {
                    memberId = memberResponse.getMember().getMemberId();
                }
            }
        }

        initViews();

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Raised first, so a post queued by asyncContactListToPhoto that runs from now on returns
        // before it touches views this method is about to clear.
        exitThread = true;

        // Only helpers that were created are asked to stop; a request type never used still has a
        // null field and is skipped.
        if (serviceApiHelperDeleteMemberHistory != null) {
            serviceApiHelperDeleteMemberHistory.stopCall();
        }
        if (serviceApiHelperAddMemberHistory != null) {
            serviceApiHelperAddMemberHistory.stopCall();
        }
        if (serviceApiHelperAskForUserDetails != null) {
            serviceApiHelperAskForUserDetails.stopCall();
        }
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }
        if (serviceApiHelperAddTag != null) {
            serviceApiHelperAddTag.stopCall();
        }
        if (serviceApiHelperGetDetail != null) {
            serviceApiHelperGetDetail.stopCall();
        }

        // Pending notes are saved when the field differs from the loaded member's notes (none
        // counting as empty). The host must be a StartupActivity or the cast throws. This must run
        // before activity and detailMember are nulled below.
        if (detailMember != null && etNotes != null && !etNotes.getText().toString().equals(detailMember.getNotes() == null ? "" : detailMember.getNotes())) {
            detailMember.setNotes(etNotes.getText().toString());
            ((StartupActivity) activity).modifyMember(detailMember);
        }
        // Dropping these references stops this instance from holding the destroyed views and the
        // host. Any callback that still arrives reads null through them.
        detailMember = null;

        activity = null;
        listener = null;
        serviceApiHelperDeleteMemberHistory = null;
        serviceApiHelperAddMemberHistory = null;
        serviceApiHelperAskForUserDetails = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperAddTag = null;
        btnBell = null;
        ivShare = null;
        ivState = null;
        backgroundState = null;
        parentState = null;
        parentCampaigns = null;
        parentTags = null;
        tvProspectName = null;
        btnCall = null;
        btnEmail = null;
        btnShareContent = null;
        etNotes = null;
        btnHistory = null;
        parentView = null;
        customTags = null;
        btnViewDetails = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        listener.onBack();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        //noinspection ConstantConditions
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        initBranding();
    }

    public void setListener(final MemberDetailsFragmentListener l) {
        listener = l;
    }

    /**
     * Looks up and localizes the views, wires every action, registers the keyboard watcher and
     * then starts loading. No member is loaded yet at the setDarkModeColors call, so the exception
     * from setFollowUpInfo is caught inside that method; the reminder and state colors are drawn
     * later by setDataToViews.
     */
    private void initViews() {
        final View btnBack = parentView.findViewById(R.id.view_back);
        View btnEdit = parentView.findViewById(R.id.view_action);
        btnBell = parentView.findViewById(R.id.container_reminder);
        ivShare = parentView.findViewById(R.id.memberDetailHeaderShareIV);
        ivState = parentView.findViewById(R.id.icon_prospect_state);
        backgroundState = parentView.findViewById(R.id.background_prospect_state);
        parentState = parentView.findViewById(R.id.parent_prospect_state);
        tvProspectName = parentView.findViewById(R.id.prospect_name);
        btnCall = parentView.findViewById(R.id.container_phone);
        btnEmail = parentView.findViewById(R.id.container_email);
        btnShareContent = parentView.findViewById(R.id.container_send_media);
        etNotes = parentView.findViewById(R.id.etMemberDetailNotes);
        btnHistory = parentView.findViewById(R.id.container_history);
        parentTags = parentView.findViewById(R.id.container_tags);
        parentCampaigns = parentView.findViewById(R.id.container_campaigns);

        btnViewDetails = parentView.findViewById(R.id.tv_send_info_to_prospect);

        etNotes.setHint(LocStringUtil.getString(activity, R.string.NOTES_LBL_TAG));
        btnViewDetails.setText(LocStringUtil.getString(activity, R.string.SEND_INFO_TO_PROSPECT_LBL_TAG));

        TextView tvSendMedia = parentView.findViewById(R.id.prospect_send_media);
        TextView tvCampaigns = parentView.findViewById(R.id.prospect_campaigns);
        TextView tvTags = parentView.findViewById(R.id.prospect_tags);
        TextView tvHistory = parentView.findViewById(R.id.prospect_history);
        TextView tvBack = parentView.findViewById(R.id.tv_back);

        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        tvSendMedia.setText(LocStringUtil.getString(activity, R.string.SEND_MEDIA_LBL));
        tvCampaigns.setText(LocStringUtil.getString(activity, R.string.CAMPAIGN_LBL_TAG));
        tvTags.setText(LocStringUtil.getString(activity, R.string.TAGS_LBL_TAG));
        tvHistory.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));

        setDarkModeColors();

        // Each hyphen followed by a newline is removed, so "Pros-\npects" becomes "Prospects". A
        // null or empty title falls back to the localized members label.
        if (titleStr != null && !titleStr.isEmpty()) {
            titleStr = titleStr.replaceAll("-\n", "");
        } else {
            titleStr = LocStringUtil.getString(activity, R.string.MEMBERS_TAG);
        }
        changeTitleToolbar(titleStr);

        btnBack.setVisibility(View.VISIBLE);
        // While the notes field has focus, the parent is told not to intercept touches, so a drag
        // scrolls the field's own text. A scroll action hands control back and is consumed.
        // Returning false otherwise lets the EditText handle the touch as usual.
        etNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (etNotes.hasFocus()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_SCROLL:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                } else {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        parentState.setOnClickListener(view -> prospectStateClicked(detailMember));
        btnShareContent.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {
                shareClicked(detailMember);
            }
        });

        btnBell.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // An existing reminder opens the picker at its own time. Otherwise the picker
                // opens at the next whole hour: at 14:37:12 it adds one hour to get 15:37:12, then
                // zeroes minutes, seconds and milliseconds to get 15:00:00.000.
                Calendar calendar = Calendar.getInstance();
                if (detailMember.getReminderScheduleDateTime() != null) {
                    calendar = detailMember.getReminderScheduleDateTime();
                } else {
                    calendar.add(Calendar.HOUR, 1);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                }

                reminderClicked(calendar);
            }
        });

        parentTags.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {
                tagsClicked();
            }
        });

        parentCampaigns.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {
                addToCampaignClicked();
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyClicked();
            }
        });

        // Reads the member id when the button is tapped, so it needs a loaded member;
        // setDataToViews shows the button only when showProspectTransparency is set.
        btnViewDetails.setOnClickListener(view -> {
            askForUserDetailsClicked(detailMember.getMemberId());
        });

        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });

        btnEdit.setOnClickListener(view -> {
            onEditMember();
        });

        // Compares the root height with the visible window frame. Example: root 2340 px with a
        // frame from 80 to 1400 gives 2340 - 1320 = 1020, over 500, so the keyboard counts as open
        // and the bottom toolbar is hidden once. A frame bottom of 2260 gives 160, and the toolbar
        // comes back.
        treeObserver = () -> {
            if (parentView != null) {
                final Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);

                final int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
                    if (!keyboardIsOpen) {
                        shouldHideBottomToolbar(true);
                        keyboardIsOpen = true;
                    }
                } else  {
                    if (keyboardIsOpen) {
                        shouldHideBottomToolbar(false);
                        keyboardIsOpen = false;
                    }
                }
            }

        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // The listener is removed on detach because it holds this fragment and its views, and the
        // view tree observer would otherwise keep calling it.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        // With no response in the arguments, the screen shows progress and requests details;
        // otherwise it draws the response it was given.
        if (memberResponse == null) {
            onProgress();
            getMemberDetail();
        } else {
            showMemberDetail(memberResponse);
        }
    }

    /**
     * Only copies parts of the response into fields and draws nothing; showMemberDetail and
     * setDataToViews do the drawing. The transparency flag can be turned on here but never off.
     */
    private void parseInfo(final MemberResponse memberResponse) {
        this.memberResponse = memberResponse;
        detailMember = this.memberResponse.getMember();
        languagesArray = this.memberResponse.getLanguages();
        countriesArray = this.memberResponse.getCountries();
        customTags = this.memberResponse.getCustomTags();
        memberShare  = this.memberResponse.getMemberShare();

        if (this.memberResponse.getShowProspectTransparency() == 1) {
            showProspectTransparency = true;
        }
    }

    /**
     * Each lookup is built in its own try, so a null list from the response (size() throwing)
     * leaves that lookup null while the other is still built. The views are then filled and the
     * loading state ends with onReady.
     */
    private void showMemberDetail(final MemberResponse memberResponse) {
        parseInfo(memberResponse);

        // get countries and languages from JSON
        try {
            countries = new HashMap<>();
            for (int i = 0; i < countriesArray.size(); i++) {
                countries.put(new StringSerializable(countriesArray.get(i).getAbbr())
                        , new StringSerializable(countriesArray.get(i).getName()));
            }
        } catch (Exception e) {
            countries = null;
        }
        try {

            languages = new ArrayList<>();
            // create an HashMap for iterate over languages variable for getting its details
            for (int j = 0; j < languagesArray.size(); j++) {
                // A language becomes a two-entry map, so getLanguageFromAbbr has to look for the
                // keys "abbr" and "name" by their text.
                HashMap<StringSerializable, StringSerializable> languageHashMap = new HashMap<>();
                languageHashMap.put(new StringSerializable("name"), new StringSerializable(languagesArray.get(j).getName()));
                languageHashMap.put(new StringSerializable("abbr"), new StringSerializable(languagesArray.get(j).getAbbr()));

                languages.add(languageHashMap);
            }
        } catch (Exception e) {
            languages = null;
        }

        setDataToViews();

        onReady();

    }

    private void setDataToViews() {
        // The member's state value is mapped to a ProspectState for the colored state button and
        // its icon.
        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());
        setStateButton(prospectState);

        CustomClientTextView tvCountry = parentView.findViewById(R.id.tv_country);

        // A country with no match, or a failed lookup, shows the abbreviation itself; a null
        // country leads to the exception inside getCountryFromAbbr and shows null.
        tvCountry.setText(getCountryFromAbbr(detailMember.getCountry()));

        setFollowUpInfo();

        tvProspectName.setText(MessageFormat.format("{0} {1}", detailMember.getFirstName(), detailMember.getLastName()));

        if (detailMember.getLanguage() != null) {
            CustomClientTextView tvLanguage = parentView.findViewById(R.id.tv_language);
            tvLanguage.setText(getLanguageFromAbbr(detailMember.getLanguage()));
        }

        // The notes are copied only while the field is still empty, so text the user has typed
        // survives the redraws that follow a reload or a modify reply.
        if (detailMember.getNotes() != null && etNotes.getText().toString().isEmpty()) {
            etNotes.setText(detailMember.getNotes());
        }



        if (showProspectTransparency) {
            btnViewDetails.setVisibility(View.VISIBLE);
        }else{
            btnViewDetails.setVisibility(View.GONE);
        }

        // Without phones only the call block is hidden; with phones each number becomes a row in a
        // vertical list.
        if (detailMember.getTelephones() != null && !detailMember.getTelephones().isEmpty()) {
            RecyclerView rvPhones = parentView.findViewById(R.id.rv_phones);
            rvPhones.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManagerPhone = new LinearLayoutManager(activity);
            rvPhones.setLayoutManager(layoutManagerPhone);
            // Tapping a number offers Call or Text. The choice is matched by its localized label
            // text: the text label sends an SMS intent, and any other choice starts a call.
            PhoneOrEmailListAdapter phoneAdapter = new PhoneOrEmailListAdapter(detailMember.getTelephones(), emailsAndPhones -> {
                final ContactBulkDialog contactBulkDialog = new ContactBulkDialog(activity, null, false);
                final ArrayList<String> options = new ArrayList<>();
                options.add(LocStringUtil.getString(activity, R.string.CALL_LBL));
                options.add(LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG));

                contactBulkDialog.showSelectCallOrTextDialog(options, (option, index) -> {
                    if (LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG).equals(option)) {
                        Lib.sendTextIntent(activity, emailsAndPhones.getValue());
                    } else {
                        Lib.callPhoneIntent(activity, emailsAndPhones.getValue());
                    }
                });
            });
            rvPhones.setAdapter(phoneAdapter);
        } else {
            btnCall.setVisibility(View.GONE);
        }


        // The campaign row appears only when the member has a campaign object, even if its id is
        // null.
        if (detailMember.getCampaign() != null) {
            parentCampaigns.setVisibility(View.VISIBLE);
        } else {
            parentCampaigns.setVisibility(View.GONE);
        }

        //Set list of emails
        if (detailMember.getEmails() != null && !detailMember.getEmails().isEmpty()) {

            RecyclerView rvEmails = parentView.findViewById(R.id.rv_emails);
            rvEmails.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManagerEmail = new LinearLayoutManager(activity);
            rvEmails.setLayoutManager(layoutManagerEmail);
            // Tapping an email address opens an email intent for that address directly, with no
            // chooser.
            PhoneOrEmailListAdapter emailAdapter = new PhoneOrEmailListAdapter(detailMember.getEmails(), emailsAndPhones -> {
               Lib.sendEmailIntent(activity, emailsAndPhones.getValue());
            });
            rvEmails.setAdapter(emailAdapter);

        } else {
            btnEmail.setVisibility(View.GONE);
        }


    }

    /**
     * Shows the stored reminder text, or the set-reminder prompt when that text is null or empty,
     * styled as a link in the client link color. It needs detailMember and parentView.
     */
    private void setFollowUpInfo() {
        TextView tvReminder = parentView.findViewById(R.id.prospect_reminder);


        if (detailMember.getReminderScheduleDateTimeStr() != null && !detailMember.getReminderScheduleDateTimeStr().equals("")) {
            tvReminder.setText(detailMember.getReminderScheduleDateTimeStr());
        } else {
            tvReminder.setText(LocStringUtil.getString(activity, R.string.SET_REMINDER_LBL));
        }

        tvReminder.setTextColor(Branding.clientColorLinkFont);
        Lib.setUnderlineInTextView(tvReminder);
    }

    private void setStateButton(ProspectState prospectState) {
        try {
            // Paints an oval in the client color behind the state icon; asyncContactListToPhoto
            // then puts the icon on top. An exception, such as requireContext throwing when the
            // fragment is not attached, is only printed.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Branding.clientColor);
            shape.setShape(GradientDrawable.OVAL);
            backgroundState.setBackground(shape);

            GradientDrawable hoverDrawable = new GradientDrawable();
            hoverDrawable.setColor(Branding.clientColor);
            hoverDrawable.setShape(GradientDrawable.OVAL);
            hoverDrawable.setStroke(Lib.converDpToPixel(requireContext(),1), Color.WHITE);



            // Hides the background and shows the spinner until the posted icon work runs.
            asyncContactListToPhoto(prospectState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the host that this member changed; listener must be set.
     */
    private void notifyChanges() {
        listener.onNotifyChanges();
    }

    private void handleDarkMode() {
        setDarkModeColors();
    }

    /**
     * Redraws the reminder text and the state button in the current colors; any exception,
     * including one from a member not loaded yet, is printed and ignored.
     */
    private void setDarkModeColors() {
        try {
            setFollowUpInfo();

            ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());
            setStateButton(prospectState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the toolbar color, tints the share icon with the client color and redraws everything
     * that depends on branding colors.
     */
    private void initBranding() {
        final View flNavigationToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        flNavigationToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(Branding.clientColor));

        setDarkModeColors();

        setDataToViews();
    }

    // Service API Call

    private void getMemberDetail() {
        // Requests details for memberId. Error alerts from the helper are turned off so that
        // onFailureResponse is the only error handling, and on failure the screen closes itself
        // through onBackPressed. A success draws the reply through showMemberDetail.
        final JSONObject memberDetailMessage = MemberDetailMessage.create(memberId);
        final RequestObject requestObject = new RequestObject(memberDetailMessage, Constants.MsgTypeGetProspectDetail);

        serviceApiHelperGetDetail = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetDetail.enableErrorAlerts(false);
        serviceApiHelperGetDetail.enqueue(requestObject, true, new ServiceApiHelper.CallBack<MemberResponse>() {
          @Override
            public void onMsgReceive(final MemberResponse resResponseObject) {
              showMemberDetail(resResponseObject);
          }

            @Override
            public void onMsgFailure(final String msg) {
                onFailureResponse(msg);
                onBackPressed();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse(null);
                onBackPressed();
            }
        });
    }

    private void updateMember(final MemberItem memberInvitateModel) {
        // Sends the edited member; the reply's parsing, redrawing and host notice are left to
        // onMemberChanged. Failures only report the error.
        final JSONObject memberModifyMessage = MemberModifyMessage.create(memberInvitateModel);
        final RequestObject requestObject = new RequestObject(memberModifyMessage, Constants.MsgTypeMemberModify);

        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(final JSONObject resResponseObject) {
                onMemberChanged(resResponseObject);
            }

            @Override
            public void onMsgFailure(final String msg) {
                onFailureResponse(msg);
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse(null);
            }
        });
    }

    private void askForUserDetails(final String memberId, final String telephoneId, final String emailId) {
        // MemberAskForInfo.create takes the email id before the telephone id, the reverse of this
        // method's own parameters.
        final JSONObject memberAskForInfo = MemberAskForInfo.create(memberId, emailId, telephoneId);
        final RequestObject requestObject = new RequestObject(memberAskForInfo, Constants.MsgTypeMemberAskForInfo);

        serviceApiHelperAskForUserDetails = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAskForUserDetails.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(final JSONObject resResponseObject) {
                String text = null;

                // The reply's "Text" field is shown in an OK dialog when present. A reply without
                // it, or with a value that fails to read, shows nothing. A failed request goes
                // through onError, which returns to home.
                if (resResponseObject.has("Text")) {
                    try {
                        text = resResponseObject.getString("Text");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (text != null) {
                    Lib.ShowAlertDialog(activity, null, text, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                }
            }

            @Override
            public void onMsgFailure(final String msg) {
                onError();
            }

            @Override
            public void onHttpFailure() {
                onError();
            }
        });
    }

    // Interaction

    private void addToCampaignClicked() {
        // Opens the campaign screen for this member and reacts to its two outcomes: an invitation
        // sent, or the prospect removed from its campaign.
        CampaignFragment mFragment = CampaignFragment.newInstance(LocStringUtil.getString(activity, R.string.CAMPAIGN_LBL_TAG), detailMember);
        mFragment.setListener(new CampaignFragment.CampaignFragmentListener() {
            @Override
            public void onCampaignInvitationSent(InvitationItem memberInvitateModelResponse, CampaignItem selectedCampaign) {

                // A result for a different member shows an alert: a reassignment notice when that
                // member already had a campaign other than the selected one (nothing when it is
                // the same), or a notice that the invitation went to another prospect when it had
                // no campaign id.
                if (!Objects.equals(memberInvitateModelResponse.memberId, detailMember.getMemberId())) {
                    if (memberInvitateModelResponse.campaign != null && memberInvitateModelResponse.campaign.getId() != null) {
                        if (!selectedCampaign.getId().equals(memberInvitateModelResponse.campaign.getId())) {
                            Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.MEMBER_REASSIGNED_LBL_TAG),
                                    (memberInvitateModelResponse.firstName + " " + memberInvitateModelResponse.lastName), selectedCampaign.getName()),
                                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                        }
                    } else {
                        Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.INVITATION_OTHER_PROSPECT_SEND_LBL_TAG),
                                (memberInvitateModelResponse.firstName + " " + memberInvitateModelResponse.lastName), selectedCampaign.getName()),
                                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                    }
                } else {
                    // For this member, the campaign screen is closed and an alert follows. The
                    // reassigned message is shown when the current campaign id differs from the
                    // result's, and the plain sent message when the member had no campaign id. The
                    // details are then reloaded. This branch needs both campaign objects to be
                    // non-null.
                    FragmentUtil.remove(activity);

                    if (detailMember.getCampaign().getId() != null) {
                        if (!detailMember.getCampaign().getId().equals(memberInvitateModelResponse.campaign.getId())) {
                            Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.INVITATION_SEND_REASSIGNED_LBL_TAG), selectedCampaign.getName()),
                                    LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                        }
                    } else {
                        Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.INVITATION_SEND_LBL_TAG), selectedCampaign.getName()),
                                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                    }
                    getMemberDetail();
                }
            }

            @Override
            public void onCampaignRemovedProspect(JSONObject memberResponse) {
                // The alert reads the old campaign name from detailMember before showMemberDetail
                // replaces detailMember with the reply's member.
                FragmentUtil.remove(activity);

                Lib.ShowAlertDialog(activity, "", String.format(LocStringUtil.getString(activity, R.string.PROSPECT_REMOVED_FROM_CAMPAIGN_LBL_TAG),
                        (detailMember.getFirstName() + " " + detailMember.getLastName()), detailMember.getCampaign().getName()),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);

                try {
                    // A "Campaign" value sent as a JSON string is swapped for an empty object
                    // before parsing, because Gson cannot map a string onto the member's campaign
                    // object.
                    if (memberResponse.has("Member") && memberResponse.getJSONObject("Member").has("Campaign")) {
                        if (memberResponse.getJSONObject("Member").get("Campaign") instanceof String) {
                            memberResponse.getJSONObject("Member").put("Campaign", new JSONObject());
                        }
                    }

                    final Gson gson = new Gson();
                    MemberDetailsFragment.this.memberResponse = gson.fromJson(memberResponse.toString(), MemberResponse.class);

                    showMemberDetail(MemberDetailsFragment.this.memberResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        FragmentUtil.add(activity, mFragment, true);
    }

    private void historyClicked() {
        MemberHistoryFragment mFragment = MemberHistoryFragment.newInstance(memberResponse);
        // The history screen's callback only stores the response it returns and notifies the host;
        // this screen is not redrawn from it.
        mFragment.setListener(memberResponse -> {
            MemberDetailsFragment.this.memberResponse = memberResponse;

            if (listener != null) {
                listener.onNotifyChanges();
            }
        });
        FragmentUtil.add(activity, mFragment, true);
    }

    private void reminderClicked(final Calendar myCalendarScheduleDateTime) {
        // The picker starts from the given calendar, and cancelling does nothing.
        Lib.showDateTimePicker(activity, myCalendarScheduleDateTime, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(final Calendar calendar) {
                try {
                    // A time before now is rejected. Example: picking 09:00 today at 10:15 shows
                    // the future-date message and keeps the old reminder.
                    if (calendar.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        // The display text is the formatted date, a space and the formatted time,
                        // stored with the calendar so the reminder row can show it without
                        // formatting again.
                        String reminderScheduleDateTime = Lib.DateTimeCalendarToLocalPrintable3(calendar) + " " + Lib.DateTimeCalendarToLocalTime2(calendar);

                        if (detailMember != null) {
                            detailMember.setReminderScheduleDateTime(calendar);
                            detailMember.setReminderScheduleDateTimeStr(reminderScheduleDateTime);

                            // The change is sent, and the reminder row is redrawn at once with the
                            // new text instead of waiting for the reply. Any exception in this
                            // path goes to onError, which returns to home.
                            modifyMember(detailMember);
                            setFollowUpInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override public void onNothingSelected() {}
        });
    }

    private void prospectStateClicked(final MemberItem member) {
        // Builds the dialog's labels and icons from the available states. A state with neither an
        // image URL nor a drawable (-1) adds a label but no icon, so the two lists can differ in
        // length.
        ArrayList<String> states = new ArrayList<>();

        ArrayList<SelectableListAdapter.ListItemIcons> images = new ArrayList<>();

        int selectedPosition = 0;
        List<ProspectState> availableStates = ProspectStateHelper.getInstance().getAvailableStates();
        for (int i = 0; i < availableStates.size(); i++) {
            ProspectState prospectState = availableStates.get(i);
            states.add(prospectState.getLabel());
            if (prospectState.getImage() != null) {
                images.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
            } else if (prospectState.getImageDrawable() != -1) {
                images.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
            }

            // The preselected row is the last state whose value equals the member's state, and the
            // first row when none does.
            if (member.getState() == prospectState.getValue()) {
                selectedPosition = i;
            }
        }

        ChangeStatusProspectDialog mDialog = new ChangeStatusProspectDialog();
        // The dialog reports an index into availableStates. Picking the current state does
        // nothing; any other state is set on the member, sent, and drawn on the button right away.
        mDialog.setListener(allPosition -> {
            ProspectState prospectState = availableStates.get(allPosition);

            if (member.getState() != prospectState.getValue()) {
                member.setState(prospectState.getValue());
                modifyMember(member);
                setStateButton(prospectState);
            }
        });
        mDialog.setProspectStates(states, images, selectedPosition);
        mDialog.show(getChildFragmentManager(), "ChangeStatusProspectDialog");
    }

    private void shareClicked(final MemberItem member) {
        // Only a value containing "media" opens the media grid; any other value makes the tap do
        // nothing.
        if (memberShare.contains("media")) {
            String shareTitleNav = LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG);
            // The text before the first ':' picks the grid. "media" becomes "1", and any other
            // identifier keeps only its digits, so "mediatab12:KEY" gives "12". A second part is
            // used as a localization key for the grid's title.
            String[] textBottomNavValueLbl = memberShare.split(":");
            String bottomValue = textBottomNavValueLbl[0];

            if (!bottomValue.equals("media")) {
                // Any other identifier keeps only its digits.
                bottomValue = bottomValue.replaceAll("[^0-9]", "");
            } else {
                bottomValue = "1";
            }

            if (textBottomNavValueLbl.length > 1) {
                shareTitleNav = LocStringUtil.getString(activity, textBottomNavValueLbl[1]);
            }

            MediaGridFragment mfragment = MediaGridFragment.newInstance(bottomValue, true, null
                    , shareTitleNav, LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), member, true);
            // When the grid reports a share, a progress indicator is shown, the details are
            // reloaded and the host is notified.
            mfragment.setListener(() -> {
                Lib.ShowProgress(activity);
                getMemberDetail();
                notifyChanges();
            });
            FragmentUtil.add(activity, mfragment, true);
        }
    }

    private void tagsClicked() {
        MemberTagsFragment mFragment = MemberTagsFragment.newInstance(memberResponse);
        mFragment.setListener(new MemberTagsFragment.MemberTagsFragmentListener() {
            @Override
            public void onNotifyChanges(final MemberResponse memberResponse) {
                // Copies the tags screen's response into the fields without redrawing, then sends
                // the host the new custom tags before the general change notice.
                parseInfo(memberResponse);

                if (listener != null) {
                    listener.onCustomTagsUpdated(MemberDetailsFragment.this.memberResponse.getCustomTags());
                    listener.onNotifyChanges();
                }
            }
        });
        FragmentUtil.add(activity, mFragment, true);
    }

    private void addUpdateCampaignClicked() {
        // A member already in a campaign (non-null campaign id) first gets a confirmation; Yes
        // closes that dialog, which the view's tag holds, and opens the campaign screen. The
        // member's campaign object must be non-null here.
        if (detailMember.getCampaign().getId() != null) {
            Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.EDIT_CAMPAIGN_LBL_TAG), LocStringUtil.getString(activity, R.string.YES_LBL_TAG)
                    , LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((Dialog) v.getTag()).cancel();
                    // Runs only after the confirmation dialog has been cancelled.
                    addToCampaignClicked();
                }
            }, null);
        } else {
            addToCampaignClicked();
        }
    }

    private void resetCampaignClicked() {
        // Only tells the user the prospect already belongs to a campaign; nothing is changed or
        // sent.
        Lib.ShowAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.PROSPECT_ALREADY_CAMPAIGN_LBL_TAG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
    }

    private void askForUserDetailsClicked(final String memberId) {
        // Emails come before phones: several emails open a chooser, and one email is used
        // directly. Only with no emails are phones used in the same way. With neither, the request
        // goes out with both ids null.
        if (detailMember.getEmails() != null && detailMember.getEmails().size() > 1) {
            //Email, Email, Email ...
            final ContactBulkDialog contactBulkDialog = new ContactBulkDialog(activity, null, false);
            contactBulkDialog.showSelectEmailOrPhoneDialog(detailMember.getEmails(), new PhoneOrEmailListener() {
                @Override
                public void selectItem(EmailsAndPhones emailsAndPhones) {
                    askForUserDetails(memberId, null, emailsAndPhones.getId());
                }
            });
        } else if(detailMember.getEmails() != null && !detailMember.getEmails().isEmpty()){
            //Email
            askForUserDetails(memberId, null, detailMember.getEmails().get(0).getId());
        }else if (detailMember.getTelephones() != null && detailMember.getTelephones().size() > 1) {
            //Telephone, Telephone, Telephone ...
            final ContactBulkDialog contactBulkDialog = new ContactBulkDialog(activity, null, false);
            contactBulkDialog.showSelectEmailOrPhoneDialog(detailMember.getTelephones(), new PhoneOrEmailListener() {
                @Override
                public void selectItem(EmailsAndPhones emailsAndPhones) {
                    askForUserDetails(memberId, emailsAndPhones.getId(), null);
                }
            });
        } else if(detailMember.getTelephones() != null && !detailMember.getTelephones().isEmpty()){
            //Telephone
            askForUserDetails(memberId, detailMember.getTelephones().get(0).getId(), null);
        }else{
            askForUserDetails(memberId, null, null);
        }
    }

    private void onEditMember() {
        // Hands the full current response to the host for editing; listener must be set.
        listener.onMemberEdit(memberResponse);
    }

    private void modifyMember(final MemberItem memberInvitateModel) {
        // Keeps only tag ids still present in customTags, in their original order. Example: member
        // tags [3, 7, 9] against known tags [3, 9] become [3, 9]. Null or empty member tags skip
        // the filter, and a member with tags needs customTags to be non-null.
        if (memberInvitateModel.getCustomTags() != null && !memberInvitateModel.getCustomTags().isEmpty()) {
            ArrayList<Integer> intTags = new ArrayList<>();
            for (Integer s: memberInvitateModel.getCustomTags()) {
                for (TagItem obj: customTags.getTags()) {
                    if (s.equals(obj.getTagId())) {
                        intTags.add(s);
                        break;
                    }
                }
            }
            memberInvitateModel.setCustomTags(intTags);
        }

        // The member object is sent as filtered. Local fields change only when onMemberChanged
        // handles the reply.
        updateMember(memberInvitateModel);
    }

    private void onMemberChanged(final JSONObject resResponseObject) {
        try {
            // The same string-to-object rewrite as the campaign-removal path, so Gson can parse
            // "Campaign" as an object.
            if (resResponseObject.has("Member") && resResponseObject.getJSONObject("Member").has("Campaign")) {
               if (resResponseObject.getJSONObject("Member").get("Campaign") instanceof String) {
                   resResponseObject.getJSONObject("Member").put("Campaign", new JSONObject());
               }
            }

            final Gson gson = new Gson();
            // If parsing fails, the previous memberResponse stays and is redrawn below as it was.
            memberResponse = gson.fromJson(resResponseObject.toString(), MemberResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Redraws from the reply (showMemberDetail runs parseInfo again), then shows the
            // reply's text and tells the host the member changed. An exception anywhere here is
            // printed, and the steps after it are skipped.
            parseInfo(memberResponse);
            showMemberDetail(memberResponse);

            Lib.ShowSimpleAlertDialog(activity, memberResponse.getText());

            notifyChanges();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Events

    private void onError() {
        // Shows the generic error message. Both the OK button, which cancels the dialog held in
        // the view's tag, and the second callback lead to returnToHome, so every error here leaves
        // the screen.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {
                ((Dialog) v.getTag()).cancel();
                returnToHome();
            }
        }, res -> {
            returnToHome();
        });
    }

    private void onFailureResponse(final String msg) {
        try {
            // While the app is visible, the loading state ends, the progress is removed and the
            // error is shown. Otherwise only the inherited pendingPop flag is set and no dialog
            // opens.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, msg, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Utils

    private String getCountryFromAbbr(final String countryAbbr) {
        // Scans every entry and returns the first name whose key text equals the abbreviation,
        // otherwise the input itself. Example: "DE" with an entry DE to Germany returns "Germany",
        // and "XX" returns "XX". A null input throws inside the try and returns null.
        String countryName = countryAbbr;
        try {
            if (countries != null) {
                for(HashMap.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()){

                    StringSerializable country = entry.getKey();
                    StringSerializable countryNameObj = entry.getValue();

                    if(countryAbbr.equals(country.toString())){
                        countryName = countryNameObj.toString();
                        break;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryName;
    }

    private String getLanguageFromAbbr(final String languageAbbr) {
        // For each language map, finds the "abbr" entry, and when it equals the input, takes that
        // map's "name" entry. A missing or null name keeps the abbreviation. Example: "fr" with
        // {abbr: "fr", name: "French"} returns "French".
        String languageName = languageAbbr;

        try {
            if (languages != null) {
                Iterator iter = languages.iterator();

                while (iter.hasNext()) {
                    HashMap<StringSerializable, StringSerializable> language = (HashMap<StringSerializable, StringSerializable>) iter.next();
                    for (StringSerializable key : language.keySet()) {
                        if (key.str.equals("abbr")) {
                            StringSerializable languageObj = language.get(key);

                            if (languageObj != null && (languageObj.str.equals(languageAbbr))) {
                                for (StringSerializable key2 : language.keySet()) {
                                    if (key2.str.equals("name")) {
                                        StringSerializable languageObj2 = language.get(key2);
                                        if (languageObj2 != null) {
                                            languageName = languageObj2.str;
                                        }

                                        break;
                                    }
                                }

                            }
                        }
                    }
                    // stop once a name different from the abbreviation was found
                    if (!languageName.equals(languageAbbr)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageName;
    }

    @SuppressWarnings("deprecation")
    private void asyncContactListToPhoto(final ProspectState prospectState) {
        // Created on the calling thread, the main thread here, so runnables posted to it run there
        // with the views.
        final Handler handler = new Handler();

        final View progressContainer = parentView.findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        backgroundState.setVisibility(View.GONE);

        // The view and host are captured in locals, so the worker thread never reads the fields
        // that onDestroyView nulls.
        final View rootView = parentView;
        final FragmentActivity hostActivity = activity;
        // The worker thread only schedules work: the spinner tint goes through runOnUiThread and
        // the icon update through the handler, both on the main thread.
        new Thread(() -> {
            final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        int color = Branding.clientColor;

                        // A client color equal to the ltGray6 resource or 0 is replaced by white
                        // for the spinner.
                        if (color == ContextCompat.getColor(hostActivity, R.color.ltGray6) || color == 0) {
                            color = Color.WHITE;
                        }

                        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                });
            }

            handler.post(() -> {
                // Skips every view change when the view was destroyed after this was posted.
                if (exitThread) {
                    return;
                }

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Branding.clientColor);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(Lib.converDpToPixel(requireContext(),1), Color.WHITE);

                // An image URL takes precedence and is loaded at 27 dp and tinted white; otherwise
                // a drawable resource id other than -1 is loaded through Picasso the same way.
                // With neither, the icon view keeps its previous image.
                if(prospectState.getImage() != null && !prospectState.getImage().isEmpty()){
                    ivState.getLayoutParams().width = Lib.converDpToPixel(activity, 27);
                    ivState.getLayoutParams().height = Lib.converDpToPixel(activity, 27);
                    ivState.setAdjustViewBounds(true);

                    Lib.loadImage(ivState, prospectState.getImage());
                    ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
                }else if(prospectState.getImageDrawable() != -1){
                    ivState.getLayoutParams().width = Lib.converDpToPixel(activity, 27);
                    ivState.getLayoutParams().height = Lib.converDpToPixel(activity, 27);
                    ivState.setAdjustViewBounds(true);

                    Picasso.get().load(prospectState.getImageDrawable()).into(ivState);
                    ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
                }

                // The spinner is swapped back for the colored background whichever icon branch
                // ran.
                progressContainer.setVisibility(View.GONE);
                backgroundState.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    /**
     * Gets the contact's photo URI from ContactHelper and decodes it through MediaStore. It
     * returns null when there is no URI or decoding fails, and requireContext throws if the
     * fragment is not attached.
     */
    public Bitmap getContactsDetails(int contactId) {
        Uri photoUri = ContactHelper.getPhotoUri(requireContext(), contactId);
        if (photoUri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), photoUri);
                return bitmap;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void checkContactPermission() {
        // Without a host nothing is checked or requested.
        if (activity == null)
            return;

        // When READ_CONTACTS is missing, the permission is requested through Dexter and the state
        // button is redrawn only if the permission is granted. When it is already granted, the
        // button is redrawn directly. Both paths need a loaded detailMember.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Dexter.withContext(activity)
                    .withPermissions(Manifest.permission.READ_CONTACTS)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            // Continues the request without showing a rationale, so the system
                            // prompt appears directly.
                            permissionToken.continuePermissionRequest();
                        }

                    }).check();
        } else {
            setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
            setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
        }
    }

}
