/*
 * Runs a multi-step send flow: the user picks or types a recipient, confirms details, and the
 * fragment hands a finished send request to a listener. The "views" argument lists step names in
 * order, and currentViewPos indexes into that list. displayViewsWithOrder is the single
 * dispatcher: every Next, Continue, Back and dialog choice changes currentViewPos and calls it
 * again. When the index runs past the last step it calls sendInviteMsg, which calls readySend and
 * then listener.onSendReady; when the index drops below zero the fragment removes itself. All
 * steps share one draft recipient, invitationItem, which can come from setAllData, the device
 * address book, the member list, manual entry or static fields on SamplesFragment. jsonAllInfo
 * from setAllData is read by the address and summary steps, so setAllData and setListener must be
 * called before those steps run.
 */
package com.pridalor.nm.view.send;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.R;
import com.pridalor.nm.comparator.SendByMethodType;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.EmailsAndPhones;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.LazyModel;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.ShippingAddress;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.campaign.CampaignItem;
import com.pridalor.nm.model.message.VerifyAddressMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.VerifyAddressResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.GenericListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.prospects.helper.ContactBulkDialog;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.PhoneOrEmailListener;
import com.pridalor.nm.view.samples.SamplesFragment;
import com.pridalor.nm.view.send.adapter.ListOptionsShareAdapter;
import com.pridalor.nm.view.send.listener.ListOptionsShareAdapterListener;
import com.pridalor.nm.view.send.listener.OnCustomBottomSheetListDialogFragmentListener;
import com.pridalor.nm.view.send.listener.SendViewListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses parentView and the onBackPressed and updateBranding hooks from ExtFragment; the whole step
 * UI is swapped in and out of one container view, rl_content_container.
 */
public class SendFragment extends ExtFragment {

    /**
     * Ordered step names from the "views" argument. Only "prospect_entry_view",
     * "prospect_confirmation_view" and "prospect_address_sample_confirmation_view" render
     * anything; any other name leaves the current content on screen.
     */
    private ArrayList<String> views;
    public String titleStr = "";
    /**
     * When true, the first step still shows the back arrow, so the user can leave the flow from
     * the first step.
     */
    private boolean isVisibleBackNavInFirstView;
    private boolean showEntryview = false;
    /**
     * Draft recipient shared by every step. Several paths replace it with a new object instead of
     * editing it: setAllData, onProspectSelected, handleContactInfo and the sendInfo branch of
     * showConfirmProspectV. Code holding an older reference will not see later changes.
     */
    private InvitationItem invitationItem = null;
    private CampaignItem campaignItem;
    /**
     * Member chosen from the member list or passed in "memberSendMembers". sendInviteMsg reads its
     * phone and email lists to choose which phone or email id to send with. Manual edits that no
     * longer match it set it back to null.
     */
    private MemberSendItem selectedExistingProspect;
    private SelectableListAdapter adapterMethods;
    private FragmentActivity activity;
    private View nextView;
    private View backView;
    private JSONObject jsonAllInfo;
    private SendViewListener listener;
    private AppCompatDialog phoneDialog;
    private AppCompatDialog emailDialog;
    private AppCompatDialog addressDialog;
    private RelativeLayout containerView;
    /**
     * Index of the current step in views. It can leave the valid range: a value at or past the end
     * starts the send, and a negative value closes the fragment.
     */
    private int currentViewPos;
    /**
     * While nonzero, it replaces currentViewPos on every render. Any code that moves between steps
     * must first set it back to 0, or the jump is undone.
     */
    private int startingPage;
    /**
     * "-1" is the default when setAllData does not supply a template id; readySend passes it
     * through unchanged. eventId works the same way.
     */
    private String templateId = "-1";
    private JSONArray templateIds;
    private String eventId = "-1";
    /**
     * Last field that gained focus. The keyboard toolbar's Close and Next buttons act on it.
     */
    private EditText fieldInFocus;
    /**
     * Editable fields of the current step, in the order the keyboard toolbar's Next visits them.
     * Each step that has a form rebuilds this list.
     */
    private List<EditText> fields;
    /**
     * Codes sent to the server for the chosen country and state, kept apart from the display text
     * stored in the draft address. sendInviteMsg copies them into the address before sending.
     */
    private String selectedCountryAbbr = "";
    private String selectedStateAbbr = "";
    private String sampleSelectedCountry;
    /**
     * Index of the selected state in the sorted picker list, so the bottom sheet opens on the
     * current choice.
     */
    private int stateIndex = -1;
    /**
     * Key of the chosen send method in sendToMethodTypes, in the form "sendToMethodType" plus the
     * method's tag. While it is null or empty, the regular confirmation step will not continue.
     */
    private String sendByMethodTypeKey;
    private HashMap<String, SendByMethodType> sendToMethodTypes;
    /**
     * Set to true for an address-book contact or a summary rebuilt from sendInfo, and to false
     * when manual edits broke the link to a prospect. It is null after a reset or a member-list
     * pick. The entry step's Continue treats false as "overwrite everything".
     */
    private Boolean isNewProspectDeviceContact;
    /**
     * Lets the layout listener act only when the keyboard opens or closes, not on every layout
     * pass.
     */
    private boolean keyboardIsOpen;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private Types.SendView sendType;
    private boolean showAskForAddress;
    private final boolean isShowingBottomSheet=false;
    private boolean showReminder=false;
    /**
     * True only after a future date was picked in the custom reminder picker. Tapping the custom
     * option again then clears the reminder instead of reopening the picker.
     */
    private boolean isSetCustomReminder;
    /**
     * Exact reminder time passed to the listener. It is null when no reminder is set.
     */
    private Calendar reminderScheduleDateTime;
    /**
     * sendInviteMsg fills these, and the phone and email picker callbacks read them later when
     * they call readySend. memberId stays "-1" unless the draft is an existing prospect.
     */
    int method=0;
    int methodApp=0;
    String memberId="-1";
    /**
     * False after a backward move. The entry step then always shows its form instead of skipping
     * ahead on a draft that already passes validation.
     */
    private boolean isGoingForward = true;
    /**
     * Send methods in the same order as the grid positions, so a tapped position maps straight to
     * its SendByMethodType.
     */
    private ArrayList<SendByMethodType> methodTypesArr = new ArrayList<>();
    /**
     * Stopped in onDestroyView if set, so a pending request does not report back into a destroyed
     * view.
     */
    private ServiceApiHelper serviceApiHelperGetSend;

    /**
     * Scans Globals.methodsSequence in order and takes the "Label" of the first entry whose
     * "MethodApp" equals methodApp, then localizes it. Any JSON error, such as an entry without
     * "MethodApp", makes the method return an empty string.
     */
    public static String getStringFromSendToMethodTag(Context context, int methodApp) {
        try {
            String label = "";
            for (JSONObject jsonObject : Globals.methodsSequence) {
                if (methodApp == jsonObject.getInt("MethodApp")) {
                    label = jsonObject.getString("Label");
                    break;
                }
            }
            return LocStringUtil.getString(context, label);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_send, container, false);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            views = bundle.getStringArrayList("views");
            titleStr = bundle.getString("title", "");
            showEntryview = bundle.getBoolean("showEntryview", false);
            isVisibleBackNavInFirstView = bundle.getBoolean("isVisibleBackNavInFirstView", false);
            showAskForAddress = bundle.getBoolean("showAskForAddress", false);
            showReminder = bundle.getBoolean("showReminder", false);
            startingPage = bundle.getInt("startingPage", 0);
        }

        initViews();
        onReady();

        return parentView;
    }

    @Override
    public void onResume() {
        // Tints the toolbar images on every resume, so colors changed while the fragment was
        // hidden are applied again.
        super.onResume();
        StartupActivity.setColorToImages((ViewGroup) parentView.findViewById(R.id.toolbar));
    }

    @Override
    public void onDestroyView() {
        if (parentView != null)
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
        if(serviceApiHelperGetSend != null)
            serviceApiHelperGetSend.stopCall();
        fields = null;
        views = null;
        methodTypesArr = null;
        sendToMethodTypes = null;
        sendByMethodTypeKey = null;
        titleStr = null;
        sampleSelectedCountry = null;
        selectedCountryAbbr = null;
        selectedStateAbbr = null;
        isNewProspectDeviceContact = null;
        listener = null;
        activity = null;
        adapterMethods = null;
        invitationItem = null;
        reminderScheduleDateTime = null;
        sendType = null;
        selectedExistingProspect = null;
        phoneDialog = null;
        emailDialog = null;
        addressDialog = null;
        containerView = null;
        nextView = null;
        backView = null;
        fieldInFocus = null;
        treeObserver = null;
        parentView = null;
        serviceApiHelperGetSend = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        if(Globals.isFlowCoupons || SamplesFragment.isAlertSample) {
            Globals.isFlowCoupons = false;
            SamplesFragment.isAlertSample = false;
            FragmentUtil.remove(activity);
            FragmentUtil.remove(activity);
        }else{
            isGoingForward = false;
            currentViewPos--;
            startingPage = 0;
            displayViewsWithOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                Person selectedPerson = Lib.getPersonFromIntent(data, activity);
                if (selectedPerson != null)
                    handleContactInfo(selectedPerson);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Configuration config = getResources().getConfiguration();
        int currentNightMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void handleDarkMode() {
        // Does nothing while adapterMethods is null.
        if(adapterMethods != null)adapterMethods.setEnableColorFilterDarkMode(true);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        Button btnContinue = parentView.findViewById(R.id.btn_continue);
        ViewCompat.setBackgroundTintList(btnContinue, ColorStateList.valueOf(Branding.clientColor));
        displayViewsWithOrder();
    }

    private void initViews() {
        // The nav arrows and the content container are cached here because every step toggles or
        // refills them.
        nextView = parentView.findViewById(R.id.view_next);
        backView = parentView.findViewById(R.id.view_back);
        containerView = parentView.findViewById(R.id.rl_content_container);
        changeTitleToolbar(titleStr);

        Button btn_left = parentView.findViewById(R.id.btn_left);
        Button btn_right = parentView.findViewById(R.id.btn_right);
        TextView tv_back = parentView.findViewById(R.id.tv_back);

        tv_back.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        btn_left.setText(LocStringUtil.getString(activity, R.string.CLOSE2_LBL_TAG));
        btn_right.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));

        // The keyboard toolbar's Close only hides the keyboard; Next moves focus along fields.
        btn_left.setOnClickListener(new OnOneClickListener() {
            @Override public void onOneClick(View v) {
                keyboardToolbarEntryCloseCB();
            }
        });

        btn_right.setOnClickListener(new OnOneClickListener() {
            @Override public void onOneClick(View v) {
                keyboardToolbarEntryNextCB();
            }
        });

        // Decides whether the soft keyboard is open by comparing the root view height with the
        // visible window frame. When it opens, the app's bottom toolbar is hidden and the
        // Close/Next bar is shown; when it closes, the reverse happens.
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (parentView != null) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);

                    // Worked example: root height 2200 px and a visible frame from 0 to 1400 give
                    // a difference of 800. That is above the 500 px threshold, so the keyboard
                    // counts as open.
                    int heightDiff = parentView.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > 500) { // If the height is bigger, then the keyboard is shown, so hide the bottom bar
                        if (!keyboardIsOpen) {
                            shouldHideBottomToolbar(true);
                            LinearLayout ll = parentView.findViewById(R.id.rl_nav_toolbar);
                            if (ll != null) ll.setVisibility(View.VISIBLE);
                            try {
                                ScrollView memberTemplateViewSendNameSV = (ScrollView) parentView.findViewById(R.id.memberTemplateViewSendNameSV);
                                EditText firstNameTE = (EditText) parentView.findViewById(R.id.firstNameTEId);
                                EditText lastNameTE = (EditText) parentView.findViewById(R.id.lastNameTEId);
                                EditText telephoneTE = (EditText) parentView.findViewById(R.id.telephoneTEId);

                                // The scroll view exists only on the entry step. The scroll runs
                                // when first name lacks focus and the inner test also passes,
                                // which holds unless both last name and phone have focus. The
                                // empty catch absorbs a failed lookup on layouts that lack these
                                // fields.
                                if (memberTemplateViewSendNameSV != null)
                                    if(!firstNameTE.hasFocus()) {
                                        if (!lastNameTE.hasFocus() || !telephoneTE.hasFocus())
                                            memberTemplateViewSendNameSV.smoothScrollTo(0, memberTemplateViewSendNameSV.getBottom());
                                    }
                            } catch (Exception e) {
                            }
                            // Set only after the toolbar work, so this branch runs once per
                            // opening and not on every layout pass while the keyboard stays up.
                            keyboardIsOpen = true;
                        }
                    } else {//If the height is smaller, then the keyboard is not shown so show the bottom bar
                        if (keyboardIsOpen) {
                            LinearLayout ll = parentView.findViewById(R.id.rl_nav_toolbar);
                            if (ll != null) ll.setVisibility(View.GONE);
                            shouldHideBottomToolbar(false);
                            keyboardIsOpen = false;
                        }
                    }
                }
            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);
        // Also removes the layout listener when the view detaches, so it cannot fire against a
        // detached hierarchy before onDestroyView runs.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        // Renders the first step, or startingPage if it was given.
        displayViewsWithOrder();
    }

    /**
     * Central step router. For an index in range it sets the nav arrows, maps the step name to a
     * renderer and draws that step. For an index at or past the end it sends. For a negative index
     * it hands the draft back to SamplesFragment and closes itself. Example with three steps:
     * index 3 sends, index -1 closes.
     */
    private void displayViewsWithOrder() {
        try {
            int viewCount = views.size();
            // A nonzero startingPage wins on every call, which is why back and edit actions reset
            // it to 0 before changing currentViewPos.
            if(startingPage != 0)
                currentViewPos = startingPage;

            if (currentViewPos >= 0 && currentViewPos < viewCount) {
                String viewName = views.get(currentViewPos);
                // First step with more steps after it. When the previous screen is
                // SamplesFragment, the draft and the device-contact flag are taken from its static
                // fields, but only if this fragment has none yet, so a draft built here is not
                // overwritten.
                if (currentViewPos == 0 && currentViewPos != viewCount - 1) {
                    if (!isVisibleBackNavInFirstView) {
                        backView.setVisibility(View.INVISIBLE);
                    }else{
                        backView.setVisibility(View.VISIBLE);
                    }
                    nextView.setVisibility(View.VISIBLE);
                    String prevFragmentName = getPreviousFragmentName();
                    if (prevFragmentName.equals("SamplesFragment")) {
                        if (invitationItem == null)
                            invitationItem = SamplesFragment.invitationItem;
                        if (isNewProspectDeviceContact == null)
                            isNewProspectDeviceContact = SamplesFragment.isNewProspectDeviceContact;
                    }
                } else if (currentViewPos == viewCount - 1 && getPreviousFragmentName().equals("SamplesFragment")) {
                    backView.setVisibility(View.VISIBLE);
                    nextView.setVisibility(View.VISIBLE);
                } else {
                   backView.setVisibility(View.VISIBLE);
                   nextView.setVisibility(View.VISIBLE);
                }
                // Both arrows are set again on every render. showConfirmProspectV then replaces
                // the back handler with one that first clears sendInfo.
                backView.setOnClickListener((v) -> onBackPressed());
                nextView.setOnClickListener(v -> {
                    currentViewPos++;
                    displayViewsWithOrder();
                });

                int posId = -1;

                // Maps step names to a renderer id. An unknown name leaves posId at -1, so the
                // switch below draws nothing.
                switch (viewName) {
                    case "prospect_entry_view": {
                        posId = 0;
                        break;
                    }
                    case "prospect_confirmation_view": {
                        posId = 1;
                        break;
                    }
                    case "prospect_address_sample_confirmation_view": {
                        posId = 2;
                        break;
                    }
                }

                switch (posId) {
                    case 0: {
                        // Going forward with a draft that passes errorsExist skips the entry step
                        // and recurses to the next one. A failing draft makes errorsExist show its
                        // alert and then shows the form. Going backward, or having no draft,
                        // always shows the form.
                        if (isGoingForward){
                        if (invitationItem != null) {
                            if (!errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                                currentViewPos++;
                                displayViewsWithOrder();
                            } else {
                            showNameView();
                        }
                        } else {
                            showNameView();
                            }
                        } else {
                        showNameView();
                        }
                    break;
                    }
                    case 1: {
                        showNameVerifyView();
                        break;
                    }
                    case 2: {
                        showConfirmProspectV();
                        break;
                    }
                }
            } else if (currentViewPos >= viewCount - 1) {
               sendInviteMsg();
            } else {
                // Closing the flow: the draft and flag are written back to SamplesFragment, so
                // reopening the flow from there restores them. The fragment removes itself only
                // when it is on top, so it never pops a different screen.
                String prevFragmentName = getPreviousFragmentName();
                if (prevFragmentName.equals("SamplesFragment")) {
                    SamplesFragment.invitationItem = invitationItem;
                    SamplesFragment.isNewProspectDeviceContact = isNewProspectDeviceContact;
                }
                if (FragmentUtil.amITop(getActivity(), this)) {
                    FragmentUtil.remove(getActivity());
                }
            }
        } catch (Exception e) {
            // Exceptions, for example views being null after onDestroyView, are logged, and the
            // screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the back-stack entry just below the top one: with three entries it reads
     * index 1. With fewer than two entries, getBackStackEntryAt throws, and the method returns an
     * empty string. Callers compare the result with "SamplesFragment" to know whether the flow
     * came from the samples screen.
     */
    private String getPreviousFragmentName() {
        String fragmentName = "";
        try {
            FragmentManager fm = this.getFragmentManager();
            int backEntry = fm.getBackStackEntryCount();
            FragmentManager.BackStackEntry currentFragment = fm.getBackStackEntryAt(backEntry - 2);
            fragmentName = currentFragment.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentName;
    }

    /**
     * Receives onSendReady with the finished send parameters. Without a listener, readySend does
     * nothing.
     */
    public void setListener(SendViewListener listener) {
        this.listener = listener;
    }

    /**
     * Reads every optional key from the host's JSON into fields. All keys share one try block, so
     * the first malformed value stops the rest from being read. "MemberInfo" is read after
     * "memberSendMembers", so when both are present the draft from "MemberInfo" replaces the other
     * one.
     */
    public void setAllData(JSONObject jsonAllInfo) {
        this.jsonAllInfo = jsonAllInfo;
        if (jsonAllInfo != null) {
            try {
                if (this.jsonAllInfo.has("memberTemplateEventId")) {
                    eventId = this.jsonAllInfo.getString("memberTemplateEventId");
                }
                if (this.jsonAllInfo.has("memberTemplateViewType"))
                    sendType = Types.SendView.of(this.jsonAllInfo.getInt("memberTemplateViewType"));
                if (this.jsonAllInfo.has("memberSendMembers")) {
                    MemberItem memberItem = null;
                    JSONObject jsonObject = this.jsonAllInfo.getJSONObject("memberSendMembers");
                    // The member JSON is bound by Gson to MemberItem, then wrapped and marked
                    // checked, so it counts as the selected prospect.
                    memberItem = new Gson().fromJson(jsonObject.toString(), MemberItem.class);
                    if (memberItem != null) {
                        selectedExistingProspect = new MemberSendItem(memberItem);
                        selectedExistingProspect.checked = true;

                        invitationItem = new InvitationItem();
                        invitationItem.state = selectedExistingProspect.getState();
                        invitationItem.firstName = selectedExistingProspect.getFirstName();
                        invitationItem.lastName = selectedExistingProspect.getLastName();
                        invitationItem.memberId=selectedExistingProspect.getMemberId();
                        // Only the first email and first phone go into the draft. sendInviteMsg
                        // may still offer the rest from selectedExistingProspect.
                        if (!selectedExistingProspect.getEmails().isEmpty())
                            invitationItem.email = selectedExistingProspect.getEmails().get(0).getValue();
                        if (!selectedExistingProspect.getTelephones().isEmpty())
                            invitationItem.telephone = selectedExistingProspect.getTelephones().get(0).getValue();
                        invitationItem.address = selectedExistingProspect.getShippingAddress();
                        invitationItem.campaign = selectedExistingProspect.getCampaign();
                        invitationItem.reminderScheduleDate = selectedExistingProspect.getReminderScheduleDateTimeStr();
                        invitationItem.isProspect = true;
                        // errorsExist reads this flag in campaign mode. With false, it never asks
                        // whether to move the prospect to this campaign.
                        invitationItem.confirmChangeCampaign = false;
                    }
                }
                if (this.jsonAllInfo.has("memberSendCampaign")) {
                    CampaignItem ci = null;
                    JSONObject jsonObject = this.jsonAllInfo.getJSONObject("memberSendCampaign");
                    ci = new Gson().fromJson(jsonObject.toString(), CampaignItem.class);
                    campaignItem = ci;
                }
                if (this.jsonAllInfo.has("memberTemplateTemplateId"))
                    templateId = this.jsonAllInfo.getString("memberTemplateTemplateId");
                if (this.jsonAllInfo.has("memberTemplateTemplateIds"))
                    templateIds = this.jsonAllInfo.getJSONArray("memberTemplateTemplateIds");
                if (this.jsonAllInfo.has("SampleSelectedCountry"))
                    sampleSelectedCountry = this.jsonAllInfo.getString("SampleSelectedCountry");
                if (this.jsonAllInfo.has("MemberInfo")) {
                    JSONObject jsonEntries = this.jsonAllInfo.getJSONObject("MemberInfo");
                    // "-1" is the member id for "not an existing member", the same value
                    // sendInviteMsg and the Continue handlers test or assign.
                    String memberId = jsonEntries.has("MemberId") ? jsonEntries.getString("MemberId") : "-1";
                    String firstNameStr = jsonEntries.has("FirstName") ? jsonEntries.getString("FirstName") : "";
                    String lastNameStr = jsonEntries.has("LastName") ? jsonEntries.getString("LastName") : "";
                    String emailStr = jsonEntries.has("Email") ? jsonEntries.getString("Email") : "";
                    String phoneStr = jsonEntries.has("Phone") ? jsonEntries.getString("Phone") : "";
                    String stateUrl = jsonEntries.has("ProspectStateUrl") ? jsonEntries.getString("ProspectStateUrl") : "";

                    // This draft is marked as a prospect and carries only the state image URL, not
                    // a numeric state. Its reminder is null, so the reminder button shows the "set
                    // a reminder" prompt.
                    invitationItem = new InvitationItem();
                    invitationItem.stateUrl = stateUrl;
                    invitationItem.firstName = firstNameStr;
                    invitationItem.lastName = lastNameStr;
                    invitationItem.telephone = phoneStr;
                    invitationItem.email = emailStr;
                    invitationItem.memberId = memberId;
                    invitationItem.reminderScheduleDate = null;
                    invitationItem.isProspect = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic failure alert. The OK button and dismissing the dialog both call returnToHome. The
     * click handler expects the clicked view's tag to hold the Dialog so it can cancel it.
     */
    private void onError() {
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                        returnToHome();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        returnToHome();
                    }
                });
    }

    /**
     * Entry step: shows the manual name, phone and email form, plus buttons for the address book
     * and the member list. The form starts from the current draft. Four text watchers enable
     * Continue only when the rules of the current mode pass. Continue merges the edits into the
     * draft.
     */
    private void showNameView() {
        containerView.removeAllViews();
        try {
            // Hides the keyboard left open by the previous step; a null current focus only throws
            // into this catch.
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater vi = activity.getLayoutInflater();
        View v = vi.inflate(R.layout.view_send_select_prospect, null);
        containerView.addView(v);

        TextView tv_existing_prospects = ((TextView) parentView.findViewById(R.id.tv_existing_prospects));
        tv_existing_prospects.setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_EXISTING_PROSECTS));
        TextView tv_address_book = ((TextView) parentView.findViewById(R.id.tv_address_book));
        tv_address_book.setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_ADDRESS_BOOK_LBL_TAG));
        TextView tv_manual_entry = ((TextView) parentView.findViewById(R.id.tv_manual_entry));
        tv_manual_entry.setText(LocStringUtil.getString(activity, R.string.SEND_VIEW_PROSPECT_MANUAL_ENTRY));
        TextView tv_or = ((TextView) parentView.findViewById(R.id.tv_or));
        tv_or.setText(LocStringUtil.getString(activity, R.string.OR_LBL_TAG));
        TextView tv_title_first_name = ((TextView)parentView.findViewById(R.id.tv_title_first_name));
        tv_title_first_name.setText(LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG));
        TextView tv_title_last_name = ((TextView)parentView.findViewById(R.id.tv_title_last_name));
        tv_title_last_name.setText(LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG));
        TextView tv_title_phone = ((TextView)parentView.findViewById(R.id.tv_title_phone));
        tv_title_phone.setText(LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG));
        TextView tv_title_email = ((TextView)parentView.findViewById(R.id.tv_title_email));
        tv_title_email.setText(LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS));

        Button btnContinue = ((Button) parentView.findViewById(R.id.btn_continue));
        // Continue starts gray. Only the tint is set here; the text watchers turn it on or off.
        ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(activity, R.color.ltGray13));
        btnContinue.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));

        // This step has its own Continue, so the nav Next arrow is hidden.
        nextView.setVisibility(View.GONE);

        String firstName = "", lastName = "", phone = "", email = "";
        if (invitationItem != null) {
            firstName = invitationItem.firstName;
            lastName = invitationItem.lastName;
            phone = invitationItem.telephone;
            email = invitationItem.email;
        }

        // The index in this list is the field's role in the watchers below: 0 first name, 1 last
        // name, 2 phone, 3 email.
        fields = new ArrayList<>();
        EditText firstNameTE = ((EditText) parentView.findViewById(R.id.firstNameTEId));
        fields.add(firstNameTE);
        if (firstName != null)
            firstNameTE.setText(firstName);
        else
            firstNameTE.setText("");

        EditText lastNameTE = ((EditText) parentView.findViewById(R.id.lastNameTEId));
        fields.add(lastNameTE);
        if (lastName != null)
            lastNameTE.setText(lastName);
        else
            lastNameTE.setText("");

        EditText phoneTE = ((EditText) parentView.findViewById(R.id.telephoneTEId));
        fields.add(phoneTE);
        if (phone != null)
            phoneTE.setText(phone);
        else
            phoneTE.setText("");

        EditText emailTE = ((EditText) parentView.findViewById(R.id.emailTEId));
        fields.add(emailTE);
        if (email != null)
            emailTE.setText(email);
        else
            emailTE.setText("");

        // One flag per field, 1 meaning valid and 0 not. All four watchers share it. All flags
        // start at 0. The second fill further down runs after the watchers are attached, so a
        // prefilled value sets its flag.
        int[] validDots = new int[fields.size()];

        for (int i = 0; i < fields.size(); i++) {
            final int fieldIndex = i;
            fields.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Address mode: every field must be non-empty and the email valid. Example:
                    // "Ann", "Lee", "5550100" and a valid email set all four flags to 1, which
                    // enables Continue. Clearing any one field disables it again.
                    if (showAskForAddress) {

                        if (!s.toString().isEmpty()) {
                            if (fieldIndex == 3) {
                                if (!Lib.IsEmailValid(s.toString())) {
                                    validDots[fieldIndex] = 0;
                                } else {
                                    validDots[fieldIndex] = 1;
                                }
                            } else validDots[fieldIndex] = 1;

                            boolean valid = true;
                            for (int i = 0; i < validDots.length; i++) {
                                if (validDots[i] == 0) valid = false;
                            }
                            if (valid) {
                                btnContinue.setEnabled(true);
                                ViewCompat.setBackgroundTintList(btnContinue, ColorStateList.valueOf(Branding.clientColor));
                            } else {
                                btnContinue.setEnabled(false);
                                ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(getContext(), R.color.ltGray13));
                            }
                        } else {
                            validDots[fieldIndex] = 0;
                            btnContinue.setEnabled(false);
                            ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(getContext(), R.color.ltGray13));
                        }

                    } else {
                        boolean isTrue = true;
                        if (s.toString().isEmpty()) {
                            validDots[fieldIndex] = 0;
                            for (int i = 0; i < validDots.length; i++) {
                                if(i != 2 && i != 3) {
                                    if (validDots[i] == 0 && validDots[0] == 0 && validDots[1] == 0)
                                        isTrue = false;
                                }
                            }
                        } else {
                            if (fieldIndex == 3) {
                                if (!Lib.IsEmailValid(s.toString())) {
                                    validDots[fieldIndex] = 0;
                                } else {
                                    validDots[fieldIndex] = 1;
                                }
                            } else validDots[fieldIndex] = 1;
                            for (int i = 0; i < validDots.length; i++) {
                                if(i != 2 && i != 3){
                                    if (validDots[i] == 0 && validDots[0] == 0 && validDots[1] == 0)
                                        isTrue = false;
                                }
                            }
                            if (fieldIndex == 3){
                                boolean valueToEmail = Lib.IsEmailValid(s.toString());
                                boolean shouldContinue = false;
                                // shouldContinue is always false at this point, so isTrue ends up
                                // equal to valueToEmail.
                                shouldContinue = shouldContinue? true: valueToEmail;
                                isTrue = shouldContinue;
                            }
                        }
                        if (isTrue) {
                            btnContinue.setEnabled(true);
                            ViewCompat.setBackgroundTintList(btnContinue, ColorStateList.valueOf(Branding.clientColor));
                        } else {
                            btnContinue.setEnabled(false);
                            ViewCompat.setBackgroundTintList(btnContinue, ContextCompat.getColorStateList(getContext(), R.color.ltGray13));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Opens the device contact picker after the contacts permission is granted. The picked
        // contact comes back through onActivityResult.
        parentView.findViewById(R.id.ViewSendButtonAddressBookRL).setOnClickListener(new OnOneClickListener(500) {
            @Override
            public void onOneClick(View v) {
                startAddressBook(activity);
            }
        });
        // Opens the member list filtered by the send view type and event. A pick goes to
        // onProspectSelected.
        parentView.findViewById(R.id.ViewSendButtonMemberListRL).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startMemberList(sendType, eventId);
            }
        });
        // Runs after the watchers are attached, so these setText calls mark prefilled fields as
        // valid and Continue reflects the draft.
        if (invitationItem != null) {
            EditText firstNameTE1 = ((EditText) parentView.findViewById(R.id.firstNameTEId));
            if (invitationItem.firstName != null)
                firstNameTE1.setText(invitationItem.firstName);
            EditText lastNameTE1 = ((EditText) parentView.findViewById(R.id.lastNameTEId));
            if (invitationItem.lastName != null)
                lastNameTE1.setText(invitationItem.lastName);
            EditText emailTE1 = ((EditText) parentView.findViewById(R.id.emailTEId));
            if (invitationItem.email != null)
                emailTE1.setText(invitationItem.email);
            EditText phoneTE1 = ((EditText) parentView.findViewById(R.id.telephoneTEId));
            if (invitationItem.telephone != null)
                phoneTE1.setText(invitationItem.telephone);
        }

        // Tracks the focused field for the keyboard toolbar. Only gaining focus updates it; losing
        // focus does not clear it.
        for (EditText et : fields) {
            et.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    fieldInFocus = (EditText) view;
                }
            });
        }

        // Continue reads the trimmed fields, and an invalid email becomes empty. With no draft, a
        // new manual recipient is created. A draft whose flag is false is overwritten and
        // unlinked. Any other draft is compared field by field: a change to name or phone unlinks
        // it from the member, and so does a change to email, except that in campaign mode an empty
        // stored email simply adopts the typed one.
        btnContinue.setOnClickListener(view -> {
            isGoingForward = true;
            EditText firstNameTE2 = ((EditText) parentView.findViewById(R.id.firstNameTEId));
            String firstNameStr = firstNameTE2.getText().toString().trim();
            EditText lastNameTE2 = ((EditText) parentView.findViewById(R.id.lastNameTEId));
            String lastNameStr = lastNameTE2.getText().toString().trim();
            EditText emailTE2 = ((EditText) parentView.findViewById(R.id.emailTEId));
            String emailStr = emailTE2.getText().toString().trim();
            EditText phoneTE2 = ((EditText) parentView.findViewById(R.id.telephoneTEId));
            String phoneStr = phoneTE2.getText().toString().trim();

            if (!Lib.IsEmailValid(emailStr)) {
                emailStr = "";
            }
            if (invitationItem == null) {
                invitationItem = new InvitationItem();
                invitationItem.firstName = firstNameStr;
                invitationItem.lastName = lastNameStr;
                invitationItem.email = emailStr;
                invitationItem.telephone = phoneStr;
                invitationItem.isProspect = false;
                invitationItem.reminderScheduleDate = null;
                invitationItem.address = null;
                reminderScheduleDateTime = null;
                selectedExistingProspect = null;
                isNewProspectDeviceContact = null;
            } else {
                // The flag is false only after an earlier edit unlinked the draft, so the draft is
                // rebuilt from the form with no member id, state, address or reminder.
                if (isNewProspectDeviceContact != null && !isNewProspectDeviceContact) {
                    invitationItem.memberId = "-1";
                    invitationItem.state = -1;
                    invitationItem.firstName = firstNameStr;
                    invitationItem.lastName = lastNameStr;
                    invitationItem.email = emailStr;
                    invitationItem.telephone = phoneStr;
                    invitationItem.isProspect = false;
                    invitationItem.reminderScheduleDate = null;
                    invitationItem.address = null;
                    reminderScheduleDateTime = null;
                    selectedExistingProspect = null;
                    isNewProspectDeviceContact = null;
                } else {
                    boolean shouldContinue = true;
                    // The trimmed strings are never null, so a stored null name or phone always
                    // counts as changed. Example: a prospect "Ann Lee" whose last name is edited
                    // to "Li" fails this check and becomes a new, unlinked person.
                    if ((invitationItem.firstName != null && !invitationItem.firstName.equals(firstNameStr)) || (invitationItem.firstName == null && firstNameStr != null))
                        shouldContinue = false;

                    if ((invitationItem.lastName != null && !invitationItem.lastName.equals(lastNameStr)) || (invitationItem.lastName == null && lastNameStr != null))
                        shouldContinue = false;

                    if ((invitationItem.telephone != null && !invitationItem.telephone.equals(phoneStr)) || (invitationItem.telephone == null && phoneStr != null))
                        shouldContinue = false;

                    // In campaign mode, a stored non-empty email must match exactly, while an
                    // empty one is filled from the form without counting as a change.
                    if (campaignItem != null && shouldContinue) {
                        if (invitationItem.email != null && !invitationItem.email.isEmpty()) {
                            if (!invitationItem.email.equals(emailStr))
                                shouldContinue = false;
                        } else invitationItem.email = emailStr;
                    } else if ((invitationItem.email != null && !invitationItem.email.equals(emailStr)) || (invitationItem.email == null && emailStr != null))
                        shouldContinue = false;

                    // Unlinking: member id "-1", state -1, not a prospect, no address, campaign or
                    // reminder. The flag is set to false so the next Continue rebuilds the draft
                    // directly.
                    if (!shouldContinue) {
                        invitationItem.memberId = "-1";
                        invitationItem.state = -1;
                        invitationItem.firstName = firstNameStr;
                        invitationItem.lastName = lastNameStr;
                        invitationItem.email = emailStr;
                        invitationItem.telephone = phoneStr;
                        invitationItem.isProspect = false;
                        invitationItem.reminderScheduleDate = null;
                        invitationItem.address = null;
                        invitationItem.campaign = null;
                        reminderScheduleDateTime = null;
                        selectedExistingProspect = null;
                        isNewProspectDeviceContact = false;
                    }
                }
            }
            // Hides the keyboard for each field, since it could belong to any of the four.
            EditText editText = ((EditText) parentView.findViewById(R.id.firstNameTEId));
            Lib.hideSoftKeyboard(activity, editText);

            editText = ((EditText) parentView.findViewById(R.id.lastNameTEId));
            Lib.hideSoftKeyboard(activity, editText);

            editText = ((EditText) parentView.findViewById(R.id.emailTEId));
            Lib.hideSoftKeyboard(activity, editText);

            editText = ((EditText) parentView.findViewById(R.id.telephoneTEId));
            Lib.hideSoftKeyboard(activity, editText);

            // Moves on only when validation passes; otherwise errorsExist has already shown its
            // alert and the user stays on the form.
            if (!errorsExist(invitationItem.firstName, invitationItem.lastName, invitationItem.email, invitationItem.telephone)) {
                currentViewPos++;
                displayViewsWithOrder();
            }
            if (fieldInFocus != null) {
                Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
                fieldInFocus = null;
            }
        });
    }

    /**
     * Second step, built only when a draft exists. In address mode it shows the sample layout:
     * consent checkbox, recipient summary and, outside the coupon flow, an address form checked by
     * the server. Otherwise it shows the regular layout: prospect-state badge, reminder choices
     * and a grid of send methods.
     */
    private void showNameVerifyView() {
        containerView.removeAllViews();
        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater vi = activity.getLayoutInflater();

        if (invitationItem != null) {
            if (showAskForAddress) {
                try {
                    View v = vi.inflate(R.layout.view_send_verify_name_samples, null);
                    containerView.addView(v);

                    View llAddress = parentView.findViewById(R.id.ll_address);
                    CheckBox cbConsent = parentView.findViewById(R.id.cb_consent);
                    Button continueBtn = parentView.findViewById(R.id.btn_continue);
                    CompoundButtonCompat.setButtonTintList(cbConsent, ColorStateList.valueOf(Branding.clientColor));
                    ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
                    cbConsent.setText(LocStringUtil.getString(activity, R.string.CONSENT_LBL));
                    continueBtn.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));
                    nextView.setVisibility(View.GONE);
                    ((TextView) parentView.findViewById(R.id.memberViewSendVerifyNameTV)).setText(String.format("%s %s", invitationItem.firstName, invitationItem.lastName));
                    ((TextView) parentView.findViewById(R.id.telephoneVerifyTV)).setText(invitationItem.telephone);
                    ((TextView) parentView.findViewById(R.id.emailVerifyTV)).setText(invitationItem.email);
                    ((TextView) parentView.findViewById(R.id.tv_title)).setText(LocStringUtil.getString(activity, R.string.SEND_SAMPLE_LBL_TAG));
                    // Consent is asked only when the global setting is on and the recipient is not
                    // already a prospect.
                    if (Globals.SHOW_PROSPECT_CONSENT && !invitationItem.isProspect) {
                        cbConsent.setVisibility(View.VISIBLE);
                    } else {
                        cbConsent.setVisibility(View.GONE);
                    }
                    // Labels for the address form come from jsonAllInfo. If this key or a label is
                    // missing, an exception jumps to the catch and the step is left half built.
                    JSONObject simpleAskAddress = jsonAllInfo.getJSONObject("SelectProspectAddress");
                    ((TextView) parentView.findViewById(R.id.memberShippingAddresssTV)).setText(simpleAskAddress.getString("Title"));

                    // The coupon flow sends no physical sample, so the address block is hidden and
                    // Continue checks consent only.
                    if (Globals.isFlowCoupons) {
                        llAddress.setVisibility(View.GONE);
                        continueBtn.setOnClickListener(view -> {
                            boolean shouldContinue = true;
                            if (cbConsent.getVisibility() == View.VISIBLE) {
                                shouldContinue = cbConsent.isChecked();
                            }
                            if (!shouldContinue) {
                                String message = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                                Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG), message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                            } else {
                                isGoingForward = true;
                                currentViewPos++;
                                displayViewsWithOrder();
                            }
                        });
                    } else {
                        llAddress.setVisibility(View.VISIBLE);

                        EditText et_address_line_one = parentView.findViewById(R.id.memberAddressLine1ET);
                        ((TextView) parentView.findViewById(R.id.tv_title_address_line_1)).setText(simpleAskAddress.getString("Street1Label"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressStreet1() != null) {
                            et_address_line_one.setText(invitationItem.address.getAddressStreet1());
                        }
                        // fields is rebuilt for this form in the order street 1, street 2, city,
                        // zip. The state and country fields are not included, so the keyboard
                        // toolbar's Next skips them.
                        fields = new ArrayList<>();
                        fields.add(et_address_line_one);

                        EditText et_address_line_two = parentView.findViewById(R.id.memberAddressLine2ET);
                        ((TextView) parentView.findViewById(R.id.tv_title_address_line_2)).setText(simpleAskAddress.getString("Street2Label"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressStreet2() != null) {
                            et_address_line_two.setText(invitationItem.address.getAddressStreet2());
                        }
                        fields.add(et_address_line_two);

                        EditText et_city = parentView.findViewById(R.id.memberAddressCityET);
                        ((TextView) parentView.findViewById(R.id.tv_title_address_city)).setText(simpleAskAddress.getString("CityLabel"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressCity() != null) {
                            et_city.setText(invitationItem.address.getAddressCity());
                        }
                        fields.add(et_city);

                        ((TextView) parentView.findViewById(R.id.tv_title_address_state)).setText(simpleAskAddress.getString("StateLabel"));
                        String selectedState = "";
                        ArrayList<String> statesArr = new ArrayList<>();

                        // SamplesFragment.states maps a display name, shown in the picker, to the
                        // code sent as AddressState. A stored state is turned back into its
                        // display name; if no entry matches, the stored text is shown as it is.
                        if (SamplesFragment.states != null && SamplesFragment.states.size() > 0) {
                            if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressState() != null) {
                                String abbreviation = SamplesFragment.getKeyFromValue(SamplesFragment.states, invitationItem.address.getAddressState());
                                if (abbreviation.isEmpty() && invitationItem.address.getAddressState() != null && !invitationItem.address.getAddressState().isEmpty()) {
                                    abbreviation = invitationItem.address.getAddressState();
                                }
                                selectedState = abbreviation;
                            }

                            // The picker lists the map's keys in sorted order.
                            Iterator iterator = SamplesFragment.states.keySet().iterator();
                            while (iterator.hasNext()) {
                                statesArr.add((String) iterator.next());
                            }
                            Collections.sort(statesArr);

                            if (SamplesFragment.states.containsKey(selectedState)) {
                                selectedStateAbbr = SamplesFragment.states.get(selectedState);
                            }

                            try {
                                // Removes a single-space entry from the picker list, if the map
                                // has one.
                                statesArr.remove(" ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Preselects the current state in the picker. When it is not in the
                            // list, the first entry is preselected.
                            stateIndex = statesArr.indexOf(selectedState);
                            if (stateIndex == -1) stateIndex = 0;

                            EditText etState = parentView.findViewById(R.id.memberAddressStateET);
                            etState.setText(selectedState);

                            // Opens a bottom sheet list of states. Picking one sets the text,
                            // remembers the position for next time and looks up the code to send.
                            etState.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    if (statesArr != null && statesArr.size() > 0) {
                                        CustomBottomSheetListView customBottomSheetListView = new CustomBottomSheetListView(activity, null, LocStringUtil.getString(activity, R.string.STATE_LBL_TAG),
                                                statesArr, null, null, false, true, false, stateIndex, new CustomBottomSheetListView.OnCustomBottomSheetListDialogFragmentListener() {
                                            @Override
                                            public void onItemClicked(int position) {
                                                String name = statesArr.get(position);
                                                etState.setText(name);
                                                stateIndex = position;
                                                try {
                                                    selectedStateAbbr = SamplesFragment.states.get(statesArr.get(position));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        customBottomSheetListView.show();
                                    }
                                }
                            });
                        }

                        EditText et_zip = parentView.findViewById(R.id.memberAddressZipET);
                        ((TextView) parentView.findViewById(R.id.tv_title_address_zip_code)).setText(simpleAskAddress.getString("ZipCodeLabel"));
                        if (invitationItem != null && invitationItem.address != null && invitationItem.address.getAddressZip() != null) {
                            et_zip.setText(invitationItem.address.getAddressZip());
                        }
                        fields.add(et_zip);

                        EditText et_country = parentView.findViewById(R.id.memberAddressCountryET);
                        ((TextView) parentView.findViewById(R.id.tv_title_address_country)).setText(simpleAskAddress.getString("CountryLabel"));
                        // The country field shows "U.S.A." unless the sample's country code maps
                        // back to a display name in SamplesFragment.countries.
                        String country = "U.S.A.";
                        if (SamplesFragment.countries != null && sampleSelectedCountry != null && !sampleSelectedCountry.isEmpty())
                            country = SamplesFragment.getKeyFromValue(SamplesFragment.countries, sampleSelectedCountry);
                        et_country.setText(country);

                        for (EditText et : fields) {
                            et.setOnFocusChangeListener((view, hasFocus) -> {
                                if (hasFocus) {
                                    fieldInFocus = (EditText) view;
                                }
                            });
                        }

                        // Validates the address and consent first. Then it builds the verification
                        // request with only the non-empty fields, sending state and country as
                        // codes looked up from the display text. The draft keeps the display text,
                        // and the codes are kept in selectedStateAbbr and selectedCountryAbbr.
                        continueBtn.setOnClickListener(view -> {
                            String address_line_one = ((EditText) parentView.findViewById(R.id.memberAddressLine1ET)).getText().toString().trim();
                            String address_line_two = ((EditText) parentView.findViewById(R.id.memberAddressLine2ET)).getText().toString().trim();
                            String city = ((EditText) parentView.findViewById(R.id.memberAddressCityET)).getText().toString().trim();
                            String state = ((EditText) parentView.findViewById(R.id.memberAddressStateET)).getText().toString().trim();
                            String zip = ((EditText) parentView.findViewById(R.id.memberAddressZipET)).getText().toString().trim();
                            String country1 = ((EditText) parentView.findViewById(R.id.memberAddressCountryET)).getText().toString().trim();
                            boolean shouldContinue = true;
                            if (cbConsent.getVisibility() == View.VISIBLE) {
                                shouldContinue = cbConsent.isChecked();
                            }

                            if (!errorsExist(address_line_one, address_line_two, city, state, zip, country1, shouldContinue)) {

                                if (fieldInFocus != null) {
                                    Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
                                    fieldInFocus = null;
                                }

                                HashMap<String, String> params = new HashMap<>();
                                if (address_line_one.length() > 0) {
                                    params.put("AddressStreet1", address_line_one);
                                }
                                if (address_line_two.length() > 0) {
                                    params.put("AddressStreet2", address_line_two);
                                }
                                if (city.length() > 0) {
                                    params.put("AddressCity", city);
                                }
                                if (state.length() > 0) {
                                    selectedStateAbbr = state;
                                    try {
                                        selectedStateAbbr = SamplesFragment.states.get(selectedStateAbbr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    params.put("AddressState", selectedStateAbbr);
                                }
                                if (zip.length() > 0) {
                                    params.put("AddressZipCode", zip);
                                }
                                if (country1.length() > 0) {
                                    // Starts from the sample's country code and replaces it with
                                    // the code mapped from the typed text. If the map lookup
                                    // throws, the sample's code is kept.
                                    selectedCountryAbbr = sampleSelectedCountry;
                                    try {
                                        selectedCountryAbbr = SamplesFragment.countries.get(country1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    params.put("AddressCountry", selectedCountryAbbr);
                                }
                                if (invitationItem != null) {
                                    if (invitationItem.address == null) invitationItem.address = new ShippingAddress();
                                    invitationItem.address.setAddressStreet1(address_line_one);
                                    invitationItem.address.setAddressStreet2(address_line_two);
                                    invitationItem.address.setAddressCity(city);
                                    invitationItem.address.setAddressState(state);
                                    invitationItem.address.setAddressZip(zip);
                                    invitationItem.address.setAddressCountry(country1);
                                }

                                // Asks the server to verify the address. A valid result moves on.
                                // Otherwise the user chooses between the entered and the suggested
                                // address. On message or HTTP failure nothing happens and the user
                                // stays on the step.
                                RequestObject requestObject = new RequestObject(VerifyAddressMessage.create(params), 96);
                                ServiceApiHelper.getInstance(getActivity()).enqueue(requestObject, true, new ServiceApiHelper.CallBack<VerifyAddressResponse>() {
                                    @Override
                                    public void onMsgReceive(VerifyAddressResponse msg) {
                                        if (msg.getValid() == 1) {
                                            isGoingForward = true;
                                            currentViewPos++;
                                            displayViewsWithOrder();
                                        } else {
                                            showDialogForAddress(msg);
                                        }
                                    }

                                    @Override
                                    public void onMsgFailure(String error) {

                                    }

                                    @Override
                                    public void onHttpFailure() {

                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Regular layout: the user must pick a reminder and a send method before moving to
                // the next step.
                View v = vi.inflate(R.layout.view_send_verify_name_regular, null);
                containerView.addView(v);

                View reminderLayout = parentView.findViewById(R.id.ll_reminder);
                View methodLayout = parentView.findViewById(R.id.cl_method);
                TextView tvName = ((TextView) parentView.findViewById(R.id.memberViewSendVerifyNameTV));
                CheckBox cbConsent = parentView.findViewById(R.id.cb_consent);
                ImageView ivProspectState = parentView.findViewById(R.id.icon_prospect_state);
                View backgroundProspectState = parentView.findViewById(R.id.background_prospect_state);
                View parentProspectState = parentView.findViewById(R.id.parent_prospect_state);
                Button continueBtn = parentView.findViewById(R.id.btn_continue);

                CompoundButtonCompat.setButtonTintList(cbConsent, ColorStateList.valueOf(Branding.clientColor));
                ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
                continueBtn.setText(LocStringUtil.getString(activity, R.string.CONTINUE2_LBL_TAG));
                cbConsent.setText(LocStringUtil.getString(activity, R.string.CONSENT_LBL));
                nextView.setVisibility(View.GONE);
                tvName.setText(String.format("%s %s", invitationItem.firstName, invitationItem.lastName));

                if(Globals.SHOW_PROSPECT_CONSENT && !invitationItem.isProspect){
                    cbConsent.setVisibility(View.VISIBLE);
                }else
                    cbConsent.setVisibility(View.GONE);

                // Badge source, in order of preference: a numeric state is looked up in
                // ProspectStateHelper; otherwise an image URL from the draft is used; otherwise
                // the first default status. If the lookup throws, the default status is tried, and
                // the badge is hidden if that fails too.
                if(invitationItem.state != -1) {
                    try {
                        ProspectState ps = ProspectStateHelper.getInstance().getProspectStateByValue(invitationItem.state);

                        GradientDrawable shape = new GradientDrawable();
                        shape.setColor(Branding.clientColor);
                        shape.setShape(GradientDrawable.OVAL);
                        backgroundProspectState.setBackground(shape);

                        // A remote image is preferred; otherwise a drawable resource is used, with
                        // -1 meaning there is none. Either way the icon is tinted white on the
                        // brand-colored circle.
                        if(ps.getImage() != null && !ps.getImage().isEmpty()) {
                            Lib.loadImage(ivProspectState, ps.getImage());
                            ImageViewCompat.setImageTintList(ivProspectState, ColorStateList.valueOf(Color.WHITE));
                        }else if(ps.getImageDrawable() != -1)
                        {
                            Picasso.get().load(ps.getImageDrawable()).into(ivProspectState);
                            ImageViewCompat.setImageTintList(ivProspectState, ColorStateList.valueOf(Color.WHITE));
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            GradientDrawable shape = new GradientDrawable();
                            shape.setColor(Branding.clientColor);
                            shape.setShape(GradientDrawable.OVAL);
                            backgroundProspectState.setBackground(shape);

                            JSONArray jsonArray = Globals.getDefaultStatusProspect(activity);
                            if (jsonArray != null) {
                                Lib.loadImage(ivProspectState, jsonArray.getJSONObject(0).getString("Image"));
                                ImageViewCompat.setImageTintList(ivProspectState, ColorStateList.valueOf(Color.WHITE));
                                parentProspectState.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            parentProspectState.setVisibility(View.GONE);
                        }
                    }
                } else if(invitationItem.stateUrl != null && !invitationItem.stateUrl.isEmpty()) {
                    try {
                        GradientDrawable shape = new GradientDrawable();
                        shape.setColor(Branding.clientColor);
                        shape.setShape(GradientDrawable.OVAL);
                        backgroundProspectState.setBackground(shape);

                        Lib.loadImage(ivProspectState, invitationItem.stateUrl);
                        ImageViewCompat.setImageTintList(ivProspectState, ColorStateList.valueOf(Color.WHITE));
                        parentProspectState.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        parentProspectState.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        GradientDrawable shape = new GradientDrawable();
                        shape.setColor(Branding.clientColor);
                        shape.setShape(GradientDrawable.OVAL);
                        backgroundProspectState.setBackground(shape);

                        JSONArray jsonArray = Globals.getDefaultStatusProspect(activity);
                        if(jsonArray != null) {
                            Lib.loadImage(ivProspectState, jsonArray.getJSONObject(0).getString("Image"));
                            ImageViewCompat.setImageTintList(ivProspectState, ColorStateList.valueOf(Color.WHITE));
                            parentProspectState.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        parentProspectState.setVisibility(View.GONE);
                    }
                }

                // Continue checks, in order: a reminder choice, where a stored tag of -1 blocks; a
                // chosen send method; and consent when the checkbox is shown. Each failure shows
                // its own message and keeps the user on the step.
                continueBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {

                        // Clears startingPage in the coupon sample-alert case, so the increment
                        // below is not overridden by a fixed starting page.
                        if (Globals.isFlowCoupons && SamplesFragment.isAlertSample) {
                            startingPage = 0;
                        }

                        if (Globals.inviteReminderDefaultServerTag == -1) {
                            Lib.ShowSimpleAlertDialog(getContext(), LocStringUtil.getString(activity, R.string.CHOOSE_REMINDER_LBL));
                        } else if (sendByMethodTypeKey == null || sendByMethodTypeKey.isEmpty()) {
                            Lib.ShowSimpleAlertDialog(getContext(), LocStringUtil.getString(activity, R.string.SEND_BY_HOW_TO_SEND));
                        } else {
                            boolean shouldContinue = true;
                            if (cbConsent.getVisibility() == View.VISIBLE) {
                                shouldContinue = cbConsent.isChecked();
                            }
                            if (!shouldContinue) {
                                String message = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                                Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                            } else {
                                isGoingForward = true;
                                currentViewPos++;
                                displayViewsWithOrder();
                            }
                        }
                    }
                });

                reminderLayout.setVisibility(View.VISIBLE);

                //Reminder
                Button btnReminderOpt1 = (Button) v.findViewById(R.id.btn_reminder_opt_1);
                // Preset buttons map to 1, 3 and 7 days; the fourth opens a custom date and time
                // picker, coded as -2. The fourth button shows the draft's saved reminder text or
                // the "set a reminder" prompt.
                btnReminderOpt1.setBackgroundResource(0);
                btnReminderOpt1.setTypeface(Branding.clientFont.fontNormal);
                btnReminderOpt1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                btnReminderOpt1.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_1_DAY_TAG));
                btnReminderOpt1.setOnClickListener(view -> setReminderInDays(v, 1));

                Button btnReminderOpt2 = (Button) v.findViewById(R.id.btn_reminder_opt_2);
                btnReminderOpt2.setBackgroundResource(0);
                btnReminderOpt2.setTypeface(Branding.clientFont.fontNormal);
                btnReminderOpt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                btnReminderOpt2.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_3_DAYS_TAG));
                btnReminderOpt2.setOnClickListener(view -> setReminderInDays(v, 3));

                Button btnReminderOpt3 = (Button) v.findViewById(R.id.btn_reminder_opt_3);
                btnReminderOpt3.setBackgroundResource(0);
                btnReminderOpt3.setTypeface(Branding.clientFont.fontNormal);
                btnReminderOpt3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 4);
                btnReminderOpt3.setText(LocStringUtil.getString(activity, R.string.REMINDER_CHOICE_7_DAYS_TAG));

                btnReminderOpt3.setOnClickListener(view -> setReminderInDays(v, 7));
                Button btnReminderOpt4 = (Button) v.findViewById(R.id.btn_reminder_opt_4);
                btnReminderOpt4.setBackgroundResource(0);
                btnReminderOpt4.setTypeface(Branding.clientFont.fontNormal);
                btnReminderOpt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + 2);
                btnReminderOpt4.setTextColor(Branding.clientColor);
                btnReminderOpt4.setText(setTextDateRemainder());

                btnReminderOpt4.setOnClickListener(view -> setReminderInDays(v, -2));
                // Highlights the button that matches the stored default tag, so the last choice is
                // shown again.
                setButtons(v, Globals.inviteReminderDefaultServerTag);

                methodLayout.setVisibility(View.VISIBLE);
                // initSendByMethodTypes must run first, because initSendMethodsViews reads the map
                // it builds.
                initSendByMethodTypes();
                initSendMethodsViews();
            }
        }
    }

    /**
     * Builds the send-method grid from the sorted available methods and preselects one. The stored
     * default is tried first: server tag 1 needs a phone, 22 needs an email, and any other tag is
     * taken unconditionally. Otherwise the first method whose own tag fits is chosen: tag 1 with a
     * phone, tag 2 with an email, any other tag as is. Example: the stored default is the email
     * method and the draft has only a phone, so the email method is skipped and the first tag-1
     * method reached is chosen.
     */
    private void initSendMethodsViews() {
        RecyclerView rlMethods = parentView.findViewById(R.id.rv_method);

        // The TreeSet sorts by SendByMethodType's natural ordering and, as with any TreeSet, keeps
        // only one of several entries that compare as equal.
        SortedSet<SendByMethodType> sortedSendByMethodType = new TreeSet<SendByMethodType>(sendToMethodTypes.values());
        ArrayList<SelectableListAdapter.ListItemIcons> selectableListItemIcons = new ArrayList<SelectableListAdapter.ListItemIcons>();
        ArrayList<String> selectableListItemLabels = new ArrayList<String>();
        methodTypesArr = new ArrayList<>();
        int selection = -2;
        String selectedKey = "";
        boolean selectionFound = false;
        selectionFound = false;
        SendByMethodType selectedHMethodType = null;
        int count = 0;
        for (SendByMethodType smt : sortedSendByMethodType) {
            // Only available methods are listed. methodTypesArr is filled in the same order, so a
            // grid position maps to the same method.
            if (smt.exists) {
                selectableListItemIcons.add(new SelectableListAdapter.ListItemIcons(smt.btnImg));
                selectableListItemLabels.add(smt.label);
                methodTypesArr.add(smt);
                String emailStr = null;
                String telephoneStr = null;
                if (invitationItem != null) {
                    emailStr = invitationItem.email;
                    if (emailStr != null && emailStr.length() == 0) {
                        emailStr = null;
                    }
                    telephoneStr = invitationItem.telephone;
                    if (telephoneStr != null && telephoneStr.length() == 0) {
                        telephoneStr = null;
                    }
                }
                if (smt.serverTag == Globals.inviteSendToKeyDefaultServerTag) {
                    switch (smt.serverTag) {
                        case 1:
                            if (telephoneStr != null) {
                                selectedKey = getSendByMethodTypeKey(smt);
                                selectedHMethodType = smt;
                                selectionFound = true;
                                selection = count;
                            }
                            break;
                        case 22:
                            if (emailStr != null) {
                                selectedKey = getSendByMethodTypeKey(smt);
                                selectedHMethodType = smt;
                                selectionFound = true;
                                selection = count;
                            }
                            break;
                        default:
                            selectedKey = getSendByMethodTypeKey(smt);
                            selectedHMethodType = smt;
                            selectionFound = true;
                            selection = count;
                            break;
                    }
                } else {
                    //Default method not stored: use the first entry that has a valid email or phone entry
                    switch (smt.tag) {
                        case 1:
                            if (telephoneStr != null && !selectionFound) {
                                selectedKey = getSendByMethodTypeKey(smt);
                                selectedHMethodType = smt;
                                selectionFound = true;
                                selection = count;
                            }
                            break;
                        case 2:
                            if (emailStr != null && !selectionFound) {
                                selectedKey = getSendByMethodTypeKey(smt);
                                selectedHMethodType = smt;
                                selectionFound = true;
                                selection = count;
                            }
                            break;
                        default:
                            if (!selectionFound) {
                                selectedKey = getSendByMethodTypeKey(smt);
                                selectedHMethodType = smt;
                                selectionFound = true;
                                selection = count;
                            }
                            break;
                    }
                }
                count++;
            }
        }

        // A preselection is kept only when the draft can use it: a method 0 entry needs an email
        // and must be an email type or a package containing "google" or "yahoo"; a method 1 entry
        // needs a phone and the "sms" type. Anything else becomes -2 and is not stored as the key
        // or the default.
        if (selectionFound) {
            //Keep the selected method only if the prospect has the matching email address or phone number
            if (selectedHMethodType.method == 0 && invitationItem.email != null && !invitationItem.email.isEmpty() && (selectedHMethodType.type.equals("email") || selectedHMethodType.packageString.contains("google") || selectedHMethodType.packageString.contains("yahoo"))) {
                setUseMethodType(selectedHMethodType, selectedKey);
                Globals.inviteSendToKeyDefaultServerTag = selectedHMethodType.serverTag;
            } else if (selectedHMethodType.method == 1 && invitationItem.telephone != null && !invitationItem.telephone.isEmpty() && selectedHMethodType.type.equals("sms")) {
                setUseMethodType(selectedHMethodType, selectedKey);
                Globals.inviteSendToKeyDefaultServerTag = selectedHMethodType.serverTag;
            } else {
                selection = -2;
            }
        }
        if (selection == -1)
            Globals.inviteReminderDefaultServerTag = selection;

        rlMethods.setHasFixedSize(true);
        // Two-column grid.
        rlMethods.setLayoutManager(new GridLayoutManager(activity, 2));
        ListOptionsShareAdapter adapter1 = new ListOptionsShareAdapter(selectableListItemLabels, selectableListItemIcons, activity, selection, new ListOptionsShareAdapterListener() {
            @Override
            public boolean onSelected(int position, ListItem selectedItem) {
                try {
                    SendByMethodType smt = methodTypesArr.get(position);
                    String emailStr = null;
                    String telephoneStr = null;
                    if (invitationItem != null) {
                        emailStr = invitationItem.email;
                        if (emailStr != null && emailStr.length() == 0) {
                            emailStr = null;
                        }
                        telephoneStr = invitationItem.telephone;
                        if (telephoneStr != null && telephoneStr.length() == 0) {
                            telephoneStr = null;
                        }
                    }

                    if ((smt.method == 0 && emailStr == null && (smt.type.equals("email") || smt.packageString.contains("google") || smt.packageString.contains("yahoo"))) ||
                            (smt.method == 1 && telephoneStr == null && smt.type.equals("sms"))) {

                        String errorMessage;
                        if (smt.method == 0) {
                            errorMessage = LocStringUtil.getString(activity, R.string.EMAIL_SELECT_OTHER_METHOD);
                        } else {
                            errorMessage = LocStringUtil.getString(activity, R.string.TEXT_SELECT_OTHER_METHOD);
                        }
                        Lib.ShowAlertDialog(activity, null, errorMessage, null, LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG), null, null);
                        nextView.setVisibility(View.GONE);
                        return false;
                    } else {
                        String sendByMethodTypeKey = getSendByMethodTypeKey(smt);
                        setUseMethodType(smt, sendByMethodTypeKey);
                        Globals.inviteSendToKeyDefaultServerTag = smt.serverTag;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        rlMethods.setAdapter(adapter1);

        ViewCompat.setNestedScrollingEnabled(rlMethods, false);

    }

    /**
     * Summary step with Send and edit buttons. When jsonAllInfo has "sendInfo", the recipient,
     * address and sample are read from it and the draft is rebuilt from them. Otherwise the draft
     * and SamplesFragment's sample title and image are shown. The coupon flow hides the address.
     */
    private void showConfirmProspectV() {
        View addressParent = null;
        View addressDivider = null;
        String memberAddress = "";
        try {
            containerView.removeAllViews();
            View vi = activity.getLayoutInflater().inflate(R.layout.view_samples_confirm_prospect, null);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            containerView.addView(vi, rlParams);

            JSONObject jsonText = jsonAllInfo.getJSONObject("ConfirmSampleInfo");
            JSONObject jsonEntries = null;
            if (jsonAllInfo.has("sendInfo")) {
                jsonEntries = jsonAllInfo.getJSONObject("sendInfo");
            }

            Button continueBtn = vi.findViewById(R.id.btn_continue);
            ViewCompat.setBackgroundTintList(continueBtn, ColorStateList.valueOf(Branding.clientColor));
            continueBtn.setText(LocStringUtil.getString(activity, R.string.SEND_LBL2_TAG));

            TextView tvTitle = vi.findViewById(R.id.sendSampleConfirmProspectTitleTV);
            tvTitle.setText(jsonText.getString("Title"));

            TextView tvSampleTitle2 = vi.findViewById(R.id.sendSampleConfirmProspectSampleTV);
            tvSampleTitle2.setText(jsonText.getString("SampleLabel"));

            TextView tvRecipientTitle = vi.findViewById(R.id.sendSampleConfirmProspectRecipientTV);
            tvRecipientTitle.setText(jsonText.getString("RecipientLabel"));

            addressParent = vi.findViewById(R.id.parent_address);
            addressDivider = vi.findViewById(R.id.divider_address);
            View editSampleBtn = vi.findViewById(R.id.sendSampleConfirmProspectSampleEditB);
            View editProspectBtn = vi.findViewById(R.id.sendSampleConfirmProspectRecipientEditB);
            TextView tvSampleTitle3 = vi.findViewById(R.id.sendSampleConfirmProspectSampleTitleTV);
            ImageView ivSampleImg = vi.findViewById(R.id.sendSampleConfirmProspectSampleIV);

            nextView.setVisibility(View.GONE);
            // Back first drops "sendInfo" and the shared sample state, so going back does not read
            // the same preset again.
            backView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    onBackPressed();
                }
            });
            // Send moves the index past this step; when this is the last step,
            // displayViewsWithOrder calls sendInviteMsg.
            continueBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    isGoingForward = true;
                    startingPage = 0;
                    currentViewPos++;
                    displayViewsWithOrder();
                }
            });

            editSampleBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    startingPage = 0;
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    // Jumps three steps back to change the sample. With three steps and the
                    // summary at index 2, the index becomes -1 and the flow closes back to the
                    // previous screen. Edit prospect jumps two back, to index 0, which shows the
                    // entry form because isGoingForward is false.
                    currentViewPos = currentViewPos - 3;
                    isGoingForward = false;
                    displayViewsWithOrder();
                }
            });

            editProspectBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    startingPage = 0;
                    if (jsonAllInfo.has("sendInfo")) {
                        jsonAllInfo.remove("sendInfo");
                        startingPage = 0;
                        SamplesFragment.sendInfoJSON = null;
                        SamplesFragment.isAlertSample = false;
                    }
                    currentViewPos = currentViewPos - 2;
                    isGoingForward = false;
                    displayViewsWithOrder();
                }
            });

            String firstName = "", lastName = "", phone = "", email = "";

            String sampleTitle;
            String sampleImgUrl;

            if (jsonEntries == null) {
                sampleTitle = SamplesFragment.displaySampleTitle != null ? SamplesFragment.displaySampleTitle : "";
                sampleImgUrl = SamplesFragment.displaySampleUrl != null ? SamplesFragment.displaySampleUrl : "";

                // Builds "First Last", adding the space only when a first name exists.
                if (invitationItem.firstName != null)
                    firstName = invitationItem.firstName;
                if (invitationItem.lastName != null) {
                    if (firstName.length() > 0)
                        firstName += " ";
                    firstName += invitationItem.lastName;
                }

                email = (invitationItem.email != null) ? invitationItem.email : "";
                phone = (invitationItem.telephone != null) ? invitationItem.telephone : "";

                // Address text: street 1, street 2 on its own line, ", City, ", state code and a
                // space, zip and a newline, then country code. The state and country use the
                // stored codes, not the draft's display text.
                if (invitationItem.address != null) {
                    if (invitationItem.address.getAddressStreet1() != null) {
                        memberAddress += invitationItem.address.getAddressStreet1();
                    }
                    if (invitationItem.address.getAddressStreet2() != null && !invitationItem.address.getAddressStreet2().trim().isEmpty())
                        memberAddress += "\n" + invitationItem.address.getAddressStreet2();
                    if (invitationItem.address.getAddressCity() != null)
                        memberAddress += ", " + invitationItem.address.getAddressCity() + ", ";
                    if (invitationItem.address.getAddressState() != null) {
                        memberAddress += selectedStateAbbr + " ";
                    }
                    if (invitationItem.address.getAddressZip() != null)
                        memberAddress += invitationItem.address.getAddressZip() + "\n";
                    if (invitationItem.address.getAddressCountry() != null)
                        memberAddress += selectedCountryAbbr;
                }
            } else {
                // "-1" when the preset gives no member id.
                String memberId = jsonEntries.has("MemberId") ? jsonEntries.getString("MemberId") : "-1";

                String firstNameStr = "";
                if (jsonEntries.has("FirstName"))
                    firstNameStr = jsonEntries.getString("FirstName");
                if (jsonEntries.has("LastName"))
                    lastName = jsonEntries.getString("LastName");
                if (jsonEntries.has("Email"))
                    email = jsonEntries.getString("Email");
                if (jsonEntries.has("Phone"))
                    phone = jsonEntries.getString("Phone");
                String addressStreet1 = "";
                String addressStreet2 = "";
                String addressCity = "";
                String addressState = "";
                String addressZip = "";
                String addressCountry = "";

                if (jsonEntries.has("AddressStreet1"))
                    addressStreet1 = jsonEntries.getString("AddressStreet1");
                if (jsonEntries.has("AddressStreet2"))
                    addressStreet2 = jsonEntries.getString("AddressStreet2");
                if (jsonEntries.has("AddressCity"))
                    addressCity = jsonEntries.getString("AddressCity");
                if (jsonEntries.has("AddressState"))
                    addressState = jsonEntries.getString("AddressState");
                if (jsonEntries.has("AddressZipCode"))
                    addressZip = jsonEntries.getString("AddressZipCode");
                if (jsonEntries.has("AddressCountry"))
                    addressCountry = jsonEntries.getString("AddressCountry");
                if (jsonEntries.has("SampleTitle"))
                    sampleTitle = jsonEntries.getString("SampleTitle");
                else
                    sampleTitle = "";
                if (jsonEntries.has("SampleUrl"))
                    sampleImgUrl = jsonEntries.getString("SampleUrl");
                else
                    sampleImgUrl = "";
                int prospectState = -1;
                if (jsonEntries.has("ProspectState"))
                    prospectState = jsonEntries.getInt("ProspectState");
                firstName = firstNameStr;
                if (firstName.length() > 0)
                    firstName += " ";
                firstName += lastName;
                if (!addressStreet1.isEmpty()) {
                    memberAddress += addressStreet1;
                }
                if (!addressStreet2.trim().isEmpty())
                    memberAddress += "\n" + addressStreet2;
                if (!addressCity.isEmpty())
                    memberAddress += ", " + addressCity + ", ";
                if (!addressState.isEmpty())
                    memberAddress += addressState + " ";
                if (!addressZip.isEmpty())
                    memberAddress += addressZip + "\n";
                if (!addressCountry.isEmpty())
                    memberAddress += addressCountry;

                selectedStateAbbr = addressState;
                selectedCountryAbbr = addressCountry;

                // A preset recipient is marked as a device contact. It counts as a prospect only
                // when its member id is not empty, "0" or "-1".
                isNewProspectDeviceContact = true;
                invitationItem = new InvitationItem();
                invitationItem.memberId = memberId;
                invitationItem.state = prospectState;
                if(!invitationItem.memberId.isEmpty() && !invitationItem.memberId.equals("0") && !invitationItem.memberId.equals("-1"))
                    invitationItem.isProspect = true;
                invitationItem.firstName = firstNameStr;
                invitationItem.lastName = lastName;
                invitationItem.email = email;
                invitationItem.telephone = phone;
                invitationItem.reminderScheduleDate = null;
                // The coupon flow keeps the draft without an address.
                if(!Globals.isFlowCoupons) {
                    invitationItem.address = new ShippingAddress();
                    invitationItem.address.setAddressStreet1(addressStreet1);
                    invitationItem.address.setAddressStreet2(addressStreet2);
                    invitationItem.address.setAddressCity(addressCity);
                    invitationItem.address.setAddressState(addressState);
                    invitationItem.address.setAddressZip(addressZip);
                    invitationItem.address.setAddressCountry(addressCountry);
                }
            }

            if (!sampleTitle.isEmpty()) {
                tvSampleTitle3.setText(sampleTitle);
            }
            if (!sampleImgUrl.isEmpty()) {
                Lib.loadImage(ivSampleImg, sampleImgUrl);
            }

            TextView tvName = parentView.findViewById(R.id.memberAddresssTitleTV);
            if (tvName != null) {
                tvName.setText(firstName);
            }
            TextView tvPhone = parentView.findViewById(R.id.memberAddressPhoneTV);
            if (tvPhone != null) {
                tvPhone.setText(phone);
            }
            TextView tvEmail = parentView.findViewById(R.id.memberAddressEmailTV);
            if (tvEmail != null) {
                tvEmail.setText(email);
            }
            TextView tvAddress = parentView.findViewById(R.id.sendInvitationAddressAddressTV);
            if (tvAddress != null && !memberAddress.isEmpty()) {
                tvAddress.setText(memberAddress);
            }

            if(Globals.isFlowCoupons){
                addressParent.setVisibility(View.GONE);
                addressDivider.setVisibility(View.GONE);
                tvAddress.setVisibility(View.GONE);
            }else{
                addressParent.setVisibility(View.VISIBLE);
                addressDivider.setVisibility(View.VISIBLE);
                tvAddress.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the chosen method's codes from sendByMethodTypeKey. In the samples flow it replaces
     * the draft's state and country with the stored codes. For an existing member with several
     * phones or emails, the user picks one; readySend then sends the id of that phone or email.
     */
    private void sendInviteMsg() {
        try {
            Lib.hideSoftKeyboard(activity, activity.getCurrentFocus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sendToMethodTypes != null && sendByMethodTypeKey != null) {
                SendByMethodType sendByMethodType = sendToMethodTypes.get(sendByMethodTypeKey);
                if (sendByMethodType != null) {
                    method = sendByMethodType.method;
                    methodApp = sendByMethodType.methodApp;
                }
            }
            // Done only in the samples flow, where the draft holds display names and the server
            // needs codes.
            if(invitationItem != null && invitationItem.address != null && getPreviousFragmentName().equals("SamplesFragment")) {
                invitationItem.address.setAddressState(selectedStateAbbr);
                invitationItem.address.setAddressCountry(selectedCountryAbbr);
            }
            // A member id is sent only for a draft that is an existing prospect; otherwise
            // memberId keeps its previous value.
            if(invitationItem != null && invitationItem.isProspect && !invitationItem.memberId.equals("-1")){
                memberId = invitationItem.memberId;
            }
            // initSendByMethodTypes sets methodApp to 0 for SMS methods, so this branch sends by
            // phone. With several phones a picker is shown, with one its id is used, and with none
            // no phone id is sent.
            if (methodApp == 0) {
                if(selectedExistingProspect != null){
                    if (selectedExistingProspect.getTelephones() != null && selectedExistingProspect.getTelephones().size() > 1) {
                        new ContactBulkDialog(activity, null, false).showSelectEmailOrPhoneDialog(selectedExistingProspect.getTelephones(), new PhoneOrEmailListener() {
                            @Override
                            public void selectItem(EmailsAndPhones emailsAndPhones) {
                                readySend(method, methodApp, memberId, emailsAndPhones.getId(), null);
                            }
                        });
                    } else if (selectedExistingProspect.getTelephones() != null && !selectedExistingProspect.getTelephones().isEmpty()) {
                        readySend(method, methodApp, memberId, selectedExistingProspect.getTelephones().get(0).getId(), null);
                    } else {
                        readySend(method, methodApp, memberId,null, null);
                    }
                }else{
                    readySend(method, methodApp, memberId,null, null);
                }
            } else if (methodApp == 14 || methodApp == 13 || methodApp == 1) {
                if(selectedExistingProspect != null){
                    if (selectedExistingProspect.getEmails() != null && selectedExistingProspect.getEmails().size() > 1) {
                        new ContactBulkDialog(activity, null, false).showSelectEmailOrPhoneDialog(selectedExistingProspect.getEmails(), new PhoneOrEmailListener() {
                            @Override
                            public void selectItem(EmailsAndPhones emailsAndPhones) {
                                readySend(method, methodApp, memberId, null, emailsAndPhones.getId());
                            }
                        });
                    } else if (selectedExistingProspect.getEmails() != null && !selectedExistingProspect.getEmails().isEmpty()) {
                        readySend(method, methodApp, memberId, null, selectedExistingProspect.getEmails().get(0).getId());
                    } else {
                        readySend(method, methodApp, memberId,null, null);
                    }
                }else{
                    readySend(method, methodApp, memberId,null, null);
                }
            } else {
                readySend(method, methodApp, memberId, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects everything the listener needs into one map. currentViewPos is decremented first, so
     * the fragment points at the last step again. If the flow comes back here, it shows that step
     * instead of sending again. Example: three steps, sending at index 3, back to 2.
     */
    private void readySend(int method, int methodApp, String memberId, String phoneId, String emailId) {
        HashMap<String, Object> h = new HashMap<>();
        h.put("eventId", eventId);
        h.put("invitationItem", invitationItem);
        h.put("reminderScheduleDateTime", reminderScheduleDateTime);
        h.put("method", method);
        h.put("methodApp", methodApp);
        h.put("memberId", memberId);
        h.put("emailId", emailId);
        h.put("telephoneId", phoneId);
        h.put("templateId", templateId);
        h.put("templateIds", templateIds);
        h.put("mCustomMsg", null);
        if (listener != null) {
            currentViewPos--;
            listener.onSendReady(h, this);
        }
    }

    /**
     * Reminder choices. Tapping 1, 3 or 7 days sets the reminder to now plus that many days.
     * Tapping the already selected one clears it and stores 0. For the custom option, -2, any date
     * is cleared first; the picker opens when no custom date is set, and a second tap clears the
     * custom date. Example: "3 days" tapped twice stores 3, then 0, and no button stays
     * highlighted.
     */
    private void setReminderInDays(View rootView, int days) {
        int selectedDays = 0;
        try {
            if (days > 0) {
                if (Globals.inviteReminderDefaultServerTag == days) { // deselect if the reminder has already been set
                    reminderScheduleDateTime = null;
                    isSetCustomReminder = false;
                    days = 0;
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, days);
                    reminderScheduleDateTime = cal;
                    isSetCustomReminder = false;
                }
            } else if (reminderScheduleDateTime != null) {
                reminderScheduleDateTime = null;
            }

            // Stores the choice as the default tag, including -2 for custom, so Continue sees that
            // a reminder choice exists.
            Globals.setInviteReminderDefaultTag(getContext(), days);
            if (days == -2 && !isSetCustomReminder) {
                showDateTimeSliderDialog(rootView);
                selectedDays = days;
            } else if (days == -2 && isSetCustomReminder) {
                reminderScheduleDateTime = null;
                isSetCustomReminder = false;
                Button btnReminderOpt4 = (Button) rootView.findViewById(R.id.btn_reminder_opt_4);
                CustomClientImageView ccImgBellActiveCustomReminder = rootView.findViewById(R.id.iv_bell_activate_custom_reminder);

                btnReminderOpt4.setText(setTextDateRemainder());
                ccImgBellActiveCustomReminder.setVisibility(View.GONE);
            } else
                selectedDays = days;
            // When a custom date is cleared, selectedDays stays 0, so all buttons are shown
            // unselected.
            setButtons(rootView, selectedDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker starts at the existing reminder, or at the next whole hour: at 14:37 the hour is
     * moved forward and minutes, seconds and milliseconds are zeroed, giving 15:00. A chosen time
     * in the past is refused with a message and nothing changes.
     */
    private void showDateTimeSliderDialog(View rootView) {
        Calendar cal = Calendar.getInstance();
        //Get the current date and time and add one hour
        if (reminderScheduleDateTime != null) {
            cal = reminderScheduleDateTime;
        } else {
            cal.add(Calendar.HOUR, 1); //Add one hour from now
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        Lib.showDateTimePicker(activity, cal, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar selectedDateTime) {
                try {
                    if (selectedDateTime.before(Calendar.getInstance())) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        reminderScheduleDateTime = selectedDateTime;
                        isSetCustomReminder = true;
                        final Button btnReminderOpt4 = (Button) rootView.findViewById(R.id.btn_reminder_opt_4);

                        // The custom button then shows the chosen date and time, and the bell icon
                        // marks it as active.
                        String date = Lib.DateTimeCalendarToLocalPrintable3(selectedDateTime) + " " + Lib.DateTimeCalendarToLocalTime2(selectedDateTime);

                        CustomClientImageView ccImgBellActiveCustomReminder = rootView.findViewById(R.id.iv_bell_activate_custom_reminder);
                        btnReminderOpt4.setText(date);
                        btnReminderOpt4.setTextColor(Branding.clientColor);
                        ccImgBellActiveCustomReminder.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while applying the date shows the generic error alert, which
                    // returns home.
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Draws the reminder buttons for a stored choice. With 0, nothing is selected and the custom
     * button is enabled; its bell shows when a saved reminder text exists. With 1, 3 or 7, one
     * preset is highlighted and the custom button is hidden and disabled. With -2, only the
     * presets are reset. Any other value, including -1, hides the custom button.
     */
    private void setButtons(View rootView, int reminderDays) {
        final Button btnReminderOpt1 = (Button) rootView.findViewById(R.id.btn_reminder_opt_1);
        final Button btnReminderOpt2 = (Button) rootView.findViewById(R.id.btn_reminder_opt_2);
        final Button btnReminderOpt3 = (Button) rootView.findViewById(R.id.btn_reminder_opt_3);
        final Button btnReminderOpt4 = (Button) rootView.findViewById(R.id.btn_reminder_opt_4);
        CustomClientImageView ccImgBellActiveCustomReminder = rootView.findViewById(R.id.iv_bell_activate_custom_reminder);
        int colorAppointment = ContextCompat.getColor(activity, R.color.black_common);

        switch (reminderDays) {
            case 0:
                setButton(State.UNSELECTED, btnReminderOpt1);
                setButton(State.UNSELECTED, btnReminderOpt2);
                setButton(State.UNSELECTED, btnReminderOpt3);
                btnReminderOpt4.setVisibility(View.VISIBLE);
                // A saved reminder is recognized by the button text differing from the "set a
                // reminder" prompt.
                if (!setTextDateRemainder().equals(LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG))) {
                    ccImgBellActiveCustomReminder.setVisibility(View.VISIBLE);
                }
                btnReminderOpt4.setEnabled(true);
                break;
            case 1:
                setButton(State.SELECTED, btnReminderOpt1);
                setButton(State.UNSELECTED, btnReminderOpt2);
                setButton(State.UNSELECTED, btnReminderOpt3);
                btnReminderOpt4.setVisibility(View.INVISIBLE);
                btnReminderOpt4.setText(setTextDateRemainder());
                ccImgBellActiveCustomReminder.setVisibility(View.GONE);
                btnReminderOpt4.setEnabled(false);
                break;
            case 3:
                setButton(State.UNSELECTED, btnReminderOpt1);
                setButton(State.SELECTED, btnReminderOpt2);
                setButton(State.UNSELECTED, btnReminderOpt3);
                btnReminderOpt4.setVisibility(View.INVISIBLE);
                btnReminderOpt4.setText(setTextDateRemainder());
                ccImgBellActiveCustomReminder.setVisibility(View.GONE);
                btnReminderOpt4.setEnabled(false);
                break;
            case 7:
                setButton(State.UNSELECTED, btnReminderOpt1);
                setButton(State.UNSELECTED, btnReminderOpt2);
                setButton(State.SELECTED, btnReminderOpt3);
                btnReminderOpt4.setVisibility(View.INVISIBLE);
                btnReminderOpt4.setText(setTextDateRemainder());
                ccImgBellActiveCustomReminder.setVisibility(View.GONE);
                btnReminderOpt4.setEnabled(false);
                break;
            case -2: //selection custom
                setButton(State.UNSELECTED, btnReminderOpt1);
                setButton(State.UNSELECTED, btnReminderOpt2);
                setButton(State.UNSELECTED, btnReminderOpt3);
                break;
            default:
                setButton(State.UNSELECTED, btnReminderOpt1);
                setButton(State.UNSELECTED, btnReminderOpt2);
                setButton(State.UNSELECTED, btnReminderOpt3);
                btnReminderOpt4.setVisibility(View.INVISIBLE);
                btnReminderOpt4.setText(setTextDateRemainder());
                ccImgBellActiveCustomReminder.setVisibility(View.GONE);
                btnReminderOpt4.setEnabled(false);
                break;
        }
    }

    /**
     * A selected button gets the filled icon tinted in the brand color; an unselected one gets the
     * outline icon in black. mutate() keeps the tint from affecting other users of the same
     * drawable. setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
     * first.
     */
    private void setButton(State updatedState, Button button) {
        Drawable imgReminderActive;
        int colorAppointment = Branding.clientColor;
        int colorAppointmentBlack = ContextCompat.getColor(activity, R.color.black_common);
        if (updatedState.equals(State.SELECTED)) {
            imgReminderActive = ContextCompat.getDrawable(activity, R.drawable.ic_icon_alerts_active_fill);
            imgReminderActive = DrawableCompat.wrap(imgReminderActive);
            DrawableCompat.setTint(imgReminderActive.mutate(), colorAppointment);
        } else {
            imgReminderActive = ContextCompat.getDrawable(activity, R.drawable.ic_bell_active);
            imgReminderActive = DrawableCompat.wrap(imgReminderActive);
            DrawableCompat.setTint(imgReminderActive.mutate(), colorAppointmentBlack);
        }
        if (imgReminderActive != null) {
            imgReminderActive.setBounds(0, 0, imgReminderActive.getIntrinsicWidth(), imgReminderActive.getIntrinsicHeight());
            button.setCompoundDrawables(null, imgReminderActive, null, null);
        }
        button.setTextColor(colorAppointmentBlack);
    }

    /**
     * Shows the reminder text saved on the draft, not the time a new pick set in
     * reminderScheduleDateTime.
     */
    private String setTextDateRemainder() {
        // return the scheduled reminder date, or "Please set a reminder" (default)
        // if there is no reminder scheduled
        if (invitationItem != null) {
            if (invitationItem.reminderScheduleDate != null)
                return invitationItem.reminderScheduleDate;
            else
                return LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG);
        } else
            return LocStringUtil.getString(activity, R.string.PLEASE_SET_A_REMINDER_LBL_TAG);
    }

    /**
     * Asks for the contacts permission with Dexter, then opens the contact picker with request
     * code 12345. If permission is denied nothing happens. When a rationale is due, the request
     * simply continues without extra explanation.
     */
    private void startAddressBook(final Activity activity) {

        Dexter.withContext(activity)
                .withPermissions(Manifest.permission.READ_CONTACTS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                activity.startActivityForResult(intent, 12345);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shows the member list as a bottom sheet. In address mode, a member with several phones first
     * picks one, then picks an email if there are several. The lists are cut down to the picked
     * item, so later code that reads the first element uses the user's choice.
     */
    private void startMemberList(Types.SendView sendType, String eventId) {

        CustomBottomSheetLazyLoadListView customBottomSheetListDialogFragment = new CustomBottomSheetLazyLoadListView(activity,
                null,
                null,
                sendType,
                eventId,
                true,
                true,
                false,
                -1,
                new OnCustomBottomSheetListDialogFragmentListener() {
                    @Override
                    public void onItemClicked(MemberSendItem proespect) {
                        try {
                            if(showAskForAddress) {
                                if(proespect.getTelephones() != null && proespect.getTelephones().size() > 1) {
                                    new ContactBulkDialog(activity, null, false).showSelectEmailOrPhoneDialog(proespect.getTelephones(), new PhoneOrEmailListener() {
                                        @Override
                                        public void selectItem(EmailsAndPhones emailsAndPhones) {
                                            ArrayList<EmailsAndPhones> emailsAndPhones1 = new ArrayList<>();
                                            emailsAndPhones1.add(emailsAndPhones);
                                            proespect.setTelephones(emailsAndPhones1);
                                            if(proespect.getEmails() != null && proespect.getEmails().size() > 1) {
                                                new ContactBulkDialog(activity, null, false).showSelectEmailOrPhoneDialog(proespect.getEmails(), new PhoneOrEmailListener() {
                                                    @Override
                                                    public void selectItem(EmailsAndPhones emailsAndPhones) {
                                                        ArrayList<EmailsAndPhones> emailsAndPhones1 = new ArrayList<>();
                                                        emailsAndPhones1.add(emailsAndPhones);
                                                        proespect.setEmails(emailsAndPhones1);

                                                        onProspectSelected(proespect);
                                                    }
                                                });
                                            }else{
                                                onProspectSelected(proespect);
                                            }
                                            }
                                    });
                                }else if(proespect.getEmails() != null && proespect.getEmails().size() > 1) {
                                    new ContactBulkDialog(activity, null, false).showSelectEmailOrPhoneDialog(proespect.getEmails(), new PhoneOrEmailListener() {
                                        @Override
                                        public void selectItem(EmailsAndPhones emailsAndPhones) {
                                            ArrayList<EmailsAndPhones> emailsAndPhones1 = new ArrayList<>();
                                            emailsAndPhones1.add(emailsAndPhones);
                                            proespect.setEmails(emailsAndPhones1);

                                            onProspectSelected(proespect);
                                        }
                                    });
                                }else{
                                    onProspectSelected(proespect);
                                }
                            }else {
                                onProspectSelected(proespect);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFilter(LazyModel filter) {
                    }
                });
        // Applies the brand color and black to the list's items when the list created an adapter.
        if (customBottomSheetListDialogFragment.getAdapter() != null) {
            customBottomSheetListDialogFragment.getAdapter().setNewColors(
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor, -1, -1, Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor
            );
        }
        customBottomSheetListDialogFragment.show();
    }

    /**
     * Copies the picked member into the form and into a new draft, using the first email and
     * phone. Failing validation leaves the user on the entry step with the alert. Outside the
     * coupon flow, a shipping address from a country other than the sample's shows a mismatch
     * alert, unchecks the member and stops. Otherwise the flow moves on.
     */
    private void onProspectSelected(MemberSendItem proespect) {
        selectedExistingProspect = proespect;
        selectedExistingProspect.checked = true;
        isNewProspectDeviceContact = null;

        EditText firstNameTE = (EditText) parentView.findViewById(R.id.firstNameTEId);
        if (firstNameTE != null && selectedExistingProspect.getFirstName() != null)
            firstNameTE.setText(selectedExistingProspect.getFirstName());
        else
            firstNameTE.setText("");

        EditText lastNameTE = (EditText) parentView.findViewById(R.id.lastNameTEId);
        if (lastNameTE != null && selectedExistingProspect.getLastName() != null)
            lastNameTE.setText(selectedExistingProspect.getLastName());
        else
            lastNameTE.setText("");

        EditText telephoneTE = (EditText) parentView.findViewById(R.id.telephoneTEId);
        if (telephoneTE != null && selectedExistingProspect.getTelephones() != null && !selectedExistingProspect.getTelephones().isEmpty())
            telephoneTE.setText(selectedExistingProspect.getTelephones().get(0).getValue());
        else
            telephoneTE.setText("");

        EditText emailTE = (EditText) parentView.findViewById(R.id.emailTEId);
        if (emailTE != null && selectedExistingProspect.getEmails() != null && !selectedExistingProspect.getEmails().isEmpty())
            emailTE.setText(selectedExistingProspect.getEmails().get(0).getValue());
        else
            emailTE.setText("");

        invitationItem = new InvitationItem();
        invitationItem.state = selectedExistingProspect.getState();
        invitationItem.memberId = selectedExistingProspect.getMemberId();
        invitationItem.firstName = selectedExistingProspect.getFirstName();
        invitationItem.lastName = selectedExistingProspect.getLastName();
        if (selectedExistingProspect.getEmails() != null && !selectedExistingProspect.getEmails().isEmpty())
            invitationItem.email = selectedExistingProspect.getEmails().get(0).getValue();
        if (selectedExistingProspect.getTelephones() != null && !selectedExistingProspect.getTelephones().isEmpty())
            invitationItem.telephone = selectedExistingProspect.getTelephones().get(0).getValue();
        // The address is first cleared, so a failed validation or a country mismatch leaves no
        // address on the draft.
        invitationItem.address = null;
        invitationItem.isProspect = true;
        invitationItem.reminderScheduleDate = selectedExistingProspect.getReminderScheduleDateTimeStr();
        invitationItem.campaign = selectedExistingProspect.getCampaign();

        if( errorsExist(invitationItem.firstName,invitationItem.lastName,invitationItem.email,invitationItem.telephone)){
            return;
        }

        if(!Globals.isFlowCoupons) {
            ShippingAddress shippingAddress = selectedExistingProspect.getShippingAddress();
            if (shippingAddress != null) {
                String country = shippingAddress.getAddressCountry();
                if (country != null && !country.isEmpty() && sampleSelectedCountry != null && !country.equals(sampleSelectedCountry)) {
                    SamplesFragment.showAlertForMismatchCountries(getActivity());
                    selectedExistingProspect.checked = false;
                    return;
                }
                invitationItem.address = shippingAddress;
            } else invitationItem.address = null;
        }
        currentViewPos++;
        displayViewsWithOrder();
    }

    /**
     * First dialog in the address-book chain: phone, then email, then address when in address
     * mode. A final "None" entry clears the phone. Each dialog then moves to the next dialog if
     * there is one, otherwise to the entry form when both names are empty, otherwise to validation
     * and the next step.
     */
    private void showTelephonesDialog(Person annotationsPerson) {
        try {
            final ArrayList<String> filterPickerData = new ArrayList<>();
            List<Boolean> checkedItemsPickerData = new ArrayList<>();
            int i = 0;
            for (Telephone e : annotationsPerson.telephones) {
                // Each entry is built as "DESCRIPTION: number", and the listener takes the text
                // after the ": " as the number.
                filterPickerData.add(e.description.toUpperCase() + ": " + e.number);
                if (i == 0) checkedItemsPickerData.add(true);
                else checkedItemsPickerData.add(false);
                i++;
            }
            filterPickerData.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG).toUpperCase());
            GenericListAdapter.GenericListListener listener = (object, position) -> {
                phoneDialog.dismiss();
                EditText phoneTE = null;
                try {
                    phoneTE = (EditText) parentView.findViewById(R.id.telephoneTEId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String phone = filterPickerData.get(position);
                    if (position == filterPickerData.size() - 1) {
                        invitationItem.telephone = "";
                    } else {
                        // Takes the text after the first ": ". For example, "MOBILE: 555-0100"
                        // gives "555-0100".
                        phone = phone.substring(phone.indexOf(": ") + 2);
                        if (phoneTE != null)
                            phoneTE.setText(phone);
                        invitationItem.telephone = phone;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(annotationsPerson != null && annotationsPerson.emails != null && annotationsPerson.emails.size() > 0){
                    showEmailsDialog(annotationsPerson);
                }else if (annotationsPerson != null && annotationsPerson.addresses != null && annotationsPerson.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(annotationsPerson);
                }else {
                    // A contact without any name is sent back to the form, so the user can type
                    // one before validation.
                    if(invitationItem!=null && (invitationItem.firstName == null || invitationItem.firstName.length() == 0) && (invitationItem.lastName == null || invitationItem.lastName.length() == 0))
                    {
                        showNameView();
                    }else{
                     if( invitationItem!=null && errorsExist(invitationItem.firstName,invitationItem.lastName,invitationItem.email,invitationItem.telephone)){
                        return;
                    }
                        currentViewPos++;
                        displayViewsWithOrder();
                    }
                }
            };
            phoneDialog = Lib.ShowAlertDialogWithGenericList(activity, LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_TELEPHONE_TAG), filterPickerData, true, listener, null);

        } catch (Exception e) {
            // If the dialog cannot be built, it is dismissed and the draft's phone is cleared. The
            // chain stops here.
            e.printStackTrace();
            if (phoneDialog != null) {
                phoneDialog.dismiss();
                phoneDialog = null;
            }
            if(invitationItem !=null)
                invitationItem.telephone = "";
        }
    }

    /**
     * Same pattern as the phone dialog. After the choice, the chain goes to the address dialog in
     * address mode or finishes as described there.
     */
    private void showEmailsDialog(Person annotationsPerson) {
        try {
            final ArrayList<String> filterPickerData = new ArrayList<>();
            List<Boolean> checkedItemsPickerData = new ArrayList<>();
            int i = 0;
            for (Email e : annotationsPerson.emails) {
                filterPickerData.add(e.type.toUpperCase() + ": " + e.address);
                if (i == 0) checkedItemsPickerData.add(true);
                else checkedItemsPickerData.add(false);
                i++;
            }
            filterPickerData.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG).toUpperCase());
            GenericListAdapter.GenericListListener listener = (object, position) -> {
                emailDialog.dismiss();
                EditText emailTE = null;
                try {
                    emailTE = (EditText) parentView.findViewById(R.id.emailTEId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String email = filterPickerData.get(position);
                    if (position == filterPickerData.size() - 1) {
                        invitationItem.email = "";
                    } else {
                        email = email.substring(email.lastIndexOf(" ") + 1);
                        if (emailTE != null)
                            emailTE.setText(email);
                        invitationItem.email = email;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (annotationsPerson != null && annotationsPerson.addresses != null && annotationsPerson.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(annotationsPerson);
                }else {
                    if(invitationItem!=null && (invitationItem.firstName == null || invitationItem.firstName.length() == 0) && (invitationItem.lastName == null || invitationItem.lastName.length() == 0))
                    {
                        showNameView();
                    }else{
                        if(invitationItem!=null && errorsExist(invitationItem.firstName,invitationItem.lastName,invitationItem.email,invitationItem.telephone)){
                            return;
                        }
                        currentViewPos++;
                        displayViewsWithOrder();
                    }
                }
            };
            emailDialog = Lib.ShowAlertDialogWithGenericList(activity, LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_EMAIL_TAG), filterPickerData, true, listener, null);

        } catch (Exception e) {
            e.printStackTrace();
            if (emailDialog != null) {
                emailDialog.dismiss();
                emailDialog = null;
            }
            if(invitationItem !=null)
                invitationItem.email = "";
        }
    }

    /**
     * Last dialog in the chain. Each entry shows type, description, street, city, state, zip and
     * country. The list is built in the same order as addresses, with "None" added last, so a
     * position maps directly to an address.
     */
    private void showAddressesDialog(Person annotationsPerson) {
        try {
            final ArrayList<String> filterPickerData = new ArrayList<>();
            List<Boolean> checkedItemsPickerData = new ArrayList<>();
            int i = 0;
            for (Address e : annotationsPerson.addresses) {
                String addressStr = "";
                if (e.description != null)
                    addressStr += e.description + " ";
                if (e.street != null)
                    addressStr += e.street;
                if (e.street2 != null)
                    addressStr += " " + e.street2;
                addressStr += ", ";
                if (e.city != null)
                    addressStr += e.city + ", ";
                if (e.state != null)
                    addressStr += e.state + " ";
                if (e.zipCode != null)
                    addressStr += e.zipCode + " ";
                if (e.country != null)
                    addressStr += e.country;
                filterPickerData.add(e.type.toUpperCase() + ": " + addressStr);
                if (i == 0) checkedItemsPickerData.add(true);
                else checkedItemsPickerData.add(false);
                i++;
            }
            filterPickerData.add(LocStringUtil.getString(activity, R.string.NONE_LBL_TAG).toUpperCase());
            GenericListAdapter.GenericListListener listener = (object, position) -> {
                addressDialog.dismiss();
                try {
                    if (position == filterPickerData.size() - 1) {
                        invitationItem.address = null;
                    } else {
                        Address address = annotationsPerson.addresses.get(position);
                        if (address != null) {
                            String country = address.country;
                            // An address in a country other than the sample's shows the mismatch
                            // alert and returns without moving on, so the user stays on the
                            // current step.
                            if (country != null && !country.isEmpty() && sampleSelectedCountry != null && !country.equals(sampleSelectedCountry)) {
                                SamplesFragment.showAlertForMismatchCountries(getActivity());
                                return;
                            }
                            if (invitationItem.address == null) invitationItem.address = new ShippingAddress();
                            invitationItem.address.setAddressStreet1(address.street);
                            invitationItem.address.setAddressStreet2(address.street2);
                            invitationItem.address.setAddressCity(address.city);
                            invitationItem.address.setAddressState(address.state);
                            invitationItem.address.setAddressZip(address.zipCode);
                            invitationItem.address.setAddressCountry(address.country);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(invitationItem!=null && errorsExist(invitationItem.firstName,invitationItem.lastName,invitationItem.email,invitationItem.telephone)){
                    return;
                }
                currentViewPos++;
                displayViewsWithOrder();
            };
            addressDialog = Lib.ShowAlertDialogWithGenericList(activity, LocStringUtil.getString(activity, R.string.ADDRESS_BOOK_CHOOSE_ADDRESS_TAG), filterPickerData, true, listener, null);

        } catch (Exception e) {
            // If the dialog cannot be built, the draft goes on without an address, but still only
            // when validation passes.
            e.printStackTrace();
            if (addressDialog != null) {
                addressDialog.dismiss();
                addressDialog = null;
            }
            if(invitationItem !=null) {
                invitationItem.address = null;
                if(errorsExist(invitationItem.firstName,invitationItem.lastName,invitationItem.email,invitationItem.telephone)){
                    return;
                }
            }
            currentViewPos++;
            displayViewsWithOrder();
        }
    }

    /**
     * Shown when the server rejects the entered address. "Use existing" keeps the typed address
     * but takes the server's state and country codes. "Enter new" only closes the dialog so the
     * form can be edited. "Use suggested" writes the server's address and codes into the draft.
     * Both accepting choices move to the next step before closing the dialog. The suggested block
     * appears only when the response has a label for it.
     */
    private void showDialogForAddress(final VerifyAddressResponse verifyAddressResponse) {
        String address = null;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_address);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout llSuggestedAddress = (LinearLayout) dialog.findViewById(R.id.ll_suggested_address);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView txtOriginalTitle = (TextView) dialog.findViewById(R.id.txt_title_original_address);
        TextView txtSuggestedTitle = (TextView) dialog.findViewById(R.id.txt_title_suggested_address);
        TextView txtAddress = (TextView) dialog.findViewById(R.id.txt_original_address);
        TextView txtSuggestedAddress = (TextView) dialog.findViewById(R.id.txt_suggested_address);
        Button btnNewAddress = (Button) dialog.findViewById(R.id.btn_new_address);
        Button btnExistingAddress = (Button) dialog.findViewById(R.id.btn_existing_address);
        Button btnSuggestedAddress = (Button) dialog.findViewById(R.id.btn_suggested_address);
        TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);

        btnExistingAddress.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btnExistingAddress, ColorStateList.valueOf(Branding.clientColor));
        btnExistingAddress.setTag(dialog);

        btnNewAddress.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btnNewAddress, ColorStateList.valueOf(Branding.clientColor));
        btnNewAddress.setTag(dialog);

        btnSuggestedAddress.setTextColor(Color.WHITE);
        ViewCompat.setBackgroundTintList(btnSuggestedAddress, ColorStateList.valueOf(Branding.clientColor));
        btnSuggestedAddress.setTag(dialog);

        // Formats as "Street1", an optional "Street2" line, then "City, State Postal Country" on
        // the last line.
        if (verifyAddressResponse.getStreet2() != null && !verifyAddressResponse.getStreet2().isEmpty())
            address = verifyAddressResponse.getStreet1() + "\n" + verifyAddressResponse.getStreet2() + "\n" +
                    verifyAddressResponse.getCity() + ", " + verifyAddressResponse.getState() + " " + verifyAddressResponse.getPostalCode() + " " + verifyAddressResponse.getCountry();
        else
            address = verifyAddressResponse.getStreet1() + "\n" + verifyAddressResponse.getCity() + ", " + verifyAddressResponse.getState() + " " + verifyAddressResponse.getPostalCode() + " " + verifyAddressResponse.getCountry();
        txtTitle.setText(verifyAddressResponse.getText());
        btnExistingAddress.setText(verifyAddressResponse.getUseExistingButtonLabel());
        btnNewAddress.setText(verifyAddressResponse.getEnterNewButtonLabel());
        txtOriginalTitle.setText(verifyAddressResponse.getTitleExisting());
        txtAddress.setText(address);
        if (verifyAddressResponse.getUseSuggestedButtonLabel() != null) {
            String suggestedAddress;
            if (verifyAddressResponse.getStreet2Suggested() != null && !verifyAddressResponse.getStreet2Suggested().isEmpty())
                suggestedAddress = verifyAddressResponse.getStreet1Suggested() + "\n" + verifyAddressResponse.getStreet2Suggested() + "\n" +
                        verifyAddressResponse.getCitySuggested() + ", " + verifyAddressResponse.getStateSuggested() + " " + verifyAddressResponse.getPostalCodeSuggested() + " " + verifyAddressResponse.getCountrySuggested();
            else
                suggestedAddress = verifyAddressResponse.getStreet1Suggested() + "\n" + verifyAddressResponse.getCitySuggested() + ", " + verifyAddressResponse.getStateSuggested() + " " + verifyAddressResponse.getPostalCodeSuggested() + " " + verifyAddressResponse.getCountrySuggested();
            llSuggestedAddress.setVisibility(View.VISIBLE);
            btnSuggestedAddress.setVisibility(View.VISIBLE);
            txtSuggestedTitle.setText(verifyAddressResponse.getTitleSuggested());
            btnSuggestedAddress.setText(verifyAddressResponse.getUseSuggestedButtonLabel());
            txtSuggestedAddress.setText(suggestedAddress);
        } else {
            llSuggestedAddress.setVisibility(View.GONE);
            btnSuggestedAddress.setVisibility(View.GONE);
        }

        tvClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.cancel();
            }
        });

        btnExistingAddress.setOnClickListener(view -> {
            selectedCountryAbbr = verifyAddressResponse.getCountry();
            selectedStateAbbr = verifyAddressResponse.getState();
            currentViewPos++;
            displayViewsWithOrder();
            dialog.cancel();
        });

        btnNewAddress.setOnClickListener(view -> dialog.cancel());

        btnSuggestedAddress.setOnClickListener(view -> {
            if (invitationItem == null)
                invitationItem = new InvitationItem();
            if (invitationItem.address == null) invitationItem.address = new ShippingAddress();
            invitationItem.address.setAddressStreet1(verifyAddressResponse.getStreet1Suggested());
            invitationItem.address.setAddressStreet2(verifyAddressResponse.getStreet2Suggested());
            invitationItem.address.setAddressCity(verifyAddressResponse.getCitySuggested());
            invitationItem.address.setAddressState(verifyAddressResponse.getStateSuggested());
            invitationItem.address.setAddressZip(verifyAddressResponse.getPostalCodeSuggested());
            invitationItem.address.setAddressCountry(verifyAddressResponse.getCountrySuggested());
            selectedCountryAbbr = verifyAddressResponse.getCountrySuggested();
            selectedStateAbbr = verifyAddressResponse.getStateSuggested();
            currentViewPos++;
            displayViewsWithOrder();
            dialog.cancel();
        });
        dialog.show();
    }

    /**
     * Builds the send-method map from Globals.methodsSequence, keyed "sendToMethodType" plus the
     * tag. An entry with a later duplicate tag is replaced. SMS and email methods are always
     * available, and SMS gets methodApp 0. Other methods are available only when
     * Lib.isAppInstalled finds their Android package. Each entry has its own try block, so one
     * malformed entry is skipped and the rest still load.
     */
    private void initSendByMethodTypes() {
        sendToMethodTypes = new HashMap<>();
        if (Globals.methodsSequence != null && Globals.methodsSequence.size() > 0) {
            for (JSONObject jsonObject : Globals.methodsSequence) {
                try {
                    int sequence = jsonObject.getInt("Sequence");
                    int tag = jsonObject.getInt("Tag");
                    int methodApp = jsonObject.getInt("MethodApp");
                    int method = jsonObject.getInt("Method");
                    String label = jsonObject.getString("Label");
                    String icon = jsonObject.getString("Icon");

                    JSONObject js = jsonObject.getJSONObject("Android");
                    String packageStr = js.getString("Package");
                    String typeStr = js.has("type") ? js.getString("type") : null;
                    String type = jsonObject.getString("Type");

                    SendByMethodType smt = new SendByMethodType();
                    smt.init(tag, LocStringUtil.getString(getContext(), label), icon, 0,
                            tag + 10, method, methodApp, sequence, packageStr, typeStr, type);
                    if (type.equals("sms") || type.equals("email")) {
                        if(type.equals("sms"))smt.methodApp = 0;
                        smt.exists = true;
                    } else {
                        smt.exists = Lib.isAppInstalled(activity, packageStr) != null;
                    }
                    sendToMethodTypes.put("sendToMethodType" + tag, smt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills a spinner with the list and preselects the item equal to the value for key in
     * jsonEntries. The last equal item wins; with no match the first item is selected.
     * setSelection with false skips the animation.
     */
    private void initSpinner(View v, int layout, ArrayList<String> list, String key, JSONObject jsonEntries, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        String value = messageTemplateKeyToValue(jsonEntries, key);
        ArrayAdapter<String> templateTypeSelector;
        templateTypeSelector = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        templateTypeSelector.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        templateTypeSelector.addAll(list);
        int index = 0;
        for (int i = 0; i < templateTypeSelector.getCount(); i++) {
            String item = templateTypeSelector.getItem(i);
            if (item != null && item.equals(value)) {
                index = i;
            }
        }
        Spinner spinnerTemplateType = ((Spinner) v.findViewById(layout));
        spinnerTemplateType.setAdapter(templateTypeSelector);
        if (onItemSelectedListener != null) {
            spinnerTemplateType.setOnItemSelectedListener(onItemSelectedListener);
        }
        spinnerTemplateType.setSelection(index, false);
    }

    /**
     * Same as the other initSpinner, except the preselected value is looked up by language in a
     * JSON array.
     */
    private void initSpinner(View v, int layout, ArrayList<String> list, String key, JSONArray jsonLanguages,
                             AdapterView.OnItemSelectedListener onItemSelectedListener) {
        String value = languageTemplateKeyToValue(jsonLanguages, key);
        ArrayAdapter<String> templateTypeSelector;
        templateTypeSelector = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        templateTypeSelector.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        templateTypeSelector.addAll(list);
        int index = 0;
        for (int i = 0; i < templateTypeSelector.getCount(); i++) {
            String item = templateTypeSelector.getItem(i);
            if (item != null && item.equals(value)) {
                index = i;
            }
        }
        Spinner spinnerTemplateType = ((Spinner) v.findViewById(layout));
        spinnerTemplateType.setAdapter(templateTypeSelector);
        if (onItemSelectedListener != null) {
            spinnerTemplateType.setOnItemSelectedListener(onItemSelectedListener);
        }
        spinnerTemplateType.setSelection(index, false);
    }

    /**
     * Validates a recipient and returns true when the flow must not advance, showing an alert
     * unless error is null. Address mode needs both names, a valid email and a phone. Campaign
     * mode needs one name, plus a valid email for method "E", and then checks campaign membership.
     * Otherwise one name is enough, and an email, if given, must be valid. Example in the plain
     * mode: first name empty, last name "Lee", no email, so there is no error.
     */
    public boolean errorsExist(String fieldOneStr, String fieldTwoStr, String fieldThreeStr, String fieldFourStr) {
        String error = "";
        boolean hasError = true;
        boolean errorFound = false;
        if (showAskForAddress) {
            if (fieldOneStr == null || fieldOneStr.isEmpty()) {
                errorFound = true;
                error += LocStringUtil.getString(activity, R.string.FIRST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) +"\n";
            }
            if (fieldTwoStr == null || fieldTwoStr.isEmpty()) {
                errorFound = true;
                error += LocStringUtil.getString(activity, R.string.LAST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) +"\n";
            }

            if (fieldThreeStr == null || fieldThreeStr.isEmpty()) {
                error += LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG)+"\n";
                errorFound = true;
            } else if (fieldThreeStr != null && !fieldThreeStr.isEmpty()) {
                boolean valid = Lib.IsEmailValid(fieldThreeStr);
                if (!valid) {
                    errorFound = true;
                    error += fieldThreeStr + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG)+"\n";
                }
            }

            if (fieldFourStr == null || fieldFourStr.isEmpty()) {
                error += LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG)+"\n";
                errorFound = true;
            }
            hasError = errorFound;

        } else if (campaignItem != null) {

            if ((fieldOneStr == null || fieldOneStr.isEmpty()) && (fieldTwoStr == null || fieldTwoStr.isEmpty())) {
                errorFound = true;
                error += LocStringUtil.getString(activity, R.string.FIRST_OR_LAST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG)+"\n";
            }

            switch (campaignItem.getMethod()) {
                case "E": {
                    if (fieldThreeStr == null || fieldThreeStr.isEmpty()) {
                        errorFound = true;
                        error += LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG)+"\n";
                    } else if (fieldThreeStr != null && !fieldThreeStr.isEmpty()) {
                        boolean valid = Lib.IsEmailValid(fieldThreeStr);
                        if (!valid) {
                            errorFound = true;
                            error += fieldThreeStr + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG)+"\n";
                        }
                    }
                    break;
                }
            }

            // Campaign mode reads invitationItem directly, so a draft must exist. When the
            // prospect is in another campaign and the confirm flag is set, a Yes/No dialog asks
            // whether to move it. Yes advances from the dialog itself. error is set to null, so no
            // alert appears, and hasError stays true, so the caller does not advance at once.
            if (!errorFound && invitationItem.confirmChangeCampaign && invitationItem.campaign != null && invitationItem.campaign.getId() != null && !invitationItem.campaign.getId().equals(campaignItem.getId())) {
                Lib.ShowAlertDialog(activity, "",
                        LocStringUtil.getString(activity, R.string.EDIT_CAMPAIGN_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                                currentViewPos++;
                                displayViewsWithOrder();
                            }
                        }, null);
                error = null;
            } else if (invitationItem.campaign != null && invitationItem.campaign.getId() != null && invitationItem.campaign.getId().equals(campaignItem.getId())) {
                hasError = true;
                error = LocStringUtil.getString(activity, R.string.PROSPECT_ALREADY_CAMPAIGN_LBL_TAG);
            } else
                hasError = errorFound;

        } else {
            if ((fieldOneStr == null || fieldOneStr.isEmpty()) && (fieldTwoStr == null || fieldTwoStr.isEmpty())) {
                errorFound = true;
                error += LocStringUtil.getString(activity, R.string.FIRST_OR_LAST_NAME_LBL_TAG) + " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG)+"\n";
            }

            if (fieldThreeStr != null && !fieldThreeStr.isEmpty()) {
                boolean valid = Lib.IsEmailValid(fieldThreeStr);
                if (!valid) {
                    errorFound = true;
                    error += fieldThreeStr + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG)+"\n";
                }
            }
            hasError = errorFound;
        }

        if (hasError) {
            if (error != null) {
                Lib.ShowSimpleAlertDialog(activity, null, error, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        }
        return hasError;
    }

    /**
     * Validates the sample shipping form and consent. Labels come from
     * SamplesFragment.sampleViews, so this fails into the catch if that JSON is missing. Street 2
     * is optional. In address mode the draft's email and phone are also required. Missing fields
     * are joined with ", ", the trailing separator is removed, and a singular or plural suffix is
     * added. Example: city and zip missing gives "City, Zip" plus the plural message.
     */
    public boolean errorsExist(String fieldOneStr, String fieldTwoStr, String fieldThreeStr, String fieldFourStr, String fieldFiveStr, String fieldSixStr, boolean isConsentChecked) {
        String error = "";
        boolean hasError = false;
        try {
            JSONObject jSelectProspectAddress = SamplesFragment.sampleViews.getJSONObject("SelectProspectAddress");

            int counter = 0;
            if (fieldOneStr == null || fieldOneStr.length() == 0) {
                error += jSelectProspectAddress.getString("Street1Label") + ", ";
                counter++;
                hasError = true;
            }

            if (fieldThreeStr == null || fieldThreeStr.length() == 0) {
                error += jSelectProspectAddress.getString("CityLabel") + ", ";
                counter++;
                hasError = true;
            }

            if (fieldFourStr == null || fieldFourStr.trim().isEmpty()) {
                error += jSelectProspectAddress.getString("StateLabel") + ", ";
                counter++;
                hasError = true;
            }

            if (fieldFiveStr == null || fieldFiveStr.length() == 0) {
                error += jSelectProspectAddress.getString("ZipCodeLabel") + ", ";
                counter++;
                hasError = true;
            }

            if (fieldSixStr == null || fieldSixStr.length() == 0) {
                error += jSelectProspectAddress.getString("CountryLabel") + ", ";
                counter++;
                hasError = true;
            }

            // Unchecked consent blocks without adding a field. When it is the only problem, the
            // consent message is shown instead of a field list.
            if (!isConsentChecked) {
                hasError = true;
            }

            if(showAskForAddress) {
                if (invitationItem.email == null || invitationItem.email.isEmpty()) {
                    error += LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + ", ";
                    counter++;
                    hasError = true;
                }else{
                    boolean valid = Lib.IsEmailValid(invitationItem.email);
                    if(!valid){
                        error += LocStringUtil.getString(activity, R.string.EMAIL_ADDRESS) + ", ";
                        counter++;
                        hasError = true;
                    }
                }

                if (invitationItem.telephone == null || invitationItem.telephone.isEmpty()) {
                    error += LocStringUtil.getString(activity, R.string.MOBILE_NUMBER_LBL_TAG) + ", ";
                    counter++;
                    hasError = true;
                }
            }

            if (hasError) {
                if (counter > 0) {
                    // Removes the trailing ", " left by the last field added.
                    error = error.substring(0, error.length() - 2);
                    if(counter == 1) error += " " + LocStringUtil.getString(activity, R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG);
                    else error += " " + LocStringUtil.getString(activity, R.string.VALIDATE_ARE_REQUIRED_STR);
                }else if(!isConsentChecked){
                    error = LocStringUtil.getString(activity, R.string.CONSENT_UNCHECKED_MSG);
                }
                Lib.ShowSimpleAlertDialog(activity, null, error, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasError;
    }

    /**
     * Hides the keyboard for the field that last had focus, if any.
     */
    private void keyboardToolbarEntryCloseCB() {
        try {
            if (fieldInFocus != null) {
                Lib.hideSoftKeyboard(activity, fieldInFocus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves focus to the field after the focused one in fields. From the last field it closes the
     * keyboard instead. Example on the entry step: focus on phone (index 2) moves to email (index
     * 3). If nothing in fields has focus, nothing happens.
     */
    private void keyboardToolbarEntryNextCB() {
        try {
            int fieldIndex = 0;
            for (EditText et : fields) {
                if (et == fieldInFocus) {
                    fieldIndex++;
                    if (fieldIndex < fields.size()) {
                        EditText nextEditText = fields.get(fieldIndex);
                        nextEditText.requestFocus();
                    } else {
                        keyboardToolbarEntryCloseCB();
                    }
                    break;
                }
                fieldIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen method's key and saves its server tag as the default, so the next send
     * preselects it.
     */
    private void setUseMethodType(SendByMethodType smt, String key) {
        sendByMethodTypeKey = key;
        Globals.setInviteSendToKeyDefaultMethod(activity, smt.serverTag);
    }

    /**
     * True for a draft that is not an existing prospect, or a prospect with no saved reminder.
     */
    private boolean askForReminder() {
        return invitationItem != null && (!invitationItem.isProspect || invitationItem.reminderScheduleDate == null);
    }

    /**
     * Returns the key of the first map entry with the same tag. Since keys are built from the tag,
     * this is "sendToMethodType" plus the tag; an empty string is returned when no entry matches.
     */
    private String getSendByMethodTypeKey(SendByMethodType item) {
        for (Map.Entry<String, SendByMethodType> entry : sendToMethodTypes.entrySet()) {
            SendByMethodType smt = entry.getValue();
            String methodToTagValue = entry.getKey();
            if (item.tag == smt.tag) {
                return methodToTagValue;
            }
        }
        return "";
    }

    /**
     * JSONObject.getString throws for a missing key, so a missing key is logged and an empty
     * string is returned.
     */
    private String messageTemplateKeyToValue(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            try {
                String value = jsonObject.getString(key);
                if (value != null)
                    return value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Finds the first entry whose "language" equals key and returns its "Local" text, else "text",
     * else "English". An entry that throws is skipped, and the search goes on.
     */
    private String languageTemplateKeyToValue(JSONArray jsonArray, String key) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("language") && jsonObject.getString("language").equals(key))
                        if (jsonObject.has("Local"))
                            return jsonObject.getString("Local");
                        else if (jsonObject.has("text"))
                            return jsonObject.getString("text");
                        else
                            return jsonObject.getString("English");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Reverse of messageTemplateKeyToValue: returns the first key whose value equals value, or an
     * empty string.
     */
    private String messageTemplateValueToKey(JSONObject jsonObject, String value) {
        if (jsonObject != null) {
            Iterator keysToCopyIterator = jsonObject.keys();
            while (keysToCopyIterator.hasNext()) {
                String key = (String) keysToCopyIterator.next();
                try {
                    String value2 = (String) jsonObject.get(key);
                    if (value2.equals(value))
                        return key;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Reverse of languageTemplateKeyToValue: each entry is compared on the first field it has
     * among "Local", "text" and "English", and its "language" is returned on a match.
     */
    private String languageTemplateValueToKey(JSONArray jsonArray, String value) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("Local")) {
                        if (jsonObject.getString("Local").equals(value)) {
                            return jsonObject.getString("language");
                        }
                    } else if (jsonObject.has("text")) {
                        if (jsonObject.getString("text").equals(value)) {
                            return jsonObject.getString("language");
                        }
                    } else if (jsonObject.has("English")) {
                        if (jsonObject.getString("English").equals(value)) {
                            return jsonObject.getString("language");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Whether a reminder preset button is drawn as selected.
     */
    private enum State {
        SELECTED,
        UNSELECTED
    }

    /**
     * Starts the address-book path. It clears any selected member, marks the draft as a device
     * contact, empties phone and email, and builds a new draft with the trimmed names. It then
     * opens the phone, email or address dialog, whichever the contact has first. Any failure shows
     * the generic error, which returns home.
     */
    private void handleContactInfo(Person annotationsPerson) {
        try {
            selectedExistingProspect = null;
            isNewProspectDeviceContact = true;

            EditText firstNameTE = null, lastNameTE = null, phoneTE = null, emailTE = null;
            try {
                firstNameTE = (EditText) parentView.findViewById(R.id.firstNameTEId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                lastNameTE = (EditText) parentView.findViewById(R.id.lastNameTEId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                emailTE = (EditText) parentView.findViewById(R.id.emailTEId);
                phoneTE = (EditText) parentView.findViewById(R.id.telephoneTEId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (phoneTE != null)
                phoneTE.setText("");
            if (emailTE != null)
                emailTE.setText("");

            invitationItem = new InvitationItem();
            invitationItem.isProspect = false;
            invitationItem.reminderScheduleDate = null;

            if (annotationsPerson != null) {
                String firstName = "";
                String lastName = "";
                String phone = "";
                String email = "";

                if (annotationsPerson.getFirstName() != null)
                    firstName = annotationsPerson.getFirstName().trim();
                if (annotationsPerson.getLastName() != null)
                    lastName = annotationsPerson.getLastName().trim();

                if (firstNameTE != null)
                    firstNameTE.setText(firstName);
                if (lastNameTE != null)
                    lastNameTE.setText(lastName);

                invitationItem.firstName = firstName;
                invitationItem.lastName = lastName;

                // Placeholders marking that the contact has phones / emails to pick from
                if (annotationsPerson.telephones != null && annotationsPerson.telephones.size() > 0) {
                    // These placeholder values never reach the draft. They only make the
                    // address-mode check below skip validation when the contact has a phone or an
                    // email.
                    phone = "9999999999";
                }

                if (annotationsPerson.emails != null && annotationsPerson.emails.size() > 0) {
                    email = "test@mail.example";
                }

                if (showAskForAddress) {

                    // The OR short-circuits, so errorsExist runs only for a contact with neither a
                    // phone nor an email, and then shows the missing-field alert. With a phone or
                    // email, the dialog chain starts at once.
                    if (!email.isEmpty() || !phone.isEmpty() || !errorsExist(firstName, lastName, email, phone)){

                    if (annotationsPerson != null && annotationsPerson.telephones != null && annotationsPerson.telephones.size() > 0) {
                        showTelephonesDialog(annotationsPerson);
                    } else if (annotationsPerson != null && annotationsPerson.emails != null && annotationsPerson.emails.size() > 0) {
                        showEmailsDialog(annotationsPerson);
                    } else if (annotationsPerson != null && annotationsPerson.addresses != null && annotationsPerson.addresses.size() > 0 && showAskForAddress) {
                        showAddressesDialog(annotationsPerson);
                    }
                }
                } else {

                // Outside address mode no validation runs here. A contact with no phone or email
                // opens no dialog, and the user continues from the form with the names filled in.
                if (annotationsPerson != null && annotationsPerson.telephones != null && annotationsPerson.telephones.size() > 0) {
                    showTelephonesDialog(annotationsPerson);
                } else if (annotationsPerson != null && annotationsPerson.emails != null && annotationsPerson.emails.size() > 0) {
                    showEmailsDialog(annotationsPerson);
                } else if (annotationsPerson != null && annotationsPerson.addresses != null && annotationsPerson.addresses.size() > 0 && showAskForAddress) {
                    showAddressesDialog(annotationsPerson);
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * Every tag reaches the default case, so a call has no effect.
     */
    private void setHelpTag(int tagId, int helpId) {
        switch (tagId) {
            default:
                break;
        }
    }
}
